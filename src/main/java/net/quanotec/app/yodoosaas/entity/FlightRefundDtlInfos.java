/*
 * Read-only refund line for one passenger, built on BaseModel.
 */
package net.quanotec.app.yodoosaas.entity;

/** Refund fees of one passenger of a flight refund. */
public class FlightRefundDtlInfos extends BaseModel {
    private String passengerName;
    /**
     * Refund fee and service fee are kept apart; nothing here sums them, so a total needs both
     * getters.
     */
    private double refundFee;
    private double refundServiceFee;

    public String getPassengerName() {
        return passengerName;
    }

    public double getRefundFee() {
        return refundFee;
    }

    public double getRefundServiceFee() {
        return refundServiceFee;
    }
}
