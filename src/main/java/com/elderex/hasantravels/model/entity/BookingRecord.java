/*
 * Holds one ticket-history row as eleven strings, set one at a time, with pnr, the dates, the
 * route ends and status read back unchanged through getters. Every field starts null, and nothing
 * checks or converts a value.
 */
package com.elderex.hasantravels.model.entity;

/**
 * One record of the ticket-history reply, filled by column.
 */
public class BookingRecord {
    private String pnr;
    private String bookedDate;
    private String from;
    private String to;
    private String travelDate;
    /**
     * status is free text; nothing here limits it to fixed values, so readers must compare it as
     * the exact string that was set.
     */
    private String status;
    /**
     * column6 to column10 are named only by position and stored as given.
     */
    private String column6;
    private String column7;
    private String column8;
    private String column9;
    private String column10;

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public String getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(String bookedDate) {
        this.bookedDate = bookedDate;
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

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setColumn6(String column6) {
        this.column6 = column6;
    }

    public void setColumn7(String column7) {
        this.column7 = column7;
    }

    public void setColumn8(String column8) {
        this.column8 = column8;
    }

    public void setColumn9(String column9) {
        this.column9 = column9;
    }

    public void setColumn10(String column10) {
        this.column10 = column10;
    }
}
