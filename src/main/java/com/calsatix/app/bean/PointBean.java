/*
 * One latitude and longitude pair in degrees, set only by the constructor and read through
 * getters.
 */
package com.calsatix.app.bean;

/**
 * One waypoint in GPS degrees.
 */
public class PointBean {
    private double lat;
    private double lng;

    public PointBean(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
