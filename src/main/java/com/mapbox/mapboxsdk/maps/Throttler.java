package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

/**
 * Turns the invoke calls made within a delay into one funcWithNoArg call on the main thread, made
 * that delay after the first of them.
 */
public class Throttler
{
    public interface Throttable
    {
        void funcWithNoArg();
    }
    private int _millis;
    private Throttable _throttable;
    private Handler _handler;
    private boolean _pending;
    private Runnable _call = new Runnable()
    {
        public void run()
        {
            // Cleared first, so an invoke made by funcWithNoArg posts a new call.
            _pending = false;
            _throttable.funcWithNoArg();
        }
    };
    public Throttler(int millis, Throttable t)
    {
        _millis = millis;
        _throttable = t;
        _handler = new Handler(Looper.getMainLooper());
    }
    public void invoke()
    {
        if(_pending)
            return;
        _pending = true;
        _handler.postDelayed(_call, _millis);
    }
}
