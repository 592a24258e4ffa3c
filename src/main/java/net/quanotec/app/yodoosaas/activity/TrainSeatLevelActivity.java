/*
 * Offers three seat-level tabs and returns the user's pick to the caller. onClick switches tabs:
 * it shows that tab's option layout, hides the other two, checks its check view and records level
 * 1, 2 or 3 in travelLevel. Clicking tvTouMing closes without a result, and clicking any other
 * view returns its text, tag and the current level with RESULT_OK. No listener is registered in
 * this class itself.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

public class TrainSeatLevelActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout baseLayout;
    private LinearLayout niceLayout;
    private LinearLayout businessLayout;
    private CheckedTextView baseCheckView;
    private CheckedTextView niceCheckView;
    private CheckedTextView businessCheckView;
    /**
     * Stays 0 if an option is picked before any tab has been clicked.
     */
    private int travelLevel;//1经济，2高等经济，3商务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_seat_level);
        // The action bar is hidden when present; when getSupportActionBar returns null the step is
        // skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        baseLayout = (LinearLayout) findViewById(R.id.llBase);
        niceLayout = (LinearLayout) findViewById(R.id.llNice);
        businessLayout = (LinearLayout) findViewById(R.id.llBusiness);
        baseCheckView = (CheckedTextView) findViewById(R.id.tvBase);
        niceCheckView = (CheckedTextView) findViewById(R.id.tvNice);
        businessCheckView = (CheckedTextView) findViewById(R.id.tvBusiness);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab case sets all three layouts and all three checks, so afterwards exactly one
            // tab is shown and checked.
            case R.id.tvBase:
                baseLayout.setVisibility(View.VISIBLE);
                niceLayout.setVisibility(View.GONE);
                businessLayout.setVisibility(View.GONE);
                travelLevel = 1;
                baseCheckView.setChecked(true);
                niceCheckView.setChecked(false);
                businessCheckView.setChecked(false);
                break;
            case R.id.tvNice:
                baseLayout.setVisibility(View.GONE);
                niceLayout.setVisibility(View.VISIBLE);
                businessLayout.setVisibility(View.GONE);
                travelLevel = 2;
                baseCheckView.setChecked(false);
                niceCheckView.setChecked(true);
                businessCheckView.setChecked(false);
                break;
            case R.id.tvBusiness:
                baseLayout.setVisibility(View.GONE);
                niceLayout.setVisibility(View.GONE);
                businessLayout.setVisibility(View.VISIBLE);
                travelLevel = 3;
                baseCheckView.setChecked(false);
                niceCheckView.setChecked(false);
                businessCheckView.setChecked(true);
                break;
            case R.id.tvTouMing:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            default:
                // Any view reaching this branch must be a TextView with a non-null tag, or the
                // cast or the toString call throws.
                TextView value = (TextView) v;
                Intent i = new Intent();
                i.putExtra("name", value.getText().toString());
                i.putExtra("code", value.getTag().toString());
                i.putExtra("travelLevel" ,travelLevel);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }
}
