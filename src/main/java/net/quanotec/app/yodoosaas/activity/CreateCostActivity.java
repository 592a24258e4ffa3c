/*
 * Hosts the expense-entry fragment (AddressCache) that CostCateController builds for the
 * "costType" in the intent bundle. The fragment gets the bill status, ids and travel uuid from the
 * bundle before it is added to fl_container. Saving runs in this order: the save button, the
 * fragment's input check, any pending check, canSave, then a menu of save modes whose choice sets
 * the mode and calls save. Back and Cancel ask for confirmation while the fragment reports
 * changes. Activity results, permission results, clicks and release on destroy are all handed on
 * to the fragment.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.fragment.AddressCache;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SelectListMenu;

public class CreateCostActivity extends BaseActivity implements
        DialogInterface.OnClickListener, View.OnClickListener, SelectListMenu.SingleSelectListener {

    @ViewInject(R.id.btn_save)
    private Button saveButton;

    private IOSDialog cancelDialog;

    private SelectListMenu saveMenu;

    private AddressCache costFragment;


    /**
     * The values 0, 1 and 2 match the save-menu indexes that onSingleSelect maps to each mode.
     */
    public enum SaveMode {
        SAVE(0), SAVE_RECODE(1), REIMBUSE(2);

        private int value;

        SaveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisibility(false);
        setContentView(R.layout.activity_create_cost);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        cancelDialog = new IOSDialog(this);

        saveMenu = new SelectListMenu(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle b = getIntentBundle();

        setTitle(b.getString("title"));
        setBackTitleRes(R.string.btn_cancel);

        cancelDialog.setMessage(R.string.lable_you_sure_cancel_edit);
        // Only this positive button is handled, in onClick(DialogInterface), where it closes the
        // screen.
        cancelDialog.setPositiveButton(R.string.btn_sure, CreateCostActivity.this);
        cancelDialog.setNegativeButton(R.string.btn_cancel, null);

        CostCateController ctroller = CostCateController.getInstance(currentActivity);

        CostCateController.CostType costType = (CostCateController.CostType) b.getSerializable("costType");
        AddressCache.BillStatus billStatus = (AddressCache.BillStatus) b.getSerializable("costStatus");
        // A missing status becomes CREATE, and LOOK is turned into EDIT, so the fragment is always
        // set up for editing or creating.
        if (billStatus == null) {
            billStatus = AddressCache.BillStatus.CREATE;
        } else if (billStatus == AddressCache.BillStatus.LOOK) {
            billStatus = AddressCache.BillStatus.EDIT;
        }

        // Missing keys read as 0, since Bundle.getInt defaults to 0.
        int billId = b.getInt("billId");
        int remarkCost = b.getInt("saveStatus");
        int billLocalId = b.getInt("billLocalId");
        String uuid = b.getString("travel_uuid");
        // No fragment can be built without a cost type, so the screen closes before anything
        // touches costFragment; onDestroy's null check covers this path.
        if (costType == null) {
            finish();
            return;
        }

        costFragment = ctroller.createCostFragment(costType);
        costFragment.setBillStatus(billStatus);
        costFragment.setBillId(billId);
        costFragment.setSaveStatus(remarkCost);
        costFragment.setBillLocalId(billLocalId);
        costFragment.setTravelUuid(uuid);
        // The back arrow shows only when the fragment reports no unsaved changes.
        setBackVisibility(!costFragment.hasChanges() ? true : false);

        // Only CREATE shows the save button. EDIT and every other status hide both the save button
        // and the right button.
        switch (billStatus) {
            case CREATE:
                getRightButton().setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                break;

            case LOOK:
                getRightButton().setVisibility(View.GONE);
                getRightButton().setText(R.string.btn_edit);
                saveButton.setVisibility(View.GONE);
                break;

            case EDIT:
                getRightButton().setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                break;

            default:
                getRightButton().setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                break;
        }

        // The fragment is fully configured above before this transaction adds it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_container, costFragment);
        ft.show(costFragment);
        ft.commit();

        // The source defaults to 0. When it equals APPLY's value, the menu loads
        // expense_save_values; otherwise it loads expense_save_types.
        int sourceType = b.getInt("expenses_source", 0);
        int applySourceType = DitchIconMapper.ExpenseSource.APPLY.getValue();
        saveMenu.setItemsFromResource(sourceType == applySourceType ? R.array.expense_save_values : R.array.expense_save_types);
        saveMenu.setSingleChoice(true);
        saveMenu.setAlignment(SelectListMenu.Alignment.CENTER);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        saveMenu.setSelectListener(this);
    }

    /**
     * Closes this screen and opens a new one with the same bundle, with costStatus replaced by
     * EDIT; every other extra carries over.
     */
    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        finish();
        Bundle bundle = getIntentBundle();
        bundle.putSerializable("costStatus", AddressCache.BillStatus.EDIT);
        openActivity(CreateCostActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for requests started through the activity reach the fragment only through this
        // call.
        costFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The fragment sees every click before the save button is handled here.
        costFragment.handleClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                // The checks run in order and stop at the first that applies. Invalid input is
                // shown and saving stops; otherwise a pending check runs instead of saving; only
                // then, if canSave passes, the mode menu opens.
                if (!costFragment.isInputValid()) {
                    costFragment.showInvalidInput();
                } else if (costFragment.hasPendingCheck()) {
                    costFragment.runPendingCheck();
                } else {
                    if (costFragment.canSave()) {
                        saveMenu.show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (costFragment != null) {
            costFragment.release();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == cancelDialog) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (costFragment.hasChanges()) {
            cancelDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onSingleSelect(SelectListMenu menu, int index) {
        // Every save mode needs the network. Without it a toast shows, and neither the mode nor
        // save is touched.
        if (!AppUtils2.isNetworkAvailable(this)) {
            showToast(R.string.toast_net_not_available);
            return;
        }

        SaveMode saveMode = null;
        // The index maps to a mode, for example: picking the third item (index 2) gives REIMBUSE,
        // which is then set on the fragment before save().
        switch (index) {
            case 0:
                saveMode = SaveMode.SAVE;
                break;

            case 1:
                saveMode = SaveMode.SAVE_RECODE;
                break;

            case 2:
                if (!AppUtils2.isNetworkAvailable(this)) {
                    showToast(R.string.toast_not_net_connt_claim);
                    return;
                }
                saveMode = SaveMode.REIMBUSE;
                break;

            default:
                break;
        }
        costFragment.setSaveMode(saveMode);
        costFragment.save();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment is null when initData finished early for lack of a cost type.
        if (costFragment != null){
            costFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public Button getSaveButton() {
        return saveButton;
    }
}
