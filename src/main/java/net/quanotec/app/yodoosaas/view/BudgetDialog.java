/*
 * Collects a budget's project, amount and currency in an IOSDialog and hands the resulting Budget
 * to every listener that is set. The confirm button runs onConfirm, which validates the input and
 * builds the Budget; cancel is given no handler. The three listener interfaces share one method
 * signature, and each setter replaces only its own slot, so up to three receivers get the same
 * Budget object.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.Budget;

/**
 * 添加预算：项目、金额、币种
 */
public class BudgetDialog extends IOSDialog {

    public interface BudgetListener {
        void addBudget(Budget budget);
    }

    public interface BudgetCallback {
        void addBudget(Budget budget);
    }

    public interface OnBudgetAddListener {
        void addBudget(Budget budget);
    }

    private EditText projectInput;
    private EditText amountInput;
    private EditText currencyInput;
    private BudgetListener budgetListener;
    private BudgetCallback callback;
    private OnBudgetAddListener addListener;

    public BudgetDialog(Context context) {
        super(context);
        setContentView(R.layout.view_budget_dialog);
        projectInput = (EditText) findViewById(R.id.et_budget_project);
        amountInput = (EditText) findViewById(R.id.et_budget_amount);
        currencyInput = (EditText) findViewById(R.id.et_budget_currency);
        // The cancel button is passed a null listener here.
        addFirstButton(context.getText(R.string.view_btn_cancel), null);
        addSecondButton(context.getText(R.string.view_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });
    }

    public void setBudgetListener(BudgetListener listener) {
        budgetListener = listener;
    }

    public void setCallback(BudgetCallback callback) {
        this.callback = callback;
    }

    public void setOnBudgetAddListener(OnBudgetAddListener listener) {
        addListener = listener;
    }

    /**
     * Each show starts with empty project and amount; the currency keeps its last value.
     */
    @Override
    public void show() {
        projectInput.setText(null);
        amountInput.setText(null);
        super.show();
    }

    /**
     * A budget needs a project and a number for the amount; otherwise a toast is shown and
     * nothing is added.
     */
    private void onConfirm() {
        String project = projectInput.getText().toString().trim();
        String amountText = amountInput.getText().toString().trim();
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            // An empty or unparsable amount becomes -1, so the single check below rejects it along
            // with a missing project. For example, "12.5" passes as 12.5, "abc" or "" is rejected,
            // and "0" is accepted.
            amount = -1;
        }
        if (TextUtils.isEmpty(project) || amount < 0) {
            Toast.makeText(getContext(), R.string.view_toast_budget_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        Budget budget = new Budget();
        budget.setBillProject(project);
        budget.setAmount(amount);
        // The currency is not checked and may be an empty string.
        budget.setCurrency(currencyInput.getText().toString().trim());
        // Each listener that is set receives the same Budget instance, in this order.
        if (budgetListener != null) {
            budgetListener.addBudget(budget);
        }
        if (callback != null) {
            callback.addBudget(budget);
        }
        if (addListener != null) {
            addListener.addBudget(budget);
        }
    }
}
