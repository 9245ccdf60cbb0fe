/*
 * Mutable holder for one UnitConverterDB row. UnitDatabase.searchUnits fills it column by column
 * through its setters, and it is later passed in lists to ConversionEngine.buildConversions. Its
 * identity is the database id alone.
 */
package app.model;

public class UnitItem {
    private int id;
    private String unitName;
    private String unitFullName;
    private int typeOfCalculation;
    private double standardUnit;
    private String type;
    private int length;

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public double getStandardUnit() {
        return standardUnit;
    }

    public String getType() {
        return type;
    }

    public int getTypeOfCalculation() {
        return typeOfCalculation;
    }

    /**
     * Two items are equal when their ids match, whatever their names or values. searchUnits
     * depends on this to skip rows found by both of its queries.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnitItem))
            return false;
        return id==(((UnitItem)obj).id);
    }

    public String getUnitFullName() {
        return unitFullName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setStandardUnit(double standardUnit) {
        this.standardUnit = standardUnit;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeOfCalculation(int typeOfCalculation) {
        this.typeOfCalculation = typeOfCalculation;
    }

    public void setUnitFullName(String unitFullName) {
        this.unitFullName = unitFullName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
