/*
 * Carries a ticket-booking reply as string fields plus a list of passenger records, filled field
 * by field through setters and read back through getters that return the stored value unchanged.
 * Every field starts null, so a getter returns null for any part of the reply that was never set.
 * No method computes or checks anything: totals, tax and dates stay exactly as the text they were
 * set from, and the section fields are named only by section and position.
 */
package com.elderex.hasantravels.model.booking;

import com.elderex.hasantravels.model.entity.PassengerInfo;

import java.util.ArrayList;

/**
 * The ticket-booking reply.
 */
public class BookingResponse {
    /**
     * ticketNo is kept as text, so leading zeros or letters survive unchanged.
     */
    private String ticketNo;
    private String totalFare;
    private String serviceTax;
    private String routeName;
    private String travelDate;
    private String departureTime;
    private String fromPlace;
    private String toPlace;
    /**
     * busType and boardingPlace are free text; nothing here maps them to ids.
     */
    private String busType;
    private String boardingPlace;
    private String section1Field3;
    private String section1Field4;
    private String section1Field5;
    /**
     * setPassengers keeps the list it is given rather than a copy, so later changes to that list
     * show up here; until it is called the field is null, not empty.
     */
    private ArrayList<PassengerInfo> passengers;
    private String section3Field0;
    private String section3Field1;
    private String section3Field2;
    private String section3Field3;
    private String section4Field0;
    private String section4Field1;
    private String section4Field2;
    private String section4Field3;
    private String section4Field4;
    private String section4Field5;
    private String section4Field6;
    private String section5Field;

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    /**
     * Amounts are kept as text; adding serviceTax to totalFare or any other arithmetic needs
     * parsing first, and parsing a null or non-numeric value throws NumberFormatException.
     */
    public String getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(String totalFare) {
        this.totalFare = totalFare;
    }

    public String getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(String serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Date and time stay in whatever text form they were set with; nothing here parses or
     * reformats them, so sorting or comparing them as strings follows character order, not time
     * order.
     */
    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public String getToPlace() {
        return toPlace;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getBoardingPlace() {
        return boardingPlace;
    }

    public void setBoardingPlace(String boardingPlace) {
        this.boardingPlace = boardingPlace;
    }

    public void setSection1Field3(String section1Field3) {
        this.section1Field3 = section1Field3;
    }

    public void setSection1Field4(String section1Field4) {
        this.section1Field4 = section1Field4;
    }

    public void setSection1Field5(String section1Field5) {
        this.section1Field5 = section1Field5;
    }

    public void setPassengers(ArrayList<PassengerInfo> passengers) {
        this.passengers = passengers;
    }

    public void setSection3Field0(String section3Field0) {
        this.section3Field0 = section3Field0;
    }

    public void setSection3Field1(String section3Field1) {
        this.section3Field1 = section3Field1;
    }

    public void setSection3Field2(String section3Field2) {
        this.section3Field2 = section3Field2;
    }

    public void setSection3Field3(String section3Field3) {
        this.section3Field3 = section3Field3;
    }

    public void setSection4Field0(String section4Field0) {
        this.section4Field0 = section4Field0;
    }

    public void setSection4Field1(String section4Field1) {
        this.section4Field1 = section4Field1;
    }

    public void setSection4Field2(String section4Field2) {
        this.section4Field2 = section4Field2;
    }

    public void setSection4Field3(String section4Field3) {
        this.section4Field3 = section4Field3;
    }

    public void setSection4Field4(String section4Field4) {
        this.section4Field4 = section4Field4;
    }

    public void setSection4Field5(String section4Field5) {
        this.section4Field5 = section4Field5;
    }

    public void setSection4Field6(String section4Field6) {
        this.section4Field6 = section4Field6;
    }

    public void setSection5Field(String section5Field) {
        this.section5Field = section5Field;
    }
}
