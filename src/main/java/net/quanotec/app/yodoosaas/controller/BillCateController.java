package net.quanotec.app.yodoosaas.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentDetailActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.BillStatusActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimDetailActivity;

/** Bill categories: name and icon of each bill type the server uses, and the screen that shows such a bill. */
public class BillCateController {

    /** Bill categories by their type code. */
    public enum BillCate {
        TRAVEL_APPLICATION(3);

        private final int value;

        BillCate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The bill types, with the type code the server uses and their name and icon. */
    public enum BillCateType {
        TRAVEL_EXPENSES_CLAIM(1, R.string.view_menu_travel_claim, R.drawable.img_bill_travel_claim),
        DAILY_EXPENSES_CLAIM(2, R.string.view_menu_daily_claim, R.drawable.img_icon_fee_reimbursement),
        TRAVEL_APPLICATION(3, R.string.title_travel_application_bill, R.drawable.img_bill_travel_application),
        DAILY_EXPENSES_APPLICATION(4, R.string.title_daily_expense_application, R.drawable.img_bill_daily_application),
        CASH_ADVANCE(5, R.string.view_menu_cash_advance, R.drawable.img_cash_advance),
        ADVANCE_REPAYMENT(6, R.string.view_menu_repayment, R.drawable.img_bill_repayment);

        private final int value;
        private final int nameRes;
        private final int iconRes;

        BillCateType(int value, int nameRes, int iconRes) {
            this.value = value;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }

        public int getValue() {
            return value;
        }

        public int getType() {
            return value;
        }
    }

    private static BillCateController instance;

    private final Context context;

    private BillCateController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BillCateController getInstance(Context context) {
        if (instance == null) {
            instance = new BillCateController(context);
        }
        return instance;
    }

    /** The category of a bill type; an unknown type gets no name and the generic bill icon. */
    public net.quanotec.app.yodoosaas.entity.BillCate getBillCate(int type) {
        for (BillCateType cateType : BillCateType.values()) {
            if (cateType.value == type) {
                return new net.quanotec.app.yodoosaas.entity.BillCate(type, context.getString(cateType.nameRes),
                        cateType.iconRes);
            }
        }
        return new net.quanotec.app.yodoosaas.entity.BillCate(type, "", R.drawable.img_icon_fee_reimbursement);
    }

    public net.quanotec.app.yodoosaas.entity.BillCate getCate(int type) {
        return getBillCate(type);
    }

    /** The kinds of bill that a bill of this type can be linked to. */
    public List<net.quanotec.app.yodoosaas.entity.BillCate> getBillCates(int type) {
        List<net.quanotec.app.yodoosaas.entity.BillCate> cates = new ArrayList<net.quanotec.app.yodoosaas.entity.BillCate>();
        if (type == BillCateType.TRAVEL_APPLICATION.value) {
            cates.add(getBillCate(BillCateType.TRAVEL_EXPENSES_CLAIM.value));
            cates.add(getBillCate(BillCateType.CASH_ADVANCE.value));
        } else if (type == BillCateType.DAILY_EXPENSES_APPLICATION.value) {
            cates.add(getBillCate(BillCateType.DAILY_EXPENSES_CLAIM.value));
            cates.add(getBillCate(BillCateType.CASH_ADVANCE.value));
        } else if (type == BillCateType.CASH_ADVANCE.value) {
            cates.add(getBillCate(BillCateType.TRAVEL_EXPENSES_CLAIM.value));
            cates.add(getBillCate(BillCateType.DAILY_EXPENSES_CLAIM.value));
            cates.add(getBillCate(BillCateType.ADVANCE_REPAYMENT.value));
        }
        return cates;
    }

    /** Opens the detail screen of a bill of this type (bills without one open in the approval status). */
    public void openBillDetail(Activity activity, int type, String uuid, long updatedOn, int createdBy,
            int approvalStatus, BaseBillDetailActivity.LookType lookType, Bundle bundle) {
        Bundle extras = bundle == null ? new Bundle() : bundle;
        extras.putInt("type", type);
        extras.putString("uuid", uuid);
        extras.putLong("time", updatedOn);
        extras.putInt("createBy", createdBy);
        extras.putInt("conclusion", approvalStatus);
        extras.putSerializable("lookType", lookType);
        Class<?> screen;
        if (type == BillCateType.TRAVEL_EXPENSES_CLAIM.value) {
            screen = TravelExpensesClaimDetailActivity.class;
        } else if (type == BillCateType.DAILY_EXPENSES_CLAIM.value) {
            screen = DailyExpensesClaimDetailActivity.class;
        } else if (type == BillCateType.TRAVEL_APPLICATION.value) {
            screen = TravelApplicationDetailActivity.class;
        } else if (type == BillCateType.DAILY_EXPENSES_APPLICATION.value) {
            screen = DailyExpensesApplicationDetailActivity.class;
        } else if (type == BillCateType.ADVANCE_REPAYMENT.value) {
            screen = AdvanceRepaymentDetailActivity.class;
        } else {
            screen = BillStatusActivity.class;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
