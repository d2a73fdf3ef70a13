/*
 * Pairs a boarding point's id with its place name, both strings that stay null until set; the
 * class only stores the pair and maps neither value to the other.
 */
package com.elderex.hasantravels.model.entity;

/**
 * A boarding point of the seat-map reply: field 0 is its id, field 1 its place name.
 */
public class BoardingItem {
    private String boardingId;
    private String boardingPlace;

    public String getBoardingId() {
        return boardingId;
    }

    public void setBoardingId(String boardingId) {
        this.boardingId = boardingId;
    }

    public String getBoardingPlace() {
        return boardingPlace;
    }

    public void setBoardingPlace(String boardingPlace) {
        this.boardingPlace = boardingPlace;
    }
}
