/*
 * Groups a routes reply: origins and destinations as string-to-string maps, plus route entries and
 * state entries. Both maps are LinkedHashMap, so iteration follows insertion order and lists built
 * from them keep the order the entries were added.
 */
package com.elderex.hasantravels.model.data;

import com.elderex.hasantravels.model.entity.City;
import com.elderex.hasantravels.model.entity.Route;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The routes reply (AppState "itinerary"): origins, routes, states, and the destinations of
 * the chosen origin (null until one is chosen).
 */
public class RouteData {
    private LinkedHashMap<String, String> origins = new LinkedHashMap<>();
    private ArrayList<Route> routes = new ArrayList<>();
    private ArrayList<City> states = new ArrayList<>();
    /**
     * No initial value, so getDestinations returns null until setDestinations runs, and iterating
     * it unchecked throws NullPointerException.
     */
    private LinkedHashMap<String, String> destinations;

    public LinkedHashMap<String, String> getOrigins() {
        return origins;
    }

    public void setOrigins(LinkedHashMap<String, String> origins) {
        this.origins = origins;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(ArrayList<Route> routes) {
        this.routes = routes;
    }

    public ArrayList<City> getStates() {
        return states;
    }

    public void setStates(ArrayList<City> states) {
        this.states = states;
    }

    public LinkedHashMap<String, String> getDestinations() {
        return destinations;
    }

    public void setDestinations(LinkedHashMap<String, String> destinations) {
        this.destinations = destinations;
    }
}
