/*
 * Shared static helpers for the Robolectric tests. They start the launcher screen, click its menu,
 * dialog buttons and list rows, and read the latest dialog. Each click is followed by idle() so
 * the dialog it opens is the latest one when the test reads it. waitFor polls for work that comes
 * back from worker threads. useWeatherServer starts a separate JVM running a weather server on a
 * free port, once per test JVM, and points the app's server url at it.
 */
package milator.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mapbox.mapboxsdk.maps.MapView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import milator.storage.TrackStorePreferences;

/**
 * Test support: starts the launcher screen (behind its licence dialog), drives its menu and
 * dialogs, waits for worker threads and runs the weather server stand-in.
 */
public final class TestApp {
    /**
     * Static, so one server process and port serve all tests in the JVM.
     */
    private static Process s_weatherServer;
    private static int s_weatherPort;

    public static TrackListScreen start() {
        TrackListScreen screen = Robolectric.buildActivity(TrackListScreen.class).setup().get();
        idle();
        return screen;
    }

    public static MapView mapView(TrackListScreen screen) {
        // The map view is expected as the first child of the activity's content view.
        return (MapView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Clicks the first menu item whose title equals title, then idles; throws AssertionError if
     * none matches.
     */
    public static void clickMenu(TrackListScreen screen, String title) {
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(screen).clickMenuItem(menu.getItem(i).getItemId());
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Whichever dialog was shown last, so a read right after a click depends on the idle that
     * follows it.
     */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String dialogTitle() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    public static String dialogMessage() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** The custom view of the latest dialog. */
    public static View dialogView() {
        return shadowOf(dialog()).getView();
    }

    public static void clickButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    public static void clickView(View parent, int id) {
        ((Button) parent.findViewById(id)).performClick();
        idle();
    }

    /** The texts of a list, in order. */
    public static String[] items(ListView list) {
        // Each item's text comes from String.valueOf, so a null item reads as "null".
        String[] texts = new String[list.getAdapter().getCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(list.getAdapter().getItem(i));
        }
        return texts;
    }

    public static void clickItem(ListView list, int position) {
        // Passes a freshly built row view and uses the position as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Clicks the entry of the latest action list dialog that has the given text. */
    public static void chooseAction(String text) {
        // The latest dialog's view must be a ListView.
        ListView list = (ListView) dialogView();
        String[] texts = items(list);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].equals(text)) {
                clickItem(list, i);
                return;
            }
        }
        throw new AssertionError("no action " + text);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that comes back from a worker thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. The sleep lets worker threads run and idle()
        // delivers their results; a last check after the loop decides.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, which is read and released when the socket
        // closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the weather server stand-in once and points the app's server setting at it. */
    public static void useWeatherServer() throws Exception {
        if (s_weatherServer == null) {
            s_weatherPort = freePort();
            // Launches the server from a single Java source file with the port as its argument;
            // its output and errors go to target/weather-server.log.
            s_weatherServer = new ProcessBuilder("java", "stubs/servers/WeatherServer.java", String.valueOf(s_weatherPort))
                    .redirectErrorStream(true).redirectOutput(new File("target/weather-server.log")).start();
            // Ends the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(s_weatherServer::destroy));
            // Tries to connect up to 300 times, 50 ms apart, about 15 s; the first successful
            // connection ends the wait.
            for (int i = 0; i < 300; i++) {
                try (Socket socket = new Socket("127.0.0.1", s_weatherPort)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(50);
                }
            }
        }
        // Set on every call, including when the server is already running.
        TrackStorePreferences.getInstance().setServerBaseUrl("http://127.0.0.1:" + s_weatherPort + "/");
    }
}
