/*
 * Draws a weather forecast layer on a Mapbox map for one forecast type, fixed when the object is
 * built. The constructor uploads arrow icons. addPredictionsForThetaColumn then drops the previous
 * layers and source, adds a vector source read from a local tileset JSON file, and builds style
 * layers. Wind gets one arrow layer per speed range; wave and the pptg types get a comfortable and
 * an uncomfortable label layer; each may also get a shading line layer first. Every layer id added
 * is kept in _windStyleLayers, so the removal methods and layerIdsToSearch can find the layers
 * again.
 */
package milator.grib_supp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Filter;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.VectorSource;

import java.util.Vector;

import milator.mbglintf.GetIconPaths;
import milator.mbglintf.TrackListScreenNavigator;
import milator.storage.TrackStorePreferences;
import milator.util.BitmapUtil;
import milator.util.IntPair;
import milator.util.MapConsts;

/**
 * This class handles creating symbol layers to represent weather forecasts
 * on the map screen.
 * 
 *
 */
class GribMapOverlay
{
	private TrackListScreenNavigator _trackNavigator;    	
	private MapboxMap _mapboxMap;
	/**
	 * Also the number of wind arrow images uploaded and removed for type 0, one per index from 0
	 * to 14.
	 */
	static int NUMBER_OF_LAYERS = 15;
	/**
	 * Ids of every layer this overlay has added to the map, shading layer included, in the order
	 * they were added.
	 */
	private Vector _windStyleLayers = null;
	private VectorSource _currSource;
	/**
	 * Array reused by layerIdsToSearch, so callers share it and see it overwritten on the next
	 * call.
	 */
	private String[] _layeridnames = null;
	private int _forecastType;

	private static final String WIND_ARROW_IMAGE_ID = "blc_windarrow";
	private static final String WAVE_ARROW_IMAGE_ID = "blc_wavearrow";

	private static final String s_encrKeyWindSource = 
		"<ENCRYPTION_KEY>";
	private static final String s_encrWindJson = 
		"0x54,0x68,0x69,0x73,0x20,0x69,0x73,0x20";

	/**
	 * Builds the image id from the arrow prefix and the layer index, e.g. layer 3 of type 0 gives
	 * "blc_windarrow_3". Any type other than 0 or 1 gets an empty string, so no uploaded image
	 * matches it.
	 */
	static String getImageIdForLayer(int layerId, int forecastType)
	{
		if (forecastType == 0) {
			return (WIND_ARROW_IMAGE_ID + "_" + String.valueOf(layerId));
		} else if (forecastType == 1) {
			return (WAVE_ARROW_IMAGE_ID + "_" + String.valueOf(layerId));
		}
		return "";
	}

	GribMapOverlay(TrackListScreenNavigator trackNavigator, int forecastType)
	{
		_trackNavigator = trackNavigator;
		_forecastType = forecastType;
		_mapboxMap = trackNavigator.getMapboxMap();
		_currSource = null;
		// Images are registered with the map before any layer that names them is added.
		uploadWindImages();
	}

	/**
	 * Wind (type 0) uploads one icon per index; wave (type 1) uploads a single icon under index 0;
	 * any other type uploads nothing.
	 */
	private void uploadWindImages()
	{
		Context graphicsContext = _trackNavigator.getContext();
		if (_forecastType == 0) {
			for (int index = 0; index < NUMBER_OF_LAYERS; ++index) {
				float density = GetIconPaths.get_gribwind_icon_density();
				Bitmap bitmap = BitmapUtil.getBitmapFromAsset(
						graphicsContext, GetIconPaths.get_gribwind_icon_path(index));
				String imageid = GribMapOverlay.getImageIdForLayer(index, _forecastType);
				_mapboxMap.addImageWithDensity(imageid, bitmap, density);
			}
		} else if (_forecastType == 1) {
			float density = GetIconPaths.get_gribwave_icon_density();
			Bitmap bitmap = BitmapUtil.getBitmapFromAsset(
					graphicsContext, GetIconPaths.get_gribwave_icon_path(0));
			String imageid = GribMapOverlay.getImageIdForLayer(0, _forecastType);
			_mapboxMap.addImageWithDensity(imageid, bitmap, density);
		}
	}

	/**
	 * Use the forecast type to get the id for the json source that has the forecast data
	 */
	private String getSourceIdentifier()
	{
		return MapConsts.WeatherForecastConsts.getSourceNameForForecastType(_forecastType);
	}

	/**
	 * The source id comes from the forecast type, which is the same id the style layers pass as
	 * their source name, so the layers bind to this source.
	 */
	private void addWindSource()
	{
		String sUri = "file://" + 
		TrackStorePreferences.getInstance().getGribTilesetJsonFilePath(_forecastType);
		String jsonId = getSourceIdentifier();
		VectorSource src = new VectorSource(jsonId, sUri);
		src.setTileFetchMode(MapView.TILE_FETCH_MODE_HYBRID);
		src.setEncrKeys(s_encrKeyWindSource, s_encrWindJson); 
		_mapboxMap.addSource(src);
		_currSource = src;
	}

	/**
	 * Uses the same per-type image counts as uploadWindImages, so every image it uploaded is
	 * removed.
	 */
	private void removeWindImages()
	{
		int nLayers = 0;
		if (_forecastType == 0) {
			nLayers = GribMapOverlay.NUMBER_OF_LAYERS;
		} else if (_forecastType == 1) {
			nLayers = 1;
		}
		for (int index = 0; index < nLayers; ++index) {
			String imageid = GribMapOverlay.getImageIdForLayer(index, _forecastType);
			_mapboxMap.removeImage(imageid);
		}
	}

	/**
	 * The map is only asked to remove the source when this object added one, so a repeated call
	 * does nothing.
	 */
	private void removeExistingSource()
	{
		String jsonId = getSourceIdentifier();
		if (_currSource != null) {
			_mapboxMap.removeSource(jsonId);
		}
		_currSource = null;
	}

	private void removeExistingSourceAndImages()
	{
		removeExistingSource();
		removeWindImages();
	}

	/**
	 * Builds one arrow layer per wind speed range, each showing its own image and rotated by the
	 * angle column. The layers must not overlap in value, so each feature is drawn by exactly one
	 * layer.
	 */
	private void addWindStyleLayers(String angleColumnName, String colnName)
	{
		Vector rangevect = WindRanges.getWindRangesMetersPersecX100();
		int nRanges = rangevect.size();
		// The id list is reset before addHeatmapForWeatherForecast runs, because that method
		// appends its id to this same vector.
		if (_windStyleLayers == null) {
			_windStyleLayers = new Vector(nRanges);
		} else {
			_windStyleLayers.removeAllElements();
		}
			
		boolean disableHeatMapLayer = TrackStorePreferences.getInstance().getDisableWeatherShading();

		if (!disableHeatMapLayer) {
			addHeatmapForWeatherForecast(colnName, "blc_windpred");
		}

		for (int index = 0; index < nRanges; ++index) {
			IntPair range = (IntPair) rangevect.elementAt(index);
			String layername = 
				MapConsts.WeatherForecastConsts.getStyleLayerIdForForecastType(_forecastType) + "_" + String.valueOf(index);
			_windStyleLayers.addElement(layername);
			SymbolLayer layer = new SymbolLayer(layername, 
					MapConsts.WeatherForecastConsts.getSourceNameForForecastType(_forecastType));
			layer.setSourceLayer("blc_windpred");
			String angleProp = "{" + angleColumnName + "}";
			layer.setProperties(
					PropertyFactory.iconImage(
							GribMapOverlay.getImageIdForLayer(index, _forecastType)),
					PropertyFactory.iconPadding(0.0f), 
					PropertyFactory.iconAllowOverlap(true),
					PropertyFactory.iconIgnorePlacement(true), 
					PropertyFactory.iconOptional(true),
					PropertyFactory.textOptional(true),
					PropertyFactory.iconAngle(angleProp),
					PropertyFactory.iconRotationAlignment("map")
					);

			// The last range has no upper bound. For example, with ranges (0,500) and (500,1000),
			// a value of 2000 still matches index 1.
			if (index == nRanges - 1) {
				layer.setFilter(Filter.gte(colnName, range.first)); 
			} else {
				layer.setFilter(Filter.all(
						Filter.gte(colnName, range.first),
						Filter.lt(colnName, range.second)));
			} 

			_mapboxMap.addLayer(layer);
		}
	}
	/**
	 * Builds two label layers split at the comfortable wave height: text color white with a black
	 * halo at or below it, a red halo above it. For example, with a comfort value of 150, a value
	 * of 150 gets black and 151 gets red.
	 */
	private void addWaveStyleLayers(String angleColumnName, String colnName)
	{
		if (_windStyleLayers == null) {
			_windStyleLayers = new Vector(2);
		} else {
			_windStyleLayers.removeAllElements();
		}
			
		TrackStorePreferences prefs = TrackStorePreferences.getInstance();
		boolean disableHeatMapLayer = prefs.getDisableWeatherShading();
		if (!disableHeatMapLayer) {
			addHeatmapForWeatherForecast(colnName, "blc_windpred");
		}
		int comfWaveHeightX100 = prefs.getComfWaveHeightX100();
		for (int index = 0; index < 2; ++index) {
			String layername = MapConsts.WeatherForecastConsts.getStyleLayerIdForForecastType(_forecastType) + "_" + String.valueOf(index);
			_windStyleLayers.addElement(layername);
			SymbolLayer layer = new SymbolLayer(layername, 
					MapConsts.WeatherForecastConsts.getSourceNameForForecastType(_forecastType));
			layer.setSourceLayer("blc_windpred");
			// The label is the column value followed by a fixed suffix letter.
			String sWaveLbl = "{" + colnName + "}I";
			layer.setProperties(
					PropertyFactory.textOptional(false),
					PropertyFactory.textFormat(sWaveLbl),
					PropertyFactory.textAllowOverlap(false), 
					PropertyFactory.textIgnorePlacement(false), 
					PropertyFactory.disableIntlVertChar(true), 
					PropertyFactory.textHaloWidth(1.0f), 
					PropertyFactory.textColor(Color.WHITE),
					PropertyFactory.textFont(new String[]{"osb"}),
					PropertyFactory.textSize(12.0f)
					);
			// Filter.has keeps features that lack the column out of both layers.
			if (index == 0) {
				layer.setFilter(
					Filter.all(Filter.has(colnName), Filter.lte(colnName, comfWaveHeightX100))); 
				layer.setProperties(
						PropertyFactory.textHaloColor(Color.BLACK)
						);
			} else if (index == 1) {
				layer.setFilter(
					Filter.all(Filter.has(colnName), Filter.gt(colnName, comfWaveHeightX100))); 
				layer.setProperties(
						PropertyFactory.textHaloColor(Color.RED)
						);
			}

			String angleProp = "{" + angleColumnName + "}";
			// Both text and icon are non-optional and may not overlap, so a feature is drawn only
			// where the label and the arrow can both be placed.
			layer.setProperties(
					PropertyFactory.iconImage(
							GribMapOverlay.getImageIdForLayer(0, _forecastType)),
					PropertyFactory.iconPadding(0.0f), 
					PropertyFactory.iconAllowOverlap(false),
					PropertyFactory.iconIgnorePlacement(false), 
					PropertyFactory.iconOptional(false),
					PropertyFactory.iconAngle(angleProp),
					PropertyFactory.iconRotationAlignment("map")
					);

			_mapboxMap.addLayer(layer);
		}
	}
	/**
	 * The shading layer fills grid lines with the pattern image named by the column value. Its id
	 * is appended to _windStyleLayers, so callers must have set up that vector first.
	 */
	private void addHeatmapForWeatherForecast(String columnName, String grid_layer)
	{
		String layername = "__ihmap__please_test_me" + 
		MapConsts.WeatherForecastConsts.getSuffixForHeatMapLayer(_forecastType);
		_windStyleLayers.addElement(layername);
		LineLayer layer = 
			new LineLayer(layername, getSourceIdentifier());
		layer.setSourceLayer(grid_layer);
		layer.setProperties(
				PropertyFactory.linePattern("{" + columnName + "}")
				);
		_mapboxMap.addLayer(layer);
	}
	
	/*
	 * The pptg forecast works pretty much in the same way as the
	 * wave/swellheight forecast does, with a color shown for
	 * values that are comfortable and other colors shown for uncomfortable
	 * values.
	 */
	private void addPptgStyleLayers(String columnName)
	{
		if (_windStyleLayers == null) {
			_windStyleLayers = new Vector(2);
		} else {
			_windStyleLayers.removeAllElements();
		}
			
		TrackStorePreferences prefs = TrackStorePreferences.getInstance();
		boolean disableHeatMapLayer = prefs.getDisableWeatherShading();
		if (!disableHeatMapLayer) {
			addHeatmapForWeatherForecast(columnName, "blc_windpred");
		}
		// One comfort threshold is read per forecast type.
		int comfortValX100 = prefs.getComfortableValueX100(_forecastType);
		for (int index = 0; index < 2; ++index) {
			String layername = MapConsts.WeatherForecastConsts.getStyleLayerIdForForecastType(_forecastType)
			+ "_" + String.valueOf(index);
			_windStyleLayers.addElement(layername);
			SymbolLayer layer = new SymbolLayer(layername, 
					MapConsts.WeatherForecastConsts.getSourceNameForForecastType(_forecastType));
			layer.setSourceLayer("blc_windpred");
			// the label gets a suffix letter that depends on the forecast type
			String sWaveLbl = "{" + columnName + "}";
			if (_forecastType == 3) {
		    	sWaveLbl = "{" + columnName + "}P";
			} else if (_forecastType == 4) {
		    	sWaveLbl = "{" + columnName + "}T";
			} else if (_forecastType == 5) {
		    	sWaveLbl = "{" + columnName + "}S";
			} else if (_forecastType == 2) {
		    	sWaveLbl = "{" + columnName + "}M";
			}

			layer.setProperties(
					PropertyFactory.textOptional(true),
					PropertyFactory.textFormat(sWaveLbl),
					PropertyFactory.textAllowOverlap(false), 
					PropertyFactory.textIgnorePlacement(false), 
					PropertyFactory.disableIntlVertChar(true), 
					PropertyFactory.textHaloWidth(1.0f), 
					PropertyFactory.textColor(Color.WHITE),
					PropertyFactory.textFont(new String[]{"osb"}),
					PropertyFactory.textSize(12.0f)
					);
			if (index == 0) {
				// For type 3 the test is reversed: values at or above the threshold count as
				// comfortable (black halo) and values below it get the red halo.
				if (_forecastType != 3) {
					layer.setFilter(
						Filter.all(Filter.has(columnName), Filter.lte(columnName, comfortValX100)));
				} else {
					layer.setFilter(
						Filter.all(Filter.has(columnName), Filter.gte(columnName, comfortValX100)));
				}
				layer.setProperties(
						PropertyFactory.textHaloColor(Color.BLACK)
						);
			} else if (index == 1) {
				if (_forecastType != 3) {
					layer.setFilter(
						Filter.all(Filter.has(columnName), Filter.gt(columnName, comfortValX100)));
				} else {
					layer.setFilter(
						Filter.all(Filter.has(columnName), Filter.lt(columnName, comfortValX100)));
				}
				layer.setProperties(
						PropertyFactory.textHaloColor(Color.RED)
						);
			}
			_mapboxMap.addLayer(layer);
		}
	}

	/**
	 * Layers are removed by their recorded ids, and the list is then cleared, so a second call
	 * removes nothing.
	 */
	private void removeExistingLayers()
	{
		if (_windStyleLayers != null) {
			int nLayers = _windStyleLayers.size();
			for (int index = 0; index < nLayers; ++index) {
				String curid = (String) _windStyleLayers.elementAt(index);
				_mapboxMap.removeLayer(curid);
			}
			_windStyleLayers.removeAllElements();
		}
	}

	/**
	 * Removes the old layers and source, reloads the source and adds a new set
	 * of style layers for the current forecast type.
	 */
	void addPredictionsForThetaColumn(String angleColumnName, String valueColumnName)
	{
		// Layers are removed before the source they use, and the new source is added before the
		// new layers that reference it.
		removeExistingLayers();
		removeExistingSource();
		addWindSource();
		
		if (_forecastType == 0) {
			// The pptg types use only the second column.
			addWindStyleLayers(angleColumnName, valueColumnName);
		} else if (_forecastType == 1) {
			addWaveStyleLayers(angleColumnName, valueColumnName);
		} else if (MapConsts.WeatherForecastConsts.isPptgForecastType(_forecastType)) {
			addPptgStyleLayers(valueColumnName);
		}
	}

	/**
	 * Removes layers, source and images.
	 */
	void mapViewPausedForStyleReset()
	{
		removeExistingLayers();
		removeExistingSourceAndImages();
	}

	void mapViewResumedAfterStyleReset()
	{
		// Only the images are uploaded again; layers and source return only through another
		// addPredictionsForThetaColumn call.
		uploadWindImages();
	}

	/**
	 * Removes the same things as mapViewPausedForStyleReset.
	 */
	void deallocObject()
	{
		removeExistingLayers();
		removeExistingSourceAndImages();
	}

	/**
	 * Returns an array with the layer name identifiers of the forecast layers.
	 */
	String[] layerIdsToSearch()
	{
		// Returns null until a set of layers has first been built; after removal it returns an
		// empty array.
		if (_windStyleLayers == null) {
			return null;
		}
		int nLayers = _windStyleLayers.size();
		if (_layeridnames == null || _layeridnames.length != nLayers) {
			_layeridnames = new String[nLayers];
		}
		for (int index = 0; index < nLayers; ++index) {
			_layeridnames[index] = (String) _windStyleLayers.elementAt(index);
		}
		return _layeridnames;
	}
}
