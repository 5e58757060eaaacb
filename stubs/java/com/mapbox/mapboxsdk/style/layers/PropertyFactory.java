/*
 * Builds each value as a plain PropertyValue that holds the argument unchanged, unlike the public
 * factory, which returns paint or layout property values and turns a color int into an rgba
 * string; here textHaloColor, textColor and lineColor keep the int.
 */
package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the map renderer's style property factory; each value is named after its style
 * property (the method name in kebab case, e.g. iconImage gives "icon-image").
 */
public class PropertyFactory
{
    public static PropertyValue<Integer> textHaloColor(int value)
    {
        return new PropertyValue<>("text-halo-color", value);
    }
    public static PropertyValue<String> visibility(String value)
    {
        return new PropertyValue<>("visibility", value);
    }
    public static PropertyValue<Float> textSize(Float value)
    {
        return new PropertyValue<>("text-size", value);
    }
    public static PropertyValue<Boolean> textOptional(Boolean value)
    {
        return new PropertyValue<>("text-optional", value);
    }
    public static PropertyValue<Float> textHaloWidth(Float value)
    {
        return new PropertyValue<>("text-halo-width", value);
    }
    public static PropertyValue<String[]> textFont(String[] value)
    {
        return new PropertyValue<>("text-font", value);
    }
    public static PropertyValue<Integer> textColor(int value)
    {
        return new PropertyValue<>("text-color", value);
    }
    public static PropertyValue<Boolean> disableIntlVertChar(Boolean value)
    {
        return new PropertyValue<>("disable-intl-vert-char", value);
    }
    public static PropertyValue<Boolean> textIgnorePlacement(Boolean value)
    {
        return new PropertyValue<>("text-ignore-placement", value);
    }
    public static PropertyValue<String> textFormat(String value)
    {
        return new PropertyValue<>("text-format", value);
    }
    public static PropertyValue<Boolean> textAllowOverlap(Boolean value)
    {
        return new PropertyValue<>("text-allow-overlap", value);
    }
    public static PropertyValue<String> iconRotationAlignment(String value)
    {
        return new PropertyValue<>("icon-rotation-alignment", value);
    }
    public static PropertyValue<Float> iconPadding(Float value)
    {
        return new PropertyValue<>("icon-padding", value);
    }
    public static PropertyValue<Boolean> iconOptional(Boolean value)
    {
        return new PropertyValue<>("icon-optional", value);
    }
    public static PropertyValue<String> iconImage(String value)
    {
        return new PropertyValue<>("icon-image", value);
    }
    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value)
    {
        return new PropertyValue<>("icon-ignore-placement", value);
    }
    public static PropertyValue<String> iconAngle(String value)
    {
        return new PropertyValue<>("icon-angle", value);
    }
    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value)
    {
        return new PropertyValue<>("icon-allow-overlap", value);
    }
    public static PropertyValue<String> textPitchAlignment(String value)
    {
        return new PropertyValue<>("text-pitch-alignment", value);
    }
    public static PropertyValue<String> textField(String value)
    {
        return new PropertyValue<>("text-field", value);
    }
    public static PropertyValue<String> symbolPlacement(String value)
    {
        return new PropertyValue<>("symbol-placement", value);
    }
    public static PropertyValue<Float> lineWidth(Float value)
    {
        return new PropertyValue<>("line-width", value);
    }
    public static PropertyValue<String> linePattern(String value)
    {
        return new PropertyValue<>("line-pattern", value);
    }
    public static PropertyValue<Float> lineOpacity(Float value)
    {
        return new PropertyValue<>("line-opacity", value);
    }
    public static PropertyValue<String> lineJoin(String value)
    {
        return new PropertyValue<>("line-join", value);
    }
    public static PropertyValue<Integer> lineColor(int value)
    {
        return new PropertyValue<>("line-color", value);
    }
}
