package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the map renderer's style property constants the app uses.
 */
public class Property
{
    public static final String VISIBLE = "visible";
    public static final String NONE = "none";
    public static final String LINE_JOIN_ROUND = "round";
    public static final String SYMBOL_PLACEMENT_LINE = "line";
    public static final String TEXT_PITCH_ALIGNMENT_VIEWPORT = "viewport";
}
