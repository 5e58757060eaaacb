package com.mapbox.mapboxsdk.style.sources;

/**
 * Stand-in for the map renderer's vector tile source; it fetches no tiles and keeps its url.
 */
public class VectorSource extends Source
{
    private final String _url;

    public VectorSource(String id, String url)
    {
        super(id);
        _url = url;
    }
    public String getUrl()
    {
        return _url;
    }
    /**
     * Does nothing: the stand-in fetches no tiles.
     */
    public void setTileFetchMode(int mode)
    {
    }
    /**
     * Does nothing: the stand-in fetches and decodes no tiles, so the keys are neither kept nor read.
     */
    public void setEncrKeys(String key, String json)
    {
    }
}
