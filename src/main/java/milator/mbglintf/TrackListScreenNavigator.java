/*
 * The navigator registers itself for style callbacks and map clicks, then creates the
 * GribOverlayController and an OverlayManager for the same MapView. Style resets are forwarded to
 * the controller and re-add the lake layer when it was on, map taps go to the controller, and
 * location fixes move to the UI thread and are joined into one polyline through the
 * OverlayManager. The lake overlay turns on only after its tile JSON has been downloaded and
 * verified.
 */
package milator.mbglintf;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapViewConsts;
import com.mapbox.mapboxsdk.maps.MapViewUpdatedListener;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OverlayManager;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.VectorSource;

import milator.backgroundmaps.BaseMapSources;
import milator.grib_supp.DownloadAndVerifyJsonUtil;
import milator.grib_supp.GribOverlayController;
import milator.storage.RestUrls;
import milator.storage.TrackStorePreferences;
import milator.view.ActivityWithBuiltInDialogs;

/**
 * Joins the map screen to its overlays: the forecast overlay (through GribOverlayController), the
 * lake temperature overlay and the boat's track drawn from location fixes.
 */
public class TrackListScreenNavigator implements MapViewUpdatedListener, MapboxMap.OnMapClickListener, LocationListener {
	private static final String LAKE_TEMP_LAYER_ID = "blc_laketemp_layer";

	private ActivityWithBuiltInDialogs _activity;
	private MapView _mapView;
	private GribOverlayController _gribController;
	/**
	 * Registers itself with the MapView in its constructor, so it takes the track polyline off the
	 * map and redraws it around style resets on its own.
	 */
	private OverlayManager _overlayManager;
	private boolean _lakeTempsOn = false;
	/**
	 * The track polyline, created with the second fix; -1 before.
	 */
	private int _trackId = -1;
	/**
	 * The previous fix, which is the start of the next track segment.
	 */
	private Location _lastFix = null;

	public TrackListScreenNavigator(ActivityWithBuiltInDialogs activity, MapView mapView) {
		_activity = activity;
		_mapView = mapView;
		_mapView.addMapViewUpdatedListener(this);
		getMapboxMap().addOnMapClickListener(this);
		_gribController = new GribOverlayController(this);
		_overlayManager = new OverlayManager(mapView);
	}

	public Context getContext() {
		return _activity;
	}

	public MapboxMap getMapboxMap() {
		return _mapView.getMapboxMap();
	}

	/**
	 * Loads the style of the saved base map; the style reset brings back what was shown.
	 */
	public void restartMap() {
		// A key missing from the available sources falls back to the built-in style url.
		_mapView.setStyleUrl(BaseMapSources.getInstance().getStyleUrl(TrackStorePreferences.getInstance().getBaseMapSourceKey()));
	}

	public void stopAndStartOrTogglePrediction(int forecastType) {
		_gribController.stopAndStartOrTogglePrediction(forecastType);
	}

	public void showWindPredictionsAtIndex(int index) {
		_gribController.showWindPredictionsAtIndex(index);
	}

	public void showWindLegend() {
		_gribController.showWindLegend();
	}

	public boolean isForecastOverlayOn(int forecastType) {
		return _gribController.isForecastOverlayOn(forecastType);
	}

	public boolean isAnyForecastOverlayOn() {
		return _gribController.isAnyForecastOverlayOn();
	}

	public void mapViewStyleCallback(int flag) {
		_gribController.mapViewStyleCallback(flag);
		// The lake source and layer are added again after each reset while the flag is on; the
		// reset itself leaves the flag unchanged.
		if (flag == MapViewConsts.MapViewResumeAfterStyleReset && _lakeTempsOn) {
			addLakeTempsOverlay();
		}
	}

	public void mapViewUpdated() {
		// Nothing to redraw here: the overlays come back in mapViewStyleCallback.
	}

	public void onMapClick(PointF point) {
		_gribController.mapClicked(point);
	}

	public boolean isLakeTempOverlayOn() {
		return _lakeTempsOn;
	}

	public void toggleLakeTempsOverlay() {
		if (_lakeTempsOn) {
			// The layer is removed first, then the source it reads from.
			getMapboxMap().removeLayer(LAKE_TEMP_LAYER_ID);
			getMapboxMap().removeSource(MapViewConsts.BLCWEATHER_SOURCE_NAME);
			_lakeTempsOn = false;
		} else {
			// Turning on is asynchronous: the flag is set only in the download callback and stays
			// false if the download fails.
			new DownloadAndVerifyJsonUtil(_activity, _lakeTempsDownloaded, RestUrls.getInstance().getLakeTempTileJsonUrl(),
					TrackStorePreferences.getInstance().getLakeTempTileJsonFilePath(), "Lake Temperature").execute();
		}
	}

	private DownloadAndVerifyJsonUtil.DownloadAndVerifyJsonUtilListener _lakeTempsDownloaded = new DownloadAndVerifyJsonUtil.DownloadAndVerifyJsonUtilListener() {
		public void jsonDownloadedAndVerified(boolean success) {
			if (success) {
				addLakeTempsOverlay();
				_lakeTempsOn = true;
			}
		}
	};

	/**
	 * A vector source over the saved tile JSON and one layer with the temperature of each lake.
	 */
	private void addLakeTempsOverlay() {
		// The source reads the file the download just wrote, through a file url.
		String url = "file://" + TrackStorePreferences.getInstance().getLakeTempTileJsonFilePath();
		getMapboxMap().addSource(new VectorSource(MapViewConsts.BLCWEATHER_SOURCE_NAME, url));
		SymbolLayer layer = new SymbolLayer(LAKE_TEMP_LAYER_ID, MapViewConsts.BLCWEATHER_SOURCE_NAME);
		layer.setSourceLayer("lake_temps");
		// Each symbol shows the feature's temp property as its text.
		layer.setProperties(
				PropertyFactory.textField("{temp}"),
				PropertyFactory.textSize(12.0f)
				);
		getMapboxMap().addLayer(layer);
	}

	/**
	 * Called from the reader thread; each fix after the first extends the track from the previous
	 * one.
	 */
	public void onLocationChanged(final Location location) {
		// Drawing the track touches the map, so the fix is handed to the UI thread.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				addFixToTrack(location);
			}
		});
	}

	private void addFixToTrack(Location fix) {
		if (_lastFix != null) {
			if (_trackId == -1) {
				// Created lazily, so a single fix never leaves an empty polyline.
				_trackId = _overlayManager.createPolyline();
			}
			float[] xy = new float[]{(float) _lastFix.getLongitude(), (float) _lastFix.getLatitude(),
					(float) fix.getLongitude(), (float) fix.getLatitude()};
			// Four floats, longitude then latitude for each end: fixes at (8.5, 47.3) and (8.6,
			// 47.4) give {8.5, 47.3, 8.6, 47.4}.
			_overlayManager.addLineSegment(_trackId, xy, 4, true, null);
		}
		_lastFix = fix;
	}

	public void onStatusChanged(String provider, final int status, Bundle extras) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Any status other than the two checked below is reported as out of service.
				String text = "GPS Out of Service";
				if (status == LocationProvider.AVAILABLE) {
					text = "GPS Available";
				} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
					text = "GPS Temporarily Unavailable";
				}
				Toast.makeText(_activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
