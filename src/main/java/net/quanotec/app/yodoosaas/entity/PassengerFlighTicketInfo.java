/*
 * Read-only ticket record: a number, a text status and five money figures.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A passenger's flight ticket with its price parts. */
public class PassengerFlighTicketInfo implements Serializable {
    private String ticketNo;
    private String status;
    /**
     * Amount is stored beside price, tax, oil fee and service fee, and nothing here adds them up.
     * With price 500, tax 50, oilFee 0 and serverFee 20, the amount is whatever came in, not
     * necessarily 570.
     */
    private double amount;
    private double price;
    private double tax;
    private double oilFee;
    private double serverFee;

    public String getTicketNo() {
        return ticketNo;
    }

    public String getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public double getPrice() {
        return price;
    }

    public double getTax() {
        return tax;
    }

    public double getOilFee() {
        return oilFee;
    }

    public double getServerFee() {
        return serverFee;
    }
}
