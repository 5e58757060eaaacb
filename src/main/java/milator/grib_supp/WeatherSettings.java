/*
 * Shows the weather settings dialog and writes its values to TrackStorePreferences. The
 * constructor inflates the layout and fills four unit spinners from the stored unit for each type.
 * It creates entry builders for the comfortable wave height and four comfortable values, then
 * snapshots the stored settings in WeatherSettingsBeforeSave. execute shows the view in dialog 11.
 * Save validates every entry, writes values, units and the shading flag, persists them, tells the
 * listener whether anything differs from the snapshot, and closes the dialog.
 */
package milator.grib_supp;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Vector;

import milator.mbglintf.LengthEntryViewBuilder;
import milator.storage.TrackStorePreferences;
import milator.util.Pair;
import milator.util.UnitUtilPptg;
import milator.view.ActivityWithBuiltInDialogs;
import milator.view.R;

public class WeatherSettings {

	public interface WeatherSettingsListener {
		/**
		 * Will be called when settings are saved. boolean will indicate if some of the saved settings
		 * changed in a way that requires the map to be restarted.
		 * @param mapRequiresRestart
		 */
		void savedChanges(boolean mapRequiresRestart);
	}
	
	/**
	 * Each builder owns one text field and unit spinner pair and converts its text to the stored
	 * unit on demand; all five are set by the constructor and validateOptions dereferences every
	 * one of them.
	 */
	private LengthEntryViewBuilder _comfWaveHeightViewBuilder = null;
	private UnitEntryViewBuilder _comfTempViewBuilder = null;
	private UnitEntryViewBuilder _comfPrecViewBuilder = null;
	private UnitEntryViewBuilder _comfPresViewBuilder = null;
	private UnitEntryViewBuilder _comfGustViewBuilder = null;
	/**
	 * Display-unit spinners per unit type, filled by setUpUnitControl and read back by
	 * saveUnitForType.
	 */
	private Spinner _temperature;
	private Spinner _pressure;
	private Spinner _precipitation;
	private Spinner _speed;
	private View _topView;
	private CheckBox _disableWeatherShadingField;
	private ActivityWithBuiltInDialogs _activity;
	private WeatherSettingsListener _listener;
	/**
	 * Holds the stored settings as they were when this dialog object was built, for the restart
	 * comparison after saving.
	 */
	private WeatherSettingsBeforeSave _beforeSave;

	public WeatherSettings(ActivityWithBuiltInDialogs act, WeatherSettingsListener listener) {
		_activity = act;
		_listener = listener;
		LayoutInflater factory = _activity.getLayoutInflater();
		_topView = factory.inflate(R.layout.weather_settings_screen, null);
        
		// unit types: 0 temperature, 2 pressure, 3 precipitation, 1 speed
		setUpUnitControl(0);
		// Each call looks up the spinner that belongs to its unit type, so the four calls can run
		// in any order.
		setUpUnitControl(2);
		setUpUnitControl(3);
		setUpUnitControl(1);
		
        // Wave height uses LengthEntryViewBuilder, which reports metres instead of a base unit of
        // a type.
        setUpComfWaveHeightBuilder();
        // comfortable value keys: 4 temperature, 2 precipitation, 3 pressure, 5 gust
        setUpComfViewBuilder(4);
        setUpComfViewBuilder(2);
        setUpComfViewBuilder(3);
        
        setUpComfViewBuilder(5);
        
		TrackStorePreferences pStore =
			TrackStorePreferences.getInstance();
		_disableWeatherShadingField = (CheckBox)_topView.findViewById(R.id.disable_weather_shading);
		boolean disableWeatherShading = pStore.getDisableWeatherShading();
		_disableWeatherShadingField.setChecked(disableWeatherShading);
		Button saveBtn = (Button) _topView.findViewById(R.id.save);
    	
    	saveBtn.setOnClickListener(new View.OnClickListener(){
    	
    		@Override
    		public void onClick(View v) {
    			saveActionPress();
    		}
    	});

    	Button cancelBtn = (Button) _topView.findViewById(R.id.cancel);
    	cancelBtn.setOnClickListener(new View.OnClickListener(){
    	
    		@Override
    		public void onClick(View v) {
    			cancelActionPress();
    		}
    		
    	});
		// Created after the builders, which only read preferences, so the snapshot matches what
		// the form was filled from.
		_beforeSave = new WeatherSettingsBeforeSave();
	}
	
	/**
	 * Fills the spinner for one unit type with the supported unit names and selects the stored
	 * unit. The list is built before the type is checked, and an unknown type leaves no spinner to
	 * fill.
	 */
	private void setUpUnitControl(int unitType) {
		Vector units = UnitUtilPptg.getSupportedUnitsForType(unitType);
		int numUnits = units.size();

		int infoFromTS = TrackStorePreferences.getInstance().getUnitForType(unitType);
		
		int indexOfCurrUnit = -1;
		String[] displayStrs = new String[numUnits];
		for (int i=0; i<numUnits; i++) {
			Pair < Integer, String > unit = (Pair < Integer, String >) units.elementAt(i);
			int unitId = unit.first.intValue();
			if (unitId == infoFromTS) indexOfCurrUnit = i;
			displayStrs[i] = unit.second;
		}
		
		Spinner unitField = null;
		
		if (unitType == 0) {
			_temperature = (Spinner)_topView.findViewById(R.id.temperature);
			unitField = _temperature;
		} else if (unitType == 2) {
			_pressure = (Spinner)_topView.findViewById(R.id.pressure);
			unitField = _pressure;
		} else if (unitType == 3) {
			_precipitation = (Spinner)_topView.findViewById(R.id.precipitation);
			unitField = _precipitation;
		} else if (unitType == 1) {
			_speed = (Spinner)_topView.findViewById(R.id.speed);
			unitField = _speed;
		}
		
		if (unitField != null) {
			ArrayAdapter < String > adapter = new ArrayAdapter < String > (_activity,
					android.R.layout.simple_spinner_item, displayStrs);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			unitField.setAdapter(adapter);
			try {
				// indexOfCurrUnit stays -1 when the stored unit is not supported; any exception
				// from this call is ignored.
				unitField.setSelection(indexOfCurrUnit);
			} catch (Exception e) {
			}
		}
	}
	
	private void setUpComfWaveHeightBuilder() {
		TrackStorePreferences pStore =
			TrackStorePreferences.getInstance();
		double comfWaveHeight = pStore.getComfortableWaveHeight();
		EditText waveHeight = (EditText)_topView.findViewById(R.id.comfortableWaveHeight);
		Spinner unitField = (Spinner)_topView.findViewById(R.id.unitForComfortableWaveHeight);
		_comfWaveHeightViewBuilder = new LengthEntryViewBuilder(_activity, waveHeight, unitField, comfWaveHeight);
	}
	
	/**
	 * Reads the stored comfortable value for a key and attaches a UnitEntryViewBuilder to that
	 * key's controls with the matching unit type. For example, key 2 uses the precipitation
	 * controls with unit type 3. Unknown keys create nothing.
	 */
	private void setUpComfViewBuilder(int key) {
		TrackStorePreferences pStore =
			TrackStorePreferences.getInstance();
		double comfVal = pStore.getComfortableValue(key);
		EditText valControl = null;
		Spinner unitControl = null;
		int unitControlType = -1;
		if (key == 4) {
			valControl = (EditText)_topView.findViewById(R.id.comfortableTemperature);
			unitControl = (Spinner)_topView.findViewById(R.id.unitForComfortableTemperature);
			unitControlType = 0;
		} else if (key == 2) {
			valControl = (EditText)_topView.findViewById(R.id.comfortablePrecipitation);
			unitControl = (Spinner)_topView.findViewById(R.id.unitForComfortablePrecipitation);
			unitControlType = 3;
		} else if (key == 3) {
			valControl = (EditText)_topView.findViewById(R.id.comfortablePressure);
			unitControl = (Spinner)_topView.findViewById(R.id.unitForComfortablePressure);
			unitControlType = 2;
		} else if (key == 5) {
			valControl = (EditText)_topView.findViewById(R.id.comfortableGust);
			unitControl = (Spinner)_topView.findViewById(R.id.unitForComfortableGust);
			unitControlType = 1;
		}
		
		if (unitControlType == -1) return; // nothing to do
		
		// The stored comfortable value is in the base unit, which the builder converts for
		// display.
		UnitEntryViewBuilder builder = new UnitEntryViewBuilder(_activity, valControl, unitControl, comfVal, unitControlType);
		if (key == 4) {
			_comfTempViewBuilder = builder;
		} else if (key == 2) {
			_comfPrecViewBuilder = builder;
		} else if (key == 3) {
			_comfPresViewBuilder = builder;
		} else if (key == 5) {
			_comfGustViewBuilder = builder;
		}
	}
	
	/**
	 * Mirrors the type-to-spinner mapping of setUpUnitControl; gives null for any other type.
	 */
	private Spinner getUnitControlForType(int unitType) {
		Spinner unitControl = null;
		if (unitType == 0) {
			unitControl = _temperature;
		} else if (unitType == 2) {
			unitControl = _pressure;
		} else if (unitType == 3) {
			unitControl = _precipitation;
		} else if (unitType == 1) {
			unitControl = _speed;
		}
		return unitControl;
	}
	
	/**
	 * Turns the spinner's selected position into a unit id through the same supported-units order
	 * used to fill it. It stores that id with its argument order (unitId, unitType) and skips
	 * storing when the position is out of range, such as -1 with nothing selected.
	 */
	private void saveUnitForType(int unitType) {
		Spinner unitField = getUnitControlForType(unitType);
		if (unitField != null) {
			int position = unitField.getSelectedItemPosition();
			Vector units = UnitUtilPptg.getSupportedUnitsForType(unitType);
			int numUnits = units.size();
			if (position >= 0 && position < numUnits) {
				Pair < Integer, String > unit = (Pair < Integer, String >)
				units.elementAt(position);
				int unitId = unit.first.intValue();
				TrackStorePreferences pStore = TrackStorePreferences.getInstance();
				pStore.setUnitForType(unitId, unitType);
			}
		}
	}
	/**
	 * Each getter is called only for its exception, so the first unparsable entry stops
	 * validation; as a side effect each builder's stored base value is refreshed.
	 */
	private void validateOptions() throws IOException{
		
		_comfWaveHeightViewBuilder.getValueInMetres();
		_comfTempViewBuilder.getValueInBaseUnit();
		_comfPrecViewBuilder.getValueInBaseUnit();
		_comfPresViewBuilder.getValueInBaseUnit();
		_comfGustViewBuilder.getValueInBaseUnit();
	}
	
	private UnitEntryViewBuilder getComfViewBuilder(int key) {
		UnitEntryViewBuilder builder = null;
		
		if (key == 4) {
			builder = _comfTempViewBuilder;
		} else if (key == 2) {
			builder = _comfPrecViewBuilder;
		} else if (key == 3) {
			builder = _comfPresViewBuilder;
		} else if (key == 5) {
			builder = _comfGustViewBuilder;
		}
		
		return builder;
	}
	
	/**
	 * Parses the key's entry again and stores it in the base unit; if parsing fails, the stored
	 * value is left unchanged.
	 */
	private void saveComfortableValue(int key) {
		double baseValue = 0;
		boolean baseValueRead = true;
		UnitEntryViewBuilder builder = getComfViewBuilder(key);
		if (builder != null) {
			try {
				baseValue = builder.getValueInBaseUnit();
			} catch(Exception e) {
				baseValueRead = false;
			}
			if (baseValueRead) {
				TrackStorePreferences pStore =
					TrackStorePreferences.getInstance();
				pStore.setComfortableValue(baseValue, key);
			}
		}
	}
	
	private void saveActionPress() {
		String valError = "";
		boolean errorInValidation = false;

		try {
			validateOptions();
		} catch(Exception e) {
			// toString includes the exception class name before the message, for example
			// "java.io.IOException: Invalid numeric value:abc".
			valError = e.toString();
			errorInValidation = true;
		}
		if (errorInValidation) {
			// On a validation error nothing is written and the settings dialog stays open behind
			// the error dialog.
			_activity.prepareCustomInfoDialog("Error", valError, null, "Ok");
			_activity.showDialog(1);
			return;
		} 
		
		TrackStorePreferences pStore =
			TrackStorePreferences.getInstance();
		
		try {
			// Validation has already parsed this entry, so an exception here is not expected and
			// is ignored.
			double comfWaveHeight = _comfWaveHeightViewBuilder.getValueInMetres();
			pStore.setComfortableWaveHeight(comfWaveHeight);
		} catch(Exception e) {
			// should not happen.
		}
		
		saveComfortableValue(4);
		saveComfortableValue(2);
		saveComfortableValue(3);
		saveComfortableValue(5);
		
		
		// Units are saved after the comfortable values, which were already converted to base units
		// with the spinners' current units.
		saveUnitForType(0);
		saveUnitForType(2);
		saveUnitForType(3);
		saveUnitForType(1);

		// Finally save the flag on whether weather shading should be disabled
		boolean disableWeatherShading = _disableWeatherShadingField.isChecked();
		pStore.setDisableWeatherShading(disableWeatherShading);

		// Persists everything set above in one call.
		pStore.savePreferences();
		
		// mapRequiresRestart compares the snapshot with the values now in the store, so it must
		// come after all the setters.
		issueCallback(_beforeSave.mapRequiresRestart());

		// Closing reuses the cancel path once everything is saved.
		cancelActionPress();
	}
	
	private void issueCallback(boolean mapRequiresRestart) {
		if (_listener != null) {
			_listener.savedChanges(mapRequiresRestart);
		}
	}
	
	/**
	 * Only removes dialog 11; nothing typed is written.
	 */
	private void cancelActionPress() {
		_activity.removeManagedDialog(11);
	}
	
	public void execute() {
		_activity.prepareDialogWithCustomView_1("Weather Settings", _topView);
		_activity.showDialog(11);
	}

	/**
	 * Captures the units per type, the comfortable wave height and values, and the shading flag
	 * from preferences when constructed.
	 */
	private static class WeatherSettingsBeforeSave {
		private double comfWaveHeight;
		private double comfTemp;
		private double comfPrec;
		private double comfPres;
		private double comfGust;
		private int tempUnit;
		private int precUnit;
		private int presUnit;
		private int speedUnit;
		private boolean weatherShadingDisabled;
		
		WeatherSettingsBeforeSave() {
			TrackStorePreferences pStore =
				TrackStorePreferences.getInstance();
	
			tempUnit = pStore.getUnitForType(0);
			precUnit = pStore.getUnitForType(3);
			presUnit = pStore.getUnitForType(2);
			speedUnit = pStore.getUnitForType(1);
			comfWaveHeight = pStore.getComfortableWaveHeight();
			comfTemp = pStore.getComfortableValue(4);
			comfPrec = pStore.getComfortableValue(2);
			comfPres = pStore.getComfortableValue(3);
			comfGust = pStore.getComfortableValue(5);

			weatherShadingDisabled = pStore.getDisableWeatherShading();
		}
		
		/**
		 * Inclusive tolerance; for example 1.0 and 1.0000005 differ by 5E-7, which is within 1E-6,
		 * so they count as the same.
		 */
		private static boolean areValuesSame(double d1, double d2, double eps) {
			return Math.abs(d1 - d2) <= eps;
		}
		
		private static boolean areValuesDiff(double d1, double d2) {
			return !areValuesSame(d1, d2, 1E-6);
		}
		
		/**
		 * True if any unit, comfortable value, wave height or the shading flag now in preferences
		 * differs from the snapshot; doubles are compared with the 1E-6 tolerance.
		 */
		boolean mapRequiresRestart() {
			TrackStorePreferences pStore =
				TrackStorePreferences.getInstance();

			boolean valueChanged = ((this.tempUnit != pStore.getUnitForType(0)) ||
					(this.precUnit != pStore.getUnitForType(3)) ||
					(this.presUnit != pStore.getUnitForType(2)) ||
					(this.speedUnit != pStore.getUnitForType(1)) ||
					areValuesDiff(this.comfWaveHeight, pStore.getComfortableWaveHeight()) ||
					areValuesDiff(this.comfPrec, pStore.getComfortableValue(2)) ||
					areValuesDiff(this.comfPres, pStore.getComfortableValue(3)) ||
					areValuesDiff(this.comfTemp, pStore.getComfortableValue(4)) ||
					areValuesDiff(this.comfGust, pStore.getComfortableValue(5)) ||
					(this.weatherShadingDisabled != pStore.getDisableWeatherShading())
					);
			
			return valueChanged;
		}
	}

}
