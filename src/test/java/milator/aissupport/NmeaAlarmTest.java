package milator.aissupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import milator.storage.TrackStorePreferences;
import milator.view.R;
import milator.view.TestApp;
import milator.view.TrackListScreen;

@RunWith(RobolectricTestRunner.class)
public class NmeaAlarmTest {
    private TrackListScreen _screen;
    private View _view;

    @After
    public void resetFlags() {
        NmeaInstrumentsService.disableNmeaAlarms(15);
    }

    private View open(String menu, String min, String max) {
        TestApp.clickMenu(_screen, menu);
        assertEquals(menu, TestApp.dialogTitle());
        _view = TestApp.dialogView();
        assertEquals(min, text(R.id.minEditText).getText().toString());
        assertEquals(max, text(R.id.maxEditText).getText().toString());
        return _view;
    }

    private EditText text(int id) {
        return (EditText) _view.findViewById(id);
    }

    private boolean checked(int item) {
        return shadowOf(_screen).getOptionsMenu().findItem(item).isChecked();
    }

    private void save(String min, String max) {
        text(R.id.minEditText).setText(min);
        text(R.id.maxEditText).setText(max);
        TestApp.clickView(_view, R.id.save);
    }

    private void terminate(String menu, int item) {
        TestApp.clickMenu(_screen, menu);
        assertEquals("Terminate " + menu + "?", TestApp.dialogTitle());
        TestApp.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(checked(item));
    }

    /** Depth alarm stored in metres from the depth unit, on and off through the menu. */
    @Test
    public void depthAlarm() {
        _screen = TestApp.start();
        open("Depth Alarm", "9.842520", "328.083990");
        ((CheckBox) _view.findViewById(R.id.enableMin)).setChecked(false);
        ((CheckBox) _view.findViewById(R.id.enableMax)).setChecked(false);
        TestApp.clickView(_view, R.id.save);
        assertEquals("Neither Min nor Max alarm enabled", TestApp.dialogMessage());
        assertFalse(NmeaInstrumentsService.isNmeaAlarmTypeEnabled(3));
        ((CheckBox) _view.findViewById(R.id.enableMin)).setChecked(true);
        ((CheckBox) _view.findViewById(R.id.enableMax)).setChecked(true);
        ((Spinner) _view.findViewById(R.id.unitForMin)).setSelection(1);
        ((Spinner) _view.findViewById(R.id.unitForMax)).setSelection(1);
        TestApp.idle();
        assertEquals("3.000000", text(R.id.minEditText).getText().toString());
        save("2", "30");
        TrackStorePreferences.init(_screen);
        assertEquals(2.0, TrackStorePreferences.getInstance().getThresholdForNmeaAlarm(1), 1e-9);
        assertEquals(30.0, TrackStorePreferences.getInstance().getThresholdForNmeaAlarm(2), 1e-9);
        assertTrue(NmeaInstrumentsService.isNmeaAlarmTypeEnabled(1) && NmeaInstrumentsService.isNmeaAlarmTypeEnabled(2));
        assertTrue(checked(4));
        terminate("Depth Alarm", 4);
        assertFalse(NmeaInstrumentsService.isNmeaAlarmTypeEnabled(3));
    }

    /** Wind speed alarm entered in knots, stored in m/s, on and off through the menu. */
    @Test
    public void windSpeedAlarm() {
        _screen = TestApp.start();
        open("Wind Speed Alarm", "0.000000", "20.000000");
        save("10", "30");
        TrackStorePreferences.init(_screen);
        assertEquals(10 * 1852 / 3600.0, TrackStorePreferences.getInstance().getThresholdForNmeaAlarm(4), 1e-9);
        assertEquals(30 * 1852 / 3600.0, TrackStorePreferences.getInstance().getThresholdForNmeaAlarm(8), 1e-9);
        assertTrue(NmeaInstrumentsService.isNmeaAlarmTypeEnabled(4) && NmeaInstrumentsService.isNmeaAlarmTypeEnabled(8));
        assertFalse(checked(4));
        assertTrue(checked(5));
        terminate("Wind Speed Alarm", 5);
        assertFalse(NmeaInstrumentsService.isNmeaAlarmTypeEnabled(12));
    }
}
