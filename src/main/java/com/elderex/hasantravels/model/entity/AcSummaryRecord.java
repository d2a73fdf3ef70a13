/*
 * Holds one account-summary record as twelve strings: pnrNo, three date or time values, the route
 * ends and six money values. Each getter returns the stored text unchanged and each field is null
 * until set. No amount is derived here, so netAmtAgntComm is not computed from grossAmt,
 * commision, penalty or the cancellation values; a reader gets exactly what was set, even if the
 * figures do not add up.
 */
package com.elderex.hasantravels.model.entity;

/**
 * One record of the account-summary reply.
 */
public class AcSummaryRecord {
    private String pnrNo;
    /**
     * bookedDate, travelDate and departure keep their original text, so sorting records by them as
     * strings follows character order rather than time order.
     */
    private String bookedDate;
    private String travelDate;
    private String departure;
    private String from;
    private String to;
    /**
     * Amounts are text, so totalling a list of records needs parsing each value first, and a null
     * or non-numeric one makes that parsing throw NumberFormatException.
     */
    private String grossAmt;
    private String commision;
    private String penalty;
    private String cancelAmt;
    private String cancelAgntComm;
    private String netAmtAgntComm;

    public String getPnrNo() {
        return pnrNo;
    }

    public void setPnrNo(String pnrNo) {
        this.pnrNo = pnrNo;
    }

    public String getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(String bookedDate) {
        this.bookedDate = bookedDate;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getGrossAmt() {
        return grossAmt;
    }

    public void setGrossAmt(String grossAmt) {
        this.grossAmt = grossAmt;
    }

    public String getCommision() {
        return commision;
    }

    public void setCommision(String commision) {
        this.commision = commision;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getCancelAmt() {
        return cancelAmt;
    }

    public void setCancelAmt(String cancelAmt) {
        this.cancelAmt = cancelAmt;
    }

    public String getCancelAgntComm() {
        return cancelAgntComm;
    }

    public void setCancelAgntComm(String cancelAgntComm) {
        this.cancelAgntComm = cancelAgntComm;
    }

    public String getNetAmtAgntComm() {
        return netAmtAgntComm;
    }

    public void setNetAmtAgntComm(String netAmtAgntComm) {
        this.netAmtAgntComm = netAmtAgntComm;
    }
}
