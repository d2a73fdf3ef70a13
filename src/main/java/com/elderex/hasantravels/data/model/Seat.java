/*
 * Holds one seat slot of a seat layout as plain string fields plus an aisle flag. Every getter
 * returns its field unchanged and every setter overwrites it, so no method derives, checks or
 * converts a value. getSeatId and getGroupId both read seatId, and getSeatNumber and getSeatNo
 * both read seatNumber. The neighbour fields hold the left and right seats' gender and id, and any
 * agreement with those seats is kept by whoever fills them.
 */
package com.elderex.hasantravels.data.model;

/**
 * A seat slot of the seat layout. String fields start empty because the views compare them
 * without null checks.
 */
public class Seat {
    /**
     * The empty default holds only until a setter runs: setters store whatever they receive, so
     * passing null brings back the null the views do not check for.
     */
    private String seatId = "";
    private String status = "";
    private String gender = "";
    private String seatNumber = "";
    private String seatType = "";
    /**
     * A primitive, so it starts false; a seat never given setAisle counts as not an aisle.
     */
    private boolean aisle;
    private String fare = "";
    private String bookedBy = "";
    private String leftGender = "";
    private String rightGender = "";
    private String leftSeatId = "";
    private String rightSeatId = "";

    public String getSeatId() {
        return seatId;
    }

    /**
     * Reads the same field as getSeatId, so setSeatId changes both results at once.
     */
    public String getGroupId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public String getSeatStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public String getSeatNo() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public void setAisle(boolean aisle) {
        this.aisle = aisle;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getBookedBy() {
        return bookedBy;
    }

    public void setBookedBy(String bookedBy) {
        this.bookedBy = bookedBy;
    }

    public String getLeftSeatGender() {
        return leftGender;
    }

    public void setLeftGender(String leftGender) {
        this.leftGender = leftGender;
    }

    public String getRightSeatGender() {
        return rightGender;
    }

    public void setRightGender(String rightGender) {
        this.rightGender = rightGender;
    }

    public String getLeftSeatGroupId() {
        return leftSeatId;
    }

    public void setLeftSeatId(String leftSeatId) {
        this.leftSeatId = leftSeatId;
    }

    public String getRightSeatGroupId() {
        return rightSeatId;
    }

    public void setRightSeatId(String rightSeatId) {
        this.rightSeatId = rightSeatId;
    }
}
