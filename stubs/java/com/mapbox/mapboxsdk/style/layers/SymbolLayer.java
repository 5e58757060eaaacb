package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the map renderer's symbol layer; it draws nothing and keeps what Layer keeps.
 */
public class SymbolLayer extends Layer
{
    public SymbolLayer(String id, String sourceId)
    {
        super(id, sourceId);
    }
}
