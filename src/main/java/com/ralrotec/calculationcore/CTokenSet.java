/*
 * Builds the token tables of a calculator expression language and reads one token at a time from
 * an editor's text. initTokens first fills per-first-character hash buckets through addToken, then
 * marks a subset as markup tokens through addGmToken, which only accepts texts already in the
 * regular table. It also fills side tables (argument counts, closers, operator names) that callers
 * fetch through getters. Every read method follows one cursor rule: nextPos enters on the first
 * character of the token, leaves on its last, and the result code goes into status. readNextToken
 * scans numbers, list names and string literals itself, falls back to a longest-match table
 * lookup, and hands degree literals to parseDmsArguments, which calls back into readNextToken. One
 * instance per core type is kept as a lazily built singleton.
 */
package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableBoolean;
import android.util.MutableInt;

import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.NumberBaseConverter;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Each instance owns its own tables. The public character fields such as exponentChar,
 * decimalPoint and minusSign are read by the scanning methods on every call, so changing one on a
 * shared singleton changes how every later read treats that character.
 */
public class CTokenSet {

    /**
     * Coarse category of a token, which the scanners test to decide structure. parseDmsArguments
     * requires CTkType_LeftFunction for the wrapping function and CTkType_Value for each part, and
     * readGmToken swaps in markup entries of CTkType_MarkupColor. Several descriptions share one
     * category, and one description can appear under several categories: CTk_MF_Pow is registered
     * both as CTkType_MidFunction and as CTkType_MidPriFunct.
     */
    public enum CTokenType {
        CTkType_None,
        CTkType_NoneOne,
        CTkType_Value,
        CTkType_Variable,
        CTkType_Constant,
        CTkType_YVarFunct,

        CTkType_Mark,
        CTkType_BaseType,
        CTkType_Operator,
        CTkType_RelOperator,
        CTkType_EquOperator,
        CTkType_BitOperator,
        CTkType_LogicOperator,
        CTkType_LeftFunction,
        CTkType_MidFunction,
        CTkType_MidPriFunct,
        CTkType_RightFunction,
        CTkType_Final2SideOp,
        CTkType_Final1SideOp,
        CTkType_Command,
        CTkType_StaticCmd,
        CTkType_ProgCommand,
        CTkType_ProgStaticCmd,
        CTkType_MarkupColor
    }

    /**
     * Exact meaning of a token. Ordinals are used as numbers in three places: fromIndex maps an
     * int back to a member, leftFunctionArgCounts is indexed by ordinal, and readBaseNumber
     * derives the radix from the distance to CTk_Base_BIN. Inserting a member therefore shifts the
     * ordinal of every member after it.
     */
    public enum CTokenDesc {
        CTk_None,
        CTk_NoneOne,
        CTk_Value,
        CTk_ValueList,
        CTk_ValueMatrix,
        CTk_Variable,
        CTk_Constant,
        CTk_YVarFunct,
        CTk_YVarSeqFunct,

        CTk_Mk_ParOpen,
        CTk_Mk_ParClose,
        CTk_Mk_LstOpen,
        CTk_Mk_LstClose,
        CTk_Mk_MtrOpen,
        CTk_Mk_MtrClose,
        CTk_Mk_StrQuote,
        CTk_Mk_EndArg,
        CTk_Mk_EndExp,

        /**
         * The fifteen base members must stay contiguous and in ascending radix order.
         * readBaseNumber computes the radix as the member's ordinal minus the ordinal of
         * CTk_Base_BIN, plus 2. That gives 2 for CTk_Base_BIN, 8 for CTk_Base_OCT, 10 for
         * CTk_Base_DEC and 16 for CTk_Base_HEX.
         */
        CTk_Base_BIN,      // Bb
        CTk_Base_BASE3,    // B₃
        CTk_Base_BASE4,    // B₄
        CTk_Base_BASE5,    // B₅
        CTk_Base_BASE6,    // B₆
        CTk_Base_BASE7,    // B₇
        CTk_Base_OCT,      // Bo
        CTk_Base_BASE9,    // B₉
        CTk_Base_DEC,      // Bd
        CTk_Base_BASE11,   // B₁₁
        CTk_Base_BASE12,   // B₁₂
        CTk_Base_BASE13,   // B₁₃
        CTk_Base_BASE14,   // B₁₄
        CTk_Base_BASE15,   // B₁₅
        CTk_Base_HEX,      // Bh

        CTk_Op_Add,
        CTk_Op_Sub,
        CTk_Op_Mul,
        CTk_Op_Div,
        CTk_Op_Minus,
        CTk_Op_Great,
        CTk_Op_GreatEqual,
        CTk_Op_Less,
        CTk_Op_LessEqual,
        CTk_Op_Equal,
        CTk_Op_NotEqual,
        CTk_Op_ANDBit,
        CTk_Op_ORBit,
        CTk_Op_XORBit,
        CTk_Op_SHLBit,
        CTk_Op_SHRBit,
        CTk_Op_AND,
        CTk_Op_OR,
        CTk_Op_XOR,

        /**
         * The LF prefix does not fix the category. In the regular table 'rand' carries CTk_LF_rand
         * but is registered as CTkType_Command with no parenthesis. Every other LF entry there is
         * a CTkType_LeftFunction whose text ends in an opening parenthesis.
         */
        CTk_LF_Sin,
        CTk_LF_Cos,
        CTk_LF_Tan,
        CTk_LF_ASin,
        CTk_LF_ACos,
        CTk_LF_ATan,
        CTk_LF_Sinh,
        CTk_LF_Cosh,
        CTk_LF_Tanh,
        CTk_LF_ASinh,
        CTk_LF_ACosh,
        CTk_LF_ATanh,
        CTk_LF_Sqrt,
        CTk_LF_Cbrt,
        CTk_LF_Ln,
        CTk_LF_Log,
        CTk_LF_LogBASE,
        CTk_LF_EPow,
        CTk_LF_10Pow,
        CTk_LF_fMin,
        CTk_LF_fMax,
        CTk_LF_nDeriv,
        CTk_LF_fnInt,
        CTk_LF_fSigma,
        CTk_LF_solve,
        CTk_LF_abs,
        CTk_LF_round,
        CTk_LF_iPart,
        CTk_LF_fPart,
        CTk_LF_int,
        CTk_LF_min,
        CTk_LF_max,
        CTk_LF_lcm,
        CTk_LF_gcd,
        CTk_LF_remainder,
        CTk_LF_ceiling,
        CTk_LF_floor,
        CTk_LF_sign,
        CTk_LF_shift,
        CTk_LF_hypot,
        CTk_LF_conj,
        CTk_LF_real,
        CTk_LF_imag,
        CTk_LF_angle,
        CTk_LF_rand,
        CTk_LF_randInt,
        CTk_LF_randNorm,
        CTk_LF_randBin,
        CTk_LF_randIntNoRep,
        CTk_LF_SortA,
        CTk_LF_SortD,
        CTk_LF_dim,
        CTk_LF_Fill,
        CTk_LF_seq,
        CTk_LF_cumSum,
        CTk_LF_DeltaList,
        CTk_LF_Select,
        CTk_LF_augment,
        CTk_LF_ListToMatr,
        CTk_LF_MatrToList,
        CTk_LF_mean,
        CTk_LF_median,
        CTk_LF_sum,
        CTk_LF_prod,
        CTk_LF_stdDev,
        CTk_LF_variance,
        CTk_LF_normalpdf,
        CTk_LF_normalcdf,
        CTk_LF_invNorm,
        CTk_LF_invT,
        CTk_LF_tpdf,
        CTk_LF_tcdf,
        CTk_LF_X2pdf,      // χ²pdf
        CTk_LF_X2cdf,      // χ²cdf
        CTk_LF_Fpdf,
        CTk_LF_Fcdf,
        CTk_LF_binompdf,
        CTk_LF_binomcdf,
        CTk_LF_poissonpdf,
        CTk_LF_poissoncdf,
        CTk_LF_geometpdf,
        CTk_LF_geometcdf,
        CTk_LF_det,
        CTk_LF_identity,
        CTk_LF_randM,
        CTk_LF_ref,
        CTk_LF_rref,
        CTk_LF_rowSwap,
        CTk_LF_rowPlus,
        CTk_LF_MulRow,
        CTk_LF_MulRowPlus,
        CTk_LF_DMS,
        CTk_LF_RToPr,
        CTk_LF_RToPO,
        CTk_LF_PToRx,
        CTk_LF_PToRy,
        CTk_LF_npv,
        CTk_LF_irr,
        CTk_LF_bal,
        CTk_LF_SumPrn,      //  ΣPrn
        CTk_LF_SumInt,              //  ΣInt
        CTk_LF_ToNom,      //  ‣Nom
        CTk_LF_ToEff,               //  ‣Eff
        CTk_LF_dbd,
        CTk_LF_ANOVA,
        CTk_LF_NOT,         // not
        CTk_LF_NOTBit,      // NOTB
        CTk_LF_TwoS,        // two's complement
        CTk_LF_Frac,	    // n/d
        CTk_LF_mFrac,       // Un/d
        CTk_LF_RRoot,               //  ˣ√y
        CTk_LF_nPr,         // Pnr
        CTk_LF_nCr,         // Cnr
        CTk_LF_Logab,       // logab
        CTk_LF_dayOfWk,     // dayOfWk
        CTk_LF_Line,
        CTk_LF_Tangent,
        CTk_LF_Shade,
        CTk_LF_Circle,
        CTk_LF_Text,
        CTk_LF_Path,
        CTk_LF_Polygon,
        CTk_LF_PtOn,
        CTk_LF_PtOff,
        CTk_LF_PtChange,
        CTk_LF_PxlOn,
        CTk_LF_PxlOff,
        CTk_LF_PxlChange,
        CTk_LF_PxlTest,
        CTk_LF_ShadeNorm,
        CTk_LF_Shade_t,
        CTk_LF_ShadeX2,      //  Shadeχ²
        CTk_LF_ShadeF,

        CTk_MF_Pow,         // ^
        CTk_MF_RRoot,       // ˣ√
        CTk_MF_nPr,         // nPr
        CTk_MF_nCr,         // nCr
        CTk_MF_Conv,	    // ⇨

        /**
         * Right functions follow their operand. CTk_RF_Pow_1, CTk_RF_Pow2, CTk_RF_Pow3 and
         * CTk_RF_Transpose have exponent text in powerSuffixes. Of those four, all but
         * CTk_RF_Transpose are also keys of postfixFunctions, together with degree, radian,
         * factorial and percent.
         */
        CTk_RF_Pow_1,	     // ⁻¹
        CTk_RF_Pow2,         // ²
        CTk_RF_Pow3,         // ³
        CTk_RF_Percent,      // %
        CTk_RF_Factorial,    // !
        CTk_RF_Transpose,    // ᵀ
        CTk_RF_Degree,       // °
        CTk_RF_Radian,       // ʳ

        CTk_FO_Store,        // →
        CTk_FO_ToDec,        // ‣Dec
        CTk_FO_ToFrac,       // ‣Frac
        CTk_FO_TomFrac,      // ‣Un/d
        CTk_FO_ToDMS,        // ‣DMS
        CTk_FO_ToBIN,        // ‣BIN
        CTk_FO_ToOCT,        // ‣OCT
        CTk_FO_ToDEC,        // ‣DEC
        CTk_FO_ToHEX,        // ‣HEX
        CTk_FO_ToPolar,      // ‣Polar
        CTk_FO_ToRect,       // ‣Rect

        CTk_LF_EquToString,
        CTk_LF_expr,
        CTk_LF_toString,
        CTk_LF_inString,
        CTk_LF_length,
        CTk_LF_sub,
        CTk_LF_StringToEqu,

        CTk_LF_geo_TriSolve,
        CTk_LF_geo_RectSolve,
        CTk_LF_geo_SqrSolve,
        CTk_LF_geo_ParaSolve,
        CTk_LF_geo_TrapSolve,
        CTk_LF_geo_CirSolve,
        CTk_LF_geo_ElpSolve,
        CTk_LF_geo_SecCirSolve,
        CTk_LF_geo_SecElpSolve,
        CTk_LF_geo_RingSolve,

        CTk_LF_chem_Name,
        CTk_LF_chem_AtomNum,
        CTk_LF_chem_GroupNum,
        CTk_LF_chem_Period,
        CTk_LF_chem_AtomMass,
        CTk_LF_chem_MeltPt,
        CTk_LF_chem_BoiltPt,
        CTk_LF_chem_MeltPt_F,
        CTk_LF_chem_BoiltPt_F,
        CTk_LF_chem_MeltPt_K,
        CTk_LF_chem_BoiltPt_K,
        CTk_LF_chem_Density,
        CTk_LF_chem_MolMass,
        CTk_LF_chem_MassInfo,
        CTk_LF_chem_MassIndex,

        CTk_LF_polySolve,
        CTk_LF_timeCnv,

        CTk_LF_DictToList,
        CTk_LF_ValueforKey,

        CTk_CMD_1VarStats,
        CTk_CMD_2VarStats,
        CTk_CMD_MedMed,
        CTk_CMD_LinRegaxb,
        CTk_CMD_QuadReg,
        CTk_CMD_CubicReg,
        CTk_CMD_QuartReg,
        CTk_CMD_LinRegabx,
        CTk_CMD_LnReg,
        CTk_CMD_ExpReg,
        CTk_CMD_PwrReg,
        CTk_CMD_Logistic,
        CTk_CMD_SinReg,
        CTk_CMD_Z_Test,
        CTk_CMD_T_Test,
        CTk_CMD_2_SampZTest,
        CTk_CMD_2_SampTTest,
        CTk_CMD_1_PropZTest,
        CTk_CMD_2_PropZTest,
        CTk_CMD_ZInterval,
        CTk_CMD_TInterval,
        CTk_CMD_2_SampZInt,
        CTk_CMD_2_SampTInt,
        CTk_CMD_1_PropZInt,
        CTk_CMD_2_PropZInt,
        CTk_CMD_X2_Test,        // χ²-Test
        CTk_CMD_X2GOF_Test,     // χ²GOF-Test
        CTk_CMD_2_SampFTest,
        CTk_CMD_LinRegTTest,
        CTk_CMD_LinRegTInt,
        CTk_CMD_ClrList,
        CTk_CMD_SetUpEditor,
        CTk_CMD_DelVar,

        CTk_CMDCtrl_Real,
        CTk_CMDCtrl_a_bi,
        CTk_CMDCtrl_reOi,
        CTk_CMDCtrl_AxesOn,
        CTk_CMDCtrl_AxesOff,
        CTk_CMDCtrl_GridOn,
        CTk_CMDCtrl_GridOff,
        CTk_CMDCtrl_Degree,
        CTk_CMDCtrl_Radian,
        CTk_CMDCtrl_Fix,
        CTk_CMDCtrl_Float,
        CTk_CMDCtrl_Sci,
        CTk_CMDCtrl_Eng,
        CTk_CMDCtrl_Full,
        CTk_CMDCtrl_G_T,
        CTk_CMDCtrl_Func,
        CTk_CMDCtrl_Param,
        CTk_CMDCtrl_Pol,
        CTk_CMDCtrl_Seq,
        CTk_CMDCtrl_RectGC,
        CTk_CMDCtrl_PolarGC,
        CTk_CMDCtrl_Pmt_Bgn,
        CTk_CMDCtrl_Pmt_End,

        CTk_CMD_tvm_Pmt,
        CTk_CMD_tvm_IPer,
        CTk_CMD_tvm_PV,
        CTk_CMD_tvm_N,
        CTk_CMD_tvm_FV,

        CTk_CMD_ClrDraw,
        CTk_CMD_Horizontal,
        CTk_CMD_Vertical,
        CTk_CMD_DrawF,
        CTk_CMD_DrawInv,
        CTk_CMD_BGPhoto,
        CTk_CMD_BGPhotoFill,
        CTk_CMD_ClearEntries,
        CTk_CMD_ClearAllLists,
        CTk_CMD_ResetAllRAM,
        CTk_CMD_ResetDefault,

        /**
         * Program statements. The CTkType_ProgCommand texts end in a space, an opening parenthesis
         * or, for PROGRAM:, a colon, so one match consumes the separator as well. Then, Else, End,
         * Return, Stop, DispGraph, DispTable, getKey, ClrHome and ClrTable are
         * CTkType_ProgStaticCmd texts with no separator.
         */
        CTk_PR_PROGRAM,         //  PROGRAM:
        CTk_PR_If,              //  If
        CTk_PR_Then,            // Then
        CTk_PR_Else,            // Else
        CTk_PR_ForInit,
        CTk_PR_ForLoop,         // For(
        CTk_PR_While,           // While
        CTk_PR_Repeat,          // Repeat
        CTk_PR_End,             // End
        CTk_PR_Pause,
        CTk_PR_Lbl,
        CTk_PR_Goto,
        CTk_PR_ISCheck,
        CTk_PR_DSCheck,
        CTk_PR_Menu,
        CTk_PR_Prgm,
        CTk_PR_Return,
        CTk_PR_Stop,
        CTk_PR_GraphStyle,
        CTk_PR_Input,
        CTk_PR_Prompt,
        CTk_PR_Disp,
        CTk_PR_DispGraph,
        CTk_PR_DispTable,
        CTk_PR_Output,
        CTk_PR_getKey,
        CTk_PR_ClrHome,
        CTk_PR_ClrTable,

        CTk_Result,

        /**
         * These members follow CTk_Result, so every ordinal before this point stays the same.
         */
        CTk_Op_MOD,         // MOD
        CTk_Op_EqualTo,         // =
        CTk_MF_Angle,       // ∠
        CTk_MF_Cross,       // ✕
        CTk_MF_Dot,         // •

        CTk_LF_fnIntX,
        CTk_LF_fPi,
        CTk_LF_NPr,     // NPr(
        CTk_LF_Eigen,   // Eigen(
        CTk_LF_CRR,
        CTk_LF_Percentile,
        CTk_CMD_Inf1VStats,
        CTk_CMD_SolveEQN,

        CTk_FO_PreStore,        // ←
        CTk_FO_ToBase02,
        CTk_FO_ToBase03,
        CTk_FO_ToBase04,
        CTk_FO_ToBase05,
        CTk_FO_ToBase06,
        CTk_FO_ToBase07,
        CTk_FO_ToBase08,
        CTk_FO_ToBase09,
        CTk_FO_ToBase10,
        CTk_FO_ToBase11,
        CTk_FO_ToBase12,
        CTk_FO_ToBase13,
        CTk_FO_ToBase14,
        CTk_FO_ToBase15,
        CTk_FO_ToBase16,

        ;

        /**
         * Maps an ordinal back to its member. Any negative or too-large index gives CTk_None
         * instead of throwing, so fromIndex(-1) returns CTk_None. Each call builds a fresh
         * values() array.
         */
        public static CTokenDesc fromIndex(int idx) {
            return idx < 0 || idx >= CTokenDesc.values().length ? CTk_None : CTokenDesc.values()[idx];
        }
    }

    /**
     * One map per bucket, keyed by full token text, with the Token as value. A slot stays null
     * until addToken or addGmToken first touches that bucket. A bucket is the first character's
     * code modulo 256, so only indices 0 to 255 are ever produced.
     */
    protected HashMap<Object, Object>[] tokenTables;
    /**
     * tokenLengthPresent[bucket][length] is true when a token of exactly that length was added to
     * that bucket. The longest-match loops skip absent lengths without building a substring.
     * addToken caps lengths at 31, which stays inside the 34 columns.
     */
    protected boolean[][] tokenLengthPresent;
    /**
     * Longest token length per bucket, stored in a char used as a small unsigned number. The
     * longest-match loops in readNextToken and readTableToken start from this value and count down
     * to 1.
     */
    protected char[] maxLengthByBucket;
    /**
     * Length-presence flags for markup tokens only. addGmToken fills them and readGmToken reads
     * them; the buckets themselves are shared with the regular table.
     */
    protected boolean[][] gmTokenLengthPresent;
    /**
     * Longest markup token length per bucket; readGmToken starts its countdown here.
     */
    protected char[] maxGmLengthByBucket;
    /**
     * Holds every bucket map in the order the maps were created. tokenTables points at these same
     * map objects.
     */
    protected ArrayList tokenBuckets;
    /**
     * Counts successful addToken calls, so a text added twice is counted twice even though the
     * table keeps one entry.
     */
    protected int tokenCount;
    /**
     * Longest token text over all buckets, at most 31.
     */
    protected int maxTokenLength;

    /**
     * Character to use for exponents: 1E2 1x10^5
     */
    public char exponentChar;

    /**
     * Character to use for decimal point: 1E2 1.2345
     */
    public char decimalPoint;

    /**
     * Character to use as negation operator: -5
     */
    public char negativeChar;

    /**
     * Character to use as the binary 'minus' operator: 5 − 2
     */
    public char minusSign;

    /**
     * Character that starts a list name
     */
    public char variableMarker;

    /**
     * Character to precede and follow string literals: "text"
     */
    public char stringQuote;

    /**
     * Character separate function call arguments: sin(x,y,z)
     */
    public char argSeparator;

    /**
     * Character separating expressions
     */
    public char endExpChar;

    /**
     * Character to use as closing parentheses: sin(5)
     */
    public char closeParen;


    public char degreeSymbol;
    public char minuteSymbol;
    public char secondSymbol;

    /**
     * Set by initTokens to '[' and ']', the same characters as the CTk_Mk_MtrOpen and
     * CTk_Mk_MtrClose tokens.
     */
    public char matrixOpenChar;
    public char matrixCloseChar;

    /**
     * Both are set to 'B', the first character of every base-type token text such as 'Bb' and
     * 'Bh'.
     */
    public char baseChar1;
    public char baseChar2;

    /**
     * parseDmsArguments runs this text through readNextToken to get the token that wraps a degree
     * literal. It must resolve to a Token, or the literal fails with CToken_SYNTAX. initTokens
     * sets it to 'DMS(', the text of the CTk_LF_DMS token.
     */
    public String dmsFunctionName;

    /**
     * Name of the last-answer variable, chosen by initTokens from the core type. Both 'Ans' and
     * 'Res' are registered as variables whichever is chosen.
     */
    public String answerName;
    /**
     * programLineStart is a newline followed by ':', the CTk_Mk_EndExp text. elseKeyword and
     * endKeyword equal the texts of the Else and End tokens.
     */
    public String programLineStart;
    public String elseKeyword;
    public String endKeyword;

    /**
     * Indexed by character code. A closing bracket maps to its opening bracket. Each opening
     * bracket holds 1, so a lookup can tell an opener from a character with no entry, which holds
     * 0. Only codes below 256 are written.
     */
    public char[] bracketPairs;


    public char[] leftFunctionArgCounts;

    /**
     * Exponent text for the superscript right functions, keyed by description.
     */
    protected HashMap powerSuffixes;
    /**
     * Template texts (a function name, one comma per extra argument, then a closing parenthesis)
     * mapped to a two-element Integer list.
     */
    protected HashMap argCountsByName;
    /**
     * Used as a set of descriptions; every value is an empty string.
     */
    protected HashMap postfixFunctions;
    protected HashMap operatorNames;
    /**
     * Template text mapped to a selection move name.
     */
    protected HashMap selectionMoves;
    /**
     * Left function text mapped to the text that closes its argument.
     */
    protected HashMap leftFunctionClosers;

    /**
     * One lazily built instance per slot, each created under the class lock by its getter.
     */
    protected static CTokenSet defaultInstance;
    protected static CTokenSet infinityInstance;

    /**
     * Picks the singleton by the core type current at the moment of the call. The two instances
     * can hold different tokens, so a caller that sees the core type change gets a different table
     * set.
     */
    public static CTokenSet getInstance() {
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity)
            return getInfinityInstance();
        else
            return getDefaultInstance();
    }

    /**
     * Returns the character at i, or '\0' for any index outside the string, negative ones
     * included. formatExpression relies on this to look one character before the start or past the
     * end without a bounds check.
     */
    public static char charAtOrNul(String s, int i) {
        if (i < 0 || i >= s.length()) return '\0';
        return s.charAt(i);
    }

    /**
     * Creates the instance on the first call under the class lock and returns the same object
     * afterwards. It is built with whatever VersionControl.currentCoreType holds at that first
     * call and is never rebuilt, so its tables keep that core type even if the setting changes
     * later.
     */
    public static CTokenSet getInfinityInstance() {
        synchronized (CTokenSet.class) {
            if (infinityInstance != null)
                return infinityInstance;
            else {
                infinityInstance = new CTokenSet(VersionControl.currentCoreType);
                return infinityInstance;
            }
        }
    }

    /**
     * Same lazy pattern as getInfinityInstance for the other slot. The constructor again gets the
     * core type current at the first call, not a fixed value, so this instance follows whatever
     * core was active then.
     */
    public static CTokenSet getDefaultInstance() {
        synchronized (CTokenSet.class) {
            if (defaultInstance != null)
                return defaultInstance;
            else {
                defaultInstance = new CTokenSet(VersionControl.currentCoreType);
                return defaultInstance;
            }
        }
    }

    /**
     * Allocates the fixed-size tables and fills them through initTokens. coreType only changes the
     * result when it equals CoreInfinity or CoreTi84.
     */
    public CTokenSet(Object coreType) {
        // 258 bucket slots and 34 length columns leave headroom over the 256 buckets and the
        // 31-character limit addToken enforces. leftFunctionArgCounts gets 770 slots for ordinal
        // indexing.
        tokenTables = new HashMap[258];

        tokenLengthPresent = new boolean[258][34];
        maxLengthByBucket = new char[258];

        gmTokenLengthPresent = new boolean[258][34];
        maxGmLengthByBucket = new char[258];
        bracketPairs = new char[258];

        leftFunctionArgCounts = new char[770];

        initTokens(coreType);
    }

    /**
     * Empties the tables before initTokens refills them. It clears buckets 0 to 255 and argument
     * counts 0 to 767, restarts both counters, and seeds bracketPairs with the three bracket
     * kinds.
     */
    protected void reset() {

        int bucketIdx; // char
        tokenCount = 0;

        maxTokenLength = 0;

        // A fresh list replaces the previous one. The old bucket maps are then no longer
        // referenced once the loop below nulls their tokenTables slots.
        tokenBuckets = new ArrayList(256);

        for (bucketIdx = 0; bucketIdx < 256; bucketIdx++) {
            tokenTables[bucketIdx] = null;
            maxGmLengthByBucket[bucketIdx] = '\0';
            maxLengthByBucket[bucketIdx] = '\0';
            bracketPairs[bucketIdx] = '\0';
        }

        // Only the first 768 of the 770 slots are cleared here.
        for (bucketIdx = 0; bucketIdx < 768; bucketIdx++) {
            leftFunctionArgCounts[bucketIdx] = '\0';
        }

        // Each closer points at its opener; for example bracketPairs[')'] holds '('.
        bracketPairs[')'] = '(';
        bracketPairs[']'] = '[';
        bracketPairs['}'] = '{';

        // Openers get the value 1, which is neither '\0' nor a bracket character, so they can be
        // told apart from closers and from characters with no entry.
        bracketPairs['('] =
                bracketPairs['{'] =
                        bracketPairs['['] = 1;
    }

    // Addes to token table keyed by first letter of token name.
// Maintains bucketed token table to minimize memory usage for token table
// (each bucked will use only what is needed)
    @SuppressWarnings("unchecked")
    public boolean addToken(CTokenSet.Token token) {
        int nBucket;

        // validate user info
        if ((token.text == null) || (token.text.length() <= 0)) {
            Log.i("CTokenSet", "Empty Token");
            return (false);
        }

        // Texts longer than 31 characters are rejected, so the length index always stays inside
        // the 34 columns of tokenLengthPresent.
        if (token.text.length() > 31) {
            Log.i("CTokenSet", "Token is too LONG");
            return (false);
        }

        // bucket out based on the first char of the token... capped at 256
        nBucket = ((char) token.text.charAt(0)) % 256;
        if (nBucket > 256)
            nBucket = 256;

        // Is this bucket used yet?  if not create bucket
        if (tokenTables[nBucket] == null) {
            // The new map is appended to tokenBuckets, and the same object is stored in
            // tokenTables, so both refer to one map.
            tokenBuckets.add(new HashMap());
            tokenTables[nBucket] = (HashMap<Object, Object>) (tokenBuckets.get(tokenBuckets.size() - 1));
        }

        // Sanity check for duplicates
        if (tokenTables[nBucket].get(token.text) != null) {
            // A duplicate text is only logged. The put below replaces the old Token, so the later
            // registration wins.
            Log.i("CTokenSet", "Token is exist -> Override");
        }

        // calc max size for this bucket
        this.maxLengthByBucket[nBucket] = (char) (Math.max(this.maxLengthByBucket[nBucket], token.text.length()));

        // Add the token
        tokenLengthPresent[nBucket][token.text.length()] = true;
        tokenTables[nBucket].put(token.text, token);

        // Incremented even when the put replaced an existing entry.
        tokenCount++;
        maxTokenLength = Math.max(maxTokenLength, token.text.length());

        return (true);
    }

    /**
     * Registers an already added token as a markup token. It records the token's length in the
     * markup length index so readGmToken will try that length, and it keeps the Token passed here
     * in markupTokens, where readGmToken may return it in place of the regular one. It must run
     * after addToken for the same text, or it returns false.
     */
    @SuppressWarnings("unchecked")
    public boolean addGmToken(CTokenSet.Token token) {
        int nBucket;

        // Created on the first call. The put below comes before any validation, so a token
        // rejected further down still ends up in markupTokens.
        if (markupTokens == null)
            markupTokens = new HashMap();

        // add it to the markup table
        if (token != null && token.text != null)
            markupTokens.put(token.text, token);

        // validate user info
        if ((token == null) || (token.text == null) || (token.text.length() <= 0)) {
            Log.i("[CTokenSet]", "GM Token is NULL or EMPTY");
            return (false);
        }

        // Same 31-character cap as addToken, for the same table width.
        if (token.text.length() > 31) {
            Log.i("[CTokenSet]", "GM Token is too LONG");
            return (false);
        }

        // bucket out based on the first char of the token... capped at 256
        nBucket = ((char) token.text.charAt(0)) % 256;

        if (nBucket > 256)
            nBucket = 256;

        // Is this bucket used yet?  if not create bucket
        if (tokenTables[nBucket] == null) {
            tokenBuckets.add(new HashMap());
            tokenTables[nBucket] = (HashMap<Object, Object>) (tokenBuckets.get(tokenBuckets.size() - 1));
        }

        // a markup token must already be a regular token
        if (tokenTables[nBucket].get(token.text) == null) {
            // A regular entry is required. This is why initTokens adds every markup token only
            // after all the regular ones.
            Log.i("[CTokenSet]", "GM Token is NOT exist");
            return (false);
        }

        // calc max size for this bucket
        maxGmLengthByBucket[nBucket] = (char) Math.max(maxGmLengthByBucket[nBucket], token.text.length());

        // Add the token
        gmTokenLengthPresent[nBucket][token.text.length()] = true;

        // done
        return (true);
    }

    /**
     * Reads one token starting at nextPos. Numbers, variableMarker names and quoted strings are
     * scanned here by hand; anything else goes through a longest-match table lookup. Returns a
     * Token or, for a number followed by degreeSymbol, an ArrayList built by parseDmsArguments.
     * Returns null at the end of the text, on an error with a failure code in status, or when
     * nothing matches with status still success. On return nextPos points at the last character
     * consumed, so the caller advances by one before the next call.
     */
    public Object readNextToken(CObject.ExpressionEditor editor, MutableInt nextPos, MutableInt status, boolean applyID) {
        // Success is the default; only the hand-scanned branches and the DMS path write a failure
        // code.
        status.value = CTokenStatus.CToken_SUCCESS.getCode();

        String szExpression = editor.text;
        int nBytesLength = szExpression.length();

        // At or past the end this returns null with status success, so callers must check status
        // to tell the end of text from an error.
        if (nextPos.value >= nBytesLength)
            return null;

        int nStartPos = nextPos.value;

        char ch = szExpression.charAt(nStartPos);
        // Reading '\0' past the end keeps the exponent test below from indexing beyond the text.
        char nextChar = (nStartPos < nBytesLength - 1) ? szExpression.charAt(nStartPos + 1) : '\0';

        // A number starts at a digit, at decimalPoint, or at exponentChar followed by a digit or by
        // negativeChar and a digit. After a leading exponent char only negativeChar is accepted; minusSign is
        // accepted only later, inside the body. An 'E' in any other position falls through to the
        // table, where it is the variable E.
        boolean bDecimalSign = '0' <= ch && ch <= '9' || ch == decimalPoint || ch == exponentChar &&
                ('0' <= nextChar && nextChar <= '9' || nextChar == negativeChar &&
                '0' <= charAtOrNul(szExpression, nStartPos + 2) && charAtOrNul(szExpression, nStartPos + 2) <= '9');

        // Example: in '12.5E3+1' the loop below stops at '+', so the span is '12.5E3' and the
        // value is 12500.
        if (bDecimalSign) {
            int nStartDecimal = nextPos.value;
            boolean bExpFound;
            boolean bPointFound;
            // A leading decimal point counts as the point already seen. '.E' right at the start is
            // rejected, and nextPos is moved onto the 'E'.
            if (ch == decimalPoint) {
                if (nStartDecimal < nBytesLength - 1 && szExpression.charAt(nStartDecimal + 1) == exponentChar) {
                    nextPos.value++;
                    status.value = CTokenStatus.CToken_SYNTAX.getCode();
                    return null;
                }
                bExpFound = false;
                bPointFound = true;
            } else if (ch != exponentChar) {
                bExpFound = false;
                bPointFound = false;
            } else {
                // A leading exponent char sets both flags, so no point may follow. The missing
                // mantissa is supplied as '1' further down.
                bExpFound = true;
                bPointFound = true;
            }

            // read numeric
            int bodyPos = nextPos.value + 1;
            // Set when an exponent sign has been taken; it also blocks a later decimal point.
            boolean bSignFound = false;
            // The scan stops at the first character that is not a digit, an allowed point, an
            // allowed exponent char or an exponent sign.
            for (; bodyPos < nBytesLength; bodyPos++) {
                ch = szExpression.charAt(bodyPos);
                if ('0' <= ch && ch <= '9')
                    continue;

                // A point is refused once a point, an exponent or an exponent sign has been seen.
                // '1.2.3' and '1E2.5' both fail with CToken_SYNTAX, and nextPos is left on the
                // offending point.
                if (ch == decimalPoint) {
                    if (bPointFound || bExpFound || bSignFound) {
                        nextPos.value = bodyPos;
                        status.value = CTokenStatus.CToken_SYNTAX.getCode();
                        return null;
                    }
                }
                // allow exponent
                else if (ch == exponentChar) {
                    // A second exponent char, as in '1E2E3', is a syntax error at that char.
                    if (bExpFound) {
                        nextPos.value = bodyPos;
                        status.value = CTokenStatus.CToken_SYNTAX.getCode();
                        return null;
                    }
                    bExpFound = true;
                }
                // allow a sign right after the exponent when a digit follows
                else {
                    // A sign is taken only directly after the exponent char and only when a digit
                    // follows. Both negativeChar and minusSign qualify here, so '2E-3' is read
                    // whole. In '2-3' the '-' ends the number, because no exponent char precedes
                    // it.
                    if ((ch != negativeChar && ch != minusSign) || bodyPos <= 0 ||
                            szExpression.charAt(bodyPos - 1) != exponentChar || bodyPos >= nBytesLength - 1)
                        break;
                    char afterSign = szExpression.charAt(bodyPos + 1);
                    if ('0' <= afterSign && afterSign <= '9') {
                        bPointFound = true;
                        bSignFound = true;
                        continue;
                    }
                    break;
                }
                // Reached after a point or an exponent char; either one closes the mantissa to
                // further points.
                bPointFound = true;
            }

            // a trailing exponent char is not part of the number
            if (bodyPos > 0 && szExpression.charAt(bodyPos - 1) == exponentChar)
                bodyPos--;

            // Create Sub Token
            IntPoint span = IntPoint.of(nStartDecimal, bodyPos - nStartDecimal);
            // Example: for '12E+' the '+' stops the scan and the trailing 'E' is dropped, so the
            // text is just '12' and the 'E' is read next as the table variable E.
            String szToken = szExpression.substring(span.getX(), span.getX() + span.getY());

            // a number starting with the exponent char gets a leading 1
            if (szToken.startsWith(String.format("%c", exponentChar)))
                szToken = "1" + szToken;

            if (minusSign != negativeChar)
                szToken = szToken.replace('\u2212', '-');

            // Decoded Value Token
            double dValue = 0;
            // The exception is swallowed, so a body that Double.parseDouble rejects, such as a
            // lone '.', gives the value 0 with status still success.
            try {
                dValue = Double.parseDouble(szToken);
            } catch (Exception ex) {
            }

            // Number tokens carry null text; their content is held only in the value and the span.
            CObject recToken = Token.create(null, CTokenType.CTkType_Value, CTokenDesc.CTk_Value, span);

            recToken.setValue(MCObject.ofReal(dValue));
            // nextPos ends on the last character of the number, following the shared cursor rule.
            nextPos.value = bodyPos - 1;

            char nextToken = (bodyPos < nBytesLength ? szExpression.charAt(bodyPos) : '\0');
            // A degree symbol right after the number turns it into a DMS call. nextPos is first
            // moved onto the symbol, which is where parseDmsArguments expects it, and that one
            // character becomes the span of the wrapping function token.
            if (nextToken == degreeSymbol) {
                IntPoint degreeSpan = IntPoint.of(++nextPos.value, 1);

                ArrayList expList = new ArrayList();
                expList.add(recToken);
                CTokenStatus tokenStatus = parseDmsArguments(expList, editor, nextPos, status, applyID);
                if (tokenStatus != CTokenStatus.CToken_SUCCESS) {
                    status.value = tokenStatus.getCode();
                    return null;
                }

                ((Token) expList.get(0)).span = degreeSpan;
                return expList;
            }

            return recToken;
        }

        // A list name is variableMarker followed by at least one ASCII letter, digit or
        // underscore. The whole run, marker included, becomes the variable token text.
        if (ch == variableMarker) {
            int nStartVar = nextPos.value;

            if (nStartVar >= nBytesLength) {
                status.value = CTokenStatus.CToken_SYNTAX.getCode();
                return null;
            }

            int bodyPos = nStartVar + 1;
            // Running to length plus one lets the '\0' read at the end act as the terminator, so
            // the body always finishes inside the loop.
            while (bodyPos < nBytesLength + 1) {
                ch = (bodyPos < nBytesLength) ? szExpression.charAt(bodyPos) : '\0';
                if (('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z') || ('0' <= ch && ch <= '9') || (ch == '_')) {
                    bodyPos++;
                    continue;
                }

                // The marker on its own is a syntax error.
                if (bodyPos - nStartVar <= 1) {
                    status.value = CTokenStatus.CToken_SYNTAX.getCode();
                    return null;
                }

                // Create Sub Token
                String szToken = szExpression.substring(nStartVar, bodyPos);
                IntPoint span = IntPoint.of(nStartVar, bodyPos - nStartVar);
                // nextPos ends on the last character of the name.
                nextPos.value = bodyPos - 1;

                return Token.create(szToken, CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span);
            }
        } else if (ch == stringQuote) {
            // A string literal runs to the next stringQuote, and its value is the text between the
            // two quotes.
            int nStartQuote = nextPos.value;
            // With at least two characters after the quote, a quote directly before a list name is
            // returned as a bare quote mark of length one, and nextPos stays on the quote.
            if (nStartQuote < nBytesLength - 2) {
                String nextToken = szExpression.substring(nStartQuote + 1, nStartQuote + 1 + 2);

                // a quote followed by a list name is returned as a bare quote mark
                if (nextToken.startsWith("\u029f")) {
                    return Token.create(null, CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_StrQuote,
                            IntPoint.of(nextPos.value, 1));
                }

                // The names tested here are L with subscript one through five.
                String[] checkCases = {"L\u2081", "L\u2082", "L\u2083", "L\u2084", "L\u2085"};
                ArrayList checkCases2 = new ArrayList(Arrays.asList(checkCases));
                if (checkCases2.contains(nextToken)) {
                    return Token.create(null, CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_StrQuote,
                            IntPoint.of(nextPos.value, 1));
                }
            }

            // Example: for '"ab"+1' starting at 0 the closing quote is at 3. The token text and
            // value are 'ab', the span is (0,3), and nextPos ends on the closing quote.
            for (int bodyPos = nextPos.value + 1; bodyPos < nBytesLength; bodyPos++) {
                if (szExpression.charAt(bodyPos) == stringQuote) {
                    // Create Sub Token
                    int nDLen = bodyPos - nStartQuote;
                    IntPoint span = IntPoint.of(nStartQuote, nDLen);
                    String szToken = szExpression.substring(nStartQuote + 1, bodyPos);

                    CObject recToken = Token.create(szToken, CTokenType.CTkType_Value, CTokenDesc.CTk_Value, span);
                    recToken.setValue(new MCObject.MCString(szToken));

                    nextPos.value = bodyPos;

                    return recToken;
                }
            }

            // With no closing quote only the opening quote is consumed, as a bare CTk_Mk_StrQuote
            // mark.
            return Token.create(null, CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_StrQuote,
                    IntPoint.of(nextPos.value, 1));
        }

        // The bucket follows the same modulo-256 rule as addToken, so a lookup sees exactly the
        // tokens registered under this first character's code.
        int nBucket = ((char) ch) % 256;

        if (nBucket > 256)
            nBucket = 256;

        HashMap<Object, Object> table = tokenTables[nBucket];
        if ((table != null) && (table.size() > 0)) {
            // Longest match first: lengths run from the bucket's maximum down to 1, skipping any
            // length with no token or running past the end. For 'sinh(2)' the five-character
            // 'sinh(' is tried before 'sin(', and in 'Xmin' the variable 'Xmin' beats 'X'.
            for (int nLenToCheck = maxLengthByBucket[nBucket]; nLenToCheck > 0; --nLenToCheck) {
                // Have any tokens of this length?
                if ((nextPos.value + nLenToCheck) > nBytesLength || !tokenLengthPresent[nBucket][nLenToCheck])
                    continue;

                String subString = szExpression.substring(nextPos.value, nextPos.value + nLenToCheck);
                Token tableToken = (Token) (table.get(subString));
                if (tableToken != null) {
                    Token recToken = null;
                    // With applyID set, a clone is returned, so setting its span does not touch
                    // the table entry.
                    if (applyID) {
                        try {
                            recToken = tableToken.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        recToken = tableToken;
                    }
                    recToken.span = IntPoint.of(nextPos.value, nLenToCheck);
                    // nextPos moves to the last character of the match.
                    nextPos.value += (subString.length() - 1);
                    return recToken;
                }
            }
        }

        // When nothing matches, the result is null and status is still success.
        return null;
    }

    /**
     * Table-only variant of readNextToken, with no number, list-name or string handling: it
     * returns only the longest match in the current character's bucket. Without applyID it returns
     * the shared table Token and leaves that Token's span untouched. nextPos is advanced to the
     * match's last character either way.
     */
    public Token readTableToken(CObject.ExpressionEditor editor, MutableInt nextPos, MutableInt status, boolean applyID) {
        status.value = CTokenStatus.CToken_SUCCESS.getCode();

        String szExpression = editor.text;
        int nBytesLength = szExpression.length();

        if (nextPos.value >= szExpression.length())
            return null;

        int nStartPos = nextPos.value;
        char ch = szExpression.charAt(nStartPos);

        int nBucket = ((char) ch) % 256;
        if (nBucket > 256)
            nBucket = 256;

        // An empty or missing bucket yields null with status success.
        if ((tokenTables[nBucket] != null) && (tokenTables[nBucket].size() > 0)) {
            for (int nLenToCheck = maxLengthByBucket[nBucket]; nLenToCheck > 0; --nLenToCheck) {
                if ((nextPos.value + nLenToCheck) > nBytesLength)
                    continue;

                // Have any tokens of this length?
                if (!tokenLengthPresent[nBucket][nLenToCheck])
                    continue;

                String subString = szExpression.substring(nextPos.value, nextPos.value + nLenToCheck);
                Token recToken = (Token) (tokenTables[nBucket].get(subString));
                if (recToken != null) {
                    // Cloning first means the span written below belongs to the copy only.
                    if (applyID) {
                        try {
                            recToken = recToken.clone();
                        } catch (CloneNotSupportedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (applyID) {
                        recToken.span = IntPoint.of(nextPos.value, nLenToCheck);
                    }

                    nextPos.value += (subString.length() - 1);
                    return recToken;
                }
            }
        }

        return null;
    }

    /**
     * Reads a run of uppercase ASCII letters, digits and underscores, adding lowercase letters
     * when caseLess is set, and returns it as a string value token. Nothing is looked up in the
     * tables, so a registered name is returned as plain text too. An empty run sets CToken_SYNTAX.
     */
    public Token readIdentifier(CObject.ExpressionEditor editor, MutableInt nextPos, boolean caseLess, MutableInt status, boolean applyID) {
        status.value = CTokenStatus.CToken_SUCCESS.getCode();

        String szExpression = editor.text;

        int nBytesLength = szExpression.length();

        if (nextPos.value >= szExpression.length())
            return null;

        int nStartPos = nextPos.value;
        char ch;

        int nBodyStartPos = nStartPos;
        int nBodyEndPos = nStartPos;

        // Example: at 'AB_1+x' the run stops at '+', giving 'AB_1'. With caseLess false, text
        // starting 'ab' gives an empty run.
        while (nBodyStartPos < nBytesLength) {
            ch = (nBodyStartPos < nBytesLength) ? szExpression.charAt( nBodyStartPos ) : '\0';
            if (    ('A' <= ch) && (ch <= 'Z') ||
                    (caseLess && ('a' <= ch) && (ch <= 'z')) ||
                    ('0' <= ch) && (ch <= '9') ||
                    (ch == '_'))
            {
                nBodyStartPos++;
                nBodyEndPos = nBodyStartPos;
            }
            else
                break;
        }

        // No accepted character at the start gives a syntax error, and nextPos is left unchanged.
        if (nBodyEndPos <= nStartPos) {
            status.value = CTokenStatus.CToken_SYNTAX.getCode();
            return null;
        }

        int nLenToCheck = nBodyEndPos-nStartPos;
        IntPoint span = IntPoint.of(nStartPos, nLenToCheck);
        String subString =  szExpression.substring( span.getX(), span.getX() + span.getY() );
        Token recToken= Token.create( null,
                CTokenType.CTkType_Value,
                CTokenDesc.CTk_Value,
                span);
        // The text is stored as an MCString value, while the Token's text field stays null.
        recToken.setValue(new MCObject.MCString(subString));
        // nextPos ends on the last identifier character.
        nextPos.value = nBodyEndPos-1;

        return recToken;
    }

    /**
     * Finds the longest markup token at nextPos. Lengths come from the markup length index, but
     * each candidate is looked up in the regular bucket and accepted only if markupTokens also has
     * its text. A regular token of a markup length that was never registered as markup is passed
     * over, and the next shorter length is tried.
     */
    public Token readGmToken(CObject.ExpressionEditor editor, MutableInt nextPos, MutableInt status, boolean applyID) {
        status.value = CTokenStatus.CToken_SUCCESS.getCode();

        String szExpression = editor.text;

        int nBytesLength = szExpression.length();

        if (nextPos.value >= szExpression.length())
            return null;

        int nStartPos = nextPos.value;
        char ch = szExpression.charAt(nStartPos);

        int nBucket = ((char) ch) % 256;
        if (nBucket > 256)
            nBucket = 256;

        if ((tokenTables[nBucket] != null) && (tokenTables[nBucket].size() > 0)) {
            // Counting starts at the bucket's longest markup length rather than its longest
            // regular length, so longer regular tokens in the bucket are not considered.
            for (int nLenToCheck = maxGmLengthByBucket[nBucket]; nLenToCheck > 0; --nLenToCheck) {
                if ((nextPos.value + nLenToCheck) > nBytesLength)
                    continue;

                // Have any tokens of this length?
                if (!gmTokenLengthPresent[nBucket][nLenToCheck])
                    continue;

                String subString = szExpression.substring(nextPos.value, nextPos.value + nLenToCheck);
                Token recToken = (Token) (tokenTables[nBucket].get(subString));
                if (recToken != null) {
                    // only tokens registered as markup tokens are returned
                    Object obj = markupTokens.get(recToken.text);
                    // This relies on markupTokens existing; initTokens always calls addGmToken,
                    // which creates it.
                    if (obj != null) {
                        // A markup entry of type CTkType_MarkupColor replaces the regular token in
                        // the result, carrying its own type and description. Any other markup
                        // entry only confirms the match, and the regular token is returned.
                        if (obj instanceof Token && ((Token) obj).type == CTokenType.CTkType_MarkupColor) {
                            recToken = (Token) obj;
                        }
                        // Cloning happens after the swap, so the copy is made of whichever token
                        // is returned.
                        if (applyID) {
                            try {
                                recToken = recToken.clone();
                            } catch (CloneNotSupportedException ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (applyID) {
                            recToken.span = IntPoint.of(nextPos.value, nLenToCheck);
                        }

                        nextPos.value += (subString.length() - 1);
                        return recToken;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A table entry or a read result. Table entries are shared by every reader, and readers return
     * clones when applyID is set, so the span of the returned token can be changed freely. The
     * type and value fields come from CObject.
     */
    public static class Token extends CObject {
        /**
         * Text as registered in the table; null for numbers, identifiers read by readIdentifier
         * and the bare quote marks the scanners create.
         */
        public String text;
        public WeakReference<Object> sourceRef;
        /**
         * Fine-grained meaning; CTk_None until set.
         */
        public CTokenDesc desc = CTokenDesc.CTk_None;
        /**
         * A read result's span is (start, length) in the scanned text; for example 'sinh(' found
         * at index 4 has the span (4, 5).
         */
        public IntPoint span = IntPoint.ORIGIN;

        /**
         * Builds a Token from the given fields. The span is cloned, so initTokens can pass one
         * shared IntPoint to every registration.
         */
        public static Token create(String text, CTokenType type, CTokenDesc desc, IntPoint span) {
            Token nToken = new Token();

            nToken.text = text;
            nToken.type = type;
            nToken.desc = desc;
            // Without this copy every table entry would share the caller's IntPoint.
            nToken.span = span.clone();

            return (nToken);
        }

        /**
         * Copies through super.clone and then gives the copy its own span. text, type and desc are
         * reassigned by reference.
         */
        @Override
        public Token clone() throws CloneNotSupportedException {
            Token rec = (Token) super.clone();
            rec.text = this.text;
            rec.type = this.type;
            rec.desc = this.desc;
            rec.span = this.span.clone();
            return rec;
        }
    }

    /**
     * Markup entries keyed by text. The map is created by the first addGmToken call, which
     * initTokens always makes.
     */
    protected HashMap markupTokens;

    /**
     * Returns the map itself, so a caller's changes are seen by every user of this instance.
     */
    public HashMap getPowerSuffixes() {
        return powerSuffixes;
    }

    /*
     *	Turns a degree/minute/second literal into DMS( d , m , s ) tokens appended to expList
     */
    public CTokenStatus parseDmsArguments(
            ArrayList expList,
            CObject.ExpressionEditor rawExpression,
            MutableInt nextPos,
            MutableInt status,
            boolean tagSpan)
    {
        // expList must end with the degrees value token, and nextPos must point at the degree
        // symbol that follows it. On success nextPos points at the last character of the literal.
        String szExpression = rawExpression.text;
        int nSize = szExpression.length();

        char ch;
        boolean bFoundParen;

        // insert the DMS function token before the value already in expList
        CObject.ExpressionEditor editor = new CObject.ExpressionEditor(dmsFunctionName);
        // Fixed texts (the function name, '(', ',' and ')') are turned into tokens by running
        // readNextToken over this small editor, so the inserted tokens come from the same tables
        // as any other read.
        MutableInt cutPos = new MutableInt(0);
        Object obj = readNextToken(editor, cutPos, status, tagSpan);
        if (status.value == CTokenStatus.CToken_SUCCESS.getCode() && (obj instanceof Token)) {
            // Inserted before the last element, which is the degrees value.
            expList.add(expList.size() - 1, obj);

            // When the function text ends with '(', a separate '(' token is inserted as well, and
            // a matching ')' is appended when the literal is complete.
            if (((Token) obj).type == CTokenType.CTkType_LeftFunction &&
                    ((Token) obj).text.endsWith("("))
            {
                editor.setText("(");
                cutPos.value = 0;
                obj = readNextToken(editor, cutPos, status, tagSpan);
                if (status.value != CTokenStatus.CToken_SUCCESS.getCode() || !(obj instanceof Token))
                    return CTokenStatus.CToken_SYNTAX;

                // This keeps the order function token, '(', value.
                expList.add(expList.size() - 1, obj);

                // token found
                bFoundParen = true;
            } else
                bFoundParen = false;
        } else
            return CTokenStatus.CToken_SYNTAX;


        // cutTexStart starts on the character after the degree symbol.
        MutableInt cutTexStart = new MutableInt(nextPos.value + 1);

        ch = cutTexStart.value < nSize ? szExpression.charAt(cutTexStart.value) : '\0';

        // Minutes are read only when that character can start a number; otherwise the literal ends
        // at the degree symbol.
        if (('0' <= ch && ch <= '9') || ch == decimalPoint || ch == exponentChar) {
            Object valueObj = readNextToken(rawExpression, cutTexStart, status, tagSpan);

            // the minutes value was itself read as a DMS list: take over its values
            if (valueObj instanceof ArrayList) {
                ArrayList innerList = (ArrayList) valueObj;
                if (innerList.size() >= 4) {
                    Token firstToken = (Token) innerList.get(0);
                    if (firstToken.type == CTokenType.CTkType_LeftFunction && firstToken.desc == CTokenDesc.CTk_LF_DMS) {
                        Token secondToken = (Token) innerList.get(1);
                        // Values start after the opening parenthesis when there is one, otherwise
                        // right after the function token.
                        int index = secondToken.type == CTokenType.CTkType_Mark &&
                                secondToken.desc == CTokenDesc.CTk_Mk_ParOpen ? 2 : 1;
                        // Only CTk_Value tokens are kept, which drops the commas and the closing
                        // parenthesis of the nested list.
                        ArrayList values = new ArrayList();
                        for (; index < innerList.size(); index++) {
                            Token item = (Token) innerList.get(index);
                            if (item.type == CTokenType.CTkType_Value && item.desc == CTokenDesc.CTk_Value)
                                values.add(item);
                        }

                        // The same comma token object is added in front of each copied value.
                        editor.setText(",");
                        cutPos.value = 0;
                        obj = readNextToken(editor, cutPos, status, tagSpan);
                        for (int i = 0; i < values.size(); i++) {
                            expList.add(obj);
                            expList.add(values.get(i));
                        }

                        // The nested read left cutTexStart on the last character it consumed, and
                        // that position becomes the end of this literal.
                        nextPos.value = cutTexStart.value;
                        if (bFoundParen) {
                            editor.replaceText(")");
                            cutPos.value = 0;
                            obj = readNextToken(editor, cutPos, status, tagSpan);
                            if (status.value != CTokenStatus.CToken_SUCCESS.getCode() || !(obj instanceof Token))
                                return CTokenStatus.CToken_SYNTAX;

                            expList.add(obj);
                        }
                        return CTokenStatus.CToken_SUCCESS;
                    }
                }
            }

            // The minutes must be a single plain value token; anything else makes the whole
            // literal a syntax error.
            if (status.value != CTokenStatus.CToken_SUCCESS.getCode() || !(valueObj instanceof Token) ||
                                    ((Token) valueObj).type != CTokenType.CTkType_Value)
                return CTokenStatus.CToken_SYNTAX;

            // Appends a comma and then the minutes value.
            editor.replaceText(",");
            cutPos.value = 0;
            expList.add(readNextToken(editor, cutPos, status, tagSpan));
            expList.add(valueObj);

            cutTexStart.value++;
            ch = cutTexStart.value < nSize ? szExpression.charAt(cutTexStart.value) : '\0';
            if (ch != minuteSymbol)
                return CTokenStatus.CToken_SYNTAX;


            // Seconds are optional. If no number follows the minute symbol, cutTexStart steps back
            // onto that symbol, so the symbol ends the literal.
            cutTexStart.value++;
            ch = cutTexStart.value < nSize ? szExpression.charAt(cutTexStart.value) : '\0';
            if (('0' <= ch && ch <= '9') || ch == decimalPoint || ch == exponentChar) {
                valueObj = readNextToken(rawExpression, cutTexStart, status, tagSpan);
                if (status.value != CTokenStatus.CToken_SUCCESS.getCode() || !(valueObj instanceof Token) ||
                                            ((Token) valueObj).type != CTokenType.CTkType_Value)
                    return CTokenStatus.CToken_SYNTAX;

                // Appends a comma and then the seconds value.
                editor.setText(",");
                cutPos.value = 0;
                expList.add(readNextToken(editor, cutPos, status, tagSpan));
                expList.add(valueObj);

                cutTexStart.value++;
                ch = cutTexStart.value < nSize ? szExpression.charAt(cutTexStart.value) : '\0';
                // A seconds value must be followed by secondSymbol, such as the double quote in
                // the default core.
                if (ch != secondSymbol)
                    return CTokenStatus.CToken_SYNTAX;

            } else
                cutTexStart.value--;
        } else
            cutTexStart.value--;

        nextPos.value = cutTexStart.value;
        // The closing parenthesis pairs with the extra '(' inserted at the start.
        if (bFoundParen) {
            editor.replaceText(")");
            cutPos.value = 0;
            obj = readNextToken(editor, cutPos, status, tagSpan);
            if (status.value != CTokenStatus.CToken_SUCCESS.getCode() || !(obj instanceof Token))
                return CTokenStatus.CToken_SYNTAX;

            expList.add(obj);
        }

        return CTokenStatus.CToken_SUCCESS;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap getSelectionMoves() {
        return selectionMoves;
    }



    /**
     * Returns the live map built by initTokens.
     */
    public HashMap getLeftFunctionClosers() {
        return leftFunctionClosers;
    }


    /**
     * Returns the live map built by initTokens.
     */
    public HashMap getArgCounts() {
        return argCountsByName;
    }

    /**
     * Returns the live map built by initTokens.
     */
    public HashMap getPostfixFunctions() {
        return postfixFunctions;
    }

    /**
     * Returns the live map built by initTokens.
     */
    public HashMap getOperatorNames() {
        return operatorNames;
    }


    /**
     * Reads a run of digits and uppercase 'A' to 'F' as a number in the radix named by baseType,
     * which must be one of the CTk_Base_ members. Returns a value token whose text is the digits
     * and whose value is the converted number. An empty run gives CToken_SYNTAX; a flag raised by
     * the converter, or a result out of range, gives CToken_DOMAIN. A lowercase letter ends the
     * run.
     */
    public Token readBaseNumber(CObject.ExpressionEditor rawExpression, MutableInt nextPosition, CTokenDesc baseType,
                                MutableInt status, boolean applyID) {
        status.value = CTokenStatus.CToken_SUCCESS.getCode();

        String szExpression = rawExpression.text;
        int nBytesLength = szExpression.length();

        if (nextPosition.value >= szExpression.length())
            return null;

        int nStartPos = nextPosition.value;
        char ch;

        int nBodyStartPos = nStartPos;
        int nBodyEndPos = nStartPos;

        // The run accepts 'A' to 'F' whatever the radix. Any check of digits against the radix is
        // left to NumberBaseConverter.parseRadix.
        while (nBodyStartPos < nBytesLength) {
            ch = (nBodyStartPos < nBytesLength) ? szExpression.charAt( nBodyStartPos ) : '\0';
            if (    (('A' <= ch)&&(ch <='F')) ||
                    (('0' <= ch)&&(ch <= '9')) )
            {
                nBodyStartPos++;
                nBodyEndPos = nBodyStartPos;
            }
            else
                break;
        }

        if (nBodyEndPos <= nStartPos) {
            status.value = CTokenStatus.CToken_SYNTAX.getCode();
            return null;
        }

        int nLenToCheck = nBodyEndPos-nStartPos;
        IntPoint span = IntPoint.of(nStartPos, nLenToCheck);
        String subString =  szExpression.substring( span.getX(), span.getX() + span.getY() );

        // Base Convert To Decimal
        MutableBoolean iBoolValue = new MutableBoolean(false);
        // Assigns a static field of the converter before parsing; the assignment is visible to
        // every other user of NumberBaseConverter.
        NumberBaseConverter.alphaDigitBase = 55;
        // The radix is the offset from CTk_Base_BIN plus 2, so CTk_Base_OCT gives 8 and
        // CTk_Base_HEX gives 16.
        long baseInt = NumberBaseConverter.parseRadix(subString, (baseType.ordinal() + 2) - CTokenDesc.CTk_Base_BIN.ordinal(), iBoolValue);
        // Accepted results lie between -4294967295 and 4294967295 inclusive, and only when
        // parseRadix did not set the flag.
        if(iBoolValue.value || !(baseInt == 0 || (-4294967295L <= baseInt && baseInt <= 4294967295L))){
            status.value = CTokenStatus.CToken_DOMAIN.getCode();
            return null;
        }

        Token recToken = Token.create( subString,
                CTokenType.CTkType_Value,
                CTokenDesc.CTk_Value,
                span);

        // The integer is stored as a real value.
        recToken.setValue(MCObject.ofReal(baseInt));
        // nextPosition ends on the last digit.
        nextPosition.value = nBodyEndPos-1;

        return recToken;
    }

    // Enum CTokenStatus
    public enum CTokenStatus {
        /**
         * Codes are written into the status MutableInt through getCode, and callers compare them
         * against getCode() values rather than enum constants.
         */
        CToken_SUCCESS(0), CToken_SYNTAX(30), CToken_DOMAIN(12);

        private int Value;

        CTokenStatus(int value) {
            Value = value;
        }

        public int getCode() {
            return Value;
        }
    }

    public String formatExpression(String szExpression) {
        if (szExpression == null) szExpression = "";
        StringBuilder sExpression = new StringBuilder(szExpression.length()*2);
        sExpression.append(szExpression);

        // Single characters taken from one-character literals, for the comparisons below.
        char a2 = charAtOrNul("\u00b2", 0);
        char a3 = charAtOrNul("\u00b3", 0);
        char root = charAtOrNul("\u221a", 0);
        char minus = charAtOrNul("\u2212", 0);
        char times = charAtOrNul("\u00d7", 0);
        char limitedTimes = charAtOrNul("\u2731", 0);

        // The builder grows inside the loop. An inserted hair space is visited next at i+1 and
        // matches neither test, so it is left alone.
        for (int i = 0; i < sExpression.length(); ++i) {
            char curCh = charAtOrNul(sExpression.toString(), i);

            // a hair space after ² / ³ unless a root follows
            if ((curCh == a2) || (curCh == a3)) {
                String sTemp = sExpression.toString();
                if (charAtOrNul(sTemp, i + 1) == root) continue;
                sExpression.insert(i + 1, "\u200a");
            }

            // a '-' after an operand becomes the binary minus sign
            if (curCh == '-') {
                String sTemp = sExpression.toString();
                char prevCh = charAtOrNul(sTemp, i - 1);
                char mantissaCh = charAtOrNul(sTemp, i - 2);
                char expDigit = charAtOrNul(sTemp, i + 1);
                boolean bExponentSign = minusSign != minus && prevCh == exponentChar &&
                        ('0' <= mantissaCh && mantissaCh <= '9' || mantissaCh == decimalPoint) &&
                        '0' <= expDigit && expDigit <= '9';
                if (!bExponentSign && prevCh != minus && prevCh != '-' && prevCh != '+' && prevCh != times && prevCh != limitedTimes &&
                        prevCh != '*' && prevCh != '/' && prevCh != '(' && prevCh != '{' && prevCh != '[' && prevCh != '\0'
                        )
                    sExpression.replace(i, i + 1, "\u2212");
            }

        }

        return sExpression.toString();
    }

    /**
     * Resets all tables and fills them for the given core type. Order matters: regular tokens come
     * first and markup tokens after them, because addGmToken refuses any text missing from the
     * regular table. A later addToken with the same text replaces the earlier entry.
     */
    protected void initTokens (Object coreType) {
        reset();

        // One IntPoint serves every registration; Token.create copies it.
        IntPoint span = IntPoint.of(0,0);
        // Defaults for every core; the CoreInfinity block below overrides some of them.
        exponentChar = 'E';
        decimalPoint = '.';
        negativeChar = '-';
        minusSign = '-';
        closeParen = ')';
        variableMarker = '\u029f';
        stringQuote = '"';
        argSeparator = ',';
        endExpChar = ':';

        degreeSymbol='\u00b0';
        minuteSymbol='\'';
        secondSymbol='\"';
        matrixOpenChar = '[';
        matrixCloseChar = ']';
        baseChar1= 'B';
        baseChar2= 'B';

        dmsFunctionName="DMS(";

        if (coreType == VersionControl.CoreType.CoreInfinity) {
            degreeSymbol='\u00b0';
            minuteSymbol='\u00b0';
            secondSymbol='\u00b0';
            minusSign='\u2212';
        }

        // Punctuation marks. Under CoreInfinity ';' is added further down as a second expression
        // end.
        addToken(Token.create("(", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_ParOpen, span));
        addToken(Token.create(")", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_ParClose, span));
        addToken(Token.create("{", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_LstOpen, span));
        addToken(Token.create("}", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_LstClose, span));
        addToken(Token.create("[", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_MtrOpen, span));
        addToken(Token.create("]", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_MtrClose, span));
        addToken(Token.create(",", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_EndArg, span));
        addToken(Token.create(":", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_EndExp, span));

        // Base suffix tokens. They share the 'B' bucket with the subscript forms and with the
        // variable 'B', so the longest-match loop tries the three-character subscript forms first,
        // then the two-character ones, then 'B' alone.
        addToken(Token.create("Bb", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BIN, span));
        addToken(Token.create("B\u2083", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE3, span));
        addToken(Token.create("B\u2084", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE4, span));
        addToken(Token.create("B\u2085", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE5, span));
        addToken(Token.create("B\u2086", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE6, span));
        addToken(Token.create("B\u2087", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE7, span));
        addToken(Token.create("Bo", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_OCT, span));
        addToken(Token.create("B\u2089", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE9, span));
        addToken(Token.create("Bd", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_DEC, span));
        addToken(Token.create("B\u2081\u2081", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE11, span));
        addToken(Token.create("B\u2081\u2082", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE12, span));
        addToken(Token.create("B\u2081\u2083", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE13, span));
        addToken(Token.create("B\u2081\u2084", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE14, span));
        addToken(Token.create("B\u2081\u2085", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE15, span));
        addToken(Token.create("Bh", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_HEX, span));

        addToken(Token.create("+", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Add, span));
        addToken(Token.create("\u2212", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Sub, span));
        addToken(Token.create("*", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Mul, span));
        addToken(Token.create("\u00d7", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Mul, span));
        addToken(Token.create("\u2731", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Mul, span));
        addToken(Token.create("/", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Div, span));
        addToken(Token.create("\u00f7", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Div, span));
        addToken(Token.create("-", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Minus, span));
        addToken(Token.create(">", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_Great, span));
        addToken(Token.create("\u2265", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_GreatEqual, span));
        addToken(Token.create("<", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_Less, span));
        addToken(Token.create("\u2264", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_LessEqual, span));
        addToken(Token.create("=", CTokenType.CTkType_EquOperator, CTokenDesc.CTk_Op_Equal, span));
        addToken(Token.create("\u2260", CTokenType.CTkType_EquOperator, CTokenDesc.CTk_Op_NotEqual, span));
        // Word operators include their surrounding spaces, so ' and ' matches only with a space on
        // each side and starts in the space bucket.
        addToken(Token.create(" and ", CTokenType.CTkType_LogicOperator, CTokenDesc.CTk_Op_AND, span));
        addToken(Token.create(" or ", CTokenType.CTkType_LogicOperator, CTokenDesc.CTk_Op_OR, span));
        addToken(Token.create(" xor ", CTokenType.CTkType_LogicOperator, CTokenDesc.CTk_Op_XOR, span));
        addToken(Token.create(" ANDB ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_ANDBit, span));
        addToken(Token.create(" ORB ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_ORBit, span));
        addToken(Token.create(" XORB ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_XORBit, span));
        addToken(Token.create(" SHL ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHLBit, span));
        addToken(Token.create(" SHR ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHRBit, span));

        // Left function texts include the opening parenthesis, so one match consumes both the name
        // and '('.
        addToken(Token.create("sin(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sin, span));
        addToken(Token.create("cos(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cos, span));
        addToken(Token.create("tan(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Tan, span));
        addToken(Token.create("sin\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ASin, span));
        addToken(Token.create("cos\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ACos, span));
        addToken(Token.create("tan\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ATan, span));
        addToken(Token.create("sinh(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sinh, span));
        addToken(Token.create("cosh(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cosh, span));
        addToken(Token.create("tanh(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Tanh, span));
        addToken(Token.create("sinh\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ASinh, span));
        addToken(Token.create("cosh\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ACosh, span));
        addToken(Token.create("tanh\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ATanh, span));
        addToken(Token.create("\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sqrt, span));
        addToken(Token.create("sqrt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sqrt, span));
        addToken(Token.create("\u00b3\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cbrt, span));
        addToken(Token.create("ln(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Ln, span));
        addToken(Token.create("log(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Log, span));
        addToken(Token.create("logBASE(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_LogBASE, span));
        addToken(Token.create("logab(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Logab, span));
        // These two start with a hair space, which puts them in a different bucket from the
        // constant 'e' and the digit '1'.
        addToken(Token.create("\u200ae^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_EPow, span));
        addToken(Token.create("\u200a10^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_10Pow, span));
        addToken(Token.create("fMin(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fMin, span));
        addToken(Token.create("fMax(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fMax, span));
        addToken(Token.create("nDeriv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nDeriv, span));
        addToken(Token.create("fnInt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnInt, span));
        addToken(Token.create("\u03a3(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fSigma, span));
        addToken(Token.create("solve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_solve, span));
        addToken(Token.create("abs(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_abs, span));
        addToken(Token.create("round(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_round, span));
        addToken(Token.create("iPart(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_iPart, span));
        addToken(Token.create("fPart(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fPart, span));
        addToken(Token.create("int(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_int, span));
        addToken(Token.create("min(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_min, span));
        addToken(Token.create("max(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_max, span));
        addToken(Token.create("lcm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_lcm, span));
        addToken(Token.create("gcd(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_gcd, span));
        addToken(Token.create("remainder(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_remainder, span));
        addToken(Token.create("ceiling(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ceiling, span));
        addToken(Token.create("floor(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_floor, span));
        addToken(Token.create("sign(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_sign, span));
        addToken(Token.create("shift(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_shift, span));
        addToken(Token.create("hypot(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_hypot, span));
        addToken(Token.create("conj(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_conj, span));
        addToken(Token.create("real(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_real, span));
        addToken(Token.create("imag(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_imag, span));
        addToken(Token.create("angle(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_angle, span));
        // 'rand' has no parenthesis and is a command token. In 'randInt(' the eight-character
        // entry is found first by the longest-match loop.
        addToken(Token.create("rand", CTokenType.CTkType_Command, CTokenDesc.CTk_LF_rand, span));
        addToken(Token.create("randInt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randInt, span));
        addToken(Token.create("randNorm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randNorm, span));
        addToken(Token.create("randBin(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randBin, span));
        addToken(Token.create("randIntNoRep(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randIntNoRep, span));
        addToken(Token.create("SortA(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SortA, span));
        addToken(Token.create("SortD(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SortD, span));
        addToken(Token.create("dim(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_dim, span));
        addToken(Token.create("Fill(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Fill, span));
        addToken(Token.create("seq(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_seq, span));
        addToken(Token.create("cumSum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_cumSum, span));
        addToken(Token.create("\u0394List(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_DeltaList, span));
        addToken(Token.create("Select(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Select, span));
        addToken(Token.create("augment(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_augment, span));
        addToken(Token.create("List\u2023matr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ListToMatr, span));
        addToken(Token.create("Matr\u2023list(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_MatrToList, span));
        addToken(Token.create("mean(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_mean, span));
        addToken(Token.create("median(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_median, span));
        addToken(Token.create("sum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_sum, span));
        addToken(Token.create("prod(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_prod, span));
        addToken(Token.create("stdDev(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_stdDev, span));
        addToken(Token.create("variance(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_variance, span));
        addToken(Token.create("normalpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalpdf, span));
        addToken(Token.create("normalcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalcdf, span));
        addToken(Token.create("invNorm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_invNorm, span));
        addToken(Token.create("invT(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_invT, span));
        addToken(Token.create("tpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_tpdf, span));
        addToken(Token.create("tcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_tcdf, span));
        addToken(Token.create("\u03c7\u00b2pdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_X2pdf, span));
        addToken(Token.create("\u03c7\u00b2cdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_X2cdf, span));
        addToken(Token.create("Fpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Fpdf, span));
        addToken(Token.create("Fcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Fcdf, span));
        addToken(Token.create("binompdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_binompdf, span));
        addToken(Token.create("binomcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_binomcdf, span));
        addToken(Token.create("poissonpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_poissonpdf, span));
        addToken(Token.create("poissoncdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_poissoncdf, span));
        addToken(Token.create("geometpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geometpdf, span));
        addToken(Token.create("geometcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geometcdf, span));
        addToken(Token.create("det(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_det, span));
        addToken(Token.create("identity(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_identity, span));
        addToken(Token.create("randM(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randM, span));
        addToken(Token.create("ref(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ref, span));
        addToken(Token.create("rref(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rref, span));
        addToken(Token.create("rowSwap(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rowSwap, span));
        addToken(Token.create("row+(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rowPlus, span));
        addToken(Token.create("*row(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_MulRow, span));
        addToken(Token.create("*row+(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_MulRowPlus, span));
        // dmsFunctionName must resolve to this entry for degree literals to be wrapped as DMS
        // calls.
        addToken(Token.create("DMS(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_DMS, span));
        addToken(Token.create("R\u2023Pr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RToPr, span));
        addToken(Token.create("R\u2023P\u03b8(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RToPO, span));
        addToken(Token.create("P\u2023Rx(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PToRx, span));
        addToken(Token.create("P\u2023Ry(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PToRy, span));
        addToken(Token.create("npv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_npv, span));
        addToken(Token.create("irr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_irr, span));
        addToken(Token.create("bal(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_bal, span));
        addToken(Token.create("\u03a3Prn(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SumPrn, span));
        addToken(Token.create("\u03a3Int(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SumInt, span));
        addToken(Token.create("\u2023Nom(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ToNom, span));
        addToken(Token.create("\u2023Eff(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ToEff, span));
        addToken(Token.create("dbd(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_dbd, span));
        addToken(Token.create("ANOVA(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ANOVA, span));
        addToken(Token.create("not(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_NOT, span));
        addToken(Token.create("NOTB(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_NOTBit, span));
        addToken(Token.create("\u200a2's(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_TwoS, span));
        addToken(Token.create("n/d(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Frac, span));
        addToken(Token.create("Un/d\u200a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_mFrac, span));
        addToken(Token.create("\u02e3\u221ay(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RRoot, span));
        addToken(Token.create("Pnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nPr, span));
        addToken(Token.create("Cnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nCr, span));
        addToken(Token.create("dayOfWk(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_dayOfWk, span));
        addToken(Token.create("Line(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Line, span));
        addToken(Token.create("Tangent(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Tangent, span));
        addToken(Token.create("Shade(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Shade, span));
        addToken(Token.create("Circle(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Circle, span));
        addToken(Token.create("Text(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Text, span));
        addToken(Token.create("Path(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Path, span));
        addToken(Token.create("Polygon(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Polygon, span));
        addToken(Token.create("Pt-On(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PtOn, span));
        addToken(Token.create("Pt-Off(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PtOff, span));
        addToken(Token.create("Pt-Change(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PtChange, span));
        addToken(Token.create("Pxl-On(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlOn, span));
        addToken(Token.create("Pxl-Off(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlOff, span));
        addToken(Token.create("Pxl-Change(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlChange, span));
        addToken(Token.create("Pxl-Test(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlTest, span));
        addToken(Token.create("ShadeNorm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ShadeNorm, span));
        addToken(Token.create("Shade_t(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Shade_t, span));
        addToken(Token.create("Shade\u03c7\u00b2(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ShadeX2, span));
        addToken(Token.create("ShadeF(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ShadeF, span));
        addToken(Token.create("Equ\u2023String(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_EquToString, span));
        addToken(Token.create("expr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_expr, span));
        addToken(Token.create("toString(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_toString, span));
        addToken(Token.create("inString(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_inString, span));
        addToken(Token.create("length(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_length, span));
        addToken(Token.create("sub(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_sub, span));
        addToken(Token.create("String\u2023Equ(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_StringToEqu, span));
        addToken(Token.create("geo_TriSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_TriSolve, span));
        addToken(Token.create("geo_RectSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_RectSolve, span));
        addToken(Token.create("geo_SqrSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_SqrSolve, span));
        addToken(Token.create("geo_ParaSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_ParaSolve, span));
        addToken(Token.create("geo_TrapSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_TrapSolve, span));
        addToken(Token.create("geo_CirSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_CirSolve, span));
        addToken(Token.create("geo_ElpSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_ElpSolve, span));
        addToken(Token.create("geo_SecCirSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_SecCirSolve, span));
        addToken(Token.create("geo_SecElpSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_SecElpSolve, span));
        addToken(Token.create("geo_RingSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_RingSolve, span));
        addToken(Token.create("chem_Name(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_Name, span));
        addToken(Token.create("chem_AtomNum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_AtomNum, span));
        addToken(Token.create("chem_GroupNum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_GroupNum, span));
        addToken(Token.create("chem_Period(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_Period, span));
        addToken(Token.create("chem_AtomMass(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_AtomMass, span));
        addToken(Token.create("chem_MeltPt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MeltPt, span));
        addToken(Token.create("chem_BoiltPt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_BoiltPt, span));
        addToken(Token.create("chem_MeltPt_F(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MeltPt_F, span));
        addToken(Token.create("chem_BoiltPt_F(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_BoiltPt_F, span));
        addToken(Token.create("chem_MeltPt_K(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MeltPt_K, span));
        addToken(Token.create("chem_BoiltPt_K(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_BoiltPt_K, span));
        addToken(Token.create("chem_Density(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_Density, span));
        addToken(Token.create("chem_MolMass(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MolMass, span));
        addToken(Token.create("chem_MassInfo(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MassInfo, span));
        addToken(Token.create("chem_MassIndex(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MassIndex, span));
        addToken(Token.create("polySolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_polySolve, span));
        addToken(Token.create("timeCnv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_timeCnv, span));
        addToken(Token.create("Dict\u2023list(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_DictToList, span));
        addToken(Token.create("ValueforKey(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ValueforKey, span));

        addToken(Token.create("^", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Pow, span));
        addToken(Token.create("\u02c6(", CTokenType.CTkType_MidPriFunct, CTokenDesc.CTk_MF_Pow, span));
        addToken(Token.create("\u02e3\u221a", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_RRoot, span));
        addToken(Token.create(" nPr ", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_nPr, span));
        addToken(Token.create(" nCr ", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_nCr, span));
        addToken(Token.create("\u21e8", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Conv, span));

        // The squared and cubed tokens end in the hair space that formatExpression inserts. No
        // table entry is a bare superscript two, so unformatted text does not match here.
        addToken(Token.create("\u207b\u00b9", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow_1, span));
        addToken(Token.create("\u00b2\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow2, span));
        addToken(Token.create("\u00b3\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow3, span));
        addToken(Token.create("%", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Percent, span));
        addToken(Token.create("!", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Factorial, span));
        addToken(Token.create("\u1d40", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Transpose, span));
        // The degree sign is also a right function token. readNextToken, however, sends a degree
        // sign that directly follows a number to parseDmsArguments instead.
        addToken(Token.create("\u00b0", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Degree, span));
        addToken(Token.create("\u02b3", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Radian, span));

        addToken(Token.create("\u2192", CTokenType.CTkType_Final2SideOp, CTokenDesc.CTk_FO_Store, span));
        addToken(Token.create("\u2023Dec", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToDec, span));
        addToken(Token.create("\u2023Frac", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToFrac, span));
        addToken(Token.create("\u2023Un/d", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_TomFrac, span));
        addToken(Token.create("\u2023DMS", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToDMS, span));
        addToken(Token.create("\u2023BIN", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToBIN, span));
        addToken(Token.create("\u2023OCT", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToOCT, span));
        addToken(Token.create("\u2023DEC", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToDEC, span));
        addToken(Token.create("\u2023HEX", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToHEX, span));
        addToken(Token.create("\u2023Polar", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToPolar, span));
        addToken(Token.create("\u2023Rect", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToRect, span));

        // Most commands end in a space that separates them from their arguments. Some begin with a
        // hair space and so live in that bucket rather than the digit bucket.
        addToken(Token.create("\u200a1-Var Stats ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_1VarStats, span));
        addToken(Token.create("\u200a2-Var Stats ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2VarStats, span));
        addToken(Token.create("Med-Med ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_MedMed, span));
        addToken(Token.create("LinReg(ax+b) ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegaxb, span));
        addToken(Token.create("QuadReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_QuadReg, span));
        addToken(Token.create("CubicReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_CubicReg, span));
        addToken(Token.create("QuartReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_QuartReg, span));
        addToken(Token.create("LinReg(a+bx) ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegabx, span));
        addToken(Token.create("LnReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LnReg, span));
        addToken(Token.create("ExpReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ExpReg, span));
        addToken(Token.create("PwrReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_PwrReg, span));
        addToken(Token.create("Logistic ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Logistic, span));
        addToken(Token.create("SinReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_SinReg, span));
        addToken(Token.create("Z-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Z_Test, span));
        addToken(Token.create("T-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_T_Test, span));
        addToken(Token.create("\u200a2-SampZTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampZTest, span));
        addToken(Token.create("\u200a2-SampTTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampTTest, span));
        addToken(Token.create("\u200a1-PropZTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_1_PropZTest, span));
        addToken(Token.create("\u200a2-PropZTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_PropZTest, span));
        addToken(Token.create("ZInterval ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ZInterval, span));
        addToken(Token.create("TInterval ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_TInterval, span));
        addToken(Token.create("\u200a2-SampZInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampZInt, span));
        addToken(Token.create("\u200a2-SampTInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampTInt, span));
        addToken(Token.create("\u200a1-PropZInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_1_PropZInt, span));
        addToken(Token.create("\u200a2-PropZInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_PropZInt, span));
        addToken(Token.create("\u03c7\u00b2-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_X2_Test, span));
        addToken(Token.create("\u03c7\u00b2GOF-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_X2GOF_Test, span));
        addToken(Token.create("\u200a2-SampFTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampFTest, span));
        addToken(Token.create("LinRegTTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegTTest, span));
        addToken(Token.create("LinRegTInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegTInt, span));
        addToken(Token.create("ClrList ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClrList, span));
        addToken(Token.create("SetUpEditor ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_SetUpEditor, span));
        addToken(Token.create("tvm_Pmt", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_Pmt, span));
        addToken(Token.create("tvm_I%", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_IPer, span));
        addToken(Token.create("tvm_PV", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_PV, span));
        addToken(Token.create("tvm_N", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_N, span));
        addToken(Token.create("tvm_FV", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_FV, span));
        addToken(Token.create("ClrDraw", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClrDraw, span));
        addToken(Token.create("Horizontal ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Horizontal, span));
        addToken(Token.create("Vertical ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Vertical, span));
        addToken(Token.create("DrawF ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_DrawF, span));
        addToken(Token.create("DrawInv ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_DrawInv, span));
        addToken(Token.create("Background Photo", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_BGPhoto, span));
        addToken(Token.create("Background Photo Fill", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_BGPhotoFill, span));
        addToken(Token.create("Clear Entries", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClearEntries, span));
        addToken(Token.create("Clear All Lists", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClearAllLists, span));
        addToken(Token.create("Reset All RAM", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ResetAllRAM, span));
        addToken(Token.create("Reset Default", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ResetDefault, span));
        addToken(Token.create("DelVar ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_DelVar, span));

        // Mode keywords without arguments are CTkType_StaticCmd. 'Fix ' is the exception among
        // them: a CTkType_Command with a trailing space.
        addToken(Token.create("Real", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Real, span));
        addToken(Token.create("a+bi", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_a_bi, span));
        addToken(Token.create("re^\u03b8i", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_reOi, span));
        addToken(Token.create("AxesOn", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_AxesOn, span));
        addToken(Token.create("AxesOff", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_AxesOff, span));
        addToken(Token.create("GridOn", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_GridOn, span));
        addToken(Token.create("GridOff", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_GridOff, span));
        addToken(Token.create("Degree", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Degree, span));
        addToken(Token.create("Radian", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Radian, span));
        addToken(Token.create("Fix ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMDCtrl_Fix, span));
        addToken(Token.create("Float", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Float, span));
        addToken(Token.create("Sci", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Sci, span));
        addToken(Token.create("Eng", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Eng, span));
        addToken(Token.create("Full", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Full, span));
        addToken(Token.create("G-T", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_G_T, span));
        addToken(Token.create("Func", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Func, span));
        addToken(Token.create("Param", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Param, span));
        addToken(Token.create("\u200aPolar\u200a", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Pol, span));
        addToken(Token.create("Seq", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Seq, span));
        addToken(Token.create("RectGC", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_RectGC, span));
        addToken(Token.create("PolarGC", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_PolarGC, span));
        addToken(Token.create("Pmt_Bgn", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Pmt_Bgn, span));
        addToken(Token.create("Pmt_End", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Pmt_End, span));

        addToken(Token.create("PROGRAM:", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_PROGRAM, span));
        addToken(Token.create("If ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_If, span));
        addToken(Token.create("Then", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Then, span));
        addToken(Token.create("Else", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Else, span));
        addToken(Token.create("For(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_ForLoop, span));
        addToken(Token.create("While ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_While, span));
        addToken(Token.create("Repeat ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Repeat, span));
        addToken(Token.create("End", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_End, span));
        addToken(Token.create("Pause ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Pause, span));
        addToken(Token.create("Lbl ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Lbl, span));
        addToken(Token.create("Goto ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Goto, span));
        addToken(Token.create("IS>(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_ISCheck, span));
        addToken(Token.create("DS<(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_DSCheck, span));
        addToken(Token.create("Menu(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Menu, span));
        addToken(Token.create("Prgm ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Prgm, span));
        addToken(Token.create("Return", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Return, span));
        addToken(Token.create("Stop", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Stop, span));
        addToken(Token.create("GraphStyle(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_GraphStyle, span));
        addToken(Token.create("Input ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Input, span));
        addToken(Token.create("Prompt ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Prompt, span));
        addToken(Token.create("Disp ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Disp, span));
        addToken(Token.create("DispGraph", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_DispGraph, span));
        addToken(Token.create("DispTable", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_DispTable, span));
        addToken(Token.create("Output(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Output, span));
        addToken(Token.create("getKey", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_getKey, span));
        addToken(Token.create("ClrHome", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_ClrHome, span));
        addToken(Token.create("ClrTable", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_ClrTable, span));

        // ' = ' lives in the space bucket and is a separate token from '='. A bare '=' always
        // reads as CTk_Op_Equal, and only the spaced form reads as CTk_Op_EqualTo.
        addToken(Token.create(" MOD ", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_MOD, span));
        addToken(Token.create(" = ", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_EqualTo, span));
        addToken(Token.create("\u2220", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Angle, span));
        addToken(Token.create("\u2715", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Cross, span));
        addToken(Token.create("\u2022", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Dot, span));

        addToken(Token.create("fnIntX(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnIntX, span));
        addToken(Token.create("\u220f(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fPi, span));
        addToken(Token.create("NPr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_NPr, span));
        addToken(Token.create("Eigen(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Eigen, span));
        addToken(Token.create("CRR(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_CRR, span));
        addToken(Token.create("Percentile(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Percentile, span));

        // 'GCD(' and 'LCM(' are uppercase aliases of gcd and lcm, and ' << ' and ' >> ' share
        // descriptions with ' SHL ' and ' SHR '.
        addToken(Token.create("\u2190", CTokenType.CTkType_Final2SideOp, CTokenDesc.CTk_FO_PreStore, span));
        addToken(Token.create("GCD(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_gcd, span));
        addToken(Token.create("LCM(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_lcm, span));
        addToken(Token.create(" << ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHLBit, span));
        addToken(Token.create(" >> ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHRBit, span));
        addToken(Token.create("Infinity 1V Stats ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Inf1VStats, span));
        addToken(Token.create("SolveEQN ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_SolveEQN, span));

        // for coreInfinity stuff
        if (coreType == VersionControl.CoreType.CoreInfinity)
        {
            // Under CoreInfinity ';' also ends an expression, with the same description as ':'.
            addToken(Token.create(";", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_EndExp, span));
        }


        // Str0 to Str9, each registered as a variable.
        for (int i=(int)('0'); i<=(int)('9'); i++) {
            char ch= (char)i;
            addToken(Token.create(String.format("Str%c", ch), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        }

        // List names L with subscripts one to six are plain table variables, while readNextToken's
        // quote lookahead tests only one to five of them.
        String[] checkCases = { "L\u2081", "L\u2082", "L\u2083", "L\u2084", "L\u2085", "L\u2086" };
        ArrayList checkCases2 = new ArrayList( Arrays.asList(checkCases) );

        for (int i = 0; i < checkCases2.size(); i++)
            addToken(Token.create((String) (checkCases2.get(i)), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("RESID", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        // Matrix names '[A]' to '[J]' start with '[', so the longest-match loop picks them over
        // the one-character matrix-open mark.
        for (int i=(int)('A'); i<=(int)('J'); i++){
            char ch= (char)i;
            addToken(Token.create(String.format("[%c]", ch), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        }


        // Every single uppercase letter is a variable. Longer names in the same bucket, such as
        // 'Xmin' or 'RESID', are tried first.
        for (int i=(int)('A'); i<=(int)('Z'); i++){
            char ch= (char)i;
            addToken(Token.create(String.format("%c", ch), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        }

        addToken(Token.create("\u03b8", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u03b7", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u03b7Min", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        // Both answer names are always registered; answerName holds the one chosen for the core
        // type.
        addToken(Token.create("Ans", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("Res", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        // Each of these texts includes a hair space before the parenthesis.
        addToken(Token.create("u\u200a(\u03b7Min)", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("v\u200a(\u03b7Min)", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("w\u200a(\u03b7Min)", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("TMP", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        for (int i=(int)('1'); i<=(int)('9'); i++) {
            char ch= (char)i;
            addToken(Token.create(String.format("TMP%c", ch), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        }

        addToken(Token.create("\u03c0", CTokenType.CTkType_Constant, CTokenDesc.CTk_Constant, span));
        addToken(Token.create("e", CTokenType.CTkType_Constant, CTokenDesc.CTk_Constant, span));
        addToken(Token.create("i", CTokenType.CTkType_Constant, CTokenDesc.CTk_Constant, span));

        addToken(Token.create("\u2006N\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006I%\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006PV\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006PMT\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006FV\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006P/Y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006C/Y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006PMTEnd\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        // Graph window and table settings are registered as ordinary variables.
        addToken(Token.create("Xmin", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("Xmax", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("Ymin", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("Ymax", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("\u0394X", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u0394Y", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("ScrWidth", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("ScrHeight", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("Tmin", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("Tmax", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("Tstep", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("\u03b8min", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u03b8max", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u03b8step", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("PlotStart", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("PlotEnd", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("PlotStep", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("\u2006n\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006x\u0305\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Sx\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03c3x\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u0233\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Sy\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03c3y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006minX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006maxX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006minY\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006maxY\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03a3x\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03a3x\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03a3y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03a3y\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03a3xy\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006a\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006b\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006c\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006d\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006e\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006r\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006r\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006R\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006P\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006z\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006t\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006\u03c7\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006F\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006df\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006P\u0302\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006P\u0302\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006P\u0302\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006s\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("\u2006x\u0305\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006x\u0305\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Sx\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Sx\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Sxp\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006n\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006n\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006lower\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006upper\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006x\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006y\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006x\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006y\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006x\u2083\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006y\u2083\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Q\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Med\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u2006Q\u2083\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        addToken(Token.create("TblStart", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("\u0394Tbl", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
        addToken(Token.create("TblInput", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

        // Y followed by each subscript digit from zero to nine, built by adding i to the code of
        // the subscript zero.
        for (int i = 0; i <= 9; i++) {
            char nextChar = (char)((int)'\u2080'+i);
            addToken(Token.create(String.format("Y%C", nextChar), CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
        }

        for (int i = 1 ;i<=6; i++) {
            char nextChar = (char)((int)'\u2080'+i);
            addToken(Token.create(String.format("X%C\u1d1b", nextChar), CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
            addToken(Token.create(String.format("Y%C\u1d1b", nextChar), CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
        }


        for (int i = 1; i <= 6; i++) {
            char nextChar = (char)((int)'\u2080'+i);
            addToken(Token.create(String.format("r%C", nextChar), CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
        }


        for (int i = 1; i <= 7; i++) {
            char nextChar = (char)((int)'\u2080'+i);
            addToken(Token.create(String.format("f%C", nextChar), CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
        }
        addToken(Token.create("f", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
        addToken(Token.create("g", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
        addToken(Token.create("h", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
        addToken(Token.create("u", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarSeqFunct, span));
        addToken(Token.create("v", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarSeqFunct, span));
        addToken(Token.create("w", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarSeqFunct, span));

        addToken(Token.create("RegEQ", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));

        // for coreInfinity stuff
        if (coreType == VersionControl.CoreType.CoreInfinity)
        {
            // CoreInfinity variables wrapped in hair spaces, so a bare lowercase 'x' is not taken
            // by them.
            addToken(Token.create("\u200ax\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
            addToken(Token.create("\u200ay\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
            addToken(Token.create("\u200az\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

            addToken(Token.create("\u200aM\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

            addToken(Token.create("\u2006ModeX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
            addToken(Token.create("\u2006\u03c3\u208b\u2081x\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
            addToken(Token.create("\u2006RangeX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));

            for (int i = 1; i <= 3; i++) {
                char nextChar = (char)((int)'\u2080'+i);
                addToken(Token.create(String.format("F%c", nextChar), CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, span));
            }

            for (int i = 1; i <= 5; i++) {
                char nextChar = (char)((int)'\u2080'+i);
                addToken(Token.create(String.format("M%c", nextChar), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, span));
            }

            // Alternative spellings for existing descriptions, such as 'Arg(' for CTk_LF_angle and
            // 'PDF(' for CTk_LF_normalpdf.
            addToken(Token.create("Arg(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_angle, span));
            addToken(Token.create("Conj(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_conj, span));

            addToken(Token.create("Det(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_det, span));
            addToken(Token.create("RRef(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rref, span));

            addToken(Token.create("Conj(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_conj, span));
            addToken(Token.create("RRef(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rref, span));

            addToken(Token.create("PDF(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalpdf, span));
            addToken(Token.create("CDF(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalcdf, span));
        }

        // markup tokens
        addGmToken(Token.create("n/d(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Frac, span));
        addGmToken(Token.create("Un/d\u200a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_mFrac, span));
        addGmToken(Token.create("\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sqrt, span));
        addGmToken(Token.create("\u02e3\u221ay(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RRoot, span));
        addGmToken(Token.create("\u00b3\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cbrt, span));
        addGmToken(Token.create("Cnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nCr, span));
        addGmToken(Token.create("Pnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nPr, span));
        addGmToken(Token.create("abs(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_abs, span));
        addGmToken(Token.create("logab(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Logab, span));
        addGmToken(Token.create("fnInt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnInt, span));
        addGmToken(Token.create("nDeriv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nDeriv, span));
        addGmToken(Token.create("\u03a3(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fSigma, span));
        addGmToken(Token.create("\u220f(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fPi, span));
        addGmToken(Token.create("\u200ae^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_EPow, span));
        addGmToken(Token.create("\u200a10^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_10Pow, span));

        addGmToken(Token.create("\u02c6(", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Pow, span));
        addGmToken(Token.create("\u207b\u00b9", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow_1, span));
        addGmToken(Token.create("\u00b2\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow2, span));
        addGmToken(Token.create("\u00b3\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow3, span));
        addGmToken(Token.create("\u1d40", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Transpose, span));
        addGmToken(Token.create("fnIntX(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnIntX, span));

        // for coreInfinity stuff
        if (coreType == VersionControl.CoreType.CoreInfinity)
        {
            // Under CoreInfinity these markup entries have the type CTkType_MarkupColor, so
            // readGmToken returns them in place of the regular variable and operator tokens.
            addGmToken(Token.create("\u200ax\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u200ay\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u200az\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u200aM\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006a\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006b\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006c\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006d\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006e\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006r\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006r\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006R\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006n\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006x\u0305\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006Sx\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03c3x\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u0233\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006Sy\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03c3y\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006minX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006maxX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006minY\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006maxY\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03a3x\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03a3x\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03a3y\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03a3y\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03a3xy\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006s\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006x\u0305\u2081\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006x\u0305\u2082\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006n\u2081\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006n\u2082\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006Q\u2081\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006Med\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006Q\u2083\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006RangeX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006ModeX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));
            addGmToken(Token.create("\u2006\u03c3\u208b\u2081x\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, span));

            addGmToken(Token.create(" ANDB ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_ANDBit, span));
            addGmToken(Token.create(" ORB ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_ORBit, span));
            addGmToken(Token.create(" XORB ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_XORBit, span));
            addGmToken(Token.create(" SHL ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHLBit, span));
            addGmToken(Token.create(" SHR ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHRBit, span));
            addGmToken(Token.create(" << ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHLBit, span));
            addGmToken(Token.create(" >> ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHRBit, span));

            addGmToken(Token.create("NOTB(", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_LF_NOTBit, span));

            addGmToken(Token.create("\u2715", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_MF_Cross, span));
            addGmToken(Token.create("\u2022", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_MF_Dot, span));

            addGmToken(Token.create(";", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Mk_EndExp, span));

            addGmToken(Token.create("\u2190", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_FO_PreStore, span));
            // ' = ' gets a markup entry described as CTk_FO_PreStore, so for the same text
            // readGmToken reports that description while readNextToken reports CTk_Op_EqualTo.
            addGmToken(Token.create(" = ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_FO_PreStore, span));


            // The base suffixes also get markup entries, each keeping its own base description.
            addGmToken(Token.create("Bb", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BIN, span));
            addGmToken(Token.create("B\u2083", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE3, span));
            addGmToken(Token.create("B\u2084", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE4, span));
            addGmToken(Token.create("B\u2085", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE5, span));
            addGmToken(Token.create("B\u2086", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE6, span));
            addGmToken(Token.create("B\u2087", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE7, span));
            addGmToken(Token.create("Bo", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_OCT, span));
            addGmToken(Token.create("B\u2089", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE9, span));
            addGmToken(Token.create("Bd", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_DEC, span));
            addGmToken(Token.create("B\u2081\u2081", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE11, span));
            addGmToken(Token.create("B\u2081\u2082", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE12, span));
            addGmToken(Token.create("B\u2081\u2083", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE13, span));
            addGmToken(Token.create("B\u2081\u2084", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE14, span));
            addGmToken(Token.create("B\u2081\u2085", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE15, span));
            addGmToken(Token.create("Bh", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_HEX, span));
        }

        // argument counts of functions, indexed by token description
        leftFunctionArgCounts[CTokenDesc.CTk_LF_Frac.ordinal()] = 2;
        // Mixed fractions take three arguments, one more than n/d.
        leftFunctionArgCounts[CTokenDesc.CTk_LF_mFrac.ordinal()] = 3;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_Sqrt.ordinal()] = 1;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_RRoot.ordinal()] = 2;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_Cbrt.ordinal()] = 1;
        // CTk_MF_Pow shares this table with the left functions, with a count of 1.
        leftFunctionArgCounts[CTokenDesc.CTk_MF_Pow.ordinal()] = 1;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_nCr.ordinal()] = 2;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_nPr.ordinal()] = 2;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_abs.ordinal()] = 1;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_Logab.ordinal()] = 2;

        // Counts for the calculus, summation, product and power functions that have markup
        // entries.
        leftFunctionArgCounts[CTokenDesc.CTk_LF_fnInt.ordinal()] = 4;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_nDeriv.ordinal()] = 3;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_fSigma.ordinal()] = 4;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_fPi.ordinal()] = 4;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_EPow.ordinal()] = 1;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_10Pow.ordinal()] = 1;
        leftFunctionArgCounts[CTokenDesc.CTk_LF_fnIntX.ordinal()] = 3;

        // Exponent text per superscript description; the transpose gets 'T'.
        powerSuffixes = new HashMap();
        powerSuffixes.put(CTokenDesc.CTk_RF_Pow_1, "-1");
        powerSuffixes.put(CTokenDesc.CTk_RF_Pow2, "2");
        powerSuffixes.put(CTokenDesc.CTk_RF_Pow3, "3");
        powerSuffixes.put(CTokenDesc.CTk_RF_Transpose, "T");

        // Each key is the function text followed by one comma per extra argument and a closing
        // parenthesis, as in 'n/d(,)' for two arguments. Each value is a list of 4 or 6 followed
        // by -1.
        argCountsByName = new HashMap();
        argCountsByName.put("n/d(,)", new ArrayList(Arrays.asList(new Integer(4),new Integer(-1))));
        argCountsByName.put("Un/d\u200a(,,)", new ArrayList(Arrays.asList(new Integer(6),new Integer(-1))));
        argCountsByName.put("Cnr(,)", new ArrayList(Arrays.asList(new Integer(4),new Integer(-1))));
        argCountsByName.put("Pnr(,)", new ArrayList(Arrays.asList(new Integer(4),new Integer(-1))));
        argCountsByName.put("\u02e3\u221ay(,)", new ArrayList(Arrays.asList(new Integer(4),new Integer(-1))));

        // Used as a set; every value is the empty string.
        postfixFunctions = new HashMap();
        postfixFunctions.put(CTokenDesc.CTk_MF_Pow, "");
        postfixFunctions.put(CTokenDesc.CTk_RF_Pow_1, "");
        postfixFunctions.put(CTokenDesc.CTk_RF_Pow2, "");
        postfixFunctions.put(CTokenDesc.CTk_RF_Pow3, "");
        postfixFunctions.put(CTokenDesc.CTk_RF_Degree, "");
        postfixFunctions.put(CTokenDesc.CTk_RF_Radian, "");
        postfixFunctions.put(CTokenDesc.CTk_RF_Factorial, "");
        postfixFunctions.put(CTokenDesc.CTk_RF_Percent, "");

        // 'Ans' on the TI-84 core, 'Res' otherwise
        answerName = (coreType == VersionControl.CoreType.CoreTi84) ? "Ans" : "Res";
        // A newline followed by ':', the CTk_Mk_EndExp text.
        programLineStart = "\n:";
        elseKeyword = "Else";
        endKeyword = "End";

        // These three maps are filled below.
        operatorNames = new HashMap();
        selectionMoves = new HashMap();
        leftFunctionClosers = new HashMap();

        operatorNames.put("+", "");
        if (coreType == VersionControl.CoreType.CoreTi84)
            operatorNames.put("\u2212", "");
        operatorNames.put("*", "");
        operatorNames.put("\u00d7", "");
        operatorNames.put("\u2731", "");
        operatorNames.put("/", "");
        operatorNames.put("\u00f7", "");
        operatorNames.put("\u2715", "");
        operatorNames.put("\u2022", "");
        operatorNames.put("^", "");
        operatorNames.put("\u02c6()", "");
        operatorNames.put(">", "");
        operatorNames.put("\u2265", "");
        operatorNames.put("<", "");
        operatorNames.put("\u2264", "");
        operatorNames.put("=", "");
        operatorNames.put("\u2260", "");
        operatorNames.put(" and ", "");
        operatorNames.put(" or ", "");
        operatorNames.put(" xor ", "");
        operatorNames.put(" ANDB ", "");
        operatorNames.put(" ORB ", "");
        operatorNames.put( " XORB ", "");
        operatorNames.put( " SHL ", "");
        operatorNames.put( " SHR ", "");
        operatorNames.put( " nPr ", "");
        operatorNames.put( " nCr ", "");
        operatorNames.put( "\u207b\u00b9", "");
        operatorNames.put( "\u00b2\u200a", "");
        operatorNames.put( "\u00b3\u200a", "");
        operatorNames.put( "%", "");
        operatorNames.put( "!", "");
        operatorNames.put( "\u1d40", "");
        operatorNames.put( "\u00b0", "");
        operatorNames.put( "\u02b3", "");
        operatorNames.put( "\u02e3\u221a", "");
        operatorNames.put( "\u2192", "");
        operatorNames.put( "\u2023Dec", "");
        operatorNames.put( "\u2023Frac", "");
        operatorNames.put( "\u2023Un/d", "");
        operatorNames.put( "\u2023DMS", "");
        operatorNames.put( "\u2023BIN", "");
        operatorNames.put( "\u2023OCT", "");
        operatorNames.put( "\u2023DEC", "");
        operatorNames.put( "\u2023HEX", "");
        operatorNames.put( "\u2023Polar", "");
        operatorNames.put( "\u2023Rect", "");

        selectionMoves.put("\u02e3\u221ay(,)", "SEL_MoveRight");

        // The listed left functions close with ')'. Many others, such as 'min(', are not listed.
        leftFunctionClosers.put("sin(", ")");
        leftFunctionClosers.put("cos(", ")");
        leftFunctionClosers.put("tan(", ")");
        leftFunctionClosers.put("sin\u207b\u00b9(", ")");
        leftFunctionClosers.put("cos\u207b\u00b9(", ")");
        leftFunctionClosers.put("tan\u207b\u00b9(", ")");
        leftFunctionClosers.put("sinh(", ")");
        leftFunctionClosers.put("cosh(", ")");
        leftFunctionClosers.put("tanh(", ")");
        leftFunctionClosers.put("sinh\u207b\u00b9(", ")");
        leftFunctionClosers.put("cosh\u207b\u00b9(", ")");
        leftFunctionClosers.put("tanh\u207b\u00b9(", ")");
        leftFunctionClosers.put("\u221a(", ")");
        leftFunctionClosers.put("sqrt(", ")");
        leftFunctionClosers.put("\u00b3\u221a(", ")");
        leftFunctionClosers.put("ln(", ")");
        leftFunctionClosers.put("log(", ")");
        leftFunctionClosers.put("\u200ae^(", ")");
        leftFunctionClosers.put("\u200a10^(", ")");
        leftFunctionClosers.put("abs(", ")");
        leftFunctionClosers.put("iPart(", ")");
        leftFunctionClosers.put("fPart(", ")");
        leftFunctionClosers.put("int(", ")");
        leftFunctionClosers.put("ceiling(", ")");
        leftFunctionClosers.put("floor(", ")");
        leftFunctionClosers.put("sign(", ")");
        leftFunctionClosers.put("conj(", ")");
        leftFunctionClosers.put("real(", ")");
        leftFunctionClosers.put("imag(", ")");
        leftFunctionClosers.put("angle(", ")");
        leftFunctionClosers.put("dim(", ")");
        leftFunctionClosers.put("cumSum(", ")");
        leftFunctionClosers.put("\u0394List(", ")");
        leftFunctionClosers.put("mean(", ")");
        leftFunctionClosers.put("median(", ")");
        leftFunctionClosers.put("sum(", ")");
        leftFunctionClosers.put("prod(", ")");
        leftFunctionClosers.put("stdDev(", ")");
        leftFunctionClosers.put("variance(", ")");
        leftFunctionClosers.put("det(", ")");
        leftFunctionClosers.put("identity(", ")");
        leftFunctionClosers.put("ref(", ")");
        leftFunctionClosers.put("rref(", ")");
        leftFunctionClosers.put("bal(", ")");
        leftFunctionClosers.put("Det(", ")");
        leftFunctionClosers.put("CRR(", ")");
        leftFunctionClosers.put("RRef(" , ")");
        leftFunctionClosers.put("Eigen(", ")");
        leftFunctionClosers.put("NPr(", ")");
    }

}
