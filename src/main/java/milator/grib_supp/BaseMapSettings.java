/*
 * show inflates the settings layout, hands its spinner to BackgroundMapsSpinnerHelper and wires
 * Save and Cancel. Both buttons close dialog 12, but only Save with a valid key changes the
 * preferences and restarts the map.
 */
package milator.grib_supp;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import milator.mbglintf.TrackListScreenNavigator;
import milator.storage.TrackStorePreferences;
import milator.view.ActivityWithBuiltInDialogs;
import milator.view.R;

/**
 * Dialog 12 for choosing the base map. Save stores a valid choice and restarts the map with it.
 */
public class BaseMapSettings {
	private ActivityWithBuiltInDialogs _activity;
	private TrackListScreenNavigator _navigator;

	public BaseMapSettings(ActivityWithBuiltInDialogs activity, TrackListScreenNavigator navigator) {
		_activity = activity;
		_navigator = navigator;
	}

	public void show() {
		View view = _activity.getLayoutInflater().inflate(R.layout.base_map_settings, null);
		// Final so the Save handler can read the selection at the moment of the click rather than
		// when the dialog is built.
		final BackgroundMapsSpinnerHelper helper =
			new BackgroundMapsSpinnerHelper(_activity, (Spinner)view.findViewById(R.id.baseMapSpinner));

		Button saveBtn = (Button)view.findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The refresh entry is not a map: nothing is saved and the dialog stays.
				if (helper.isSelectedSourcekeyValid()) {
					TrackStorePreferences pStore = TrackStorePreferences.getInstance();
					pStore.setBaseMapSourceKey(helper.getSelectedBasemapSourceKey());
					// Saved before restartMap, which reads the stored key to pick the style url; a
					// key no longer listed falls back to the built-in map style.
					pStore.savePreferences();
					_activity.removeManagedDialog(12);
					_navigator.restartMap();
				}
			}
		});

		Button cancelBtn = (Button)view.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_activity.removeManagedDialog(12);
			}
		});

		_activity.prepareDialogWithCustomView_2("Base Map", view);
		_activity.showDialog(12);
	}
}
