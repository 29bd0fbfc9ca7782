/*
 * Stand-in for the container engine's fake location: the position an app in the container is shown.
 */
package com.morgoo.droidplugin.pm.location;

public class FakeLocation {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
