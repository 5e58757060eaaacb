package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the map renderer's layer filters; a filter evaluates nothing and keeps its
 * expression, which toString gives JSON-like, e.g. ["all",[">=","v100",0],["<","v100",257]].
 */
public class Filter
{
    /**
     * One filter expression: an operator and its arguments (keys quoted, values as given).
     */
    public static class Statement
    {
        private final String _text;

        Statement(String operator, Object... args)
        {
            StringBuilder sb = new StringBuilder("[\"" + operator + "\"");
            for (Object arg : args)
            {
                sb.append(',').append(arg instanceof String ? "\"" + arg + "\"" : arg);
            }
            _text = sb.append(']').toString();
        }
        @Override
        public String toString()
        {
            return _text;
        }
    }

    public static Statement all(Statement... statements)
    {
        return new Statement("all", (Object[]) statements);
    }
    public static Statement has(String key)
    {
        return new Statement("has", key);
    }
    public static Statement gte(String key, Object value)
    {
        return new Statement(">=", key, value);
    }
    public static Statement gt(String key, Object value)
    {
        return new Statement(">", key, value);
    }
    public static Statement lte(String key, Object value)
    {
        return new Statement("<=", key, value);
    }
    public static Statement lt(String key, Object value)
    {
        return new Statement("<", key, value);
    }
}
