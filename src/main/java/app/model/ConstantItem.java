/*
 * Holds one Const row as loaded by UnitDatabase.loadConstants. Only the name, full name, value
 * name and standard unit are kept and read back. ConverterFragment.toggleConstList uses them to
 * build constant-list rows and to send the standard unit when a row is clicked.
 */
package app.model;

public class ConstantItem {
    private String constName;
    private String constFullName;
    private String valueName;
    private double standardUnit;

    public String getConstFullName() {
        return constFullName;
    }

    public String getConstName() {
        return constName;
    }

    public double getStandardUnit() {
        return standardUnit;
    }

    public String getValueName() {
        return valueName;
    }

    public void setConstFullName(String constFullName) {
        this.constFullName = constFullName;
    }

    public void setConstName(String constName) {
        this.constName = constName;
    }

    public void setId(int id) {
    }

    public void setLength(int length) {
    }

    public void setStandardUnit(double standardUnit) {
        this.standardUnit = standardUnit;
    }

    public void setType(String type) {

    }

    public void setTypeOfCalculation(int typeOfCalculation) {

    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }
}
