/*
 * Robolectric tests of the launcher screen's menu and licence dialogs. The licence checker answers
 * dontAllow() inside checkAccess, so start() leaves a "Licence Check" refusal dialog showing. The
 * second test checks how LicensingHelper reports an application error.
 */
package milator.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.LicensingHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackListScreenTest {
    /** The refusal dialog's button finishes the screen, Back leaves it showing; the menu has its five entries. */
    @Test
    public void refusalClosesScreen() {
        TrackListScreen screen = TestApp.start();
        Menu menu = shadowOf(screen).getOptionsMenu();
        String[] titles = new String[menu.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menu.getItem(i).getTitle().toString();
        }
        assertArrayEquals(new String[] {"Weather", "Base Map", "NMEA GPS", "Depth Alarm", "Wind Speed Alarm"}, titles);
        assertEquals("Licence Check", TestApp.dialogTitle());
        assertEquals("Not licensed", TestApp.dialogMessage());
        assertEquals("Close", TestApp.dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(screen.isFinishing());
        // Back does not dismiss the refusal dialog.
        TestApp.dialog().onBackPressed();
        assertTrue(TestApp.dialog().isShowing());
        // Close finishes the screen.
        TestApp.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    /** Error path: a checker error shows as "NAME:description"; no listener, no report. */
    @Test
    public void checkerErrorShowsItsText() throws Exception {
        TrackListScreen screen = TestApp.start();
        AlertDialog refusal = TestApp.dialog();
        // With a null third argument, starting a check opens no new dialog, so the refusal stays
        // the latest.
        new LicensingHelper(screen, "id", null).startCheck();
        TestApp.idle();
        assertSame(refusal, TestApp.dialog());
        // The checker only ever refuses, so the private callback is read by reflection to deliver
        // an application error directly.
        Field field = LicensingHelper.class.getDeclaredField("mLicenseCheckerCallback");
        field.setAccessible(true);
        ((LicenseCheckerCallback) field.get(new LicensingHelper(screen, "id", screen)))
                .applicationError(LicenseCheckerCallback.ApplicationErrorCode.MISSING_PERMISSION);
        TestApp.idle();
        // The message is the error code's name, a colon, then its description.
        assertEquals("MISSING_PERMISSION:App must request com.android.vending.CHECK_LICENSE permission.",
                TestApp.dialogMessage());
    }
}
