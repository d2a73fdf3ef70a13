/*
 * Holds one route as an origin code, a destination code and a destination name, each null until
 * set. Nothing here splits the tilde-separated form or checks the codes, so the caller must put
 * each part in the right field.
 */
package com.elderex.hasantravels.model.entity;

/**
 * A route "originCode~destinationCode~destinationName".
 */
public class Route {
    private String originCode;
    private String destinationCode;
    private String destinationName;

    public String getOriginCode() {
        return originCode;
    }

    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }
}
