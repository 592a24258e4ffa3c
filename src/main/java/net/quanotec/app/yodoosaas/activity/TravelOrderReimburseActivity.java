/*
 * Shows the expense records passed in under travelOrder with their summed amount, then either
 * opens a new travel claim with them or just closes. initData fills the adapter that initView
 * creates and keeps the list in expenses, which onClick later sends on as JSON. Both buttons end
 * the screen with RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.CostRecordAdapter;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.util.JsonUtils;

/**
 * Expense records made from the chosen travel orders ("travelOrder"); they can go on to a new
 * travel claim or stay in the expense book. Either way returns RESULT_OK.
 */
public class TravelOrderReimburseActivity extends BaseActivity implements View.OnClickListener {

	private ListView expenseListView;
	private TextView totalText;
	private Button reimburseButton;
	private Button keepButton;
	private CostRecordAdapter adapter;
	private List<ExpensesList> expenses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_order_reimburse);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		expenseListView = (ListView) findViewById(R.id.lv_expense);
		totalText = (TextView) findViewById(R.id.tv_total_amount);
		reimburseButton = (Button) findViewById(R.id.btn_reimburse);
		keepButton = (Button) findViewById(R.id.btn_keep);
		adapter = new CostRecordAdapter(this);
		expenseListView.setAdapter(adapter);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_travel_order_reimburse);
		setBackTitleRes(R.string.back);
		// A missing list becomes an empty one, so the adapter, the total loop and the button state
		// below never see null.
		expenses = getIntentBundle().getParcelableArrayList("travelOrder");
		if (expenses == null) {
			expenses = new ArrayList<ExpensesList>();
		}
		adapter.addAll(expenses);
		// Sums every record's amount: 120.5 and 79.5 give 200.0, which DateFormats.PRICE formats
		// for display. An empty list shows the formatted zero.
		double total = 0;
		for (ExpensesList expense : expenses) {
			total += expense.getAmount();
		}
		totalText.setText(DateFormats.PRICE.format(total));
		// With no records there is nothing to claim, so only the keep button stays usable.
		reimburseButton.setEnabled(!expenses.isEmpty());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		reimburseButton.setOnClickListener(this);
		keepButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reimburse:
			// The caller's extras (e.g. the travel application) go on to the claim with the records.
			Bundle bundle = new Bundle(getIntentBundle());
			// The copy drops the parcelable list. The records travel instead as JSON under
			// expenses_list, with editStatus CREATE so the claim screen opens as a new bill.
			bundle.remove("travelOrder");
			bundle.putSerializable("editStatus", BaseBillCreateActivity.BillMode.CREATE);
			bundle.putString("expenses_list", JsonUtils.toJson(expenses));
			openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
			// The result is set before finish so the caller sees RESULT_OK. The keep path returns
			// the same code, so the caller cannot tell the two apart by it.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_keep:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
