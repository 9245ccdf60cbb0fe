/*
 * Describes one candidate conversion: a source unit with its id, abbreviation, full name,
 * calculation type, standard unit, type and length. It is paired with a target unit's
 * abbreviation, full name and calculation type, plus a factor and a symbol. All values are fixed
 * by the constructor and only read afterwards. ConverterFragment shows the unit names with
 * underscores turned into spaces, quotes them in inserted expressions, and hands the whole row to
 * ConversionEngine.convert with the left-hand number.
 */
package app.model;

public class ConversionRow {
    private double factor;
    private double standardUnit;
    private int id;
    private int length;
    private String symbol;
    private int targetTypeOfCalculation;
    private int typeOfCalculation;
    private String type;
    private String unitFullName;
    private String targetUnitFullName;
    private String targetUnitName;
    private String unitName;

    // sourceLength and targetLength are accepted but not stored
    public ConversionRow(int id, String unitName, String unitFullName, int typeOfCalculation, double standardUnit, String type,
                         int sourceLength, int length, String targetUnitName, String targetUnitFullName, int targetTypeOfCalculation, double factor, String symbol,
                         int targetLength)
    {
        // Arguments are positional, and several neighbouring parameters share a type, such as the
        // two ints after type or the two target name strings, so a swapped argument still
        // compiles.
        this.id = id;
        this.unitName = unitName;
        this.unitFullName = unitFullName;
        this.typeOfCalculation = typeOfCalculation;
        this.standardUnit = standardUnit;
        this.type = type;
        this.length = length;
        this.targetUnitName = targetUnitName;
        this.targetUnitFullName = targetUnitFullName;
        this.targetTypeOfCalculation = targetTypeOfCalculation;
        this.factor = factor;
        this.symbol = symbol;
    }

    public int getLength() {
        return length;
    }

    public int getId() {
        return id;
    }

    public double getStandardUnit() {
        return standardUnit;
    }

    public double getFactor() {
        return factor;
    }

    public String getType() {
        return type;
    }

    public String getSymbol() { return symbol; }

    public int getTypeOfCalculation() {
        return typeOfCalculation;
    }

    public int getTargetTypeOfCalculation() {
        return targetTypeOfCalculation;
    }

    public String getUnitFullName() {
        return unitFullName;
    }

    public String getTargetUnitFullName() {
        return targetUnitFullName;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getTargetUnitName() {
        return targetUnitName;
    }
}
