package com.elderex.hasantravels.model.entity;

import java.util.ArrayList;

/**
 * One trip of the trip-details reply. SearchFragment fills it by column number and TableDisplay
 * by name; both write the same fields.
 */
public class Trip {
    private String tripId;
    private String busId;
    private String originId;
    private String destinationId;
    private String fromPlaceName;
    private String toPlaceName;
    private String tripName;
    private String busName;
    private String departureTime;
    private String availableSeats;
    private String busType;
    private String discountType;
    private String arrivalTime;
    private String discount;
    private ArrayList<String> fares = new ArrayList<>();

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setColumn0(String tripId) {
        this.tripId = tripId;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public void setColumn1(String busId) {
        this.busId = busId;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public void setColumn2(String originId) {
        this.originId = originId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setColumn3(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getFromPlaceName() {
        return fromPlaceName;
    }

    public String getOriginName() {
        return fromPlaceName;
    }

    public void setField4(String fromPlaceName) {
        this.fromPlaceName = fromPlaceName;
    }

    public void setColumn4(String fromPlaceName) {
        this.fromPlaceName = fromPlaceName;
    }

    public String getToPlaceName() {
        return toPlaceName;
    }

    public String getDestinationName() {
        return toPlaceName;
    }

    public void setField5(String toPlaceName) {
        this.toPlaceName = toPlaceName;
    }

    public void setColumn5(String toPlaceName) {
        this.toPlaceName = toPlaceName;
    }

    public String getTripName() {
        return tripName;
    }

    public void setField6(String tripName) {
        this.tripName = tripName;
    }

    public void setColumn6(String tripName) {
        this.tripName = tripName;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public void setColumn7(String busName) {
        this.busName = busName;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public void setColumn8(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getAvailableSeats() {
        return availableSeats;
    }

    public void setAvailableSeats(String availableSeats) {
        this.availableSeats = availableSeats;
    }

    public void setColumn9(String availableSeats) {
        this.availableSeats = availableSeats;
    }

    public String getBusType() {
        return busType;
    }

    public String getAcType() {
        return busType;
    }

    public void setField10(String busType) {
        this.busType = busType;
    }

    public void setColumn10(String busType) {
        this.busType = busType;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setColumn12(String discountType) {
        this.discountType = discountType;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setColumn14(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setColumn15(String discount) {
        this.discount = discount;
    }

    public ArrayList<String> getFares() {
        return fares;
    }

    public void setFares(ArrayList<String> fares) {
        this.fares = fares;
    }

    public void setFacilities(ArrayList<String> fares) {
        this.fares = fares;
    }
}
