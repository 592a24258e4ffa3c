/*
 * Lists the expenses of one status, given as the "costStatus" extra, month by month, with the
 * month's date range and the summed total. monthOffset, counted from the current month, is the
 * shared state: the arrow buttons step it, the month dialog sets it from the chosen month, and
 * every change relabels the date and reloads through BillApi. Results come back to onSuccess2 or
 * onError2, which replace the adapter's contents and the total. Pulling to refresh only stops the
 * spinner, and tapping a row opens BlotterActivity.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.CostRecordAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class ExpensesExcelActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, DateTimeDialog.DateSelectListener,
		HttpRequest.ResultCallback<List<ExpensesList>> {

	@ViewInject(R.id.lv_unamortized)
	private ListView listView;

	@ViewInject(R.id.refresh_unamortized)
	private SwipeRefreshLayout refreshLayout;

	private TextView dateView;

	private TextView amountView;

	private CostRecordAdapter adapter;

	private ExpensesActivity.CostStatus status;

	private DateTimeDialog dateDialog;

	/**
	 * 0 is the current month, -1 the month before and +1 the month after.
	 */
	private int monthOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses_excel);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView(Bundle savedInstanceState) {
		adapter = new CostRecordAdapter(currentActivity);
		dateView = (TextView) findViewById(R.id.tv_date);
		amountView = (TextView) findViewById(R.id.tv_amount);
		dateDialog = new DateTimeDialog(currentActivity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The extra must hold a CostStatus; any value other than Unamortized is titled as
		// amortized.
		status = (ExpensesActivity.CostStatus) getIntentBundle()
				.getSerializable("costStatus");
		setTitle(getString(R.string.title_excel_, getString(status == ExpensesActivity.CostStatus.Unamortized ?
				R.string.title_unamortized : R.string.title_amortized)));
		setBackTitleRes(R.string.back);
		listView.setAdapter(adapter);
		// monthOffset starts at 0, so the screen first shows and loads the current month.
		dateView.setText(getMonthText(monthOffset));
		loadExpenses();
		dateDialog.setMonthMode();
		dateDialog.setTitle(R.string.title_choose_month);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		dateDialog.setDateSelectListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_left:
				// Steps one month back; the label and the list are both refreshed from the new
				// offset.
				monthOffset--;
				dateView.setText(getMonthText(monthOffset));
				loadExpenses();
				break;
			case R.id.ib_right:
				monthOffset++;
				dateView.setText(getMonthText(monthOffset));
				loadExpenses();
				break;
			case R.id.ll_date:
				dateDialog.show();
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Pulling down reloads nothing; the spinner is simply stopped.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openActivity(BlotterActivity.class);
	}

	@Override
	public void onDateSelected(DatePicker view, Date startDate, Date endDate, String startDateText, String endDateText) {
		Calendar start = Calendar.getInstance();
		start.setTime(startDate);
		dateView.setText(formatMonthRange(start));

		Time now = new Time();
		now.setToNow();
		int nowYear = now.year;
		int nowMonth = now.month;

		int startYear = start.get(Calendar.YEAR);
		int startMonth = start.get(Calendar.MONTH);

		// Both month fields count from 0. Example: now in month 1 of year Y and the chosen month
		// 10 of year Y-1 gives 10 - 1 + (-1) * 12 = -3.
		monthOffset = startMonth - nowMonth + (startYear - nowYear) * 12;
		loadExpenses();
	}

	/**
	 * Loads the shown month's expenses of this status as ExpensesActivity loads expenses, the month
	 * (yyyy-MM) as the keyword and no page limit (0), so the total covers the whole month.
	 */
	private void loadExpenses() {
		Calendar calendar = Calendar.getInstance();
		// Calendar carries the year over, so an offset of -3 from month 1 lands on month 10 of the
		// previous year.
		calendar.add(Calendar.MONTH, monthOffset);
		BillApi.getInstance(this).getExpenses(new SimpleDateFormat("yyyy-MM").format(calendar.getTime()), status, 0, 0L, this);
	}

	@Override
	public void onSuccess2(List<ExpensesList> expenses) {
		adapter.clear();
		// The total is summed from each item's amount, and the adapter is refilled so the previous
		// month's rows are replaced rather than appended to.
		double total = 0;
		for (ExpensesList expense : expenses) {
			total += expense.getAmount();
		}
		adapter.addAll(expenses);
		amountView.setText(getString(R.string.lable_total_, DateFormats.AMOUNT_FORMAT.format(total)));
	}

	@Override
	public void onError2(int errorCode, String message) {
		// On error the list is emptied and the total shows 0.
		adapter.clear();
		amountView.setText(getString(R.string.lable_total_, DateFormats.AMOUNT_FORMAT.format(0d)));
	}

	private String getMonthText(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.MONTH, offset);
		return formatMonthRange(calendar);
	}

	private String formatMonthRange(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, hence the + 1; months below 10 get a leading zero, so
		// month 3 prints as 03.
		int month = calendar.get(Calendar.MONTH) + 1;
		// Last day of that month, for example 29 for month 2 in a leap year; the label runs from
		// day 01 to this day.
		int maximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		StringBuffer buffer = new StringBuffer();
		buffer.append(year).append(getString(R.string.lable_year))
				.append(month < 10 ? "0" + month : month).append(getString(R.string.lable_month)).append("01").append(getString(R.string.lable_day)).append("-")
				.append(month < 10 ? "0" + month : month).append(getString(R.string.lable_month)).append(maximum).append(getString(R.string.lable_day));
		return buffer.toString();
	}
}
