package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the map renderer's style property value; it keeps a property name and its value.
 */
public class PropertyValue<T>
{
    public final String name;
    public final T value;

    public PropertyValue(String name, T value)
    {
        this.name = name;
        this.value = value;
    }
    public T getValue()
    {
        return value;
    }
}
