package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.cfoundation.MutableIntPoint;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Fields read through the synchronized getters are guarded by this instance. The parse methods are
 * not synchronized and mutate the ParseResult passed in.
 */
public class CalculationCoreBase {
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;
    public int precision;
    public CalcMode calcMode;
    public CoreNotation notation;
    public int notationPrecision;
    public CoreAngleUnit angleUnit;
    public CoreFxMode fxMode;
    public CoreDisplay display;
    public CoreNum coreNum;
    public boolean enabledFlag;
    public boolean exactMode;
    public CoreExpMode expMode;
    public boolean expFlag;
    public int defaultRows;
    public int defaultColumns;
    public boolean displayFlag;
    public int depthLimit;
    public ArrayList history;
    protected ArrayList<HashMap> entries;
    private boolean echoDisabled;
    private String currentName;
    private boolean precise;
    public HashMap<Object, Object> variables;
    private int depth;
    private CalculationObserver observer;
    private double lastValue;
    private boolean traceEnabled;
    private boolean flagU;
    private boolean flagV;
    protected int state;
    public boolean debugLog;
    protected String currentName2;

    public interface CalculationObserver {
        void onBegin(CObject.ParsedExpression expr, CalculationCoreBase engine);

        void onStep(CObject.ParsedExpression expr, CalculationCoreBase engine);

        void onEnd(CObject.ParsedExpression expr, CalculationCoreBase engine);

        void onResult(EvalResult result, CalculationCoreBase engine);

        void onError(CObject.ParsedExpression expr, CalculationCoreBase engine);
    }

    public static class ParseOptions {
        public static CTokenSet.CTokenDesc defaultDesc;

        public boolean allowA;
        public boolean bracketed;
        public boolean infinite;
        public boolean flagD;
        public CTokenSet.CTokenDesc desc;

        /**
         * Only the infinity core type enables infinite and flagD and takes the shared defaultDesc.
         * Otherwise all options start false and desc null.
         */
        ParseOptions() {
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
                infinite = true;
                flagD = true;
                desc = defaultDesc;
            }
        }

        public static ParseOptions createBracketed() {
            ParseOptions options = new ParseOptions();
            options.bracketed = true;
            return options;
        }

        public static ParseOptions createDefault() {
            return new ParseOptions();
        }
    }

    // Parses a bracketed argument list; the signature string gives one kind per argument
    // ('#' or 'v' for a value, 'f' for a sub-expression kept unevaluated).
    public ArrayList parseArgs(CObject.ParseResult parseResult, CObject.ParseContext parseContext, CTokenSet.Token matrixToken,
            String sign, CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag,
            MutableIntPoint range, ParseOptions opts, Object extra) {
        // A null signature makes every argument a value.
        if (sign == null)
            sign = "";
        int startIndex = range.getX();
        int endIndex = range.getX() + range.getY();
        CTokenSet.Token currentToken = parseContext.tokens.get(startIndex);
        int offset = 0;
        if (currentToken.type == CTokenSet.CTokenType.CTkType_Mark && currentToken.desc == beginDesc) {
            // An opening mark must be followed by at least one token inside the range.
            if (startIndex >= endIndex - 1) {
                if (debugLog) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                            new Object() {}.getClass().getEnclosingMethod().getName(), startIndex));
                }
                parseResult.setError(ERROR_SYNTAX, startIndex);
                return null;
            }
            // Skips the opening mark.
            offset = 1;
            if (beginDesc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen || beginDesc == CTokenSet.CTokenDesc.CTk_Mk_LstOpen ||
                    beginDesc == CTokenSet.CTokenDesc.CTk_Mk_MtrOpen)
                parseResult.errorInfo.bracketDepth++;
        } else if (!flag) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                        new Object() {}.getClass().getEnclosingMethod().getName(), startIndex));
            }
            parseResult.setError(ERROR_SYNTAX, startIndex);
            return null;
        }
        ArrayList argList = new ArrayList<>();
        CObject arg = null;
        int currentIndex;
        for (currentIndex = range.getX() + offset; currentIndex < endIndex; currentIndex++) {
            MutableIntPoint subRange = MutableIntPoint.createMutable(currentIndex,
                    endIndex - currentIndex);
            // Arguments beyond the signature length are parsed as values.
            char paramSign = (argList.size() < sign.length()) ? sign.charAt(argList.size()) : '#';
            if (paramSign == '#' || paramSign == 'v') {
                arg = parseTokens(parseResult, parseContext, subRange, opts, extra);
            } else if (paramSign == 'f') {
                // An 'f' argument is parsed into its own result, seeded with the current error
                // info, so its nodes stay out of the outer node list and the sub-expression is
                // kept as a unit.
                CObject.ParseResult subResult = new CObject.ParseResult();
                subResult.getErrorInfo().reset();
                subResult.getErrorInfo().copyFrom(parseResult.errorInfo);
                CObject value = parseTokens(subResult, parseContext, subRange, opts, extra);
                // A lone value that produced no nodes still gets one, so a kept sub-expression
                // never has an empty node list. A value that is not a token is wrapped in a value
                // token with an empty text range.
                if (subResult.nodes.size() <= 0 && value != null) {
                    CTokenSet.Token argToken;
                    if (value instanceof CTokenSet.Token) {
                        argToken = (CTokenSet.Token) value;
                    } else {
                        argToken = CTokenSet.Token.create(
                                null, CTokenSet.CTokenType.CTkType_Value, CTokenSet.CTokenDesc.CTk_Value,
                                IntPoint.of(0, 0));
                        argToken.setValue(value.getValue());
                    }
                    subResult.nodes.add(CObject.ExprNode.createNode(argToken, null, value));
                }
                if (subResult.nodes.size() <= 0) {
                    if (debugLog) {
                        Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s",
                                new Object() {}.getClass().getEnclosingMethod().getName(), currentToken.text));
                    }
                    parseResult.setErrorToken(ERROR_SYNTAX, matrixToken);
                    break;
                }
                if (subResult.errorInfo.condition != SUCCESS) {
                    break;
                }
                subResult.context = new CObject.ParseContext();
                subResult.editor = parseResult.editor;
                // The owner is re-wrapped only while it is still reachable; a cleared reference
                // becomes null.
                WeakReference<Object> owner = parseResult.weakOwner;
                if (owner != null && owner.get() != null) {
                    subResult.weakOwner = new WeakReference<>(parseResult.weakOwner.get());
                } else {
                    subResult.weakOwner = null;
                }
                // The copied tokens stop before the terminating token when it lies inside the
                // list. For example, subRange (5, 4) in a list of 20 tokens copies indexes 5 to 7.
                // When the range reaches the list end, copying runs to the end.
                int i = subRange.getX() + subRange.getY();
                i = (i < parseContext.tokens.size()) ? (i - 1) : Math.min(i, parseContext.tokens.size());
                for (int j = subRange.getX(); j < i; j++)
                    subResult.context.tokens.add(parseContext.tokens.get(j));
                arg = subResult;
            }
            if (arg == null) {
                if (debugLog) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                            new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex));
                }
                parseResult.setError(ERROR_SYNTAX, currentIndex);
                break;
            }
            if (parseResult.errorInfo.condition != SUCCESS) {
                break;
            }
            argList.add(arg);
            // parseTokens leaves subRange ending on the token that stopped it, so the loop resumes
            // there and the for-loop increment then steps past that separator.
            if (subRange.getX() + subRange.getY() - 1 != 0) {
                currentIndex = subRange.getX() + subRange.getY() - 1;
            }
            if (currentIndex >= endIndex) {
                break;
            }
            CTokenSet.Token endToken = parseContext.tokens.get(currentIndex);
            // Parsing stops at the closing mark or an end of expression. Only parenthesis, list
            // and matrix closers decrement bracketDepth, matching the increment made for their
            // openers.
            if (endToken.type == CTokenSet.CTokenType.CTkType_Mark &&
                    (endToken.desc == endDesc || endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
                if (endToken.desc != CTokenSet.CTokenDesc.CTk_Mk_ParClose && endToken.desc != CTokenSet.CTokenDesc.CTk_Mk_LstClose &&
                        endToken.desc != CTokenSet.CTokenDesc.CTk_Mk_MtrClose)
                    break;
                parseResult.errorInfo.bracketDepth--;
                break;
            }
            arg = null;
        }
        // The "AddLeft" value is prepended only after parsing, so signature characters are matched
        // against the parsed arguments alone and never count this extra one.
        if (extra != null && extra instanceof HashMap) {
            Object o = ((HashMap) extra).get("AddLeft");
            if (o != null)
                argList.add(0, o);
        }
        // Rewrites range to span from its original start through the last consumed token, clamped
        // to endIndex - 1. For example, with start 3 and endIndex 13, stopping at index 8 gives
        // length 8 - 3 + 1 = 6, while running off the end gives 12 - 3 + 1 = 10.
        range.setY((currentIndex >= endIndex ? currentIndex - 1 : currentIndex) - range.getX() + 1);
        return argList;
    }

    public synchronized void setInterruptible(boolean interruptible) {}

    public boolean parseFunction(CObject.ParseResult parseResult, CObject.ParseContext parseContext, String sign,
            CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag, ArrayList tokens,
            ArrayList tokenList, MutableInt index, int depth, int length, ParseOptions opts, Object extra) {
        CTokenSet.Token currentToken = (CTokenSet.Token) tokens.get(index.value);
        int start = index.value;
        // The function token must be followed by at least one token. True is returned here with an
        // error set, so callers must check errorInfo and not only the return value.
        if (start >= length - 1) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                        new Object() {}.getClass().getEnclosingMethod().getName(), index.value));
            }
            parseResult.setError(ERROR_SYNTAX, index.value);
            return true;
        }
        // The argument range starts depth tokens after the function token and runs to length.
        MutableIntPoint point = MutableIntPoint.createMutable(start + depth,
                length - start - depth);
        ArrayList arrayList = parseArgs(parseResult, parseContext, currentToken, sign, beginDesc, endDesc, flag, point, opts, extra);
        if (parseResult.errorInfo.condition != SUCCESS)
            return false;
        // The result slot starts as complex NaN, and the same object goes both into the node and
        // into tokenList.
        CObject cObject = new CObject(MCObject.ofComplex(Complex.NAN), true);
        CObject.ExprNode node = CObject.ExprNode.createNode(currentToken, arrayList, cObject);
        addForInit(parseResult, parseContext, node);
        parseResult.nodes.add(node);
        tokenList.add(cObject);
        // Leaves index on the last token the arguments consumed; true means that token ends an
        // argument or the expression.
        index.value = point.getX() + point.getY() - 1;
        CTokenSet.Token token = (CTokenSet.Token) tokens.get(index.value);
        if (token.type == CTokenSet.CTokenType.CTkType_Mark &&
                (token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
            return true;
        }
        return false;
    }

    public synchronized void setTrace(boolean enabled) {
        traceEnabled = enabled;
    }

    // Returns the argument at the given position when it is an unevaluated sub-expression.
    public CObject.ParseResult getArgumentResult(int argIndex, CObject.ExprNode node, CObject.ParseResult parseResult) {
        // Only children kept unevaluated by an 'f' signature are ParseResults. An evaluated child
        // or an index out of range sets a syntax error and returns null.
        if (node.getChildren() != null && node.getChildren().size() > 0 && argIndex >= 0 && node.getChildren().size() > argIndex) {
            Object child = node.getChildren().get(argIndex);
            if (!(child instanceof CObject.ParseResult)) {
                if (debugLog) {
                    logWithStrings("*Core [%@] Error SYNTAX At Token %@",
                            new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
                }
                parseResult.setErrorToken(ERROR_SYNTAX, node.token);
                return null;
            }
            return (CObject.ParseResult) child;
        }
        if (debugLog) {
            logWithStrings("*Core [%@] Error SYNTAX At Token %@",
                    new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
        }
        parseResult.setErrorToken(ERROR_SYNTAX, node.token);
        return null;
    }

    public synchronized void setObserver(CalculationObserver observer) {
        this.observer = observer;
    }

    public synchronized int getState() {
        return state;
    }

    public void setHistory(ArrayList history) {
        entries = history;
    }

    /**
     * Parses rows, each opened by beginDesc and read by parseArgs, until endDesc or a row that
     * ends an argument or the expression. Any other token between rows is a syntax error.
     */
    public boolean parseMatrix(CObject.ParseResult parseResult, CObject.ParseContext parseContext, String sign,
            CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag, ArrayList tokens,
            ArrayList tokenList, MutableInt index, int depth, int length, ParseOptions opts, Object extra) {
        CTokenSet.Token matrixToken = (CTokenSet.Token) tokens.get(index.value);
        // Needs at least two tokens after the matrix token.
        if (index.value >= length - 2) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                        new Object() {}.getClass().getEnclosingMethod().getName(), index.value));
            }
            parseResult.setError(ERROR_SYNTAX, index.value);
            return true;
        }
        ArrayList<ArrayList> arrayList = new ArrayList<>();
        int i = index.value + 1;
        CTokenSet.Token currentToken;
        while (i < length) {
            currentToken = (CTokenSet.Token) tokens.get(i);
            if (currentToken.type == CTokenSet.CTokenType.CTkType_Mark && currentToken.desc == endDesc) {
                index.value = i;
                break;
            }
            if (currentToken.type == CTokenSet.CTokenType.CTkType_Mark &&
                    currentToken.desc == beginDesc) {
                parseResult.errorInfo.bracketDepth++;
                MutableIntPoint point = MutableIntPoint.createMutable(i, length - i);
                ArrayList parseArgs = parseArgs(parseResult, parseContext, matrixToken, sign, beginDesc, endDesc, flag, point, opts, extra);
                if (parseResult.errorInfo.condition == SUCCESS && parseArgs != null) {
                    arrayList.add(parseArgs);
                    // Scanning continues at the token after the row's last one.
                    i = point.getX() + point.getY() - 1;
                    index.value = i;
                    currentToken = (CTokenSet.Token) tokens.get(i);
                    if (currentToken.type != CTokenSet.CTokenType.CTkType_Mark ||
                            (currentToken.desc != CTokenSet.CTokenDesc.CTk_Mk_EndArg &&
                                    currentToken.desc != CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
                        i++;
                        continue;
                    }
                    break;
                }
                // A failed row returns false with the error left in parseResult.
                return false;
            }
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s",
                        new Object() {}.getClass().getEnclosingMethod().getName(), matrixToken.text));
            }
            parseResult.setErrorToken(ERROR_SYNTAX, currentToken);
            return true;
        }
        if (arrayList.size() <= 0) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                        new Object() {}.getClass().getEnclosingMethod().getName(), index.value));
            }
            parseResult.setError(ERROR_SYNTAX, index.value);
            return true;
        }
        // The column count comes from the first row. Every row must match it or INVALID_DIM is
        // set, for example with rows of 2, 2 and 3 elements.
        int j = arrayList.get(0).size();
        int k = arrayList.size();
        CTokenSet.Token valueToken;
        try {
            valueToken = matrixToken.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            valueToken = null;
        }
        valueToken.type = CTokenSet.CTokenType.CTkType_Value;
        valueToken.desc = CTokenSet.CTokenDesc.CTk_ValueMatrix;
        // Arguments are row count, column count and their product, so 2 rows of 3 give (2, 3, 6).
        CObject cObject = new CObject(new MCObject.MCMatrix(k, j, k * j), true);
        CObject.ExprNode node = CObject.ExprNode.createNode(valueToken, null, cObject);
        for (ArrayList arrayList2 : arrayList) {
            if (arrayList2.size() != j) {
                if (debugLog) {
                    Log.i("*Core", String.format("[%s] Error INVALID DIM At Token Index %d",
                            new Object() {}.getClass().getEnclosingMethod().getName(), index.value));
                }
                parseResult.setError(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM, index.value);
                return true;
            }
            // Elements are appended row by row, so the children are in row-major order.
            for (CObject cObject2 : (ArrayList<CObject>) arrayList2)
                node.getChildren().add(cObject2);
        }
        parseResult.nodes.add(node);
        tokenList.add(cObject);
        currentToken = (CTokenSet.Token) tokens.get(index.value);
        if (currentToken.type == CTokenSet.CTokenType.CTkType_Mark &&
                (currentToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg ||
                        currentToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
            return true;
        }
        return false;
    }

    public synchronized void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean parseUnaryCall(CObject.ParseResult parseResult, CObject.ParseContext parseContext, String sign,
            CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag, ArrayList tokens,
            ArrayList tokenList, MutableInt index, int offset, int length, ParseOptions opts, Object extra) {
        CTokenSet.Token currentToken = (CTokenSet.Token) tokens.get(index.value);
        MutableIntPoint point = MutableIntPoint.createMutable(index.value + offset,
                length - index.value - offset);
        ArrayList argList;
        // A call token at the end of the range gets an empty argument list without parsing.
        if (index.value >= length - 1) {
            argList = new ArrayList<>();
        } else {
            CTokenSet.Token token = (CTokenSet.Token) ((index.value + 1 < length) ? tokens.get(index.value + 1) : null);
            // A call followed directly by an end of expression also takes no arguments. The
            // zero-length range puts index at index + offset - 1, so index 4 with offset 1 stays
            // at 4.
            if (token != null && token.type == CTokenSet.CTokenType.CTkType_Mark && token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                argList = new ArrayList<>();
                point = MutableIntPoint.createMutable(index.value + offset, 0);
            } else {
                argList = parseArgs(parseResult, parseContext, currentToken, sign, beginDesc, endDesc, flag, point, opts, extra);
            }
        }
        if (parseResult.errorInfo.condition != SUCCESS) {
            return false;
        }
        CObject cObject = new CObject(MCObject.ofComplex(Complex.NAN), true);
        CObject.ExprNode node = CObject.ExprNode.createNode(currentToken, argList, cObject);
        parseResult.nodes.add(node);
        tokenList.add(cObject);
        index.value = point.getX() + point.getY() - 1;
        CTokenSet.Token token = (CTokenSet.Token) tokens.get(index.value);
        if (token.type == CTokenSet.CTokenType.CTkType_Mark &&
                (token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
            return true;
        }
        return false;
    }

    public synchronized void setPrecise(boolean flag) {
        precise = flag;
    }

    /**
     * Each name maps to a one-element list. A new entry starts as complex NaN with status
     * CVariable_UserAwaiting, and an existing one is returned unchanged.
     */
    public CObject.VariableObject getOrCreateVariable(String name) {
        CObject.VariableObject obj = findVariable(name);
        if (obj == null) {
            obj = new CObject.VariableObject(name,
                    MCObject.ofComplex(Complex.NAN), false);
            obj.status = CObject.CVariableStatus.CVariable_UserAwaiting;
            ArrayList<CObject.VariableObject> list = new ArrayList<>(Collections.singleton(obj));
            variables.put(name, list);
        }
        return obj;
    }

    public CObject.VariableObject getOrCreateListVariable(String name) {
        CObject.VariableObject obj = findVariable(name);
        if (obj == null) {
            obj = new CObject.VariableObject(name, new MCObject.MCList(), true);
            obj.status = CObject.CVariableStatus.CVariable_UserAwaiting;
            ArrayList<CObject.VariableObject> list = new ArrayList<>(Collections.singleton(obj));
            variables.put(name, list);
        }
        return obj;
    }

    // Consumes leading minus signs and returns the operand, negated when the sign count is odd.
    public CObject parseUnaryMinus(CObject.ParseResult parseResult, ArrayList operands, MutableInt index, MutableDouble sign, ParseOptions opts) {
        // sign is reset on each call and only ever holds 1 or -1; three minus signs, for example,
        // leave -1.
        sign.value = 1;
        CTokenSet.Token currentToken = null;
        while (index.value < operands.size()) {
            CObject operand = (CObject) operands.get(index.value);
            if (operand.type == CTokenSet.CTokenType.CTkType_Operator) {
                CTokenSet.Token opToken = (CTokenSet.Token) operand;
                if (opToken.desc == CTokenSet.CTokenDesc.CTk_Op_Minus) {
                    sign.value *= -1;
                    currentToken = opToken;
                } else if (opts != null && opts.infinite && opToken.desc == CTokenSet.CTokenDesc.CTk_Op_Sub) {
                    try {
                        currentToken = ((CTokenSet.Token) operand).clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    currentToken.desc = CTokenSet.CTokenDesc.CTk_Op_Minus;
                    sign.value *= -1;
                } else {
                    // Any other operator yields null with index left on it.
                    return null;
                }
                index.value++;
                continue;
            }
            if (!isOperand(operand))
                return null;
            if (operand.getValue() == null) {
                return null;
            } else {
                // An even count returns the operand itself and adds no node.
                if (sign.value >= 0) {
                    return operand;
                }
                // An odd count adds a node whose token is the last minus seen and whose only child
                // is the operand.
                MCObject value = MathOps.logicalAndScalar(operand.getValue());
                CObject val = new CObject(value, true);
                CObject.ExprNode node = CObject.ExprNode.createNode(currentToken, new ArrayList<>(Collections.singletonList(operand)), val);
                parseResult.nodes.add(node);
                return val;
            }
        }
        // Running out of operands clamps index to the last element, which is -1 for an empty list.
        if (index.value >= operands.size())
            index.value = operands.size() - 1;
        return null;
    }

    public synchronized double getLastValue() {
        return lastValue;
    }

    public synchronized boolean isEchoDisabled() {
        return echoDisabled;
    }

    public synchronized String getCurrentName() {
        return currentName;
    }

    public synchronized boolean isFlagV() {
        return flagV;
    }

    public synchronized boolean isFlagU() {
        return flagU;
    }

    public synchronized boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Replaces any existing list for the name with a single new variable.
     */
    protected void defineVariable(String name, MCObject value) {
        CObject.VariableObject varObject = new CObject.VariableObject(name, value, true);
        ArrayList<CObject.VariableObject> arrList = new ArrayList<>(1);
        arrList.add(varObject);
        variables.put(name, arrList);
    }
}
