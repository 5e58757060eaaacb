/*
 * Builds and handles the weather overlay chooser: a list dialog with one entry per forecast type,
 * a lake-temperature entry when enabled, a Weather Settings entry and Cancel. Entries whose
 * overlay is already on get a "Disable " prefix. weatherAction records where each entry landed in
 * index fields. The click listener compares the clicked position with those fields, then toggles
 * the matching overlay or opens WeatherSettings with this object as listener, so saved changes can
 * restart the map.
 */
package milator.grib_supp;

import android.view.View;
import android.widget.AdapterView;

import java.util.Vector;

import milator.mbglintf.TrackListScreenNavigator;
import milator.util.MapConsts;
import milator.view.ActivityWithBuiltInDialogs;

public class WeatherActionMenuHelper implements WeatherSettings.WeatherSettingsListener {

	/**
	 * Defaults only; weatherAction overwrites these with the positions of the list it builds, and
	 * the click listener reads them against that list.
	 */
	private int WIND_INDEX_IN_LIST = 0;
	private int WAVE_INDEX_IN_LIST = 1;
	private int PREC_INDEX_IN_LIST = 2;
	private int PRES_INDEX_IN_LIST = 3;
	private int ATMP_INDEX_IN_LIST = 4;
	private int GUST_INDEX_IN_LIST = 5;
	private static boolean LAKE_TEMPS_SUPPORT = true;
	/**
	 * A negative value that matches no position until weatherAction places the lake entry.
	 */
	private int LAKETEMP_INDEX_IN_LIST = -9999;
	private int WEATHER_SETTINGS_INDEX_IN_LIST = 6;

	private TrackListScreenNavigator _trackNavigator = null;

	public WeatherActionMenuHelper(TrackListScreenNavigator trackNavigator) {
		_trackNavigator = trackNavigator;
	}

	void weatherAction(){
		final int [] forecastTypes = MapConsts.WeatherForecastConsts.getAllForecastTypes();
		final int arraySize = forecastTypes.length;

		Vector actions = new Vector();

		// Each forecast type becomes an entry in array order, so entry i belongs to
		// forecastTypes[i].
		for (int i = 0; i < arraySize; ++i) {
			int ft = forecastTypes[i];
			String fName  = MapConsts.WeatherForecastConsts.getForecastTypeToName(ft);
			boolean forecastShown = _trackNavigator.isForecastOverlayOn(ft);
			if(forecastShown){
				fName = "Disable " + fName;
			}
			actions.addElement(fName);

			// remember where each forecast type ended up in the list
			switch(ft) {
			case 1:
				WAVE_INDEX_IN_LIST = i;
				break;
			case 0:
				WIND_INDEX_IN_LIST = i;
				break;
			case 2:
				PREC_INDEX_IN_LIST = i;
				break;
			case 4:
				ATMP_INDEX_IN_LIST = i;
				break;
			case 3:
				PRES_INDEX_IN_LIST = i;
				break;
			case 5:
				GUST_INDEX_IN_LIST = i;
				break;
				
			}
		}
		
		if (LAKE_TEMPS_SUPPORT) {
			// The lake entry follows all forecast entries, so its position equals the count so
			// far; with six forecast types it is 6, Weather Settings is 7 and Cancel 8.
			LAKETEMP_INDEX_IN_LIST = actions.size();
			boolean laketempOverlayShown = _trackNavigator.isLakeTempOverlayOn();
			String lake_temp_str = "Lake Temperature";
			if (laketempOverlayShown) {
				lake_temp_str = "Disable " + lake_temp_str;
			}
			actions.addElement(lake_temp_str);
		}

		WEATHER_SETTINGS_INDEX_IN_LIST = actions.size();
		actions.addElement("Weather Settings");

		// and cancel option
		actions.addElement("Cancel");
		// display them in a dialog
		final int actionCount = actions.size();
		final String actionStrings[] = new String[actionCount];
		for (int i = 0; i < actionCount; i++) {
			actionStrings[i] = (String) actions.elementAt(i);
		}
		
		// The navigator's context is cast to the activity that owns the built-in dialogs; the list
		// is prepared before dialog 7 is shown.
		final ActivityWithBuiltInDialogs activity = getActivity();
		activity.prepareActionsListDialog(actionStrings, "Select Overlay", _weatherOverlayListResponder);
		activity.showDialog(7);
	}

	private ActivityWithBuiltInDialogs getActivity() {
		return (ActivityWithBuiltInDialogs)_trackNavigator.getContext();
	}
	public void show() {
		weatherAction();
	}
	
	AdapterView.OnItemClickListener _weatherOverlayListResponder = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ActivityWithBuiltInDialogs activity = getActivity();
			try {
				// The dialog shown under id 7 is removed first; a failure here is ignored so the
				// chosen action still runs.
				activity.removeManagedDialog(7);
			} catch(Exception e){

			}
			
			// The branches are tested in this order and only the first matching index field acts.
			if(position == WIND_INDEX_IN_LIST) {
				_trackNavigator.stopAndStartOrTogglePrediction(0);

			} else if(position == WAVE_INDEX_IN_LIST) {
				_trackNavigator.stopAndStartOrTogglePrediction(1);
			} else if(position == PREC_INDEX_IN_LIST) {
				_trackNavigator.stopAndStartOrTogglePrediction(2);
			} else if(position == PRES_INDEX_IN_LIST) {
				_trackNavigator.stopAndStartOrTogglePrediction(3);
			} else if(position == ATMP_INDEX_IN_LIST) {
				_trackNavigator.stopAndStartOrTogglePrediction(4);
			} else if(position == GUST_INDEX_IN_LIST) {
				_trackNavigator.stopAndStartOrTogglePrediction(5);
			} else if (position == LAKETEMP_INDEX_IN_LIST) {
				_trackNavigator.toggleLakeTempsOverlay();
			} else if (position == WEATHER_SETTINGS_INDEX_IN_LIST) {
				// Passing this helper as listener routes a saved settings change to savedChanges
				// below.
				new WeatherSettings(activity, WeatherActionMenuHelper.this).execute();
			}
		}
	};

	@Override
	public void savedChanges(boolean requiresRestart) {
		// The map is restarted only when the saved settings call for it and at least one forecast
		// overlay is showing.
		if (requiresRestart && _trackNavigator.isAnyForecastOverlayOn()) {
			_trackNavigator.restartMap();
		}
	}
}
