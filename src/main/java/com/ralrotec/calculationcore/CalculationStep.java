/*
 * Callback mapping an input to an Object, given the core, node, parse result and flags.
 */
package com.ralrotec.calculationcore;

public interface CalculationStep {
    Object invoke(CalculationCoreBase core, CObject.ExprNode node, CObject.ParseResult pr,
                  CalculationCoreBase.FlagState flags, Object input);
}
