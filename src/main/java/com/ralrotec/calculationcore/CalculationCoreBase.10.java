package com.ralrotec.calculationcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mcfoundation.MCObject;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared state and the parsing entry point for a calculation core, plus the mode enums and
 * callback types its users exchange.
 */
public class CalculationCoreBase
{
    // Constants
    public static final CTokenSet.CTokenStatus TOKEN_SUCCESS = CTokenSet.CTokenStatus.CToken_SUCCESS;
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;

    // Core State
    public boolean ownsState;
    public int mode2;
    protected MCObject.ModeSettings statusHandle;
    protected ArrayList<HashMap> entries;
    private CUtility.ArrayCallback multiEvaluator;
    public HashMap<Object, Object > variables;
    private double lastValue;
    public HashMap<Object, Object > localValues;
    private boolean flagV;
    protected int state;
    public boolean debugLog;
    protected String currentName2;

    // Tokenizer State
    public ScalarFunction[] tokenTable = new ScalarFunction[769];

    /**
     * Variables maps a name to a list of bindings; the last entry in that list is the most recent
     * one and is the one returned.
     */
    public CObject.VariableObject findVariable(String name){
        if (name  == null){
            return null;
        }

        ArrayList<CObject.VariableObject> entries = (ArrayList<CObject.VariableObject>)variables.get(name);
        // A null name, an unknown name or an empty binding list all yield null rather than an
        // error.
        if (entries == null || entries.size() <= 0){
            return null;
        }

        CObject.VariableObject entry = entries.get(entries.size() -1);
        if(entry.getValue() != null){
            entry.getValue().getNumber();
        }

        return entry;
    }

    /**
     * Tokenizes and evaluates one expression, returning the final condition, which is also left in
     * result.errorInfo.
     */
    public CUtility.ErrorCondition parseExpression(CObject.ParseResult result, CObject.ExpressionEditor expressionNode, ParseOptions options) {
        //Top Level Expression to Parse
        result.errorInfo.reset();
        CObject.ParseContext context = tokenize(expressionNode, options);
        result.context = context;
        // Tokenizing produced no context at all, so no error span is known and only the conditions
        // are set.
        if (context == null) {

            result.errorInfo.condition = CUtility.ErrorCondition.TI_ERROR_OTHER;
            result.errorInfo.previousCondition = CUtility.ErrorCondition.TI_ERROR_OTHER;
            return CUtility.ErrorCondition.TI_ERROR_OTHER;
        }

        if ( context.error.condition != CUtility.ErrorCondition.TI_SUCCESS )
        {
            result.errorInfo.condition = context.error.condition;
            result.errorInfo.previousCondition = context.error.condition;
            result.errorInfo.errorStart = context.error.errorStart;
            result.errorInfo.errorEnd = context.error.errorEnd;
            return context.error.condition;
        }
        if (result.errorInfo.condition != CUtility.ErrorCondition.TI_SUCCESS) {
            result.errorInfo.condition = context.error.condition;
            result.errorInfo.previousCondition = context.error.condition;
            result.errorInfo.errorStart = context.error.errorStart;
            result.errorInfo.errorEnd = context.error.errorEnd;
            return context.error.condition;
        }
        if (context.isLocked()){
            // A locked context is assumed to hold at least one token.
            CTokenSet.Token token0 = result.context.tokens.get(0);
            // Prepend a SolveEQN command unless the expression already starts with a command
            if(token0.type != CTokenSet.CTokenType.CTkType_Command && token0.desc != CTokenSet.CTokenDesc.CTk_CMD_SolveEQN){
                // Every end-of-expression mark becomes an end-of-argument mark, so the whole token
                // list reads as the arguments of the command inserted below.
                for(int i = 0; i < result.context.tokens.size(); i++){
                    CTokenSet.Token token = result.context.tokens.get(i);
                    if(token.type == CTokenSet.CTokenType.CTkType_Mark && token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp){
                        token.desc = CTokenSet.CTokenDesc.CTk_Mk_EndArg;
                    }
                }
                CTokenSet.Token solveToken = CTokenSet.Token.create("SolveEQN ", CTokenSet.CTokenType.CTkType_Command, CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, IntPoint.ORIGIN);
                // Inserted only after the loop, so the new token itself is never rewritten by it.
                result.context.tokens.add(0, solveToken);
            }
        }

        evaluate(result, result.context, options, null);

        // previousCondition always mirrors the final condition, and the editor is kept only when
        // evaluation succeeded.
        result.errorInfo.previousCondition = result.errorInfo.condition;
        if (result.errorInfo.previousCondition == SUCCESS) {
            result.editor = expressionNode;
        }
        return result.errorInfo.condition;
    }
    public ArrayList<HashMap> getEntries(){
        return this.entries;
    }

    /**
     * In this class loading always fails; it returns false without reading codeText.
     */
    public boolean loadCodeText(String codeText) {
        return false;
    }

    public Object evalAssign(CObject.ExprNode syntaxNode, CObject.ParseResult parseResult, FlagState flagState, Object object) {
        return null;
    }
    public CObject.ErrorValue getErrorValue(CObject.ParseResult parseResult, FlagState flagState) {
        return null;
    }
    public void reset() {}

    public static class ParseOptions {
        public boolean         allowA;
        public boolean         bracketed;
        public boolean         infinite;
        public boolean         flagD;
        public static CTokenSet.CTokenDesc defaultDesc;
        public CTokenSet.CTokenDesc desc;

        /**
         * Only the CoreInfinity core type turns on infinite and flagD and takes the shared
         * defaultDesc; otherwise every field keeps its Java default, false or null.
         */
        ParseOptions() {
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity){
                this.infinite = true;
                this.flagD = true;
                desc = CalculationCoreBase.ParseOptions.defaultDesc;
            }
        }

        /**
         * Same defaults as createDefault, with only bracketed added.
         */
        public static ParseOptions createBracketed() {
            ParseOptions ret = new ParseOptions();
            ret.bracketed = true;
            return ret;
        }

        public static ParseOptions createDefault() {
            return new ParseOptions();
        }
    }

    public static class FlagState {
        public boolean         flag;

        public FlagState(){
            reset();
        }

        public static FlagState create() {
            return new FlagState();
        }

        public void reset() {
            this.flag = false;
        }
    }


    public static class EvalResult {
        public PCOutputType outputType;
        public CUtility.ErrorCondition condition = CUtility.ErrorCondition.TI_SUCCESS;
        public float   minX = -1;
        public float   minY = -1;
        public ArrayList<String> messages;
        public CObject.ExprNode node;
        public String text;
        public boolean hasValue;
        public CObject.ErrorValue error;

    }

    public static class OperandSlot {
        public int     count;
        public String label;
        public CObject.ExpressionEditor node = null;

        public OperandSlot(){
        }
        public OperandSlot(CObject.ExpressionEditor inNode){
            node = inNode;
        }
    }

    public enum PCOutputType {
        PCOutputNone,
        PCOutputResult,
        PCOutputString,
        PCOutputError,
        PCOutputMenu,
        PCOutputGraph,
        PCOutputTable,
        PCOutputHome
    }

    public enum CoreNum {
        CoreNumREAL,
        CoreNumIMAG,
        CoreNumPOLAR;

        public static CoreNum fromIndex(int index) {
            // An out-of-range index falls back to the first constant, so fromIndex(3) or
            // fromIndex(-1) gives CoreNumREAL; the other fromIndex methods follow the same rule.
            return (index >= 0) && (index < values().length) ? values()[index] : CoreNumREAL;
        }
    }

    public enum CoreDisplay {
        CoreDisplayNONE,
        CoreDisplayCOMMA,
        CoreDisplayDOT,
        CoreDisplaySPACE;

        public static CoreDisplay fromIndex(int index) {
            return (index >= 0) && (index < values().length) ? values()[index] : CoreDisplayNONE;
        }
    }

    public enum CoreFxMode {
        CoreFxFUNC,
        CoreFxPAR,
        CoreFxPOL,
        CoreFxSEQ;

        public static CoreFxMode fromIndex(int index) {
            return (index >= 0) && (index < values().length) ? values()[index] : CoreFxFUNC;
        }
    }

    public  enum CoreAngleUnit {
        CoreAngleUnitRAD,
        CoreAngleUnitDEG,
        CoreAngleUnitGRA;

        public static CoreAngleUnit fromIndex(int index) {
            return (index >= 0) && (index < values().length) ? values()[index] : CoreAngleUnitRAD;
        }
    }

    public enum CoreExpMode {
        CoreExpMATHPRINT,
        CoreExpCLASSIC;

        public static CoreExpMode fromIndex(int index) {
            return (index >= 0) && (index < values().length) ? values()[index] : CoreExpMATHPRINT;
        }
    }

    public enum CoreNotation {
        CoreNotationNOR,
        CoreNotationSCI,
        CoreNotationENG,
        CoreNotationFRAC;

        public static CoreNotation fromIndex(int index) {
            return (index >= 0) && (index < values().length) ? values()[index] : CoreNotationNOR;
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
        CalcMode(int value) {
            this.intValue = value;
        }
        public static CalcMode fromValue(int value) {
            // Zero and negative values are mapped to 1, so fromValue(0) gives Mode_Calculator;
            // values above 11 match no constant and return null.
            value = (value > 0) ? value : 1;
            for (CalcMode mode: values()) {
                if (mode.getValue() == value){
                    return mode;
                }
            }

            return null;
        }

        public int getValue(){
            return this.intValue;
        }
    }

    public interface CalculationListener {
        void onResult(ArrayList list);
        void onNotify(Object object, HashMap map);
    }

    public interface CalculationObserver {
        void onResult(EvalResult result, CalculationCoreBase core);
        void onStep(CObject.ParsedExpression expression, CalculationCoreBase core);
        void onBegin(CObject.ParsedExpression expression, CalculationCoreBase core);
        void onEnd(CObject.ParsedExpression expression, CalculationCoreBase core);
        void onError(CObject.ParsedExpression expression, CalculationCoreBase core);
    }
}
