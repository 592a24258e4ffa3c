/*
 * Bottom dialog with three wheel pickers for province, city and county, filled level by level from
 * BillApi. show() does not open the window itself: it requests the top level, and the province
 * callback opens the dialog once a non-empty list arrives. That callback then requests cities for
 * the selected entry, and the city callback requests counties when cascading is on. Scrolling a
 * picker triggers the same reloads through the change listeners. On confirm, the selected names
 * are joined with spaces and sent to the listener. The three lists and pickers are shared state
 * that each callback replaces.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.City;

public class CommonAddressDialog extends Dialog implements View.OnClickListener {

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;

    /**
     * When false, counties are never requested and the county picker stays hidden;
     * setCascadeEnabled also updates that picker's visibility at once.
     */
    private boolean cascadeEnabled;

    /**
     * Data behind each picker, index-aligned with its displayed names. Each list is null until its
     * first response and becomes empty after an error.
     */
    private List<City> provinces;
    private List<City> cities;
    private List<City> counties;

    private OnAddressSelectedListener listener;

    public void setCascadeEnabled(boolean cascadeEnabled) {
        this.cascadeEnabled = cascadeEnabled;
        // The county picker is visible only if cascading is on and counties are already loaded and
        // non-empty.
        countyPicker.setVisibility(cascadeEnabled && counties != null && counties.size() > 0 ? View.VISIBLE
                : View.GONE);
    }

    public CommonAddressDialog(Context context) {
        super(context, R.style.bottom_menu);
        setContentView(R.layout.view_common_address_dialog);
        Button sureButton = (Button) findViewById(R.id.btn_sure);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        provincePicker = (NumberPicker) findViewById(R.id.np_province);
        cityPicker = (NumberPicker) findViewById(R.id.np_city);
        countyPicker = (NumberPicker) findViewById(R.id.np_county);
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        countyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Starts with cascading off, which hides the county picker.
        setCascadeEnabled(false);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs first for both buttons; the sure branch then reads the current picker
        // values.
        dismiss();
        switch (v.getId()) {
        case R.id.btn_sure:
            if (listener != null) {
                StringBuilder sb = new StringBuilder();
                City city = getSelectedProvince();
                if (city != null) {
                    sb.append(city.getCityName());
                }
                city = getSelectedCity();
                if (city != null) {
                    sb.append(" ").append(city.getCityName());
                }
                city = getSelectedCounty();
                // getSelectedCounty falls back to the selected city when there is no county list,
                // so this identity check keeps the city name from being appended twice. Example:
                // provinces [A], cities [B] and counties null give "A B".
                if (city != null && city != getSelectedCity()) {
                    sb.append(" ").append(city.getCityName());
                }
                listener.onAddressSelected(this, sb.toString());
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void show() {
        // Fetches provinces instead of showing the window. The window appears only from the
        // province callback, so a failed or empty load leaves the dialog closed. Every call resets
        // the selection to the first entries.
        loadProvinces();
    }

    public City getSelectedProvince() {
        int index = provincePicker.getValue();
        // The picker value is an index into provinces; the method returns null when nothing is
        // loaded or the index is out of range.
        if (provinces != null && index < provinces.size()) {
            return provinces.get(index);
        }
        return null;
    }

    public City getSelectedCity() {
        int index = cityPicker.getValue();
        if (cities != null && index < cities.size()) {
            return cities.get(index);
        }
        // With no city list or an out-of-range index this falls back to the province.
        // getSelectedCounty falls back to this method, so each level resolves to the nearest
        // loaded level above it.
        return getSelectedProvince();
    }

    public City getSelectedCounty() {
        int index = countyPicker.getValue();
        if (counties != null && index < counties.size()) {
            return counties.get(index);
        }
        return getSelectedCity();
    }

    private NumberPicker setupPicker(NumberPicker picker, String[] entries,
            NumberPicker.OnValueChangeListener changeListener) {
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(changeListener);
        // Clears the displayed values and shrinks the range to 0..0 before applying new entries,
        // so a new array shorter than the old range is never paired with that range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(null);
        // setValue does not fire the change listener, so this reset starts no reload; the
        // callbacks request the next level themselves.
        picker.setValue(0);
        // With no entries the picker is hidden and keeps the range 0..0, so getValue returns 0 and
        // the getters above fall back through their size checks.
        if (entries == null || entries.length == 0) {
            picker.setDisplayedValues(null);
            picker.setVisibility(View.GONE);
        } else {
            picker.setDisplayedValues(entries);
            picker.setMinValue(0);
            picker.setMaxValue(entries.length - 1);
            picker.setWrapSelectorWheel(true);
            picker.setDisplayedValues(entries);
            picker.setValue(0);
            picker.setVisibility(View.VISIBLE);
        }
        return picker;
    }

    private void loadProvinces() {
        // Parent code 0 requests the top level.
        BillApi.getInstance(getContext()).getCities(0, provinceCallback);
    }

    private void loadCities(Object parentCode) {
        BillApi.getInstance(getContext()).getCities(parentCode, cityCallback);
    }

    private void loadCounties(Object parentCode) {
        BillApi.getInstance(getContext()).getCities(parentCode, countyCallback);
    }

    private HttpRequest.ResultCallback<List<City>> provinceCallback = new HttpRequest.ResultCallback<List<City>>() {

        @Override
        public void onSuccess2(List<City> data) {
            handleProvinces(data);
        }

        public void handleProvinces(List<City> data) {
            provinces = data;
            String[] entries = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                entries[i] = data.get(i).getCityName();
            }
            provincePicker = setupPicker(provincePicker, entries, provinceChangeListener);
            // Opens the dialog only when provinces exist. The value is 0 after setupPicker, so the
            // first province's cities are loaded.
            if (data.size() > 0) {
                CommonAddressDialog.super.show();
                loadCities(data.get(provincePicker.getValue()).getCode());
            } else {
                // With an empty province list the lower pickers are hidden and the dialog is not
                // shown.
                cityPicker = setupPicker(cityPicker, null, cityChangeListener);
                countyPicker = setupPicker(countyPicker, null, null);
            }
        }

        @Override
        public void onError2(int errCode, String errMessage) {
            // Provinces become an empty list and all three pickers are hidden; the dialog is not
            // shown.
            provinces = new ArrayList<City>();
            provincePicker = setupPicker(provincePicker, null, provinceChangeListener);
            cityPicker = setupPicker(cityPicker, null, cityChangeListener);
            countyPicker = setupPicker(countyPicker, null, null);
        }
    };

    private HttpRequest.ResultCallback<List<City>> cityCallback = new HttpRequest.ResultCallback<List<City>>() {

        @Override
        public void onSuccess2(List<City> data) {
            handleCities(data);
        }

        public void handleCities(List<City> data) {
            cities = data;
            String[] entries = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                entries[i] = data.get(i).getCityName();
            }
            cityPicker = setupPicker(cityPicker, entries, cityChangeListener);
            // Without cascading the county level is not requested, so counties and its picker keep
            // their current state.
            if (!cascadeEnabled) {
                return;
            }
            if (data.size() > 0) {
                // Loads counties for the city at index 0, the value setupPicker has just set.
                loadCounties(data.get(cityPicker.getValue()).getCode());
            } else {
                countyPicker = setupPicker(countyPicker, null, null);
            }
        }

        @Override
        public void onError2(int errCode, String errMessage) {
            cities = new ArrayList<City>();
            cityPicker = setupPicker(cityPicker, null, cityChangeListener);
            countyPicker = setupPicker(countyPicker, null, null);
        }
    };

    private HttpRequest.ResultCallback<List<City>> countyCallback = new HttpRequest.ResultCallback<List<City>>() {

        @Override
        public void onSuccess2(List<City> data) {
            handleCounties(data);
        }

        public void handleCounties(List<City> data) {
            counties = data;
            String[] entries = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                entries[i] = data.get(i).getCityName();
            }
            // No change listener is attached because the county is the last level and there is
            // nothing below it to reload.
            countyPicker = setupPicker(countyPicker, entries, null);
        }

        @Override
        public void onError2(int errCode, String errMessage) {
            counties = new ArrayList<City>();
            countyPicker = setupPicker(countyPicker, null, null);
        }
    };

    private NumberPicker.OnValueChangeListener provinceChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker view, int oldVal, int newVal) {
            // newVal indexes the current provinces list; each scroll step sends a new city
            // request.
            loadCities(provinces.get(newVal).getCode());
        }
    };

    private NumberPicker.OnValueChangeListener cityChangeListener = new NumberPicker.OnValueChangeListener() {

        @Override
        public void onValueChange(NumberPicker view, int oldVal, int newVal) {
            // Scrolling the city picker reloads counties only when cascading is on.
            if (!cascadeEnabled) {
                return;
            }
            loadCounties(cities.get(newVal).getCode());
        }
    };

    public interface OnAddressSelectedListener {

        void onAddressSelected(Dialog dialog, String address);
    }
}
