package net.quanotec.app.yodoosaas.controller;

import android.content.Context;

import com.yodoo.crec.android.R;

/** Approval methods of bills (the server's approvalType codes) and their names. */
public class ApprovalTypeController {

    /** How a bill is routed for approval: by the accounting department or by the project. */
    public enum ApprovalType {
        DEPARTMENT(1, R.string.approval_type_department), PROJECT(2, R.string.approval_type_project);

        private final int value;
        private final int nameRes;

        ApprovalType(int value, int nameRes) {
            this.value = value;
            this.nameRes = nameRes;
        }

        public int getValue() {
            return value;
        }
    }

    private static ApprovalTypeController instance;

    private final Context context;

    private ApprovalTypeController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApprovalTypeController getInstance(Context context) {
        if (instance == null) {
            instance = new ApprovalTypeController(context);
        }
        return instance;
    }

    public static ApprovalTypeController from(Context context) {
        return getInstance(context);
    }

    /** The name of an approval method; empty for an unknown code. */
    public String getName(int approvalType) {
        for (ApprovalType type : ApprovalType.values()) {
            if (type.value == approvalType) {
                return context.getString(type.nameRes);
            }
        }
        return "";
    }

    public String getApprovalTypeName(int approvalType) {
        return getName(approvalType);
    }

    public String getApprovalType(int approvalType) {
        return getName(approvalType);
    }

    public String getApprovalName(int approvalType) {
        return getName(approvalType);
    }

    public String getByCode(int approvalType) {
        return getName(approvalType);
    }
}
