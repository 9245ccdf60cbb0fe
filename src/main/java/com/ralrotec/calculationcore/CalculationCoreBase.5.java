package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.MutableIntPoint;
import com.ralrotec.cfoundation.VersionControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CalculationCoreBase {
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;

    public String configFileName;
    protected int configVersion;
    private CUtility.Callback callback;
    private boolean suspended;
    public HashMap<Object, Object> cache;
    public boolean debugLog;
    protected String activeName;

    // Handles a function operator: either defines a Y-variable function (F1/F2/F3) from the
    // following expression, or builds a store node from the parsed operand and the popped object.
    public boolean parseFunctionOperator(CObject.ParseResult result, CObject.ParseContext ctx, CTokenSet.Token token, ArrayList tokens, ArrayList tempTokens, MutableInt tokenIndex, MutableInt subExprEnd, int endIndex, ParseOptions options, Object extra) {
        // The operator needs an operand already parsed before it. With none, the result is a
        // syntax error. Returning true tells the caller to stop parsing.
        if (tempTokens.size() <= 0) {
            if (debugLog) {
                // The anonymous class is only used to read the current method name for the log
                // tag. It runs only when debugLog is set.
                Log.i("*Core", String.format("[%s] Phase 1 FO Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value)));
            }
            result.setError(ERROR_SYNTAX, tokenIndex.value);
            return true;
        }
        // The preceding operand is popped here. It becomes the store target, or the function token
        // to define.
        CObject rhs = (CObject) tempTokens.get(tempTokens.size() - 1);
        tempTokens.remove(tempTokens.size() - 1);
        CTokenSet.Token funcToken = (CTokenSet.Token) (rhs instanceof CTokenSet.Token ? rhs : null);
        if (funcToken != null && funcToken.type == CTokenSet.CTokenType.CTkType_YVarFunct) {
            result.errorInfo.depth++;
            int startOfArgs = tokenIndex.value;
            // The range starts just after the operator and runs to endIndex - 1. For example,
            // tokenIndex 3 and endIndex 10 give location 4 and length 6, which covers tokens 4..9.
            MutableIntPoint tempRange = MutableIntPoint.createMutable(startOfArgs + 1, endIndex - startOfArgs - 1);
            // Reached when the operator is the last token before endIndex, so there is no
            // expression to define.
            if (tempRange.getLocation() >= endIndex) {
                if (debugLog) {
                    Log.i("*Core", String.format("[%s] Phase 1 FO Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value)));
                }
                result.setError(ERROR_SYNTAX, tokenIndex.value);
                return true;
            }
            // createObject may return an object that already holds an earlier definition. Its
            // nodes, errors and text are cleared so the new parse does not merge with old content.
            CObject.ParseResult expressionResult = createObject(funcToken.text);
            if (expressionResult.editor == null) {
                expressionResult.editor = new CObject.ExpressionEditor();
            }
            expressionResult.nodes.clear();
            expressionResult.errorInfo.clear();
            expressionResult.editor.setText("");
            parseTokens(expressionResult, ctx, tempRange, options, extra);
            if (result.errorInfo.condition != SUCCESS) {
                return true;
            }
            // Pushes a placeholder so the caller still finds one operand for the defined function.
            tempTokens.add(new CObject());
            // Uses tempRange as parseTokens left it, so tokenIndex ends on the last token it
            // consumed.
            int lastIndex = tempRange.getLocation() + tempRange.getLength() - 1;
            tokenIndex.value = lastIndex;
            // When the last consumed token is the end-of-expression mark, step back one so the
            // calling loop still reads that mark itself.
            if (lastIndex < endIndex && ((CTokenSet.Token) tokens.get(lastIndex)).type == CTokenSet.CTokenType.CTkType_Mark
                    && ((CTokenSet.Token) tokens.get(tokenIndex.value)).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                tokenIndex.value--;
            }
            result.errorInfo.depth--;
            // From here on, endIndex is a character offset into the source text, not a token
            // index. The stored text runs from the first argument token up to the start of the
            // last token in the range.
            int sourceStart = ctx.tokens.get(tempRange.getLocation()).range.getLocation();
            if (tempRange.getLocation() + tempRange.getLength() - 1 < ctx.tokens.size()) {
                endIndex = ctx.tokens.get(tempRange.getLocation() + tempRange.getLength() - 1).range.getLocation();
            }
            WeakReference<CObject.ExpressionEditor> weakTargetEditor = ctx.editorRef;
            // Without a live editor, the definition is parsed but nothing is stored.
            if (weakTargetEditor != null && weakTargetEditor.get() != null) {
                expressionResult.editor.setText(ctx.editorRef.get().getSourceText().substring(sourceStart, endIndex));
                ArrayList parameters = new ArrayList<>();
                boolean usesX = funcToken.text.equals("F\u2081");
                boolean usesY = false;
                boolean usesZ = false;
                for (int idx = 0; idx < expressionResult.nodes.size(); idx++) {
                    CObject.ExprNode variableToken = expressionResult.nodes.get(idx);
                    if (variableToken.token.type == CTokenSet.CTokenType.CTkType_Variable) {
                        if (funcToken.text.equals("F\u2082")) {
                            if (variableToken.token.text.equals("\u200ay\u200a")) {
                                usesY = true;
                            }
                        } else {
                            if (!funcToken.text.equals("F\u2083")) {
                                continue;
                            }
                            if (variableToken.token.text.equals("\u200ay\u200a")) {
                                usesY = true;
                                usesZ = true;
                            }
                            if (variableToken.token.text.equals("\u200az\u200a")) {
                                usesY = true;
                                usesZ = true;
                            }
                        }
                        usesX = true;
                    }
                }
                // Parameters are always added in x, y, z order, whatever order the variables
                // appear in.
                if (usesX) {
                    parameters.add(getOrCreateVariableName("\u200ax\u200a"));
                }
                if (usesY) {
                    parameters.add(getOrCreateVariableName("\u200ay\u200a"));
                }
                if (usesZ) {
                    parameters.add(getOrCreateVariableName("\u200az\u200a"));
                }
                CUtility.ErrorCondition storeStatus = storeExpression(expressionResult.editor.getSourceText(), funcToken.text, parameters);
                if (storeStatus != SUCCESS) {
                    if (debugLog) {
                        logWithInt("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), storeStatus.getCode(), token.text);
                    }
                    result.setErrorToken(storeStatus, token);
                    return true;
                }
            }
        } else {
            result.errorInfo.depth++;
            int startOfArgs = tokenIndex.value;
            MutableIntPoint tempRange = MutableIntPoint.createMutable(startOfArgs + 1, endIndex - startOfArgs - 1);
            // The operand after the operator is parsed into the same result, so its nodes and
            // errors land there.
            CObject tOperand0 = parseTokens(result, ctx, tempRange, options, extra);
            if (result.errorInfo.condition != SUCCESS) {
                return true;
            }
            if (tOperand0 != null) {
                tempTokens.add(tOperand0);
            }
            tokenIndex.value = tempRange.getLocation() + tempRange.getLength() - 1;
            result.errorInfo.depth--;
            CTokenSet.Token storeToken = null;
            try {
                storeToken = token.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            storeToken.desc = CTokenSet.CTokenDesc.CTk_FO_Store;
            // Operand order is (value parsed after the operator, popped operand before it). The
            // node's result is the top of tempTokens, which is tOperand0 when that was non-null.
            ArrayList operands = new ArrayList<>(Arrays.asList(new CObject[]{tOperand0, rhs}));
            result.nodes.add(CObject.ExprNode.createNode(storeToken, operands, (CObject) tempTokens.get(tempTokens.size() - 1)));
            // Stepping back off an end-of-argument or end-of-expression mark leaves that closer
            // for the enclosing parse.
            if (tokenIndex.value < ctx.tokens.size()) {
                CTokenSet.CTokenDesc desc = ctx.tokens.get(tokenIndex.value).desc;
                if (desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                    tokenIndex.value--;
                }
            }
        }
        return false;
    }

    public static class ParseOptions {
        public static CTokenSet.CTokenDesc defaultDesc;
        public boolean allowA;
        public boolean bracketed;
        public boolean infinite;
        public boolean flagD;
        public CTokenSet.CTokenDesc desc;

        /**
         * Sets bracketed on top of the core-type defaults from the constructor.
         */
        public static ParseOptions createBracketed() {
            ParseOptions parseOptions = new ParseOptions();
            parseOptions.bracketed = true;
            return parseOptions;
        }

        public static ParseOptions createDefault() {
            return new ParseOptions();
        }

        /**
         * Only the Infinity core type turns on infinite and flagD and takes defaultDesc. Otherwise
         * every option stays false or null. desc copies defaultDesc at construction, so later
         * changes to the static do not reach existing options.
         */
        ParseOptions() {
            if (VersionControl.coreType == VersionControl.CoreType.CoreInfinity) {
                this.infinite = true;
                this.flagD = true;
                this.desc = defaultDesc;
            }
        }
    }

    public enum CalcMode {
        Mode_Calculator(1),
        Mode_Statistics(2),
        Mode_Regression(3),
        Mode_DegEQN2(4),
        Mode_DegEQN3(5),
        Mode_UnkEQN2(6),
        Mode_UnkEQN3(7),
        Mode_Base(8),
        Mode_Complex(9),
        Mode_MatVec(10),
        Mode_Algebra(11);

        private int intValue;

        private CalcMode(int value) {
            this.intValue = value;
        }

        public int getValue() {
            return this.intValue;
        }

        /**
         * Zero or negative values map to Mode_Calculator. Values above 11 have no match and return
         * null.
         */
        public static CalcMode fromValue(int value) {
            if (value <= 0) {
                value = 1;
            }
            for (CalcMode mode2 : values()) {
                if (mode2.getValue() == value) {
                    return mode2;
                }
            }
            return null;
        }
    }

    public enum CoreNum {
        CoreNumREAL,
        CoreNumIMAG,
        CoreNumPOLAR;

        /**
         * Out-of-range indexes fall back to CoreNumREAL.
         */
        public static CoreNum fromIndex(int index) {
            if ((index >= 0) && (index < values().length)) {
                return values()[index];
            }
            return values()[0];
        }
    }

    public enum CoreExpMode {
        CoreExpMATHPRINT,
        CoreExpCLASSIC;

        public static CoreExpMode fromIndex(int index) {
            // Ensure the index is valid to avoid ArrayIndexOutOfBoundsException
            if ((index >= 0) && (index < values().length)) {
                return values()[index];
            }
            return values()[0];
        }
    }

    public enum CoreFxMode {
        CoreFxFUNC,
        CoreFxPAR,
        CoreFxPOL,
        CoreFxSEQ;

        public static CoreFxMode fromIndex(int index) {
            // Ensure the index is valid to avoid ArrayIndexOutOfBoundsException
            if ((index >= 0) && (index < values().length)) {
                return values()[index];
            }
            // Return a default value, CoreFxFUNC, if the index is out of bounds
            return values()[0];
        }
    }

    public enum CoreDisplay {
        CoreDisplayNONE,
        CoreDisplayCOMMA,
        CoreDisplayDOT,
        CoreDisplaySPACE;

        public static CoreDisplay fromIndex(int index) {
            // Ensure the index is valid to avoid ArrayIndexOutOfBoundsException
            if ((index >= 0) && (index < values().length)) {
                return values()[index];
            }
            // Return a default value, CoreDisplayNONE, if the index is out of bounds
            return values()[0];
        }
    }

    public enum CoreAngleUnit {
        CoreAngleUnitRAD,
        CoreAngleUnitDEG,
        CoreAngleUnitGRA;

        public static CoreAngleUnit fromIndex(int index) {
            // Ensure the index is valid to avoid ArrayIndexOutOfBoundsException
            if ((index >= 0) && (index < values().length)) {
                return values()[index];
            }
            // Return a default value, CoreAngleUnitRAD, if the index is out of bounds
            return values()[0];
        }
    }

    public enum CoreNotation {
        CoreNotationNOR,
        CoreNotationSCI,
        CoreNotationENG,
        CoreNotationFRAC;

        public static CoreNotation fromIndex(int index) {
            // Ensure the index is valid to avoid ArrayIndexOutOfBoundsException
            if ((index >= 0) && (index < values().length)) {
                return values()[index];
            }
            // Return a default value, CoreNotationNOR, if the index is out of bounds
            return values()[0];
        }
    }
    public CalcMode calcMode;
    public CoreNotation notation;
    public int depthLimit;
    public CoreAngleUnit angleUnit;
    public CoreFxMode fxMode;
    public CoreDisplay display;
    public CoreNum coreNum;
    public CoreExpMode expMode;
    public int countS;
    public boolean enabledFlag;
    public int countU;
    public boolean ownsState;
    public int mode;
    public int mode2;
    public int displayDigits;
    public boolean postProcess;
    public boolean graphFlag;
    public boolean autoSimplify;
    public boolean allowFraction;

    // Restores the default core settings.
    public void resetDefaults() {
        configFileName = "CoreConfig.dat";
        configVersion = 1;
        calcMode = CalcMode.Mode_Calculator;
        notation = CoreNotation.CoreNotationNOR;
        depthLimit = -1;
        angleUnit = CoreAngleUnit.CoreAngleUnitRAD;
        fxMode = CoreFxMode.CoreFxFUNC;
        display = CoreDisplay.CoreDisplayNONE;
        coreNum = CoreNum.CoreNumREAL;
        expMode = CoreExpMode.CoreExpMATHPRINT;
        countS = 1;
        enabledFlag = true;
        countU = 1;
        ownsState = false;
        postProcess = VersionControl.defaultPostProcess;
        graphFlag = false;
        autoSimplify = false;
        allowFraction = false;
        mode = 0;
        mode2 = 0;
        displayDigits = 1;
    }

}
