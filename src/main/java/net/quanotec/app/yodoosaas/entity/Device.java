/*
 * Read-only record of one login device: two ids, a name, a title, a system version, a login time
 * and an in-use flag.
 */
package net.quanotec.app.yodoosaas.entity;

/** Device the account has logged in from. */
public class Device {
    private String id;
    /**
     * This is a separate string from id; nothing here relates the two.
     */
    private String deviceID;
    private String deviceName;
    private String deviceTitle;
    private String systemVersion;
    /**
     * Raw long with no unit conversion here; it reads 0 when absent.
     */
    private long loginTime;
    /**
     * A primitive, so it reads false when absent.
     */
    private boolean using;

    public String getId() {
        return id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public boolean isUsing() {
        return using;
    }
}
