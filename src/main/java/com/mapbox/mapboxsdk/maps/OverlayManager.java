package com.mapbox.mapboxsdk.maps;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Keeps the polylines, by id, and the sprite icons that the app draws on one MapView. Before a
 * style reset it pauses and takes the polylines off the map; after it, it uploads the icons again
 * and redraws the polylines.
 */
public class OverlayManager implements MapViewUpdatedListener
{
    private MapView _mapView;
    // Insertion ordered, so polylines are redrawn in the order they were created.
    private LinkedHashMap <Integer, BLCPolyLine> _polylines;
    private int _lastPolylineId;
    private MGLUserIconManager _iconManager;
    private boolean _pausedForStyleReset;
    public OverlayManager(MapView mapView)
    {
        _mapView = mapView;
        _polylines = new LinkedHashMap <Integer, BLCPolyLine> ();
        _lastPolylineId = 0;
        _iconManager = new MGLUserIconManager();
        _pausedForStyleReset = false;
        mapView.addMapViewUpdatedListener(this);
    }
    public boolean getPausedForStyleReset()
    {
        return (_pausedForStyleReset);
    }
    /**
     * Ids start at 1 and are never reused.
     */
    public int createPolyline()
    {
        _lastPolylineId++;
        _polylines.put(_lastPolylineId, new BLCPolyLine(_mapView, _lastPolylineId, this));
        return (_lastPolylineId);
    }
    public void addLineSegment(int id, float[] xpositions, float[] ypositions, int npos, boolean updateMapLayers, Vector labels)
    {
        _polylines.get(id).addLineSegment(xpositions, ypositions, npos, updateMapLayers, labels);
    }
    public void addLineSegment(int id, float[] xy, int size, boolean updateMapLayers, Vector labels)
    {
        _polylines.get(id).addLineSegment(xy, size, updateMapLayers, labels);
    }
    public void clearPolyline(int id, boolean updateMapLayers)
    {
        _polylines.get(id).clear(updateMapLayers);
    }
    public void setPolylineColor(int id, int color)
    {
        _polylines.get(id).setLineColor(color);
    }
    public void setPolylineWidth(int id, float width)
    {
        _polylines.get(id).setLineWidth(width);
    }
    public void setPolylineOpacity(int id, float opacity)
    {
        _polylines.get(id).setLineOpacity(opacity);
    }
    public void setPolylineVisibility(int id, boolean visible)
    {
        _polylines.get(id).setVisibility(visible);
    }
    public boolean getPolylineVisibility(int id)
    {
        return (_polylines.get(id).getVisibility());
    }
    public void removePolyline(int id)
    {
        _polylines.remove(id).removeFromMap();
    }
    public String addOrGetImageIdFromMapSprite(String assetPath, float pixelRatio)
    {
        return (_iconManager.addOrGetImageIdFromMapSprite(_mapView, assetPath, pixelRatio));
    }
    public void mapViewStyleCallback(int flag)
    {
        if(flag == MapViewConsts.MapViewPauseBeforeStyleReset)
        {
            _pausedForStyleReset = true;
            for(BLCPolyLine polyline : _polylines.values())
                polyline.removeFromMap();
        }
        else if(flag == MapViewConsts.MapViewResumeAfterStyleReset)
        {
            _iconManager.reuploadAllIcons(_mapView);
            _pausedForStyleReset = false;
            for(BLCPolyLine polyline : _polylines.values())
                polyline.updateRenderingBucket();
        }
    }
    public void mapViewUpdated()
    {
        // Nothing to do: polylines redraw themselves when changed, and after a style reset
        // mapViewStyleCallback has already redrawn them and uploaded the icons again.
    }
}
