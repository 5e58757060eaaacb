package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the map renderer's map; it draws nothing and keeps the sources, layers and
 * images the app puts on it (by id, in the order added) so they can be read back.
 */
public class MapboxMap
{
    /**
     * Told of each tap on the map, with its screen point.
     */
    public interface OnMapClickListener
    {
        void onMapClick(PointF point);
    }

    private final ArrayList<OnMapClickListener> _clickListeners = new ArrayList<>();
    private final LinkedHashMap<String, Source> _sources = new LinkedHashMap<>();
    private final LinkedHashMap<String, Layer> _layers = new LinkedHashMap<>();
    private final LinkedHashMap<String, Bitmap> _images = new LinkedHashMap<>();

    public void addOnMapClickListener(OnMapClickListener l)
    {
        _clickListeners.add(l);
    }
    public void addSource(Source s)
    {
        _sources.put(s.getId(), s);
    }
    public Source removeSource(String id)
    {
        return _sources.remove(id);
    }
    public Source getSource(String id)
    {
        return _sources.get(id);
    }
    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id)
    {
        return (T) _sources.get(id);
    }
    public List<Source> getSources()
    {
        return new ArrayList<>(_sources.values());
    }
    public void addLayer(Layer l)
    {
        _layers.put(l.getId(), l);
    }
    public Layer removeLayer(String id)
    {
        return _layers.remove(id);
    }
    public Layer getLayer(String id)
    {
        return _layers.get(id);
    }
    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String id)
    {
        return (T) _layers.get(id);
    }
    public List<Layer> getLayers()
    {
        return new ArrayList<>(_layers.values());
    }
    /**
     * The density is not kept: nothing is drawn.
     */
    public void addImageWithDensity(String id, Bitmap image, float density)
    {
        _images.put(id, image);
    }
    public void removeImage(String id)
    {
        _images.remove(id);
    }
    public Bitmap getImage(String id)
    {
        return _images.get(id);
    }
    /**
     * The features of the GeoJSON sources behind the given layers, each source once; the point
     * picks nothing out, as nothing is rendered, and vector sources give none.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds)
    {
        ArrayList<Feature> features = new ArrayList<>();
        HashSet<String> seenSources = new HashSet<>();
        for (String layerId : layerIds)
        {
            Layer layer = _layers.get(layerId);
            if (layer == null || !seenSources.add(layer.getSourceId()))
            {
                continue;
            }
            Source source = _sources.get(layer.getSourceId());
            if (source instanceof GeoJsonSource)
            {
                FeatureCollection fc = ((GeoJsonSource) source).getFeatureCollection();
                if (fc != null)
                {
                    features.addAll(fc.getFeatures());
                }
            }
        }
        return features;
    }
    /**
     * Drops all sources, layers and images (the style reset of MapView).
     */
    void clearStyle()
    {
        _sources.clear();
        _layers.clear();
        _images.clear();
    }
    /**
     * Hands a tap to every click listener.
     */
    void mapClicked(PointF point)
    {
        for (OnMapClickListener l : new ArrayList<>(_clickListeners))
        {
            l.onMapClick(point);
        }
    }
}
