/*
 * Mutable state of a search in progress, where each part is set on its own as the user moves
 * forward: the travel date, the trip picked, the seats picked and the fare details.
 */
package com.elderex.hasantravels.model.item;

import com.elderex.hasantravels.data.model.Seat;
import com.elderex.hasantravels.model.booking.FareDetails;
import com.elderex.hasantravels.model.entity.Trip;

import java.util.HashMap;

/**
 * The search in progress: travel date, chosen trip, chosen seats and their charges.
 */
public class FilterItem {
    private String travelDate;
    private Trip selectedTrip;
    /**
     * Starts as an empty map and stays non-null unless a caller sets null. The getter hands out
     * this same map, so adding or removing seats through it changes the search itself.
     */
    private HashMap<String, Seat> selectedSeats = new HashMap<>();
    private FareDetails fareDetails;

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public Trip getSelectedTrip() {
        return selectedTrip;
    }

    public void setSelectedTrip(Trip selectedTrip) {
        this.selectedTrip = selectedTrip;
    }

    public HashMap<String, Seat> getSelectedSeats() {
        return selectedSeats;
    }

    public void setSelectedSeats(HashMap<String, Seat> selectedSeats) {
        this.selectedSeats = selectedSeats;
    }

    public FareDetails getFareDetails() {
        return fareDetails;
    }

    public void setFareDetails(FareDetails fareDetails) {
        this.fareDetails = fareDetails;
    }
}
