/*
 * Builds each weather server url by appending a fixed relative path to the base url, which is read
 * from TrackStorePreferences on every call. A changed base url therefore applies at once; it must
 * end in a slash.
 */
package milator.storage;

import java.util.Locale;

import milator.util.MapConsts;

/**
 * Urls of the weather server, all under the server base url of the preferences.
 */
public class RestUrls {
	private static final RestUrls _instance = new RestUrls();

	public static RestUrls getInstance() {
		return _instance;
	}

	private String base() {
		return TrackStorePreferences.getInstance().getServerBaseUrl();
	}

	public String getWindGribTilesetJsonUrl(int forecastType) {
		String name = MapConsts.WeatherForecastConsts.getForecastTypeToName(forecastType);
		// The name is lowercased with Locale.US, so the path is the same whatever the device
		// language.
		return base() + "grib/" + name.toLowerCase(Locale.US) + ".json";
	}

	public String getLakeTempTileJsonUrl() {
		return base() + "laketemp/tiles.json";
	}

	public String getBaseMapSourcesUrl() {
		return base() + "basemaps/sources.json";
	}
}
