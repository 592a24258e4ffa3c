/*
 * Read-only holder of one long failure time that reads 0 when absent, with no unit conversion.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Invite QR code info. */
public class QRCodeMsg implements Serializable {
    private long failureTime;

    public long getFailureTime() {
        return failureTime;
    }
}
