package com.ctrip.ubt.mobilev2.store;

import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;

import java.util.List;

/**
 * Static entry points to the local message store and its config table.
 */
public class DBManager {
    private static final String LOG_TAG = "UBTMobileAgent-DBManager";

    public static void saveMessages(List<Message> messages) {
        DBManagerHelper.getInstance().save(messages);
    }

    /**
     * Up to DISPATCH_DEQUEUE_SIZE stored messages of the queue, newest first.
     */
    public static List<Message> getMessages(UBTPriorityType type) {
        return DBManagerHelper.getInstance().query(ConfigManager.getInstance().getMaxQueryCount(), type);
    }

    public static void deleteMessages(List<Long> ids, UBTPriorityType type) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        DBManagerHelper.getInstance().remove(ids, type);
    }

    public static void increaseMessageRetryCount(List<Long> ids, UBTPriorityType type) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        DBManagerHelper.getInstance().update(ids, type);
    }

    public static void updateConfig(String key, String value) {
        DBManagerHelper.getInstance().updateConfig(key, value);
    }

    /**
     * The stored value as a long; the default when it is absent or not a number.
     */
    public static long getConfigLong(String key, int defaultValue) {
        String value = DBManagerHelper.getInstance().queryConfigByKey(key, String.valueOf(defaultValue));
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            LogCatUtil.e(LOG_TAG, "config " + key + " is not a number: " + value);
            return defaultValue;
        }
    }

    /**
     * At start: each queue is cut to QUEUE_MAX_MESSAGE_SIZE rows (oldest go first), and while the
     * file is over QUEUE_MAX_FILE_SIZE the older half of the normal queue is dropped.
     */
    public static void checkLocalDBForAppBoot() {
        DBManagerHelper helper = DBManagerHelper.getInstance();
        ConfigManager config = ConfigManager.getInstance();
        int capacity = config.getDBCapacity();
        for (UBTPriorityType type : UBTPriorityType.values()) {
            long rows = helper.getRowCount(type);
            if (rows > capacity) {
                helper.removeIfOverMax((int) (rows - capacity), type);
            }
        }
        if (helper.getDBFileKBytes() * 1024 > config.getDBMaxFileSize()) {
            long rows = helper.getRowCount(UBTPriorityType.NORMAL);
            helper.removeIfOverMax((int) (rows / 2), UBTPriorityType.NORMAL);
        }
    }
}
