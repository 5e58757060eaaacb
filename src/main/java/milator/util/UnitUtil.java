package milator.util;

/**
 * Plain unit conversions.
 */
public class UnitUtil {
	public static double knotsTometrespersecond(double knots) {
		return knots * 1852.0 / 3600.0;
	}
}
