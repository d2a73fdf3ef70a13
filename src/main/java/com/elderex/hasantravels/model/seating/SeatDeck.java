/*
 * Mutable description of one seat column: its list of seats, a type string and an aisle flag, each
 * set on its own.
 */
package com.elderex.hasantravels.model.seating;

import com.elderex.hasantravels.data.model.Seat;

import java.util.ArrayList;

/**
 * One column of the seat layout: its seats, type and whether it is an aisle column (no real seat).
 */
public class SeatDeck {
    /**
     * Starts empty, and the getter returns this same list, so callers fill a column by adding to
     * it; setSeats replaces the list outright.
     */
    private ArrayList<Seat> seats = new ArrayList<>();
    private String type;
    private boolean aisle;

    public ArrayList<Seat> getSeats() {
        return seats;
    }

    public void setSeats(ArrayList<Seat> seats) {
        this.seats = seats;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAisle() {
        return aisle;
    }

    public void setAisle(boolean aisle) {
        this.aisle = aisle;
    }
}
