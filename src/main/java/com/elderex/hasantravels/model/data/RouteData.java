package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.entity.Route;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The routes reply (AppState "itinerary"): origins, routes, cities, and the destinations of
 * the chosen origin (null until one is chosen).
 */
public class RouteData {
    private LinkedHashMap<String, String> origins = new LinkedHashMap<>();
    private ArrayList<Route> routes = new ArrayList<>();
    private ArrayList<City> cities = new ArrayList<>();
    private LinkedHashMap<String, String> destinations;

    public LinkedHashMap<String, String> getOrigins() {
        return origins;
    }

    public void setOrigins(LinkedHashMap<String, String> origins) {
        this.origins = origins;
    }

    public void setAmenities(LinkedHashMap<String, String> origins) {
        this.origins = origins;
    }

    public void setSourceCities(LinkedHashMap<String, String> origins) {
        this.origins = origins;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(ArrayList<Route> routes) {
        this.routes = routes;
    }

    public ArrayList<City> getStates() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public void setSearchCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public void setDestinationCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public LinkedHashMap<String, String> getDestinations() {
        return destinations;
    }

    public void setDestinations(LinkedHashMap<String, String> destinations) {
        this.destinations = destinations;
    }
}
