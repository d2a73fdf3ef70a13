/*
 * Holds a customer's profile as nine string detail fields and two lists, laid out like the branch
 * profile's states and cities. Strings start null and lists start empty, and every getter returns
 * what was last set without checking it. city and stateId are kept apart from the cities and
 * states lists, and nothing here checks that they name an entry of them, so code that shows a
 * selected state or city must handle a value with no match.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.item.BookingItem;

import java.util.ArrayList;

/**
 * A customer's stored profile: detail fields 0 to 8, then the states and cities lists.
 */
public class UserProfile {
    private String name;
    private String address;
    private String city;
    private String pincode;
    private String mobileNo;
    private String email;
    /**
     * Date of birth and gender stay as the text they were set with; nothing here parses a date or
     * limits gender to fixed values.
     */
    private String dateOfBirth;
    private String gender;
    private String stateId;
    /**
     * Both list setters keep the caller's list itself, so changes made through either reference
     * show in both, and passing null replaces the empty default.
     */
    private ArrayList<City> states = new ArrayList<>();
    private ArrayList<BookingItem> cities = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public ArrayList<City> getStates() {
        return states;
    }

    public void setStates(ArrayList<City> states) {
        this.states = states;
    }

    public ArrayList<BookingItem> getCities() {
        return cities;
    }

    public void setCities(ArrayList<BookingItem> cities) {
        this.cities = cities;
    }
}
