package milator.grib_supp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mapbox.mapboxsdk.maps.MapViewConsts;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import milator.mbglintf.GetIconPaths;
import milator.routeimport.RouteDbOperation;
import milator.storage.TrackStorePreferences;
import milator.util.FileUtil;
import milator.util.IntPair;
import milator.util.Triplet;
import milator.view.TestApp;
import milator.view.TrackListScreen;

@RunWith(RobolectricTestRunner.class)
public class GetGribTilesetJsonTest {
    private static final String WIND = MapViewConsts.BLCWIND_SOURCE_NAME;
    private static final String WAVE = MapViewConsts.BLCWAVE_SOURCE_NAME;
    private final long _now = System.currentTimeMillis() / 1000;
    private HttpServer _server;
    private volatile String _body;
    private final CountDownLatch _release = new CountDownLatch(1);
    private volatile boolean _hold;
    private Vector _times;
    private int _error = -1;

    private final GetGribTilesetJson.GetGribTilesetJsonListener _listener = new GetGribTilesetJson.GetGribTilesetJsonListener() {
        public void predictionTimeColumnArray(Vector predTimes) {
            _times = predTimes;
        }

        public void tilesetErrorStatus(int error) {
            _error = error;
        }
    };

    @After
    public void stopServer() {
        if (_server != null) {
            _server.stop(0);
        }
    }

    /** Times before now and after now + 75 h are dropped. */
    @Test
    public void keepsTimesFromNowTo75Hours() throws Exception {
        TrackListScreen screen = startWithServer(json("A", _now - 60, _now + 3600, _now + 75 * 3600, _now + 76 * 3600));
        Vector times = fetch(screen, 0);
        assertEquals(2, times.size());
        assertEquals(_now + 3600, first(times, 0));
        assertEquals(_now + 75 * 3600, first(times, 1));
    }

    /** A changed updateTime clears that type's cached tiles only; an unchanged one keeps them. */
    @Test
    public void newUpdateTimeClearsThatTypesCache() throws Exception {
        TrackListScreen screen = startWithServer(json("A", _now + 3600));
        FileUtil.writeStringToFile(TrackStorePreferences.getInstance().getGribTilesetJsonFilePath(0), _body);
        SQLiteDatabase db = RouteDbOperation.openTileCache();
        for (String source : new String[] {WIND, WAVE}) {
            ContentValues row = new ContentValues();
            row.put("source", source);
            db.insert("tiles", null, row);
        }
        fetch(screen, 0);
        assertEquals(1, cached(db, WIND));
        _body = json("B", _now + 3600);
        fetch(screen, 0);
        assertEquals(0, cached(db, WIND));
        assertEquals(1, cached(db, WAVE));
        db.close();
    }

    /** On a network error the type's saved JSON is used; with none an error dialog is shown. */
    @Test
    public void networkErrorFallsBackToSavedFile() throws Exception {
        TrackListScreen screen = TestApp.start();
        TrackStorePreferences.getInstance().setServerBaseUrl("http://127.0.0.1:" + TestApp.freePort() + "/");
        new GetGribTilesetJson(screen, _listener, 1).fetch();
        TestApp.waitFor(() -> TestApp.dialogTitle().equals("Error Fetching Wind Grib Json."));
        TestApp.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(GetGribTilesetJson.GribTileSetError, _error);
        assertNull(_times);
        FileUtil.writeStringToFile(TrackStorePreferences.getInstance().getGribTilesetJsonFilePath(1), json("A", _now + 3600));
        assertEquals(_now + 3600, first(fetch(screen, 1), 0));
    }

    /** A fetch cancelled from its progress dialog delivers no times when the answer comes. */
    @Test
    public void cancelledFetchDeliversNothing() throws Exception {
        _hold = true;
        TrackListScreen screen = startWithServer(json("A", _now + 3600));
        new GetGribTilesetJson(screen, _listener, 0).fetch();
        TestApp.dialog().cancel();
        TestApp.idle();
        _release.countDown();
        File file = new File(TrackStorePreferences.getInstance().getGribTilesetJsonFilePath(0));
        TestApp.waitFor(file::exists);
        Thread.sleep(500);
        TestApp.idle();
        assertNull(_times);
    }

    /** Half-open wind ranges: a speed at a range's upper bound takes the next range's icon; the last has no bound. */
    @Test
    public void windSpeedAtUpperBoundTakesNextIcon() {
        Vector ranges = WindRanges.getWindRangesMetersPersecX100();
        for (int i = 0; i < 14; i++) {
            int bound = ((IntPair) ranges.elementAt(i)).second;
            assertEquals(bound, ((IntPair) ranges.elementAt(i + 1)).first);
            assertEquals(GetIconPaths.get_gribwind_icon_path(i), GetIconPaths.get_gribwind_icon_path_for_speed(bound - 1));
            assertEquals(GetIconPaths.get_gribwind_icon_path(i + 1), GetIconPaths.get_gribwind_icon_path_for_speed(bound));
        }
        assertEquals(GetIconPaths.get_gribwind_icon_path(14), GetIconPaths.get_gribwind_icon_path_for_speed(Integer.MAX_VALUE));
    }

    private TrackListScreen startWithServer(String body) throws Exception {
        TrackListScreen screen = TestApp.start();
        _body = body;
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/grib/", exchange -> {
            try {
                _release.await(_hold ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = _body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        _server.start();
        TrackStorePreferences.getInstance().setServerBaseUrl("http://127.0.0.1:" + _server.getAddress().getPort() + "/");
        return screen;
    }

    private Vector fetch(TrackListScreen screen, int type) throws InterruptedException {
        _times = null;
        new GetGribTilesetJson(screen, _listener, type).fetch();
        TestApp.waitFor(() -> _times != null);
        return _times;
    }

    private static String json(String updateTime, long... seconds) {
        StringBuilder predictions = new StringBuilder();
        for (long s : seconds) {
            predictions.append(predictions.length() > 0 ? "," : "").append("[\"").append(s).append("\",\"000\",\"gfs\"]");
        }
        return "{\"updateTime\":\"" + updateTime + "\",\"predictions\":[" + predictions + "]}";
    }

    private static long first(Vector times, int i) {
        return ((Number) ((Triplet) times.elementAt(i)).first).longValue();
    }

    private static long cached(SQLiteDatabase db, String source) {
        return DatabaseUtils.queryNumEntries(db, "tiles", "source = ?", new String[] {source});
    }
}
