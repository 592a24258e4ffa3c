/*
 * Full-screen filter for a bill list, letting the user pick bill type codes, a keyword and
 * submitter users. The starting state arrives in the "intent_bundle" extra under "billTypes"
 * (comma-joined codes), "antistop" and "newmembers". Confirm returns a bundle under the same keys
 * with RESULT_OK, so the caller can pass it straight back in next time. checkedTypeList is the
 * single record of chosen types. The toggles change it, and refreshFilterStates syncs the views
 * from it. Choosing users goes through ChooseUserActivity with request code 63, and
 * onActivityResult stores the returned array in newmembers.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.base.view.ClearEditText;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.util.AppUtils2;

/**
 * 单据筛选页面
 */
public class BillFilterActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Tapping this area closes the screen without setting a result.
     */
    private LinearLayout lay_dismiss;
    private CheckedTextView ctv_bill_filter_ccsq;
    private CheckedTextView ctv_bill_filter_cash_advance;
    private CheckedTextView ctv_bill_filter_travel_apply;
    private CheckedTextView ctv_bill_filter_daily_apply;
    private CheckedTextView ctv_bill_filter_daily_request;
    private CheckedTextView ctv_bill_filter_ask;
    private CheckedTextView ctv_bill_filter_ot;

    private LinearLayout lay_bill_flter_person;
    private ImageView img_bill_filter_sub_clean;
    private TextView tv_bill_filter_sub_person;
    private ClearEditText edit_bill_filter_antistop;
    private Button btn_bill_filter_reset, btn_bill_filter_confirm;
    /**
     * Holds type codes as strings in the order they were added. That order is kept in the joined
     * "billTypes" result.
     */
    private List<String> checkedTypeList = new ArrayList<String>();
    /**
     * Keys passed to UserDao2.findUser to show names. Null means no submitter filter, and the key
     * is then written as null on confirm.
     */
    private String[] newmembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_filter);
        initViews();
    }

    /**
     * 初始化界面
     * 
     */
    private void initViews() {

        lay_dismiss = (LinearLayout) findViewById(R.id.lay_dismiss);
        ctv_bill_filter_ccsq = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ccsq);
        ctv_bill_filter_cash_advance = (CheckedTextView) findViewById(R.id.ctv_bill_filter_cash_advance);
        ctv_bill_filter_travel_apply = (CheckedTextView) findViewById(R.id.ctv_bill_filter_travel_apply);
        ctv_bill_filter_daily_apply = (CheckedTextView) findViewById(R.id.ctv_bill_filter_daily_apply);
        ctv_bill_filter_daily_request = (CheckedTextView) findViewById(R.id.ctv_bill_filter_daily_request);
        ctv_bill_filter_ask = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ask);
        ctv_bill_filter_ot = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ot);

        lay_bill_flter_person = (LinearLayout) findViewById(R.id.lay_bill_flter_person);
        img_bill_filter_sub_clean = (ImageView) findViewById(R.id.img_bill_filter_sub_clean);
        tv_bill_filter_sub_person = (TextView) findViewById(R.id.tv_bill_filter_sub_person);
        edit_bill_filter_antistop = (ClearEditText) findViewById(R.id.edit_bill_filter_antistop);

        btn_bill_filter_reset = (Button) findViewById(R.id.btn_bill_filter_reset);
        btn_bill_filter_confirm = (Button) findViewById(R.id.btn_bill_filter_confirm);

        // One listener handles every control, and onClick dispatches on the view id.
        for (View view : new View[] { lay_dismiss, ctv_bill_filter_ccsq, ctv_bill_filter_cash_advance,
                ctv_bill_filter_travel_apply, ctv_bill_filter_daily_apply, ctv_bill_filter_daily_request,
                ctv_bill_filter_ask, ctv_bill_filter_ot, lay_bill_flter_person, img_bill_filter_sub_clean,
                btn_bill_filter_reset, btn_bill_filter_confirm }) {
            view.setOnClickListener(this);
        }

        // On Lollipop and above, the status bar is painted def_blue to match the screen.
        if (AppUtils2.isLollipopOrAbove()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources()
                    .getColor(R.color.def_blue));
        }

        readIntentFilters();
    }

    /**
     * 读取意图传过来的数据
     */
    private void readIntentFilters() {

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle bun = intent.getBundleExtra("intent_bundle");
        if (bun == null) {
            return;
        }
        // 获取过滤单据类型集合
        String types = bun.getString("billTypes");
        if (!TextUtils.isEmpty(types)) {
            // For example, "0,3" gives ["0","3"], which refreshFilterStates then shows as checked.
            String[] billTypes = types.split(",");
            checkedTypeList.addAll(Arrays.asList(billTypes));
        }
        // 设置默认选中项
        refreshFilterStates();

        // 获取关键字
        String antistop = bun.getString("antistop");
        if (!TextUtils.isEmpty(antistop)) {
            edit_bill_filter_antistop.setText(antistop);
        }

        // 获取提交人
        newmembers = bun.getStringArray("newmembers");
        // Without a "newmembers" array, the submitter row keeps its layout default.
        refreshPersonText();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

        case R.id.lay_dismiss:
            onBackPressed();
            break;

        case R.id.ctv_bill_filter_ccsq:
            // Each toggle maps to a fixed code: 0, 1, 3, 4, 5, 7 and 6 in the cases below.
            // refreshFilterStates uses the same mapping.
            toggleFilter(ctv_bill_filter_ccsq, false, 0);
            break;

        case R.id.ctv_bill_filter_cash_advance:
            toggleFilter(ctv_bill_filter_cash_advance, false, 1);
            break;

        case R.id.ctv_bill_filter_travel_apply:
            toggleFilter(ctv_bill_filter_travel_apply, false, 3);

            break;

        case R.id.ctv_bill_filter_daily_apply:
            toggleFilter(ctv_bill_filter_daily_apply, false, 4);

            break;

        case R.id.ctv_bill_filter_daily_request:
            toggleFilter(ctv_bill_filter_daily_request, false, 5);
            break;

        case R.id.ctv_bill_filter_ot:
            toggleFilter(ctv_bill_filter_ot, false, 7);
            break;

        case R.id.ctv_bill_filter_ask:
            toggleFilter(ctv_bill_filter_ask, false, 6);
            break;

        // Clears only the submitter filter, leaving the types and keyword as they are.
        case R.id.img_bill_filter_sub_clean:
            tv_bill_filter_sub_person.setText("");
            img_bill_filter_sub_clean.setVisibility(View.GONE);
            newmembers = null;
            break;

        // isReset=true forces each toggle off and removes its code. The screen stays open and no
        // result is set.
        case R.id.btn_bill_filter_reset:

            edit_bill_filter_antistop.setText(null);
            toggleFilter(ctv_bill_filter_ccsq, true, 0);
            toggleFilter(ctv_bill_filter_cash_advance, true, 1);
            toggleFilter(ctv_bill_filter_travel_apply, true, 3);
            toggleFilter(ctv_bill_filter_daily_apply, true, 4);
            toggleFilter(ctv_bill_filter_daily_request, true, 5);
            toggleFilter(ctv_bill_filter_ask, true, 6);
            toggleFilter(ctv_bill_filter_ot, true, 7);

            tv_bill_filter_sub_person.setText(null);
            img_bill_filter_sub_clean.setVisibility(View.GONE);
            newmembers = null;
            break;

        case R.id.btn_bill_filter_confirm:

            // Joins the list in order, so ["3","0"] becomes "3,0". An empty list gives "", which
            // the next readIntentFilters treats as no types.
            String antistop = edit_bill_filter_antistop.getText().toString();
            int typeSize = checkedTypeList.size();
            StringBuilder types = new StringBuilder();
            for (int i = 0; i < typeSize; i++) {
                if (i != 0) {
                    types.append(",");
                }
                types.append(checkedTypeList.get(i));
            }
            Bundle bun = new Bundle();
            Intent intent = new Intent();
            bun.putString("antistop", antistop);
            bun.putStringArray("newmembers", newmembers);
            bun.putString("billTypes", types.toString());

            intent.putExtra("intent_bundle", bun);
            setResult(RESULT_OK, intent);

            // setResult comes before finishing, so the caller receives the bundle.
            onBackPressed();
            break;

        // Passes the current selection so the chooser can pre-mark it. The result comes back to
        // onActivityResult under request code 63.
        case R.id.lay_bill_flter_person:
            Bundle bunlder = new Bundle();
            if (newmembers != null) {
                bunlder.putStringArray("newmembers", newmembers);
            }
            Intent gotoPerson = new Intent();
            gotoPerson.putExtra("intent_bundle", bunlder);
            gotoPerson.setClass(BillFilterActivity.this,
                    ChooseUserActivity.class);
            startActivityForResult(gotoPerson, 63);
            break;
        }
    }

    /**
     * 切换筛选
     * 
     */
    private void toggleFilter(CheckedTextView view, boolean isReset,
            int intType) {

        // A reset always ends unchecked. Otherwise the checked state flips.
        view.setChecked(isReset ? false : !view.isChecked());

        view.setTextColor(view.isChecked() ? getResources().getColor(
                R.color.white) : getResources()
                .getColor(R.color.item_have_select));

        // add appends the code, and remove drops the first equal string or does nothing if the
        // code is absent.
        if (view.isChecked()) {
            checkedTypeList.add(String.valueOf(intType));
        } else {
            checkedTypeList.remove(String.valueOf(intType));
        }
    }

    /**
     * 根据单据类型筛选列表来设置默认选中项
     * 
     */
    private void refreshFilterStates() {

        // 设置默认选中项
        ctv_bill_filter_ccsq.setChecked(checkedTypeList
                .contains("0"));
        ctv_bill_filter_cash_advance.setChecked(checkedTypeList
                .contains("1"));
        ctv_bill_filter_travel_apply.setChecked(checkedTypeList
                .contains("3"));
        ctv_bill_filter_daily_apply.setChecked(checkedTypeList
                .contains("4"));
        ctv_bill_filter_daily_request.setChecked(checkedTypeList
                .contains("5"));
        ctv_bill_filter_ask.setChecked(checkedTypeList
                .contains("6"));
        ctv_bill_filter_ot.setChecked(checkedTypeList
                .contains("7"));

        // 设置单据类型文字颜色
        ctv_bill_filter_ccsq.setTextColor(ctv_bill_filter_ccsq.isChecked() ? getResources()
                .getColor(R.color.white)
                : getResources().getColor(R.color.item_have_select));
        ctv_bill_filter_cash_advance.setTextColor(ctv_bill_filter_cash_advance
                .isChecked() ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.item_have_select));
        ctv_bill_filter_travel_apply.setTextColor(ctv_bill_filter_travel_apply
                .isChecked() ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.item_have_select));
        ctv_bill_filter_daily_apply.setTextColor(ctv_bill_filter_daily_apply
                .isChecked() ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.item_have_select));
        ctv_bill_filter_daily_request
                .setTextColor(ctv_bill_filter_daily_request.isChecked() ? getResources()
                        .getColor(R.color.white)
                        : getResources().getColor(R.color.item_have_select));
        ctv_bill_filter_ask.setTextColor(ctv_bill_filter_ask.isChecked() ? getResources()
                .getColor(R.color.white)
                : getResources().getColor(R.color.item_have_select));
        ctv_bill_filter_ot.setTextColor(ctv_bill_filter_ot.isChecked() ? getResources()
                .getColor(R.color.white)
                : getResources().getColor(R.color.item_have_select));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Also reached from confirm and lay_dismiss, so every exit uses the same slide animation.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser may return no data, and then the current submitters are kept.
        if (data == null) {
            return;
        }

        switch (requestCode) {
        // 回调选择职员信息
        case 63:
            // The array is replaced even when it is null, but refreshPersonText changes the row
            // only for a non-null array.
            newmembers = data.getStringArrayExtra("newmembers");
            refreshPersonText();
            break;
        }
    }

    /**
     * 刷新职员显示
     * 
     */
    private void refreshPersonText() {

        // Example: two keys give "nickA,nickB" from each user's nickname. An empty array sets
        // empty text and still shows the clear icon.
        if (newmembers != null) {
            UserDao2 userDao = UserDao2.getInstance(BillFilterActivity.this);
            StringBuilder filterPersons = new StringBuilder();
            for (int i = 0; i < newmembers.length; i++) {
                if (i != 0) {
                    filterPersons.append(",");
                }
                filterPersons.append(userDao.findUser(newmembers[i]).getNickname());
            }
            tv_bill_filter_sub_person.setText(filterPersons.toString());
            img_bill_filter_sub_clean.setVisibility(View.VISIBLE);
        }
    }
}
