package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Loads the bundled unit table into the unit database. SQLiteAssetHelper copies the asset
 * database only once, so an installed copy gets the current units from here.
 */
public class UnitLoader {
    /** The asset read by load: tab-separated unit_name, unit_full_name, type_of_calculation,
     * standard_unit, type, length; lines starting with # are comments. */
    public static final String UNITS_ASSET = "databases/unit_converter_units.tsv";

    public UnitDatabase database;

    public UnitLoader(Context context) {
        database = new UnitDatabase(context);
    }

    /**
     * Writes each row of the table into database through updateUnit, matched by unit_name, in one
     * transaction. An empty full name leaves the stored one. A row with fewer than six fields is
     * skipped. A read error is logged and ends the load, keeping the rows written so far.
     */
    public void load(Context context) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(UNITS_ASSET), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                String[] f = line.split("\t", -1);
                if (f.length < 6)
                    continue;
                database.updateUnit(f[0], f[1].length() > 0 ? f[1] : null, f[2], f[3], f[4], f[5]);
            }
        } catch (IOException ex) {
            Log.e("UnitLoader", "Cannot read " + UNITS_ASSET, ex);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
