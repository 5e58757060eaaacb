/*
 * Read-only latitude, longitude and display text for a map marker, plus settable caller data.
 */
package com.mapbox.mapboxsdk.maps;

/** @exclude */
public interface BLCMarker {
    public double getLatitude();

    public double getLongitude();

    public String getTextToShow();

    public Object getUserData();

    public void setUserData(Object userData);
}
