/*
 * Carries seven charge values of a payment-gateway charges reply as strings, each set and read on
 * its own with no derivation, so netAmount is not computed from totalFare, discountFare or the
 * charges here. All fields start null and stay text, so callers that do arithmetic must parse them
 * and handle a missing value.
 */
package com.elderex.hasantravels.model.booking;

/**
 * The first entry of the payment-gateway charges reply; fields 0 to 6 by position.
 */
public class FareDetails {
    private String totalFare;
    private String discountFare;
    /**
     * pgChargesFromDb and totalPgCharge are separate values; nothing here sums or compares them.
     */
    private String pgChargesFromDb;
    private String totalPgCharge;
    private String serviceTax;
    private String netAmount;
    private String chargeField6;

    public String getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(String totalFare) {
        this.totalFare = totalFare;
    }

    public String getDiscountFare() {
        return discountFare;
    }

    public void setDiscountFare(String discountFare) {
        this.discountFare = discountFare;
    }

    public String getPgChargesFromDb() {
        return pgChargesFromDb;
    }

    public void setPgChargesFromDb(String pgChargesFromDb) {
        this.pgChargesFromDb = pgChargesFromDb;
    }

    public String getTotalPgCharge() {
        return totalPgCharge;
    }

    public void setTotalPgCharge(String totalPgCharge) {
        this.totalPgCharge = totalPgCharge;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public void setChargeField6(String chargeField6) {
        this.chargeField6 = chargeField6;
    }
}
