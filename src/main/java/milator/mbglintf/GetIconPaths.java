package milator.mbglintf;

import java.util.Vector;

import milator.grib_supp.WindRanges;
import milator.util.IntPair;

/**
 * Asset paths and pixel densities of the forecast icons: one wind icon per wind range, and one
 * wave icon.
 */
public class GetIconPaths {
	public static float get_gribwind_icon_density() {
		return 2.0f;
	}

	public static String get_gribwind_icon_path(int index) {
		return "grib/wind_" + index + ".png";
	}

	/**
	 * The icon of the range that holds the speed; speeds below the first range get its icon.
	 */
	public static String get_gribwind_icon_path_for_speed(int metresPerSecondX100) {
		Vector ranges = WindRanges.getWindRangesMetersPersecX100();
		int index = 0;
		while (index < ranges.size() - 1
				&& metresPerSecondX100 >= ((IntPair) ranges.elementAt(index)).second) {
			++index;
		}
		return get_gribwind_icon_path(index);
	}

	public static float get_gribwave_icon_density() {
		return 2.0f;
	}

	public static String get_gribwave_icon_path(int index) {
		return "grib/wave_" + index + ".png";
	}
}
