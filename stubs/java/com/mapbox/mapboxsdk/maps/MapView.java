package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the map renderer's map view: a plain View that draws nothing, holds one
 * MapboxMap, keeps its style url, runs the style reset for its listeners and passes taps to
 * the map's click listeners.
 */
public class MapView extends View
{
    public static final int TILE_FETCH_MODE_HYBRID = 1;

    private final MapboxMap _mapboxMap = new MapboxMap();
    private final ArrayList<MapViewUpdatedListener> _listeners = new ArrayList<>();
    private String _styleUrl;

    public MapView(Context context)
    {
        super(context);
    }
    public MapboxMap getMapboxMap()
    {
        return _mapboxMap;
    }
    public void addMapViewUpdatedListener(MapViewUpdatedListener l)
    {
        _listeners.add(l);
    }
    /**
     * A style reset: listeners are paused, all sources, layers and images are dropped, the url
     * is kept, then listeners are resumed and told the map was updated.
     */
    public void setStyleUrl(String url)
    {
        for (MapViewUpdatedListener l : new ArrayList<>(_listeners))
        {
            l.mapViewStyleCallback(MapViewConsts.MapViewPauseBeforeStyleReset);
        }
        _mapboxMap.clearStyle();
        _styleUrl = url;
        for (MapViewUpdatedListener l : new ArrayList<>(_listeners))
        {
            l.mapViewStyleCallback(MapViewConsts.MapViewResumeAfterStyleReset);
            l.mapViewUpdated();
        }
    }
    public String getStyleUrl()
    {
        return _styleUrl;
    }
    /**
     * Takes every touch so the lift arrives; a lift is a tap at its screen point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            _mapboxMap.mapClicked(new PointF(event.getX(), event.getY()));
        }
        return true;
    }
}
