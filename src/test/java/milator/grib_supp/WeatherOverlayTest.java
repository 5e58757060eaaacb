/*
 * Robolectric tests that drive the launcher screen's Weather menu against a local weather server,
 * pick a prediction time from the list dialog, then check the sources, layers and filters put on
 * the map and the table shown when a feature is tapped. useWeatherServer must run before the
 * Weather menu is clicked so the times request reaches the local server. Each time row carries its
 * epoch seconds, which seconds() reads and which name the feature property "v<seconds>" that every
 * filter refers to. One test changes the default time zone, and restoreZone puts it back after
 * each test.
 */
package milator.grib_supp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapViewConsts;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import milator.storage.TrackStorePreferences;
import milator.util.IntPair;
import milator.view.R;
import milator.view.TestApp;
import milator.view.TrackListScreen;

@RunWith(RobolectricTestRunner.class)
public class WeatherOverlayTest {
    /**
     * Serves both as the wind source id and as the source every wind layer is expected to use.
     */
    private static final String WIND = MapViewConsts.BLCWIND_SOURCE_NAME;
    /**
     * Read when JUnit builds the test instance, which is before the test body changes the default
     * zone, so it holds the zone to restore.
     */
    private final TimeZone _zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(_zone);
    }

    /** Weather menu, Wind times in device time, legend, overlay on, kept across a style reset, N/A for a missing value, off. */
    @Test
    public void windOverlayToggles() throws Exception {
        // This zone's offset is not a whole number of hours, so the date check below would fail if
        // the list used UTC or any other zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        TrackListScreen screen = TestApp.start();
        TestApp.useWeatherServer();
        // Lower bound for the first listed time, taken before the request and truncated to whole
        // seconds.
        long before = System.currentTimeMillis() / 1000;
        TestApp.clickMenu(screen, "Weather");
        assertArrayEquals(new String[] {"Wind", "Wave", "Precipitation", "Pressure", "Temperature", "Gust",
                "Lake Temperature", "Weather Settings", "Cancel"}, TestApp.items((ListView) TestApp.dialogView()));
        View times = showTimes("Wind");
        // Upper bound is now plus 75 hours; every listed time must fall between the moving lower
        // bound and this.
        long after = System.currentTimeMillis() / 1000 + 75 * 3600;
        ListView list = times.findViewById(R.id.predslist);
        assertTrue(list.getCount() >= 25);
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(seconds(list, i) >= before && seconds(list, i) <= after);
            // Raising the bound past each row makes the times strictly increasing: if row 0 is
            // 1000, row 1 must be at least 1001.
            before = seconds(list, i) + 1;
        }
        // "hh" with "a" is a 12-hour clock with an AM/PM marker; row 0's first column must match
        // this format in device time.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, hh:mm a");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kathmandu"));
        assertEquals(format.format(new Date(seconds(list, 0) * 1000)), cell(list, 0, 0));
        TestApp.clickView(times, R.id.legendButton);
        assertEquals("Wind Legend", TestApp.dialogTitle());
        ListView legend = (ListView) TestApp.dialogView();
        // The 15 legend rows match the 15 range layers checked in assertWindOverlay. The first
        // range is half-open, "[0.0-5.0)" with average 2.5, and the last has no upper end.
        assertEquals(15, legend.getCount());
        assertEquals("Avg 2.5 knots [0.0-5.0)", legendRow(legend, 0));
        assertEquals(">= 70.0 knots", legendRow(legend, 14));
        // The property name the layer filters test, e.g. "v1700000000" for a time of 1700000000
        // seconds.
        String col = "v" + seconds(list, 0);
        TestApp.clickItem(list, 0);
        MapView mapView = TestApp.mapView(screen);
        assertWindOverlay(mapView.getMapboxMap(), col);
        // setStyleUrl drops every source, layer and image before telling the listeners; passing
        // the same check again shows the overlay was rebuilt after the reset.
        mapView.setStyleUrl("asset://style.json");
        assertWindOverlay(mapView.getMapboxMap(), col);
        // The tapped feature holds a value only for row 0's time, so row 1 has none and shows N/A;
        // column 3 of row 0 is also N/A.
        ListView rows = tap(mapView, WIND, col, "Wind");
        assertEquals("N/A", cell(rows, 0, 3));
        assertEquals("N/A", cell(rows, 1, 2));
        TestApp.clickMenu(screen, "Weather");
        TestApp.chooseAction("Disable Wind");
        // After Disable Wind the map holds no source or layer at all.
        assertTrue(mapView.getMapboxMap().getSources().isEmpty());
        assertTrue(mapView.getMapboxMap().getLayers().isEmpty());
    }

    /** Precipitation filters hold the comfortable value; a tapped feature's table shows N/A where a value is missing. */
    @Test
    public void precipitationForecastAtTappedLocation() throws Exception {
        TrackListScreen screen = TestApp.start();
        TestApp.useWeatherServer();
        // The comfortable value 3.1 appears in both precipitation filters as 310, that is 3.1 ×
        // 100.
        TrackStorePreferences.getInstance().setComfortableValue(3.1, 2);
        TestApp.clickMenu(screen, "Weather");
        ListView list = showTimes("Precipitation").findViewById(R.id.predslist);
        String col = "v" + seconds(list, 0);
        TestApp.clickItem(list, 0);
        MapView mapView = TestApp.mapView(screen);
        MapboxMap map = mapView.getMapboxMap();
        // Common prefix of both filters: the feature must have the col property before its value
        // is compared.
        String has = "[\"all\",[\"has\",\"" + col + "\"],[\"";
        // Layer _0 takes values up to 310 and layer _1 takes values above it, so each present
        // value matches exactly one layer.
        assertEquals(has + "<=\",\"" + col + "\",310]]", map.getLayer(MapViewConsts.BLCPREC_STYLE_LAYER_ID + "_0").getFilter().toString());
        assertEquals(has + ">\",\"" + col + "\",310]]", map.getLayer(MapViewConsts.BLCPREC_STYLE_LAYER_ID + "_1").getFilter().toString());
        ListView rows = tap(mapView, MapViewConsts.BLCPPTG_SOURCE_NAME, col, "Precipitation");
        // The tap table has one row per prediction time.
        assertEquals(list.getCount(), rows.getCount());
        // The feature's 123 under col is shown as "1.2 mm" in row 0.
        assertEquals("1.2 mm", cell(rows, 0, 2));
        assertEquals("N/A", cell(rows, 1, 2));
    }

    /** Taps a feature that holds only col's value, 123, and returns the table rows. */
    private static ListView tap(MapView mapView, String source, String col, String type) {
        // Adds a one-feature GeoJSON source under the given id, with a point at [0,0] whose only
        // property is col = 123. A down/up pair is then sent at view point (5,5), and idle lets
        // the prediction dialog open. The type must match the dialog title prefix.
        mapView.getMapboxMap().addSource(new GeoJsonSource(source, FeatureCollection.fromFeatures(new Feature[] {
                Feature.fromJson("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[0,0]},"
                        + "\"properties\":{\"" + col + "\":123}}")})));
        // MapView.onTouchEvent accepts every event so the lift arrives; only ACTION_UP calls
        // mapClicked, at (5,5).
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        TestApp.idle();
        assertEquals(type + " Prediction at Location", TestApp.dialogTitle());
        return TestApp.dialogView().findViewById(R.id.predslist);
    }

    /**
     * Expects the wind vector source to load the tileset json of index 0 from a file url. It also
     * expects 16 layers: the 15 range layers plus "__ihmap__please_test_me_wind" on the wind
     * source. Range layers 0-13 filter on [lower, upper); layer 14 has only the lower bound. Every
     * range layer's icon-image must name an image present in the map.
     */
    private static void assertWindOverlay(MapboxMap map, String col) {
        String url = "file://" + TrackStorePreferences.getInstance().getGribTilesetJsonFilePath(0);
        assertEquals(url, ((VectorSource) map.getSource(WIND)).getUrl());
        assertEquals(WIND, map.getLayer("__ihmap__please_test_me_wind").getSourceId());
        assertEquals(16, map.getLayers().size());
        for (int i = 0; i < 15; i++) {
            // Element i is an IntPair whose first is the range's lower bound and second its upper
            // bound, both in the scaled units the filters compare.
            IntPair r = (IntPair) WindRanges.getWindRangesMetersPersecX100().elementAt(i);
            String gte = "[\">=\",\"" + col + "\"," + r.first + "]";
            Layer layer = map.getLayer(MapViewConsts.BLCWINND_STYLE_LAYER_ID + "_" + i);
            assertEquals(WIND, layer.getSourceId());
            assertEquals(i < 14 ? "[\"all\"," + gte + ",[\"<\",\"" + col + "\"," + r.second + "]]" : gte,
                    layer.getFilter().toString());
            // The icon must be registered again after a style reset, since the reset drops images
            // too.
            assertTrue(map.getImage((String) layer.getProperty("icon-image").value) != null);
        }
    }

    /**
     * The times list arrives from a worker thread, so this waits for the dialog title instead of
     * only idling the looper.
     */
    private static View showTimes(String type) throws InterruptedException {
        TestApp.chooseAction(type);
        TestApp.waitFor(() -> TestApp.dialogTitle().equals(type + " Prediction Times"));
        return TestApp.dialogView();
    }

    /**
     * Adapter items are TripletWrapper rows; triplet.first is the prediction time in epoch
     * seconds, the unit the bounds above use.
     */
    private static long seconds(ListView list, int i) {
        Object row = list.getAdapter().getItem(i);
        return ((Number) ((AvailablePredictionTimesBuilder.TripletWrapper) row).triplet.first).longValue();
    }

    /**
     * getView with no convertView builds a fresh row. If the row is a ViewGroup, column col is its
     * child; otherwise the row itself is the TextView and col is ignored.
     */
    private static String cell(ListView list, int row, int col) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(col) : v)).getText().toString();
    }

    /**
     * Legend rows keep their range text in the textOnRight view.
     */
    private static String legendRow(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.textOnRight)).getText().toString();
    }
}
