/*
 * Holds the app's settings in fields of one shared instance. init builds that instance from the
 * application context and loads any saved values over the defaults; getInstance returns null until
 * init has run. Setters only change the fields; nothing is stored until savePreferences writes
 * every field at once. The formatting methods turn a base-unit value into the chosen unit and
 * append that unit's name from UnitUtilPptg.
 */
package milator.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mapbox.mapboxsdk.maps.MapViewConsts;

import java.util.Locale;
import java.util.Vector;

import milator.util.MapConsts;
import milator.util.Pair;
import milator.util.UnitUtil;
import milator.util.UnitUtilPptg;

/**
 * The app's settings, held in fields loaded by init from the SharedPreferences "track_store" and
 * written all at once by savePreferences. Values of quantities are kept in base units; the
 * formatting methods show them in the chosen units.
 */
public class TrackStorePreferences {
	private static final String PREFS_NAME = "track_store";
	/** Unit type of each pptg forecast type 2..5, indexed by forecast type. */
	private static final int[] PPTG_UNIT_TYPES = { -1, -1, 3, 2, 0, 1 };
	/** Threshold keys, the NMEA alarm flags. */
	private static final int[] ALARM_FLAGS = { 1, 2, 4, 8 };

	private static TrackStorePreferences _instance = null;

	private Context _context;
	/**
	 * Chosen unit id for each unit type, indexed by the type (0 to 4). Index 1 is the speed type
	 * that getSpeed uses, and index 4 is the length type used for depth.
	 */
	private int[] _units = { MapViewConsts.Farenheit, MapViewConsts.Knots, MapViewConsts.MilliBars,
			MapViewConsts.MilliMetresOfRain, MapViewConsts.Feet };
	/**
	 * Indexed by forecast type. Only entries 2 to 5 are loaded and saved, so entries 0 and 1 stay
	 * 0. Entry 5 is 20 knots converted to metres per second.
	 */
	private double[] _comfortableValues = { 0, 0, 2.5, 101325, 293.15, UnitUtil.knotsTometrespersecond(20) };
	/**
	 * 1.524 metres; getComfWaveHeightX100 turns it into 152.
	 */
	private double _comfortableWaveHeight = 1.524;
	/**
	 * Indexed directly by the alarm flag (1, 2, 4 or 8), so the array needs 9 slots to reach index
	 * 8. The other slots are never loaded or saved.
	 */
	private double[] _thresholds = new double[9];
	private boolean _disableWeatherShading = false;
	private String _baseMapSourceKey = "basemap";
	private String _lastNmeaHost = "";
	/**
	 * With an empty host or a port of 0 or less, NmeaConnectionManager's reader reports a fatal
	 * error and does not connect.
	 */
	private int _lastNmeaPort = -1;
	private String _serverBaseUrl = "http://127.0.0.1:8642/";

	private TrackStorePreferences(Context context) {
		_context = context;
		_thresholds[1] = 3.0;
		_thresholds[2] = 100.0;
		_thresholds[4] = 0.0;
		_thresholds[8] = UnitUtil.knotsTometrespersecond(20);
		load();
	}

	public static void init(Context context) {
		// Keeps the application context, not the caller's, because the instance lives on after the
		// caller. Calling init again replaces the instance and reloads the saved values.
		_instance = new TrackStorePreferences(context.getApplicationContext());
	}

	public static TrackStorePreferences getInstance() {
		return _instance;
	}

	public Context getContext() {
		return _context;
	}

	private static double getDouble(SharedPreferences p, String key, double def) {
		// SharedPreferences has no double type, so a double is stored as the long holding its
		// exact bits. Passing the default through the same encoding makes a missing key return def
		// unchanged.
		return Double.longBitsToDouble(p.getLong(key, Double.doubleToLongBits(def)));
	}

	private static void putDouble(SharedPreferences.Editor e, String key, double value) {
		e.putLong(key, Double.doubleToLongBits(value));
	}

	private void load() {
		SharedPreferences p = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (int i = 0; i < _units.length; i++) {
			_units[i] = p.getInt("unit_" + i, _units[i]);
		}
		// The range 2 to 5 must match the loop in savePreferences, or a value saved by one would
		// be skipped by the other.
		for (int t = 2; t <= 5; t++) {
			_comfortableValues[t] = getDouble(p, "comfortable_" + t, _comfortableValues[t]);
		}
		_comfortableWaveHeight = getDouble(p, "comfortable_wave_height", _comfortableWaveHeight);
		for (int flag : ALARM_FLAGS) {
			_thresholds[flag] = getDouble(p, "threshold_" + flag, _thresholds[flag]);
		}
		_disableWeatherShading = p.getBoolean("disable_weather_shading", _disableWeatherShading);
		_baseMapSourceKey = p.getString("base_map_source_key", _baseMapSourceKey);
		_lastNmeaHost = p.getString("last_nmea_host", _lastNmeaHost);
		_lastNmeaPort = p.getInt("last_nmea_port", _lastNmeaPort);
		_serverBaseUrl = p.getString("server_base_url", _serverBaseUrl);
	}

	public void savePreferences() {
		SharedPreferences.Editor e = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < _units.length; i++) {
			e.putInt("unit_" + i, _units[i]);
		}
		for (int t = 2; t <= 5; t++) {
			putDouble(e, "comfortable_" + t, _comfortableValues[t]);
		}
		putDouble(e, "comfortable_wave_height", _comfortableWaveHeight);
		for (int flag : ALARM_FLAGS) {
			putDouble(e, "threshold_" + flag, _thresholds[flag]);
		}
		e.putBoolean("disable_weather_shading", _disableWeatherShading);
		e.putString("base_map_source_key", _baseMapSourceKey);
		e.putString("last_nmea_host", _lastNmeaHost);
		e.putInt("last_nmea_port", _lastNmeaPort);
		e.putString("server_base_url", _serverBaseUrl);
		// commit writes to storage before it returns, so this call blocks the calling thread.
		e.commit();
	}

	/**
	 * unitType must be between 0 and 4; any other value throws an index exception.
	 */
	public int getUnitForType(int unitType) {
		return _units[unitType];
	}

	/**
	 * The unit id comes first and the unit type second.
	 */
	public void setUnitForType(int unitId, int unitType) {
		_units[unitType] = unitId;
	}

	public double getComfortableValue(int forecastType) {
		return _comfortableValues[forecastType];
	}

	public void setComfortableValue(double baseValue, int forecastType) {
		_comfortableValues[forecastType] = baseValue;
	}

	public int getComfortableValueX100(int forecastType) {
		// Rounded to the nearest integer: a comfortable value of 2.5 gives 250.
		return (int) Math.round(_comfortableValues[forecastType] * 100);
	}

	public double getComfortableWaveHeight() {
		return _comfortableWaveHeight;
	}

	public void setComfortableWaveHeight(double metres) {
		_comfortableWaveHeight = metres;
	}

	public int getComfWaveHeightX100() {
		return (int) Math.round(_comfortableWaveHeight * 100);
	}

	public boolean getDisableWeatherShading() {
		return _disableWeatherShading;
	}

	public void setDisableWeatherShading(boolean disable) {
		_disableWeatherShading = disable;
	}

	public double getThresholdForNmeaAlarm(int flag) {
		return _thresholds[flag];
	}

	public void setThresholdForNmeaAlarm(int flag, double baseValue) {
		_thresholds[flag] = baseValue;
	}

	public String getGribTilesetJsonFilePath(int forecastType) {
		String name = MapConsts.WeatherForecastConsts.getForecastTypeToName(forecastType);
		return filesDir() + "/grib/" + name.toLowerCase(Locale.US) + ".json";
	}

	public String getLakeTempTileJsonFilePath() {
		return filesDir() + "/laketemp.json";
	}

	public String getBaseMapSourcesFilePath() {
		return filesDir() + "/basemaps.json";
	}

	private String filesDir() {
		return _context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Name of the chosen unit of a unit type.
	 */
	private String unitName(int unitType) {
		Vector units = UnitUtilPptg.getSupportedUnitsForType(unitType);
		for (int i = 0; i < units.size(); i++) {
			Pair<Integer, String> unit = (Pair<Integer, String>) units.elementAt(i);
			// Returns "" when the chosen id is not among the units this type supports.
			if (unit.first.intValue() == _units[unitType]) return unit.second;
		}
		return "";
	}

	/**
	 * A base-unit value in the chosen unit of a unit type.
	 */
	private double inChosenUnit(double baseValue, int unitType) {
		return UnitUtilPptg.convertValueAcrossUnits(baseValue,
				UnitUtilPptg.getBaseUnitForThisUniType(unitType), _units[unitType], unitType);
	}

	public String getSpeed(double metresPerSecond) {
		return String.format(Locale.US, "%.1f", inChosenUnit(metresPerSecond, 1));
	}

	public String getSpeedUnits() {
		return unitName(1);
	}

	public String getDepthUnitName() {
		return unitName(4);
	}

	public String getDepthWithUnit(double metres) {
		return String.format(Locale.US, "%.1f %s", inChosenUnit(metres, 4), unitName(4));
	}

	public String getUnitName(int forecastType) {
		// Only forecast types 2 to 5 have a unit type; types 0 and 1 map to -1, which fails the
		// lookup.
		return unitName(PPTG_UNIT_TYPES[forecastType]);
	}

	public String getPredictionWithUnit(double baseValue, int forecastType) {
		int unitType = PPTG_UNIT_TYPES[forecastType];
		return String.format(Locale.US, "%.1f %s", inChosenUnit(baseValue, unitType), unitName(unitType));
	}

	public String getBearing(double degrees) {
		// Rounds to whole degrees: 45.6 gives "46" followed by the degree sign.
		return String.format(Locale.US, "%.0f\u00b0", degrees);
	}

	public String getBaseMapSourceKey() {
		return _baseMapSourceKey;
	}

	public void setBaseMapSourceKey(String key) {
		_baseMapSourceKey = key;
	}

	public String getLastNmeaHost() {
		return _lastNmeaHost;
	}

	public int getLastNmeaPort() {
		return _lastNmeaPort;
	}

	/**
	 * Host and port are set together and are kept only once savePreferences runs.
	 */
	public void setLastNmeaConnection(String host, int port) {
		_lastNmeaHost = host;
		_lastNmeaPort = port;
	}

	public String getServerBaseUrl() {
		return _serverBaseUrl;
	}

	public void setServerBaseUrl(String url) {
		_serverBaseUrl = url;
	}
}
