/*
 * Stand-in for the container engine's fake location: the position an app in the container is shown.
 */
package com.morgoo.droidplugin.pm.location;

public class FakeLocation {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
