/*
 * Holds the objects of the booking flow, such as filter, search parameters, itinerary, trip,
 * passenger, fare and account summary, in one process-wide instance. Screens hand data to each
 * other by calling a setter on one screen and the matching getter on a later one. Nothing is
 * persisted, so every field is null until set and is lost when the process ends.
 */
package com.elderex.hasantravels.util;

import com.elderex.hasantravels.model.item.FilterItem;
import com.elderex.hasantravels.model.data.AcSummaryHolder;
import com.elderex.hasantravels.model.data.BookingDetails;
import com.elderex.hasantravels.model.data.Fare;
import com.elderex.hasantravels.model.data.PassengerInfo;
import com.elderex.hasantravels.model.data.RouteData;
import com.elderex.hasantravels.model.data.SearchParams;
import com.elderex.hasantravels.model.data.TripData;

public class AppState {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking. Field access itself is not synchronized.
     */
    private static AppState instance = new AppState();

    private FilterItem filter;
    private BookingDetails bookingDetails;
    private AcSummaryHolder acSummary;
    private SearchParams searchParams;
    private RouteData itinerary;
    private Fare bookingHistory;
    private TripData tripInfo;
    private PassengerInfo passengerInfo;



    /**
     * A private constructor leaves the shared instance as the only one.
     */
    private AppState(){}

    public static AppState getInstance(){
        return instance;
    }

    public void setFilter(FilterItem filter) {
        this.filter = filter;
    }

    public void setAcSummary(AcSummaryHolder acSummary) {
        this.acSummary = acSummary;
    }

    public void setBookingHistory(Fare bookingHistory) {
        this.bookingHistory = bookingHistory;
    }

    public void setItinerary(RouteData itinerary) {
        this.itinerary = itinerary;
    }

    public void setSearchParams(SearchParams searchParams) {
        this.searchParams = searchParams;
    }

    public void setBookingDetails(BookingDetails bookingDetails) {
        this.bookingDetails = bookingDetails;
    }

    public void setPassengerInfo(PassengerInfo passengerInfo) {
        this.passengerInfo = passengerInfo;
    }

    public void setTripInfo(TripData tripInfo) {
        this.tripInfo = tripInfo;
    }

    public RouteData getItinerary() {
        return itinerary;
    }


    public TripData getTripInfo() {
        return tripInfo;
    }

    public PassengerInfo getPassengerInfo() {
        return passengerInfo;
    }

    public FilterItem getFilter() {
        return filter;
    }

    public BookingDetails getBookingDetails() {
        return bookingDetails;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    public Fare getBookingHistory() {
        return bookingHistory;
    }

    public AcSummaryHolder getAcSummary() {
        return acSummary;
    }
}
