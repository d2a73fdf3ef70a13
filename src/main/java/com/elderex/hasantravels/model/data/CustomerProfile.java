/*
 * Carries a customer's login details as fourteen fields, set one by one, with id, name, code,
 * mobile and email read back unchanged through getters. Every field, the cities list included,
 * starts null, so a reader must not assume an empty list. Nothing is validated or converted here:
 * gender, date of birth and promo balance stay in the text form they were set with.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.City;

import java.util.ArrayList;

/**
 * A customer's login reply, used only while logging in.
 */
public class CustomerProfile {
    private String id;
    private String name;
    private String code;
    private String mobile;
    private String phone;
    private String email;
    private String gender;
    private String dateOfBirth;
    private String address;
    private String city;
    /**
     * customerId is a field separate from id; no method keeps the two in agreement.
     */
    private String customerId;
    private String status;
    /**
     * Unlike the list fields of the stored user and branch profiles, this one has no initial
     * value, and setCities keeps the caller's list rather than a copy.
     */
    private ArrayList<City> cities;
    private String promoBalance;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public void setPromoBalance(String promoBalance) {
        this.promoBalance = promoBalance;
    }
}
