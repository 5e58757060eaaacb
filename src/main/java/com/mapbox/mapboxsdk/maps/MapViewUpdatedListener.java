package com.mapbox.mapboxsdk.maps;

/**
 * Receives notifications about changes of the MapView.
 */


public interface MapViewUpdatedListener {

    /**
     * Called around a style reset of the MapView.
     * 
     * @param flag - MapViewConsts.MapViewPauseBeforeStyleReset or MapViewConsts.MapViewResumeAfterStyleReset
     */

     public void mapViewStyleCallback(int flag);


    /**
     * Called when the MapView is updated.
     */
    void mapViewUpdated();


}
