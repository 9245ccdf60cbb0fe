package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelix.ViewIds;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * PRGM NEW opens the program editor, a program with a loop, Disp and
 * Prompt is typed and run, its output shows on the program screen, the Prompt is answered there,
 * STOP ends a waiting program, an undefined label shows the error, and programs survive a restart;
 * a Menu( option tapped goes to its label. Writes target/programs-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsJobTest {
    @Rule
    public final VersionStatics statics = new VersionStatics();

    private MainActivity activity;
    private CalculatorFragment fragment;

    /**
     * Starts the 84 core; running programs is a Plus feature, which a stored upgrade period opens
     * (with unlock).
     */
    private ActivityController<MainActivity> start(boolean unlock) throws Exception {
        if (unlock) {
            long now = System.currentTimeMillis() / 1000;
            RuntimeEnvironment.getApplication().getSharedPreferences("AppPreData", 0).edit()
                    .putLong("PST", now - 60).putLong("PET", now + 3600).commit();
        }
        VersionControl.currentCoreType = VersionControl.CoreType.CoreTi84;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        fragment = activity.fragment;
        for (int i = 0; i < 100 && fragment.primaryKeyboardListener == null; i++) {
            Thread.sleep(50);
        }
        // The first start shows the screen offset page; its Close button takes it away.
        List<View> texts = new ArrayList<>();
        find(activity.getWindow().getDecorView(), TextView.class, texts);
        for (View close : texts) {
            if ("Close".equals(((TextView) close).getText().toString()) && close.isShown()) {
                close.performClick();
                break;
            }
        }
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return controller;
    }

    private void type(String... keys) {
        for (String key : keys) {
            fragment.handleCommand(key, null);
        }
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** PRGM, a tab, then the row with the title (or, with icon, the row's accessory button). */
    private void pick(String tab, String title, boolean icon) {
        type("PRGM");
        fragment.prgmHistory.tabLayout.getTabAt(List.of("EXEC", "EDIT", "CTL", "I/O").indexOf(tab)).select();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        layout();
        List<View> views = new ArrayList<>();
        find(activity.getWindow().getDecorView(), ListView.class, views);
        for (View v : views) {
            ListView list = (ListView) v;
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                List<View> texts = new ArrayList<>();
                find(row, TextView.class, texts);
                boolean match = false;
                for (View t : texts) {
                    match |= title.equals(((TextView) t).getText().toString().strip());
                }
                if (match) {
                    if (icon) {
                        texts.get(texts.size() - 1).performClick();
                    } else {
                        list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                    }
                    ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** PRGM NEW: the name dialog, then the editor with the program typed line by line. */
    private void newProgram(String name, String... keys) {
        // PRGM NEW opens the name dialog; OK opens the editor on "PROGRAM:NAME".
        pick("EDIT", "Create New", false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<View> edits = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), EditText.class, edits);
        ((EditText) edits.get(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        type(keys);
    }

    /** Types Prgm NAME on the home screen, presses Enter and lets the program run until cond holds. */
    private void run(String name, java.util.function.BooleanSupplier until) throws Exception {
        pick("EXEC", name, false);
        type("Enter");
        waitFor(until);
    }

    private void waitFor(java.util.function.BooleanSupplier until) throws Exception {
        for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        Thread.sleep(50);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    private List<String> programScreen() {
        List<String> lines = new ArrayList<>();
        MathTableView table = fragment.programTableView.table;
        for (int i = 0; i < table.getRecordCount(); i++) {
            MathTableView.MathCellRecord r = table.getRecord(i);
            lines.add(r.Result != null ? r.Result.hint : r.Header + r.MathString.getText());
        }
        return lines;
    }

    private String lastHistory() {
        MathTableView history = fragment.mainDisplay.historyView;
        MathTableView.MathCellRecord r = history.getRecord(history.getRecordCount() - 1);
        return r.Result != null ? r.Result.hint : r.MathString.getText();
    }

    private static void find(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private static String dialogText(Dialog dialog) {
        List<View> texts = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), TextView.class, texts);
        StringBuilder sb = new StringBuilder();
        for (View t : texts) {
            sb.append(((TextView) t).getText()).append('|');
        }
        return sb.toString();
    }

    private View layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return root;
    }

    private void shot(String name) throws Exception {
        Screens.shot(activity, null, "programs-" + name);
    }

    @Test
    public void newProgramWithLoopAndDispRunsAndShowsItsOutput() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        // For( comes from the PRGM menu's CTL tab, the program editor's command pad.
        newProgram("loop");
        pick("CTL", "For(", false);
        type("I", ",", "1", ",", "3", ")", "Enter", "Disp ", "I", "^", "2", "Enter",
                "End", "Enter", "Prompt ", "X", "Enter", "Disp ", "X", "+", "1");
        shot("editor");
        assertEquals("PROGRAM:LOOP\n:For(I,1,3)\n: Disp I^2\n:End\n:Prompt X\n:Disp X+1",
                fragment.mathInput.getInputText());
        type("Quit");
        assertTrue(fragment.calcCore.getProgram("LOOP").getSourceText().endsWith(":Disp X+1"));

        run("LOOP", () -> fragment.calcCore.isFlagU());
        shot("run");
        assertEquals(List.of("Prgm LOOP", "1", "4", "9", "X=? "), programScreen());
        TextView stopKey = (TextView) activity.findViewById(ViewIds.key42).findViewById(ViewIds.txtValue);
        assertEquals("STOP", stopKey.getText().toString());
        // The Prompt row has the focus: the answer is typed there and Enter hands it to the program.
        type("5", "Enter");
        waitFor(() -> !fragment.calcCore.isNormal());
        assertEquals(List.of("Prgm LOOP", "1", "4", "9", "X=? 5", "6"), programScreen());
        assertEquals("Done", lastHistory());
        assertEquals("[ ? ]", stopKey.getText().toString());

        // STOP while the Prompt waits ends the program.
        run("LOOP", () -> fragment.calcCore.isFlagU());
        ((ViewGroup) activity.findViewById(ViewIds.key42)).getChildAt(0).performClick();
        waitFor(() -> !fragment.calcCore.isNormal());
        assertEquals("Stop", lastHistory());

        // A Goto to a label the program lacks shows the core's error message.
        newProgram("jump", "Lbl ", "A", "Enter", "Goto ", "Z");
        type("Quit");
        run("JUMP", () -> !fragment.calcCore.isNormal());
        assertEquals("ERROR|LABEL ERROR|", dialogText(ShadowAlertDialog.getLatestDialog()).substring(0, 18));
        assertTrue(fragment.mathInput == fragment.programEditorView);
        ShadowAlertDialog.getLatestDialog().dismiss();

        type("Quit");

        // The program list: EDIT's accessory on a saved program asks before deleting it.
        pick("EDIT", "JUMP", true);
        AlertDialog delete = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText(delete).startsWith("DELETE PROGRAM|"));
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        shot("table");
        assertEquals(null, fragment.calcCore.getProgram("JUMP"));

        // Programs survive a restart: closing the app saves them, and a new core loads them as the start
        // does (setupCalculator's loadCoreData).
        controller.pause().stop().destroy();
        com.ralrotec.calculationcore.CalculationEvaluator restarted = new com.ralrotec.calculationcore.CalculationEvaluator();
        restarted.appContext = RuntimeEnvironment.getApplication();
        restarted.loadCoreData(RuntimeEnvironment.getApplication());
        assertEquals("LOOP", restarted.getPrograms().get(0).get("Name"));
        assertEquals(7, restarted.getPrograms().size());
        assertTrue(restarted.getProgram("LOOP").getSourceText().endsWith(":Disp X+1"));
    }

    @Test
    public void menuOptionTapJumpsToItsLabel() throws Exception {
        start(true);
        newProgram("menu", "Menu(", "\"", "M", "\"", ",", "\"", "A", "B", "\"", ",", "A", ")", "Enter",
                "Lbl ", "A", "Enter", "Disp ", "7");
        type("Quit");
        run("MENU", () -> fragment.calcCore.isTraceEnabled());
        shot("menu");
        assertEquals("1: AB", fragment.programTableView.menuOptions.get(0).getText().toString());
        // Tapping the option hands its number to the program, which goes to Lbl A.
        fragment.programTableView.menuOptions.get(0).performClick();
        waitFor(() -> !fragment.calcCore.isNormal());
        assertEquals(List.of("Prgm MENU", "7"), programScreen());
    }

    /**
     * The free build: the built-in QUAD_SOLVER (real and complex roots) and
     * SYS_EQN_XY_SOLVER run and answer their Inputs; FIBO_GENERATOR still asks for the upgrade.
     */
    @Test
    public void freeBuildRunsTheBuiltInSolvers() throws Exception {
        start(false);
        assertEquals(List.of("3", "2"), solve("QUAD_SOLVER", new String[] {"2"},
                new String[] {"(\u2013)", "1", "0"}, new String[] {"1", "2"}));
        assertEquals(List.of("-1 + 2i", "-1 \u2212 2i"), solve("QUAD_SOLVER", new String[] {"1"},
                new String[] {"2"}, new String[] {"5"}));
        assertEquals(List.of("2", "3"), solve("SYS_EQN_XY_SOLVER", new String[] {"2"}, new String[] {"3"},
                new String[] {"1", "3"}, new String[] {"1"}, new String[] {"(\u2013)", "1"}, new String[] {"(\u2013)", "1"}));

        pick("EXEC", "FIBO_GENERATOR", false);
        String upgrade = dialogText(ShadowAlertDialog.getLatestDialog());
        assertTrue(upgrade, upgrade.contains(com.ralrotec.mcfoundation.MCObject.versionErrorText));
    }

    /** Runs a program, types each answer and Enter at its prompt, and gives its last two lines. */
    private List<String> solve(String name, String[]... answers) throws Exception {
        run(name, () -> fragment.calcCore.isFlagU());
        for (String[] answer : answers) {
            waitFor(() -> {
                List<String> lines = programScreen();
                return lines.get(lines.size() - 1).endsWith("=? ");
            });
            type(answer);
            type("Enter");
        }
        waitFor(() -> !fragment.calcCore.isNormal());
        List<String> lines = programScreen();
        return lines.subList(lines.size() - 2, lines.size());
    }
}
