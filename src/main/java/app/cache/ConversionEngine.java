package app.cache;

import android.content.Context;

import app.model.ConversionRow;
import app.model.UnitItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Pairs units of one kind and converts values between them. Each unit's standard_unit is its size
 * in the kind's base unit, so a row's factor is the source size over the target size. Units whose
 * scale starts above absolute zero (type_of_calculation 1 and 2, Celsius and Fahrenheit) are
 * shifted by their offset before and after scaling.
 */
public class ConversionEngine {
    /** type_of_calculation: value proportional to the base unit */
    public static final int PROPORTIONAL = 0;
    /** type_of_calculation: zero lies 273.15 units above absolute zero */
    public static final int CELSIUS_OFFSET = 1;
    /** type_of_calculation: zero lies 459.67 units above absolute zero */
    public static final int FAHRENHEIT_OFFSET = 2;

    /** Nothing is read from the context; the unit data arrives through the UnitItem lists. */
    public ConversionEngine(Context context) {
    }

    /**
     * Every pair of a source and a target unit of the same type, in list order: each source unit
     * with all its targets before the next source unit. A row's length is the sum of both names'
     * lengths.
     */
    public ArrayList<ConversionRow> buildConversions(ArrayList<UnitItem> from, ArrayList<UnitItem> to) {
        ArrayList<ConversionRow> rows = new ArrayList<ConversionRow>();
        for (UnitItem source : from) {
            for (UnitItem target : to) {
                if (!source.getType().equals(target.getType()))
                    continue;
                double factor = source.getStandardUnit() / target.getStandardUnit();
                rows.add(new ConversionRow(source.getId(), source.getUnitName(), source.getUnitFullName(),
                        source.getTypeOfCalculation(), source.getStandardUnit(), source.getType(),
                        source.getLength(), source.getLength() + target.getLength(),
                        target.getUnitName(), target.getUnitFullName(), target.getTypeOfCalculation(),
                        factor, "⇨", target.getLength()));
            }
        }
        return rows;
    }

    /**
     * The rows of buildConversions, shortest pair of names first; rows of equal length keep their
     * order. The first row is the closest match for two typed names.
     */
    public ArrayList<ConversionRow> findConversions(ArrayList<UnitItem> from, ArrayList<UnitItem> to) {
        ArrayList<ConversionRow> rows = buildConversions(from, to);
        Collections.sort(rows, new Comparator<ConversionRow>() {
            @Override
            public int compare(ConversionRow a, ConversionRow b) {
                return a.getLength() - b.getLength();
            }
        });
        return rows;
    }

    /** Converts value from the row's source unit to its target unit. */
    public double convert(ConversionRow row, double value) {
        return (value + offset(row.getTypeOfCalculation())) * row.getFactor() - offset(row.getTargetTypeOfCalculation());
    }

    /** Distance from the unit's zero down to absolute zero, in the unit itself. */
    static double offset(int typeOfCalculation) {
        switch (typeOfCalculation) {
            case CELSIUS_OFFSET:
                return 273.15;
            case FAHRENHEIT_OFFSET:
                return 459.67;
            default:
                return 0;
        }
    }
}
