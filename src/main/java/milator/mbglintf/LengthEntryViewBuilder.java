package milator.mbglintf;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;

import milator.grib_supp.UnitEntryViewBuilder;

/**
 * UnitEntryViewBuilder for a length (unit type 4), whose base unit is the metre.
 */
public class LengthEntryViewBuilder extends UnitEntryViewBuilder {
	public LengthEntryViewBuilder(Context c, EditText e, Spinner s, double initValueInMetres) {
		super(c, e, s, initValueInMetres, 4);
	}

	public double getValueInMetres() throws IOException {
		return getValueInBaseUnit();
	}
}
