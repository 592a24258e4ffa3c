/*
 * Shows an account-protection toggle and the list of the user's devices, and lets the user rename
 * a device. On load, calling renameCallback.onSuccess2(null) reuses the rename-success path to
 * fetch the device list. That list arrives in this activity's own onSuccess2 and is rendered as
 * one row per device. Tapping a row records its id and opens a name picker with request code 4091;
 * the result sends renameDevice, and a successful rename reloads the list. The toggle only shows
 * or hides the device section; its state starts off and is not sent anywhere in this class.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * Acts as the toggle listener through a(View, boolean) and as the result callback for the
 * device-list request.
 */
public class AccountProtectActivity extends BaseActivity implements ToggleButton.a_2, HttpRequest.ResultCallback<List<Device>> {

    @ViewInject(R.id.tb_account_protect)
    private ToggleButton protectToggle;

    @ViewInject(R.id.ll_device_info)
    private View deviceInfoLayout;

    @ViewInject(R.id.ll_common_device)
    private LinearLayout commonDeviceLayout;

    /**
     * Set when a row is tapped and read in onActivityResult to know which device to rename; it is
     * not cleared afterwards.
     */
    private String selectedDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_protect);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_account_protect);
        setBackTitleRes(R.string.back);

        // The toggle always starts off on each load, and the device section's visibility is then
        // taken from protectToggle.c().
        protectToggle.setToggle(false);
        setDeviceInfoVisible(protectToggle.c());

        // Starts the first device-list request through the same path used after a rename; the null
        // result is ignored.
        renameCallback.onSuccess2(null);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        protectToggle.setOnToggleChanged(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_account_protect:
                protectToggle.a();
                break;

            default:
                break;
        }
    }

    @Override
    public void a(View view, boolean bIsOn) {
        // The device section shows when the new state is on and hides when it is off.
        setDeviceInfoVisible(bIsOn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result Intent is ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 4091:// 输入设备名称
                // Skipped if no device row has been tapped yet.
                if (!TextUtils.isEmpty(selectedDeviceId)) {
                    String deviceName = getExtraString(data);
                    ApiClient.getInstance(this).renameDevice(selectedDeviceId, deviceName, renameCallback);
                }
                break;

            default:
                break;
        }
    }

    public void setDevices(List<Device> devices) {
        renderDevices(commonDeviceLayout, devices);
    }

    private void setDeviceInfoVisible(boolean visible) {
        deviceInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess2(List<Device> result) {
        setDevices(result);
    }

    @Override
    public void onError2(int code, String msg) {
    }

    private HttpRequest.ResultCallback<String> noopCallback = new HttpRequest.ResultCallback<String>() {

        @Override
        public void onSuccess2(String result) {
            onNoop(result);
        }

        @Override
        public void onError2(int code, String msg) {
        }

        public void onNoop(String status) {
        }
    };

    private HttpRequest.ResultCallback<String> renameCallback = new HttpRequest.ResultCallback<String>() {

        @Override
        public void onSuccess2(String result) {
            onRenamed(result);
        }

        @Override
        public void onError2(int code, String msg) {
        }

        public void onRenamed(String status) {
            // Reloads the full list after each rename so the new title appears; the result goes to
            // the activity's onSuccess2.
            ApiClient.getInstance(currentActivity).getDevices(AccountProtectActivity.this);
        }
    };

    private void renderDevices(LinearLayout layout, List<Device> devices) {
        // Clears old rows first, so each reload replaces the list instead of adding to it.
        layout.removeAllViews();
        for (final Device device : devices) {
            View child = View.inflate(currentActivity, R.layout.item_common_device, null);

            TextView phoneModelText = (TextView) child.findViewById(R.id.tv_phone_model);
            TextView loginTimeText = (TextView) child.findViewById(R.id.tv_login_time);
            TextView phoneNameText = (TextView) child.findViewById(R.id.tv_phone_name);
            TextView versionText = (TextView) child.findViewById(R.id.tv_version);

            phoneModelText.setText(device.getDeviceName());
            loginTimeText.setText(DateFormats.DATE_TIME_FORMAT.format(device.getLoginTime()));
            versionText.setText(device.getSystemVersion());
            // The device marked as in use shows a fixed "using" label in its own text color
            // instead of its title.
            if (device.isUsing()) {
                phoneNameText.setText(R.string.lable_using);
                phoneNameText.setTextColor(0xFFD11D1D);
            } else {
                phoneNameText.setText(device.getDeviceTitle());
                phoneNameText.setTextColor(0xFF999999);
            }

            layout.addView(child);

            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each listener captures its own final device, so the id stored here always
                    // belongs to the tapped row.
                    selectedDeviceId = device.getId();
                    // 输入设备名称
                    showPickerB(R.string.lable_modify_device_name,
                            R.string.hint_please_input_device_name, device.getDeviceTitle(), null, true,
                            4091);
                }
            });
        }
    }
}
