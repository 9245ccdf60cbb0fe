package com.ralrotec.calculationcore;

import android.content.Context;
import android.util.MutableDouble;

import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.NumberBaseConverter;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CalculationCoreBase {
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public ScalarFunction[] tokenTable = new ScalarFunction[769];
    protected ArrayList<HashMap> entries;
    public boolean allowFraction;
    public char decimalSeparator;
    public int maxDigits;
    public CoreListener listener;
    protected HashMap functionsByName;
    public boolean debugLog;
    public String ansName = "Ans";
    public GraphingCore graphing;
    public Context appContext;
    public CoreNotation notation;
    public CoreNum coreNum;
    String defaultCommand;
    private int depth;
    public int depthLimit;
    private CUtility.ValueCallback errorInfo;
    private CUtility.ArrayCallback multiEvaluator;
    public int entryCount;
    private double lastValue;
    public String formatText;
    public int mode2;
    protected HashMap<String, Integer> symbolIndex;

    /**
     * Accepts only an argument that is a single Y-var function or sequence function token and
     * returns the object it names. Anything else gives null, and a syntax error is recorded only
     * when reportError is set.
     */
    public CObject.ParseResult evaluateToken(int index, CObject.ExprNode node, CObject.ParseResult result, boolean reportError, CalculationCoreBase.FlagState flags, Object context) {
        CObject.ParseResult argument = this.getArgument(index, node, result);
        if (argument == null) {
            return null;
        } else {
            if (argument.nodes.size() == 1) {
                CObject.ExprNode first = argument.nodes.get(0);
                if (first.token.type == CTokenSet.CTokenType.CTkType_YVarFunct && first.token.desc == CTokenSet.CTokenDesc.CTk_YVarFunct || first.token.type == CTokenSet.CTokenType.CTkType_YVarFunct && first.token.desc == CTokenSet.CTokenDesc.CTk_YVarSeqFunct) {
                    CObject.ParseResult function = this.getObject(first.token.text);
                    if (function != null) {
                        return function;
                    }
                }
            }

            if (reportError) {
                if (this.debugLog) {
                    // The anonymous class is used only to obtain the enclosing method's name for
                    // the log line.
                    logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
                }

                result.setErrorToken(ERROR_SYNTAX, node.token);
            }

            return null;
        }
    }

    /**
     * Records firstValue's index in symbolIndex; a repeated firstValue overwrites the earlier
     * index.
     */
    HashMap buildMap(String firstKey, String firstValue, String secondKey, String secondValue, int index) {
        HashMap map = new HashMap<>();
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        this.symbolIndex.put(firstValue, index);
        return map;
    }

    /**
     * For a For-loop token, appends a ForInit node built from a clone of the token with a NaN
     * value. The node receives the For node's child list as given. Returns true only when a node
     * was added.
     */
    public boolean addForInit(CObject.ParseResult result, CObject.ParseContext context, CObject.ExprNode node) {
        if (node.token.type == CTokenSet.CTokenType.CTkType_ProgCommand && node.token.desc == CTokenSet.CTokenDesc.CTk_PR_ForLoop) {
            CTokenSet.Token initToken = null;

            try {
                initToken = node.token.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // A For loop is preceded by an init node that shares its children
            initToken.text = "ForInt";
            initToken.desc = CTokenSet.CTokenDesc.CTk_PR_ForInit;
            CObject initObject = new CObject(MCObject.ofComplex(Complex.NAN), false);
            result.nodes.add(CObject.ExprNode.createNode(initToken, node.getChildren(), initObject));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized so that callers on other threads read the current depth.
     */
    public synchronized int getRunState() {
        return this.depth;
    }

    /**
     * X sets changed, Y sets finished and Z sets cancelled. Flags are only set here, never
     * cleared.
     */
    public void markVariables(CObject.ParseContext context) {
        if (context.tokens != null && context.tokens.size() > 0) {
            for (CTokenSet.Token token : context.tokens) {
                if (token.type != CTokenSet.CTokenType.CTkType_Variable) {
                    continue;
                }
                if (token.text == null) {
                    continue;
                }

                if (token.text.equals("X") || token.text.equals("\u200ax\u200a")) {
                    context.changed = true;
                }

                if (token.text.equals("Y") || token.text.equals("\u200ay\u200a")) {
                    context.finished = true;
                }

                if (token.text.equals("Z") || token.text.equals("\u200az\u200a")) {
                    context.cancelled = true;
                }
            }
        }
    }

    /**
     * A null name returns null. A name not yet known is loaded on first request. Any exception
     * yields a new editor titled "PROGRAM:" plus the name, which is not stored in functionsByName.
     */
    public CObject.ExpressionEditor getProgram(String name) {
        CObject.ExpressionEditor program = null;
        if (name == null) {
            return program;
        } else {
            try {
                if (this.functionsByName.get(name) == null) {
                    this.loadCodeText(name);
                }

                program = (CObject.ExpressionEditor) this.functionsByName.get(name);
            } catch (Exception e) {
                program = new CObject.ExpressionEditor("PROGRAM:" + name);
            }

            return program;
        }
    }

    /**
     * Returns 1 when X, Y or Z (plain or thin-space padded) appears inside the parentheses of a
     * left function, otherwise 0. For "f ( X )" the function is seen at depth 0 and X at depth 1,
     * so the result is 1.
     */
    public int findVariableInFunction(CObject.ParseContext context) {
        int found = 0;
        if (context.tokens != null && context.tokens.size() > 0) {
            // parenthesis depth at which the innermost open left function started, -1 if none
            int functionDepth = -1;
            int parenDepth = 0;
            int count = context.tokens.size();

            for (int i = 0; i < count; ++i) {
                if (context.tokens.get(i).type == CTokenSet.CTokenType.CTkType_Mark) {
                    if (context.tokens.get(i).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                        // An end-of-expression mark resets tracking, so a function in one
                        // expression does not carry into the next.
                        functionDepth = -1;
                        parenDepth = 0;
                    } else if (context.tokens.get(i).desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                        ++parenDepth;
                    } else if (context.tokens.get(i).desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose) {
                        --parenDepth;
                        // Closing the parenthesis that returns to the function's starting depth
                        // ends the function. Nested left functions are ignored while one is open.
                        if (functionDepth == parenDepth) {
                            functionDepth = -1;
                        }
                    }
                } else if (context.tokens.get(i).type == CTokenSet.CTokenType.CTkType_LeftFunction) {
                    if (functionDepth == -1) {
                        functionDepth = parenDepth;
                    }
                } else if (context.tokens.get(i).type == CTokenSet.CTokenType.CTkType_Variable) {
                    String text = context.tokens.get(i).text;
                    if (text == null) {
                        text = "";
                    }

                    if ((text.equals("X") || text.equals("Y") || text.equals("Z") || text.equals("\u200ax\u200a") || text.equals("\u200ay\u200a") || text.equals("\u200az\u200a")) && functionDepth != -1) {
                        found = 1;
                        break;
                    }
                }
            }
        }

        return found;
    }

    public CUtility.ValueCallback getEvaluator() {
        // Created on the first call and reused on later calls.
        if (this.errorInfo == null) {
            this.errorInfo = new CUtility.ValueCallback() {
                @Override
                public CalcResult.RealResult evaluate(Object target, String variableName, double x, Object extra) {
                    if (target != null && target instanceof CObject.ParseResult) {
                        CObject.ParseResult expression = (CObject.ParseResult) target;
                        CalculationEvaluator evaluator = null;
                        if (expression.weakOwner != null) {
                            evaluator = (CalculationEvaluator) expression.weakOwner.get();
                        }

                        // Falls back to this core when the weak owner is absent or collected; this
                        // object must then itself be a CalculationEvaluator.
                        if (evaluator == null) {
                            evaluator = (CalculationEvaluator) CalculationCoreBase.this;
                        }

                        CObject.VariableObject variable = null;
                        // The expression's first listed variable is the one bound to x;
                        // variableName is only used when the expression lists none.
                        if (expression.variables != null && expression.variables.size() > 0) {
                            variable = expression.variables.get(0);
                        }

                        if (variable == null) {
                            variable = evaluator.getOrCreateVariable(variableName);
                        }

                        // The variable's previous value is restored after evaluation, so sampling
                        // at x leaves it as it was. Setting must come before evaluate and
                        // restoring after it.
                        MCObject saved = variable.getValue();
                        variable.setValue(MCObject.ofReal(x));
                        CalculationCoreBase.FlagState defaultFlags = CalculationCoreBase.FlagState.create();
                        // Uses the expression's owner as flags when it is a FlagState, otherwise a
                        // fresh FlagState whose flag is false.
                        CObject.ErrorValue outcome = evaluator.evaluate(expression, expression.owner != null && expression.owner instanceof CalculationCoreBase.FlagState ? (CalculationCoreBase.FlagState) expression.owner : defaultFlags);
                        variable.setValue(saved);
                        // A real result maps to SUCCESS. A recorded error gives NaN with that
                        // error's code. A successful but non-real value gives NaN with
                        // TI_ERROR_DATA_TYPE.
                        return outcome.getValue() != null && outcome.getValue().isRealValue() ? new CalcResult.RealResult(outcome.getValue().Number.getRealPart(), CalculationCoreBase.SUCCESS.getCode()) : (outcome.condition != CalculationCoreBase.SUCCESS ? new CalcResult.RealResult(Double.NaN, outcome.condition.getCode()) : new CalcResult.RealResult(Double.NaN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode()));
                    } else {
                        return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
            };
        }

        return this.errorInfo;
    }

    public String formatResult(double value, CTokenSet.CTokenDesc desc, int signMode, CalculationCoreBase.CoreNotation notation, boolean skipFraction, char fixedDigits, char separator, boolean plainText) {
        // ToDec under FRAC notation is shown with NOR notation so that the result is decimal.
        if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDec) {
            if (notation == CalculationCoreBase.CoreNotation.CoreNotationFRAC) {
                notation = CalculationCoreBase.CoreNotation.CoreNotationNOR;
            }
        } else if (desc != CTokenSet.CTokenDesc.CTk_FO_ToFrac && (notation != CalculationCoreBase.CoreNotation.CoreNotationFRAC || skipFraction || fixedDigits > 0)) {
            boolean found;
            if (desc == CTokenSet.CTokenDesc.CTk_FO_TomFrac) {
                MutableDouble numerator = new MutableDouble(value);
                MutableDouble denominator = new MutableDouble(1.0D);
                found = EquationSolver.toFraction(Math.abs(value), numerator, denominator) != 0;
                if (!found) {
                    // retry with the value rounded to 13 significant digits
                    String rounded = String.format(Locale.US, " %.12E", value);
                    double roundedValue = Double.NaN;

                    try {
                        roundedValue = Double.parseDouble(rounded);
                    } catch (NumberFormatException e) {
                    }

                    found = EquationSolver.toFraction(Math.abs(roundedValue), numerator, denominator) != 0;
                    if (found) {
                        value = roundedValue;
                    }
                }

                if (found) {
                    // A proper fraction is printed without a whole part.
                    if (numerator.value < denominator.value) {
                        if (!plainText) {
                            return String.format(Locale.US, "%sn/d(%s,%s)", value < 0.0D ? "-" : "", MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                        }

                        return String.format(Locale.US, "%s%s / %s", value < 0.0D ? "- " : "", MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                    }

                    // Splits an improper fraction, e.g. 7/2 gives whole 3 and numerator 1, printed
                    // as "3+1/2" or "Un/d (3,1,2)".
                    double whole = (long) numerator.value / (long) denominator.value;
                    numerator.value -= denominator.value * whole;
                    if (!plainText) {
                        return String.format(Locale.US, "%sUn/d\u200a(%s,%s,%s)", value < 0.0D ? "-" : "", MCObject.formatNumber(whole, 18), MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                    }

                    if (value < 0.0D) {
                        return String.format(Locale.US, "-(%s+%s/%s)", MCObject.formatNumber(whole, 18), MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                    }

                    return String.format(Locale.US, "%s+%s/%s", MCObject.formatNumber(whole, 18), MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDMS) {
                MutableDouble degrees = new MutableDouble(value);
                MutableDouble minutes = new MutableDouble(0.0D);
                MutableDouble seconds = new MutableDouble(0.0D);
                found = EquationSolver.toDegreesMinutesSeconds(value, degrees, minutes, seconds) != 0;
                if (found) {
                    // Seconds are rounded to 7 decimals before being formatted to 6 digits.
                    String secondsText = MCObject.formatNumber(Double.parseDouble(String.format(Locale.US, "%.7f", seconds.value)), 6);
                    String degreesText = MCObject.formatNumber(degrees.value, 18);
                    String minutesText = MCObject.formatNumber(minutes.value, 3);
                    return String.format(Locale.US, "%s\u00b0 %s' %s\"", degreesText, minutesText, secondsText);
                }
            } else if (desc != CTokenSet.CTokenDesc.CTk_FO_ToBIN) {
                if (desc != CTokenSet.CTokenDesc.CTk_FO_ToOCT) {
                    if (desc != CTokenSet.CTokenDesc.CTk_FO_ToDEC) {
                        if (desc != CTokenSet.CTokenDesc.CTk_FO_ToHEX) {
                            // 9.223372036854776E18 is Long.MAX_VALUE as a double. Larger
                            // magnitudes skip the cast to long and fall through to decimal
                            // formatting below.
                            if (CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal() <= desc.ordinal() && desc.ordinal() <= CTokenSet.CTokenDesc.CTk_FO_ToBase16.ordinal() && !(Math.abs(value) > 9.223372036854776E18D)) {
                                // The base comes from the ordinal offset: CTk_FO_ToBase02 gives 2,
                                // the next constant 3, and so on, so CTk_FO_ToBase02 through
                                // CTk_FO_ToBase16 must stay contiguous and in order. signMode 1 or
                                // 2 sets the third argument.
                                return NumberBaseConverter.formatNumber((long) value, desc.ordinal() + 2 - CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal(), signMode == 1 || signMode == 2, 0L);
                            }
                        } else if (!(Math.abs(value) > 9.223372036854776E18D)) {
                            return NumberBaseConverter.formatNumber((long) value, 16, false, 0L);
                        }
                    }
                } else if (!(Math.abs(value) > 9.223372036854776E18D)) {
                    return NumberBaseConverter.formatNumber((long) value, 8, false, 0L);
                }
            } else if (!(Math.abs(value) > 9.223372036854776E18D)) {
                return NumberBaseConverter.formatNumber((long) value, 2, false, 0L);
            }
        } else {
            MutableDouble numerator = new MutableDouble(value);
            MutableDouble denominator = new MutableDouble(1.0D);
            boolean found = EquationSolver.toFraction(Math.abs(value), numerator, denominator) != 0;
            if (!found) {
                // retry with the value rounded to 13 significant digits
                String rounded = String.format(Locale.US, " %.12E", value);
                double roundedValue = Double.NaN;

                try {
                    roundedValue = Double.parseDouble(rounded);
                } catch (NumberFormatException e) {
                }

                found = EquationSolver.toFraction(Math.abs(roundedValue), numerator, denominator) != 0;
                if (found) {
                    value = roundedValue;
                }
            }

            if (found) {
                if (!plainText) {
                    return String.format(Locale.US, "%sn/d(%s,%s)", value < 0.0D ? "-" : "", MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                }

                return String.format(Locale.US, "%s%s / %s", value < 0.0D ? "- " : "", MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
            }
        }

        String text;
        // fixedDigits is a digit count held in a char; 0 means no fixed digit count.
        if (fixedDigits > 0) {
            text = MCObject.formatNumber(value, fixedDigits).replace("E+", "E");
        } else if (notation == CalculationCoreBase.CoreNotation.CoreNotationSCI) {
            text = formatSciTrimmed(value, this.depthLimit, separator);
        } else if (notation == CalculationCoreBase.CoreNotation.CoreNotationENG) {
            text = formatScientific(value, this.depthLimit, separator);
        } else {
            text = formatSignificant(value, this.depthLimit, separator);
        }

        // Exponents are written without a plus sign, e.g. 1.5E12 rather than 1.5E+12.
        return text.replace("E+", "E");
    }

    public CUtility.ArrayCallback getMultiEvaluator() {
        if (this.multiEvaluator == null) {
            this.multiEvaluator = new CUtility.ArrayCallback() {
                @Override
                public CalcResult.RealResult evaluate(Object target, String[] names, Complex[] values, Object extra) {
                    if (target != null && target instanceof CObject.ParseResult) {
                        CObject.ParseResult expression = (CObject.ParseResult) target;
                        CalculationEvaluator evaluator = null;
                        if (expression.weakOwner != null) {
                            evaluator = (CalculationEvaluator) expression.weakOwner.get();
                        }

                        if (evaluator == null) {
                            evaluator = (CalculationEvaluator) CalculationCoreBase.this;
                        }

                        CObject.VariableObject variable = null;
                        if (expression.variables != null && expression.variables.size() > 0) {
                            variable = expression.variables.get(0);
                        }

                        // Only names that have a matching value are assigned. A null value leaves
                        // that variable's current value unchanged.
                        int count = Math.min(names.length, values.length);

                        for (int i = 0; i < count; ++i) {
                            variable = evaluator.getOrCreateVariable(names[i]);
                            if (variable != null) {
                                if (values[i] != null) {
                                    variable.setValue(MCObject.ofComplex(values[i]));
                                }
                            }
                        }

                        MCObject saved = variable.getValue();
                        CalculationCoreBase.FlagState defaultFlags = CalculationCoreBase.FlagState.create();
                        CObject.ErrorValue outcome = evaluator.evaluate(expression, expression.owner != null && expression.owner instanceof CalculationCoreBase.FlagState ? (CalculationCoreBase.FlagState) expression.owner : defaultFlags);
                        variable.setValue(saved);
                        return outcome.getValue() != null && outcome.getValue().isRealValue() ? new CalcResult.RealResult(outcome.getValue().Number.getRealPart(), CalculationCoreBase.SUCCESS.getCode()) : (outcome.condition != CalculationCoreBase.SUCCESS ? new CalcResult.RealResult(Double.NaN, outcome.condition.getCode()) : new CalcResult.RealResult(Double.NaN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode()));
                    } else {
                        return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
            };
        }

        return this.multiEvaluator;
    }

    public static enum CoreNotation {
        CoreNotationNOR,
        CoreNotationSCI,
        CoreNotationENG,
        CoreNotationFRAC;

        public static CalculationCoreBase.CoreNotation fromIndex(int index) {
            // An out-of-range index falls back to NOR. The constant order defines the index
            // mapping, so reordering changes what stored indices mean.
            return index >= 0 && index < values().length ? values()[index] : CoreNotationNOR;
        }
    }

    public static class FlagState {
        public boolean flag;

        public FlagState() {
            this.reset();
        }

        public static CalculationCoreBase.FlagState create() {
            return new CalculationCoreBase.FlagState();
        }

        public void reset() {
            this.flag = false;
        }
    }
}
