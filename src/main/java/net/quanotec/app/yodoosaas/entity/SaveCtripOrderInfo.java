/*
 * Write-only wrapper: setBillBookDTO stores the given BillBook reference, and no getter reads it
 * back here.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A Ctrip order to be saved as an expense. */
public class SaveCtripOrderInfo implements Serializable {
    private BillBook billBookDTO;

    public void setBillBookDTO(BillBook billBookDTO) {
        this.billBookDTO = billBookDTO;
    }
}
