package com.elderex.hasantravels.model.entity;

/**
 * A route "originCode~destinationCode~destinationName"; the login screens fill the same
 * three positions under other setter names.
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

    public void setSourceId(String originCode) {
        this.originCode = originCode;
    }

    public void setId(String originCode) {
        this.originCode = originCode;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public void setDestinationId(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public void setSource(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setRouteName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setDestination(String destinationName) {
        this.destinationName = destinationName;
    }
}
