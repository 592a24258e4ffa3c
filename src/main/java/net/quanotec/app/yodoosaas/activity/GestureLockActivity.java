/*
 * Runs a gesture lock screen that both records a gesture and guards the app with it, driven by a
 * GestureStatus passed in the intent bundle. GestureLockViewGroup reports each touched cell to
 * onBlockSelected, which collects it in selectedPoints. It then calls onGestureEvent, which acts
 * on the current status and afterwards always resets the view and clears the list. setStatus
 * rearranges the prompt and controls and, for VERIFY, MODIFY and CANCEL, loads the stored gesture
 * as the answer. SET then RESET records a new gesture, and MODIFY leads into SET. When tries run
 * out or the user confirms a switch, the activity registers itself as the application's chat
 * callback, and onSuccess then runs relogin.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.gesturelock.GestureLockViewGroup;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.GestureLockManager;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 手势密码设置页,锁屏界面
 */
public class GestureLockActivity extends BaseActivity implements DialogInterface.OnClickListener, EMCallBack,
        GestureLockViewGroup.OnGestureLockListener {

    /**
     * Persistent store for the gesture and the remaining-attempt count, used by every status.
     */
    private GestureLockManager gestureStore;

    /**
     * 切换账户及忘记手势时显示的提示对话框
     */
    private IOSDialog switchAccountDialog;
    /**
     * 剩下尝试次数
     */
    private int remainingCount;
    /**
     * 手势密码选择点
     */
    private List<Integer> selectedPoints = new ArrayList<>();

    // 当前状态,默认为SET
    private GestureStatus status = GestureStatus.SET;

    /**
     * 手势密码锁屏状态
     */
    public enum GestureStatus {
        /**
         * SET and RESET are the two steps of recording: the first drawing becomes the answer, and
         * the second must match it.
         */
        SET, // 设置时
        VERIFY, // 验证时
        RESET, // 重置时
        MODIFY, // 更改时
        CANCEL // 取消时
    }

    /**
     * setStatus shows this row only for VERIFY and MODIFY.
     */
    @ViewInject(id = R.id.ll_operation)
    private View operationView;
    @ViewInject(id = R.id.gesture_lock)
    private GestureLockViewGroup gestureLockView;
    @ViewInject(id = R.id.tv_prompt)
    private TextView promptText;
    @ViewInject(id = R.id.tv_account)
    private TextView accountText;
    @ViewInject(id = R.id.tv_switch_account)
    private TextView switchAccountText;
    @ViewInject(id = R.id.tv_forget_gesture)
    private TextView forgetGestureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
        setGestureLockEnabled(false);
        // A GuideActivity that is still open is finished, so it does not stay behind the lock
        // screen.
        if (GuideActivity.instance != null) {
            GuideActivity.instance.finish();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        gestureStore = GestureLockManager.getInstance(this);
        switchAccountDialog = new IOSDialog(currentActivity);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The bundle must carry a GestureStatus, since setStatus switches on it. This local
        // shadows the field, which is assigned only at the end of setStatus.
        GestureStatus status = (GestureStatus) getIntentBundle().getSerializable("gestureStatus");
        // 获取可错误次数
        remainingCount = gestureStore.getRemainingCount();
        // The stored remaining count is passed to the view as its mismatch boundary, so failed
        // attempts carry over between launches.
        gestureLockView.setUnMatchExceedBoundary(remainingCount);
        // 设置当前状态
        setStatus(status);
        // Confirming the dialog reaches onClick(DialogInterface, int), which starts the relogin
        // path; the cancel button only closes the dialog.
        switchAccountDialog.setMessage(R.string.toast_need_relogin);
        switchAccountDialog.setPositiveButton(R.string.btn_sure, this);
        switchAccountDialog.setNegativeButton(R.string.btn_cancel, null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        gestureLockView.setOnGestureLockViewListener(this);
    }

    /**
     * On the VERIFY lock screen, back only moves the whole task to the background, so the lock
     * cannot be dismissed without a gesture.
     */
    @Override
    public void onBackPressed() {
        // 如果是锁屏,返回隐藏到后台
        if (status == GestureStatus.VERIFY) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBlockSelected(int cellId) {
        // Cells arrive in drawing order; the list is emptied at the end of every onGestureEvent.
        selectedPoints.add(cellId);
    }

    /**
     * isMatched compares the drawing against the answer set by setStatus or by the SET branch; in
     * SET its value is ignored.
     */
    @Override
    public void onGestureEvent(boolean isMatched) {
        int size = selectedPoints.size();
        switch (status) {
            case SET: {
                // Every branch except VERIFY's mismatch path sets the view's boundary back to 5.
                gestureLockView.setUnMatchExceedBoundary(5);
                // Fewer than 4 points keeps the status at SET; for example, a 3-point drawing only
                // shows the minimum-point prompt, and the user draws again.
                if (size < 4) {
                    // 选择点小于4,提示不符合标准
                    promptText.setText(getString(R.string.lable_min_point, 4));
                } else {
                    // Copies the points into an int array, which becomes the answer that the RESET
                    // drawing must match.
                    int[] answer = new int[size];
                    for (int i = 0; i < size; i++) {
                        answer[i] = selectedPoints.get(i);
                    }
                    gestureLockView.setAnswer(answer);
                    setStatus(GestureStatus.RESET);
                }
                break;
            }
            case RESET: {
                gestureLockView.setUnMatchExceedBoundary(5);
                if (isMatched) {
                    // The gesture is saved only when the second drawing matched the first, and the
                    // screen then closes.
                    gestureStore.saveGesture(selectedPoints);
                    finish();
                } else {
                    // 输入不一致
                    promptText.setText(R.string.lable_gesture_reset_error);
                }
                break;
            }
            case VERIFY: {
                if (isMatched) {
                    // 输入成功
                    gestureLockView.setUnMatchExceedBoundary(5);
                    // A correct gesture restores the stored count to 5. MainActivity is opened
                    // only if no instance exists; otherwise, finishing this screen uncovers
                    // whatever is below it.
                    gestureStore.setRemainingCount(5);
                    if (MainActivity.instance == null) {
                        openActivity(MainActivity.class);
                    }
                    finish();
                } else {
                    // Each mismatch lowers the count and stores it immediately; for example, from
                    // 5, one wrong drawing shows 4 and saves 4.
                    remainingCount--;
                    // 密码错误，还可以再输入n次
                    promptText.setText(getString(R.string.lable_gesture_error, remainingCount));
                    // 保存剩余次数
                    gestureStore.setRemainingCount(remainingCount);
                }
                break;
            }
            case MODIFY: {
                gestureLockView.setUnMatchExceedBoundary(5);
                if (isMatched) {
                    // 输入成功
                    setStatus(GestureStatus.SET);
                    promptText.setText(R.string.lable_please_set_new_gesture);
                } else {
                    promptText.setText(R.string.lable_gesture_input_error);
                }
                break;
            }
            case CANCEL: {
                gestureLockView.setUnMatchExceedBoundary(5);
                if (isMatched) {
                    showToast(R.string.toast_gesture_cancel);
                    // The stored gesture is cleared only after the current one has been drawn
                    // correctly.
                    gestureStore.clearGesture();
                    finish();
                } else {
                    promptText.setText(R.string.lable_gesture_input_error);
                }
                break;
            }
        }
        // Runs for every status, so each drawing starts fresh; if it ran before the switch, the
        // SET branch would see zero points.
        gestureLockView.reset();
        selectedPoints.clear();
    }

    /**
     * Called by the view once mismatches pass its boundary; registering as the application's chat
     * callback routes the later onSuccess into relogin.
     */
    @Override
    public void onUnmatchedExceedBoundary() {
        showToast(getString(R.string.toast_gesture_lock_error_count,
                5));
        YodooApplication.getInstance().setChatCallback(
                this);
    }

    @Override
    public void onProgress(int arg0, String arg1) {

    }

    @Override
    public void onSuccess() {
        // relogin finishes and opens activities, so it is posted to the UI thread in case this
        // callback arrives on another thread.
        runOnUiThread(new Runnable() {
            public void run() {
                relogin();
            }
        });
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive button of the switch-account dialog; it uses the same callback registration as
        // the exceeded-tries path, so both end in relogin.
        YodooApplication.getInstance().setChatCallback(this);
    }

    /**
     * In MODIFY, setStatus relabels the forget link as cancel-gesture, and tapping it switches to
     * CANCEL instead of offering a new login.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switch_account:
                switchAccountDialog.show();
                break;
            case R.id.tv_forget_gesture:
                if (status == GestureStatus.MODIFY) {
                    setStatus(GestureStatus.CANCEL);
                } else {
                    switchAccountDialog.show();
                }

                break;
        }
    }

    /** The chat logout has run: the forgotten or failed gesture is dropped and the user logs in again. */
    private void relogin() {
        gestureStore.clearGesture();
        // An existing MainActivity is finished so that it is not left below LoginActivity.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        openActivity(LoginActivity.class);
        finish();
    }

    /**
     * 设置手势密码状态
     */
    private void setStatus(GestureStatus status) {
        // 复原控件属性
        accountText.setVisibility(View.VISIBLE);
        operationView.setVisibility(View.VISIBLE);
        switchAccountText.setVisibility(View.VISIBLE);
        forgetGestureText.setVisibility(View.VISIBLE);
        // Each case then hides what its status does not need and sets its own prompt.
        switch (status) {
            case SET:
                promptText.setText(R.string.lable_please_set_gesture);
                accountText.setVisibility(View.INVISIBLE);
                operationView.setVisibility(View.INVISIBLE);
                break;
            case RESET:
                promptText.setText(R.string.lable_please_reset_gesture);
                accountText.setVisibility(View.INVISIBLE);
                operationView.setVisibility(View.INVISIBLE);
                break;
            case VERIFY:
                // VERIFY shows the current user's mobile through AppUtils2.formatMobile. While the
                // count is below 5, the prompt shows the remaining tries; for example, 3 gives the
                // error prompt with 3.
                gestureLockView.setAnswer(gestureStore.getGesture());
                // 显示账号
                String account = UserDao2.getInstance(currentActivity).getCurrentUser().getMobile();
                accountText.setText(AppUtils2.formatMobile(account));
                accountText.setVisibility(View.VISIBLE);
                operationView.setVisibility(View.VISIBLE);
                if (remainingCount < 5) {
                    promptText.setText(getString(R.string.lable_gesture_error, remainingCount));
                } else {
                    promptText.setText(R.string.lable_please_input_gesture);
                }
                break;
            case MODIFY:
                gestureLockView.setAnswer(gestureStore.getGesture());
                accountText.setVisibility(View.INVISIBLE);
                switchAccountText.setVisibility(View.INVISIBLE);
                forgetGestureText.setText(R.string.btn_cancel_gesture);
                promptText.setText(R.string.lable_modify_gesture_prompt);
                break;
            case CANCEL:
                gestureLockView.setAnswer(gestureStore.getGesture());
                accountText.setVisibility(View.INVISIBLE);
                operationView.setVisibility(View.INVISIBLE);
                promptText.setText(R.string.lable_cancel_gesture_prompt);
                break;
        }

        // The field is assigned last, so status still holds the previous value while the switch
        // runs.
        this.status = status;
    }
}
