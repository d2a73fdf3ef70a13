/*
 * Despite its name it holds booking records; getBookings and setBookings share one list that
 * starts empty, and setBookings keeps the caller's list rather than a copy.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.BookingRecord;

import java.util.ArrayList;

/**
 * The ticket-history records, read by BookingHisListActivity.
 */
public class Fare {
    private ArrayList<BookingRecord> bookingRecords = new ArrayList<>();

    public ArrayList<BookingRecord> getBookings() {
        return bookingRecords;
    }

    public void setBookings(ArrayList<BookingRecord> bookingRecords) {
        this.bookingRecords = bookingRecords;
    }
}
