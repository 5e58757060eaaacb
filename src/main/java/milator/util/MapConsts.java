package milator.util;

import com.mapbox.mapboxsdk.maps.MapViewConsts;

import java.util.Locale;

/**
 * Constants of the map overlays.
 */
public class MapConsts {
	/**
	 * Forecast types: 0 Wind, 1 Wave, 2 Precipitation, 3 Pressure, 4 Temperature, 5 Gust. Types 2
	 * to 5 are the pptg types, which share one source.
	 */
	public static class WeatherForecastConsts {
		private static final String[] NAMES = { "Wind", "Wave", "Precipitation", "Pressure", "Temperature", "Gust" };
		private static final String[] STYLE_LAYER_IDS = {
			MapViewConsts.BLCWINND_STYLE_LAYER_ID, MapViewConsts.BLCWAVE_STYLE_LAYER_ID,
			MapViewConsts.BLCPREC_STYLE_LAYER_ID, MapViewConsts.BLCPRES_STYLE_LAYER_ID,
			MapViewConsts.BLCATMP_STYLE_LAYER_ID, MapViewConsts.BLCGUST_STYLE_LAYER_ID
		};

		public static int[] getAllForecastTypes() {
			return new int[] { 0, 1, 2, 3, 4, 5 };
		}

		public static String getForecastTypeToName(int t) {
			return NAMES[t];
		}

		public static boolean isPptgForecastType(int t) {
			return t >= 2 && t <= 5;
		}

		public static String getSourceNameForForecastType(int t) {
			if (t == 0) return MapViewConsts.BLCWIND_SOURCE_NAME;
			if (t == 1) return MapViewConsts.BLCWAVE_SOURCE_NAME;
			return MapViewConsts.BLCPPTG_SOURCE_NAME;
		}

		public static String getStyleLayerIdForForecastType(int t) {
			return STYLE_LAYER_IDS[t];
		}

		public static String getSuffixForHeatMapLayer(int t) {
			return "_" + NAMES[t].toLowerCase(Locale.US);
		}

		/**
		 * Key of the prediction time list in a tileset JSON.
		 */
		public static String getPredColMapKeyInJson(int t) {
			return "predictions";
		}
	}
}
