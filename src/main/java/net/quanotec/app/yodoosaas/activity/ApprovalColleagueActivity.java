/*
 * Lists colleagues fetched from the server and lets the user approve them one at a time from a
 * row, or in bulk after selecting rows. onRefresh loads the whole list each time the screen
 * resumes and after every successful approval; pageIndex decides whether the adapter is cleared
 * first. Bulk actions go through showConfirmDialog, which turns the adapter's selected string ids
 * into the shared selectedIds list. confirmListener then sends those ids with the value of
 * approvalType. Both the bulk and single-row paths end in approvalCallback, which closes the
 * loading dialog and reloads the list on success.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ColleagueAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.entity.UserColleague;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.InputDialog;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ApprovalColleagueActivity extends BaseActivity implements DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, RTPullListView.OnGetMoreListener {

    @ViewInject(id = R.id.lay_select_all)
    private LinearLayout         selectAllLayout;
    @ViewInject(id = R.id.cbox_select_all)
    private CheckedTextView      selectAllBox;
    @ViewInject(id = R.id.refresh_approval)
    private SwipeRefreshLayout   refreshLayout; // 下拉刷新布局
    @ViewInject(id = R.id.lv_approval_colleage)
    private RTPullListView       colleagueList; // 列表布局

    @ViewInject(id = R.id.lay_wait_approval)
    private LinearLayout         waitApprovalLayout;
    @ViewInject(id = R.id.tv_approval_argee)
    private TextView             agreeText;
    @ViewInject(id = R.id.tv_approval_required)
    private TextView             requiredText;
    @ViewInject(id = R.id.lay_undate)
    private LinearLayout         undateLayout;
    @ViewInject(id = R.id.tv_undate_note)
    private TextView             undateNoteText;

    private ColleagueAdapter     colleagueAdapter;
    /**
     * onRefresh resets it to 1 and onGetMore only increments it; fetch results clear the adapter
     * only while it is 1.
     */
    private int                  pageIndex; // 当前页码
    /**
     * Holds the last non-empty text entered in the reason dialog.
     */
    private String               reason;
    /**
     * Set by the agree or refuse button just before the confirm dialog opens; confirmListener
     * sends its value with the request.
     */
    private ApprovalController.ApprovalStatus approvalType;
    private InputDialog          reasonDialog;
    private IOSDialog            confirmDialog;
    /**
     * Starts false; the single toggle in initData makes it true, so the select-all bar and the
     * action bar are visible from the start.
     */
    private boolean              selectMode;                                     // 多选模式标记
    /**
     * Shared by the bulk path and the single-row path; each path clears it before filling it, so
     * ids from an earlier request never leak into a later one.
     */
    private List<Integer>        selectedIds       = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_approval_colleague);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.label_new_colleague);
        setBackTitleRes(R.string.back);
        undateNoteText.setText(getString(R.string.lable_not_available_message));
        colleagueAdapter = new ColleagueAdapter(this);
        reasonDialog = new InputDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The list pages by 20 and has its own pull refresh turned off; refreshing comes from the
        // surrounding SwipeRefreshLayout.
        colleagueList.setPageSize(20);
        colleagueList.setRefreshable(false);
        colleagueList.setAdapter(colleagueAdapter);
        toggleSelectMode();

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        colleagueList.setOnGetMoreListener(this);
        colleagueList.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        agreeText.setOnClickListener(this);
        requiredText.setOnClickListener(this);
        colleagueAdapter.setColleagueClickListener(colleagueClickListener);
        reasonDialog.setConfirmListener(this);
        selectAllLayout.setOnClickListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // With pageIndex at 1, the callbacks clear the adapter before adding, so the list is
        // replaced rather than appended.
        pageIndex = 1;
        BillApi.getInstance(this).fetchColleagues(new HttpRequest.ResultCallback<List<UserColleague>>() {

            @Override
            public void onSuccess2(List<UserColleague> colleagues) {
                // If the layout reference is null, the result is dropped and no view is touched.
                if (refreshLayout == null)
                    return;
                refreshLayout.setRefreshing(false);
                if (pageIndex == 1) { // 是首页，就清空
                    colleagueAdapter.clear();
                }
                colleagueAdapter.addAll(colleagues);
                // The total is the size of this response, while the empty hint follows the adapter
                // count; for example, 12 colleagues give a total of 12 and hide the hint.
                colleagueList.setTotalCount(colleagues.size());
                setUndateVisible(colleagueAdapter.getCount());
            }

            @Override
            public void onError2(int errorCode, String message) {
                if (refreshLayout == null)
                    return;
                refreshLayout.setRefreshing(false);
                if (pageIndex == 1) { // 是首页，就清空
                    colleagueAdapter.clear();
                }
                // On failure the list is emptied on page 1 and its total is set to 0, so the
                // "updating" hint appears.
                colleagueList.setTotalCount(0);
                setUndateVisible(colleagueAdapter.getCount());
            }
        });
    }

    @Override
    public void onGetMore() {
        pageIndex++;
    }

    /** 设置列表为空提示"更新中" */
    public void setUndateVisible(int listSize) {
        // Zero shows the "updating" hint; any other size hides it.
        if (listSize == 0)
            undateLayout.setVisibility(View.VISIBLE);
        else
            undateLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_approval_argee: //同意
                // approvalType must be set before showConfirmDialog, because confirmListener reads
                // it later.
                approvalType = ApprovalController.ApprovalStatus.AGREE;
                showConfirmDialog(R.string.lable_argee_title, R.string.lable_argee_msg_hint);
                break;
            case R.id.tv_approval_required://不同意
                approvalType = ApprovalController.ApprovalStatus.REFUSE;
                showConfirmDialog(R.string.lable_required_title, R.string.lable_required_msg_hint);
                break;
            case R.id.lay_select_all:
                // This local list of strings shadows the field of the same name. With all 5 of 5
                // rows selected, setSelectAll(true) is called and the box is unchecked; with 3 of
                // 5 selected, setSelectAll(false) is called and the box is checked.
                List<String> selectedIds = colleagueAdapter.getSelectedIds();
                boolean selectAll = ((selectedIds != null) && (selectedIds.size() == colleagueAdapter.getCount()));
                colleagueAdapter.setSelectAll(selectAll);
                selectAllBox.setChecked(!selectAll);
                break;
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
    }

    private void toggleSelectMode() {
        // Both bars and the adapter follow the same flag, so they always switch together.
        selectMode = !selectMode;
        selectAllLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        waitApprovalLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        colleagueAdapter.setSelectMode(selectMode);
    }

    /**
     * 显示确认对话框
     * 
     * @param titleRes 标题
     * @param hintRes 提示语
     */
    private void showConfirmDialog(int titleRes, int hintRes) {
        List<String> selectedStrIds = colleagueAdapter.getSelectedIds();
        // With no selection only a toast is shown, no dialog opens, and selectedIds keeps its old
        // content.
        if (selectedStrIds == null || selectedStrIds.size() < 1) {
            showToast(R.string.toast_new_colleague);
            return;
        }
        selectedIds.clear();
        // Each string id is parsed with Integer.valueOf, for example "42" becomes 42; a
        // non-numeric id throws NumberFormatException.
        for (String strId : selectedStrIds) {
            selectedIds.add(Integer.valueOf(strId));
        }
        // A new dialog is built for each action and kept in the field so that confirmListener can
        // dismiss it.
        confirmDialog = new IOSDialog(this);
        confirmDialog.setTitle(getString(titleRes));
        confirmDialog.setMessage(getString(hintRes));
        confirmDialog.setPositiveButton(R.string.btn_yes, confirmListener);
        confirmDialog.setNegativeButton(R.string.btn_no, confirmListener);
        confirmDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is handled; a null or empty input stops with a toast and keeps
        // the previous reason.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String _reason = reasonDialog.getInput();
            if (TextUtils.isEmpty(_reason)) {
                showToast(R.string.toast_please_input_reason);
                return;
            }
            reason = _reason;
            if (approvalType == ApprovalController.ApprovalStatus.AGREE) {
            } else if (approvalType == ApprovalController.ApprovalStatus.REFUSE) {
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The row item is cast to UserColleague, and its fields go into the bundle under the keys
        // the detail screen reads; the id card is stored under "userIds".
        UserColleague colleague = (UserColleague) parent.getItemAtPosition(position);
        bundle.putInt("user", colleague.getId());
        bundle.putString("username", colleague.getNickname());
        bundle.putString("mobile", colleague.getMobile());
        bundle.putString("email", colleague.getEmail());
        bundle.putString("userIds", colleague.getIdCard());
        bundle.putString("avatarSmall", colleague.getAvatarSmall());
        openActivity(ApprovalColleagueDetailActivity.class, bundle);
    }

    ColleagueAdapter.OnColleagueClickListener colleagueClickListener = new ColleagueAdapter.OnColleagueClickListener() {

        @Override
        public void onColleagueClick(UserColleague colleague) {
            // A single row is approved at once with value 1 and no confirm dialog; selectedIds is
            // cleared first so that only this id is sent.
            logDebug(colleague.getId() + "==apprlval positive===" + colleague.getNickname());
            showLoadingDialog(ApprovalColleagueActivity.this).show();
            selectedIds.clear();
            selectedIds.add(colleague.getId());
            BillApi.getInstance(ApprovalColleagueActivity.this).approve(1, selectedIds,
                    approvalCallback);
        }
    };

    /** 同意全部或拒绝全部 */
    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed for either button; only the positive button sends a request.
            confirmDialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // 提交审批
                showLoadingDialog(ApprovalColleagueActivity.this).show();
                // Sends the value of approvalType with the ids collected in showConfirmDialog.
                BillApi.getInstance(ApprovalColleagueActivity.this).approve(approvalType.getValue(), selectedIds, approvalCallback);

            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                logDebug("apprlval negative===");
            }
        }
    };

    HttpRequest.ResultCallback<String> approvalCallback = new HttpRequest.ResultCallback<String>() {

        @Override
        public void onSuccess2(String data) {
            dismissLoadingDialog();
            showToast(R.string.lable_approval_argee);
            onRefresh();//重新从服务器获取数据，而不是根据接口返回值刷新页面。
        }

        @Override
        public void onError2(int statusCode, String error) {
            // Errors only close the loading dialog; the list and the selection stay as they were.
            dismissLoadingDialog();
        }
    };

}
