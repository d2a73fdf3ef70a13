package com.elderex.hasantravels.model.booking;

/**
 * The first entry of the payment-gateway charges reply; fields 0 to 6 by position.
 */
public class FareDetails {
    private String totalFare;
    private String discountFare;
    private String pgChargesFromDb;
    private String totalPgCharge;
    private String serviceTax;
    private String netAmount;
    private String chargeField6;

    public String getTotalFare() {
        return totalFare;
    }

    public void setChargeField0(String totalFare) {
        this.totalFare = totalFare;
    }

    public String getDiscountFare() {
        return discountFare;
    }

    public void setChargeField1(String discountFare) {
        this.discountFare = discountFare;
    }

    public String getPgChargesFromDb() {
        return pgChargesFromDb;
    }

    public void setChargeField2(String pgChargesFromDb) {
        this.pgChargesFromDb = pgChargesFromDb;
    }

    public String getTotalPgCharge() {
        return totalPgCharge;
    }

    public void setChargeField3(String totalPgCharge) {
        this.totalPgCharge = totalPgCharge;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setChargeField4(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setChargeField5(String netAmount) {
        this.netAmount = netAmount;
    }

    public void setChargeField6(String chargeField6) {
        this.chargeField6 = chargeField6;
    }
}
