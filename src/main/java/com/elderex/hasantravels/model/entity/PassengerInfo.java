/*
 * Holds one ticket's passenger data as sixteen strings, each set on its own and, where a getter
 * exists, read back unchanged. The three record shapes fill overlapping subsets, so fields a given
 * source does not set stay null and readers must allow for that. No value is derived:
 * cancellationCharge is not computed from fare, and status is not tied to penaltyStatus.
 */
package com.elderex.hasantravels.model.entity;

/**
 * A ticket's passenger record: the ticket-details record (Cancellation), the 8-field passenger
 * row (penalty and history replies) and the booking reply's passengers share these fields.
 */
public class PassengerInfo {
    private String pnrNo;
    private String bookedDate;
    private String from;
    private String to;
    private String travelDate;
    /**
     * ticketValue5 to ticketValue7 are named only by position and stored as given.
     */
    private String ticketValue5;
    private String ticketValue6;
    private String ticketValue7;
    private String penaltyStatus;
    /**
     * ticketNo is stored apart from pnrNo; no method relates them.
     */
    private String ticketNo;
    private String name;
    private String seatNo;
    private String gender;
    /**
     * fare and cancellationCharge are text, so any arithmetic on them means parsing first, and
     * parsing a null or non-numeric value throws NumberFormatException.
     */
    private String fare;
    private String cancellationCharge;
    /**
     * status and penaltyStatus are separate fields; setting one leaves the other unchanged.
     */
    private String status;

    public String getPnrNo() {
        return pnrNo;
    }

    public void setPnrNo(String pnrNo) {
        this.pnrNo = pnrNo;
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

    public void setTicketValue5(String ticketValue5) {
        this.ticketValue5 = ticketValue5;
    }

    public void setTicketValue6(String ticketValue6) {
        this.ticketValue6 = ticketValue6;
    }

    public void setTicketValue7(String ticketValue7) {
        this.ticketValue7 = ticketValue7;
    }

    public void setPenaltyStatus(String penaltyStatus) {
        this.penaltyStatus = penaltyStatus;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getCancellationCharge() {
        return cancellationCharge;
    }

    public void setCancellationCharge(String cancellationCharge) {
        this.cancellationCharge = cancellationCharge;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
