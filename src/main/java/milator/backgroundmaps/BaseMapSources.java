package milator.backgroundmaps;

import com.mapbox.mapboxsdk.maps.MapViewConsts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

import milator.storage.TrackStorePreferences;
import milator.util.FileUtil;
import milator.util.Triplet;

/**
 * The base maps to choose from, as Triplets of key, name and style url: the built-in map, then
 * those of the downloaded list file, then an entry (no style) that refreshes the list.
 */
public class BaseMapSources {
	private static BaseMapSources _instance = null;

	private BaseMapSources() {
	}

	public static synchronized BaseMapSources getInstance() {
		if (_instance == null) {
			_instance = new BaseMapSources();
		}
		return _instance;
	}

	/**
	 * Reads the list file on every call, so a refresh shows at once.
	 */
	public Vector getAvailableSourceKeys() {
		Vector<Triplet<String, String, String>> v = new Vector<Triplet<String, String, String>>();
		v.addElement(new Triplet<String, String, String>("basemap", "Base Map", MapViewConsts.BLCWEATHER_URL));
		try {
			String text = FileUtil.readBlcTextFromFile(TrackStorePreferences.getInstance().getBaseMapSourcesFilePath());
			JSONArray sources = new JSONObject(text).getJSONArray("sources");
			for (int i = 0; i < sources.length(); i++) {
				JSONObject s = sources.getJSONObject(i);
				v.addElement(new Triplet<String, String, String>(s.getString("key"), s.getString("name"), s.getString("style")));
			}
		} catch (Exception e) {
			// A missing (text null) or unreadable file lists none of its entries.
			v.setSize(1);
		}
		v.addElement(new Triplet<String, String, String>("refresh_avail_sources", "Refresh Available Maps", null));
		return v;
	}

	public String getStyleUrl(String key) {
		for (Object o : getAvailableSourceKeys()) {
			Triplet t = (Triplet)o;
			if (t.first.equals(key) && t.third != null) {
				return (String)t.third;
			}
		}
		return MapViewConsts.BLCWEATHER_URL;
	}
}
