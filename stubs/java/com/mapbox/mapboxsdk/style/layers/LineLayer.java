package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the map renderer's line layer; it draws nothing and keeps what Layer keeps.
 */
public class LineLayer extends Layer
{
    public LineLayer(String id, String sourceId)
    {
        super(id, sourceId);
    }
}
