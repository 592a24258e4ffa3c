/*
 * Maps the server's approval numbers to ApprovalStatus and to display text, colour and icon. One
 * instance is created lazily on the application context and then shared. Every lookup goes through
 * getStatus, so an unknown number is handled as NOT_ARRIVED everywhere. Several methods are
 * aliases of getStatus, getStatusText and getStatusColor.
 */
package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.yodoo.crec.android.R;

/** Approval states of bills and approval steps: the enum for the server's numbers, and their texts and colours. */
public class ApprovalController {

    /** The conclusion of an approval step (or of a whole bill), with the number the server uses. */
    public enum ApprovalStatus {
        /**
         * Server numbers run from -1 (in approval) to 6; SUBMITED and APPROVALING both count as in
         * progress in the approval list.
         */
        APPROVALING(-1), NOT_ARRIVED(0), AGREE(1), REFUSE(2), PASS_TO(3), SUBMITED(4),
        Financial_paymented_1(5), Financial_settlement_termination(6);

        private final int value;

        ApprovalStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Whether an application was already used by an expense claim. */
    public enum BillExpenseFlag {
        YES(1);

        private final int value;

        BillExpenseFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Created on the first getInstance call and kept for the process's life.
     */
    private static ApprovalController instance;

    private final Context context;

    private ApprovalController(Context context) {
        // Keeps the application context, so the long-lived instance never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; after that, the Context passed
     * in is ignored.
     */
    public static synchronized ApprovalController getInstance(Context context) {
        if (instance == null) {
            instance = new ApprovalController(context);
        }
        return instance;
    }

    /**
     * Creates the shared instance ahead of first use; calling it again has no effect.
     */
    public static void initialize(Context context) {
        getInstance(context);
    }

    /** The state for the server's number; unknown numbers count as not reached yet. */
    public ApprovalStatus getStatus(int value) {
        // Linear search over the constants; for example, 7 matches none and yields NOT_ARRIVED.
        for (ApprovalStatus status : ApprovalStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return ApprovalStatus.NOT_ARRIVED;
    }

    public ApprovalStatus toStatus(int value) {
        return getStatus(value);
    }

    public ApprovalStatus getApprovalStatus(int value) {
        return getStatus(value);
    }

    public String getStatusText(int value) {
        // NOT_ARRIVED, and so any unknown number, falls to the default and gives an empty string.
        // The last three states use fixed English text instead of string resources.
        switch (getStatus(value)) {
        case APPROVALING:
            return context.getString(R.string.lable_pending_approval);
        case AGREE:
            return context.getString(R.string.lable_approval_argee);
        case REFUSE:
            return context.getString(R.string.lable_bill_status_refuse);
        case PASS_TO:
            return context.getString(R.string.view_menu_pass_to);
        case SUBMITED:
            return "Submitted";
        case Financial_paymented_1:
            return "Paid";
        case Financial_settlement_termination:
            return "Settlement ended";
        default:
            return "";
        }
    }

    public int getStatusColor(int value) {
        // Paid (5) shares the agree colour and settlement ended (6) the refuse colour; every other
        // state, unknown numbers included, gets def_blue.
        switch (getStatus(value)) {
        case AGREE:
        case Financial_paymented_1:
            return ContextCompat.getColor(context, R.color.color_bill_status_agree);
        case REFUSE:
        case Financial_settlement_termination:
            return ContextCompat.getColor(context, R.color.color_bill_status_refuse);
        default:
            return ContextCompat.getColor(context, R.color.def_blue);
        }
    }

    public String getApprovalStatusText(int value) {
        return getStatusText(value);
    }

    public String getApprovalStatusName(int value) {
        return getStatusText(value);
    }

    public int getApprovalStatusColor(int value) {
        return getStatusColor(value);
    }

    /** The mark beside a step: a tick once it was agreed, none otherwise. */
    public int getStatusIcon(int value) {
        // Only AGREE (1) gets the tick; every other number, refused ones included, gives 0.
        return getStatus(value) == ApprovalStatus.AGREE ? R.drawable.z_confirm_img : 0;
    }

    /** The step's background: none (the row keeps the list's background). */
    public int getStatusBackground(int value) {
        // Returns 0 for every value; the argument is not read.
        return 0;
    }
}
