package com.mapbox.mapboxsdk.style.sources;

/**
 * Stand-in for the map renderer's style source; it fetches nothing and keeps its id.
 */
public abstract class Source
{
    private final String _id;

    protected Source(String id)
    {
        _id = id;
    }
    public String getId()
    {
        return _id;
    }
}
