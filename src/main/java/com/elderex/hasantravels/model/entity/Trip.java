/*
 * Holds one trip as fourteen strings and a list of fares, each stored and returned unchanged.
 * Identifiers, place names, times, seat count and discount values all stay as text: nothing
 * converts or checks them, and every string is null until set. The fares list starts empty so it
 * can be iterated at once, and setFares swaps in the caller's own list rather than a copy.
 */
package com.elderex.hasantravels.model.entity;

import java.util.ArrayList;

/**
 * One trip of the trip-details reply, filled by SearchFragment and by TableDisplay.
 */
public class Trip {
    /**
     * tripId and busId are separate fields; nothing here links a trip to a bus beyond holding both
     * ids.
     */
    private String tripId;
    private String busId;
    private String originId;
    private String destinationId;
    private String fromPlaceName;
    private String toPlaceName;
    private String tripName;
    private String busName;
    /**
     * departureTime and arrivalTime keep their original text, so comparing them as strings follows
     * character order, not clock order.
     */
    private String departureTime;
    /**
     * availableSeats is text, so testing whether seats remain needs parsing, and a null or
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private String availableSeats;
    private String busType;
    /**
     * discountType and discount are set independently; nothing here applies the discount to the
     * fares, so the fares list holds exactly what was set.
     */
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

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getFromPlaceName() {
        return fromPlaceName;
    }

    public void setFromPlaceName(String fromPlaceName) {
        this.fromPlaceName = fromPlaceName;
    }

    public String getToPlaceName() {
        return toPlaceName;
    }

    public void setToPlaceName(String toPlaceName) {
        this.toPlaceName = toPlaceName;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getAvailableSeats() {
        return availableSeats;
    }

    public void setAvailableSeats(String availableSeats) {
        this.availableSeats = availableSeats;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public ArrayList<String> getFares() {
        return fares;
    }

    public void setFares(ArrayList<String> fares) {
        this.fares = fares;
    }
}
