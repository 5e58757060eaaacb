/*
 * Fetches the forecast tileset JSON for one forecast type, turns its prediction-time table into a
 * vector of triplets and hands that vector to a listener on the UI thread. fetch shows a
 * cancellable progress dialog and runs fetchOverNetwork on a new thread. setUrlData parses the
 * downloaded data, saves it to the per-type file and clears the prediction cache when the update
 * time differs from the saved copy. If the download fails, the saved file is parsed instead, so a
 * stored table can still be shown. PostTileJsonVerify then reports the times, or it shows an error
 * dialog whose button reports GribTileSetError.
 */
package milator.grib_supp;

import android.content.DialogInterface;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import milator.appirater.FeatureFlag;
import milator.routeimport.RouteDbOperation;
import milator.storage.RestUrls;
import milator.storage.TrackStorePreferences;
import milator.util.Cancellable;
import milator.util.FileUtil;
import milator.util.HttpUtil;
import milator.util.MapConsts;
import milator.util.Pair;
import milator.util.StringUtil;
import milator.util.Triplet;
import milator.view.ActivityWithBuiltInDialogs;

class GetGribTilesetJson {
	/**
	 * Status codes for tilesetErrorStatus; in this class, the failure dialog's button sends
	 * GribTileSetError.
	 */
	static final int GribTileSetSuccess = 0;
	static final int GribTileSetError = 1;
	static final int GribDownloadCancelled = 2;
	
	interface GetGribTilesetJsonListener {
		public void predictionTimeColumnArray(Vector predTimes);
		public void tilesetErrorStatus(int error);
	}
	
	/**
	 * Set from the dialog's cancel and checked only in PostTileJsonVerify, so a fetch already
	 * under way still finishes and may still write the file.
	 */
	private boolean _cancelled = false;
	private GetGribTilesetJsonListener _listener;
	private ActivityWithBuiltInDialogs _activity;
	private int _forecastType;
	
	// When set, only prediction times from now up to 75 hours into the future are kept.
	private static boolean s_keepOnlyFuturePreds = true;
	
	/**
	 * Returns a Pair of a vector of Triplet(seconds as a Long, second column string, third column
	 * string or null) and the updateTime string, or "" if it is absent. It returns null when the
	 * text does not parse or the prediction key is missing.
	 */
	private static Pair parseGribTilesetJson(String gribDataStr, int forecastType) {
		try {
			JSONObject obj = new JSONObject(gribDataStr);
			Vector predictionTimes = null;
			JSONArray predictionTimeColumnArray = obj.getJSONArray(MapConsts.WeatherForecastConsts.getPredColMapKeyInJson(forecastType));
			if (predictionTimeColumnArray != null) {
				long seconds = System.currentTimeMillis() / 1000;
				// 72 + 3 hours is 270000 seconds, so with the clock at 1000000 the last time kept
				// is 1270000.
				long lastSecondShown = seconds + 72*60*60 + 3*60*60;

				predictionTimes = new Vector();
				int len = predictionTimeColumnArray.length();
				
				for (int i=0; i<len; i++) {
					JSONArray array = predictionTimeColumnArray.getJSONArray(i);
					String secondsStr = array.getString(0);
					String pptgTime = array.getString(1);
					String modelIndicatorStr = null;
					if (array.length() >= 3) {
						modelIndicatorStr = array.getString(2);
					}
				
					long predColSeconds = Long.parseLong(secondsStr);
					if (s_keepOnlyFuturePreds) {
						// Rows are expected in time order: earlier rows are skipped, and the first
						// row past the window ends the loop, so later rows are never read.
						if (predColSeconds < seconds) continue;
						if (predColSeconds > lastSecondShown) break;
					}
					Triplet predColTriplet = new Triplet(predColSeconds, pptgTime, modelIndicatorStr);
					predictionTimes.addElement(predColTriplet);
				}
			}
			
			String gribLastUpdateTime = "";
			if (obj.has("updateTime")) {
				gribLastUpdateTime = obj.getString("updateTime");
			}
			
			if (predictionTimes != null) {
				Pair resultPair = new Pair(predictionTimes, gribLastUpdateTime);
				return resultPair;
			}
		}
		catch (Exception e) {
		}
		
		return null;	
	}
	
	/**
	 * Reads the update time from the saved file, or returns "" when the file is missing or does
	 * not parse. A fresh download with an updateTime therefore counts as changed when no valid
	 * saved copy exists.
	 */
	private static String getLastUpdateTime(int forecastType) {
		String ns = "";
		try {
			TrackStorePreferences trackStorePreferences = TrackStorePreferences.getInstance();
			String fileUrl = trackStorePreferences.getGribTilesetJsonFilePath(forecastType);
		
			String fileText = FileUtil.readBlcTextFromFile(fileUrl);
			if (fileText != null) {
				Pair resultPair = parseGribTilesetJson(fileText, forecastType);
				if (resultPair != null) {
					ns = (String)(resultPair.second);
				}
			}
		}
		catch (Exception e) {
			// swallow
		}
		return ns;
	}
	
	private void fetchOverNetwork() {
		boolean err = false;
		String errStr = "";
		byte blcData [] = null;
		
		try {
			RestUrls u = RestUrls.getInstance();
			String url = u.getWindGribTilesetJsonUrl(_forecastType);
			
			HttpUtil hUtil = new HttpUtil();
	
			// The fetch runs on the background thread, and any exception turns into the error path
			// below.
			blcData = hUtil.fetchUrlData(url);
		}
		catch (Exception e) {
			err = true;
			errStr = e.toString();
		}
		setUrlData(blcData, err, errStr);
	}
	
	private void setUrlData(byte gribData [], boolean err, String errStr) {
		
		Vector predictionTimes = null;
		boolean gribLastUpdateTimeChanged = false;
		String ns = "";
		String gribLastUpdateTime = "";

		if (err) {
			// On a failed download the saved file is parsed instead; if it yields times, the error
			// is cleared and the stored times are reported as a success, with nothing written or
			// deleted.
			if (errStr == null) errStr = "";
			
			// try reading it off the disk
			try {
				TrackStorePreferences trackStorePreferences = TrackStorePreferences.getInstance();
				String fileUrl = trackStorePreferences.getGribTilesetJsonFilePath(_forecastType);
			
				String fileText = FileUtil.readBlcTextFromFile(fileUrl);
				if (fileText != null) {
					Pair resultPair = parseGribTilesetJson(fileText, _forecastType);
					if (resultPair != null) {
						predictionTimes = (Vector)(resultPair.first);
					}
				}
				if (predictionTimes != null) {
					err = false;
					errStr = "";
				}
			}
			catch (Exception e) {
				// swallow
			}
		}
		else {
			try {
				ns = StringUtil.BlcDataToNsString(gribData);

				Pair resultPair = parseGribTilesetJson(ns, _forecastType);
				if (resultPair != null) {
					predictionTimes = (Vector)(resultPair.first);
					gribLastUpdateTime = (String)(resultPair.second);
				}
			}
			catch (Exception e) { } // swallow
		
			if (predictionTimes == null) {
				err = true;
				errStr = "Wind Grib Json is invalid.";
			}
			else { // successfully parsed. Write it to a file for later usage
				try {
					// The comparison must come before the write, because writing replaces the
					// saved update time.
					gribLastUpdateTimeChanged = !getLastUpdateTime(_forecastType).equals(gribLastUpdateTime);
					TrackStorePreferences trackStorePreferences = TrackStorePreferences.getInstance();
					String fileUrl = trackStorePreferences.getGribTilesetJsonFilePath(_forecastType);
					// The raw text is saved rather than the filtered times, so each later parse
					// filters again against the clock at that moment.
					FileUtil.writeBlcTextToFile(fileUrl, ns);
					if (gribLastUpdateTimeChanged) {
						deleteWindPredictionCache();
					}
				}
				catch (Exception e) {
					// A failure while comparing or saving turns the result into an error even
					// though parsing succeeded, so the listener does not get the times.
					err = true;
					errStr = e.toString();
				}
			}
		}

		final boolean errf = err;
		final String errStrf = errStr;
		
		final Vector predTimes = predictionTimes;
		// Post the result back to main thread
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				PostTileJsonVerify(errf, errStrf, predTimes);
			}
		});
	}
	
	private DialogInterface.OnClickListener _callbackOnFailure = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				_activity.removeManagedDialog(1);
			} catch (Exception e) {
			}
			
			if (_listener != null) {
				_listener.tilesetErrorStatus(GribTileSetError);
			}
		}
	};
	
	/**
	 * Times reach the listener only on success, and nothing is shown or reported after a cancel.
	 */
	void PostTileJsonVerify(boolean err, String errStr, Vector predTimes) {
		// After a cancel nothing is shown or reported; cancelFetchOverNetwork has already removed
		// the progress dialog.
		if (_cancelled) return;
		try {
			_activity.removeManagedDialog(0);
		} catch (Exception e) {
		}

		boolean success = false;
		if (err) {
			String title = "Error Fetching Wind Grib Json.";
			_activity.prepareInfoDialog(title, errStr, _callbackOnFailure);
			_activity.showDialog(1);
		}
		else {
			// The rating event is recorded only on success.
			_activity.significantEventForRating(FeatureFlag.WIND_OVERLAY_ENABLED, false);
			success = true;
		}
		
		if ((_listener != null) && success) {
			_listener.predictionTimeColumnArray(predTimes);
		}
	}
	
	private Cancellable _cancelJsonDownload = new Cancellable() {
		public void cancel() {
			cancelFetchOverNetwork();
		}
	};
	private void cancelFetchOverNetwork() {
		_cancelled = true;
		
		try {
			_activity.removeManagedDialog(0);
		} catch (Exception e) {
		}
	}
	/**
	 * The forecast types 0 and 1 and precipitation types each pick their own operation code; any
	 * other type leaves -1, which is still passed to RouteDbOperation, and run is called directly
	 * on the current thread.
	 */
	private void deleteWindPredictionCache() {
		// pick the cache delete operation for the forecast type
		int opCode = -1;
		if (0 == _forecastType) {
			opCode = 12;
		}
		else if (1 == _forecastType) {
			opCode = 13;
		}
		else if (MapConsts.WeatherForecastConsts.isPptgForecastType(_forecastType)) {
			opCode = 15;
		}
		
		RouteDbOperation op = new RouteDbOperation(opCode, null);
		op.run();
	}
	
	GetGribTilesetJson(ActivityWithBuiltInDialogs activity, GetGribTilesetJsonListener listener, int forecastType) {
		_activity = activity;
		_listener = listener;
		_forecastType = forecastType;
	}
	
	void fetch() {
		// The title includes the display name of the forecast type; the dialog's Cancellable sets
		// _cancelled through cancelFetchOverNetwork.
		String title = "Fetching " + MapConsts.WeatherForecastConsts.getForecastTypeToName(_forecastType) + " Prediction Data...";
		_activity.prepareCancellableDialog(title, title, _cancelJsonDownload);
		_activity.showDialog(0);
		// Network access and parsing happen off the UI thread, and setUrlData posts the outcome
		// back through runOnUiThread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				fetchOverNetwork();
			}
		});
		thread.start();
	}
}
