/*
 * Reads and updates a unit database that SQLiteAssetHelper opens from the file
 * unit_converter_db.db bundled with the app, at schema version 1. loadConstants turns every Const
 * row into a ConstantItem. searchUnits runs two substring queries on UnitConverterDB, first on
 * unit_name and then on unit_full_name, and merges them without repeating an id. updateUnit
 * rewrites the rows whose unit_name matches. The reading methods map columns by name, so the
 * projections and the strings in the getters must stay in step.
 */
package app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.model.ConstantItem;
import app.model.UnitItem;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class UnitDatabase extends SQLiteAssetHelper {
    public UnitDatabase(Context context) {
        super(context, "unit_converter_db.db", null, 1);
    }
    /**
     * No filter or order is given, so the list follows the table's own row order and is empty for
     * an empty table. The finally block closes the cursor even when a column read throws partway.
     */
    public ArrayList<ConstantItem> loadConstants() {
        SQLiteDatabase r=this.getWritableDatabase();
        Cursor c=r.query("Const",new String[]{"id","const_name","const_full_name","value_name","type_of_calculation","standard_unit","type","length"},null,null,null,null,null);
        ArrayList<ConstantItem>constants=new ArrayList<ConstantItem>();
        try {
        while (c.moveToNext()){
            ConstantItem constant=new ConstantItem();
            // getColumnIndex returns -1 for a name missing from the projection, and the typed
            // getter then throws, so each name read here must also appear in the column array
            // above.
            int id=c.getInt(c.getColumnIndex("id"));
            constant.setId(id);
            String constantName=c.getString(c.getColumnIndex("const_name"));
            constant.setConstName(constantName);
            String constantFullName=c.getString(c.getColumnIndex("const_full_name"));
            constant.setConstFullName(constantFullName);
            String valueName=c.getString(c.getColumnIndex("value_name"));
            constant.setValueName(valueName);
            int typeOfCalculation=c.getInt(c.getColumnIndex("type_of_calculation"));
            constant.setTypeOfCalculation(typeOfCalculation);
            double standardUnit=c.getDouble(c.getColumnIndex("standard_unit"));
            constant.setStandardUnit(standardUnit);
            String type=c.getString(c.getColumnIndex("type"));
            constant.setType(type);
            int length=c.getInt(c.getColumnIndex("length"));
            constant.setLength(length);
            constants.add(constant);
        }
        } finally {
            c.close();
        }
    return constants;
    }
    /**
     * Results hold up to 50 abbreviation matches followed by up to 50 new full-name matches, each
     * group in ascending length. Example: 3 rows match by unit_name and 4 by unit_full_name, and 2
     * of those 4 are among the first 3; the result then has 5 items.
     */
    public ArrayList<UnitItem> searchUnits(String query) {
        SQLiteDatabase r = this.getWritableDatabase();
        // The query is bound as an argument, so quotes in it stay literal text, while % and _ in
        // it still act as LIKE wildcards. The limit rides inside the orderBy string, which becomes
        // the tail of the ORDER BY clause.
        Cursor c = r.query("UnitConverterDB",
                new String[]{
                        "id",
                        "unit_name",
                        "unit_full_name",
                        "type_of_calculation",
                        "standard_unit",
                        "type",
                        "length"
                },
                "unit_name LIKE ?",
                new String[]{"%" + query + "%"},
                null,
                null,
                "length ASC limit 50 ");

        ArrayList<UnitItem> units = new ArrayList<UnitItem>();

        while (c.moveToNext()) {
            // A row whose read throws is dropped by the empty catch, and the loop carries on with
            // the next row.
            try {
                UnitItem unit = new UnitItem();
                int id = c.getInt(c.getColumnIndex("id"));
                unit.setId(id);

                String unitName = c.getString(c.getColumnIndex("unit_name"));
                unit.setUnitName(unitName);

                String unitFullName = c.getString(c.getColumnIndex("unit_full_name"));
                unit.setUnitFullName(unitFullName);

                int typeOfCalculation = c.getInt(c.getColumnIndex("type_of_calculation"));
                unit.setTypeOfCalculation(typeOfCalculation);

                double standardUnit = c.getDouble(c.getColumnIndex("standard_unit"));
                unit.setStandardUnit(standardUnit);

                String type = c.getString(c.getColumnIndex("type"));
                unit.setType(type);

                int length = c.getInt(c.getColumnIndex("length"));
                unit.setLength(length);

                units.add(unit);
            } catch (Exception e) {

            }
        }
        c.close();
        Cursor cur= r.query("UnitConverterDB",
                new String[]{
                        "id",
                        "unit_name",
                        "unit_full_name",
                        "type_of_calculation",
                        "standard_unit",
                        "type",
                        "length"
                },
                "unit_full_name LIKE ?",
                new String[]{"%" + query + "%"},
                null,
                null,
                "length ASC limit 50 ");
        while (cur.moveToNext()) {
            try {
                UnitItem unit = new UnitItem();
                int id = cur.getInt(cur.getColumnIndex("id"));
                unit.setId(id);

                String unitName = cur.getString(cur.getColumnIndex("unit_name"));
                unit.setUnitName(unitName);

                String unitFullName = cur.getString(cur.getColumnIndex("unit_full_name"));
                unit.setUnitFullName(unitFullName);

                int typeOfCalculation = cur.getInt(cur.getColumnIndex("type_of_calculation"));
                unit.setTypeOfCalculation(typeOfCalculation);

                double standardUnit = cur.getDouble(cur.getColumnIndex("standard_unit"));
                unit.setStandardUnit(standardUnit);

                String type = cur.getString(cur.getColumnIndex("type"));
                unit.setType(type);

                int length = cur.getInt(cur.getColumnIndex("length"));
                unit.setLength(length);

                // contains relies on UnitItem.equals, which compares only id, so a unit already
                // found by abbreviation is not added a second time.
                if (!units.contains(unit)) {
                    units.add(unit);
                }

            } catch (Exception e) {

            }
        }



        cur.close();
        return units;
    }
    /**
     * Parameters map to columns by position, not by name: shortName goes to unit_full_name,
     * longName to type_of_calculation, type to standard_unit, dimensional to type and order to
     * length. unitName is both the WHERE key and a written value, so it is rewritten unchanged.
     */
    public boolean updateUnit(String unitName,String shortName,String longName,String type,String dimensional,String order) {

        SQLiteDatabase r=this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("unit_name",unitName);

        // A null shortName leaves unit_full_name as it is, because the key is then absent from the
        // values. The other parameters are put even when null.
        if(shortName!=null)
            cv.put("unit_full_name",shortName);

        cv.put("type_of_calculation",longName);
        cv.put("standard_unit",type);
        cv.put("type",dimensional);
        cv.put("length",order);

        try {
            // The row count returned by update is not checked, so true also comes back when no row
            // has that unit_name. Only an SQLiteException yields false.
            r.update("UnitConverterDB", cv, "unit_name = ?",new String[]{unitName});
            return true;
        } catch (SQLiteException ex) {
            return false;
        }
    }

}
