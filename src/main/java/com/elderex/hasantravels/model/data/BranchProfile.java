/*
 * Holds a branch profile as eleven string detail fields and two lists, with getters and setters
 * that store and return values unchanged. Each string starts null until set, while both lists
 * start empty so a reader can iterate them before anything is loaded. The id fields and the lists
 * are independent: nothing here checks that cityId names an entry of cities or stateId an entry of
 * states, so keeping them in step is the job of the code that fills this object.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.item.BookingItem;

import java.util.ArrayList;

/**
 * An agent's stored profile, that of the agent's branch: detail fields 0 to 10, then the states and
 * cities lists.
 */
public class BranchProfile {
    private String branchId;
    private String branchName;
    private String address1;
    private String address2;
    private String cityId;
    /**
     * pincode and the phone fields are text, so leading zeros and separators are kept as given.
     */
    private String pincode;
    private String telephone;
    private String mobileNo;
    private String email;
    private String stateId;
    private String detail10;
    /**
     * States reuse the City type, one id and one name each; setStates and setCities keep the
     * caller's list itself, so changes made through either reference show in both.
     */
    private ArrayList<City> states = new ArrayList<>();
    private ArrayList<BookingItem> cities = new ArrayList<>();

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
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

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setDetail10(String detail10) {
        this.detail10 = detail10;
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
