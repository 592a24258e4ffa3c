/*
 * Read-only bank card record filled from server data.
 */
package net.quanotec.app.yodoosaas.entity;

/** Bank card of the user; ifDefaultAccountNo is 1 for the default card. */
public class BankCardInfo {
    private String id;
    private String bankName;
    private String bankNo;
    /**
     * Stored as an int, so callers compare it with 1 rather than test a boolean.
     */
    private int ifDefaultAccountNo;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public int getIfDefaultAccountNo() {
        return ifDefaultAccountNo;
    }
}
