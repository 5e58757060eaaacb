package milator.grib_supp;

import java.util.Vector;

import milator.util.FloatPair;
import milator.util.IntPair;
import milator.util.UnitUtil;

/**
 * The 15 wind speed ranges of the wind overlay and its legend: 5 knots wide from 0 up, the last
 * one from 70 knots with no upper bound. Each range includes its start and excludes its end.
 */
public class WindRanges {
	private static final int NUMBER_OF_RANGES = 15;
	private static final Vector s_rangesKnots = new Vector(NUMBER_OF_RANGES);
	private static final Vector s_rangesMetresPerSecX100 = new Vector(NUMBER_OF_RANGES);

	static {
		for (int i = 0; i < NUMBER_OF_RANGES; ++i) {
			boolean last = (i == NUMBER_OF_RANGES - 1);
			s_rangesKnots.addElement(new FloatPair(5 * i, last ? Float.MAX_VALUE : 5 * (i + 1)));
			s_rangesMetresPerSecX100.addElement(new IntPair(knotsToMetresPerSecX100(5 * i),
					last ? Integer.MAX_VALUE : knotsToMetresPerSecX100(5 * (i + 1))));
		}
	}

	/**
	 * Rounded, so neighbouring ranges share their bound exactly: 5 knots give 257.
	 */
	private static int knotsToMetresPerSecX100(double knots) {
		return (int) Math.round(UnitUtil.knotsTometrespersecond(knots) * 100);
	}

	/**
	 * FloatPair (start, end) in knots.
	 */
	public static Vector getWindRangesKnots() {
		return s_rangesKnots;
	}

	/**
	 * IntPair (start, end) in metres per second x100.
	 */
	public static Vector getWindRangesMetersPersecX100() {
		return s_rangesMetresPerSecX100;
	}
}
