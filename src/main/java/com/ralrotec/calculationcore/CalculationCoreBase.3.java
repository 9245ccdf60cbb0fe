package com.ralrotec.calculationcore;

import static com.ralrotec.calculationcore.CTokenSet.CTokenDesc.*;
import static com.ralrotec.calculationcore.CTokenSet.CTokenType.*;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.*;

import android.content.Context;
import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.calculationcore.CObject.ErrorValue;
import com.ralrotec.calculationcore.CObject.ExprNode;
import com.ralrotec.calculationcore.CObject.ParseContext;
import com.ralrotec.calculationcore.CObject.ParseResult;
import com.ralrotec.calculationcore.CObject.ParsedExpression;
import com.ralrotec.calculationcore.CObject.VariableObject;
import com.ralrotec.calculationcore.CTokenSet.Token;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.cfoundation.MutableIntPoint;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.ComplexFunctions;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCCoreVar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class CalculationCoreBase {
    
    /**
     * Short aliases for the syntax-error and success conditions, compared against parse and
     * evaluation results throughout.
     */
    public static final CUtility.ErrorCondition ERROR_SYNTAX = TI_ERROR_SYNTAX, SUCCESS = TI_SUCCESS;

    protected ArrayList<HashMap> entries;
    public int entryCount;
    protected String currentName2;
    protected MCObject.Settings m_Settings;
    public int displayDigits;
    public CoreNotation notation;
    public boolean exactMode;
    public CoreAngleUnit angleUnit;
    public boolean allowFraction;
    public int mode;
    public CoreNum coreNum;
    public ArrayList listeners;
    public int level;
    public boolean enabled;
    public boolean loaded;
    public Context context;
    public HashMap<Object, Object> variables;
    private CalculationObserver listener;
    private double lastValue;
    public boolean debugLog;


    /**
     Observer that is notified about the steps of a calculation.
     */
    public interface CalculationObserver {
        
        void onBegin(ParsedExpression expression, CalculationCoreBase core);
        
        void onStep(ParsedExpression expression, CalculationCoreBase core);
        
        void onEnd(ParsedExpression expression, CalculationCoreBase core);
        
        void onError(ParsedExpression expression, CalculationCoreBase core);

        void onResult(EvalResult result, CalculationCoreBase core);

    }

    /**
     Single flag passed along while evaluating nodes.
     */
    public static class FlagState {

        public boolean flag;

        public FlagState() {
            reset();
        }

        public static FlagState create() { return new FlagState(); }

        public void reset() { flag = false; }

    }

    /**
     Parsing Options for Parsing Token-Sets
     */
    public static class ParseOptions {
        
        public static CTokenSet.CTokenDesc defaultDesc;
        public boolean direct, bracketed, infinite, extended;
        public CTokenSet.CTokenDesc desc;
        
        /**
         * Only Infinity cores set infinite and extended and take defaultDesc. The static is read
         * when the options are created, so later changes to it do not reach existing options.
         * Other cores leave every flag false and desc null.
         */
        ParseOptions()  {
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
                infinite = true; extended = true;
                desc = defaultDesc;
            }
        }
        public static ParseOptions createBracketed()    { ParseOptions pParseOptions = new ParseOptions(); pParseOptions.bracketed = true; return pParseOptions; }
        public static ParseOptions createDefault()      { return new ParseOptions(); }
        
    }
    
    /**
     Number Type to display complex numbers: real (e.g. "1 + 2i"), imaginary, or polar form.
     Out-of-range indices map to CoreNumREAL.
     */
    public enum CoreNum {
        CoreNumREAL, CoreNumIMAG, CoreNumPOLAR;
        public static CoreNum fromIndex(int index) { return (index >= 0 && index < CoreNum.values().length) ? CoreNum.values()[index] : CoreNumREAL; }
    }

    /**
     Angular Unit of Measurement: RAD = radian, DEG = degree, GRA = gradian.
     Out-of-range indices map to CoreAngleUnitRAD.
     */
    public enum CoreAngleUnit {
        CoreAngleUnitRAD, CoreAngleUnitDEG, CoreAngleUnitGRA;
        public static CoreAngleUnit fromIndex(int index) { return (index >= 0 && index < CoreAngleUnit.values().length) ? CoreAngleUnit.values()[index] : CoreAngleUnitRAD; }
    }

    /**
     Evaluate the list of parsed expressions to return to caller.

     Clears the nodes of the parse result, then parses the token set expression by expression with parseTokens(),
     adding an Ans node for each result unless the expression is a program command.
     
     @param parseResult Abstract Syntax Tree (AST) to be evaluated
     @param parseContext entire input context to be parsed
     @param parseOptions options hint to refine rules for tokens to node conversion
     @param userData user-specified data to be shared with operators an functions
     @return result of the last parsed expression, or null on error
     */
    public Object evaluate(ParseResult parseResult, ParseContext parseContext, ParseOptions parseOptions, Object userData) {
        // Nodes from any earlier run are dropped. The owner is held only weakly, so the parse
        // result does not keep this core alive.
        parseResult.nodes.clear(); parseResult.owner = new WeakReference<>(this);
        MutableIntPoint nRange = MutableIntPoint.createMutable(0, parseContext.tokens.size());
        
        int nCount = parseContext.tokens.size(); CObject objEval = null;
        // The number of passes is capped at the token count. The loop normally ends earlier
        // through the range check below.
        for (int nLoop = 0; nLoop < nCount; nLoop++) {
                        // check if init has errors
            parseResult.errorInfo.index = 0; objEval = parseTokens(parseResult, parseContext, nRange, parseOptions, userData);
            // Any error ends evaluation at once with null. Nodes stored for earlier expressions
            // stay in the parse result, and the tag is not set.
            if (parseResult.errorInfo.condition != SUCCESS) return null;
            if (objEval != null || !parseResult.isReady()) {
                // check if formula is Prog Static Cmd or Prog Cmd, if yes, don't add Ans
                boolean addAns = true;
                // When the last node of a ready result is a program command, no Ans entry is added
                // for it.
                if (parseResult.isReady()) {
                    ExprNode exprNode = null;
                    if (parseResult.nodes.size() > 0) exprNode = parseResult.nodes.get(parseResult.nodes.size() - 1);
                    CObject lastToken = exprNode.token;
                    if (lastToken != null && (lastToken.type == CTkType_ProgCommand || lastToken.type == CTkType_ProgStaticCmd)) addAns = false;
                }
                if (addAns) {
                                // adds Ans entry for the result to node storage
                    Token token = Token.create(ansName, CTkType_Value, CTk_Result, IntPoint.of(0, 0));
                    // Ans nodes are added only when options are given and not bracketed. With null
                    // options, no Ans node is ever stored.
                    if (parseOptions != null && !parseOptions.bracketed) {
                        // A plain result is wrapped in an ErrorValue, so an Ans node always
                        // carries one. An ErrorValue result is reused after its hint and message
                        // are cleared.
                        if (!(objEval instanceof ErrorValue)) {
                            ErrorValue errorValue = new ErrorValue(objEval);
                            // add the result as Ans to node to return result
                            parseResult.nodes.add(ExprNode.createNode(token, null, errorValue));
                        } else {
                            ErrorValue errorValue = (ErrorValue)objEval; errorValue.hint = null;
                            errorValue.message = null; parseResult.nodes.add(ExprNode.createNode(token, null, objEval));
                        }
                    }
                }
            }
                        // advance the range to the next expression
            if ((nRange.getX() + nRange.getY()) >= nCount) break;
            // Reaching this line means tokens remain after the range just parsed. The next
            // expression starts right after it, and the range runs to the end of the tokens. For
            // example, with 10 tokens and a parsed range of (0, 4), the range becomes (4, 6).
            nRange.setX(nRange.getX() + nRange.getY()); nRange.setY(nCount - nRange.getX());
            // While the result is ready, an end-of-expression mark just before the new start is
            // stored as a node with no children and no result. This keeps the boundary between
            // expressions in the node list.
            if (parseResult.ready && (1 <= nRange.getX() && nRange.getX() - 1 < nCount)) {
                Token token = parseContext.tokens.get(nRange.getX() - 1);
                if (token.type == CTkType_Mark && token.desc == CTk_Mk_EndExp) parseResult.nodes.add(ExprNode.createNode(token, null, null));
            }
            // Skips any run of end-of-expression marks so that the next parse starts on a real
            // token. If only marks remain, the range stays as set above.
            for (int i = nRange.getX(); i < nCount; i++) {
                Token token = parseContext.tokens.get(i);
                if (token.type == CTkType_Mark && token.desc == CTk_Mk_EndExp) continue;
                nRange.setX(i); nRange.setY(nCount - nRange.getX()); break;
            }
        }
        // Options are recorded only after every expression has parsed without error.
        parseResult.tag = parseOptions;
        return objEval;
    }
    
    /**
    Checks if a given token object is an operand.

    @param token token object to be evaluated.
    @return true if the current object is a value or a variable, false otherwise.
    */
    public boolean isOperand(CObject token) { return token.type == CTkType_Value || token.type == CTkType_Variable; }

    /**
     Token descriptions supported by this core, for look-up of token entries.
     */
    protected HashMap keywordTable;
    
    /**
     Y var function tokens supported by this core, for look-up of token entries.
     */
    protected HashMap yVarTable;
    
    /**
     Marks the first token that is not supported by this core with a version error.

     @param parseContext parser context holding the tokens to check.
     */
    public void validateTokens(ParseContext parseContext) {
        // Both tables are built together on the first call and reused afterwards. Only the
        // presence of a key is checked, never the value stored under it.
        if (keywordTable == null) {
            keywordTable = new HashMap();
            keywordTable.put(CTk_None, ""); keywordTable.put(CTk_NoneOne, ""); keywordTable.put(CTk_Value, "");
            keywordTable.put(CTk_ValueList, ""); keywordTable.put(CTk_ValueMatrix, ""); keywordTable.put(CTk_Variable, "");
            keywordTable.put(CTk_Mk_MtrOpen, ""); keywordTable.put(CTk_Mk_MtrClose, ""); keywordTable.put(CTk_Constant, "");
            keywordTable.put(CTk_Mk_ParOpen, ""); keywordTable.put(CTk_Mk_ParClose, ""); keywordTable.put(CTk_Mk_LstOpen, "");
            keywordTable.put(CTk_Mk_LstClose, ""); keywordTable.put(CTk_Mk_StrQuote, ""); keywordTable.put(CTk_Mk_EndArg, "");
            keywordTable.put(CTk_Mk_EndExp, ""); keywordTable.put(CTk_Op_Add, ""); keywordTable.put(CTk_Op_Sub, "");
            keywordTable.put(CTk_Op_Mul, ""); keywordTable.put(CTk_Op_Div, ""); keywordTable.put(CTk_Op_Minus, "");
            keywordTable.put(CTk_Op_Equal, ""); keywordTable.put(CTk_Op_NotEqual, ""); keywordTable.put(CTk_LF_Sin, "");
            keywordTable.put(CTk_LF_Cos, ""); keywordTable.put(CTk_LF_Tan, ""); keywordTable.put(CTk_LF_ASin, "");
            keywordTable.put(CTk_LF_ACos, ""); keywordTable.put(CTk_LF_ATan, ""); keywordTable.put(CTk_LF_Sqrt, "");
            keywordTable.put(CTk_LF_Cbrt, ""); keywordTable.put(CTk_LF_Ln, ""); keywordTable.put(CTk_LF_Log, "");
            keywordTable.put(CTk_LF_LogBASE, ""); keywordTable.put(CTk_LF_EPow, ""); keywordTable.put(CTk_LF_10Pow, "");
            keywordTable.put(CTk_LF_Frac, ""); keywordTable.put(CTk_LF_mFrac, ""); keywordTable.put(CTk_LF_RRoot, "");
            keywordTable.put(CTk_LF_Logab, ""); keywordTable.put(CTk_MF_Pow, ""); keywordTable.put(CTk_MF_RRoot, "");
            keywordTable.put(CTk_RF_Pow_1, ""); keywordTable.put(CTk_RF_Pow2, ""); keywordTable.put(CTk_RF_Pow3, "");
            keywordTable.put(CTk_RF_Degree, ""); keywordTable.put(CTk_RF_Radian, ""); keywordTable.put(CTk_FO_Store, "");
            keywordTable.put(CTk_FO_ToDec, ""); keywordTable.put(CTk_FO_ToFrac, ""); keywordTable.put(CTk_FO_TomFrac, "");
            keywordTable.put(CTk_LF_fnInt, ""); keywordTable.put(CTk_LF_fnIntX, ""); keywordTable.put(CTk_LF_fSigma, "");
            keywordTable.put(CTk_LF_nCr, ""); keywordTable.put(CTk_LF_nPr, ""); keywordTable.put(CTk_LF_lcm, "");
            keywordTable.put(CTk_LF_gcd, ""); keywordTable.put(CTk_LF_abs, ""); keywordTable.put(CTk_FO_ToDMS, "");
            keywordTable.put(CTk_RF_Factorial, "");
            keywordTable.put(CTk_CMD_1VarStats, "");
            keywordTable.put(CTk_Op_AND, "");
            keywordTable.put(CTk_PR_Prgm, "");
            
            yVarTable = new HashMap();
            yVarTable.put("Y\u2081", "");
            yVarTable.put("Y\u2082", "");
            keywordTable.put(CTk_PR_Prgm, "");
            keywordTable.put(CTk_PR_PROGRAM, ""); keywordTable.put(CTk_PR_Lbl, "");
            keywordTable.put(CTk_PR_ClrHome, ""); keywordTable.put(CTk_PR_Disp, "");
            keywordTable.put(CTk_PR_Input, ""); keywordTable.put(CTk_PR_Pause, "");
            keywordTable.put(CTk_PR_Menu, ""); keywordTable.put(CTk_PR_If, ""); keywordTable.put(CTk_PR_Then, "");
            keywordTable.put(CTk_PR_Else, ""); keywordTable.put(CTk_PR_End, "");
            keywordTable.put(CTk_PR_End, ""); keywordTable.put(CTk_LF_Sinh, "");
            keywordTable.put(CTk_LF_Cosh, ""); keywordTable.put(CTk_LF_Tanh, ""); keywordTable.put(CTk_LF_ASinh, "");
            keywordTable.put(CTk_LF_ACosh, ""); keywordTable.put(CTk_LF_ATanh, ""); keywordTable.put(CTk_Op_MOD, "");
            keywordTable.put(CTk_FO_PreStore, ""); keywordTable.put(CTk_LF_DMS, "");
            yVarTable.put("F\u2081", "");
        }
        for (int i = 0; i < parseContext.tokens.size(); i++) {
            Token token = parseContext.tokens.get(i); Object entry;
            // Y-var function tokens are looked up by their text; every other token is looked up by
            // its description.
            if (token.type == CTkType_YVarFunct) entry = yVarTable.get(token.text);
            else entry = keywordTable.get(token.desc);
            if (entry != null) continue;
            // Only the first unsupported token is marked, and the scan stops there. If every token
            // is found, the context is left unchanged.
            parseContext.setErrorAt(TI_ERROR_VERSION, i, token.span.getX()); break;
        }
    }

    /**
     Save the variable object to the list of standard variables.

     @param value content of the saved variable.
     @param name name of the variable.
     @param complex passed on when creating the core variable.
     @param persist passed on to the variable object.
     @param mode save mode of the variable.
     */
    void saveVariable(MCObject.ValueAccessor value, String name, boolean complex, boolean persist, CObject.CVariableSaveMode mode) {
        VariableObject obj = new VariableObject(name, MCCoreVar.create(value, name, complex), persist);
        ArrayList<VariableObject> pList = new ArrayList<VariableObject>(1); pList.add(obj);
        // Any existing list under this name is replaced by a one-element list. The save mode is
        // set on the same object after storing.
        variables.put(name, pList); obj.saveMode = mode;
    }
    
    /**
     * Text of the Ans token that evaluate creates for each result node.
     */
    public String ansName = "Ans";
    
    protected void populateMenu() {
            // reset dictionary
        entries.clear();
            // populate array entries
            entries.add(buildMap("Name", "QUAD_SOLVER", "Desc", "Quadratic Equation Solver", ProgramFiles.quad_solver));
            entries.add(buildMap("Name", "SYS_EQN_XY_SOLVER", "Desc", "Linear Equations (X,Y) Solver", ProgramFiles.sys_eqn_xy_solver));
            entries.add(buildMap("Name", "FIBO_GENERATOR", "Desc", "Fibonacci Numbers Generator", ProgramFiles.fibo_generator));
            entries.add(buildMap("Name", "PRIME_CHECK", "Desc", "Test If a Number is a Prime or Not", ProgramFiles.prime_check));
            entries.add(buildMap("Name", "PRIME_GENERATOR", "Desc", "Prime Numbers Generator", ProgramFiles.prime_generator));
            entries.add(buildMap("Name", "NEXT_PRIME", "Desc", "Next Primes Generator", ProgramFiles.next_prime));
        // entryCount is kept equal to the number of entries just added.
        entryCount = entries.size();
    }
    
    /**
     Apply a binary operator to the last buffered operand and the operand that follows the operator.

     @param parseResult parse result that receives the operator node or the error.
     @param token the operator token.
     @param tokens list of tokens being parsed.
     @param operands list of buffered operands; the left operand is replaced by the result.
     @param currentIndex index of the operator; moved forward past the right operand.
     @param resultIndex index from which the right operand is parsed.
     @param nIndex current token index.
     @param parseOptions parsing options.
     @param howInited caller tag written to the debug log.
     
     @return true if an error was raised, false if the operator has been applied.
     */
    public boolean applyOperator(ParseResult parseResult, Token token, ArrayList tokens,
                                        ArrayList operands, MutableInt currentIndex, MutableInt resultIndex,
                                        int nIndex, ParseOptions parseOptions, String howInited) {

            // Requires an operator past the first token, a current token index beyond it, and at
            // least one buffered operand. Otherwise a syntax error is set on the operator.
            if (currentIndex.value > 0 && nIndex > currentIndex.value && operands.size() > 0) {
            // The right operand is parsed from the token right after the operator.
            resultIndex.value = currentIndex.value + 1;
            // Handed to parseUnaryMinus with a start value of 1.0; it is not read again here.
            MutableDouble inverted = new MutableDouble(1.0);
            
            // The left operand is only read here. It is removed from the buffer only once the
            // operator succeeds, so on any error the buffer is unchanged.
            CObject leftOperand = (CObject) operands.get(operands.size() - 1);
                // get right-operand
            CObject rightOperand = this.parseUnaryMinus(parseResult, tokens, resultIndex, inverted, parseOptions);
            // A missing right operand, or either operand without a result, is a syntax error at
            // the operator.
            if (leftOperand.getResult() == null || rightOperand == null || rightOperand.getResult() == null) {
                // The enclosing method name is obtained through an anonymous class. This
                // reflection runs only when debugLog is set.
                if (debugLog)
                    Log.i("*Core", String.format("[%s][%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), howInited, token.text));
                parseResult.setErrorToken(ERROR_SYNTAX, token);
                return true;
            }
            
            MCObject result = MCObject.ofComplex(Complex.NAN);
            // A non-success status code is converted back into an error condition with fromCode
            // and reported at the operator.
            if (result.Status != SUCCESS.getCode()) {
                if (debugLog) Log.i("*Core", String.format("[%s] Operator Error %d At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), result.Status, token.text));
                parseResult.setErrorToken(CUtility.ErrorCondition.fromCode(result.Status), token);
                return true;
            }
            // The result replaces the left operand, so the buffer size stays the same after each
            // operator.
            operands.remove(operands.size() - 1); operands.add(new CObject(result, true));
            
            // attach result to the operator token to the node storage
                parseResult.nodes.add(ExprNode.createNode(token, new ArrayList<>(Arrays.asList(new CObject[]{leftOperand, rightOperand})), (CObject) operands.get(operands.size() - 1)));
            // The current index only ever moves forward, to the position after the right operand.
            if (resultIndex.value > currentIndex.value) currentIndex.value = resultIndex.value;
        } else {
            if (debugLog)
                Log.i("*Core", String.format("[%s][%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), howInited, token.text));
            parseResult.setErrorToken(ERROR_SYNTAX, token);
            return true;
        }
        return false;
    }
    
    /**
     Formats the Complex Number with the given locale-specific settings.

     @param result complex number to process
     @param format_type type structure to follow
     @param precision display precision
     @param decimalSep locale-specific decimal point separator.
     @param groupingSep locale-specific grouping separator.
     @param isApprox passed on to formatResult; also leaves out the spaces in the polar form
     @return Formatted Presented-Complex-Number.
     */
    public String formatComplex(Complex result, CTokenSet.CTokenDesc format_type, int precision, char decimalSep, char groupingSep, boolean isApprox) {
        // Only a nonzero imaginary part leads to the complex forms. A negative zero compares equal
        // to zero, so such values print as plain reals.
        if (Math.abs(result.getImaginaryPart()) != 0.0) {
            if (format_type == CTk_FO_ToPolar || coreNum == CoreNum.CoreNumPOLAR) {
                CalcResult.ComplexResult polr = ComplexFunctions.toPolar(result);
                // Of the angle units, only degrees are converted from radians; an angle of π/4
                // becomes 45. Other units keep the angle as toPolar returned it.
                if (polr.getErrorCode() == SUCCESS.getCode() && (angleUnit == CoreAngleUnit.CoreAngleUnitDEG))
                    polr = new CalcResult.ComplexResult(new Complex(polr.getValue().getRealPart(), polr.getValue().getImaginaryPart() * 180 / Math.PI), polr.getErrorCode());
                // If the polar conversion fails, the number falls through to the rectangular form
                // below.
                if (polr.getErrorCode() == SUCCESS.getCode()) {
                    String strr = formatResult(polr.getValue().getRealPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox),
                    strl = formatResult(polr.getValue().getImaginaryPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox);
                    // Infinity cores write "magnitude ∠ angle", and others write "magnitude
                    // e^(angle i)"; approximate output drops the spaces. The templates use only
                    // %s, so Locale.US does not affect the digits. Separators come from decimalSep
                    // and groupingSep.
                    return (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) ? (!isApprox) ? String.format(Locale.US, "%s \u2220 %s", strr, strl) : String.format(Locale.US, "%s\u2220%s", strr, strl) : (!isApprox) ? String.format(Locale.US, "%s e^(%si)", strr, strl) : String.format(Locale.US, "%se^(%si)", strr, strl);
                }
            }
            // A purely imaginary number prints without a real part. Exactly 1 or −1 returns "i" or
            // "-i" without calling formatResult. The lone "-i" uses an ASCII hyphen, while the
            // two-part form below uses U+2212.
            if (Math.abs(result.getRealPart()) == 0.0) {
                        // only complex part display i instead of 1i
                if (result.getImaginaryPart() == 1.0) return "i"; else if (result.getImaginaryPart() == -1.0) return "-i";
                String strl = formatResult(result.getImaginaryPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox);
                return String.format(Locale.US, "%si", strl);
            } else {
                String strr = formatResult(result.getRealPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox),
                strl = formatResult(Math.abs(result.getImaginaryPart()), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox);
                // Only the magnitude of the imaginary part is formatted, and the sign goes into
                // the template. For example, 3 − 2i prints the formatted 3, then " − " (U+2212),
                // then the formatted 2, then "i".
                return (result.getImaginaryPart() > 0.0) ? String.format(Locale.US, "%s + %si", strr, strl) : String.format(Locale.US, "%s \u2212 %si", strr, strl);
            }
        }
        return formatResult(result.getRealPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox);
    }

    /**
     Evaluates the argument at the given index of a node.

     @param nodeIndex index of the argument.
     @param node node whose argument is evaluated.
     @param parseResult parse result that receives the error, if any.
     @param errorObject flag passed on to the evaluation.
     @param userData user-specified data
     @return evaluated argument, or null if an error has occurred.
     */
    public ErrorValue resolveOperand(int nodeIndex, ExprNode node, ParseResult parseResult, FlagState errorObject, Object userData) {
        ParseResult subResult = getArgument(nodeIndex, node, parseResult);
        // A null from getArgument is passed on without setting an error here.
        if (subResult == null) return null; ErrorValue r = evaluateNode(subResult, errorObject);
        // A failed evaluation is recorded on this node's token and null is returned, so callers
        // only need a null check.
        if (r.condition != SUCCESS) {
            if (debugLog)
                logWithInt("*Core [%@] Operator Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), r.condition.getCode(), node.token.text);
            parseResult.setErrorToken(r.condition, node.token); return null;
        }
        return r;
    }
    
    /**
     Returns the child variable argument of type VariableObject.

     @param nodeIndex index of the argument.
     @param node node whose argument is looked up.
     @param parseResult parse result that receives the error, if any.
     @param errorObject unused flag parameter.
     @return Child VariableObject Argument, or null if there is none or an error has occurred.
     */
    public VariableObject getVariableArg(int nodeIndex, ExprNode node, ParseResult parseResult, FlagState errorObject) {
        CObject result = null; ParseResult subResult = null;
        // A missing child or an out-of-range index is a syntax error on the node's token.
        if (node == null || node.getChildren().size() <= 0 || nodeIndex < 0 || node.getChildren().size() <= nodeIndex) {
            if (debugLog)
                logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
            parseResult.setErrorToken(ERROR_SYNTAX, node.token);
            return null;
        } else {
            CObject childObject = (CObject) node.getChildren().get(nodeIndex);
            if (childObject instanceof ParseResult) {
                subResult = (ParseResult)childObject;
                // A nested parse result must hold exactly one node to name a variable.
                if (subResult.nodes.size() != 1) {
                    if (debugLog)
                        logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
                    parseResult.setErrorToken(ERROR_SYNTAX, node.token); return null;
                }
                childObject = subResult.nodes.get(0);
                if (childObject instanceof ExprNode) {
                    ExprNode childNode = (ExprNode)childObject;
                    result = childNode.result;
                    // A variable already resolved as the node's result is returned first.
                    // Otherwise the node's token is tried below.
                    if (result instanceof VariableObject) return (VariableObject)result;
                    childObject = childNode.token;
                }
            } else {
                if (childObject instanceof VariableObject) {
                    return (VariableObject)childObject;
                }
            }
            if (childObject instanceof Token) {
                Token token = (Token)childObject;
                // A variable token is resolved by its name through findVariable.
                if (token.type == CTkType_Variable) return findVariable(token.text);
            }
            // Any other child gives null without setting an error, so null alone does not tell a
            // caller whether an error was raised.
            return null;
        }
    }

    /**
     @return The observer of this core.
     */
    public synchronized CalculationObserver getListener() { return this.listener; }
    
}
