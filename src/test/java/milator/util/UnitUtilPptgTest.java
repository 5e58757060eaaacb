/*
 * Checks UnitUtilPptg conversions both ways for unit types 0-4, the base unit of types 0 and 4,
 * and the ordered id-and-name list of type 4's units.
 */
package milator.util;

import static com.mapbox.mapboxsdk.maps.MapViewConsts.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitUtilPptgTest {
    /** Converts across the units of each type and back; lists each type's unit ids with names. */
    @Test
    public void convertsAcrossUnits() {
        check(0, 0, Celsius, Kelvin, 273.15);
        check(0, 0, Celsius, Farenheit, 32);
        // A knot is 1852 m per hour: 10 m/s × 3600 / 1852 = 19.438 knots.
        check(1, 10, MetersPerSec, Knots, 19.438);
        check(2, 1013.25, MilliBars, Pascal, 101325);
        check(3, 1, InchesOfRain, KilogramPerSqM, 25.4);
        check(4, 1, Fathom, Feet, 6);
        check(4, 1, Fathom, Metre, 1.8288);
        assertEquals(Kelvin, UnitUtilPptg.getBaseUnitForThisUniType(0));
        assertEquals(Metre, UnitUtilPptg.getBaseUnitForThisUniType(4));
        StringBuilder units = new StringBuilder();
        for (Object unit : UnitUtilPptg.getSupportedUnitsForType(4)) {
            units.append(((Pair<?, ?>) unit).first).append(((Pair<?, ?>) unit).second).append(';');
        }
        // Each entry is an id followed directly by its name; the order is feet, metres, fathoms.
        assertEquals(Feet + "feet;" + Metre + "metres;" + Fathom + "fathoms;", units.toString());
    }

    /**
     * Converts value from one unit to another and compares the result with expected, then converts
     * expected back and compares it with value, each within 1e-3. For example, 0 Celsius gives
     * 273.15 Kelvin, and 273.15 Kelvin gives 0 Celsius.
     */
    private static void check(int type, double value, int from, int to, double expected) {
        assertEquals(expected, UnitUtilPptg.convertValueAcrossUnits(value, from, to, type), 1e-3);
        assertEquals(value, UnitUtilPptg.convertValueAcrossUnits(expected, to, from, type), 1e-3);
    }
}
