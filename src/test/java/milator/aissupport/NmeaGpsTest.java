package milator.aissupport;

import static android.location.LocationProvider.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.LineString;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.marineapi.nmea.parser.DataNotAvailableException;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.PositionSentence;
import net.sf.marineapi.nmea.util.Position;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import milator.storage.TrackStorePreferences;
import milator.view.R;
import milator.view.TestApp;
import milator.view.TrackListScreen;

@RunWith(RobolectricTestRunner.class)
public class NmeaGpsTest {
    private static final String FILE = "src/test/resources/nmea/track.nmea";
    private final List<Integer> _statuses = new CopyOnWriteArrayList<>();
    private final List<Location> _fixes = new CopyOnWriteArrayList<>();
    private final LocationListener _listener = new LocationListener() {
        public void onLocationChanged(Location l) {
            _fixes.add(l);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            _statuses.add(status);
        }
    };
    private Process _server;
    private TrackListScreen _screen;
    private boolean _connected;

    @After
    public void stop() {
        LocationManagerNmea.getLocationManager().removeUpdates(_listener);
        if (_connected) {
            TestApp.clickMenu(_screen, "NMEA GPS");
            TestApp.clickButton(AlertDialog.BUTTON_POSITIVE);
        }
        if (_server != null) {
            _server.destroy();
        }
    }

    private void listen() {
        LocationManagerNmea.getLocationManager().requestLocationUpdates("t", 0, 0, _listener);
    }

    private EditText text(View v, int id) {
        return (EditText) v.findViewById(id);
    }

    private List<Feature> track() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        List<?> sources = TestApp.mapView(_screen).getMapboxMap().getSources();
        return sources.isEmpty() ? List.of() : ((GeoJsonSource) sources.get(0)).getFeatureCollection().getFeatures();
    }

    /** NMEA GPS connects to the served sentences and draws their positions as the track. */
    @Test
    public void gpsTrackFromServedSentences() throws Exception {
        int port = TestApp.freePort();
        _server = new ProcessBuilder("java", "stubs/servers/NmeaServer.java", "" + port, FILE)
                .redirectErrorStream(true).redirectOutput(new File("target/nmea-server.log")).start();
        TestApp.waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        ActivityController<TrackListScreen> controller = Robolectric.buildActivity(TrackListScreen.class).setup();
        _screen = controller.get();
        TestApp.clickMenu(_screen, "NMEA GPS");
        View v = TestApp.dialogView();
        Spinner configs = (Spinner) v.findViewById(R.id.configurations);
        assertEquals(2, configs.getAdapter().getCount());
        assertEquals("Last Use Connection Settings", configs.getAdapter().getItem(0));
        assertEquals("MiniPlex Defaults", configs.getAdapter().getItem(1));
        configs.setSelection(1);
        TestApp.idle();
        assertEquals("10.0.0.1", text(v, R.id.hostEditText).getText().toString());
        text(v, R.id.hostEditText).setText("127.0.0.1");
        text(v, R.id.portEditText).setText("x");
        TestApp.clickView(v, R.id.connect);
        assertEquals("Invalid port: x", TestApp.dialogMessage());
        text(v, R.id.portEditText).setText("70000");
        TestApp.clickView(v, R.id.connect);
        assertEquals("Invalid port: 70000", TestApp.dialogMessage());
        assertEquals(-1, TrackStorePreferences.getInstance().getLastNmeaPort());
        text(v, R.id.portEditText).setText("" + port);
        TestApp.clickView(v, R.id.connect);
        _connected = true;
        listen();
        TestApp.waitFor(() -> track().size() >= 2);
        List<Position> file = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(FILE))) {
            try {
                file.add(((PositionSentence) SentenceFactory.getInstance().createParser(line)).getPosition());
            } catch (DataNotAvailableException noFix) {
            }
        }
        List<Feature> track = track();
        for (int i = 0; i < track.size(); i++) {
            List<com.mapbox.services.commons.models.Position> line = ((LineString) track.get(i).getGeometry()).getCoordinates();
            for (int j = 0; j < 2; j++) {
                assertEquals(file.get((i + j) % 6).getLongitude(), line.get(j).getLongitude(), 1e-5);
                assertEquals(file.get((i + j) % 6).getLatitude(), line.get(j).getLatitude(), 1e-5);
            }
        }
        TestApp.waitFor(() -> _fixes.stream().anyMatch(l -> l.getAltitude() == 12.5)
                && _fixes.stream().anyMatch(l -> l.getSpeed() > 0));
        // Removed twice: the screen's listener still gets fixes.
        LocationManagerNmea.getLocationManager().removeUpdates(_listener);
        LocationManagerNmea.getLocationManager().removeUpdates(_listener);
        int drawn = track().size();
        TestApp.waitFor(() -> track().size() > drawn);
        TestApp.clickMenu(_screen, "NMEA GPS");
        assertEquals("Disconnect NMEA GPS?", TestApp.dialogTitle());
        TestApp.clickButton(AlertDialog.BUTTON_POSITIVE);
        _connected = false;
        TestApp.clickMenu(_screen, "NMEA GPS");
        assertEquals("NMEA GPS", TestApp.dialogTitle());
        // Connected again, then the screen is destroyed: the next screen starts disconnected.
        TestApp.clickView(TestApp.dialogView(), R.id.connect);
        controller.destroy();
        TestApp.clickMenu(TestApp.start(), "NMEA GPS");
        assertEquals("NMEA GPS", TestApp.dialogTitle());
    }

    /** No host or port is fatal (OUT_OF_SERVICE); non-fatal errors give TEMPORARILY_UNAVAILABLE from the third on. */
    @Test
    public void connectionErrorStatuses() throws Exception {
        TestApp.start();
        LocationManagerNmea gps = (LocationManagerNmea) LocationManagerNmea.getLocationManager();
        listen();
        TestApp.waitFor(() -> !_statuses.isEmpty());
        gps.connectionError(false, "");
        gps.connectionError(false, "");
        assertEquals(List.of(OUT_OF_SERVICE), _statuses);
        gps.connectionError(false, "");
        gps.connectionError(false, "");
        gps.connectionSuccessful(true);
        gps.connectionError(false, "");
        gps.connectionError(false, "");
        assertEquals(List.of(OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE, TEMPORARILY_UNAVAILABLE, AVAILABLE), _statuses);
        gps.removeUpdates(_listener);
        TrackStorePreferences.getInstance().setLastNmeaConnection("127.0.0.1", TestApp.freePort());
        _statuses.clear();
        listen();
        TestApp.waitFor(() -> !_statuses.isEmpty());
        assertEquals(List.of(TEMPORARILY_UNAVAILABLE), _statuses);
    }
}
