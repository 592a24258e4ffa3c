package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.service.ConfigService;

import java.util.UUID;

/**
 * The device's visitor id (vid), kept in the SDK settings under UBT_UUID.
 */
public class UUIDUtil {

    /**
     * Returns the stored id; without one a new id is made, and the main process stores it.
     */
    public static synchronized String generateAndSaveUUID(Context context, boolean isMainProcess) {
        String uuid = ConfigService.getSettings(context, Constant.UBT_UUID, "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        uuid = UUID.randomUUID().toString().replace("-", "");
        if (isMainProcess) {
            ConfigService.updateSettings(context, Constant.UBT_UUID, uuid);
        }
        return uuid;
    }
}
