/*
 * Base screen for creating or editing a bill. It builds a cancel confirmation and a save-type
 * menu, and when the intent bundle carries a uuid it fetches that bill's detail with itself as the
 * callback. Saving starts in onSave, which consults the isInputValid and showValidationError hooks
 * first and then shows the menu; the chosen SaveType is stored and passed to onSaveTypeSelected,
 * and subclasses send the request with getCallback, which leads to onSaveSuccess or handleError.
 * The load* methods fetch choices from BillApi, keep the chosen department, project, payment type,
 * expense project or approval code in fields that subclasses read through getters, and forward the
 * result to the caller's callback.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.yodoo.crec.android.R;

import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.entity.ApprovalMethod;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.ExpenseProject;
import net.quanotec.app.yodoosaas.entity.OrgDto;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

/**
 * Bill creation base.
 */
public class BaseBillCreateActivity<K> extends BaseActivity implements HttpRequest.ResultCallback<K> {
    /**
     * CurrencyController2 currency value, set by subclasses and by loadCurrencies.
     */
    private int currencyType;
    /**
     * Encode of the approval method picked through loadApprovalMethod; 0 until then.
     */
    private int approvalMethodCode;
    private int billType;
    /**
     * Read from the intent bundle in initListener; a non-empty uuid means an existing bill is
     * being edited.
     */
    private String billUuid;
    /**
     * Set from the save menu; null until the user picks an entry.
     */
    private SaveType saveType;
    private PostDepartment accountingDepartment;
    private DepartmentProject project;
    private ExpenseProject expenseProject;
    private StaticData.PaymentTypeBean paymentType;
    private OrgDto orgDto;

    /**
     * In-flight flags, one per guarded loader: each is set true before its request and cleared
     * only by the Runnable passed to wrapCallback.
     */
    private boolean paymentTypeLoading;
    private boolean departmentLoading;
    private boolean projectLoading;
    private boolean expenseProjectLoading;
    private boolean approvalMethodLoading;

    private IOSDialog cancelDialog;
    private SelectListMenu saveMenu;

    @Override
    public void onSuccess2(K k) {
        dismissLoadingDialog();
    }

    @Override
    public void onError2(int error, String msg) {
        dismissLoadingDialog();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off, which leaves onBackPressed's cancel dialog as the way out.
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Both objects are created here and configured in initData, so initView must run first.
        cancelDialog = new IOSDialog(this);
        saveMenu = new SelectListMenu(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.btn_cancel);
        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        cancelDialog.setPositiveButton(R.string.btn_sure, cancelListener);
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);
        // Entry order matters: menuListener maps position 0 to SAVE and position 1 to SAVE_SUBMIT.
        saveMenu.setItemsFromResource(R.array.bill_save_types);
        saveMenu.setCancelVisible(true);
        saveMenu.setAlignment(SelectListMenu.Alignment.CENTER);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // If the bundle has no "type" key, Bundle.getInt returns 0.
        Bundle bundle = getIntentBundle();
        billType = bundle.getInt("type");
        billUuid = bundle.getString("uuid");
        if (!TextUtils.isEmpty(billUuid)) {
            showLoadingDialog(this).show();
            BillApi.getInstance(this).getBillDetail(billType, billUuid, this);
        }
        saveMenu.setSelectListener(menuListener);
    }

    @Override
    public void onBackPressed() {
        cancelDialog.show();
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The check lets this listener finish the screen only when the cancel dialog fired it.
            if (dialog == cancelDialog) {
                finish();
            }
        }
    };

    /**
     * Same as showPickerA, with the integer resource expenses_bill_remark supplied as the fourth
     * argument.
     */
    public void showEditActivity(int title, int message, String content, int requestCode) {
        super.showPickerA(title, message, content, getResources().getInteger(R.integer.expenses_bill_remark), requestCode);
    }

    /**
     * Passed to save requests through getCallback: success goes to onSaveSuccess, while failure
     * hides loading and lets handleError decide whether to close.
     */
    private HttpRequest.ResultCallback<String> resultCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String response) {
            onSaveSuccess(response);
        }

        @Override
        public void onError2(int code, String msg) {
            hideLoading();
            handleError(code);
        }
    };

    private SelectListMenu.SingleSelectListener menuListener = new SelectListMenu.SingleSelectListener() {
        @Override
        public void onSingleSelect(SelectListMenu menu, int position) {
            // Positions other than 0 and 1 leave saveType unchanged, yet onSaveTypeSelected is
            // still called with it.
            if (position == 0) {
                saveType = SaveType.SAVE;
            } else if (position == 1) {
                saveType = SaveType.SAVE_SUBMIT;
            }
            onSaveTypeSelected(saveType);
        }
    };

    /**
     * Hook for subclasses with their own loading UI; it is empty here.
     */
    protected void hideLoading() {
    }

    public int getBillType() {
        return billType;
    }

    public String getBillUuid() {
        return billUuid;
    }

    /**
     * final, so every subclass goes through validation first; invalid input shows the errors and
     * never opens the menu.
     */
    public final void onSave(View v) {
        if (!isInputValid()) {
            showValidationError();
            return;
        }
        saveMenu.show();
    }

    /**
     * Create versus update is decided by the uuid in the intent, not by the response text; the
     * caller gets RESULT_OK either way.
     */
    public void onSaveSuccess(String response) {
        dismissLoadingDialog();
        Bundle bundle = getIntentBundle();
        String uuid = bundle.getString("uuid");
        if (TextUtils.isEmpty(uuid)) {
            showToast(R.string.toast_create_success);
        } else {
            showToast(R.string.toast_update_success);
        }
        setResult(RESULT_OK);
        finish();
    }

    public HttpRequest.ResultCallback<String> getCallback() {
        return resultCallback;
    }

    /**
     * Codes 1033 and 1037 close the screen with RESULT_OK, just like a success; any other code
     * only dismisses the dialog and keeps the form open.
     */
    public void handleError(int errorCode) {
        dismissLoadingDialog();
        if (errorCode == 1033 || errorCode == 1037) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onSaveTypeSelected(SaveType saveType) {
    }

    public boolean isInputValid() {
        return true;
    }

    public void showValidationError() {
    }

    public int getApprovalMethod() {
        return approvalMethodCode;
    }

    public void setApprovalMethod(int approvalMethod) {
        this.approvalMethodCode = approvalMethod;
    }

    public PostDepartment getAccountingDepartment() {
        return accountingDepartment;
    }

    /**
     * Builds a PostDepartment with id, name and path, plus an OrgDto with the same id and name.
     */
    public void setAccountingDepartment(int accountingDepartmentId, String accountingDepartmentName) {
        PostDepartment departmentBean = new PostDepartment();
        departmentBean.setId(accountingDepartmentId);
        departmentBean.setAllPath(accountingDepartmentName);
        departmentBean.setName(accountingDepartmentName);
        this.accountingDepartment = departmentBean;

        OrgDto orgBean = new OrgDto();
        orgBean.setId(accountingDepartmentId);
        orgBean.setOrgName2(accountingDepartmentName);
        this.orgDto = orgBean;
    }

    /**
     * Also fills the code and the org name, but leaves orgDto unchanged.
     */
    public void setAccountingDepartmentDetail(int accountingDepartmentId, String code, String departmentName) {
        PostDepartment departmentBean = new PostDepartment();
        departmentBean.setId(accountingDepartmentId);
        departmentBean.setOrgCode(code);
        departmentBean.setAllPath(departmentName);
        departmentBean.setOrgName(departmentName);
        departmentBean.setName(departmentName);
        this.accountingDepartment = departmentBean;
    }

    public DepartmentProject getProject() {
        return project;
    }

    public void setProject(DepartmentProject project) {
        this.project = project;
    }

    /**
     * An empty name is ignored, keeping whatever project was set before.
     */
    public void setProjectById(int projectId, String projectName) {
        if (TextUtils.isEmpty(projectName)) {
            return;
        }
        DepartmentProject departmentProject = new DepartmentProject();
        departmentProject.setId(projectId);
        departmentProject.setProjectName(projectName);

        setProject(departmentProject);
    }


    public StaticData.PaymentTypeBean getPaymentType() {
        return paymentType;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    /**
     * Looks up the payment type whose encode equals the given one, with no loading flag. If
     * nothing matches, paymentType keeps its earlier value and the callback receives that; if it
     * was null, the callback is not called. Errors are forwarded.
     */
    public void loadPaymentType(final String encode, final HttpRequest.ResultCallback<StaticData.PaymentTypeBean> callback) {
        BillApi.getInstance(this).getPaymentTypes(new HttpRequest.ResultCallback<List<StaticData.PaymentTypeBean>>() {
            @Override
            public void onSuccess2(List<StaticData.PaymentTypeBean> response) {
                for (StaticData.PaymentTypeBean paymentTypeBean : response) {
                    if (paymentTypeBean.getEncode().equals(encode)) {
                        paymentType = paymentTypeBean;
                        break;
                    }
                }

                if (callback != null && paymentType != null) {
                    callback.onSuccess2(paymentType);
                }

            }

            @Override
            public void onError2(int code, String msg) {
                if (callback != null) {
                    callback.onError2(code, msg);
                }
            }
        });
    }

    /**
     * Interactive variant: the selected type replaces paymentType and is handed to the callback.
     */
    public void loadPaymentType(final HttpRequest.ResultCallback<StaticData.PaymentTypeBean> callback) {
        if (paymentTypeLoading) {
            return;
        }
        paymentTypeLoading = true;
        BillApi.getInstance(this).getPaymentTypes(wrapCallback(new HttpRequest.ResultCallback<StaticData.PaymentTypeBean>() {
            @Override
            public void onSuccess2(StaticData.PaymentTypeBean response) {
                paymentType = response;
                if (callback != null) {
                    callback.onSuccess2(response);
                }
            }

            @Override
            public void onError2(int code, String msg) {
                if (callback != null) {
                    callback.onError2(code, msg);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                paymentTypeLoading = false;
            }
        }));
    }

    public void loadAccountingDepartment(final HttpRequest.ResultCallback<PostDepartment> callback) {
        if (departmentLoading) {
            return;
        }
        departmentLoading = true;
        BillApi.getInstance(this).getPostDepartments(wrapCallback(new HttpRequest.ResultCallback<PostDepartment>() {
            @Override
            public void onSuccess2(PostDepartment response) {
                accountingDepartment = response;
                if (callback != null) {
                    callback.onSuccess2(response);
                }
            }

            @Override
            public void onError2(int code, String msg) {
                if (callback != null) {
                    callback.onError2(code, msg);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                departmentLoading = false;
            }
        }));
    }

    public void loadProject(final HttpRequest.ResultCallback<DepartmentProject> callback) {
        // Projects are listed per department id, so a department must be chosen first; otherwise a
        // toast is shown and no request is made.
        if (accountingDepartment == null) {
            showToast(R.string.toast_please_first_choose_post_department);
            return;
        }
        if (projectLoading) {
            return;
        }
        projectLoading = true;
        BillApi.getInstance(this).getDepartmentProjects(accountingDepartment.getId(), wrapCallback(new HttpRequest.ResultCallback<DepartmentProject>() {
            @Override
            public void onSuccess2(DepartmentProject response) {
                project = response;
                if (callback != null) {
                    callback.onSuccess2(response);
                }
            }

            @Override
            public void onError2(int code, String msg) {
                if (callback != null) {
                    callback.onError2(code, msg);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                projectLoading = false;
            }
        }));
    }

    public void loadExpenseProject(final HttpRequest.ResultCallback<ExpenseProject> callback) {
        if (expenseProjectLoading) {
            return;
        }
        expenseProjectLoading = true;
        BillApi.getInstance(this).getExpenseProjects(wrapCallback(new HttpRequest.ResultCallback<ExpenseProject>() {
            @Override
            public void onSuccess2(ExpenseProject response) {
                expenseProject = response;
                if (callback != null) {
                    callback.onSuccess2(response);
                }
            }

            @Override
            public void onError2(int code, String msg) {
                if (callback != null) {
                    callback.onError2(code, msg);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                expenseProjectLoading = false;
            }
        }));
    }

    public void loadApprovalMethod(final Handler.Callback callback) {
        if (approvalMethodLoading) {
            return;
        }
        approvalMethodLoading = true;
        BillApi.getInstance(this).getApprovalMethods(wrapCallback(new HttpRequest.ResultCallback<ApprovalMethod>() {
            @Override
            public void onSuccess2(ApprovalMethod response) {
                // The code is stored before the callback runs, so handleMessage can read it
                // through getApprovalMethod; msg.what carries it as well.
                approvalMethodCode = response.getEncode();
                Message msg = new Message();
                msg.what = approvalMethodCode;
                msg.obj = response.getName();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }

            // Failures are dropped: the caller's callback is not told, and only the flag is reset.
            @Override
            public void onError2(int code, String msg) {
            }
        }, new Runnable() {
            @Override
            public void run() {
                approvalMethodLoading = false;
            }
        }));
    }

    /**
     * Each settlement_currencies entry must be "<code> <name>" separated by a space; "1 ABC" gives
     * what 1 and obj "ABC". Only the second token is used as the name, and a non-numeric first
     * token makes Integer.valueOf throw NumberFormatException.
     */
    public void loadCurrencies(final Handler.Callback callback) {
        String[] array = getResources().getStringArray(R.array.settlement_currencies);
        final List<String> list = Arrays.asList(array);
        showSelectMenu(new HttpRequest.ResultCallback<String>() {
            @Override
            public void onSuccess2(String response) {
                Message msg = new Message();
                String[] currency = response.split(" ");
                msg.what = Integer.valueOf(currency[0]);
                msg.obj = currency[1];
                if (callback != null) {
                    callback.handleMessage(msg);
                }

                // Runs after the callback, so the callback still sees the old currencyType. Codes
                // 0 and 1 map to bill and local currency; any other code leaves it unchanged.
                if (msg.what == 0) {
                    currencyType = CurrencyController2.CurrencyType.BILL_CURRENCY.getValue();
                } else if (msg.what == 1) {
                    currencyType = CurrencyController2.CurrencyType.LOCAL_CURRENCY.getValue();
                }
            }

            @Override
            public void onError2(int error, String msg) {

            }
        }, list);
    }

    public SaveType getSaveType() {
        return saveType;
    }

    public void setSaveType(SaveType saveType) {
        this.saveType = saveType;
    }


    public void setOrgDto(OrgDto orgDto) {
        this.orgDto = orgDto;
    }

    public enum BillMode {
        CREATE, UPDATE
    }

    // 0 保存，1提交
    public enum SaveType {
        /**
         * The code is what buildBill stores as the bill's approval status.
         */
        SAVE(0), SAVE_SUBMIT(1);

        private int code;

        SaveType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
