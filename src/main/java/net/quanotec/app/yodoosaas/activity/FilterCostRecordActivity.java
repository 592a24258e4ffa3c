/*
 * Narrows the expense list to one date chosen from the title. The inherited costTypeName is set to
 * the date in dateFormat, the title to the same date in titleFormat, and then the current fragment
 * is refreshed. It starts on today and reopens the picker on each title tap. dateDialog is built
 * in initBase and used in initView and initListener, so initBase must run first.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.yodoo.crec.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class FilterCostRecordActivity extends ExpensesActivity implements
        View.OnClickListener, DateTimeDialog.DateSelectListener {

    private DateTimeDialog dateDialog;

    @Override
    public void initBase(Bundle savedInstanceState) {
        super.initBase(savedInstanceState);
        dateDialog = new DateTimeDialog(currentActivity);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Today is loaded before getDate, so the first filter and title use the current day.
        dateDialog.initToday();
        Date date = dateDialog.getDate();
        // The filter value and the title come from the same Date in two formats, so they always
        // name the same day.
        costTypeName = DateFormats.dateFormat.format(date);
        super.refreshCurrentFragment();
        setTitle(DateFormats.titleFormat.format(date));

        // 设置标题栏右侧向下箭头
        Drawable drawable = DrawableUtil.getDrawable(currentActivity, R.drawable.draw_arrows_down);
        getTitleView().setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateDialog.setDateSelectListener(this);
    }

    @Override
    public void onDateSet(DatePicker view, Date start, Date end,
                          String startDate, String endDate) {
        // Only start is used; end and the two string arguments are ignored, so a range still
        // filters on its first day.
        setTitle(DateFormats.titleFormat.format(start));
        costTypeName = DateFormats.dateFormat.format(start);
        super.refreshCurrentFragment();
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        dateDialog.show();
    }

}
