/*
 * Edit screen built on EditActivity that also carries a chosen department unit. The starting unit
 * comes from the UNIT extra, or else from the first unit in the cached static data. The choose
 * button reloads the static data and passes its unit list on to the callback that wrapCallback
 * builds for this activity. Confirming requires a unit and returns the edited content together
 * with the unit.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.StaticDataManager;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 有部门界面
 */
public class HasUnitEditActivity extends EditActivity implements View.OnClickListener, HttpRequest.ResultCallback {
    @ViewInject(id = R.id.btn_choose_unit)
    private Button chooseUnitButton;

    /**
     * Null until a unit is set; onRightBtnClick refuses to finish while it is still null.
     */
    private StaticData.UnitBean selectedUnit;

    /**
     * Its name() is the extra key used both to read the starting unit and to return the chosen
     * one.
     */
    public enum ExtraKey { UNIT }

    @Override
    public void onSuccess2(Object o) {
        // Casts the result to a single unit and shows it.
        setUnit((StaticData.UnitBean) o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_has_unit_edit);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        selectedUnit = (StaticData.UnitBean)getIntentBundle().getSerializable(ExtraKey.UNIT.name());
        if (selectedUnit == null) {
            StaticDataManager manager = StaticDataManager.getInstance(this);
            StaticData staticData = manager.getStaticData();

            // Without cached static data the unit stays unset, so the user must choose one.
            if(staticData == null)
                return;

            List<StaticData.UnitBean> units = staticData.getUnit();
            if(units == null || units.size() == 0) return;   // 无部门
            // Defaults to the first unit in the list.
            setUnit(units.get(0));
        } else {
            setUnit(selectedUnit);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        chooseUnitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose_unit:
                hideKeyboard();
                // The list loaded below goes to this wrapped callback, not straight to this
                // activity.
                final HttpRequest.ResultCallback callback = wrapCallback((HttpRequest.ResultCallback) this, (Runnable) null);

                StaticDataManager manager = StaticDataManager.getInstance(this);
                manager.loadStaticData(new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess2(Object o) {
                        onStaticDataLoaded((StaticData) o);
                    }

                    public void onStaticDataLoaded(StaticData json) {
                        List<StaticData.UnitBean> list = json.getUnit();
                        // Passes on the whole unit list, not a single unit.
                        callback.onSuccess2(list);
                    }

                    @Override
                    public void onError2(int errorCode, String message) {
                        callback.onError2(errorCode, message);
                    }
                });
                break;
        }
    }

    public void setUnit(StaticData.UnitBean unitBean) {
        selectedUnit = unitBean;
        // If the button is not bound yet, only the value is kept and the text is not updated.
        if(chooseUnitButton == null) return;
        chooseUnitButton.setText(getString(R.string.lable_unit_, selectedUnit.getUnitname()));
    }

    @Override
    public void onRightBtnClick(View v) {
        if(selectedUnit == null) {
            showToast(R.string.toast_please_choose_unit);
            return;
        }
        hideKeyboard();
        Intent data = new Intent();
        // The content comes from the parent's loadCountryAreaList and is stored under
        // EditActivity's CONTENT key.
        data.putExtra(EditActivity.EditExtraKey.CONTENT.name(), loadCountryAreaList());
        data.putExtra(ExtraKey.UNIT.name(), selectedUnit);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Load errors show nothing and leave the current unit as it is.
     */
    @Override
    public void onError2(int errorCode, String message) {

    }
}
