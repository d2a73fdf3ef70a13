/*
 * Holds a trip-details reply as two separate lists, trips and segments, both empty at first so
 * readers can iterate before anything is set. Nothing here links a segment to its trip, so any
 * pairing by id or position is up to the code that reads them.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.Trip;
import com.elderex.hasantravels.model.entity.TripSegment;

import java.util.ArrayList;

/**
 * The trip-details reply: trips and their segments.
 */
public class TripData {
    private ArrayList<Trip> trips = new ArrayList<>();
    private ArrayList<TripSegment> segments = new ArrayList<>();

    public ArrayList<Trip> getTrips() {
        return trips;
    }

    public void setTrips(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    public ArrayList<TripSegment> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<TripSegment> segments) {
        this.segments = segments;
    }
}
