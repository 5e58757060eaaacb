/*
 * Binds a numeric EditText and a unit Spinner so that one value, kept in the base unit of a unit
 * type, is shown and edited in whichever unit the user picks. The constructor fills the spinner
 * from UnitUtilPptg's supported units for the type and preselects the unit stored in
 * TrackStorePreferences. It then writes the converted value as text. Choosing another unit redraws
 * the text from the stored base value, and getValueInBaseUnit parses the current text back through
 * the current unit into the base unit.
 */
package milator.grib_supp;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import milator.storage.TrackStorePreferences;
import milator.util.Pair;
import milator.util.UnitUtilPptg;

public class UnitEntryViewBuilder {
    private int _unitType = 0;
    private EditText _editText = null;
    private Spinner _unitField = null;
    /**
     * Unit id, not spinner position, in which the text is currently shown; conversions in both
     * directions use it.
     */
    private int _currUnit;
    /**
     * Changed only by the constructor and by evalValueInBaseUnit, so a unit switch converts this
     * value, not text typed since the last evaluation.
     */
    private double _valueInBaseUnit = 0;
    private Context _context = null;

    public UnitEntryViewBuilder(Context icontext, EditText valueControl, Spinner unitControl,
            double initValueInBaseUnit, int iunitType) {
        _context = icontext;
        _editText = valueControl;
        _unitField = unitControl;
        _valueInBaseUnit = initValueInBaseUnit;
        _unitType = iunitType;

        // Runs last because it reads every field assigned above.
        setupCurrUnitAndControl();
    }

    private void setupCurrUnitAndControl() {
        Vector units = UnitUtilPptg.getSupportedUnitsForType(_unitType);
        int numUnits = units.size();

        // Taken from preferences as is, so _currUnit can hold a unit that is not in the supported
        // list; in that case indexOfCurrUnit below stays -1.
        int infoFromTS = TrackStorePreferences.getInstance().getUnitForType(_unitType);
        _currUnit = infoFromTS;

        int indexOfCurrUnit = -1;
        String[] displayStrs = new String[numUnits];
        // Spinner position i corresponds to element i of the supported-units vector, the same
        // order positionToUnit relies on.
        for (int i=0; i<numUnits; i++) {
            Pair < Integer, String > unit = (Pair < Integer, String >) units.elementAt(i);
            int unitId = unit.first.intValue();
            if (unitId == infoFromTS) indexOfCurrUnit = i;
            displayStrs[i] = unit.second;
        }
        ArrayAdapter < String > adapter = new ArrayAdapter < String > (_context, 
                android.R.layout.simple_spinner_item, displayStrs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _unitField.setAdapter(adapter);
        try {
            // Any exception from selecting the position is ignored, so the listener and initial
            // text are still set.
            _unitField.setSelection(indexOfCurrUnit);
        } catch (Exception e) {
        }
        _unitField.setOnItemSelectedListener(_unitSelectionChanged);

        String textForValInCurrUnit = getTextInCurrentUnit();
        // Set after the listener so the field shows the stored value in the preferred unit even if
        // no selection event arrives.
        _editText.setText(textForValInCurrUnit);
    }

    /**
     * Converts the stored base value to _currUnit and formats it with six decimals in Locale.US.
     * The decimal separator is therefore always a dot, which Double.parseDouble accepts later; for
     * example 2.5 becomes "2.500000".
     */
    private String getTextInCurrentUnit() {
        int baseUnitIndex = UnitUtilPptg.getBaseUnitForThisUniType(_unitType);
        double valInCurrUnit = UnitUtilPptg.convertValueAcrossUnits(_valueInBaseUnit,
                baseUnitIndex, _currUnit, _unitType);
        String textForValInUserUnit =
        String.format(Locale.US, "%.6f", valInCurrUnit);
        return textForValInUserUnit;
    }

    /**
     * Maps a spinner position back to a unit id by indexing the same supported-units list used to
     * fill the adapter; positions outside it give -1.
     */
    private int positionToUnit(int position) {
        Vector units = UnitUtilPptg.getSupportedUnitsForType(_unitType);
        int numUnits = units.size();
        if (position >= 0 && position < numUnits) {
            Pair < Integer, String > unit = (Pair < Integer, String >)
            units.elementAt(position);
            return unit.first.intValue();
        }
        return -1;
    }

    /**
     * For an unmapped position the text is cleared and _currUnit keeps its old unit.
     */
    private void updateValueToSelectedUnit(int position) {
        int selectedUnit = positionToUnit(position);
        String textForValInUserUnit = "";
        if (selectedUnit != -1) {
            _currUnit = selectedUnit;
            textForValInUserUnit = getTextInCurrentUnit();
        }
        _editText.setText(textForValInUserUnit);
    }

    private AdapterView.OnItemSelectedListener _unitSelectionChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateValueToSelectedUnit(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };


    /**
     * Parses the text as a number in _currUnit, converts it to the base unit and stores the result
     * so later unit switches display it. Any failure is rethrown as an IOException carrying the
     * text; empty text, for example, gives "Invalid numeric value:".
     */
    private double evalValueInBaseUnit() throws IOException {
        String valueStr = "";
        try {
            Editable valueEdit = _editText.getText();
            valueStr = valueEdit.toString();
            if (valueStr == null)
                valueStr = "";

            // convert the value in current display units to the base unit.
            double value = Double.parseDouble(valueStr);
            int baseUnitIndex =
                UnitUtilPptg.getBaseUnitForThisUniType(_unitType);
            double convertedValue =
                UnitUtilPptg.convertValueAcrossUnits(value,
                        _currUnit,
                        baseUnitIndex, _unitType);
            _valueInBaseUnit = convertedValue;

            return convertedValue;
        } catch (Exception e) {
            // We should only get parsing problem exception here.

            throw new IOException("Invalid numeric value:" + valueStr);
        }
    }

    /**
     * Re-evaluates the text on every call, so each call also refreshes the stored base value.
     */
    public double getValueInBaseUnit() throws IOException {
        return evalValueInBaseUnit();
    }
}
