/*
 * Robolectric tests that open the calculator's menus through keys or keyboard buttons, choose
 * entries in their document lists, and check what reaches the input, each menu's pick history, the
 * active mode and the language. The pick helper searches for the list page stacked on top, so one
 * page's tests can also reach pages that a pick opens. The German test changes LocaleManager's
 * static language, which restoreLanguage resets after each test so the next test starts at index
 * 0.
 */
package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelix.ViewIds;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.uicomponent.ConfigView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import app.locale.LocaleManager;

/** The menu keys open their document lists, a pick lands in the input and in the menu's history. */
@RunWith(RobolectricTestRunner.class)
public class MenusJobTest {
    // The language lives in LocaleManager's statics.
    @Rule
    public final VersionStatics statics = new VersionStatics();

    /**
     * Clearing the reader and setting index 0 undoes the German switch; without this, later tests
     * in the same process would see translated titles.
     */
    @After
    public void restoreLanguage() {
        LocaleManager.reader = null;
        LocaleManager.setLanguage(0);
    }

    /** Picks the entry at a list position of the topmost list of a document page. */
    static void pick(NodeListView page, int position) {
        // Children are scanned from last to first because a later child is drawn above the earlier
        // ones, so the first NodeListView found is the topmost page; recursion continues until a
        // page has no page stacked on it.
        for (int i = page.getChildCount() - 1; i >= 0; i--) {
            if (page.getChildAt(i) instanceof NodeListView) {
                pick((NodeListView) page.getChildAt(i), position);
                return;
            }
        }
        ListView list = (ListView) page.findViewById(R.id.listView);
        // getChildAt takes the position as an index among the laid-out rows, so the position must
        // refer to a row already on screen; the same number serves as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Fires a key by its title, as a keyboard does. */
    static void key(CalculatorFragment fragment, String title) {
        // No keyboard is passed as sender, unlike the on-screen key path, and the looper is idled
        // once so the menu's view changes are applied.
        fragment.onKeyPressed(null, (Object) title, null, null);
        ShadowLooper.idleMainLooper();
    }

    static String historyQueue(NodeListView page) {
        LinearLayout queue = (LinearLayout) page.findViewById(R.id.historyQueueLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < queue.getChildCount(); i++) {
            // Each queue row contributes its tvItemName text and a space; trim drops the last
            // space, and an empty queue gives "".
            titles.append(((TextView) queue.getChildAt(i).findViewById(R.id.tvItemName)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void mathPickStandsInTheInputAndInTheMenuHistory() throws Exception {
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
        MainActivity activity = SettingsJobTest.start(Robolectric.buildActivity(MainActivity.class));
        CalculatorFragment fragment = activity.fragment;
        View keyboard = activity.findViewById(R.id.staticKeyboard);

        // key12 opens the math menu page, which then becomes the fragment's active page.
        SettingsJobTest.press(keyboard, ViewIds.key12);
        NodeListView math = fragment.mathHistory;
        assertSame(math, fragment.activePage);
        assertEquals(View.VISIBLE, math.getVisibility());
        assertEquals("NUM", math.tabLayout.getTabAt(1).getText());
        math.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        // Position 0 of the NUM tab gives abs(, and the pick also closes the page (GONE).
        pick(math, 0);
        assertEquals(View.GONE, math.getVisibility());
        assertTrue(fragment.mathInput.getInputText(), fragment.mathInput.getInputText().startsWith("abs("));

        // The history lists picks newest first, each title once, and is kept in math_hist.hist.
        SettingsJobTest.press(keyboard, ViewIds.key12);
        assertEquals("abs(", historyQueue(math));
        // The picks run abs(, then round(, then abs( again, yet the queue reads "abs( round(": the
        // repeated title moves to the front instead of appearing twice.
        pick(math, 1);
        SettingsJobTest.press(keyboard, ViewIds.key12);
        pick(math, 0);
        SettingsJobTest.press(keyboard, ViewIds.key12);
        assertEquals("abs( round(", historyQueue(math));
        // A non-empty history file in the app's files directory shows the queue was written to
        // disk.
        assertTrue(new java.io.File(activity.getFilesDir(), "math_hist.hist").length() > 0);

        // VARS reaches the Y-vars through its second tab; the free version lets Y₁ through.
        key(fragment, "VARS");
        fragment.varsHistory.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        // Both picks use position 0; because pick descends into any page stacked on varsHistory,
        // the second pick lands in whatever the first one opened.
        pick(fragment.varsHistory, 0);
        pick(fragment.varsHistory, 0);
        assertTrue(fragment.mathInput.getInputText(), fragment.mathInput.getInputText().contains("Y\u2081"));

        // The catalog builds its A–Z index; the free version blocks a PRO entry (a+bi) and leaves
        // the input as it was.
        String before = fragment.mathInput.getInputText();
        key(fragment, "Catalog");
        LinearLayout index = (LinearLayout) fragment.catalogHistory.findViewById(R.id.sectionView);
        assertEquals("A", ((TextView) index.getChildAt(0)).getText());
        assertEquals(View.VISIBLE, fragment.catalogHistory.findViewById(R.id.tvPRO).getVisibility());
        // Position 1 is the PRO entry that the free version blocks.
        pick(fragment.catalogHistory, 1);
        assertEquals(before, fragment.mathInput.getInputText());
    }

    @Test
    public void infinityMainMenuSwitchesTheModeAndOpensTheTutorial() throws Exception {
        VersionControl.currentCoreType = VersionControl.CoreType.CoreInfinity;
        MainActivity activity = SettingsJobTest.start(Robolectric.buildActivity(MainActivity.class));
        CalculatorFragment fragment = activity.fragment;
        assertEquals(CalculationCoreBase.CalcMode.Mode_Calculator, fragment.calcCore.calcMode);

        // The free version shows the free menu; x, y (EQNxy) switches to the two-unknown equations.
        key(fragment, "MainMenu");
        assertTrue(fragment.menuFragment instanceof com.ralrotec.infinitymodule.MainMenuFragment);
        activity.findViewById(R.id.menuItem9).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing the item switches the core's mode and closes the menu, so menuItem9 no longer
        // exists in the activity.
        assertEquals(CalculationCoreBase.CalcMode.Mode_UnkEQN2, fragment.calcCore.calcMode);
        assertNull(activity.findViewById(R.id.menuItem9));

        // Tutorial leaves the mode and opens the Infinity tutorial list; its first page opens on a tap.
        key(fragment, "MainMenu");
        activity.findViewById(R.id.menuItem11).performClick();
        ShadowLooper.idleMainLooper();
        // The tutorial item keeps the mode that the earlier menu choice set.
        assertEquals(CalculationCoreBase.CalcMode.Mode_UnkEQN2, fragment.calcCore.calcMode);
        assertSame(fragment.tutorialDoc, fragment.activePage);
        pick(fragment.tutorialDoc, 0);
        // Picking the first tutorial entry fills the document page with items.
        assertTrue(fragment.documentPage.items.size() > 0);
    }

    @Test
    public void germanFromTheModePageRenamesTheVarsMenu() throws Exception {
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
        MainActivity activity = SettingsJobTest.start(Robolectric.buildActivity(MainActivity.class));
        CalculatorFragment fragment = activity.fragment;
        View keyboard = activity.findViewById(R.id.staticKeyboard);

        SettingsJobTest.press(keyboard, ViewIds.key7);
        ConfigView mode = fragment.configView;
        // Tab position 3 leads to language index 4, as asserted below, so tab positions and
        // language indices are not the same number.
        mode.languageTab.getTabAt(3).select();
        mode.closeBottomButton.performClick();
        ShadowLooper.idleMainLooper();
        // The translation reader is set asynchronously; the loop waits at most 100 × 20 ms = 2 s
        // for it before the translated strings are checked.
        for (int i = 0; i < 100 && LocaleManager.reader == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(4, LocaleManager.getLanguageIndex());
        assertEquals("Abbrechen", fragment.localize("Cancel"));

        key(fragment, "VARS");
        ListView list = (ListView) fragment.varsHistory.findViewById(R.id.listView);
        // The VARS list is rebuilt in German, so its first row reads Fenster... instead of its
        // English title.
        assertEquals("Fenster...", ((TextView) list.getChildAt(0).findViewById(R.id.tvMainText)).getText());
    }
}
