/*
 * Holds one booking's passenger records in a list that starts empty, so getTickets returns an
 * empty list rather than null until setPassengers swaps in the caller's own list.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.PassengerInfo;

import java.util.ArrayList;

/**
 * The tickets of a history record, read by SelectTicket.
 */
public class BookingDetails {
    private ArrayList<PassengerInfo> passengers = new ArrayList<>();

    public ArrayList<PassengerInfo> getTickets() {
        return passengers;
    }

    public void setPassengers(ArrayList<PassengerInfo> passengers) {
        this.passengers = passengers;
    }
}
