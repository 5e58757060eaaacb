/*
 * Mutable pair of float x and y values, set by the constructor.
 */
package com.mapbox.mapboxsdk.maps;

/**
 * @exclude
 */
public class FloatCoord {
    public float x;
    public float y;
    public FloatCoord(float _x, float _y)
    {
        x = _x;
        y = _y;
    }
}
