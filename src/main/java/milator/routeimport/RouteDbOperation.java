package milator.routeimport;

import android.database.sqlite.SQLiteDatabase;

import com.mapbox.mapboxsdk.maps.MapViewConsts;

import java.io.File;

import milator.storage.TrackStorePreferences;

/**
 * One operation on the app's tile cache, run on the calling thread. Op codes 12, 13 and 15 delete
 * the cached prediction tiles of the wind, wave and pptg sources.
 */
public class RouteDbOperation implements Runnable {
	public interface RouteDbOperationListener {
		void routeDbOperationFinished(int opCode, boolean success);
	}

	private int _opCode;
	private RouteDbOperationListener _listener;

	public RouteDbOperation(int opCode, RouteDbOperationListener listener) {
		_opCode = opCode;
		_listener = listener;
	}

	public void run() {
		String source = null;
		if (_opCode == 12) {
			source = MapViewConsts.BLCWIND_SOURCE_NAME;
		} else if (_opCode == 13) {
			source = MapViewConsts.BLCWAVE_SOURCE_NAME;
		} else if (_opCode == 15) {
			source = MapViewConsts.BLCPPTG_SOURCE_NAME;
		}

		boolean success = false;
		if (source != null) {
			try {
				SQLiteDatabase db = openTileCache();
				db.delete("tiles", "source = ?", new String[]{source});
				db.close();
				success = true;
			}
			catch (Exception e) {
			}
		}
		if (_listener != null) {
			_listener.routeDbOperationFinished(_opCode, success);
		}
	}

	/**
	 * Opens the tile cache database, creating it and its table when missing.
	 */
	public static SQLiteDatabase openTileCache() {
		File file = TrackStorePreferences.getInstance().getContext().getDatabasePath("tilecache.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS tiles (source TEXT, z INTEGER, x INTEGER, y INTEGER, data BLOB)");
		return db;
	}
}
