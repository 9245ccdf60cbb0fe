/*
 * Step callback like CalculationStep, plus an int depth and a MutableInt cp whose updates the
 * caller sees.
 */
package com.ralrotec.calculationcore;

import android.util.MutableInt;

public interface IndexedCalculationStep {
    Object invoke(CalculationCoreBase core, CObject.ExprNode node, CObject.ParseResult pr,
                  MutableInt cp, int depth, CalculationCoreBase.FlagState flags, Object input);
}
