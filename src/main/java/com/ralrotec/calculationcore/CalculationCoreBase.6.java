package com.ralrotec.calculationcore;

import base.core.eval.EvalFunction;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mathcore.LibraryFunctions;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base state for the calculation core: the per-token dispatch tables that initialize() fills, the
 * variable stores, mode settings and the graphing core. The arrays are allocated once per object;
 * initialize() clears and refills them each time it runs.
 */
public class CalculationCoreBase {

    /**
     * Another name for the same CUtility constant, so either can be used where a syntax error
     * condition is expected.
     */
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public boolean skipSpaces;
    public GraphingCore graphing;
    protected MCObject.ModeSettings statusHandle;
    protected ArrayList<HashMap> entries;
    protected HashMap<String, Integer> symbolIndex;
    protected HashMap bindings;
    protected HashMap functionsByName;
    public String formatText;
    public char decimalSeparator;
    private double lastValue;
    private boolean ready;
    private boolean flagU;
    HashMap aliasCache;
    String defaultCommand;
    public boolean debugLog;
    public CTokenSet tokenSet;
    /**
     * Replaced with "Res" by initialize() under CoreInfinity.
     */
    public String ansName = "Ans";

    // per-token dispatch tables, indexed by token type or token description ordinal
    public MathOps.BinaryOperation[] opcodeTable = new MathOps.BinaryOperation[769];
    /**
     * Every CTokenDesc ordinal used as an index in initialize must be below 769. Otherwise the
     * assignment throws ArrayIndexOutOfBoundsException while the tables are being filled, and
     * initialize stops partway through.
     */
    public TokenFunction[] tokenTable = new TokenFunction[769];
    public SpecialFunction[] specialTable = new SpecialFunction[769];
    public EvalFunction[] functionSlots = new EvalFunction[769];
    /**
     * shortcutTable is indexed by CTokenType ordinals rather than CTokenDesc ordinals. Each type
     * ordinal used in initialize must be below 65.
     */
    public CoreOperation[] shortcutTable = new CoreOperation[65];
    public CoreOperation[] keywordTable = new CoreOperation[769];
    public ScriptOperation[] symbolTable = new ScriptOperation[769];

    /**
     * Resets this core's state and rebuilds every dispatch table from scratch. Fresh collections
     * are created for entries, symbolIndex, bindings, functionsByName and aliasCache, so anything
     * they held before a repeat call is discarded.
     */
    protected void initialize() {
        // The result name is chosen before anything else, including resetDefaults. Under
        // CoreInfinity it becomes "Res"; otherwise the field initializer's "Ans" stays.
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity)
            this.ansName = "Res";

        /**graphing**/
        this.graphing = new GraphingCore();
        // Only a CalculationEvaluator gets a back-reference from the graphing core. Other
        // subclasses leave calcCore as GraphingCore sets it. The reference is weak, so the
        // graphing core does not keep this core reachable, even though this core holds the
        // graphing core strongly.
        if (this instanceof CalculationEvaluator)
            this.graphing.calcCore = new WeakReference<CalculationEvaluator>((CalculationEvaluator)this);

        // resetDefaults runs before formatText, tokenSet, statusHandle, entries, the lookup maps
        // and aliasCache are assigned further down this method. On the first call from a new
        // object, any of those fields not set beforehand are still null while it runs. Any value
        // it gives them is overwritten by the assignments that follow.
        resetDefaults();
        // Assigned after resetDefaults, so this value replaces any formatText set there.
        formatText = "CoreVariables.plist";

        // The token set comes from CTokenSet.getInstance() and is not created per core.
        this.tokenSet = CTokenSet.getInstance();
        this.skipSpaces = true;
        this.decimalSeparator = ' ';

        // A new ModeSettings object replaces any earlier one, so mode state does not carry over a
        // repeat call.
        this.statusHandle = new MCObject.ModeSettings();
        // Called only after statusHandle has been replaced above.
        this.setEchoDisabled(false);
        this.lastValue = 0.015;
        this.flagU = false;
        this.ready = false;
        // A new list replaces any earlier entries on a repeat call.
        this.entries = new ArrayList<HashMap>();

        // These maps are recreated on each call, so earlier symbols and bindings are dropped.
        this.symbolIndex = new HashMap<String, Integer>();
        this.bindings = new HashMap();
        this.functionsByName = new HashMap();
        this.debugLog = false;

        // clear out the per-token tables
        int loop;
        // The arrays are allocated once, by the field initializers at construction, so on the
        // first call every slot is already null. This loop matters when initialize runs again on
        // the same object: it drops every handler and worker registered by the earlier run before
        // the tables are refilled below.
        for (loop = 0; loop < 768; loop++) {
            this.opcodeTable[loop] = null;
            this.tokenTable[loop] = null;
            this.specialTable[loop] = null;
            this.keywordTable[loop] = null;
            this.functionSlots[loop] = null;
            this.symbolTable[loop] = null;
        }

        // clear out the shortcut table
        for (loop = 0; loop < 0x40; loop++) {
            // Clears the type-indexed shortcut slots for the same reason as the loop above: on a
            // repeat call, no earlier registration survives.
            this.shortcutTable[loop] = null;
        }

        // aliasCache is rebuilt on every call and filled only after resetDefaults has run. Its
        // keys are the CTokenDesc constants themselves, not their ordinals, so lookups must pass
        // the enum constant. A token with no put below has no entry, and HashMap.get returns null
        // for it.
        this.aliasCache = new HashMap<>();
        // This value is stored only as the alias for ClrList and SetUpEditor.
        this.defaultCommand = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";

        // arithmetic operators (+, -, *, /)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_Operator.ordinal()] = CalculationOperations.binaryOperatorHandler;
        // A single shortcutTable entry per token type sends every operator of that type to
        // binaryOperatorHandler. The individual operator's worker is then stored in opcodeTable
        // under its CTokenDesc ordinal. The relational, equality, bit and logic groups below
        // follow the same scheme.
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Add.ordinal()] = MathOps.addOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Sub.ordinal()] = MathOps.addRounded;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Mul.ordinal()] = MathOps.multiplyOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Div.ordinal()] = MathOps.divideOp;

        // populate relationals (<, >, <=, >=)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_RelOperator.ordinal()] = CalculationOperations.binaryOperatorHandler;
        // This uses the same scheme as the arithmetic group: one type-level entry, then one
        // opcodeTable worker per relation.
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Great.ordinal()] = MathOps.greaterThanOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_GreatEqual.ordinal()] = MathOps.greaterEqualOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Less.ordinal()] = MathOps.lessThanOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_LessEqual.ordinal()] = MathOps.lessEqualOp;

        // populate equality (=, !=)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_EquOperator.ordinal()] = CalculationOperations.binaryOperatorHandler;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Equal.ordinal()] = MathOps.equalityOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_NotEqual.ordinal()] = MathOps.toBooleanOp;

        // populate bitops (AND, OR, XOR, SHL, SHR)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_BitOperator.ordinal()] = CalculationOperations.binaryOperatorHandler;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_ANDBit.ordinal()] = MathOps.bitAndOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_ORBit.ordinal()] = MathOps.bitOrOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_XORBit.ordinal()] = MathOps.bitXorOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_SHLBit.ordinal()] = MathOps.shiftLeftOp;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_SHRBit.ordinal()] = MathOps.shiftRightOp;

        // populate logic operators (and, or, xor)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_LogicOperator.ordinal()] = CalculationOperations.binaryOperatorHandler;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_AND.ordinal()] = MathOps.absSumEachWithScalar;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_OR.ordinal()] = MathOps.absSumPairwise;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_XOR.ordinal()] = MathOps.logicalXorOp;

        // general values
        this.shortcutTable[CTokenSet.CTokenType.CTkType_Value.ordinal()] = CalculationOperations.valueHandler;
        // Values, variables and Y-var functions are routed by token type alone, with no
        // per-description worker.
        this.shortcutTable[CTokenSet.CTokenType.CTkType_Variable.ordinal()] = CalculationOperations.variableHandler;

        this.shortcutTable[CTokenSet.CTokenType.CTkType_YVarFunct.ordinal()] = CalculationOperations.yVarFunctionHandler;

        // trigonometric and hyperbolic functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = CalculationOperations.unaryFunctionHandler;
        // Trigonometric and hyperbolic tokens pair unaryFunctionHandler with a worker in
        // tokenTable, one pair per description ordinal. Adding a function of this kind needs both
        // assignments.
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = MathFunctions.sin;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = MathFunctions.cos;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = MathFunctions.tan;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = MathFunctions.asin;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = MathFunctions.acos;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = MathFunctions.atan;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = MathFunctions.sinh;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = MathFunctions.cosh;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = MathFunctions.tanh;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = MathFunctions.asinh;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = MathFunctions.acosh;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = MathFunctions.atanh;

        // roots, logarithms and powers
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = CalculationOperations.unaryFunctionHandler;
        // These use the same unaryFunctionHandler as the trigonometric group, but their workers go
        // into specialTable instead of tokenTable. The two are separate arrays, so a worker placed
        // in one table is not visible through the other.
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = MathFunctions.sqrt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = MathFunctions.cbrt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = MathFunctions.ln;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = MathFunctions.log;

        // A keyword can also be routed to binaryOperatorHandler. Its worker then goes in
        // opcodeTable under its own description ordinal, exactly as for the infix operators above.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = CalculationOperations.binaryOperatorHandler;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = MathOps.complexFunctionFOp;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = MathFunctions.ePow;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = CalculationOperations.unaryFunctionHandler;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = MathFunctions.tenPow;


        // functions taking an expression and a variable
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fMin.ordinal()] = CalculationOperations.rangeFunctionHandler;
        // fMin, fMax, nDeriv, fnInt, fSigma, solve, seq, fPi and EquToString all map to the same
        // "fv" string. Changing it for one token means giving that token its own literal.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fMin, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fMax.ordinal()] = CalculationOperations.rangeFunctionHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fMax, "fv");

        // nDeriv and solve go to derivativeSolveHandler, while fMin, fMax, fnInt and fSigma use
        // rangeFunctionHandler. All of them share the same alias string.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_nDeriv.ordinal()] = CalculationOperations.derivativeSolveHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_nDeriv, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fnInt.ordinal()] = CalculationOperations.rangeFunctionHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fnInt, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fSigma.ordinal()] = CalculationOperations.rangeFunctionHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fSigma, "fv");

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_solve.ordinal()] = CalculationOperations.derivativeSolveHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_solve, "fv");

        // populate the various LibraryFunction handlers
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = LibraryFunctions.abs;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = LibraryFunctions.round;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = LibraryFunctions.iPart;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = LibraryFunctions.fPart;
        // CTk_LF_int and CTk_LF_floor are bound to the same LibraryFunctions.floor worker, so the
        // two tokens behave identically through these tables.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = LibraryFunctions.floor;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = LibraryFunctions.min;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = LibraryFunctions.max;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = LibraryFunctions.lcm;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = LibraryFunctions.gcd;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = LibraryFunctions.remainder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = LibraryFunctions.ceiling;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = LibraryFunctions.floor;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = LibraryFunctions.sign;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = LibraryFunctions.shift;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = LibraryFunctions.hypot;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = LibraryFunctions.conj;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = LibraryFunctions.real;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = LibraryFunctions.imag;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = LibraryFunctions.angle;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = LibraryFunctions.rand;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = LibraryFunctions.randInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = LibraryFunctions.randNorm;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = LibraryFunctions.randBin;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = LibraryFunctions.randIntNoRep;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = LibraryFunctions.sortA;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = LibraryFunctions.sortD;

        // dim is registered with its own handler only and has no functionSlots worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_dim.ordinal()] = CalculationOperations.dimHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = LibraryFunctions.fill;
        // seq sits among the list functions but uses rangeFunctionHandler and an aliasCache entry,
        // not a functionSlots worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_seq.ordinal()] = CalculationOperations.rangeFunctionHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_seq, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = LibraryFunctions.cumSum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = LibraryFunctions.deltaList;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = LibraryFunctions.augment;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = LibraryFunctions.listToMatr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = LibraryFunctions.matrToList;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = LibraryFunctions.mean;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = LibraryFunctions.median;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = LibraryFunctions.sum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = LibraryFunctions.prod;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = LibraryFunctions.stdDev;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = LibraryFunctions.variance;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = LibraryFunctions.normalPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = LibraryFunctions.normalCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = LibraryFunctions.invNorm;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = LibraryFunctions.invT;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = LibraryFunctions.tPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = LibraryFunctions.tCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = LibraryFunctions.chiSquarePdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = LibraryFunctions.chiSquareCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = LibraryFunctions.fPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = LibraryFunctions.fCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = LibraryFunctions.binomPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = LibraryFunctions.binomCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = LibraryFunctions.poissonPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = LibraryFunctions.poissonCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = LibraryFunctions.geometPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = LibraryFunctions.geometCdf;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = LibraryFunctions.det;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = LibraryFunctions.identity;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = LibraryFunctions.randM;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = LibraryFunctions.ref;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = LibraryFunctions.rref;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = LibraryFunctions.rowSwap;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = LibraryFunctions.rowPlus;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = LibraryFunctions.mulRow;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = LibraryFunctions.mulRowPlus;

        // ANOVA has a dedicated handler and, unlike most dedicated handlers here, also a worker in
        // functionSlots.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = CalculationOperations.anovaHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = LibraryFunctions.anova;

        // functionSlots accepts workers from MathFunctions as well as LibraryFunctions. The
        // routing through libraryFunctionHandler is the same either way.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = MathFunctions.not;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = MathFunctions.notBit;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = MathFunctions.twosComplement;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = CalculationOperations.binaryOperatorHandler; this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = MathOps.divideOp;         // same handler as plain division
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = MathFunctions.mixedFraction;

        // This uses the same opcodeTable worker as CTk_MF_RRoot further down.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = CalculationOperations.binaryOperatorHandler; this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = MathOps.complexFunctionDOp;
        // The CTk_MF_nPr and CTk_MF_nCr forms below reuse these same LibraryFunctions workers.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = LibraryFunctions.nPr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = LibraryFunctions.nCr;

        // CTk_LF_Logab and CTk_LF_LogBASE both go through binaryOperatorHandler, but they are
        // bound to different opcodeTable workers. The two bindings are not interchangeable.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = CalculationOperations.binaryOperatorHandler; this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = MathOps.reversedComplexFunctionOp;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = LibraryFunctions.dayOfWeek;

        // DMS has a handler only and no worker in any of the per-description tables.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_DMS.ordinal()] = CalculationOperations.dmsHandler;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = LibraryFunctions.rToPr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = LibraryFunctions.rToPTheta;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = LibraryFunctions.pToRx;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = LibraryFunctions.pToRy;

        // finance functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = LibraryFunctions.npv;
        // Finance keywords pair financeHandler with a functionSlots worker. The tvm commands
        // further down use the same handler.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = LibraryFunctions.irr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = LibraryFunctions.bal;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = LibraryFunctions.sumPrn;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = LibraryFunctions.sumInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = LibraryFunctions.toNom;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = LibraryFunctions.toEff;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = LibraryFunctions.dbd;

        // drawing functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Line.ordinal()] = CalculationOperations.lineHandler;

        // Tangent is aliased to "f" and Shade to "ff". The other drawing keywords in this group
        // have no aliasCache entry.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Tangent.ordinal()] = CalculationOperations.tangentHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_Tangent, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Shade.ordinal()] = CalculationOperations.shadeHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_Shade, "ff");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Circle.ordinal()] = CalculationOperations.circleHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Text.ordinal()] = CalculationOperations.textHandler;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Path.ordinal()] = CalculationOperations.pathHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Polygon.ordinal()] = CalculationOperations.polygonHandler;

        // Point and pixel commands each get their own handler and no worker in any other table.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PtOn.ordinal()] = CalculationOperations.ptOnHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PtOff.ordinal()] = CalculationOperations.ptOffHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PtChange.ordinal()] = CalculationOperations.ptChangeHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlOn.ordinal()] = CalculationOperations.pxlOnHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlOff.ordinal()] = CalculationOperations.pxlOffHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlChange.ordinal()] = CalculationOperations.pxlChangeHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlTest.ordinal()] = CalculationOperations.pxlTestHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ShadeNorm.ordinal()] = CalculationOperations.shadeNormHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Shade_t.ordinal()] = CalculationOperations.shadeTHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ShadeX2.ordinal()] = CalculationOperations.shadeChiSquareHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ShadeF.ordinal()] = CalculationOperations.shadeFHandler;

        // string functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_EquToString.ordinal()] = CalculationOperations.stringFunctionHandler;
        // EquToString and toString share stringFunctionHandler with expr and StringToEqu, but each
        // carries a different alias. expr has no aliasCache entry at all.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_EquToString, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_expr.ordinal()] = CalculationOperations.stringFunctionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_toString.ordinal()] = CalculationOperations.stringFunctionHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_toString, "f");
        // inString, length and sub are routed as library functions, even though the other string
        // tokens use stringFunctionHandler.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = MathFunctions.inString;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = MathFunctions.length;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = MathFunctions.substring;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_StringToEqu.ordinal()] = CalculationOperations.stringFunctionHandler;
        // This is the only alias here that begins with '#'.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_StringToEqu, "#f");
        // end string functions


        // geometric functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = MCGeoFunction.triangleBuilder;
        // Geometric solvers take their functionSlots workers from MCGeoFunction, but they go
        // through the same libraryFunctionHandler.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = MCGeoFunction.rectangleBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = MCGeoFunction.squareBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = MCGeoFunction.parallelogramBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = MCGeoFunction.trapezoidBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = MCGeoFunction.circleBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = MCGeoFunction.ellipseBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = MCGeoFunction.sectorCircleBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = MCGeoFunction.sectorEllipseBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = MCGeoFunction.ringBuilder;
        // end geometric functions

        // chemistry functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = LibraryFunctions.chemName;
        // Chemistry lookups all use the library route with LibraryFunctions workers.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = LibraryFunctions.chemAtomNum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = LibraryFunctions.chemGroupNum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = LibraryFunctions.chemPeriod;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = LibraryFunctions.chemAtomMass;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = LibraryFunctions.chemMeltPt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = LibraryFunctions.chemBoilPt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = LibraryFunctions.chemMeltPtK;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = LibraryFunctions.chemBoilPtK;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = LibraryFunctions.chemMeltPtF;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = LibraryFunctions.chemBoilPtF;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = LibraryFunctions.chemDensity;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = LibraryFunctions.chemMolMass;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = LibraryFunctions.chemMassInfo;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = LibraryFunctions.chemMassIndex;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = LibraryFunctions.polySolve;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = LibraryFunctions.timeConvert;

        // dictionary handlers
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = MathFunctions.dictToList;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = MathFunctions.valueForKey;

        // operators written between their operands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = CalculationOperations.binaryOperatorHandler; this.opcodeTable[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = MathOps.matrixSolveOp;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = CalculationOperations.binaryOperatorHandler; this.opcodeTable[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = MathOps.complexFunctionDOp;
        // The nPr and nCr written between operands go through libraryFunctionHandler, not
        // binaryOperatorHandler. Their workers sit in functionSlots, not opcodeTable.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = LibraryFunctions.nPr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = LibraryFunctions.nCr;
        // Conversion between operands is a library function with a MathFunctions worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = MathFunctions.convert;

        // operators written after their operand
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = CalculationOperations.unaryFunctionHandler; this.specialTable[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = MathFunctions.reciprocal;
        // Squaring and cubing follow the unaryFunctionHandler and specialTable route. Percent,
        // factorial and transpose below are library functions instead.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = CalculationOperations.unaryFunctionHandler; this.specialTable[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = MathFunctions.square;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = CalculationOperations.unaryFunctionHandler; this.specialTable[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = MathFunctions.cube;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = MathFunctions.percent;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = LibraryFunctions.factorial;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = LibraryFunctions.transpose;

        // These postfix tokens are distinct constants from CTk_CMDCtrl_Degree and
        // CTk_CMDCtrl_Radian, which are bound to modeControlHandler below.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = MathFunctions.degree;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = MathFunctions.radian;

        // store and format conversions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_Store.ordinal()] = CalculationOperations.storeHandler;
        // All format conversions share conversionHandler, so nothing in these tables tells them
        // apart. Any difference in behaviour must come from the token the handler receives.
        // CTk_FO_ToDec and CTk_FO_ToDEC are separate constants.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToDec.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToFrac.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_TomFrac.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToDMS.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToBIN.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToOCT.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToDEC.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToHEX.ordinal()] = CalculationOperations.conversionHandler;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToPolar.ordinal()] = CalculationOperations.conversionHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToRect.ordinal()] = CalculationOperations.conversionHandler;

        // calculator commands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = CalculationOperations.oneVarStatsHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = LibraryFunctions.oneVarStats;
        // Statistics commands pair a dedicated handler with a functionSlots worker under the same
        // ordinal.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = CalculationOperations.twoVarStatsHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = LibraryFunctions.twoVarStats;
        // All eleven regression commands share regressionHandler. In these tables, the worker in
        // functionSlots is the only thing that differs from one regression command to the next.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = LibraryFunctions.medMed;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = LibraryFunctions.linRegAxb;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = LibraryFunctions.quadReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = LibraryFunctions.cubicReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = LibraryFunctions.quartReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = LibraryFunctions.linRegAbx;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = LibraryFunctions.lnReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = LibraryFunctions.expReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = LibraryFunctions.pwrReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = LibraryFunctions.logistic;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = CalculationOperations.regressionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = LibraryFunctions.sinReg;

        // Each hypothesis test and interval command has its own handler as well as its own worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = CalculationOperations.zTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = LibraryFunctions.zTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = CalculationOperations.tTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = LibraryFunctions.tTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = CalculationOperations.twoSampZTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = LibraryFunctions.twoSampZTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = CalculationOperations.twoSampTTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = LibraryFunctions.twoSampTTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = CalculationOperations.onePropZTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = LibraryFunctions.onePropZTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = CalculationOperations.twoPropZTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = LibraryFunctions.twoPropZTest;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = CalculationOperations.zIntervalHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = LibraryFunctions.zInterval;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = CalculationOperations.tIntervalHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = LibraryFunctions.tInterval;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = CalculationOperations.twoSampZIntHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = LibraryFunctions.twoSampZInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = CalculationOperations.twoSampTIntHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = LibraryFunctions.twoSampTInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = CalculationOperations.onePropZIntHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = LibraryFunctions.onePropZInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = CalculationOperations.twoPropZIntHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = LibraryFunctions.twoPropZInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = CalculationOperations.chiSquareTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = LibraryFunctions.chiSquareTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = CalculationOperations.chiSquareGofTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = LibraryFunctions.chiSquareGofTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = CalculationOperations.twoSampFTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = LibraryFunctions.twoSampFTest;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = CalculationOperations.linRegTTestHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = LibraryFunctions.linRegTTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = CalculationOperations.linRegTIntHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = LibraryFunctions.linRegTInt;

        // ClrList and SetUpEditor share listEditorHandler, and below they share the defaultCommand
        // alias.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClrList.ordinal()] = CalculationOperations.listEditorHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor.ordinal()] = CalculationOperations.listEditorHandler;

        // These eleven "ffff" entries mirror the eleven regression commands registered above. A
        // regression command added there without an entry here gets no alias.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_MedMed, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_QuadReg, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_CubicReg, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_QuartReg, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegabx, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_LnReg, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_ExpReg, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_PwrReg, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_Logistic, "ffff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_SinReg, "ffff");
        // The two linear-regression t commands use "vvvvf", not the "ffff" of the other
        // regressions.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest, "vvvvf");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt, "vvvvf");

        // Both commands map to the same defaultCommand string, so changing that field changes the
        // alias for both.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_ClrList, this.defaultCommand);
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor, this.defaultCommand);

        // DelVar has a handler and no alias or worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_DelVar.ordinal()] = CalculationOperations.delVarHandler;

        // mode settings
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Real.ordinal()] = CalculationOperations.modeControlHandler;
        // Every mode setting shares modeControlHandler. The token itself is the only thing that
        // tells these settings apart.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_a_bi.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_reOi.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOn.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOff.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOn.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOff.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Degree.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Radian.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Fix.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Float.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Sci.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Eng.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Full.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_G_T.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Func.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Param.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pol.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Seq.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_RectGC.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_PolarGC.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_Bgn.ordinal()] = CalculationOperations.modeControlHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_End.ordinal()] = CalculationOperations.modeControlHandler;

        // tvm solver
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = LibraryFunctions.tvmPmt;
        // The tvm solver commands share financeHandler with the finance keywords above, and each
        // has its own worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = LibraryFunctions.tvmIPer;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = LibraryFunctions.tvmPV;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = LibraryFunctions.tvmN;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = CalculationOperations.financeHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = LibraryFunctions.tvmFV;

        // drawing commands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClrDraw.ordinal()] = CalculationOperations.clrDrawHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Horizontal.ordinal()] = CalculationOperations.horizontalVerticalHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Vertical.ordinal()] = CalculationOperations.horizontalVerticalHandler; // shares handler with Horizontal command

        // DrawF and DrawInv share the handler and the "f" alias.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_DrawF.ordinal()] = CalculationOperations.drawFunctionHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_DrawF, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_DrawInv.ordinal()] = CalculationOperations.drawFunctionHandler; // shares handler with DrawF command
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_DrawInv, "f");
        // BGPhoto and BGPhotoFill each have a handler only.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_BGPhoto.ordinal()] = CalculationOperations.bgPhotoHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_BGPhotoFill.ordinal()] = CalculationOperations.bgPhotoFillHandler;

        // reset commands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClearEntries.ordinal()] = CalculationOperations.resetHandler;
        // All four reset commands go to the same resetHandler.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClearAllLists.ordinal()] = CalculationOperations.resetHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ResetAllRAM.ordinal()] = CalculationOperations.resetHandler;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ResetDefault.ordinal()] = CalculationOperations.resetHandler;

        // program statements
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_PROGRAM.ordinal()] = CalculationOperations.programHandler;
        // Program statements are ScriptOperation entries in symbolTable, a separate array from
        // keywordTable. A statement token registered in keywordTable would not appear in this
        // table.
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_If.ordinal()] = CalculationOperations.ifHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Else.ordinal()] = CalculationOperations.elseHandler;
        // For-loop setup and the loop step are separate tokens with separate handlers. Only
        // CTk_PR_ForLoop gets an alias, "vfff".
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ForInit.ordinal()] = CalculationOperations.forInitHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ForLoop.ordinal()] = CalculationOperations.forLoopHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_While.ordinal()] = CalculationOperations.whileHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Repeat.ordinal()] = CalculationOperations.repeatHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Pause.ordinal()] = CalculationOperations.pauseHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Lbl.ordinal()] = CalculationOperations.lblHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Goto.ordinal()] = CalculationOperations.gotoHandler;
        // The increment-skip and decrement-skip checks share one handler and the same "vf" alias.
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ISCheck.ordinal()] = CalculationOperations.incDecSkipHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_DSCheck.ordinal()] = CalculationOperations.incDecSkipHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Menu.ordinal()] = CalculationOperations.menuHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_GraphStyle.ordinal()] = CalculationOperations.graphStyleHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Prgm.ordinal()] = CalculationOperations.prgmHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Input.ordinal()] = CalculationOperations.inputHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Prompt.ordinal()] = CalculationOperations.promptHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Disp.ordinal()] = CalculationOperations.dispHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_DispGraph.ordinal()] = CalculationOperations.dispGraphHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_DispTable.ordinal()] = CalculationOperations.dispTableHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Output.ordinal()] = CalculationOperations.outputHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_getKey.ordinal()] = CalculationOperations.getKeyHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ClrHome.ordinal()] = CalculationOperations.clrHomeHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ClrTable.ordinal()] = CalculationOperations.clrTableHandler;

        // Program-statement aliases live in the same aliasCache as function aliases. Because the
        // keys are enum constants, they cannot collide with entries from other tables.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_PR_ForLoop, "vfff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_PR_ISCheck, "vf");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_PR_DSCheck, "vf");

        // MOD receives an opcodeTable worker here but no keywordTable or shortcutTable entry of
        // its own.
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_MOD.ordinal()] = MathOps.fitsUnsignedInt;

        // CTk_LF_NPr is a separate constant from CTk_LF_nPr. It takes the unaryFunctionHandler and
        // tokenTable route with a MathFunctions worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = CalculationOperations.unaryFunctionHandler; this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = MathFunctions.npr;

        // fnIntX uses integralHandler with alias "f", whereas fnInt uses rangeFunctionHandler with
        // "fv".
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fnIntX.ordinal()] = CalculationOperations.integralHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fnIntX, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fPi.ordinal()] = CalculationOperations.rangeFunctionHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fPi, "fv");

        // angle, cross and dot
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = MathFunctions.angleSymbol;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = LibraryFunctions.cross;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = LibraryFunctions.dot;
        // Correlation is routed as a library function.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = CalculationOperations.libraryFunctionHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = LibraryFunctions.correlation;

        // Percentile has a dedicated handler and no functionSlots worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Percentile.ordinal()] = CalculationOperations.percentileHandler;

        // Inf1VStats reuses oneVarStatsHandler from 1-VarStats but has its own functionSlots
        // worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = CalculationOperations.oneVarStatsHandler; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = LibraryFunctions.inf1VarStats;

        // SolveEQN has the longest explicit alias, "ffffff".
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_SolveEQN.ordinal()] = CalculationOperations.solveEquationHandler;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, "ffffff");

    }
}
