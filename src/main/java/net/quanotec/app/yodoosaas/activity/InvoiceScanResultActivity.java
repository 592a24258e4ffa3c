/*
 * Shows a scan-failure screen with two choices. Each choice closes the screen and returns
 * RESULT_OK with a ScanFailureType under "scan_result_failure": FLAG_ONE for the start-again
 * button and FLAG_TWO for manual entry.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.common.DitchIconMapper.ScanFailureType;

/**
 * 扫描结果
 */
public class InvoiceScanResultActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.lable_scanresult_title);// 标题
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_activity_invoiceresult_again://重新发起
                finishWithResult(ScanFailureType.FLAG_ONE);
                break;
            case R.id.tv_activity_invoiceresult_input://手工录入
                finishWithResult(ScanFailureType.FLAG_TWO);
                break;
        }
    }

    /**
     * The caller reads the enum back from the intent extras by the key "scan_result_failure".
     * Leaving by the back button does not pass through here.
     */
    private void finishWithResult(ScanFailureType failureType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("scan_result_failure", failureType);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

}
