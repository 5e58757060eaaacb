/*
 * A type goes through two steps: stopAndStartOrTogglePrediction records it as _pendingType and
 * fetches its tileset JSON, then predictionTimeColumnArray lists the times and
 * showWindPredictionsAtIndex builds the overlay for the chosen one, making it _shownType. The
 * Vector of prediction times is kept, so a map tap and a style resume can build column names from
 * it and the shown index.
 */
package milator.grib_supp;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapViewConsts;
import com.mapbox.services.commons.geojson.Feature;

import java.util.List;
import java.util.Vector;

import milator.mbglintf.TrackListScreenNavigator;
import milator.util.MapConsts;
import milator.util.Triplet;
import milator.view.ActivityWithBuiltInDialogs;

/**
 * Shows one forecast overlay at a time: fetches the prediction times of a type, lists them, draws
 * the chosen one, shows the forecast at a tapped location and draws the same time again after a
 * style reset.
 */
public class GribOverlayController implements GetGribTilesetJson.GetGribTilesetJsonListener {
	private TrackListScreenNavigator _trackNavigator;
	/**
	 * null when no overlay is shown.
	 */
	private GribMapOverlay _overlay = null;
	private int _shownType;
	/**
	 * The type being fetched or chosen from; -1 after a fetch error.
	 */
	private int _pendingType = -1;
	private int _shownIndex;
	/**
	 * Triplets whose first element is the forecast time in seconds, used to name the data columns.
	 */
	private Vector _predTimes;

	public GribOverlayController(TrackListScreenNavigator trackNavigator) {
		_trackNavigator = trackNavigator;
	}

	private ActivityWithBuiltInDialogs getActivity() {
		return (ActivityWithBuiltInDialogs) _trackNavigator.getContext();
	}

	public void stopAndStartOrTogglePrediction(int forecastType) {
		// Checked before the overlay is freed: the same type again only turns it off, while
		// another type replaces it. With type A shown, passing A leaves nothing shown; passing B
		// frees A and fetches B.
		boolean wasShown = isForecastOverlayOn(forecastType);
		if (_overlay != null) {
			_overlay.deallocObject();
			_overlay = null;
		}
		if (!wasShown) {
			_pendingType = forecastType;
			new GetGribTilesetJson(getActivity(), this, forecastType).fetch();
		}
	}

	public void predictionTimeColumnArray(Vector predTimes) {
		_predTimes = predTimes;
		AvailablePredictionTimesBuilder builder = new AvailablePredictionTimesBuilder(_trackNavigator);
		builder.buildView(predTimes, _pendingType);
		String name = MapConsts.WeatherForecastConsts.getForecastTypeToName(_pendingType);
		getActivity().prepareDialogWithCustomView_1(name + " Prediction Times", builder.getView());
		getActivity().showDialog(11);
	}

	public void tilesetErrorStatus(int error) {
		_pendingType = -1;
	}

	public void showWindPredictionsAtIndex(int index) {
		getActivity().removeManagedDialog(11);
		_overlay = new GribMapOverlay(_trackNavigator, _pendingType);
		_shownType = _pendingType;
		_shownIndex = index;
		showShownTime();
	}

	private Number getSeconds(int index) {
		return (Number) ((Triplet) _predTimes.elementAt(index)).first;
	}

	private void showShownTime() {
		Number seconds = getSeconds(_shownIndex);
		// Column names join a prefix to the seconds: 3600 gives d3600 and v3600.
		_overlay.addPredictionsForThetaColumn("d" + seconds, "v" + seconds);
	}

	public boolean isForecastOverlayOn(int forecastType) {
		// _shownType keeps its last value after the overlay is freed, so the null check has to
		// come first.
		return _overlay != null && forecastType == _shownType;
	}

	public boolean isAnyForecastOverlayOn() {
		return _overlay != null;
	}

	/**
	 * Shows every prediction time of the first forecast feature under the point.
	 */
	public void mapClicked(PointF point) {
		if (_overlay == null) {
			return;
		}
		List<Feature> features = _trackNavigator.getMapboxMap().queryRenderedFeatures(point, _overlay.layerIdsToSearch());
		if (features.isEmpty()) {
			return;
		}
		Vector timeStamps = new Vector();
		// Each entry holds the seconds and both column names, v first, so the dialog can read
		// every time for the tapped feature.
		for (int i = 0; i < _predTimes.size(); ++i) {
			Number seconds = getSeconds(i);
			timeStamps.addElement(new Triplet(seconds, "v" + seconds, "d" + seconds));
		}
		WindPredictionAtLocationBuilder builder = new WindPredictionAtLocationBuilder(_trackNavigator);
		builder.buildView(features.get(0), timeStamps, _shownType);
		String name = MapConsts.WeatherForecastConsts.getForecastTypeToName(_shownType);
		getActivity().prepareDialogWithCustomView_1(name + " Prediction at Location", builder.getView());
		getActivity().showDialog(11);
	}

	public void showWindLegend() {
		WindLegendBuilder builder = new WindLegendBuilder(_trackNavigator.getContext());
		builder.buildView();
		getActivity().prepareDialogWithCustomView_2("Wind Legend", builder.getView());
		getActivity().showDialog(12);
	}

	public void mapViewStyleCallback(int flag) {
		if (_overlay == null) {
			return;
		}
		if (flag == MapViewConsts.MapViewPauseBeforeStyleReset) {
			_overlay.mapViewPausedForStyleReset();
		} else if (flag == MapViewConsts.MapViewResumeAfterStyleReset) {
			// Redrawn at _shownIndex, so the map shows the same time as before the reset.
			_overlay.mapViewResumedAfterStyleReset();
			showShownTime();
		}
	}
}
