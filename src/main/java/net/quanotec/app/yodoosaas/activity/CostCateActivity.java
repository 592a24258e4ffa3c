/*
 * A grid picker for expense categories. It loads every category from CostCateController, shows
 * them with an entry animation, and returns the tapped category and its position as RESULT_OK. If
 * there are no categories it returns at once with "cate_is_null" set. Every close, including back,
 * goes through the overridden finish, which plays the hide animation; the real finish runs only
 * when that animation ends. While the activity is alive, other code can reach it through the
 * static instance.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.CostCateAdapter;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.util.GridAnimator;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class CostCateActivity extends BaseActivity implements
        Animation.AnimationListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only between those two calls.
     */
    public static CostCateActivity instance;

    @ViewInject(R.id.gv_cate)
    private GridView cateGrid;

    private CostCateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_cate);
        instance = this;
        setBackVisibility(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The adapter must exist before initData attaches it to the grid.
        adapter = new CostCateAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_expenditure_items);

        // 0xFF333333 is an opaque dark grey. The back button loses its icon and reads Cancel
        // instead.
        getTitleView().setTextColor(0xFF333333);
        getBackButton().setTextColor(0xFF333333);
        getBackButton().setCompoundDrawables(null, null, null, null);
        getBackButton().setText(R.string.btn_cancel);

        cateGrid.setAdapter(adapter);
        
        List<CostCate> costCates =  CostCateController.getInstance(this).getCostCates(
                CostCateController.CostCateFilter.SHOW_ALL);
        
        // A null or empty list still returns RESULT_OK, so the caller must check "cate_is_null"
        // before it reads "costCate". This finish also plays the hide animation, on an empty grid.
        if (costCates != null &&costCates.size() > 0) {
            adapter.addAll(costCates);
            GridAnimator.of(this, cateGrid).startShowAnimation();
        } else {
            Intent intent = new Intent();
            intent.putExtra("cate_is_null", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        cateGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        final CostCate costCate = (CostCate) parent.getItemAtPosition(position);
        // Items of the MORE type are ignored: tapping one neither returns a result nor closes the
        // grid.
        if (costCate.getType() != CostCateController.CostType.MORE.getValue()) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("costCate", costCate);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // play the closing animation first; the activity finishes in onAnimationEnd
        GridAnimator.of(this, cateGrid).startHideAnimation(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * This must be super.finish(); calling the overridden finish would only start the hide
     * animation again, and the activity would never close.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
	protected void onDestroy() {
		// Clearing the static keeps a destroyed activity from staying reachable.
		instance = null;
		super.onDestroy();
	}
}
