package com.mapbox.mapboxsdk.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import milator.view.TestApp;

@RunWith(RobolectricTestRunner.class)
public class OverlayManagerTest {
    private MapView _view;
    private MapboxMap _map;
    private OverlayManager _om;

    private void start() {
        _view = TestApp.mapView(TestApp.start());
        _map = _view.getMapboxMap();
        _om = new OverlayManager(_view);
    }

    private static void idle400() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private String json() {
        assertEquals(1, _map.getSources().size());
        return ((GeoJsonSource) _map.getSources().get(0)).getFeatureCollection().toJson();
    }

    private long count(Class<?> type) {
        return _map.getLayers().stream().filter(type::isInstance).count();
    }

    /** A labelled line and an icon come back after a style reset. */
    @Test
    public void labelledLineAndIconSurviveStyleReset() {
        start();
        int id = _om.createPolyline();
        _om.addLineSegment(id, new float[]{18, 18.1f, 18.2f}, new float[]{59, 59.1f, 59.2f}, 3, true,
                new Vector<>(Arrays.asList("a", "b")));
        String icon = _om.addOrGetImageIdFromMapSprite("grib/wind_0.png", 2);
        assertTrue(_map.getSources().isEmpty());
        idle400();
        List<Feature> features = ((GeoJsonSource) _map.getSources().get(0)).getFeatureCollection().getFeatures();
        assertEquals(2, features.size());
        assertEquals("b", features.get(1).getStringProperty("t"));
        String before = json();
        assertEquals(1, count(LineLayer.class));
        assertEquals(1, count(SymbolLayer.class));
        assertNotNull(_map.getImage(icon));
        assertEquals(icon, _om.addOrGetImageIdFromMapSprite("grib/wind_0.png", 2));
        _view.setStyleUrl("asset://other.json");
        idle400();
        assertEquals(before, json());
        assertEquals(2, _map.getLayers().size());
        assertEquals(1, count(SymbolLayer.class));
        assertNotNull(_map.getImage(icon));
    }

    /** Labels null or of the wrong count give one unlabelled line, without symbol layer, until labels come. */
    @Test
    public void unlabelledLines() {
        start();
        int a = _om.createPolyline();
        _om.addLineSegment(a, new float[]{1, 2, 3}, new float[]{4, 5, 6}, 3, true, null);
        int b = _om.createPolyline();
        _om.addLineSegment(b, new float[]{1, 4, 2, 5, 3, 6}, 6, true, new Vector<>(Arrays.asList("x")));
        idle400();
        assertEquals(2, _map.getSources().size());
        for (Object s : _map.getSources()) {
            List<Feature> f = ((GeoJsonSource) s).getFeatureCollection().getFeatures();
            assertEquals(1, f.size());
            assertEquals("{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":"
                    + "[[1,4],[2,5],[3,6]]},\"properties\":{}}", f.get(0).toJson());
        }
        assertEquals(0, count(SymbolLayer.class));
        _om.addLineSegment(a, new float[]{3, 6, 7, 8}, 4, true, new Vector<>(Arrays.asList("c")));
        idle400();
        assertEquals(1, count(SymbolLayer.class));
    }

    /** The throttler calls funcWithNoArg once for several invokes within its delay. */
    @Test
    public void throttlerCallsOnce() {
        int[] calls = {0};
        Throttler t = new Throttler(300, () -> calls[0]++);
        t.invoke();
        t.invoke();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        t.invoke();
        assertEquals(0, calls[0]);
        idle400();
        assertEquals(1, calls[0]);
        t.invoke();
        idle400();
        assertEquals(2, calls[0]);
    }
}
