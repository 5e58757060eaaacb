package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.services.commons.geojson.FeatureCollection;

/**
 * Stand-in for the map renderer's GeoJSON source; it draws nothing and keeps the features it
 * was last given.
 */
public class GeoJsonSource extends Source
{
    private FeatureCollection _features;

    public GeoJsonSource(String id, FeatureCollection features)
    {
        super(id);
        _features = features;
    }
    public void setGeoJson(FeatureCollection features)
    {
        _features = features;
    }
    public FeatureCollection getFeatureCollection()
    {
        return _features;
    }
}
