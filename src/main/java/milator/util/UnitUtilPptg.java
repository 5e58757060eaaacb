package milator.util;

import com.mapbox.mapboxsdk.maps.MapViewConsts;

import java.util.Vector;

/**
 * Units of the weather quantities and of length. Unit types: 0 temperature, 1 speed, 2 pressure,
 * 3 precipitation, 4 length. Unit ids are the MapViewConsts codes of each group; values are
 * converted through the base unit of the type (code 0 of each group, Metre for length).
 */
public class UnitUtilPptg {
	private static final int[][] UNIT_IDS = {
		{ MapViewConsts.Kelvin, MapViewConsts.Farenheit, MapViewConsts.Celsius },
		{ MapViewConsts.MetersPerSec, MapViewConsts.MilesPerHour, MapViewConsts.KilometresPerHour, MapViewConsts.Knots },
		{ MapViewConsts.Pascal, MapViewConsts.MilliBars, MapViewConsts.MilliMetreMercury, MapViewConsts.InchesMercury },
		{ MapViewConsts.KilogramPerSqM, MapViewConsts.InchesOfRain, MapViewConsts.MilliMetresOfRain },
		{ MapViewConsts.Feet, MapViewConsts.Metre, MapViewConsts.Fathom }
	};
	private static final String[][] UNIT_NAMES = {
		{ "Kelvin", "Fahrenheit", "Celsius" },
		{ "m/s", "mph", "km/h", "knots" },
		{ "Pa", "mbar", "mmHg", "inHg" },
		{ "kg/m2", "inches", "mm" },
		{ "feet", "metres", "fathoms" }
	};

	/**
	 * Pair<Integer,String> of unit id and display name for each unit of the type.
	 */
	public static Vector getSupportedUnitsForType(int unitType) {
		Vector units = new Vector();
		for (int i = 0; i < UNIT_IDS[unitType].length; i++) {
			units.addElement(new Pair<Integer, String>(UNIT_IDS[unitType][i], UNIT_NAMES[unitType][i]));
		}
		return units;
	}

	public static int getBaseUnitForThisUniType(int unitType) {
		return unitType == 4 ? MapViewConsts.Metre : 0;
	}

	public static double convertValueAcrossUnits(double value, int fromUnit, int toUnit, int unitType) {
		if (fromUnit == toUnit) return value;
		return fromBase(toBase(value, fromUnit, unitType), toUnit, unitType);
	}

	/**
	 * The size of one unit in base units, for the units that scale linearly.
	 */
	private static double unitSize(int unit, int unitType) {
		switch (unitType) {
		case 1:
			if (unit == MapViewConsts.MilesPerHour) return 1609.344 / 3600.0;
			if (unit == MapViewConsts.KilometresPerHour) return 1 / 3.6;
			if (unit == MapViewConsts.Knots) return 1852.0 / 3600.0;
			break;
		case 2:
			if (unit == MapViewConsts.MilliBars) return 100.0;
			if (unit == MapViewConsts.MilliMetreMercury) return 133.322387415;
			if (unit == MapViewConsts.InchesMercury) return 3386.389;
			break;
		case 3:
			if (unit == MapViewConsts.InchesOfRain) return 25.4;
			break;
		case 4:
			if (unit == MapViewConsts.Feet) return 0.3048;
			if (unit == MapViewConsts.Fathom) return 1.8288;
			break;
		}
		return 1.0;
	}

	private static double toBase(double value, int unit, int unitType) {
		if (unitType == 0) {
			if (unit == MapViewConsts.Farenheit) return (value - 32) * 5 / 9 + 273.15;
			if (unit == MapViewConsts.Celsius) return value + 273.15;
			return value;
		}
		return value * unitSize(unit, unitType);
	}

	private static double fromBase(double value, int unit, int unitType) {
		if (unitType == 0) {
			if (unit == MapViewConsts.Farenheit) return (value - 273.15) * 9 / 5 + 32;
			if (unit == MapViewConsts.Celsius) return value - 273.15;
			return value;
		}
		return value / unitSize(unit, unitType);
	}
}
