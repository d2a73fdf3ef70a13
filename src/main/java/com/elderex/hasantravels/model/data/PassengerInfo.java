/*
 * Carries a seat-map reply: the whole seat layout as one string, five further header strings and a
 * list of boarding points. The layout string is stored as given, so turning it into seats is left
 * to whoever reads it. Its simple name matches the passenger record class in the entity package,
 * so an import decides which one a file gets.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.BoardingItem;

import java.util.ArrayList;

/**
 * The seat-map reply TableDisplay stores in AppState: the seat layout (header field 0), header
 * fields 1 to 5 and the boarding points.
 */
public class PassengerInfo {
    private String seatLayout;
    private String headerField1;
    private String headerField2;
    private String headerField3;
    private String headerField4;
    private String headerField5;
    /**
     * Starts empty, so getBoardingItems gives an empty list before any reply is stored;
     * setBoardingItems keeps the caller's list itself, null included.
     */
    private ArrayList<BoardingItem> boardingItems = new ArrayList<>();

    public String getSeatLayout() {
        return seatLayout;
    }

    public void setSeatLayout(String seatLayout) {
        this.seatLayout = seatLayout;
    }

    public void setHeaderField1(String headerField1) {
        this.headerField1 = headerField1;
    }

    public void setHeaderField2(String headerField2) {
        this.headerField2 = headerField2;
    }

    public void setHeaderField3(String headerField3) {
        this.headerField3 = headerField3;
    }

    public void setHeaderField4(String headerField4) {
        this.headerField4 = headerField4;
    }

    public void setHeaderField5(String headerField5) {
        this.headerField5 = headerField5;
    }

    public ArrayList<BoardingItem> getBoardingItems() {
        return boardingItems;
    }

    public void setBoardingItems(ArrayList<BoardingItem> boardingItems) {
        this.boardingItems = boardingItems;
    }
}
