/*
 * Builds the flat JSON "deviceInfo" object for an upload report. It covers build and OS details,
 * locale, network, storage and memory, the provider's IDs and the app version. Each storage and
 * memory entry sits in its own try, so a failure drops only that key. The provider's extDeviceData
 * entries are copied last and replace any built-in key of the same name.
 */
package ctrip.android.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.TimeZone;

public class DeviceInfoCollector {

	public static JSONObject collector(Context context) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("buildId", CtripCrashManager.dataProvider.getBuildId());
		jsonObject.put("platform", "android");
		jsonObject.put("osVersion", Build.VERSION.RELEASE);
		jsonObject.put("androidPackage", context.getPackageName());
		jsonObject.put("sdkVersion", Build.VERSION.SDK_INT);
		jsonObject.put("deviceName", Build.MODEL);
		// deviceName, deviceType and model all hold Build.MODEL.
		jsonObject.put("deviceType",Build.MODEL);
		jsonObject.put("model", Build.MODEL);
		TimeZone timeZone = TimeZone.getDefault();
		jsonObject.put("timeZone", timeZone.getDisplayName(false,
				TimeZone.SHORT));
		jsonObject.put("lang", context.getResources().getConfiguration().locale.getLanguage());
		jsonObject.put("mac", DeviceUtil.getMacAddress());
		jsonObject.put("root", DeviceUtil.isRoot());
		jsonObject.put("carrier",NetworkStateUtil.getCarrierName());
		jsonObject.put("screen", DeviceUtil.getScreenWidth() + "*"
				+ DeviceUtil.getScreenHeight());
		jsonObject.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
		try {
			long sdAvailableSize = DeviceUtil.getSDAvailableSize();
			long sdTotalSize = DeviceUtil.getSDTotalSize();
			// The value is the formatted available size with the available/total ratio to four
			// decimals. For example, 2147483648 bytes free of 8589934592 gives "2.0G(0.2500)". The
			// division is done in float, so a total of 0 prints Infinity or NaN instead of
			// throwing.
			jsonObject.put("sdCard", String.format("%s(%s)", formatMemorySize(sdAvailableSize),
                    String.format("%.4f", (float) sdAvailableSize / sdTotalSize)));
		} catch (Exception e) {
        }
        try {
            long rootAvailableSize = DeviceUtil.getDiskAvailableSize();
            long rootTotalSize = DeviceUtil.getDiskTotalSize();
            jsonObject.put("disk", String.format("%s(%s)", formatMemorySize(rootAvailableSize),
                    String.format("%.4f", (float) rootAvailableSize / rootTotalSize)));
        } catch (Exception e) {
        }
        try {
            // Despite its name, totalSize holds the available memory, and the ratio is available
            // over total, as for the disks.
            long totalSize = DeviceUtil.getAvailableMemory();
            long totalTotalSize = DeviceUtil.getTotalMemorySize();
            jsonObject.put("memory", String.format("%s(%s)", formatMemorySize(totalSize),
                    String.format("%.4f", (float) totalSize / totalTotalSize)));
        } catch (Exception e) {
        }
        jsonObject.put("uID", CtripCrashManager.dataProvider.getUserId());
		jsonObject.put("clientCode", CtripCrashManager.dataProvider.getClientID());
		jsonObject.put("sourceID", CtripCrashManager.dataProvider.getSourceId());
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16384);
			// If the package lookup fails, both version keys are missing from the result.
			jsonObject.put("appVersionCode", pi.versionCode);
			jsonObject.put("appVersion", pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        jsonObject.put("cpu_abi", Build.CPU_ABI);
        jsonObject.put("cpu_abi2", Build.CPU_ABI2);

        jsonObject.put("rom", Build.BRAND);

        try {
            // Keys copied here overwrite the built-in ones. For example, an extra "rom" entry
            // replaces Build.BRAND.
            if (CtripCrashManager.dataProvider != null && CtripCrashManager.dataProvider.extDeviceData() != null)
                for (String key : CtripCrashManager.dataProvider.extDeviceData().keySet()) {
                    jsonObject.put(key, CtripCrashManager.dataProvider.extDeviceData().get(key));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
	}

	/**
	 * Converts bytes to MB and switches to G at 1024 MB, with one decimal. For example, 524288000
	 * bytes gives "500.0M", and 1572864000 bytes is 1500 MB, giving "1.5G".
	 */
	private static String formatMemorySize(long size) {
		float mSize = (float) size / 1024.0f / 1024.0f;
		if (mSize >= 1024) {
			return String.format("%.1fG", mSize / 1024.0f);
		} else {
			return String.format("%.1fM", mSize);
		}
	}
}
