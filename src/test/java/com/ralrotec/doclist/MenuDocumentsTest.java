package com.ralrotec.doclist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculatorfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The MATH menu document as NodeListView reads it: a root with "TabList" whose "List" holds the
 * tabs, each tab a "List" of "Leaf" entries whose "MainTitle" is the text inserted.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDocumentsTest {
    @Test
    public void mathDocumentLoadsTabsAndItsEntriesEvaluate() {
        Node root = new Node(PlistLoader.loadPlist(R.raw.math, RuntimeEnvironment.getApplication()));
        assertTrue(root.hasTabList());
        ArrayList<Node> tabs = root.getChildren();
        assertEquals("MATH", tabs.get(0).getMainTitle());
        assertEquals("NUM", tabs.get(1).getMainTitle());
        assertEquals("\u2023Frac", tabs.get(0).getChildren().get(0).getMainTitle());

        Node abs = tabs.get(1).getChildren().get(0);
        assertEquals("Leaf", abs.getType());
        assertEquals("abs(", abs.getMainTitle());
        CalculationEvaluator core = new CalculationEvaluator();
        CObject.ErrorValue result = core.runEvaluation(core.createObjectFrom(new CObject.ExpressionEditor(abs.getMainTitle() + "-3)"), null), null);
        core.formatResult(result);
        assertEquals("3", result.message);
    }
}
