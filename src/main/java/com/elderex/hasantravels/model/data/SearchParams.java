/*
 * Despite its name it holds passenger records from the entity package, read through getTickets;
 * the list starts empty and setPassengerInfoList stores the caller's list itself rather than a
 * copy.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.PassengerInfo;

import java.util.ArrayList;

/**
 * The tickets Cancellation found, read by SelectTicket.
 */
public class SearchParams {
    private ArrayList<PassengerInfo> passengerInfoList = new ArrayList<>();

    public ArrayList<PassengerInfo> getTickets() {
        return passengerInfoList;
    }

    public void setPassengerInfoList(ArrayList<PassengerInfo> passengerInfoList) {
        this.passengerInfoList = passengerInfoList;
    }
}
