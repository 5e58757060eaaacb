/*
 * Shared integer codes and string IDs for the map view. Unit codes are numbered per quantity and
 * overlap across quantities (Feet and MetersPerSec are both 0), so a code has meaning only
 * together with its quantity. The string constants name map sources, style layers and source
 * layers that other code looks up by ID.
 */
package com.mapbox.mapboxsdk.maps;

/**
 * @exclude
 */
public class MapViewConsts {
    public static final int Feet = 0;
    public static final int Metre = 1;
    public static final int Fathom = 2;

    public static final int MetersPerSec = 0;
	public static final int MilesPerHour = 1;
    public static final int KilometresPerHour = 2;
	public static final int Knots = 3;

    public static final int Farenheit = 1;
    public static final int Celsius = 2;
    public static final int Kelvin = 0;

    public static final int InchesOfRain = 1;
    public static final int MilliMetresOfRain = 2;

    public static final int InchesMercury = 3;
    public static final int MilliBars = 1;
    public static final int MilliMetreMercury = 2;
    public static final int Pascal = 0;
    public static final int KilogramPerSqM = 0;

    /**
     * These continue the length series after Fathom, so codes 0 to 5 cover feet, metre, fathom,
     * kilometre, mile and nautical mile.
     */
    public static final int  KiloMetre = 3;
    public static final int Mile = 4;
    public static final int NauticalMile = 5;
    
    // tide prediction unit settings.
    public static final int TIDE_PRED_UNIT_FEET = Feet;
    public static final int TIDE_PRED_UNIT_METRE = Metre;
    public static final int TIDE_PRED_UNIT_FATHOM = Fathom;
    public static final int TIDE_PRED_UNIT_KPH = 3;
    public static final int TIDE_PRED_UNIT_KNOTS = 4;
    public static final int TIDE_PRED_UNIT_MPH = 5;

    public static final int TIDE_PRED_UNIT_CPS = 6;

    /**
     * Flag values passed to MapViewUpdatedListener.mapViewStyleCallback before and after a style
     * reset.
     */
    public final static int MapViewPauseBeforeStyleReset=0;
    public final static int MapViewResumeAfterStyleReset=1;
    final public static String BLCWEATHER_SOURCE_NAME="blcweather";
    final public static String BLCWEATHER_SOURCE_KEY="blcweather";

    final public static String BLCRELIEF_SOURCE_NAME="blcrelief";
    final public static String BLCRELIEF_SOURCE_KEY="blcrelief";

    public static final String BLCWIND_SOURCE_NAME = "wind_source_grib";
    public static final String BLCWIND_SOURCE_KEY = "wind_source_grib";

    public static final String BLCWAVE_SOURCE_NAME = "wave_source_grib";
    public static final String BLCWAVE_SOURCE_KEY = "wave_source_grib";

    public static final String BLCPPTG_SOURCE_NAME = "pptg_source_grib";
    public static final String BLCPPTG_SOURCE_KEY = "pptg_source_grib";

    final public static String BLCRELIEF_STYLE_LAYER_ID="blcrelief_raster_layer";
    final static public String BLCWINND_STYLE_LAYER_ID="wind_style_layer";
    final static public String BLCWAVE_STYLE_LAYER_ID="wind_style_layer_wave";
    final static public String BLCPRES_STYLE_LAYER_ID="wind_style_layer_pres";
    final static public String BLCPREC_STYLE_LAYER_ID="wind_style_layer_prec";
    final static public String BLCATMP_STYLE_LAYER_ID="wind_style_layer_atmp";

    final static public String BLCGUST_STYLE_LAYER_ID="wind_style_layer_gust";

    /**
     * All three source-layer IDs are the same string, so the wind, wave and pptg sources use one
     * source-layer name.
     */
    final static public String BLCWIND_SRC_LAYER_ID="blc_windpred";
    final static public String BLCWAVE_SRC_LAYER_ID="blc_windpred";
    final static public String BLCPPTG_SRC_LAYER_ID="blc_windpred";

    final public static String BLCWEATHER_URL = "asset://styles/blcweather.json";

    final public static String BLC_TIDES_LAYER = "blc_tides_lyr";
    final public static String BLC_CURRENTS_LAYER = "blc_currents_lyr";
    final public static String BLC_ACTIVE_CURRENTS_LAYER = "blc_actcurrents_lyr";
}
