/*
 * Robolectric tests of the Weather Settings dialog: it shows the stored units and comfortable
 * values, saves edits into TrackStorePreferences, and restarts the forecast only when needed.
 * start must run first in each test, since open and showGust use its screen. It registers a map
 * listener that counts mapViewUpdated calls in _restarts. showGust turns on the gust overlay by
 * picking the first prediction time from the local weather server.
 */
package milator.grib_supp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapViewConsts;
import com.mapbox.mapboxsdk.maps.MapViewUpdatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import milator.storage.TrackStorePreferences;
import milator.view.R;
import milator.view.TestApp;
import milator.view.TrackListScreen;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsTest {
    private TrackListScreen _screen;
    private MapView _map;
    /**
     * Number of mapViewUpdated calls since start; JUnit gives each test a fresh instance, so it
     * begins at 0.
     */
    private int _restarts;

    private void start() {
        _screen = TestApp.start();
        _map = TestApp.mapView(_screen);
        // Style-reset pause and resume flags are ignored; only the update call that
        // MapView.setStyleUrl makes after resuming counts as a restart.
        _map.addMapViewUpdatedListener(new MapViewUpdatedListener() {
            public void mapViewStyleCallback(int flag) {
            }

            public void mapViewUpdated() {
                _restarts++;
            }
        });
    }

    private void showGust() throws Exception {
        TestApp.useWeatherServer();
        TestApp.clickMenu(_screen, "Weather");
        TestApp.chooseAction("Gust");
        TestApp.waitFor(() -> TestApp.dialogTitle().equals("Gust Prediction Times"));
        TestApp.clickItem((ListView) TestApp.dialogView().findViewById(R.id.predslist), 0);
    }

    private View open() {
        TestApp.clickMenu(_screen, "Weather");
        TestApp.chooseAction("Weather Settings");
        return TestApp.dialogView();
    }

    /**
     * Returns a spinner's selected item or an edit field's text, as a string.
     */
    private static String shown(View v, int id) {
        View f = v.findViewById(id);
        return String.valueOf(f instanceof Spinner ? ((Spinner) f).getSelectedItem() : ((EditText) f).getText());
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    private static TrackStorePreferences prefs() {
        return TrackStorePreferences.getInstance();
    }

    /** The stored settings are shown; new ones are stored and the shown forecast restarts with them. */
    @Test
    public void savesSettingsAndRestartsForecast() throws Exception {
        start();
        showGust();
        View v = open();
        assertEquals("Fahrenheit", shown(v, R.id.temperature));
        assertEquals("knots", shown(v, R.id.speed));
        assertEquals("knots", shown(v, R.id.unitForComfortableGust));
        // Comfortable values are shown with six decimals in the chosen display units.
        assertEquals("20.000000", shown(v, R.id.comfortableGust));
        assertEquals("68.000000", shown(v, R.id.comfortableTemperature));
        assertEquals("5.000000", shown(v, R.id.comfortableWaveHeight));
        ((Spinner) v.findViewById(R.id.temperature)).setSelection(2);
        type(v, R.id.comfortableGust, "30");
        TestApp.clickView(v, R.id.save);
        TrackStorePreferences.init(_screen);
        assertEquals(MapViewConsts.Celsius, prefs().getUnitForType(0));
        // Comfortable gust index 5 is stored in metres per second: 30 knots × 1852 / 3600 =
        // 15.433.
        assertEquals(15.433, prefs().getComfortableValue(5), 1e-3);
        // One restart, because a setting changed while the gust overlay was on.
        assertEquals(1, _restarts);
        for (String layer : new String[] {"wind_style_layer_gust_0", "wind_style_layer_gust_1"}) {
            String filter = _map.getMapboxMap().getLayer(layer).getFilter().toString();
            // Both gust layers now compare against 1543, that is 15.433 × 100 in whole units.
            assertTrue(filter, filter.endsWith(",1543]]"));
        }
    }

    /** Error path: "abc" in a field shows the parse error and nothing is saved. */
    @Test
    public void invalidValueSavesNothing() throws Exception {
        start();
        View v = open();
        ((Spinner) v.findViewById(R.id.temperature)).setSelection(2);
        type(v, R.id.comfortableTemperature, "50");
        type(v, R.id.comfortableGust, "abc");
        TestApp.clickView(v, R.id.save);
        // The dialog shows the IOException's text for the bad field.
        assertEquals("java.io.IOException: Invalid numeric value:abc", TestApp.dialogMessage());
        // The unit change made before the bad field is not stored either; save stores all or
        // nothing.
        assertEquals(MapViewConsts.Farenheit, prefs().getUnitForType(0));
        // Index 4 still holds 293.15 K, which is 20 °C or the 68 °F shown at first, not the typed
        // 50.
        assertEquals(293.15, prefs().getComfortableValue(4), 1e-9);
    }

    /** The map restarts only when a setting changed and a forecast overlay is on. */
    @Test
    public void restartsOnlyOnChangeWithOverlay() throws Exception {
        start();
        View v = open();
        type(v, R.id.comfortableGust, "25");
        TestApp.clickView(v, R.id.save);
        // 25 knots is stored as 25 × 1852 / 3600 ≈ 12.861 m/s.
        assertEquals(25 * 1852 / 3600.0, prefs().getComfortableValue(5), 1e-9);
        // A change with no forecast overlay shown does not restart the map.
        assertEquals(0, _restarts);
        showGust();
        // Saving unchanged values with the overlay on gives no restart either.
        TestApp.clickView(open(), R.id.save);
        assertEquals(0, _restarts);
    }
}
