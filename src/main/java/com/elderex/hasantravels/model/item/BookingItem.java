/*
 * Mutable pair of an id and a display name; both start null and are set separately, with no check
 * tying them together.
 */
package com.elderex.hasantravels.model.item;

/**
 * A city entry of a stored profile ("id~name").
 */
public class BookingItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
