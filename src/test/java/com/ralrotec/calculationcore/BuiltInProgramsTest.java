/*
 * Runs the built-in programs QUAD_SOLVER and NEXT_PRIME by name through a core that has the
 * application context. Answers for each Prompt are queued with pushInput before the run. The
 * observer records every result in order: the echoed command, each prompt, each Disp line. Two
 * small registered programs then check that a Goto to a missing label gives LABEL ERROR, and that
 * a stop request while a Prompt waits ends the run with Stop.
 */
package com.ralrotec.calculationcore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in programs of populateMenu, loaded as the app loads them (loadCodeText falls back to
 * the raw resource), with Prompt answered through pushInput; and the program error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInProgramsTest {
    private final CalculationEvaluator core = new CalculationEvaluator();
    private final List<String> shown = new ArrayList<>();

    /**
     * Clears the record and queues the answers in the order the program's Prompts ask for them. It
     * then runs the program as typed on the home screen and returns the run's final message.
     */
    private String run(String program, String... answers) {
        shown.clear();
        for (String a : answers)
            core.pushInput(new CalculationCoreBase.OperandSlot(new CObject.ExpressionEditor(a)));
        return EngineJobsTest.calc(core, "Prgm " + program);
    }

    @Test
    public void builtInProgramsRunFromTheirResourcesAndProgramErrorsShow() {
        // The built-in program text comes from the app's raw resources, which are reached through
        // this context.
        core.appContext = RuntimeEnvironment.getApplication();
        core.setListener(new CalculationCoreBase.CalculationObserver() {
            public void onBegin(CObject.ParsedExpression e, CalculationCoreBase c) { }
            public void onEnd(CObject.ParsedExpression e, CalculationCoreBase c) { }
            public void onError(CObject.ParsedExpression e, CalculationCoreBase c) { }
            public void onStep(CObject.ParsedExpression e, CalculationCoreBase c) { }
            public void onResult(CalculationCoreBase.EvalResult r, CalculationCoreBase c) {
                // Errors reach onResult unformatted; formatting fills message so an error can be
                // recorded like a text result.
                if (r.error != null)
                    c.formatResult(r.error);
                shown.add(r.error != null ? r.error.message : r.text);
                // The STOP key while a Prompt waits (CalculatorBaseFragment.stopProgram).
                if ("Z=? ".equals(r.text))
                    c.requestStop(true);
            }
        });
        // x² − 3x + 2 has roots 2 and 1. The record holds the echo, the three prompts, then each
        // Disp; the run itself ends in Done.
        assertEquals("Done", run("QUAD_SOLVER", "1", "-3", "2"));
        assertEquals(List.of("Prgm QUAD_SOLVER", "A=? ", "B=? ", "C=? ", "2", "1"), shown);
        // With 1, 2, 5 the discriminant is 4 − 20 = −16, so the roots are −1 ± 2i. They are the
        // fifth and sixth entries, after the echo and the three prompts.
        run("QUAD_SOLVER", "1", "2", "5");
        assertEquals(List.of("-1 + 2i", "-1 \u2212 2i"), shown.subList(4, 6));
        // 17 is the first prime after 13.
        run("NEXT_PRIME", "13");
        assertEquals("17", shown.get(shown.size() - 1));

        // Lbl A exists but Goto Z names no label, so the run fails with nothing displayed.
        core.registerFunction(new CObject.ExpressionEditor("PROGRAM:G\n:Lbl A\n:Goto Z"), "G", "");
        assertEquals("LABEL ERROR", run("G"));
        core.registerFunction(new CObject.ExpressionEditor("PROGRAM:S\n:Prompt Z\n:Disp Z"), "S", "");
        // The observer requests a stop as soon as the Z prompt shows, so Disp Z never runs and the
        // record ends at the prompt.
        assertEquals("Stop", run("S"));
        assertEquals(List.of("Prgm S", "Z=? "), shown);
    }
}
