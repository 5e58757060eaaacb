package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;

/**
 * Stand-in for the map renderer's style layer; it draws nothing and keeps its id, source id,
 * filter and properties (by name) so they can be read back.
 */
public abstract class Layer
{
    private final String _id;
    private final String _sourceId;
    private Filter.Statement _filter;
    private final LinkedHashMap<String, PropertyValue<?>> _properties = new LinkedHashMap<>();

    protected Layer(String id, String sourceId)
    {
        _id = id;
        _sourceId = sourceId;
    }
    public String getId()
    {
        return _id;
    }
    /**
     * A property set again replaces the earlier value of that name.
     */
    public void setProperties(PropertyValue<?>... properties)
    {
        for (PropertyValue<?> property : properties)
        {
            _properties.put(property.name, property);
        }
    }
    public PropertyValue<?> getProperty(String name)
    {
        return _properties.get(name);
    }
    /**
     * The "visibility" property, "visible" when none was set.
     */
    @SuppressWarnings("unchecked")
    public PropertyValue<String> getVisibility()
    {
        PropertyValue<?> visibility = _properties.get("visibility");
        return visibility != null ? (PropertyValue<String>) visibility
                                  : new PropertyValue<>("visibility", Property.VISIBLE);
    }
    /**
     * Does nothing: the stand-in reads no tiles, so the layer of a tile is not kept.
     */
    public void setSourceLayer(String sourceLayer)
    {
    }
    public String getSourceId()
    {
        return _sourceId;
    }
    public void setFilter(Filter.Statement filter)
    {
        _filter = filter;
    }
    public Filter.Statement getFilter()
    {
        return _filter;
    }
}
