package com.mapbox.mapboxsdk.style.sources;

/**
 * Stand-in for the map renderer's vector tile source; it fetches no tiles and keeps its url,
 * tile fetch mode and the two keys it is handed, untouched.
 */
public class VectorSource extends Source
{
    private final String _url;
    private int _tileFetchMode;
    private String[] _encrKeys;

    public VectorSource(String id, String url)
    {
        super(id);
        _url = url;
    }
    public String getUrl()
    {
        return _url;
    }
    public void setTileFetchMode(int mode)
    {
        _tileFetchMode = mode;
    }
    public int getTileFetchMode()
    {
        return _tileFetchMode;
    }
    public void setEncrKeys(String key, String json)
    {
        _encrKeys = new String[] { key, json };
    }
    /**
     * The key and json as given, null when none were set.
     */
    public String[] getEncrKeys()
    {
        return _encrKeys;
    }
}
