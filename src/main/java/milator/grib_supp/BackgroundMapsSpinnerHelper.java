/*
 * Keeps a spinner of background map sources in step with the stored preference. Construction fills
 * the spinner from the available source keys of BaseMapSources and selects the entry whose short
 * name matches the stored key, then attaches the selection listener. Choosing the special
 * "refresh_avail_sources" entry moves the spinner back to the stored source and starts a
 * RefreshBaseMapSources task, and the spinner is rebuilt when that task reports success.
 * _availableBackgroundMapsV holds the triplets in the same order as the adapter, so a spinner
 * position maps back to a source key.
 */
package milator.grib_supp;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Vector;

import milator.backgroundmaps.BaseMapSources;
import milator.backgroundmaps.RefreshBaseMapSources;
import milator.storage.TrackStorePreferences;
import milator.util.Triplet;
import milator.view.ActivityWithBuiltInDialogs;

class BackgroundMapsSpinnerHelper implements RefreshBaseMapSources.RefreshBaseMapSourcesListener {
		private Spinner _availableBackgroundMaps = null;
		
		// The vector has a Triplet. The first element is the map source short name, second
		// is the name shown in the spinner
		private Vector _availableBackgroundMapsV = null;
		/**
		 * Index last passed to setSelection; it stays -1 until a list has been set.
		 */
		private int _setBackgroundMapIndex = -1;
		private Context _context;
		
		
		TrackStorePreferences _prefs;
		
		BackgroundMapsSpinnerHelper(Context context, Spinner spinner) {
			_context = context;
			_availableBackgroundMaps = spinner;
			_prefs = TrackStorePreferences.getInstance();
			setUpAvailableBackgroundMapsSpinner();
			_availableBackgroundMaps.setOnItemSelectedListener(_availableBackgroundMapsSelectionChanged);
		}

		private AdapterView.OnItemSelectedListener _availableBackgroundMapsSelectionChanged = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				backgroundMapSelectionChanged(position);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		private void setUpAvailableBackgroundMapsSpinner() {
			// The vector is reused across rebuilds, and clearing it keeps its positions aligned
			// with the new adapter.
			if (_availableBackgroundMapsV == null) {
				_availableBackgroundMapsV = new Vector();
			}

			_availableBackgroundMapsV.removeAllElements();
			
			Vector availSources = BaseMapSources.getInstance().getAvailableSourceKeys();
			// With no available sources the vector stays empty and the spinner keeps its old
			// adapter.
			if (availSources.size() > 0) {
				String currentBaseMapSource = _prefs.getBaseMapSourceKey();
				String [] availableMaps = new String[availSources.size()];
				
				int selectIndex = 0;
				for (int i=0; i<availSources.size(); i++) {
					Triplet t = (Triplet)availSources.elementAt(i);
					_availableBackgroundMapsV.addElement(t);
					String baseMapShortName = (String)t.first;
					// There is no break, so if several entries match, the last one wins; if none
					// match, index 0 is selected.
					if (baseMapShortName.equals(currentBaseMapSource)) {
						selectIndex = i;
					}
					availableMaps[i] = (String)t.second;
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						_context, android.R.layout.simple_spinner_item, availableMaps);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_availableBackgroundMaps.setAdapter(adapter);
				
				// If setSelection throws, the exception is ignored and _setBackgroundMapIndex
				// keeps its old value.
				try {
					_availableBackgroundMaps.setSelection(selectIndex);
					_setBackgroundMapIndex = selectIndex;
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * Moves the spinner back to the stored source, for example off the refresh entry. It reads
		 * the source list afresh rather than the vector, stops at the first match and falls back
		 * to index 0.
		 */
		private void setBackgroundMapSelection() {
			String currentBaseMapSource = _prefs.getBaseMapSourceKey();

			Vector availSources = BaseMapSources.getInstance().getAvailableSourceKeys();
			int selectIndex = 0;
			for (int i=0; i<availSources.size(); i++) {
				Triplet t = (Triplet)availSources.elementAt(i);
				String baseMapShortName = (String)t.first;
				if (baseMapShortName.equals(currentBaseMapSource)) {
					selectIndex = i;
					break;
				}
			}
			
			try {
				_availableBackgroundMaps.setSelection(selectIndex);
				_setBackgroundMapIndex = selectIndex;
			} catch (Exception e) {
			}
		}
		
		void backgroundMapSelectionChanged(int position) {
			if (_availableBackgroundMapsV != null) {
				int numMaps = _availableBackgroundMapsV.size();
				// Positions outside the vector are ignored.
				if (position >= 0 && position < numMaps) {
					Triplet t = (Triplet)_availableBackgroundMapsV.elementAt(position);
					String baseMapShortName = (String)t.first;
					if (baseMapShortName.equals("refresh_avail_sources")) {
						setBackgroundMapSelection();
						// The context must be an ActivityWithBuiltInDialogs, or this cast throws
						// ClassCastException.
						ActivityWithBuiltInDialogs parentActivity = (ActivityWithBuiltInDialogs)_context;
						new RefreshBaseMapSources(parentActivity, this).execute();
					}
				}
			}
		}
		
		/**
		 * On failure the spinner keeps its current list, and the selection stays where
		 * setBackgroundMapSelection put it.
		 */
		public void refreshBaseMapSourceFinished(boolean success) {
			if (success) {
				setUpAvailableBackgroundMapsSpinner();
			} 
		}
		
		/**
		 * Falls back to "basemap" when the lookup throws, for example when nothing is selected and
		 * the position is -1.
		 */
		String getSelectedBasemapSourceKey() {
			String baseMapShortName = "basemap";
			
			try {
				int position = _availableBackgroundMaps.getSelectedItemPosition();
				Triplet t = (Triplet)_availableBackgroundMapsV.elementAt(position);
				baseMapShortName = (String)t.first;
			} catch (Exception e) {
			}
			
			return baseMapShortName;
		}
		
		boolean isSelectedSourcekeyValid() {
			int position = _availableBackgroundMaps.getSelectedItemPosition();
			// The upper bound leaves out the last entry: with 4 entries, only positions 0 to 2
			// count as valid.
			return (position >= 0 && position < _availableBackgroundMapsV.size()-1);
		}
	}
