package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;

import com.yodoo.crec.android.R;

/**
 * 部分发票无法开具
 *
 */
public class InvoiceUnOpenActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_not_opened);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        // The title comes from the caller's "title" extra; getIntentBundle() must return a bundle here.
        setTitle(getIntentBundle().getString("title"));
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }
}
