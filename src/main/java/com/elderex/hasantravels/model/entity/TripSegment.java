/*
 * Plain holder for one boarding point of a trip: a trip id, the point's name, three detail strings
 * and field2, all starting null. Only the trip id and the boarding point can be read back. The
 * three detail strings and field2 have setters but no getters here, so nothing can read them
 * through this class.
 */
package com.elderex.hasantravels.model.entity;

/**
 * A segment (boarding point) of the trip-details reply, filled by SearchFragment and by
 * TableDisplay.
 */
public class TripSegment {
    private String tripId;
    private String boardingPoint;
    private String boardingDetail1;
    private String boardingDetail2;
    private String boardingDetail3;
    private String field2;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getBoardingPoint() {
        return boardingPoint;
    }

    public void setBoardingPoint(String boardingPoint) {
        this.boardingPoint = boardingPoint;
    }

    public void setBoardingDetail1(String boardingDetail1) {
        this.boardingDetail1 = boardingDetail1;
    }

    public void setBoardingDetail2(String boardingDetail2) {
        this.boardingDetail2 = boardingDetail2;
    }

    public void setBoardingDetail3(String boardingDetail3) {
        this.boardingDetail3 = boardingDetail3;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }
}
