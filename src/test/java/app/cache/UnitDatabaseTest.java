package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.UnitItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * UnitDatabase.searchUnits over the bundled unit_converter_db.db (68 units) lists
 * short-name matches first, then full-name matches not already listed, each group shortest first
 * and at most 50 long.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitDatabaseTest {
    @Test
    public void searchListsShortNameMatchesThenFullNameMatchesShortestFirst() {
        UnitDatabase db = new UnitDatabase(RuntimeEnvironment.getApplication());

        // "m": 23 short names contain m (LIKE ignores case, so MB and MiB too), the exact "m" first;
        // then the two whose full name only has it (gram, kilogram).
        List<UnitItem> units = db.searchUnits("m");
        assertEquals(25, units.size());
        assertEquals("m", units.get(0).getUnitName());
        for (int i = 0; i < 23; i++) {
            assertTrue(units.get(i).getUnitName().toLowerCase().contains("m"));
            assertTrue(i == 0 || units.get(i - 1).getLength() <= units.get(i).getLength());
        }
        assertEquals("g", units.get(23).getUnitName());
        assertEquals("kg", units.get(24).getUnitName());

        // "mile" is in no short name: mile, nautical mile, square mile, mile per hour, mi first.
        units = db.searchUnits("mile");
        assertEquals(4, units.size());
        assertEquals("mi", units.get(0).getUnitName());

        // "" matches all 68 units in both queries; each takes only the 50 shortest (64 have length
        // 3 or less), so the four of length 4 (km/h, ft/s, mmHg, kcal) never show and no unit twice.
        units = db.searchUnits("");
        assertTrue(units.size() >= 50 && units.size() <= 64);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < units.size(); i++) {
            assertTrue(units.get(i).getLength() <= 3);
            assertTrue(i == 0 || i >= 50 || units.get(i - 1).getLength() <= units.get(i).getLength());
            assertFalse(ids.contains(units.get(i).getId()));
            ids.add(units.get(i).getId());
        }
        db.close();
    }
}
