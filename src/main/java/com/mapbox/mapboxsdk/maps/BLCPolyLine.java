/*
 * Keeps a set of map polylines, each with an optional text label, and draws them through one
 * GeoJSON source, one line layer and, once any label exists, one symbol layer. Callers add points
 * with either addLineSegment form or clear them. When updateMapLayers is set, the change goes
 * through invoke on a Throttler built with this object as its Throttable, and funcWithNoArg holds
 * the rebuild of the whole feature collection. Line color, width and opacity are fields applied
 * when the line layer is created and pushed to it when they change. Map work is skipped while the
 * owning OverlayManager reports a paused style reset.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Color;

import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

class BLCPolyLine implements Throttler.Throttable{
    int _id;
    private MapView _mapView;
    /**
     * One entry per drawn line, and index i pairs with label i in _linelabelsV. Every add and
     * clear keeps both lists the same length, and the render loop relies on that; a label is ""
     * for an unlabeled line.
     */
    private ArrayList<ArrayList<Position>> _alllinesV;
    float _lineWidth;
    int _color;
    float _opacity;
    /**
     * Random UUID strings made on first render and reset to null by removeFromMap;
     * _lineSymbolLayerName stays null until some line has a label.
     */
    private String _sourceID;
    private String _layerID;
    private Vector _linelabelsV;
    private String _lineSymbolLayerName;
    private OverlayManager _owningManager;
    private Throttler _throttler;
    BLCPolyLine(MapView mapView, int id, OverlayManager owningManager)
    {
        _mapView = mapView;
        _id = id;
        _owningManager = owningManager;
        _alllinesV = new ArrayList <ArrayList <Position>> ();
        _linelabelsV = new Vector();
        _sourceID = null;
        _layerID = null;
        _lineSymbolLayerName = null;
        // Defaults are width 8, black and fully opaque; the setters change them.
        _lineWidth = 8.0f;
        _color = Color.BLACK;
        _opacity = 1.0f;
        _throttler = new Throttler(300, this);
    }
    int
    getID()
    {
        return (_id);
    }
    /**
     * Takes separate longitude and latitude arrays of npos points. With exactly npos-1 labels,
     * each consecutive pair becomes its own two-point line with one label: npos 3 with labels A
     * and B gives [p0,p1] labelled A and [p1,p2] labelled B. Otherwise, including null labels, all
     * points form one unlabeled line. Fewer than two points adds nothing, but the render still
     * runs when updateMapLayers is set.
     */
    void addLineSegment(float[] xpositions,
                        float[] ypositions,
                        int npos,
                        boolean updateMapLayers,
                        Vector labels)
    {
        if(npos>=2)
        {
            if(labels == null || (labels.size() != npos-1))
            {
                //then no labels or segments, just a single list
                ArrayList<Position> points = new ArrayList<Position>();
                _alllinesV.add(points);
                _linelabelsV.add("");
                for(int i=0;i<npos;i++)
                {
                    double lng = xpositions[i];
                    double lat = ypositions[i];
                    points.add(Position.fromCoordinates(lng,lat));
                }
            }
            else
            {
                double lng_old = xpositions[0];
                double lat_old = ypositions[0];
                for(int i=1;i<npos;i++)
                {
                    double lng = xpositions[i];
                    double lat = ypositions[i];
                    ArrayList<Position> segmentV = new ArrayList<Position>();
                    segmentV.add(Position.fromCoordinates(lng_old,lat_old));
                    segmentV.add(Position.fromCoordinates(lng,lat));
                    _alllinesV.add(segmentV);
                    // Elements must be String or null; a null label is stored as "" so the render
                    // loop can call equals on it.
                    String label = (String)labels.elementAt(i-1);
                    if(label == null)
                        label = "";
                    _linelabelsV.add(label);
                    lng_old = lng;
                    lat_old = lat;
                }
            }
        }
        if(updateMapLayers)
        {
            updateRenderingBucket();
        }
    }
    /**
     * Same as the other form but with one interleaved array, longitude then latitude, where size
     * counts floats. Size 6 is three points, and at least two points (size 4) are needed.
     * nSegments is really the point count, so labels must number size/2-1, here 2.
     */
    void addLineSegment(float[] xy,
                        int size,
                        boolean updateMapLayers,
                        Vector labels)
    {
        if(size>=4)
        {
            int nSegments = size/2;
            if(labels == null || (labels.size() != nSegments-1))
            {
                //then no labels or segments, just a single list
                ArrayList<Position> points = null;
                for(int i=0;i<size;i+=2)
                {
                    double lng = xy[i];
                    double lat = xy[i+1];
                    if(points == null)
                    {
                        points = new ArrayList<Position>();
                        _alllinesV.add(points);
                        _linelabelsV.add("");
                    }
                    points.add(Position.fromCoordinates(lng,lat));
                }
            }
            else
            {
                double lng_old = xy[0];
                double lat_old = xy[1];
                int linenum = 0;
                // linenum counts segments from 0 so it indexes labels while i walks the xy pairs:
                // i 2 uses label 0, i 4 uses label 1.
                for(int i=2;i<size;i+=2,linenum++)
                {
                    double lng = xy[i];
                    double lat = xy[i+1];
                    ArrayList<Position> segmentV = new ArrayList<Position>();
                    segmentV.add(Position.fromCoordinates(lng_old,lat_old));
                    segmentV.add(Position.fromCoordinates(lng,lat));
                    _alllinesV.add(segmentV);
                    String label = (String)labels.elementAt(linenum);
                    if(label == null)
                        label = "";
                    _linelabelsV.add(label);
                    lng_old = lng;
                    lat_old = lat;
                }
            }
        }
        if(updateMapLayers)
        {
            updateRenderingBucket();
        }
    }
    /**
     * Empties both parallel lists together; a later render with no lines then blanks the existing
     * source instead of removing it.
     */
    void clear(boolean updateMapLayers)
    {
        _alllinesV.clear();
        _linelabelsV.clear();
        if(updateMapLayers)
            updateRenderingBucket();
    }
    public void funcWithNoArg()
    {
        updateRenderingBucketBody();
    }
    void updateRenderingBucket()
    {
        _throttler.invoke();
    }
    void updateRenderingBucketBody()
    {
        // Nothing is drawn while a style reset is paused; the points stay stored for a later
        // render.
        if(_owningManager.getPausedForStyleReset())
            return;
        List<Feature> allFeatures = new ArrayList <Feature> ();
        int nLines = _alllinesV.size();
        boolean sourceHasText = false;
        for(int i=0;i<nLines;i++)
        {
            ArrayList<Position> oneLineV = _alllinesV.get(i);
            int lsz = oneLineV.size();
            // An empty line is skipped, but i still indexes the label list, so the labels stay
            // matched.
            if(lsz==0)
                continue;
            LineString polyline = LineString.fromCoordinates(oneLineV);
            Feature f = Feature.fromGeometry(polyline);
            String label = (String)_linelabelsV.elementAt(i);
            if(!label.equals(""))
            {
                sourceHasText = true;
                // The symbol layer's text field "{t}" reads this property; unlabeled lines lack
                // it.
                f.addStringProperty("t",label);
            }
            allFeatures.add(f);
        }
        if(!allFeatures.isEmpty())
        {
            FeatureCollection fc = FeatureCollection.fromFeatures(allFeatures);
            MapboxMap mapboxMap = _mapView.getMapboxMap();
            // The source ID is made once and reused. A render after the source is gone looks up
            // the same ID, finds nothing and recreates it under new layer IDs.
            if(_sourceID == null)
            {
                _sourceID = UUID.randomUUID().toString();
            }
            GeoJsonSource gsrc = mapboxMap.getSourceAs(_sourceID);
            // First render, or the source is gone from the map: create the source and the line
            // layer. The symbol layer is created then, or on the first render that has a label.
            if(gsrc == null)
            {
                GeoJsonSource src = new GeoJsonSource(_sourceID,fc);
                mapboxMap.addSource(src);
                _layerID  = UUID.randomUUID().toString();
                LineLayer lineLayer = new LineLayer(_layerID, _sourceID);
                applyLineProperties(lineLayer);
                mapboxMap.addLayer(lineLayer);
            }
            else
            {
                gsrc.setGeoJson(fc);
            }
            // A null gsrc here means the source was just made, so any earlier symbol layer name is
            // stale and a new layer replaces it.
            if(sourceHasText && (gsrc == null || _lineSymbolLayerName == null))
            {
                _lineSymbolLayerName  = UUID.randomUUID().toString();
                SymbolLayer lineSymbolLayer = new SymbolLayer(_lineSymbolLayerName, _sourceID);
                lineSymbolLayer.setProperties(PropertyFactory.symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                                              PropertyFactory.textField("{t}"),
                                              PropertyFactory.disableIntlVertChar(true),
                                              PropertyFactory.textHaloColor(Color.BLACK),
                                              PropertyFactory.textHaloWidth(1f),
                                              PropertyFactory.textColor(Color.WHITE),
                                              PropertyFactory.textFont(new String[] { "osb" }),
                                  PropertyFactory.textPitchAlignment(Property.TEXT_PITCH_ALIGNMENT_VIEWPORT),
                                              PropertyFactory.textSize(12f));
                mapboxMap.addLayer(lineSymbolLayer);
            }
        }
        else if(_sourceID != null)
        {
            MapboxMap mapboxMap = _mapView.getMapboxMap();
            GeoJsonSource gsrc = mapboxMap.getSourceAs(_sourceID);
            if(gsrc != null)
            {
                gsrc.setGeoJson(FeatureCollection.fromFeatures(allFeatures));
            }
        }
    }
    /**
     * Used both when the layer is created and by updateLineProperties, so new and existing layers
     * get the same width, round joins, color and opacity.
     */
    void applyLineProperties(LineLayer lineLayer)
    {
        lineLayer.setProperties(PropertyFactory.lineWidth(_lineWidth),
                                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                PropertyFactory.lineColor(_color),
                                PropertyFactory.lineOpacity(_opacity)
            );
    }
    void updateLineProperties()
    {
        if(_owningManager.getPausedForStyleReset())
            return;
        // With no layer yet, the new value waits in its field and is applied when the layer is
        // created.
        if(_layerID != null)
        {
            MapboxMap mapboxMap = _mapView.getMapboxMap();
            LineLayer lineLayer = mapboxMap.getLayerAs(_layerID);
            if(lineLayer != null)
            {
                applyLineProperties(lineLayer);
            }
        }
    }
    /**
     * Layers are removed before the source they reference. The IDs are reset so the next render
     * builds a fresh source and layers from the stored lines.
     */
    void removeFromMap()
    {
        if(_sourceID != null)
        {
            MapboxMap mapboxMap = _mapView.getMapboxMap();
            if(_lineSymbolLayerName != null)
                mapboxMap.removeLayer(_lineSymbolLayerName);
            if(_layerID != null)
                mapboxMap.removeLayer(_layerID);
            mapboxMap.removeSource(_sourceID);
            _lineSymbolLayerName = null;
            _layerID = null;
            _sourceID = null;
        }
    }
    /**
     * Acts only on layers that already exist; before the first render it does nothing and the
     * choice is not stored.
     */
    void setVisibility(boolean visible)
    {
        if(_layerID != null)
        {
            MapboxMap mapboxMap = _mapView.getMapboxMap();
            LineLayer lineLayer = mapboxMap.getLayerAs(_layerID);
            if(lineLayer != null)
            {
                lineLayer.setProperties(visible?(PropertyFactory.visibility(Property.VISIBLE)):
                                        (PropertyFactory.visibility(Property.NONE)));
            }
        }
        if(_lineSymbolLayerName != null)
        {
            MapboxMap mapboxMap = _mapView.getMapboxMap();
            SymbolLayer lineSymbolLayer = mapboxMap.getLayerAs(_lineSymbolLayerName);
            if(lineSymbolLayer != null)
            {
                lineSymbolLayer.setProperties(visible?(PropertyFactory.visibility(Property.VISIBLE)):
                                              (PropertyFactory.visibility(Property.NONE)));
            }
        }
    }
    /**
     * Reads only the line layer and returns false when that layer does not exist yet.
     */
    boolean getVisibility()
    {
        boolean visible = false;
        if(_layerID != null)
        {
            MapboxMap mapboxMap = _mapView.getMapboxMap();
            LineLayer lineLayer = mapboxMap.getLayerAs(_layerID);
            if(lineLayer != null)
            {
                String value = (String)(lineLayer.getVisibility().getValue());
                visible = (value.equals(Property.VISIBLE));
            }
        }
        return (visible);
    }
    void setLineColor(int color)
    {
        _color = color;
        updateLineProperties();
    }
    void setLineWidth(float width)
    {
        _lineWidth = width;
        updateLineProperties();
    }
    void setLineOpacity(float opacity)
    {
        _opacity = opacity;
        updateLineProperties();
    }
}
