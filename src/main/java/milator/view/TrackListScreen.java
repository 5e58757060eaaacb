package milator.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.android.vending.licensing.LicensingHelper;
import com.android.vending.licensing.LicensingHelperListener;
import com.mapbox.mapboxsdk.maps.MapView;

import milator.aissupport.NmeaAlarmViewBuilder;
import milator.aissupport.NmeaConnectionViewBuilder;
import milator.aissupport.NmeaInstrumentsService;
import milator.grib_supp.BaseMapSettings;
import milator.grib_supp.WeatherActionMenuHelper;
import milator.mbglintf.TrackListScreenNavigator;
import milator.storage.TrackStorePreferences;

/**
 * The launcher screen: the map, its weather, base map and NMEA menu, behind the licence check. A
 * refused or failed check shows an info dialog whose button closes the screen.
 */
public class TrackListScreen extends ActivityWithBuiltInDialogs
implements LicensingHelperListener, NmeaAlarmViewBuilder.NmeaAlarmEnabledListener
{
	static final int MENU_WEATHER = 1;
	static final int MENU_BASE_MAP = 2;
	static final int MENU_NMEA_GPS = 3;
	static final int MENU_DEPTH_ALARM = 4;
	static final int MENU_WIND_SPEED_ALARM = 5;

	private TrackListScreenNavigator _navigator;
	private LicensingHelper _licensingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TrackStorePreferences.init(getApplicationContext());

		MapView mapView = new MapView(this);
		setContentView(mapView);
		_navigator = new TrackListScreenNavigator(this, mapView);
		_navigator.restartMap();

		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		_licensingHelper = new LicensingHelper(this, androidId, this);
		_licensingHelper.startCheck();
	}

	@Override
	protected void onDestroy()
	{
		_licensingHelper.cleanup();
		NmeaConnectionViewBuilder.disconnect(_navigator);
		super.onDestroy();
	}

	public void licenseCheckResult(boolean allowed, boolean isError, String message)
	{
		if (!allowed)
		{
			String text = isError ? message : "Not licensed";
			prepareCustomInfoDialog("Licence Check", text, _closeScreen, "Close");
			// The args mark the refusal for onPrepareDialog.
			showDialog(1, new Bundle());
		}
	}

	/**
	 * The licence refusal, shown with args, cannot be cancelled: only Close leaves it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(id, dialog, args);
		dialog.setCancelable(args == null);
	}

	private DialogInterface.OnClickListener _closeScreen = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int whichButton)
		{
			removeManagedDialog(1);
			finish();
		}
	};

	public void nmeaAlarmEnabled(int controllerType, boolean enabled)
	{
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_WEATHER, Menu.NONE, "Weather");
		menu.add(Menu.NONE, MENU_BASE_MAP, Menu.NONE, "Base Map");
		menu.add(Menu.NONE, MENU_NMEA_GPS, Menu.NONE, "NMEA GPS");
		menu.add(Menu.NONE, MENU_DEPTH_ALARM, Menu.NONE, "Depth Alarm").setCheckable(true);
		menu.add(Menu.NONE, MENU_WIND_SPEED_ALARM, Menu.NONE, "Wind Speed Alarm").setCheckable(true);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * An alarm entry is checked while either of its two flags (min, max) is on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(MENU_DEPTH_ALARM).setChecked(NmeaInstrumentsService.isNmeaAlarmTypeEnabled(1)
				|| NmeaInstrumentsService.isNmeaAlarmTypeEnabled(2));
		menu.findItem(MENU_WIND_SPEED_ALARM).setChecked(NmeaInstrumentsService.isNmeaAlarmTypeEnabled(4)
				|| NmeaInstrumentsService.isNmeaAlarmTypeEnabled(8));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_WEATHER:
				new WeatherActionMenuHelper(_navigator).show();
				return true;
			case MENU_BASE_MAP:
				new BaseMapSettings(this, _navigator).show();
				return true;
			case MENU_NMEA_GPS:
				new NmeaConnectionViewBuilder(this, _navigator).toggleConnection();
				return true;
			case MENU_DEPTH_ALARM:
				new NmeaAlarmViewBuilder(this, NmeaAlarmViewBuilder.DepthAlarmControllerType, this).toggleNmeaAlarm();
				return true;
			case MENU_WIND_SPEED_ALARM:
				new NmeaAlarmViewBuilder(this, NmeaAlarmViewBuilder.WindSpeedAlarmControllerType, this).toggleNmeaAlarm();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
