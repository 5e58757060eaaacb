/*
 * Public mutable settings for one circular arc: radius, fill and outline colors, start and end
 * angles, outline and arc thickness, and a sector radius. The constructor copies each argument
 * into the matching field, with _arcthickness going to arcThickness.
 */
package com.mapbox.mapboxsdk.maps;

/**
 * @exclude
 */
public class CircularArcParameters {
    public int radius;
    public int color;
    public int outlineColor;
    public float startAngle, endAngle;
    public float outlineThickness;
    public float arcThickness;
    public float sectorRadius;
    public CircularArcParameters(int _radius,
                                int _color,
                                int _outlineColor,
                                float _startAngle,
                                float _endAngle,
                                float _outlineThickness,
                                float _arcthickness,
                                float _sectorRadius)
    {
        radius = _radius;
        color = _color;
        outlineColor = _outlineColor;
        startAngle = _startAngle;
        endAngle = _endAngle;
        outlineThickness = _outlineThickness;
        arcThickness = _arcthickness;
        sectorRadius = _sectorRadius;
    }
}
