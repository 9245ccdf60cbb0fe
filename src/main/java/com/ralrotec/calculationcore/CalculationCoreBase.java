/*
 * Holds one calculator core's state (modes, variable stacks, stored functions, the program list
 * and per-token dispatch tables) and turns text into expression nodes and values into display
 * text. tokenize builds a token list, and parseExpression and evaluate split it into statements.
 * parseTokens builds ExprNode entries, children first, in the ParseResult, and its helpers report
 * failures through that result's errorInfo. Computing values is left to the CalculationEvaluator
 * subclass, which several methods cast this to. The format methods follow notation, exactMode and
 * depthLimit. The constructor must run initialize before initVariables and populateMenu, because
 * both use what it creates.
 */
package com.ralrotec.calculationcore;

import static com.ralrotec.calculationcore.CTokenSet.CTokenDesc.*;
import static com.ralrotec.calculationcore.CTokenSet.CTokenType.*;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.*;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.mathcore.CoreOwner;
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
import com.ralrotec.calculatorfree.R;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mathcore.ComplexFunctions;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.LibraryFunctions;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MathFunctions;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mathcore.NumberBaseConverter;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCCoreVar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Root state object for the calculator core. Holds dispatch tables, variable
 * registries, and display and angle modes.
 */
public class CalculationCoreBase {

    /**
     * Parse settings. Pass {@code null} where a method accepts options to use
     * {@link #createDefault()}.
     */
    public static class ParseOptions {
        /**
         * Set only by createBracketed. evaluate adds its Ans result node only when options are
         * given and this flag is false, so a bracketed parse yields just the expression's own
         * nodes.
         */
        public boolean bracketed;
        /**
         * When true, tokenize swaps every ASCII '-' with U+2212 and every U+2212 with '-' before
         * reading tokens. The editor text is put back to its original form when tokenizing ends.
         */
        public boolean allowImplicit;
        /**
         * Turns on tokenize's pass that moves a base marker written after its digits to in front
         * of them. Together with a non-null desc, it also tags bare digit runs so they are read in
         * a default base.
         */
        public boolean extended;
        /** Descriptor copied into new options on infinity builds. */
        public static CTokenSet.CTokenDesc defaultDesc;
        /**
         * Lets parseUnaryMinus and the additive pass of parseTokens treat a subtraction token with
         * no left operand as a minus sign, so '-5' parses in this mode as well.
         */
        public boolean infinite;
        /**
         * Base descriptor for digit runs that carry no base marker. tokenize reads it only while
         * extended is also true.
         */
        public CTokenSet.CTokenDesc desc;

        /**
         * Cores other than CoreInfinity get every flag false and a null desc, which is the plain
         * parse with no base handling.
         */
        ParseOptions() {
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
                infinite = true;
                extended = true;
                desc = defaultDesc;
            }
        }

        /**
         * The CoreInfinity defaults from the constructor still apply; only bracketed is added on
         * top of them.
         */
        public static ParseOptions createBracketed() {
            ParseOptions opts = new ParseOptions();
            opts.bracketed = true;
            return opts;
        }

        /**
         * The same settings the parsing methods use when they are handed null options.
         */
        public static ParseOptions createDefault() {
            return new ParseOptions();
        }
    }

    /**
     * Receiver for notifyListener, which calls onNotify with this core as sender and the caller's
     * map unchanged.
     */
    public interface CalculationListener {
        void onNotify(Object sender, HashMap info);
        void onResult(ArrayList pairs);
    }

    // === Parse / eval events ===

    public interface CalculationObserver {
        /**
         * Callbacks for the stages of parsing and evaluating one expression. The observer is
         * stored by setListener and read back by getListener.
         */
        void onBegin(CObject.ParsedExpression expr, CalculationCoreBase callback);
        void onEnd(CObject.ParsedExpression expr, CalculationCoreBase callback);
        void onError(CObject.ParsedExpression expr, CalculationCoreBase callback);
        void onResult(EvalResult objResult, CalculationCoreBase callback);
        void onStep(CObject.ParsedExpression expr, CalculationCoreBase callback);
    }

    // === Operand storage for an expression ===

    public static class OperandSlot {
        /**
         * Holds one operand of an expression: an editor node, a label and a count. The core keeps
         * a list of these in operandSlots.
         */
        public int count;
        public CObject.ExpressionEditor node = null;
        public String label;
        public OperandSlot() { }
        /**
         * Wraps an existing editor node; count and label keep their defaults of 0 and null.
         */
        public OperandSlot(CObject.ExpressionEditor n) {
            node = n;
        }
    }

    // === Enums ===

    public enum CoreNum {
        /**
         * Number form for results. formatComplex switches to the angle form when the core is in
         * CoreNumPOLAR, even without an explicit polar conversion.
         */
        CoreNumREAL,
        CoreNumIMAG,
        CoreNumPOLAR;

        /**
         * Maps a stored ordinal back to a constant. An index such as -1 or 3 is out of range and
         * falls back to CoreNumREAL, so a bad saved value cannot throw.
         */
        public static CoreNum fromIndex(int index) {
            if (index >= 0 && index < CoreNum.values().length) {
                return CoreNum.values()[index];
            }
            return CoreNumREAL;
        }
    }

    public enum CoreDisplay {
        /**
         * Digit grouping choices for the display settings.
         */
        CoreDisplayNONE,
        CoreDisplayCOMMA,
        CoreDisplayDOT,
        CoreDisplaySPACE;

        /**
         * Ordinals 0 to 3 map directly to the four constants; any other index gives
         * CoreDisplayNONE.
         */
        public static CoreDisplay fromIndex(int index) {
            if (index >= 0 && index < CoreDisplay.values().length) {
                return CoreDisplay.values()[index];
            }
            return CoreDisplayNONE;
        }
    }

    public enum CoreExpMode {
        /**
         * Entry style for expressions.
         */
        CoreExpMATHPRINT,
        CoreExpCLASSIC;

        /**
         * An out-of-range index gives CoreExpMATHPRINT, the first constant.
         */
        public static CoreExpMode fromIndex(int index) {
            if (index >= 0 && index < CoreExpMode.values().length) {
                return CoreExpMode.values()[index];
            }
            return CoreExpMATHPRINT;
        }
    }

    public enum CoreAngleUnit {
        /**
         * Angle unit for trigonometry and display. formatComplex converts a printed angle only for
         * CoreAngleUnitDEG; radians and gradians show the angle as it comes back.
         */
        CoreAngleUnitRAD,
        CoreAngleUnitDEG,
        CoreAngleUnitGRA;

        /**
         * An out-of-range index gives CoreAngleUnitRAD, the same unit resetDefaults starts with.
         */
        public static CoreAngleUnit fromIndex(int index) {
            if (index >= 0 && index < CoreAngleUnit.values().length) {
                return CoreAngleUnit.values()[index];
            }
            return CoreAngleUnitRAD;
        }
    }

    public enum CoreFxMode {
        /**
         * Graph function kind: function, parametric, polar or sequence.
         */
        CoreFxFUNC,
        CoreFxPAR,
        CoreFxPOL,
        CoreFxSEQ;

        /**
         * An out-of-range index gives CoreFxFUNC.
         */
        public static CoreFxMode fromIndex(int index) {
            if (index >= 0 && index < CoreFxMode.values().length) {
                return CoreFxMode.values()[index];
            }
            return CoreFxFUNC;
        }
    }

    public enum CoreNotation {
        /**
         * formatResult picks its number formatter from this: SCI trims the mantissa, ENG uses
         * exponents that are multiples of three, FRAC turns on fraction output, and NOR uses the
         * significant-digit form.
         */
        CoreNotationNOR,
        CoreNotationSCI,
        CoreNotationENG,
        CoreNotationFRAC;

        /**
         * An out-of-range index gives CoreNotationNOR.
         */
        public static CoreNotation fromIndex(int index) {
            if (index >= 0 && index < CoreNotation.values().length) {
                return CoreNotation.values()[index];
            }
            return CoreNotationNOR;
        }
    }

    public enum CalcMode {
        /**
         * Calculator modes keyed by explicit values 1 to 11, which are one more than their
         * ordinals.
         */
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

        /**
         * The explicit value passed to the constructor, read back by getValue.
         */
        private int intValue;
        CalcMode(int intValue) {
            this.intValue = intValue;
        }

        /**
         * Looks a mode up by its value. Zero or a negative value maps to Mode_Calculator; a
         * positive value with no match, such as 12, returns null, so callers must handle null.
         */
        public static CalcMode fromValue(int mode) {
            if (mode <= 0) {
                mode = Mode_Calculator.getValue();
            }
            for (CalcMode value : CalcMode.values()) {
                if (value.getValue() == mode) {
                    return value;
                }
            }
            return null;
        }
        public int getValue() {
            return intValue;
        }
    }

    /**
     * Short names for the tokenizer status codes and the two error conditions the parsing code
     * uses most.
     */
    public static final CTokenSet.CTokenStatus TOKEN_SUCCESS = CTokenSet.CTokenStatus.CToken_SUCCESS;
    public static final CTokenSet.CTokenStatus TOKEN_SYNTAX = CTokenSet.CTokenStatus.CToken_SYNTAX;
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;

    /**
     * Set false by initialize and not changed anywhere else in this class.
     */
    public boolean ready;
    /**
     * Graph window state. Xmin, Xmax, Tmin and the other window variables read and write its
     * fields through accessors created in initVariables.
     */
    public GraphingCore graphing;
    /**
     * Graph screen switches set by the mode commands (AxesOn/Off, GridOn/Off, PolarGC/RectGC) and
     * saved with the configuration.
     */
    public static class GraphSettings
    {
        /**
         * Axes start on; grid, labels, points and polar coordinates start off.
         */
        public boolean axesOn = true;
        public boolean gridOn;
        public boolean labelsOn;
        public boolean pointsOn;
        public boolean polarGC;
    }

    /**
     * One settings object per core, created with the defaults above.
     */
    public GraphSettings graphSettings = new GraphSettings();
    /** Names of the lists shown in the list editor, in column order (SetUpEditor). */
    public ArrayList<String> editorLabels = new ArrayList<String>();
    /** Full (false) or G-T split screen (true). */
    public boolean splitScreen;
    /** Saved configuration slot kept for the UI. */
    public boolean optionFlag;
    /** The UI language (LocaleManager's index), saved with the configuration. */
    public int languageIndex;
    /**
     * Receiver for notifyListener. While it is null, notifications are dropped and notifyListener
     * returns false.
     */
    public CalculationListener listener;
    /**
     * Signature set in initialize to 64 'f' characters: every argument of a command using it is
     * kept as an unevaluated sub-expression. Program commands without an aliasCache entry use it
     * as well.
     */
    public String defaultCommand;
    /**
     * Reset to 0 by resetDefaults.
     */
    public int mode;
    /**
     * Reset to 1 by resetDefaults.
     */
    public int displayDigits;
    public CalcMode calcMode;
    public CoreNotation notation;
    public int precision;
    /**
     * Radians after resetDefaults. formatComplex converts the printed angle of a polar result only
     * when this is CoreAngleUnitDEG.
     */
    public CoreAngleUnit angleUnit;
    public CoreFxMode fxMode;
    public CoreDisplay display;
    public CoreNum coreNum;
    /**
     * Passed to formatResult as skipFraction. When true, FRAC notation no longer forces fraction
     * output and numbers go to the normal formatters.
     */
    public boolean exactMode;
    public boolean allowFraction;
    public CoreExpMode expMode;
    public boolean debugLog;
    public int resultIndex;
    /**
     * Number of program entries after populateMenu runs.
     */
    public int entryCount;
    /**
     * When true, tokenize skips spaces, tabs and newlines between tokens; when false, any of them
     * is a syntax error. It also decides whether spaces before a Menu label name are skipped.
     */
    public boolean skipSpaces;
    public int counter;
    public boolean modified;
    /**
     * Program list. Each map has Name and Desc keys. populateMenu fills it, registerFunction and
     * deleteProgram edit it, and setHistory can replace the whole list.
     */
    public ArrayList<HashMap> entries;
    public int maxDigits;
    /**
     * Used as the display precision by formatResult's last three formatters. resetDefaults sets
     * -1, which means no fixed digit count, so up to 12 significant digits are shown.
     */
    public int depthLimit;
    public int selectedIndex;
    public boolean autoSimplify;
    protected MCObject.ModeSettings mathContext;
    public boolean graphEnabled;
    protected ArrayList<OperandSlot> operandSlots;
    public int keyCount;
    protected ArrayList<HashMap> mapStack;
    public boolean locked;
    public boolean enabled;
    /**
     * Name to MCObject for the constants e, π and i. parseTokens copies the number out of an
     * entry, so the table's object is never itself a node result.
     */
    public HashMap constantTable;
    public boolean debugTrace;
    /**
     * Function name to its independent variable name; for example the Y names map to X and the
     * polar r names map to θ. An empty value means no fixed variable. createObject builds objects
     * only for names listed here.
     */
    public HashMap<String, String> aliases;
    public String formatText;
    /**
     * Token descriptor to the argument signature string parseArgs reads: 'f' keeps an argument
     * unevaluated, and '#' or 'v' parses it as a value. Filled in initialize.
     */
    protected HashMap aliasCache;
    /**
     * Passed as the grouping character when formatResult(ErrorValue) prints a single number.
     * initialize sets a space; a zero char turns grouping off.
     */
    public char decimalSeparator;
    /**
     * Program name to its ExpressionEditor. registerFunction adds entries, deleteProgram removes
     * them, and getProgram reads them, asking loadCodeText to load on a miss.
     */
    protected HashMap functionsByName;
    public int cursorPosition;
    public int selectionLength;
    public Context appContext;
    private CUtility.ValueCallback valueCallback;
    private CUtility.ArrayCallback arrayCallback;
    /**
     * Set by setEchoDisabled and reported by isNormal.
     */
    private boolean echoDisabled;
    /**
     * Written by setLastMessage and read by getCurrentName.
     */
    protected String currentName;
    public boolean ownsState;
    /**
     * Name to a stack of VariableObjects whose last element is the current binding. findVariable
     * reads the top and popVariable removes it; defineVariable, saveVariable and the getOrCreate
     * methods put a new one-element stack.
     */
    public HashMap<Object, Object> variables;
    protected int nestingLevel;
    /**
     * For the sequence names u, v and w: a map giving the name of the minimum-index variable
     * (MinVarName) and of the variable holding the value at that index (MinValName).
     */
    public HashMap<Object, Object> localValues;
    private CalculationObserver observer;
    /**
     * Stored function definitions keyed by name. Each one is a ParseResult holding its source
     * editor, its parsed nodes and its bound variables.
     */
    public HashMap objects;
    private double lastValue;
    public HashMap<String, String> shortcutNames;
    public boolean postProcess;
    /**
     * The entry for a name is removed whenever a program with that name is registered or deleted.
     */
    public HashMap<Object, Object> bindings;
    private boolean silent;
    public String configFileName;
    private boolean verbose;
    /**
     * Warn level, written by setWarnLevel and read by getState.
     */
    public int state;
    String currentFunction;
    /**
     * Stop request flag; see requestStop and isRunning.
     */
    protected boolean running;
    public boolean formatted;
    protected String symbolName;
    /**
     * Shared token reader obtained from CTokenSet.getInstance, used by tokenize and to build the
     * implicit '*' token in parseTokens.
     */
    public CTokenSet tokenSet;
    /**
     * Name of the answer variable and of the result node evaluate adds. initialize changes it to
     * Res for CoreInfinity before initVariables registers the variable under it.
     */
    public String ansName = "Ans";

    // === Dispatch tables ===

    // per-token dispatch tables, indexed by token type or token description ordinal
    public MathOps.ObjectBinaryOp[] opcodeTable = new MathOps.ObjectBinaryOp[769];
    /**
     * Real-valued workers such as sine, by descriptor ordinal. keywordTable decides which step
     * runs, and that step takes its worker from here at the same index.
     */
    public ScalarFunction[] tokenTable = new ScalarFunction[769];
    /**
     * Complex-valued workers, such as square root and the logarithms, by descriptor ordinal.
     */
    public CoreOwner.ComplexOperation[] specialTable = new CoreOwner.ComplexOperation[769];
    /**
     * Library handlers by descriptor ordinal for tokens whose step is statFunctionStep,
     * operatorCallStep, one of the statistics command steps, or similar.
     */
    public CoreOwner.UnaryFunctionHandler[] functionSlots = new CoreOwner.UnaryFunctionHandler[769];
    /**
     * Indexed by token type ordinal rather than descriptor ordinal, which is why it is much
     * smaller than the other tables.
     */
    public CalculationStep[] shortcutTable = new CalculationStep[65];
    /**
     * Step to run for each descriptor. The matching worker, when there is one, sits in another
     * table at the same index.
     */
    public CalculationStep[] keywordTable = new CalculationStep[769];
    /**
     * Program statement handlers (If, For, While, Menu, Disp and others) by descriptor ordinal.
     */
    public IndexedCalculationStep[] symbolTable = new IndexedCalculationStep[769];

    public CalculationCoreBase() {
        // initialize must come first: it creates the maps, tables, entries, symbolIndex and
        // ansName. initVariables then registers the variables, including the answer variable under
        // ansName, and populateMenu adds the built-in programs through buildMap, which writes into
        // symbolIndex.
        initialize();
        initVariables();
        populateMenu();
    }

    // === Infrastructure ===

    public static void logWithInt(String logCategory, String prompt, int value, String format) {
        // Format strings use %@ and %ld placeholders, which are turned into %s and %d here. A
        // leading '*Core' (with or without a space after it) moves from the text into the log tag;
        // otherwise the tag is empty. Example: '*Core [%@] Error %d At Token %@' logs under
        // '*Core' as '[%s] Error %d At Token %s', filled with prompt, value and format in that
        // order.
        String module = "*Core";
        String formattedString = logCategory.replace("%@", "%s").replace("%ld", "%d");
        if (formattedString.startsWith("*Core")) {
            formattedString = formattedString.substring(formattedString.startsWith("*Core ") ? 6 : 5);
        } else {
            module = "";
        }
        Log.i(module, String.format(formattedString, prompt, value, format));
    }

    public static void logWithStrings(String logCategory, String element, String value) {
        // Same handling as logWithInt, but it fills two string arguments and converts only %@.
        String module = "*Core";
        String formattedString = logCategory.replace("%@", "%s");
        if (formattedString.startsWith("*Core")) {
            formattedString = formattedString.substring(formattedString.startsWith("*Core ") ? 6 : 5);
        } else {
            module = "";
        }
        Log.i(module, String.format(formattedString, element, value));
    }

    /** Groups digits by three on both sides of the decimal point; a zero separator leaves the text as is. */
    public static String insertSeparators(String numberStr, char decimalSeparator) {
        // initialize's default grouping character is a space, so '1234567' becomes '1 234 567'.
        if (decimalSeparator != 0) {
            StringBuilder numberSBuilder = new StringBuilder(numberStr);
            String newCharacter = String.format("%c", decimalSeparator);
            // The integer part ends at the first '.', or else at the exponent mark, or else at the
            // end of the text.
            int dotIndex = numberSBuilder.indexOf(".");
            if (dotIndex < 0) {
                dotIndex = numberSBuilder.length();
            }
            int dotIndex2 = numberSBuilder.indexOf("E");
            if (dotIndex2 < 0) {
                dotIndex2 = numberSBuilder.indexOf("e");
            }
            if (dotIndex2 < 0) {
                dotIndex2 = numberSBuilder.length();
            }
            // Walks left from the end of the integer part in steps of three. Inserting at a lower
            // index never moves the positions still to be visited. Example with ',': '1234567.5'
            // gets a mark at index 4 and then at 1, giving '1,234,567.5'.
            for (int i = Math.min(dotIndex, dotIndex2) - 3; i > 0; i -= 3) {
                // A mark right after a leading sign would give '-,123', so when position 1 is
                // reached and the first char is not a digit, grouping stops.
                if (i == 1) {
                    char firstChar = numberSBuilder.charAt(0);
                    if ('0' > firstChar || '9' < firstChar) {
                        break;
                    }
                }
                numberSBuilder.insert(i, newCharacter);
            }
            // The '.' and the exponent are located again because the integer grouping moved them.
            int dotIndex3 = numberSBuilder.indexOf(".");
            if (dotIndex3 < 0) {
                dotIndex3 = numberSBuilder.length();
            }
            int dotIndex4 = numberSBuilder.indexOf("E");
            if (dotIndex4 < 0) {
                dotIndex4 = numberSBuilder.indexOf("e");
            }
            if (dotIndex4 < 0) {
                dotIndex4 = numberSBuilder.length();
            }
            // Fraction digits are grouped left to right. Each later position is 4 further on
            // because of the char just inserted, and the exponent end moves by one per insert.
            // Example: '0.1234567' becomes '0.123,456,7'.
            for (int i2 = dotIndex3 + 4; i2 < dotIndex4; i2 += 4) {
                numberSBuilder.insert(i2, newCharacter);
                dotIndex4 += newCharacter.length();
            }
            numberStr = numberSBuilder.toString();
        }
        return numberStr;
    }

    /**
     * Delegates to MCObject for the message text of an error condition.
     */
    public static String errorMessage(CUtility.ErrorCondition errorCode) {
        return MCObject.errorMessage(errorCode);
    }

    // === Result formatting / display ===

    public static String formatFixed(String valueString, int precision) {
        // Text that does not parse becomes NaN, which %f prints as NaN. Example: ('3.14159', 2)
        // gives '3.14'.
        double value = Double.NaN;
        try {
            value = Double.parseDouble(valueString);
        } catch (NumberFormatException e) {
        }
        return String.format(Locale.US, fixedFormat('f', precision), value);
    }

    /** Builds a format pattern such as {@code %.4f}. */
    public static String fixedFormat(char specifier, int precision) {
        // Example: fixedFormat('E', 3) gives '%.3E', and fixedFormat('f', 2) gives '%.2f'.
        return String.format(Locale.US, "%c%c%d%c", '%', '.', precision, specifier);
    }

    /** Engineering notation: the exponent is a multiple of three. */
    public static String formatScientific(double value, int precision, char decimalSeparator) {
        double scaledValue;
        int exponent;
        int adjustedExp;
        double yCount;
        try {
            // Rounds to 12 significant digits first, so 0.30000000000000004 is handled as 0.3. If
            // the rounded text does not parse, the value is kept as it was.
            value = Double.parseDouble(String.format(Locale.US, "%.12G", value));
        } catch (Exception e) {
        }
        // Zero has no logarithm, so it is treated as exponent 0.
        if (Math.abs(value) != 0.0d) {
            scaledValue = Math.log10(Math.abs(value));
        } else {
            scaledValue = 0.0d;
        }
        int exponent2 = (int) Math.floor(scaledValue);
        if (scaledValue < 0.0d && exponent2 == 0) {
            exponent = -1;
        } else {
            exponent = exponent2;
        }
        // Reduces the exponent to its distance above the nearest lower multiple of three. Java's %
        // keeps the sign, so -4 % 3 is -1, which is corrected to 2. Example: 12345 has exponent 4
        // and step 1; 0.00012 has exponent -4 and step 2.
        int adjustedExp2 = exponent % 3;
        if (exponent < 0 && adjustedExp2 != 0) {
            adjustedExp = adjustedExp2 + 3;
        } else {
            adjustedExp = adjustedExp2;
        }
        String resultString = String.format(Locale.US, "%.12E", value);
        int expIndex = resultString.indexOf("E");
        // %.12E prints no 'E' only for NaN and infinity ('NAN', 'INFINITY'), and those are
        // returned as they are.
        if (expIndex < 0) {
            return insertSeparators(resultString, decimalSeparator);
        }
        // Moves the decimal point right by the step: for 12345 the mantissa 1.2345 times 10 gives
        // 12.345.
        double factor = 1.0d;
        for (int i = 0; i < Math.abs(adjustedExp); i++) {
            factor *= 10.0d;
        }
        String baseString = resultString.substring(0, expIndex);
        double yCount2 = Double.NaN;
        try {
            yCount = Double.parseDouble(baseString) * factor;
        } catch (NumberFormatException e2) {
            yCount = yCount2;
        }
        // Trailing zeros and then a bare '.' are cut from the fixed-point mantissa, so
        // '12.345000000000' becomes '12.345' and '120.000000000000' becomes '120'.
        String mantissaString = String.format(Locale.US, "%.12f", yCount);
        int endIndex = (mantissaString.length() - 1) - 1;
        while (endIndex >= 0 && mantissaString.charAt(endIndex) == '0') {
            endIndex--;
        }
        if (mantissaString.charAt(endIndex) == '.') {
            endIndex--;
        }
        // Reached only when nothing is left of the mantissa after trimming.
        if (endIndex < 0) {
            return insertSeparators(mantissaString, decimalSeparator);
        }
        String resultString2 = mantissaString.substring(0, endIndex + 1);
        // A precision of zero or more rounds the mantissa to that many decimals; -1 keeps the
        // trimmed text.
        if (precision >= 0) {
            resultString2 = formatFixed(resultString2, precision);
        }
        // The printed exponent is the multiple of three: 12345 gives '12.345E3' and 0.00012 gives
        // '120E-6'.
        return insertSeparators(String.format(Locale.US, "%sE%d", resultString2, Integer.valueOf(exponent - adjustedExp)), decimalSeparator);
    }

    public static String formatSignificant(double value, int precision, char decimalSeparator) {
        // The 12-digit form, used as it is when no precision is set.
        String normal = MCObject.formatNumber(value, 12);
        if (precision < 0) {
            return insertSeparators(normal, decimalSeparator);
        }
        double logAbs;
        if (Math.abs(value) != 0.0d) {
            logAbs = Math.log10(Math.abs(value));
        } else {
            logAbs = 0.0d;
        }
        // expDigits is the power of ten of the leading digit, for example -4 for 0.0001234 and 4
        // for 12345.678.
        int expDigits = (int) Math.floor(logAbs);
        if (logAbs < 0.0d) {
            // Below 1, E notation is used when the zeros after the point, |expDigits| - 1, would
            // not leave room for the digits. Example with precision 3: 0.0001234 has 3 such zeros,
            // more than 2, so it prints '1.234E-04'; 0.05 has 1 and prints '0.050'.
            if ((Math.abs(expDigits) - 1) > precision - 1) {
                return insertSeparators(String.format(Locale.US, fixedFormat('E', precision), value), decimalSeparator);
            }
            return insertSeparators(String.format(Locale.US, fixedFormat('f', Math.min(precision, 12 - expDigits)), value), decimalSeparator);
        }
        // From 10^10 upward E notation is used. Below that, the decimals are capped at 12 minus
        // the power, so with precision 2 the value 12345.678 prints '12345.68' before grouping.
        if (Math.abs(expDigits) > 9) {
            return insertSeparators(String.format(Locale.US, fixedFormat('E', precision), value), decimalSeparator);
        }
        return insertSeparators(String.format(Locale.US, fixedFormat('f', Math.min(precision, 12 - Math.abs(expDigits))), value), decimalSeparator);
    }

    public static String formatSciTrimmed(double value, int precision, char decimalSeparator) {
        try {
            // Same 12-significant-digit rounding as formatScientific.
            value = Double.parseDouble(String.format(Locale.US, "%.12G", value));
        } catch (Exception e) {
        }
        String resultString = String.format(Locale.US, "%.12E", value);
        int expIndex = resultString.indexOf("E");
        if (expIndex < 0) {
            return insertSeparators(resultString, decimalSeparator);
        }
        // Strips trailing zeros and then a bare '.' from the mantissa: '1.234500000000E+04' keeps
        // '1.2345'.
        int lastIndex = expIndex - 1;
        while (lastIndex >= 0 && resultString.charAt(lastIndex) == '0') {
            lastIndex--;
        }
        if (resultString.charAt(lastIndex) == '.') {
            lastIndex--;
        }
        if (lastIndex < 0) {
            return insertSeparators(resultString, decimalSeparator);
        }
        String mantissa = resultString.substring(0, lastIndex + 1);
        String expStr = resultString.substring(expIndex + 1);
        // Exponent text such as '+04' parses as 4; text that does not parse leaves 0.
        int expValue = 0;
        try {
            expValue = Integer.parseInt(expStr);
        } catch (NumberFormatException e) {
        }
        if (precision >= 0) {
            mantissa = formatFixed(mantissa, precision);
        }
        // Output for 12345 is '1.2345E4', or '1.23E4' with precision 2.
        return insertSeparators(String.format(Locale.US, "%sE%d", mantissa, Integer.valueOf(expValue)), decimalSeparator);
    }

    /**
     * Parses a stored function again and keeps the variables already bound to it.
     */
    public CUtility.ErrorCondition evaluateByName(String candidate, ParseOptions scratch) {
        return evaluateWithArgs(candidate, null, scratch);
    }

    public synchronized void setWarnLevel(int level) {
        this.state = level;
    }

    /**
     * Looks up a stored function, parses its source text again with the given options and binds
     * its variables. Returns TI_ERROR_UNDEFINED when no function or no non-empty source exists,
     * the parse error when parsing fails, and otherwise the result of resolveArguments.
     */
    public CUtility.ErrorCondition evaluateWithArgs(String token, ArrayList args, ParseOptions scratch) {
        Object fnDefinition = this.objects.get(token);
        if (fnDefinition == null || !(fnDefinition instanceof CObject.ParseResult)) {
            return CUtility.ErrorCondition.TI_ERROR_UNDEFINED;
        }
        CObject.ParseResult other = (CObject.ParseResult) fnDefinition;
        CObject.ExpressionEditor editor = other.editor;
        if (editor == null || editor.getSourceText() == null || other.editor.getSourceText().length() <= 0) {
            return CUtility.ErrorCondition.TI_ERROR_UNDEFINED;
        }
        CUtility.ErrorCondition parseStatus = parseExpression(other, other.editor, scratch);
        if (parseStatus != SUCCESS) {
            return parseStatus;
        }
        // The existing variable list is copied, because resolveArguments clears target.variables
        // before adding the arguments back; a stored binding such as (X,Y) is therefore kept.
        if (other.variables != null && args == null) {
            args = new ArrayList(other.variables);
        }
        return resolveArguments(args, token, other);
    }

    public synchronized void setEchoDisabled(boolean checkSyntax) {
        this.echoDisabled = checkSyntax;
    }

    /**
     * Fills message (display form) and hint (the plain form, made with the approx flag) of an
     * ErrorValue, by value kind: error text, 'Done' when there is no value, numbers, strings,
     * matrices, lists and dictionaries. A null argument is ignored.
     */
    public void formatResult(CObject.ErrorValue value) {
        String digits;
        if (value == null) {
            return;
        }
        CUtility.ErrorCondition status = value.condition;
        // A failed evaluation shows the same error text in both fields.
        if (status != CUtility.ErrorCondition.TI_SUCCESS) {
            value.message = errorMessage(status);
            value.hint = value.message;
            return;
        }
        // A successful step with no value, such as a command, shows 'Done'.
        if (value.getValue() == null) {
            value.hint = "Done";
            value.message = value.hint;
            return;
        }
        // The zero char becomes formatResult's fixed-digit count, so no count is forced, and
        // decimalSeparator becomes the grouping char. Matrix and list elements below pass zero for
        // both, so they are never grouped.
        if (value.getValue().isReal()) {
            value.message = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, false);
            value.hint = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, true);
            return;
        }
        if (MCObject.isString(value.getValue())) {
            value.message = ((MCObject.MCString) value.getValue()).getString();
            value.hint = value.message;
            return;
        }
        // Cells are read row-major at row * columns + col. A 2x2 matrix of 1, 2, 3, 4 gives
        // message '[[1,2][3,4]]' and hint '[[1,2],[3,4]]'; only the hint puts commas between rows.
        if (MCObject.isMatrix(value.getValue())) {
            MCObject.MCMatrix matResult = (MCObject.MCMatrix) value.getValue();
            int numColumns = matResult.getColumns();
            int numRows = matResult.getRows();
            ArrayList rows = new ArrayList(numRows);
            ArrayList hints = new ArrayList(numRows);
            for (int row = 0; row < numRows; row++) {
                ArrayList cells = new ArrayList(numColumns);
                ArrayList hintCells = new ArrayList(numColumns);
                for (int col = 0; col < numColumns; col++) {
                    cells.add(formatComplex((matResult.getElements().get((row * numColumns) + col)).Number, value.tokenDesc, value.position, (char) 0, (char) 0, false));
                    hintCells.add(formatComplex(((MCObject) matResult.getElements().get((row * numColumns) + col)).Number, value.tokenDesc, value.position, (char) 0, (char) 0, true));
                }
                rows.add(String.format("[%s]", TextUtils.join(",", cells)));
                hints.add(String.format("[%s]", TextUtils.join(",", hintCells)));
            }
            value.message = String.format("[%s]", TextUtils.join("", rows));
            value.hint = String.format("[%s]", TextUtils.join(",", hints));
            return;
        }
        // Lists print as '{1, 2, 3}'; linked objects are formatted the same way.
        if (MCObject.isListLike(value.getValue()) || MCObject.isLinkedObject(value.getValue())) {
            MCObject.MCList listResult = (MCObject.MCList) value.getValue();
            int listSize = listResult.size2();
            ArrayList elements = new ArrayList(listSize);
            ArrayList hints2 = new ArrayList(listSize);
            for (int i = 0; i < listSize; i++) {
                elements.add(formatComplex(((MCObject) listResult.getItems().get(i)).Number, value.tokenDesc, value.position, (char) 0, (char) 0, false));
                hints2.add(formatComplex(((MCObject) listResult.getItems().get(i)).Number, value.tokenDesc, value.position, (char) 0, (char) 0, true));
            }
            value.message = String.format("{%s}", TextUtils.join(", ", elements));
            value.hint = String.format("{%s}", TextUtils.join(", ", hints2));
            return;
        }
        // Entries follow the dictionary's key order. items records the message length before each
        // entry and once more at the end: for a = 1 and b = 2 the message is 'a = 1, b = 2' and
        // items holds 0, 7 and 12.
        if (MCObject.isDictionary(value.getValue())) {
            MCObject.MCDictionary dictResult = (MCObject.MCDictionary) value.getValue();
            HashMap dict = dictResult.getDictionary();
            int dictSize = dictResult.getOrder().size();
            value.hint = "";
            value.message = "";
            value.items = new ArrayList(dictSize);
            for (int i2 = 0; i2 < dictSize; i2++) {
                if (i2 < dictSize - 1) {
                    digits = ", ";
                } else {
                    digits = "";
                }
                Object keyObj = dictResult.getOrder().get(i2);
                // Keys that are not strings print with an empty name.
                String key = keyObj instanceof String ? (String) keyObj : "";
                MCObject val = (MCObject) dict.get(keyObj);
                if (val != null) {
                    String entry = "";
                    String hint = "";
                    // For a real value the char argument becomes formatResult's digit count: char
                    // 12 for the message and char 11 for the hint.
                    if (val.isReal()) {
                        entry = formatComplex(val.Number, value.tokenDesc, value.position, '\f', (char) 0, false);
                        hint = formatComplex(val.Number, value.tokenDesc, value.position, (char) 11, (char) 0, true);
                    } else {
                        // Any other value is formatted by a recursive call on a wrapper that
                        // carries the same tokenDesc, so nested lists or matrices print in their
                        // usual form.
                        CObject.ErrorValue functionResult = new CObject.ErrorValue(new CObject(val, false));
                        functionResult.tokenDesc = value.tokenDesc;
                        formatResult(functionResult);
                        entry = functionResult.message;
                        hint = functionResult.hint;
                    }
                    value.items.add(Integer.valueOf(value.message.length()));
                    value.message += String.format("%s = %s%s", key, entry, digits);
                    value.hint += String.format("%s = %s%s", key, hint, digits);
                }
            }
            value.items.add(Integer.valueOf(value.message.length()));
            return;
        }
        // Any other kind is shown through its Number field, the same way as a real number.
        value.message = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, false);
        value.hint = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, true);
    }

    public synchronized void setLastMessage(String message) {
        this.currentName = message;
    }

    /**
     * Parses an already tokenized context. A context that starts with the PROGRAM command gets a
     * ParsedExpression; anything else, including an empty token list, gets a plain ParseResult.
     * Errors stay in the result's errorInfo, and a null context gives null.
     */
    public CObject.ParseResult parseToObject(CObject.ParseContext layout, ParseOptions scratch) {
        CObject.ParseResult result;
        if (layout == null) {
            return null;
        }
        if (scratch == null) {
            scratch = ParseOptions.createDefault();
        }
        if (layout.tokens.size() <= 0 || layout.tokens.get(0).type != CTokenSet.CTokenType.CTkType_ProgCommand || layout.tokens.get(0).desc != CTokenSet.CTokenDesc.CTk_PR_PROGRAM) {
            result = new CObject.ParseResult();
        } else {
            result = new CObject.ParsedExpression();
        }
        result.context = layout;
        // Error state is cleared first, because evaluate and the parse helpers stop as soon as
        // errorInfo shows a failure.
        result.errorInfo.reset();
        evaluate(result, layout, scratch, null);
        return result;
    }

    public synchronized void setVerbose(boolean dispatchMode) {
        this.verbose = dispatchMode;
    }

    /**
     * Tokenizes and parses source into a new ParseResult. The result is returned even when parsing
     * fails; its errorInfo then holds the condition, and its editor is set only on success.
     */
    public CObject.ParseResult createObjectFrom(CObject.ExpressionEditor source, ParseOptions scratch) {
        if (source == null) {
            return null;
        }
        if (scratch == null) {
            scratch = ParseOptions.createDefault();
        }
        CObject.ParseResult result = new CObject.ParseResult();
        parseExpression(result, source, scratch);
        return result;
    }

    public synchronized void setSilent(boolean dispatchMode) {
        this.silent = dispatchMode;
    }
    public int notationPrecision;
    public boolean enabledFlag;
    public boolean expFlag;
    public int defaultRows;
    public int defaultColumns;
    public boolean displayFlag;
    public ArrayList history;
    private boolean precise;
    private int depth;
    private boolean traceEnabled;
    private boolean flagU;
    private boolean flagV;
    protected String currentName2;

    // Parses a bracketed argument list; the signature string gives one kind per argument
    // ('#' or 'v' for a value, 'f' for a sub-expression kept unevaluated).
    public ArrayList parseArgs(CObject.ParseResult parseResult, CObject.ParseContext parseContext, CTokenSet.Token matrixToken,
            String sign, CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag,
            MutableIntPoint range, ParseOptions opts, Object extra) {
        // range gives the start and length of the tokens to read; on return its length covers
        // everything consumed through the closing mark. Each argument is read by parseTokens,
        // which stops on a comma or closer. An error before the first argument returns null; an
        // error later stops the loop and returns what was read, so callers check errorInfo rather
        // than the list.
        if (sign == null)
            sign = "";
        // endIndex is one past the last token that may be read.
        int startIndex = range.getX();
        int endIndex = range.getX() + range.getY();
        CTokenSet.Token currentToken = parseContext.tokens.get(startIndex);
        int offset = 0;
        // With an opener, at least one token must follow it; an opener at the very end of the
        // range is a syntax error.
        if (currentToken.type == CTokenSet.CTokenType.CTkType_Mark && currentToken.desc == beginDesc) {
            if (startIndex >= endIndex - 1) {
                if (debugLog) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                            new Object() {}.getClass().getEnclosingMethod().getName(), startIndex));
                }
                parseResult.setError(ERROR_SYNTAX, startIndex);
                return null;
            }
            offset = 1;
            // depth tells parseTokens that a closing mark ends an inner range instead of being
            // unmatched.
            if (beginDesc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen || beginDesc == CTokenSet.CTokenDesc.CTk_Mk_LstOpen ||
                    beginDesc == CTokenSet.CTokenDesc.CTk_Mk_MtrOpen)
                parseResult.errorInfo.depth++;
        } else if (!flag) {
            // Without an opener the call is allowed only when flag is true; arguments are then
            // read starting at the first token of the range.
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
        // Each pass reads one argument starting at currentIndex and ends on the token that stopped
        // it.
        for (currentIndex = range.getX() + offset; currentIndex < endIndex; currentIndex++) {
            // subRange starts as all remaining tokens; parseTokens shrinks its length to what it
            // used.
            MutableIntPoint subRange = MutableIntPoint.createMutable(currentIndex,
                    endIndex - currentIndex);
            // Argument n takes sign[n]; arguments beyond the signature default to '#', a normal
            // value. With 'fv', argument 0 is kept as a sub-expression and argument 1 is parsed as
            // a value.
            char paramSign = (argList.size() < sign.length()) ? sign.charAt(argList.size()) : '#';
            if (paramSign == '#' || paramSign == 'v') {
                arg = parseTokens(parseResult, parseContext, subRange, opts, extra);
            } else if (paramSign == 'f') {
                CObject.ParseResult subResult = new CObject.ParseResult();
                subResult.getErrorInfo().reset();
                // The copied error info carries the caller's depth, so a closer inside the
                // argument is still seen as nested.
                subResult.getErrorInfo().copyFrom(parseResult.errorInfo);
                CObject value = parseTokens(subResult, parseContext, subRange, opts, extra);
                // A lone value or token produces no node, so a node is made for it; a plain value
                // is wrapped in a Value token carrying that value.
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
                // An argument that left no node at all is reported as a syntax error at the
                // calling token.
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
                // The sub-result gets its own context holding just this argument's tokens, without
                // the comma or closer that ended it, and it shares the caller's editor and owner.
                subResult.context = new CObject.ParseContext();
                subResult.editor = parseResult.editor;
                WeakReference<Object> owner = parseResult.weakOwner;
                if (owner != null && owner.get() != null) {
                    subResult.weakOwner = new WeakReference<>(parseResult.weakOwner.get());
                } else {
                    subResult.weakOwner = null;
                }
                int i = subRange.getX() + subRange.getY();
                // When the range ends before the end of the token list, the last token is the
                // delimiter and is left out; otherwise the count is clamped to the list size.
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
            // currentIndex moves to the token that stopped the argument; when that token is a
            // comma, the loop's increment steps over it.
            if (subRange.getX() + subRange.getY() - 1 != 0) {
                currentIndex = subRange.getX() + subRange.getY() - 1;
            }
            if (currentIndex >= endIndex) {
                break;
            }
            CTokenSet.Token endToken = parseContext.tokens.get(currentIndex);
            // Parsing stops at the closing mark or an end of expression. Only parenthesis, list
            // and matrix closers decrement depth, matching the increment made for their
            // openers.
            if (endToken.type == CTokenSet.CTokenType.CTkType_Mark &&
                    (endToken.desc == endDesc || endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
                if (endToken.desc != CTokenSet.CTokenDesc.CTk_Mk_ParClose && endToken.desc != CTokenSet.CTokenDesc.CTk_Mk_LstClose &&
                        endToken.desc != CTokenSet.CTokenDesc.CTk_Mk_MtrClose)
                    break;
                parseResult.errorInfo.depth--;
                break;
            }
            arg = null;
        }
        // A MidPriFunct's left operand arrives in extra under 'AddLeft' and becomes argument 0,
        // ahead of those in the parentheses.
        if (extra != null && extra instanceof HashMap) {
            Object o = ((HashMap) extra).get("AddLeft");
            if (o != null)
                argList.add(0, o);
        }
        // The new length runs from the range start through the closing token. Example: for 'f ( 1
        // , 2 )' with the range starting at '(' (index 1), the loop ends on ')' at index 5 and the
        // length becomes 5.
        range.setY((currentIndex >= endIndex ? currentIndex - 1 : currentIndex) - range.getX() + 1);
        return argList;
    }

    /**
     * The flag is accepted but not stored.
     */
    public synchronized void setInterruptible(boolean interruptible) {}

    /**
     * Builds one call node for the function or list at index. parseArgs reads the arguments, the
     * node gets a NaN placeholder result that is also pushed to tokenList as the operand, and
     * index moves to the last consumed token. depth is the distance to the opener: 1 past a
     * function token (tokenize adds a '(' mark after it), 0 for a list. Returns true when the
     * caller must stop here.
     */
    public boolean parseFunction(CObject.ParseResult parseResult, CObject.ParseContext parseContext, String sign,
            CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag, ArrayList tokens,
            ArrayList tokenList, MutableInt index, int depth, int length, ParseOptions opts, Object extra) {
        CTokenSet.Token currentToken = (CTokenSet.Token) tokens.get(index.value);
        int start = index.value;
        // The token needs at least one token after it.
        if (start >= length - 1) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                        new Object() {}.getClass().getEnclosingMethod().getName(), index.value));
            }
            parseResult.setError(ERROR_SYNTAX, index.value);
            return true;
        }
        MutableIntPoint point = MutableIntPoint.createMutable(start + depth,
                length - start - depth);
        ArrayList arrayList = parseArgs(parseResult, parseContext, currentToken, sign, beginDesc, endDesc, flag, point, opts, extra);
        if (parseResult.errorInfo.condition != SUCCESS)
            return false;
        // The value is a NaN placeholder; parsing only records the node.
        CObject cObject = new CObject(MCObject.ofComplex(Complex.NAN), true);
        CObject.ExprNode node = CObject.ExprNode.createNode(currentToken, arrayList, cObject);
        // For a For loop an init node is added first, so it comes before the loop node in the
        // list.
        addForInit(parseResult, parseContext, node);
        parseResult.nodes.add(node);
        tokenList.add(cObject);
        // This is now the closer, or the comma or end mark on which the call ended; either of the
        // last two stops the caller.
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
        // Only arguments parsed with an 'f' signature char are ParseResults. A value argument or
        // an index out of range is a syntax error at the calling token, and null is returned.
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

    public synchronized void setListener(CalculationObserver observer) {
        this.observer = observer;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Keeps the given list object itself, so later changes made here are seen by the caller's list
     * as well.
     */
    public void setHistory(ArrayList history) {
        entries = history;
    }

    /**
     * Reads a matrix literal of bracketed rows, such as '[[1,2][3,4]]'. The outer opener is at
     * index, each row starts with beginDesc and is read by parseArgs, and reading ends at endDesc.
     * The cells become children of one ValueMatrix node in row-major order. Returns true to stop
     * the caller on an error, or when the rows end on a comma or end mark instead of the closer.
     */
    public boolean parseMatrix(CObject.ParseResult parseResult, CObject.ParseContext parseContext, String sign,
            CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag, ArrayList tokens,
            ArrayList tokenList, MutableInt index, int depth, int length, ParseOptions opts, Object extra) {
        CTokenSet.Token matrixToken = (CTokenSet.Token) tokens.get(index.value);
        // Needs room for an opener, at least one row and a closer.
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
        // Between rows, anything other than a row opener or the outer closer is a syntax error at
        // that token.
        while (i < length) {
            currentToken = (CTokenSet.Token) tokens.get(i);
            if (currentToken.type == CTokenSet.CTokenType.CTkType_Mark && currentToken.desc == endDesc) {
                index.value = i;
                break;
            }
            if (currentToken.type == CTokenSet.CTokenType.CTkType_Mark &&
                    currentToken.desc == beginDesc) {
                parseResult.errorInfo.depth++;
                MutableIntPoint point = MutableIntPoint.createMutable(i, length - i);
                ArrayList parseArgs = parseArgs(parseResult, parseContext, matrixToken, sign, beginDesc, endDesc, flag, point, opts, extra);
                // After a row, i points at the row's closer, and stepping one on reaches the next
                // row opener or the outer closer.
                if (parseResult.errorInfo.condition == SUCCESS && parseArgs != null) {
                    arrayList.add(parseArgs);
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
                return false;
            }
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s",
                        new Object() {}.getClass().getEnclosingMethod().getName(), matrixToken.text));
            }
            parseResult.setErrorToken(ERROR_SYNTAX, currentToken);
            return true;
        }
        // A literal with no rows is a syntax error.
        if (arrayList.size() <= 0) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d",
                        new Object() {}.getClass().getEnclosingMethod().getName(), index.value));
            }
            parseResult.setError(ERROR_SYNTAX, index.value);
            return true;
        }
        // The first row fixes the column count, and every other row must match it.
        int j = arrayList.get(0).size();
        int k = arrayList.size();
        CTokenSet.Token valueToken;
        try {
            // The node token is a copy of the opener retyped as a matrix value, so the shared
            // token in the context stays unchanged.
            valueToken = matrixToken.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            valueToken = null;
        }
        valueToken.type = CTokenSet.CTokenType.CTkType_Value;
        valueToken.desc = CTokenSet.CTokenDesc.CTk_ValueMatrix;
        CObject cObject = new CObject(new MCObject.MCMatrix(k, j, k * j), true);
        CObject.ExprNode node = CObject.ExprNode.createNode(valueToken, null, cObject);
        for (ArrayList arrayList2 : arrayList) {
            // Example: '[[1,2][3]]' fails here with TI_ERROR_INVALID_DIM.
            if (arrayList2.size() != j) {
                if (debugLog) {
                    Log.i("*Core", String.format("[%s] Error INVALID DIM At Token Index %d",
                            new Object() {}.getClass().getEnclosingMethod().getName(), index.value));
                }
                parseResult.setError(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM, index.value);
                return true;
            }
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

    /**
     * Like parseFunction, but for commands whose arguments may be left out. A command at the end
     * of the range, or followed directly by an end mark, gets an empty argument list; otherwise
     * parseArgs reads the arguments with flag true, so no opener is needed. Unlike parseFunction,
     * no For init node is added.
     */
    public boolean parseUnaryCall(CObject.ParseResult parseResult, CObject.ParseContext parseContext, String sign,
            CTokenSet.CTokenDesc beginDesc, CTokenSet.CTokenDesc endDesc, boolean flag, ArrayList tokens,
            ArrayList tokenList, MutableInt index, int offset, int length, ParseOptions opts, Object extra) {
        CTokenSet.Token currentToken = (CTokenSet.Token) tokens.get(index.value);
        MutableIntPoint point = MutableIntPoint.createMutable(index.value + offset,
                length - index.value - offset);
        ArrayList argList;
        if (index.value >= length - 1) {
            argList = new ArrayList<>();
        } else {
            CTokenSet.Token token = (CTokenSet.Token) ((index.value + 1 < length) ? tokens.get(index.value + 1) : null);
            if (token != null && token.type == CTokenSet.CTokenType.CTkType_Mark && token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                argList = new ArrayList<>();
                // A length of 0 leaves index on the command itself, so the end mark after it is
                // seen by the caller next.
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
     * Returns the current binding for name, or creates one: a NaN value with status
     * CVariable_UserAwaiting, which popVariable treats as removable. A new variable is put as a
     * fresh one-element stack.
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

    /**
     * List counterpart for names that start with the list prefix; a new variable starts as an
     * empty MCList.
     */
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
        // Reads forward from index. Each minus flips the sign; in infinite mode a subtraction
        // token is also taken as a minus, through a copy retyped as CTk_Op_Minus. Any other
        // operator, a non-operand, or an operand with no value gives null. On return index is at
        // the operand. Example: '- - 5' returns the 5 object unchanged and adds no node.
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
                // An even number of minus signs leaves the operand as it is.
                if (sign.value >= 0) {
                    return operand;
                }
                // The negation is computed at once with MathOps.negate, so '- 5' returns a new
                // object holding -5 together with a node whose child is the 5.
                MCObject value = MathOps.negate(operand.getValue());
                CObject val = new CObject(value, true);
                CObject.ExprNode node = CObject.ExprNode.createNode(currentToken, new ArrayList<>(Collections.singletonList(operand)), val);
                parseResult.nodes.add(node);
                return val;
            }
        }
        // Running out of tokens leaves index on the last one and returns null.
        if (index.value >= operands.size())
            index.value = operands.size() - 1;
        return null;
    }

    public synchronized double getLastValue() {
        return lastValue;
    }

    /**
     * Reports the flag set by setEchoDisabled.
     */
    public synchronized boolean isNormal() {
        return echoDisabled;
    }

    public synchronized String getCurrentName() {
        return currentName;
    }

    public synchronized boolean isFlagV() {
        return flagV;
    }

    /** True while Input or Prompt waits for a value (setSilent). */
    public synchronized boolean isFlagU() {
        return silent;
    }

    public synchronized boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Registers a variable as a new one-element stack, replacing any earlier stack for the name.
     */
    protected void defineVariable(String name, MCObject value) {
        CObject.VariableObject varObject = new CObject.VariableObject(name, value, true);
        ArrayList<CObject.VariableObject> arrList = new ArrayList<>(1);
        arrList.add(varObject);
        variables.put(name, arrList);
    }
    protected MCObject.ModeSettings m_Settings;
    public ArrayList listeners;
    public int level;
    public boolean loaded;
    public Context context;

    /**
     Single flag passed along while evaluating nodes.
     */
    public static class FlagState {

        /**
         * Starts false and returns to false on reset.
         */
        public boolean flag;

        public FlagState() {
            reset();
        }

        public static FlagState create() { return new FlagState(); }

        public void reset() { flag = false; }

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
        // Nodes from an earlier parse are dropped, and the result records this core weakly as its
        // owner.
        parseResult.nodes.clear(); parseResult.owner = new WeakReference<>(this);
        // nRange covers all tokens at first; parseTokens cuts its length down to the first
        // statement, up to and including the token that ended it.
        MutableIntPoint nRange = MutableIntPoint.createMutable(0, parseContext.tokens.size());
        
        int nCount = parseContext.tokens.size(); CObject objEval = null;
        // nCount only bounds the loop; it ends early once the range reaches the last token.
        for (int nLoop = 0; nLoop < nCount; nLoop++) {
                        // check if init has errors
            parseResult.errorInfo.depth = 0; objEval = parseTokens(parseResult, parseContext, nRange, parseOptions, userData);
            // Any parse error ends the whole evaluation. depth is reset before each statement, so
            // bracket counting never carries over from one statement to the next.
            if (parseResult.errorInfo.condition != SUCCESS) return null;
            // An Ans node is considered when the statement produced a value, or whenever the
            // result is not in ready state.
            if (objEval != null || !parseResult.isReady()) {
                // check if formula is Prog Static Cmd or Prog Cmd, if yes, don't add Ans
                boolean addAns = true;
                if (parseResult.isReady()) {
                    ExprNode exprNode = null;
                    if (parseResult.nodes.size() > 0) exprNode = parseResult.nodes.get(parseResult.nodes.size() - 1);
                    CObject lastToken = exprNode.token;
                    if (lastToken != null && (lastToken.type == CTkType_ProgCommand || lastToken.type == CTkType_ProgStaticCmd)) addAns = false;
                }
                if (addAns) {
                                // adds Ans entry for the result to node storage
                    Token token = Token.create(ansName, CTkType_Value, CTk_Result, IntPoint.of(0, 0));
                    // The Ans node is added only when options were given and are not bracketed;
                    // with null options no Ans node is made.
                    if (parseOptions != null && !parseOptions.bracketed) {
                        // A plain value is wrapped so that every Ans node carries an ErrorValue;
                        // an existing ErrorValue has its message and hint cleared.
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
            // The next statement starts right after the token that ended this one.
            nRange.setX(nRange.getX() + nRange.getY()); nRange.setY(nCount - nRange.getX());
            // In ready state the end mark just passed is kept as a node of its own, marking the
            // boundary between statements.
            if (parseResult.ready && (1 <= nRange.getX() && nRange.getX() - 1 < nCount)) {
                Token token = parseContext.tokens.get(nRange.getX() - 1);
                if (token.type == CTkType_Mark && token.desc == CTk_Mk_EndExp) parseResult.nodes.add(ExprNode.createNode(token, null, null));
            }
            // Consecutive end marks are skipped, so the next parse starts on the first other
            // token.
            for (int i = nRange.getX(); i < nCount; i++) {
                Token token = parseContext.tokens.get(i);
                if (token.type == CTkType_Mark && token.desc == CTk_Mk_EndExp) continue;
                nRange.setX(i); nRange.setY(nCount - nRange.getX()); break;
            }
        }
        // Keeps the options used with the result.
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
    protected HashMap supportedDescs;
    
    /**
     Y var function tokens supported by this core, for look-up of token entries.
     */
    protected HashMap yVarTable;
    
    /**
     Marks the first token that is not supported by this core with a version error.

     @param parseContext parser context holding the tokens to check.
     */
    public void validateTokens(ParseContext parseContext) {
        // The table is built on the first call and cached in supportedDescs; yVarTable is created
        // only here. Keys put twice, such as CTk_PR_Prgm and CTk_PR_End, change nothing.
        HashMap keywordTable = supportedDescs;
        if (keywordTable == null) {
            keywordTable = supportedDescs = new HashMap();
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
        // Y= function tokens are checked by their text and all others by descriptor. The first
        // token found in neither table gets TI_ERROR_VERSION at its source position, and the scan
        // stops there.
        for (int i = 0; i < parseContext.tokens.size(); i++) {
            Token token = parseContext.tokens.get(i); Object entry;
            if (token.type == CTkType_YVarFunct) entry = yVarTable.get(token.text);
            else entry = keywordTable.get(token.desc);
            if (entry != null) continue;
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
        // The core variable is built around the accessor, which is how variables like Xmin reach
        // fields of the graphing core.
        VariableObject obj = new VariableObject(name, MCCoreVar.create(value, name, complex), persist);
        ArrayList<VariableObject> pList = new ArrayList<VariableObject>(1); pList.add(obj);
        // Replaces any existing stack for the name with this single variable.
        variables.put(name, pList); obj.saveMode = mode;
    }
    
    /**
     * Resets the program list to the built-in programs. Each buildMap call also records the
     * program's raw resource id in symbolIndex under its name, so symbolIndex must already exist.
     */
    protected void populateMenu() {
            // reset dictionary
        entries.clear();
            // populate array entries
            entries.add(buildMap("Name", "QUAD_SOLVER", "Desc", "Quadratic Equation Solver", R.raw.quad_solver));
            entries.add(buildMap("Name", "SYS_EQN_XY_SOLVER", "Desc", "Linear Equations (X,Y) Solver", R.raw.sys_eqn_xy_solver));
            entries.add(buildMap("Name", "FIBO_GENERATOR", "Desc", "Fibonacci Numbers Generator", R.raw.fibo_generator));
            entries.add(buildMap("Name", "PRIME_CHECK", "Desc", "Test If a Number is a Prime or Not", R.raw.prime_check));
            entries.add(buildMap("Name", "PRIME_GENERATOR", "Desc", "Prime Numbers Generator", R.raw.prime_generator));
            entries.add(buildMap("Name", "NEXT_PRIME", "Desc", "Next Primes Generator", R.raw.next_prime));
        // Counts only the built-in entries added above.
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

            // Needs an operator that is not first, a range reaching past it, and a left operand
            // already buffered; otherwise it is a syntax error at the operator.
            if (currentIndex.value > 0 && nIndex > currentIndex.value && operands.size() > 0) {
            // The right operand is read from the token after the operator through parseUnaryMinus,
            // so '2 + -3' and '2 + - -3' both work.
            resultIndex.value = currentIndex.value + 1;
            MutableDouble inverted = new MutableDouble(1.0);
            
            CObject leftOperand = (CObject) operands.get(operands.size() - 1);
                // get right-operand
            CObject rightOperand = this.parseUnaryMinus(parseResult, tokens, resultIndex, inverted, parseOptions);
            // Both sides must be values. An operator followed by another operator, or by nothing,
            // fails here.
            if (leftOperand.getResult() == null || rightOperand == null || rightOperand.getResult() == null) {
                if (debugLog)
                    Log.i("*Core", String.format("[%s][%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), howInited, token.text));
                parseResult.setErrorToken(ERROR_SYNTAX, token);
                return true;
            }
            
            // The value is a NaN placeholder, since parsing only records the node. A non-success
            // Status on it would be reported as that error.
            MCObject result = MCObject.ofComplex(Complex.NAN);
            if (result.Status != SUCCESS.getCode()) {
                if (debugLog) Log.i("*Core", String.format("[%s] Operator Error %d At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), result.Status, token.text));
                parseResult.setErrorToken(CUtility.ErrorCondition.fromCode(result.Status), token);
                return true;
            }
            // The buffered left operand is replaced by the placeholder, so a chain folds left to
            // right: in '1 + 2 + 3' the second '+' takes the first one's result as its left side.
            operands.remove(operands.size() - 1); operands.add(new CObject(result, true));
            
            // attach result to the operator token to the node storage
                parseResult.nodes.add(ExprNode.createNode(token, new ArrayList<>(Arrays.asList(new CObject[]{leftOperand, rightOperand})), (CObject) operands.get(operands.size() - 1)));
            // currentIndex moves to the right operand, so the caller's loop continues after it.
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
        // Numbers with a zero imaginary part go straight to the real formatter at the end.
        if (Math.abs(result.getImaginaryPart()) != 0.0) {
            // The angle form is used for an explicit ToPolar conversion or in POLAR number mode.
            if (format_type == CTk_FO_ToPolar || coreNum == CoreNum.CoreNumPOLAR) {
                CalcResult.ComplexResult polr = ComplexFunctions.copy(result);
                // In degree mode the second part is scaled by 180/π, so an angle part of π/2
                // prints as 90; radians and gradians keep it as returned. If the call fails, the
                // rectangular form below is used.
                if (polr.getErrorCode() == SUCCESS.getCode() && (angleUnit == CoreAngleUnit.CoreAngleUnitDEG))
                    polr = new CalcResult.ComplexResult(new Complex(polr.getValue().getRealPart(), polr.getValue().getImaginaryPart() * 180 / Math.PI), polr.getErrorCode());
                if (polr.getErrorCode() == SUCCESS.getCode()) {
                    String strr = formatResult(polr.getValue().getRealPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox),
                    strl = formatResult(polr.getValue().getImaginaryPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox);
                    // CoreInfinity prints the parts around an angle sign; other cores print 'r
                    // e^(θi)'. The approx form drops the spaces.
                    return (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) ? (!isApprox) ? String.format(Locale.US, "%s \u2220 %s", strr, strl) : String.format(Locale.US, "%s\u2220%s", strr, strl) : (!isApprox) ? String.format(Locale.US, "%s e^(%si)", strr, strl) : String.format(Locale.US, "%se^(%si)", strr, strl);
                }
            }
            // Pure imaginary numbers print as 'i', '-i' or for example '2i'.
            if (Math.abs(result.getRealPart()) == 0.0) {
                        // only complex part display i instead of 1i
                if (result.getImaginaryPart() == 1.0) return "i"; else if (result.getImaginaryPart() == -1.0) return "-i";
                String strl = formatResult(result.getImaginaryPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox);
                return String.format(Locale.US, "%si", strl);
            } else {
                String strr = formatResult(result.getRealPart(), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox),
                strl = formatResult(Math.abs(result.getImaginaryPart()), format_type, precision, notation, exactMode, decimalSep, groupingSep, isApprox);
                // The imaginary magnitude is printed with ' + ' or ' − ' (U+2212) in front, so 3 -
                // 4i shows as '3 − 4i'.
                return (result.getImaginaryPart() > 0.0) ? String.format(Locale.US, "%s + %si", strr, strl) : String.format(Locale.US, "%s \u2212 %si", strr, strl);
            }
        }
        // decimalSep and groupingSep arrive at formatResult as its fixedDigits and separator, and
        // precision arrives as signMode.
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
        // Only 'f' arguments can be evaluated here. evaluate(ParseResult, FlagState) returns null
        // in this class, so it needs an overriding implementation.
        ParseResult subResult = getArgumentResult(nodeIndex, node, parseResult);
        if (subResult == null) return null; ErrorValue r = evaluate(subResult, errorObject);
        // A failed evaluation is copied to the caller at this node's token, and null is returned.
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
        // An index outside the node's children is a syntax error.
        if (node == null || node.getChildren().size() <= 0 || nodeIndex < 0 || node.getChildren().size() <= nodeIndex) {
            if (debugLog)
                logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
            parseResult.setErrorToken(ERROR_SYNTAX, node.token);
            return null;
        } else {
            CObject childObject = (CObject) node.getChildren().get(nodeIndex);
            // A sub-expression qualifies only if it holds exactly one node, as 'X' does; 'X+1' is
            // a syntax error.
            if (childObject instanceof ParseResult) {
                subResult = (ParseResult)childObject;
                if (subResult.nodes.size() != 1) {
                    if (debugLog)
                        logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
                    parseResult.setErrorToken(ERROR_SYNTAX, node.token); return null;
                }
                childObject = subResult.nodes.get(0);
                if (childObject instanceof ExprNode) {
                    ExprNode childNode = (ExprNode)childObject;
                    result = childNode.result;
                    // A node whose result is a variable object returns it directly; otherwise the
                    // node's token is checked next.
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
                // A variable token is resolved by name to its current binding. Any other child
                // gives null without an error.
                if (token.type == CTkType_Variable) return findVariable(token.text);
            }
            return null;
        }
    }

    /**
     @return The observer of this core.
     */
    public synchronized CalculationObserver getListener() { return this.observer; }
    /**
     * Cache for the callback getEvaluator builds.
     */
    private CUtility.ValueCallback errorInfo;
    private CUtility.ArrayCallback multiEvaluator;
    public int mode2;
    /**
     * Program name to raw resource id, filled by buildMap.
     */
    protected HashMap<String, Integer> symbolIndex;

    /**
     * Resolves an 'f' argument that is just the name of a Y= function, plain or sequence, to that
     * function's stored ParseResult. Anything else returns null, recording a syntax error only
     * when reportError is true.
     */
    public CObject.ParseResult evaluateToken(int index, CObject.ExprNode node, CObject.ParseResult result, boolean reportError, CalculationCoreBase.FlagState flags, Object context) {
        CObject.ParseResult argument = this.getArgumentResult(index, node, result);
        if (argument == null) {
            return null;
        } else {
            // The argument must be a single node, so a function used inside an expression, as in
            // 'Y1+1', does not match.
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
                    logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), node.token.text);
                }

                result.setErrorToken(ERROR_SYNTAX, node.token);
            }

            return null;
        }
    }

    /**
     * Builds a two-key map and records firstValue to index in symbolIndex, replacing any earlier
     * id for the same name.
     */
    HashMap buildMap(String firstKey, String firstValue, String secondKey, String secondValue, int index) {
        HashMap map = new HashMap<>();
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        this.symbolIndex.put(firstValue, index);
        return map;
    }

    /**
     * Returns true when it added a node. The init node reuses the loop node's children list, so
     * both nodes see the same arguments.
     */
    public boolean addForInit(CObject.ParseResult result, CObject.ParseContext context, CObject.ExprNode node) {
        // Only a program command token with the For loop descriptor qualifies.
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
     * Returns the value set by setDepth.
     */
    public synchronized int getRunState() {
        return this.depth;
    }

    /**
     * Sets flags on the context for each variable token named X, Y or Z in either form: X sets
     * changed, Y sets finished, Z sets cancelled. The flags are only ever set, never cleared.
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
     * Returns the program editor stored under name, asking loadCodeText to load it when it is not
     * cached; loadCodeText in this class loads nothing. A failure while reading or casting gives a
     * new editor whose text is 'PROGRAM:' plus the name instead of an exception.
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
     * Returns 1 when a variable X, Y or Z (either form) appears inside the parentheses of a left
     * function, and 0 otherwise. Example: 'sin(X)' gives 1, while 'X+sin(2)' gives 0 because the X
     * comes before any function.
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
                    // An end mark resets the tracking, so each statement is checked on its own.
                    if (context.tokens.get(i).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                        functionDepth = -1;
                        parenDepth = 0;
                    } else if (context.tokens.get(i).desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                        ++parenDepth;
                    } else if (context.tokens.get(i).desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose) {
                        --parenDepth;
                        // Closing the parenthesis that was opened at the function's level leaves
                        // the function.
                        if (functionDepth == parenDepth) {
                            functionDepth = -1;
                        }
                    }
                } else if (context.tokens.get(i).type == CTokenSet.CTokenType.CTkType_LeftFunction) {
                    // Only the outermost function is tracked; nested ones lie inside it anyway.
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

    /**
     * Returns a cached callback that evaluates a stored expression at one real value of a
     * variable; evaluateFunction hands it to the integrator. Each call sets the variable,
     * evaluates, and puts the old value back.
     */
    public CUtility.ValueCallback getEvaluator() {
        if (this.errorInfo == null) {
            this.errorInfo = new CUtility.ValueCallback() {
                @Override
                public CalcResult.RealResult evaluate(Object target, String variableName, double x, Object extra) {
                    if (target != null && target instanceof CObject.ParseResult) {
                        CObject.ParseResult expression = (CObject.ParseResult) target;
                        CalculationEvaluator evaluator = null;
                        // The expression's owning core is preferred; if it is gone or unset this
                        // core is used, which must be a CalculationEvaluator.
                        if (expression.weakOwner != null) {
                            evaluator = (CalculationEvaluator) expression.weakOwner.get();
                        }

                        if (evaluator == null) {
                            evaluator = (CalculationEvaluator) CalculationCoreBase.this;
                        }

                        CObject.VariableObject variable = null;
                        // The expression's first bound variable is used; without one, the variable
                        // is looked up or created by name.
                        if (expression.variables != null && expression.variables.size() > 0) {
                            variable = expression.variables.get(0);
                        }

                        if (variable == null) {
                            variable = evaluator.getOrCreateVariable(variableName);
                        }

                        // Saving and restoring keeps the sample value from staying in the user's
                        // variable after the call.
                        MCObject saved = variable.getValue();
                        variable.setValue(MCObject.ofReal(x));
                        CalculationCoreBase.FlagState defaultFlags = CalculationCoreBase.FlagState.create();
                        // A FlagState stored as the expression's owner is reused; otherwise fresh
                        // flags are passed.
                        CObject.ErrorValue outcome = evaluator.evaluate(expression, expression.owner != null && expression.owner instanceof CalculationCoreBase.FlagState ? (CalculationCoreBase.FlagState) expression.owner : defaultFlags);
                        variable.setValue(saved);
                        // A real result comes back with success. A failed evaluation gives NaN
                        // with its error code, and a successful result that is not real, such as a
                        // list, gives NaN with TI_ERROR_DATA_TYPE.
                        return outcome.getValue() != null && outcome.getValue().isRealValue() ? new CalcResult.RealResult(outcome.getValue().Number.getRealPart(), CalculationCoreBase.SUCCESS.getCode()) : (outcome.condition != CalculationCoreBase.SUCCESS ? new CalcResult.RealResult(Double.NaN, outcome.condition.getCode()) : new CalcResult.RealResult(Double.NaN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode()));
                    } else {
                        // A target that is not a parse result is reported as a data type error
                        // with +infinity.
                        return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
            };
        }

        return this.errorInfo;
    }

    /**
     * Formats one real number. desc may request a conversion (decimal, fraction, mixed fraction,
     * DMS, number base); otherwise notation and fixedDigits decide. signMode is read only for the
     * ToBase02 to ToBase16 run. skipFraction and a non-zero fixedDigits turn off fraction
     * notation, separator is the grouping char, and plainText chooses readable text over the
     * n/d(...) form.
     */
    public String formatResult(double value, CTokenSet.CTokenDesc desc, int signMode, CalculationCoreBase.CoreNotation notation, boolean skipFraction, char fixedDigits, char separator, boolean plainText) {
        // ToDec never gives a fraction: FRAC notation is downgraded, and the value falls through
        // to the number formatters.
        if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDec) {
            if (notation == CalculationCoreBase.CoreNotation.CoreNotationFRAC) {
                notation = CalculationCoreBase.CoreNotation.CoreNotationNOR;
            }
        } else if (desc != CTokenSet.CTokenDesc.CTk_FO_ToFrac && (notation != CalculationCoreBase.CoreNotation.CoreNotationFRAC || skipFraction || fixedDigits > 0)) {
            // Everything except ToFrac, and except FRAC notation with neither skipFraction nor
            // fixed digits, comes here; those two cases take the fraction code in the else branch.
            boolean found;
            if (desc == CTokenSet.CTokenDesc.CTk_FO_TomFrac) {
                MutableDouble numerator = new MutableDouble(value);
                MutableDouble denominator = new MutableDouble(1.0D);
                // toFraction works on the magnitude; a non-zero return means a fraction was found,
                // and numerator and denominator hold it.
                found = EquationSolver.toFraction(Math.abs(value), numerator, denominator) != 0;
                // On failure the value is retried after rounding to 13 significant digits; when
                // that works, the rounded value replaces the original for the sign test.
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
                    // A proper fraction prints as n/d(3,4) or, in plain text, '3 / 4', with a
                    // leading minus for negative values.
                    if (numerator.value < denominator.value) {
                        if (!plainText) {
                            return String.format(Locale.US, "%sn/d(%s,%s)", value < 0.0D ? "-" : "", MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                        }

                        return String.format(Locale.US, "%s%s / %s", value < 0.0D ? "- " : "", MCObject.formatNumber(numerator.value, 18), MCObject.formatNumber(denominator.value, 18));
                    }

                    // An improper fraction splits off its whole part: 7/2 gives whole 3 and
                    // numerator 1, printed as Un/d(3,1,2) or '3+1/2', and as '-(3+1/2)' when
                    // negative.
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
                // Prints degrees, minutes and seconds; the seconds are first rounded to 7 decimals
                // and then shown through formatNumber with 6 digits.
                found = EquationSolver.toDegreesMinutesSeconds(value, degrees, minutes, seconds) != 0;
                if (found) {
                    String secondsText = MCObject.formatNumber(Double.parseDouble(String.format(Locale.US, "%.7f", seconds.value)), 6);
                    String degreesText = MCObject.formatNumber(degrees.value, 18);
                    String minutesText = MCObject.formatNumber(minutes.value, 3);
                    return String.format(Locale.US, "%s\u00b0 %s' %s\"", degreesText, minutesText, secondsText);
                }
            } else if (desc != CTokenSet.CTokenDesc.CTk_FO_ToBIN) {
                // ToBIN, ToOCT and ToHEX print unsigned in bases 2, 8 and 16, and ToDEC falls
                // through to the decimal formatters. Each conversion is skipped for magnitudes
                // above the largest long, 9.223372036854776E18, so such values print in decimal
                // instead.
                if (desc != CTokenSet.CTokenDesc.CTk_FO_ToOCT) {
                    if (desc != CTokenSet.CTokenDesc.CTk_FO_ToDEC) {
                        if (desc != CTokenSet.CTokenDesc.CTk_FO_ToHEX) {
                            // For the ToBase02 to ToBase16 run, the base is the descriptor's
                            // distance from ToBase02 plus 2, so ToBase02 means base 2. A signMode
                            // of 1 or 2 asks for signed output.
                            if (CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal() <= desc.ordinal() && desc.ordinal() <= CTokenSet.CTokenDesc.CTk_FO_ToBase16.ordinal() && !(Math.abs(value) > 9.223372036854776E18D)) {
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
            // Fraction output. Unlike the mixed form, an improper fraction stays whole here: 7/2
            // prints as n/d(7,2) or '7 / 2'.
            MutableDouble numerator = new MutableDouble(value);
            MutableDouble denominator = new MutableDouble(1.0D);
            boolean found = EquationSolver.toFraction(Math.abs(value), numerator, denominator) != 0;
            // As with the mixed form, a failed attempt is retried on the value rounded to 13
            // significant digits.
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
        // No conversion applied: a non-zero fixedDigits wins, then SCI, then ENG, and otherwise
        // the significant-digit form. depthLimit is the precision for the last three.
        if (fixedDigits > 0) {
            text = MCObject.formatNumber(value, fixedDigits).replace("E+", "E");
        } else if (notation == CalculationCoreBase.CoreNotation.CoreNotationSCI) {
            text = formatSciTrimmed(value, this.depthLimit, separator);
        } else if (notation == CalculationCoreBase.CoreNotation.CoreNotationENG) {
            text = formatScientific(value, this.depthLimit, separator);
        } else {
            text = formatSignificant(value, this.depthLimit, separator);
        }

        // 'E+' is shortened to 'E' on every path, so '1.234E+04' shows as '1.234E04'.
        return text.replace("E+", "E");
    }

    /**
     * Cached callback like getEvaluator's, but it sets several variables at once from names and
     * complex values before a single evaluation.
     */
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

                        // Names and values are paired by position; extra entries in the longer
                        // array are ignored.
                        int count = Math.min(names.length, values.length);
                        CObject.VariableObject[] assigned = new CObject.VariableObject[count];
                        MCObject[] savedValues = new MCObject[count];

                        for (int i = 0; i < count; ++i) {
                            variable = evaluator.getOrCreateVariable(names[i]);
                            if (variable != null) {
                                assigned[i] = variable;
                                savedValues[i] = variable.getValue();
                                // A null value leaves that variable as it is, though it is still
                                // restored afterwards.
                                if (values[i] != null) {
                                    variable.setValue(MCObject.ofComplex(values[i]));
                                }
                            }
                        }

                        CalculationCoreBase.FlagState defaultFlags = CalculationCoreBase.FlagState.create();
                        CObject.ErrorValue outcome = evaluator.evaluate(expression, expression.owner != null && expression.owner instanceof CalculationCoreBase.FlagState ? (CalculationCoreBase.FlagState) expression.owner : defaultFlags);
                        // Restoring in reverse order matters when a name repeats: with names X, X
                        // the first saved value is the original one and is written last, so X ends
                        // as it began.
                        for (int i = count - 1; i >= 0; --i) {
                            if (assigned[i] != null) {
                                assigned[i].setValue(savedValues[i]);
                            }
                        }
                        // Same mapping as the single-variable callback: success for a real result,
                        // and NaN with the error or TI_ERROR_DATA_TYPE otherwise.
                        return outcome.getValue() != null && outcome.getValue().isRealValue() ? new CalcResult.RealResult(outcome.getValue().Number.getRealPart(), CalculationCoreBase.SUCCESS.getCode()) : (outcome.condition != CalculationCoreBase.SUCCESS ? new CalcResult.RealResult(Double.NaN, outcome.condition.getCode()) : new CalcResult.RealResult(Double.NaN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode()));
                    } else {
                        return new CalcResult.RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
            };
        }

        return this.multiEvaluator;
    }
    protected int configVersion;
    private CUtility.ValueCallback callback;
    private boolean suspended;
    public HashMap<Object, Object> cache;
    protected String activeName;

    // Handles a function operator: either defines a Y-variable function (F1/F2/F3) from the
    // following expression, or builds a store node from the parsed operand and the popped object.
    public boolean parseFunctionOperator(CObject.ParseResult result, CObject.ParseContext ctx, CTokenSet.Token token, ArrayList tokens, ArrayList tempTokens, MutableInt tokenIndex, MutableInt subExprEnd, int endIndex, ParseOptions options, Object extra) {
        // The operator's left side must already be buffered; without it the operator is a syntax
        // error.
        if (tempTokens.size() <= 0) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] Phase 1 FO Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value)));
            }
            result.setError(ERROR_SYNTAX, tokenIndex.value);
            return true;
        }
        // rhs is the item before the operator and is popped. If it is a Y= function token, the
        // text after the operator is a definition for that function.
        CObject rhs = (CObject) tempTokens.get(tempTokens.size() - 1);
        tempTokens.remove(tempTokens.size() - 1);
        CTokenSet.Token funcToken = (CTokenSet.Token) (rhs instanceof CTokenSet.Token ? rhs : null);
        // Definition path: the tokens after the operator up to the end of the range are parsed
        // into the function's own ParseResult, its source text is cut from the editor, and it is
        // stored with its parameter variables.
        if (funcToken != null && funcToken.type == CTokenSet.CTokenType.CTkType_YVarFunct) {
            result.errorInfo.depth++;
            int startOfArgs = tokenIndex.value;
            MutableIntPoint tempRange = MutableIntPoint.createMutable(startOfArgs + 1, endIndex - startOfArgs - 1);
            // Nothing after the operator is a syntax error.
            if (tempRange.getX() >= endIndex) {
                if (debugLog) {
                    Log.i("*Core", String.format("[%s] Phase 1 FO Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value)));
                }
                result.setError(ERROR_SYNTAX, tokenIndex.value);
                return true;
            }
            // createObject makes a fresh object for the name and replaces any object stored under
            // it.
            CObject.ParseResult expressionResult = createObject(funcToken.text);
            if (expressionResult.editor == null) {
                expressionResult.editor = new CObject.ExpressionEditor();
            }
            // The object starts empty, so no nodes or errors of an earlier definition remain.
            expressionResult.nodes.clear();
            expressionResult.errorInfo.reset();
            expressionResult.editor.setText("");
            parseTokens(expressionResult, ctx, tempRange, options, extra);
            // A parse failure of the definition is copied to the outer result.
            if (expressionResult.errorInfo.condition != SUCCESS) {
                result.errorInfo.copyFrom(expressionResult.errorInfo);
                // No half-compiled definition is left behind.
                expressionResult.nodes.clear();
                return true;
            }
            // An empty object stands in for the definition in the operand list.
            tempTokens.add(new CObject());
            int lastIndex = tempRange.getX() + tempRange.getY() - 1;
            tokenIndex.value = lastIndex;
            // When the definition ended on an end mark, the index steps back one, so the caller's
            // increment lands on that mark and ends the statement there.
            if (lastIndex < endIndex && ((CTokenSet.Token) tokens.get(lastIndex)).type == CTokenSet.CTokenType.CTkType_Mark
                    && ((CTokenSet.Token) tokens.get(tokenIndex.value)).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                tokenIndex.value--;
            }
            result.errorInfo.depth--;
            // Source positions run from the first token of the definition to the start of the
            // token that ended it; endIndex is reused here as a character position.
            int sourceStart = ctx.tokens.get(tempRange.getX()).span.getX();
            if (tempRange.getX() + tempRange.getY() - 1 < ctx.tokens.size()) {
                endIndex = ctx.tokens.get(tempRange.getX() + tempRange.getY() - 1).span.getX();
            }
            WeakReference<CObject.ExpressionEditor> weakTargetEditor = ctx.editorRef;
            if (weakTargetEditor != null && weakTargetEditor.get() != null) {
                expressionResult.editor.setText(ctx.editorRef.get().getSourceText().substring(sourceStart, endIndex));
                ArrayList parameters = new ArrayList<>();
                // F1 always gets x. For F2 and F3, any variable node adds x; under F2 a y node
                // adds y, and under F3 a y or z node adds both y and z. Other names get no
                // parameters. The order is x, y, z, so F2 defined from 'x+y' gets (x, y) and F2
                // from '5' gets none.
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
                if (usesX) {
                    parameters.add(getOrCreateVariable("\u200ax\u200a"));
                }
                if (usesY) {
                    parameters.add(getOrCreateVariable("\u200ay\u200a"));
                }
                if (usesZ) {
                    parameters.add(getOrCreateVariable("\u200az\u200a"));
                }
                // storeExpression keeps the text and binds the parameters; a failure is reported
                // at the operator token.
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
            // Store path: the expression after the operator is parsed, and its value is what gets
            // stored into rhs.
            result.errorInfo.depth++;
            int startOfArgs = tokenIndex.value;
            MutableIntPoint tempRange = MutableIntPoint.createMutable(startOfArgs + 1, endIndex - startOfArgs - 1);
            CObject tOperand0 = parseTokens(result, ctx, tempRange, options, extra);
            if (result.errorInfo.condition != SUCCESS) {
                return true;
            }
            if (tOperand0 != null) {
                tempTokens.add(tOperand0);
            }
            tokenIndex.value = tempRange.getX() + tempRange.getY() - 1;
            result.errorInfo.depth--;
            CTokenSet.Token storeToken = null;
            try {
                storeToken = token.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // The node is a copy of the operator retyped as a plain store, with children (value,
            // target), the same order the ordinary store gets in phase 7 of parseTokens.
            storeToken.desc = CTokenSet.CTokenDesc.CTk_FO_Store;
            ArrayList operands = new ArrayList<>(Arrays.asList(new CObject[]{tOperand0, rhs}));
            result.nodes.add(CObject.ExprNode.createNode(storeToken, operands, (CObject) tempTokens.get(tempTokens.size() - 1)));
            // As in the definition path, the index steps back off a comma or end mark so the
            // caller ends the statement on it.
            if (tokenIndex.value < ctx.tokens.size()) {
                CTokenSet.CTokenDesc desc = ctx.tokens.get(tokenIndex.value).desc;
                if (desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                    tokenIndex.value--;
                }
            }
        }
        return false;
    }
    public int skinMode;
    public int soundMode;
    public boolean graphFlag;

    // Restores the default core settings.
    public void resetDefaults() {
        // Factory settings of the core; initialize applies them once the graphing core exists.
        configFileName = "CoreConfig.dat";
        configVersion = 1;
        calcMode = CalcMode.Mode_Calculator;
        notation = CoreNotation.CoreNotationNOR;
        // -1 means no fixed precision, so the formatters print up to 12 significant digits.
        depthLimit = -1;
        angleUnit = CoreAngleUnit.CoreAngleUnitRAD;
        fxMode = CoreFxMode.CoreFxFUNC;
        display = CoreDisplay.CoreDisplayNONE;
        coreNum = CoreNum.CoreNumREAL;
        expMode = CoreExpMode.CoreExpMATHPRINT;
        skinMode = 1;
        enabledFlag = true;
        soundMode = 1;
        ownsState = false;
        // postProcess makes tokenize check every token against the supported set in
        // validateTokens.
        postProcess = VersionControl.featureEnabled;
        graphFlag = false;
        autoSimplify = false;
        allowFraction = false;
        mode = 0;
        mode2 = 0;
        displayDigits = 1;
    }
    protected MCObject.ModeSettings statusHandle;

    protected void initialize() {
        // The answer variable is called Res in the CoreInfinity core. initVariables registers it
        // under this name, so this must run first.
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity)
            this.ansName = "Res";

        /**graphing**/
        this.graphing = new GraphingCore();
        // The graphing core gets a weak back-reference, so it does not keep this core alive.
        if (this instanceof CalculationEvaluator)
            this.graphing.calcCore = new WeakReference<CalculationEvaluator>((CalculationEvaluator)this);

        resetDefaults();
        formatText = "CoreVariables.plist";

        this.tokenSet = CTokenSet.getInstance();
        this.skipSpaces = true;
        // A space as grouping character, so insertSeparators groups digits as '1 234 567'.
        this.decimalSeparator = ' ';

        this.statusHandle = new MCObject.ModeSettings();
        this.setEchoDisabled(false);
        this.lastValue = 0.015;
        this.flagU = false;
        this.ready = false;
        // The program list must exist before populateMenu runs from the constructor.
        this.entries = new ArrayList<HashMap>();

        // symbolIndex must exist before buildMap writes into it.
        this.symbolIndex = new HashMap<String, Integer>();
        this.bindings = new HashMap();
        this.functionsByName = new HashMap();
        this.debugLog = false;

        // clear out the per-token tables
        int loop;
        // New Java object arrays already hold null. The loop clears indexes 0 to 767 of the
        // 769-slot tables, and the next one 0 to 63 of the shortcut table.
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
            this.shortcutTable[loop] = null;
        }

        this.aliasCache = new HashMap<>();
        // 64 'f' characters: every argument of a command using this signature is kept as an
        // unevaluated sub-expression.
        this.defaultCommand = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";

        // arithmetic operators (+, -, *, /)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_Operator.ordinal()] = CalculationOperations.binaryOpStep;
        // Binary operators are found in two steps: shortcutTable, by token type, picks
        // binaryOpStep, which then takes the worker from opcodeTable by descriptor.
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Add.ordinal()] = MathOps.addOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Sub.ordinal()] = MathOps.subtractOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Mul.ordinal()] = MathOps.multiplyOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Div.ordinal()] = MathOps.divideOpInstance;

        // populate relationals (<, >, <=, >=)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_RelOperator.ordinal()] = CalculationOperations.binaryOpStep;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Great.ordinal()] = MathOps.greaterThanOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_GreatEqual.ordinal()] = MathOps.greaterEqualOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Less.ordinal()] = MathOps.lessThanOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_LessEqual.ordinal()] = MathOps.lessEqualOpInstance;

        // populate equality (=, !=)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_EquOperator.ordinal()] = CalculationOperations.binaryOpStep;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_Equal.ordinal()] = MathOps.equalityOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_NotEqual.ordinal()] = MathOps.toBooleanOpInstance;

        // populate bitops (AND, OR, XOR, SHL, SHR)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_BitOperator.ordinal()] = CalculationOperations.binaryOpStep;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_ANDBit.ordinal()] = MathOps.bitAndOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_ORBit.ordinal()] = MathOps.bitOrOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_XORBit.ordinal()] = MathOps.bitXorOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_SHLBit.ordinal()] = MathOps.shiftLeftOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_SHRBit.ordinal()] = MathOps.shiftRightOpInstance;

        // populate logic operators (and, or, xor)
        this.shortcutTable[CTokenSet.CTokenType.CTkType_LogicOperator.ordinal()] = CalculationOperations.binaryOpStep;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_AND.ordinal()] = MathOps.logicalAndOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_OR.ordinal()] = MathOps.logicalOrOpInstance;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_XOR.ordinal()] = MathOps.logicalXorOpInstance;

        // general values
        this.shortcutTable[CTokenSet.CTokenType.CTkType_Value.ordinal()] = CalculationOperations.valueEntryStep;
        this.shortcutTable[CTokenSet.CTokenType.CTkType_Variable.ordinal()] = CalculationOperations.variableLookupStep;

        this.shortcutTable[CTokenSet.CTokenType.CTkType_YVarFunct.ordinal()] = CalculationOperations.userFunctionStep;

        // trigonometric and hyperbolic functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = CalculationOperations.unaryFunctionStep;
        // Unary functions pair keywordTable's unaryFunctionStep with a worker: real-valued ones
        // sit in tokenTable and complex-valued ones in specialTable.
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = MathFunctions::sine;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = MathFunctions::cosine;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = MathFunctions::tangent;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = MathFunctions::arcSine;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = MathFunctions::arcCosine;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = MathFunctions::arcTangent;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = MathFunctions::hyperbolicSine;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = MathFunctions::hyperbolicCosine;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = MathFunctions::hyperbolicTangent;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = MathFunctions::arcSinh;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = MathFunctions::arcCosh;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = MathFunctions::arcTanh;

        // roots, logarithms and powers
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = MathFunctions::squareRoot;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = CalculationOperations.unaryFunctionStep;
        // Cube root: a real input uses Math.cbrt, so -8 gives -2; a complex input is raised to the
        // power 1/3.
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = z -> z.getImaginaryPart() == 0 ? new CalcResult.ComplexResult(new Complex(Math.cbrt(z.getRealPart()), 0.0), SUCCESS) : MathFunctions.power(z, new Complex(1.0 / 3.0, 0.0));
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = MathFunctions::complexLog;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = MathFunctions::complexLog10;

        // The two-argument logarithm runs through binaryOpStep and the opcode table instead of a
        // unary worker.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = CalculationOperations.binaryOpStep;
        this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = MathOps.complexFunctionFOpInstance;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = MathFunctions::complexExponential;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = CalculationOperations.unaryFunctionStep;
        this.specialTable[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = MathFunctions::tenToPowerOf;


        // functions taking an expression and a variable
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fMin.ordinal()] = CalculationOperations.integralOrSumStep;
        // 'fv' signature: the first argument is kept as an expression, the second is parsed as a
        // value (the variable), and any further ones default to values.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fMin, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fMax.ordinal()] = CalculationOperations.integralOrSumStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fMax, "fv");

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_nDeriv.ordinal()] = CalculationOperations.solveOrDeriveStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_nDeriv, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fnInt.ordinal()] = CalculationOperations.integralOrSumStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fnInt, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fSigma.ordinal()] = CalculationOperations.integralOrSumStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fSigma, "fv");

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_solve.ordinal()] = CalculationOperations.solveOrDeriveStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_solve, "fv");

        // populate the various LibraryFunction handlers
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = LibraryFunctions.abs;
        // Library functions use statFunctionStep, which takes its handler from functionSlots at
        // the same descriptor index.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = LibraryFunctions.round;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = LibraryFunctions.iPart;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = LibraryFunctions.fPart;
        // int( and floor( share the floor handler.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = LibraryFunctions.floor;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = LibraryFunctions.min;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = LibraryFunctions.max;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = LibraryFunctions.lcm;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = LibraryFunctions.gcd;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = LibraryFunctions.remainder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = LibraryFunctions.ceiling;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = LibraryFunctions.floor;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = LibraryFunctions.sign;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = LibraryFunctions.shift;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = LibraryFunctions.hypot;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = LibraryFunctions.conj;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = LibraryFunctions.real;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = LibraryFunctions.imag;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = LibraryFunctions.angle;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = LibraryFunctions.rand;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = LibraryFunctions.randInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = LibraryFunctions.randNorm;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = LibraryFunctions.randBin;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = LibraryFunctions.randIntNoRep;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = LibraryFunctions.sortA;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = LibraryFunctions.sortD;

        // dim( has its own step and no functionSlots handler.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_dim.ordinal()] = CalculationOperations.listValueStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = LibraryFunctions.fill;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_seq.ordinal()] = CalculationOperations.integralOrSumStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_seq, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = LibraryFunctions.cumSum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = LibraryFunctions.deltaList;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = LibraryFunctions.augment;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = LibraryFunctions.listToMatr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = LibraryFunctions.matrToList;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = LibraryFunctions.mean;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = LibraryFunctions.median;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = LibraryFunctions.sum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = LibraryFunctions.prod;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = LibraryFunctions.stdDev;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = LibraryFunctions.variance;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = LibraryFunctions.normalPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = LibraryFunctions.normalCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = LibraryFunctions.invNorm;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = LibraryFunctions.invT;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = LibraryFunctions.tPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = LibraryFunctions.tCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = LibraryFunctions.chiSquarePdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = LibraryFunctions.chiSquareCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = LibraryFunctions.fPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = LibraryFunctions.fCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = LibraryFunctions.binomPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = LibraryFunctions.binomCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = LibraryFunctions.poissonPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = LibraryFunctions.poissonCdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = LibraryFunctions.geometPdf;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = LibraryFunctions.geometCdf;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = LibraryFunctions.det;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = LibraryFunctions.identity;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = LibraryFunctions.randM;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = LibraryFunctions.ref;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = LibraryFunctions.rref;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = LibraryFunctions.rowSwap;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = LibraryFunctions.rowPlus;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = LibraryFunctions.mulRow;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = LibraryFunctions.mulRowPlus;

        // ANOVA uses the statistics command step instead of statFunctionStep.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = CalculationOperations.statsCommandStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = LibraryFunctions.anova;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = LibraryFunctions.not;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = LibraryFunctions.notBit;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = LibraryFunctions.twosComplement;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = CalculationOperations.binaryOpStep; this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = MathOps.divideOpInstance;         // same handler as plain division
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = LibraryFunctions.mixedFraction;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = CalculationOperations.binaryOpStep; this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = MathOps.complexFunctionDOpInstance;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = LibraryFunctions.nPr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = LibraryFunctions.nCr;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = CalculationOperations.binaryOpStep; this.opcodeTable[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = MathOps.reversedComplexFunctionOpInstance;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = LibraryFunctions.dayOfWeek;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_DMS.ordinal()] = CalculationOperations.dmsConversionStep;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = LibraryFunctions.rToPr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = LibraryFunctions.rToPTheta;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = LibraryFunctions.pToRx;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = LibraryFunctions.pToRy;

        // finance functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = LibraryFunctions.npv;
        // Finance functions run through operatorCallStep, with their handlers in functionSlots.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = LibraryFunctions.irr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = LibraryFunctions.bal;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = LibraryFunctions.sumPrn;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = LibraryFunctions.sumInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = LibraryFunctions.toNom;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = LibraryFunctions.toEff;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = LibraryFunctions.dbd;

        // drawing functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Line.ordinal()] = CalculationOperations.plotOneStep;

        // Tangent keeps its first argument as an expression ('f'); Shade keeps its first two
        // ('ff').
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Tangent.ordinal()] = CalculationOperations.plotTwoStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_Tangent, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Shade.ordinal()] = CalculationOperations.plotThreeStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_Shade, "ff");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Circle.ordinal()] = CalculationOperations.plotFourStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Text.ordinal()] = CalculationOperations.plotFiveStep;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Path.ordinal()] = CalculationOperations.plotSixStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Polygon.ordinal()] = CalculationOperations.plotSevenStep;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PtOn.ordinal()] = CalculationOperations.plotEightStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PtOff.ordinal()] = CalculationOperations.plotNineStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PtChange.ordinal()] = CalculationOperations.plotTenStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlOn.ordinal()] = CalculationOperations.plotElevenStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlOff.ordinal()] = CalculationOperations.plotTwelveStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlChange.ordinal()] = CalculationOperations.drawOneStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_PxlTest.ordinal()] = CalculationOperations.drawTwoStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ShadeNorm.ordinal()] = CalculationOperations.drawThreeStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Shade_t.ordinal()] = CalculationOperations.drawFourStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ShadeX2.ordinal()] = CalculationOperations.drawFiveStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ShadeF.ordinal()] = CalculationOperations.drawSixStep;

        // string functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_EquToString.ordinal()] = CalculationOperations.stringFunctionStep;
        // EquToString ('fv') keeps the equation as an expression; StringToEqu ('#f') parses its
        // first argument as a value and keeps the second as an expression.
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_EquToString, "fv");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_expr.ordinal()] = CalculationOperations.stringFunctionStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_toString.ordinal()] = CalculationOperations.stringFunctionStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_toString, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = LibraryFunctions.inString;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = LibraryFunctions.length;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = LibraryFunctions.substring;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_StringToEqu.ordinal()] = CalculationOperations.stringFunctionStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_StringToEqu, "#f");
        // end string functions


        // geometric functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = MCGeoFunction.triangleBuilder;
        // Geometry solvers use MCGeoFunction builders as their handlers.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = MCGeoFunction.rectangleBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = MCGeoFunction.squareBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = MCGeoFunction.parallelogramBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = MCGeoFunction.trapezoidBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = MCGeoFunction.circleBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = MCGeoFunction.ellipseBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = MCGeoFunction.sectorCircleBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = MCGeoFunction.sectorEllipseBuilder;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = MCGeoFunction.ringBuilder;
        // end geometric functions

        // chemistry functions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = LibraryFunctions.chemName;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = LibraryFunctions.chemAtomNum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = LibraryFunctions.chemGroupNum;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = LibraryFunctions.chemPeriod;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = LibraryFunctions.chemAtomMass;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = LibraryFunctions.chemMeltPt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = LibraryFunctions.chemBoilPt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = LibraryFunctions.chemMeltPtK;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = LibraryFunctions.chemBoilPtK;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = LibraryFunctions.chemMeltPtF;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = LibraryFunctions.chemBoilPtF;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = LibraryFunctions.chemDensity;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = LibraryFunctions.chemMolMass;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = LibraryFunctions.chemMassInfo;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = LibraryFunctions.chemMassIndex;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = LibraryFunctions.polySolve;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = LibraryFunctions.timeConvert;

        // dictionary handlers
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = LibraryFunctions.dictToList;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = LibraryFunctions.valueForKey;

        // operators written between their operands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = CalculationOperations.binaryOpStep; this.opcodeTable[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = MathOps.matrixSolveOpInstance;
        // Mid functions sit between their operands, and phase 2 of parseTokens builds their nodes;
        // these two take their workers from the opcode table.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = CalculationOperations.binaryOpStep; this.opcodeTable[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = MathOps.complexFunctionDOpInstance;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = LibraryFunctions.nPr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = LibraryFunctions.nCr;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = LibraryFunctions.convert;

        // operators written after their operand
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = CalculationOperations.unaryFunctionStep; this.specialTable[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = MathFunctions::reciprocal;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = CalculationOperations.unaryFunctionStep; this.specialTable[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = MathFunctions::square;
        // The cube is computed as a complex power with exponent 3.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = CalculationOperations.unaryFunctionStep; this.specialTable[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = z -> MathFunctions.power(z, new Complex(3.0, 0.0));
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = LibraryFunctions.percent;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = LibraryFunctions.factorial;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = LibraryFunctions.transpose;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = LibraryFunctions.degree;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = LibraryFunctions.radian;

        // store and format conversions
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_Store.ordinal()] = CalculationOperations.assignStep;
        // The To-conversions run through unaryOpStep; formatResult reads the same descriptors when
        // printing.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToDec.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToFrac.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_TomFrac.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToDMS.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToBIN.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToOCT.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToDEC.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToHEX.ordinal()] = CalculationOperations.unaryOpStep;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToPolar.ordinal()] = CalculationOperations.unaryOpStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_FO_ToRect.ordinal()] = CalculationOperations.unaryOpStep;

        // calculator commands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = CalculationOperations.oneVarStatsStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = LibraryFunctions.oneVarStats;
        // Statistics commands: the step handles arguments and results, and the handler in
        // functionSlots does the computation.
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = CalculationOperations.twoVarStatsStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = LibraryFunctions.twoVarStats;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = LibraryFunctions.medMed;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = LibraryFunctions.linRegAxb;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = LibraryFunctions.quadReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = LibraryFunctions.cubicReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = LibraryFunctions.quartReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = LibraryFunctions.linRegAbx;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = LibraryFunctions.lnReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = LibraryFunctions.expReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = LibraryFunctions.pwrReg;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = LibraryFunctions.logistic;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = CalculationOperations.regressionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = LibraryFunctions.sinReg;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = CalculationOperations.testOneStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = LibraryFunctions.zTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = CalculationOperations.testTwoStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = LibraryFunctions.tTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = CalculationOperations.testThreeStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = LibraryFunctions.twoSampZTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = CalculationOperations.testFourStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = LibraryFunctions.twoSampTTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = CalculationOperations.testFiveStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = LibraryFunctions.onePropZTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = CalculationOperations.testSixStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = LibraryFunctions.twoPropZTest;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = CalculationOperations.intervalOneStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = LibraryFunctions.zInterval;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = CalculationOperations.intervalTwoStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = LibraryFunctions.tInterval;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = CalculationOperations.intervalThreeStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = LibraryFunctions.twoSampZInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = CalculationOperations.intervalFourStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = LibraryFunctions.twoSampTInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = CalculationOperations.intervalFiveStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = LibraryFunctions.onePropZInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = CalculationOperations.intervalSixStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = LibraryFunctions.twoPropZInt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = CalculationOperations.testSevenStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = LibraryFunctions.chiSquareTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = CalculationOperations.testEightStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = LibraryFunctions.chiSquareGofTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = CalculationOperations.drawTwelveStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = LibraryFunctions.twoSampFTest;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = CalculationOperations.listSummaryStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = LibraryFunctions.linRegTTest;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = CalculationOperations.intervalSevenStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = LibraryFunctions.linRegTInt;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClrList.ordinal()] = CalculationOperations.listCommandStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor.ordinal()] = CalculationOperations.listCommandStep;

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
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest, "vvvvf");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt, "vvvvf");

        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_ClrList, this.defaultCommand);
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor, this.defaultCommand);

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_DelVar.ordinal()] = CalculationOperations.deleteVariablesStep;

        // mode settings
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Real.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_a_bi.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_reOi.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOn.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOff.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOn.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOff.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Degree.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Radian.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Fix.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Float.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Sci.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Eng.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Full.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_G_T.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Func.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Param.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pol.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Seq.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_RectGC.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_PolarGC.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_Bgn.ordinal()] = CalculationOperations.variableRefStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_End.ordinal()] = CalculationOperations.variableRefStep;

        // tvm solver
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = LibraryFunctions.tvmPmt;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = LibraryFunctions.tvmIPer;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = LibraryFunctions.tvmPV;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = LibraryFunctions.tvmN;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = CalculationOperations.operatorCallStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = LibraryFunctions.tvmFV;

        // drawing commands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClrDraw.ordinal()] = CalculationOperations.drawSevenStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Horizontal.ordinal()] = CalculationOperations.drawEightStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Vertical.ordinal()] = CalculationOperations.drawEightStep; // shares handler with Horizontal command

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_DrawF.ordinal()] = CalculationOperations.drawNineStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_DrawF, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_DrawInv.ordinal()] = CalculationOperations.drawNineStep; // shares handler with DrawF command
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_DrawInv, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_BGPhoto.ordinal()] = CalculationOperations.drawTenStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_BGPhotoFill.ordinal()] = CalculationOperations.drawElevenStep;

        // reset commands
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClearEntries.ordinal()] = CalculationOperations.clearCommandStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ClearAllLists.ordinal()] = CalculationOperations.clearCommandStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ResetAllRAM.ordinal()] = CalculationOperations.clearCommandStep;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_ResetDefault.ordinal()] = CalculationOperations.clearCommandStep;

        // program statements
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_PROGRAM.ordinal()] = CalculationOperations.defineHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_If.ordinal()] = CalculationOperations.ifHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Else.ordinal()] = CalculationOperations.loopEndHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ForInit.ordinal()] = CalculationOperations.storeHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ForLoop.ordinal()] = CalculationOperations.forStartHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_While.ordinal()] = CalculationOperations.whileCheckHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Repeat.ordinal()] = CalculationOperations.skipBlockHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Pause.ordinal()] = CalculationOperations.pauseHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Lbl.ordinal()] = CalculationOperations.noopHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Goto.ordinal()] = CalculationOperations.gotoHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ISCheck.ordinal()] = CalculationOperations.incDecHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_DSCheck.ordinal()] = CalculationOperations.incDecHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Menu.ordinal()] = CalculationOperations.menuHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_GraphStyle.ordinal()] = CalculationOperations.setWindowHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Prgm.ordinal()] = CalculationOperations.callProgramHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Input.ordinal()] = CalculationOperations.inputHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Prompt.ordinal()] = CalculationOperations.promptHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Disp.ordinal()] = CalculationOperations.dispHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_DispGraph.ordinal()] = CalculationOperations.graphHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_DispTable.ordinal()] = CalculationOperations.tableHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_Output.ordinal()] = CalculationOperations.plotPointHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_getKey.ordinal()] = CalculationOperations.currentTimeHandler;

        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ClrHome.ordinal()] = CalculationOperations.noneHandler;
        this.symbolTable[CTokenSet.CTokenDesc.CTk_PR_ClrTable.ordinal()] = CalculationOperations.outputHandler;

        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_PR_ForLoop, "vfff");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_PR_ISCheck, "vf");
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_PR_DSCheck, "vf");

        this.opcodeTable[CTokenSet.CTokenDesc.CTk_Op_MOD.ordinal()] = MathOps.quotientOpInstance;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = CalculationOperations.unaryFunctionStep; this.tokenTable[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = null; // NPr( worker not written yet

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fnIntX.ordinal()] = CalculationOperations.integralXStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fnIntX, "f");
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_fPi.ordinal()] = CalculationOperations.integralOrSumStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_LF_fPi, "fv");

        // angle, cross and dot
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = LibraryFunctions.angleSymbol;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = LibraryFunctions.cross;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = LibraryFunctions.dot;
        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = CalculationOperations.statFunctionStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = LibraryFunctions.correlation;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_LF_Percentile.ordinal()] = CalculationOperations.percentileStep;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = CalculationOperations.oneVarStatsStep; this.functionSlots[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = LibraryFunctions.inf1VarStats;

        this.keywordTable[CTokenSet.CTokenDesc.CTk_CMD_SolveEQN.ordinal()] = CalculationOperations.polyRootsStep;
        this.aliasCache.put(CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, "ffffff");

    }
    public ArrayList listNames;
    public boolean active;
    private String lastText;
    public HashMap functionsById;
    public String defaultVariable;
    String inputText;

    // Stores the source text of a user function and resolves it; cached parse data is dropped
    // when the text changes.
    public CUtility.ErrorCondition storeExpression(
            String expressionText, String functionId, ArrayList arguments) {
        Object existing = this.objects.get(functionId);
        CObject.ParseResult wrapper = null;
        if (existing instanceof CObject.ParseResult) {
            wrapper = (CObject.ParseResult) existing;
        }
        if (wrapper == null) {
            wrapper = new CObject.ParseResult();
            wrapper.name = functionId;
            this.objects.put(functionId, wrapper);
        }
        if (wrapper.editor == null) {
            wrapper.editor = new CObject.ExpressionEditor(expressionText);
            wrapper.nodes.clear();
            wrapper.errorInfo.reset();
        } else {
            if (wrapper.editor.getSourceText() != null && !expressionText.equals(wrapper.editor.getSourceText())) {
                wrapper.nodes.clear();
                wrapper.errorInfo.reset();
            }
            wrapper.editor.replaceText(expressionText);
        }
        return resolveArguments(arguments, functionId, wrapper);
    }

    // Sets up the graph window, statistics, table, list, matrix, sequence and finance variables,
    // the constants and the independent variable of each function name.
    protected void initVariables() {
        this.variables = new HashMap<>();
        this.constantTable = new HashMap<>();
        this.functionsById = new HashMap<>();
        this.aliases = new HashMap<>();
        this.localValues = new HashMap<>();
        this.objects = new HashMap();
        this.defaultVariable = "X";
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.xMin = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.xMin, 0.0d);
            }
        }, "Xmin", false, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.xMax = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.xMax, 0.0d);
            }
        }, "Xmax", false, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.yMin = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.yMin, 0.0d);
            }
        }, "Ymin", false, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.yMax = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.yMax, 0.0d);
            }
        }, "Ymax", false, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.getXRange(), 0.0d);
            }

            @Override
            public void set(Complex complex) {
            }
        }, "\u0394X", true, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.getYRange(), 0.0d);
            }

            @Override
            public void set(Complex complex) {
            }
        }, "\u0394Y", true, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.getXScale(), 0.0d);
            }

            @Override
            public void set(Complex complex) {
            }
        }, "ScrWidth", true, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.getYScale(), 0.0d);
            }

            @Override
            public void set(Complex complex) {
            }
        }, "ScrHeight", true, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.thetaMin = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.thetaMin, 0.0d);
            }
        }, "Tmin", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.thetaMax = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.thetaMax, 0.0d);
            }
        }, "Tmax", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.thetaStep = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.thetaStep, 0.0d);
            }
        }, "Tstep", false, true, CObject.CVariableSaveMode.CVariableSave_Default);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.polarMin = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.polarMin, 0.0d);
            }
        }, "\u03b8min", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.twoPi = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.twoPi, 0.0d);
            }
        }, "\u03b8max", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.degToRad = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.degToRad, 0.0d);
            }
        }, "\u03b8step", false, true, CObject.CVariableSaveMode.CVariableSave_Default);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.seqMin = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.seqMin, 0.0d);
            }
        }, "PlotStart", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.traceRangeDeg = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.traceRangeDeg, 0.0d);
            }
        }, "PlotEnd", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.seqStep = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.seqStep, 0.0d);
            }
        }, "PlotStep", false, true, CObject.CVariableSaveMode.CVariableSave_Default);
        defineVariable("\u2006n\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006x\u0305\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Sx\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03c3x\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u0233\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Sy\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03c3y\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006minX\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006maxX\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006minY\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006maxY\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03a3x\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03a3x\u00b2\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03a3y\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03a3y\u00b2\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03a3xy\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006a\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006b\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006c\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006d\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006e\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006r\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006r\u00b2\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006R\u00b2\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006P\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006z\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006t\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006\u03c7\u00b2\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006F\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006df\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006P\u0302\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006P\u0302\u2081\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006P\u0302\u2082\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006s\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006x\u0305\u2081\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006x\u0305\u2082\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Sx\u2081\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Sx\u2082\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Sxp\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006n\u2081\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006n\u2082\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006lower\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006upper\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006x\u2081\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006y\u2081\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006x\u2082\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006y\u2082\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006x\u2083\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006y\u2083\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Q\u2081\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Med\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006Q\u2083\u2006", MCObject.ofReal(0.0d));
        CObject.VariableObject variableObject = new CObject.VariableObject("TblStart", MCObject.ofReal(0.0d), true);
        this.variables.put("TblStart", new ArrayList<>(Collections.singletonList(variableObject)));
        variableObject.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        CObject.VariableObject variableObject2 = new CObject.VariableObject("\u0394Tbl", MCObject.ofReal(1.0d), true);
        this.variables.put("\u0394Tbl", new ArrayList<>(Collections.singletonList(variableObject2)));
        CObject.VariableObject variableObject3 = new CObject.VariableObject("TblInput", new MCObject.MCList(), true);
        this.variables.put("TblInput", new ArrayList<>(Collections.singletonList(variableObject3)));
        for (int i = 48; i <= 57; i = (char) (i + 1)) {
            String format = String.format("Str%c", new Object[]{Character.valueOf((char) i)});
            this.variables.put(format, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(format, new MCObject.MCString(""), true))));
        }
        List names = Arrays.asList(new String[]{"L\u2081", "L\u2082", "L\u2083", "L\u2084", "L\u2085", "L\u2086"});
        this.listNames = new ArrayList<>(names);
        for (int i2 = 0; i2 < names.size(); i2++) {
            String str = (String) names.get(i2);
            this.variables.put(str, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(str, new MCObject.MCList(), true))));
        }
        this.variables.put("RESID", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("RESID", new MCObject.MCList(), true))));
        this.variables.put("\u029fRESID", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u029fRESID", new MCObject.MCList(), true))));
        for (int i3 = 65; i3 <= 74; i3 = (char) (i3 + 1)) {
            String format2 = String.format("[%c]", new Object[]{Character.valueOf((char) i3)});
            this.variables.put(format2, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(format2, new MCObject.MCMatrix(0, 0), true))));
        }
        for (int i4 = 65; i4 <= 90; i4 = (char) (i4 + 1)) {
            String format3 = String.format("%c", new Object[]{Character.valueOf((char) i4)});
            this.variables.put(format3, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(format3, MCObject.ofReal(0.0d), true))));
        }
        CObject.VariableObject variableObject4 = new CObject.VariableObject("TMP", MCObject.ofReal(0.0d), false);
        this.variables.put("TMP", new ArrayList<>(Collections.singletonList(variableObject4)));
        variableObject4.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        for (int i5 = 49; i5 <= 57; i5 = (char) (i5 + 1)) {
            String format4 = String.format("TMP%c", new Object[]{Character.valueOf((char) i5)});
            CObject.VariableObject variableObject5 = new CObject.VariableObject(format4, MCObject.ofReal(0.0d), false);
            this.variables.put(format4, new ArrayList<>(Collections.singletonList(variableObject5)));
            variableObject5.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        }
        this.variables.put("\u03b8", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u03b8", MCObject.ofReal(0.0d), true))));
        this.variables.put("\u03b7", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u03b7", MCObject.ofReal(0.0d), true))));
        this.variables.put(this.ansName, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(this.ansName, MCObject.ofReal(0.0d), false))));
        CObject.VariableObject variableObject6 = new CObject.VariableObject("\u03b7Min", MCObject.ofReal(1.0d), false);
        this.variables.put("\u03b7Min", new ArrayList<>(Collections.singletonList(variableObject6)));
        variableObject6.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        this.variables.put("u\u200a(\u03b7Min)", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("u\u200a(\u03b7Min)", MCObject.ofReal(0.0d), false))));
        this.variables.put("v\u200a(\u03b7Min)", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("v\u200a(\u03b7Min)", MCObject.ofReal(0.0d), false))));
        CObject.VariableObject variableObject7 = new CObject.VariableObject("w\u200a(\u03b7Min)", MCObject.ofReal(0.0d), false);
        this.variables.put("w\u200a(\u03b7Min)", new ArrayList<>(Collections.singletonList(variableObject7)));
        this.constantTable.put("e", MCObject.ofReal(Math.E));
        this.constantTable.put("\u03c0", MCObject.ofReal(Math.PI));
        this.constantTable.put("i", MCObject.ofComplex(Complex.I));
        defineVariable("\u2006N\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006I%\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006PV\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006PMT\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006FV\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006P/Y\u2006", MCObject.ofReal(1.0d));
        defineVariable("\u2006C/Y\u2006", MCObject.ofReal(1.0d));
        defineVariable("\u2006PMTEnd\u2006", MCObject.ofReal(1.0d));
        variableObject7.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        for (int i6 = 0; i6 <= 9; i6++) {
            this.aliases.put(String.format("Y%c", new Object[]{Character.valueOf((char) (i6 + 8320))}), "X");
        }
        this.aliases.put("RegEQ", "X");
        for (int i7 = 1; i7 <= 6; i7++) {
            this.aliases.put(String.format("X%c\u1d1b", new Object[]{Character.valueOf((char) (i7 + 8320))}), "T");
            this.aliases.put(String.format("Y%c\u1d1b", new Object[]{Character.valueOf((char) (i7 + 8320))}), "T");
        }
        for (int i8 = 1; i8 <= 6; i8++) {
            this.aliases.put(String.format("r%c", new Object[]{Character.valueOf((char) (i8 + 8320))}), "\u03b8");
        }
        this.aliases.put("u", "\u03b7");
        this.aliases.put("v", "\u03b7");
        this.aliases.put("w", "\u03b7");
        HashMap hashMap = new HashMap();
        hashMap.put("MinVarName", "\u03b7Min");
        hashMap.put("MinValName", "u\u200a(\u03b7Min)");
        this.localValues.put("u", hashMap);
        HashMap hashMap2 = new HashMap();
        hashMap2.put("MinVarName", "\u03b7Min");
        hashMap2.put("MinValName", "v\u200a(\u03b7Min)");
        this.localValues.put("v", hashMap2);
        HashMap hashMap3 = new HashMap();
        hashMap3.put("MinVarName", "\u03b7Min");
        hashMap3.put("MinValName", "w\u200a(\u03b7Min)");
        this.localValues.put("w", hashMap3);
        for (int i9 = 1; i9 <= 7; i9++) {
            this.aliases.put(String.format("f%c", new Object[]{Character.valueOf((char) (i9 + 8320))}), "");
        }
        this.aliases.put("f", "");
        this.aliases.put("g", "");
        this.aliases.put("h", "");
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
            // Lower-case x, y and z are linked in both directions to the variables X, Y and Z.
            CObject.VariableObject lowerX = new CObject.VariableObject("\u200ax\u200a", MCObject.ofReal(0.0d), false);
            this.variables.put("\u200ax\u200a", new ArrayList<>(Collections.singletonList(lowerX)));
            CObject.VariableObject upperX = findVariable("X");
            upperX.linkedVariable = lowerX;
            lowerX.linkedVariable = upperX;
            CObject.VariableObject lowerY = new CObject.VariableObject("\u200ay\u200a", MCObject.ofReal(0.0d), false);
            this.variables.put("\u200ay\u200a", new ArrayList<>(Collections.singletonList(lowerY)));
            CObject.VariableObject upperY = findVariable("Y");
            upperY.linkedVariable = lowerY;
            lowerY.linkedVariable = upperY;
            CObject.VariableObject lowerZ = new CObject.VariableObject("\u200az\u200a", MCObject.ofReal(0.0d), false);
            this.variables.put("\u200az\u200a", new ArrayList<>(Collections.singletonList(lowerZ)));
            CObject.VariableObject upperZ = findVariable("Z");
            upperZ.linkedVariable = lowerZ;
            lowerZ.linkedVariable = upperZ;
            this.variables.put("\u200aM\u200a", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u200aM\u200a", MCObject.ofReal(0.0d), false))));
            this.variables.put("\u2006ModeX\u2006", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u2006ModeX\u2006", MCObject.ofReal(0.0d), true))));
            this.variables.put("\u2006\u03c3\u208b\u2081x\u2006", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u2006\u03c3\u208b\u2081x\u2006", MCObject.ofReal(0.0d), true))));
            this.variables.put("\u2006RangeX\u2006", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u2006RangeX\u2006", MCObject.ofReal(0.0d), true))));
            for (int i10 = 1; i10 <= 3; i10++) {
                this.aliases.put(String.format("F%c", new Object[]{Character.valueOf((char) (i10 + 8320))}), "");
            }
            for (int i11 = 1; i11 <= 5; i11++) {
                String format5 = String.format("M%c", new Object[]{Character.valueOf((char) (i11 + 8320))});
                this.variables.put(format5, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(format5, MCObject.ofReal(0.0d), false))));
            }
            // The variables A to E are not user-defined here.
            for (int i12 = 0; i12 < 5; i12++) {
                try {
                    String letter = String.format("%c", new Object[]{Character.valueOf((char) (i12 + 65))});
                    ((CObject.VariableObject) ((ArrayList) this.variables.get(letter)).get(0)).userDefined = false;
                } catch (Exception e) {
                }
            }
        }
    }

    // Registers a function under the given name; an existing Name/Desc entry is replaced in place,
    // otherwise a new entry is put at the front.
    public void registerFunction(
            CObject.ExpressionEditor functionText, String name, String description) {
        if (name == null) {
            return;
        }
        if (this.bindings.get(name) != null) {
            this.bindings.remove(name);
        }
        int existingId = -1;
        for (int i2 = 0; i2 < this.entries.size(); i2++) {
            Object next = this.entries.get(i2).get("Name");
            if (next != null && next.equals(name)) {
                HashMap entry = new HashMap();
                entry.put("Name", name);
                entry.put("Desc", description);
                this.entries.set(i2, entry);
                existingId = i2;
            }
        }
        this.functionsByName.put(name, functionText);
        HashMap newEntry = new HashMap();
        newEntry.put("Name", name);
        newEntry.put("Desc", description);
        if (existingId < 0) {
            this.entries.add(0, newEntry);
        }
    }

    private CalculationListener listener2;

    // Variables

    public boolean popVariable(String name)
    {
        ArrayList<CObject.VariableObject> variableList = (ArrayList<CObject.VariableObject>)variables.get(name);

        if (variableList != null && variableList.size() > 0)
        {
            CObject.VariableObject variable = variableList.get(variableList.size() - 1);

            if (variable.status == CObject.CVariableStatus.CVariable_Default || variable.status == CObject.CVariableStatus.CVariable_System)
            {
                if (variable.userDefined)
                {
                    MCObject data = null;
                    try
                    {
                        data = (MCObject)variable.getValue().getClass().newInstance();

                    } catch (InstantiationException | IllegalAccessException e)
                    {
                        data = null;
                    }

                    variable.setValue(data);
                }
                else
                    variable.setValue(MCObject.ofReal(0));
            }
            else
            {
                variable.setValue(null);

                if (variableList.size() > 0)
                    variableList.remove(variableList.size() - 1);

                if (variableList.size() <= 0)
                    variables.remove(name);
            }

            return true;
        }
        else
            return false;
    }

    public void loadStatistics(MCObject.MCDictionary dictionary)
    {
        if (dictionary == null || dictionary.getDictionary() == null)
            return;

        for (Object key : dictionary.getDictionary().keySet())
        {
            if (!(key instanceof String))
                continue;

            String varName = String.format("\u2006%s\u2006", key);
            MCObject obj = (MCObject) dictionary.getDictionary().get(key);

            // Find
            CObject.VariableObject var = findVariable(varName);

            if (var == null)
            {
                if (key.equals("RESID"))
                {
                    var = findVariable("RESID");

                    var.setValue(obj);

                    var = findVariable("\u029fRESID");

                    var.setValue(obj);
                }
                else
                    Log.i("*Core", String.format("STAT Var %s NOT Found", varName));
            }
            else if (!var.userDefined || MCObject.isSameKind(var.getValue(), obj))
              var.setValue(obj);
            else
                    Log.i("*Core", String.format("STAT Var %s Type MISMATCH", varName));
        }
    }

    public void deleteProgram(String name)
    {
        CalculationEvaluator _this = (CalculationEvaluator)this;
        if (name == null)
            return;

        if (bindings.get(name) != null)
            bindings.remove(name);

        if (functionsByName.get(name) != null)
            functionsByName.remove(name);

        for (int i = 0; i < entries.size(); i++)
        {
            HashMap map;

            map = entries.get(i);

            if (map.get("Name").equals(name))
            {
                entries.remove(i);
                i--;
            }
        }
        _this.deleteCodeFile(name);
    }

    public CUtility.ErrorCondition resolveArguments(ArrayList arguments, String name, CObject.ParseResult target)
    {
        CObject.VariableObject newVariable = null;
        String defaultVariable = aliases.get(name);

        if (defaultVariable == null)
            defaultVariable = "";

        if (defaultVariable.length() > 0)
           newVariable = findVariable(defaultVariable);

        if (newVariable == null || !(newVariable instanceof CObject.VariableObject))
        {
            CObject.VariableObject fallbackTarget = null;

            // Without an alias, use the given arguments or else the default variable.

           if (arguments != null && arguments.size() > 0)
           {
               if (target.variables == null)
                   target.variables = new ArrayList<>();
               target.variables.clear();

               for (Object arg : arguments)
               {
                   if (!(arg instanceof CObject.VariableObject))
                   {
                       target.variables.clear();
                       return ERROR_SYNTAX;
                   }
                   target.variables.add((CObject.VariableObject)arg);
               }
           }
           else if (defaultVariable.length() <= 0)
           {
               if (this.defaultVariable.length() > 0)
               fallbackTarget = findVariable(this.defaultVariable);

                if (fallbackTarget != null && fallbackTarget instanceof CObject.VariableObject)
                {
                    if (target.variables == null)
                        target.variables = new ArrayList<>();
                    target.variables.clear();
                    target.variables.add(fallbackTarget);

                    if (arguments != null && arguments.size() > 0)
                    {
                        if (arguments.size() != 1)
                            return ERROR_SYNTAX;

                        if (!(arguments.get(0) instanceof CObject.VariableObject))
                            return ERROR_SYNTAX;
                        String str = fallbackTarget.name;
                        if (!(str.equals(str)))
                            return ERROR_SYNTAX;
                    }
                }
            }
        }
        else
        {
            // An alias variable was found: at most one variable argument may be given.

            if (target.variables == null)
                target.variables = new ArrayList<>();
            target.variables.clear();
            target.variables.add(newVariable);

            if (arguments != null && arguments.size() > 0)
            {
                if (arguments.size() != 1)
                    return ERROR_SYNTAX;

                if (!(arguments.get(0) instanceof CObject.VariableObject))
                    return ERROR_SYNTAX;
                String str = newVariable.name;
                if (!(str.equals(((CObject.VariableObject) arguments.get(0)).name)))
                    return ERROR_SYNTAX;
            }
        }

        return SUCCESS;
    }

    public String getDescription(String name)
    {
        try
        {
            for (int i = 0; i < entries.size(); i++)
            {
                HashMap map;

                map = entries.get(i);

                if (map.get("Name").equals(name) && map.get("Desc") != null)
                    return (String)(map.get("Desc"));
            }
        }
        catch (Exception exc)
        {

        }
        return "";
    }

    public boolean notifyListener(HashMap peaceMap)
    {
        if (this.listener == null)
        {
            return false;
        }

        this.listener.onNotify(this, peaceMap);

        return true;
    }

    public double evaluateFunction(Object function, String variable, double lowerLimit, double upperLimit, double tolerance, MutableInt result)
    {
        result.value = CUtility.ErrorCondition.TI_SUCCESS.getCode();

        com.ralrotec.cfoundation.CalcResult.RealResult realResult = com.ralrotec.mathcore.NumericSolver.integrate(getEvaluator(), function, variable, lowerLimit, upperLimit);

        if (realResult.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode())
        {
            result.value = realResult.getErrorCode();

            return Double.NaN;
        }
        else
            return realResult.getValue();
    }

    /**
     * Copies the current modes into statusHandle before a library function runs.
     * CalculationEvaluator, the core the app builds, fills in the angle unit and number type.
     */
    public void applyModeToResult() {
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Asks a running program to stop (true) or clears the request (false); the interpreter loops
     * leave as soon as isRunning() reports true.
     */
    public synchronized void requestStop(boolean stop) {
        running = stop;
    }

    public CObject.ParseResult createObject(String name) {
        if (aliases.get(name) != null) {
            CObject.ParseResult parseResult = new CObject.ParseResult();
            parseResult.name = name;
            objects.put(name, parseResult);
            return parseResult;
        } else
            return null;
    }

    public String getObjectValue(String name)
    {
        CObject.ParseResult parseResult = getObject(name);

        if (parseResult == null || parseResult.editor == null || parseResult.editor.getSourceText() == null)
            return "";
        return parseResult.editor.getSourceText();
    }

    /**
     * The display text of a named constant (e, π, i); "" when constantTable has no such name.
     */
    public String lookupConstant(String name)
    {
        Object constant = constantTable.get(name);

        if (constant instanceof MCObject)
            return ((MCObject) constant).formatDisplay();
        return "";
    }

    public CObject.ParseContext tokenize(CObject.ExpressionEditor text, ParseOptions options)
    {
        int start = 0;
        int length = 0;
        ParseOptions availableOptions;

        // A null options falls back to the defaults, which turn on extended only for the CoreInfinity
        // core.
        if (options == null)
            availableOptions = ParseOptions.createDefault();
        else
            availableOptions = options;

        String input = text.text;

        if (availableOptions.allowImplicit)
        {
            // Swap ASCII minus signs and U+2212 minus signs
            StringBuilder builder = new StringBuilder(input);

            int pos = 0;

            length = builder.length();

            while (pos < length)
            {
                char ch1 = builder.charAt(pos);

                if (ch1 == '-')
                    builder.replace(pos, pos + 1, String.format("\u2212"));
                else if (ch1 == String.format("\u2212").charAt(0))
                    builder.replace(pos, pos + 1, String.format("-"));
                pos++;
            }
            text.text = builder.toString();
        }

        CTokenSet.CTokenDesc[] descs = null;

        if (availableOptions.extended && availableOptions.desc != null)
        {
            // Mark the starts of digit runs that are not followed by a base marker
            descs = new CTokenSet.CTokenDesc[text.text.length()];

            try
            {
                length = text.text.length();

                MutableInt state = new MutableInt(0);
                MutableInt code = new MutableInt(TOKEN_SUCCESS.getCode());

                for (int position = 0; position < length; position++)
                    descs[position] = null;

                for (int position = 0; position < length; position++)
                {
                    char ch = text.text.charAt(position);
                    state.value = position;
                    code.value = TOKEN_SUCCESS.getCode();

                    CTokenSet.Token token = tokenSet.readTableToken(text, state, code, true);
                    if (token != null && code.value == TOKEN_SUCCESS.getCode() && (token.type != CTokenSet.CTokenType.CTkType_Variable))
                        position = state.value; // Skip the table token
                    else if (token != null && token.type == CTokenSet.CTokenType.CTkType_Variable && (!("A".equals(token.text)) && !("B".equals(token.text)) && !("C".equals(token.text)) && !("D".equals(token.text)) && !("E".equals(token.text)) && !("F".equals(token.text))))
                        position = state.value;
                    else if (ch == '.' || (('0' <= ch) && (ch <= '9')) || (('A' <= ch) && (ch <= 'F')))
                    {
                        int end = position;

                        start = position + 1;

                        while (start < length)
                        {
                            char next = text.text.charAt(start);
                            if ((next != '.') && !(('0' <= next) && (next <= '9')) && !(('A' <= next) && (next <= 'F')))
                                break;
                            end = start;
                            start += 1;
                        }
                        if (end < length)
                        {
                            state.value = end;
                            code.value = TOKEN_SUCCESS.getCode();

                            CTokenSet.Token token1 = tokenSet.readTableToken(text, state, code, true);
                            if (token1 != null && code.value == TOKEN_SUCCESS.getCode() && token1.type == CTokenSet.CTokenType.CTkType_BaseType)
                            {
                                position = state.value;
                                continue;
                            }
                        }
                        descs[position] = availableOptions.desc;
                    }
                }

            }
            catch (Exception exc)
            {
            }
        }

        if (availableOptions.extended)
        {
            // Move base markers in front of the digits they follow
            try
            {
                StringBuilder builder = new StringBuilder(text.text);

                length = builder.length();

                MutableInt state = new MutableInt(0);
                MutableInt code = new MutableInt(TOKEN_SUCCESS.getCode());

                for (int position = 0; position < length; position++)
                {
                    char ch = builder.charAt(position);

                    if ((ch == tokenSet.baseChar1) || (ch == tokenSet.baseChar2))
                    {
                        state.value = position;

                        CTokenSet.Token token = tokenSet.readTableToken(text, state, code, true);

                        if (token != null && code.value == TOKEN_SUCCESS.getCode() && (token.type == CTokenSet.CTokenType.CTkType_BaseType))
                        {
                            int last = position - 1;

                            start = position;

                            for (int k = last; k >= 0; k--)
                            {
                                char digit = builder.charAt(k);
                                if ((digit != '.') && !(('0' <= digit) && (digit <= '9')) && !(('A' <= digit) && (digit <= 'F')))
                                    break;
                                start = k;
                            }
                            if (start < position) // we have a real number!!
                            {
                                for (int k = last; k >= start; k--)
                                    builder.setCharAt(token.text.length() + k, builder.charAt(k));

                                int rplacePos = 0;

                                for (int k = start; k < (token.text.length() + start); k++)
                                    builder.setCharAt(k, token.text.charAt(rplacePos++));
                                position += token.text.length() - 1;
                            }
                        }

                    }
                }
                text.text = builder.toString();
            }
            catch (Exception exc)
            {
            }

        }

        String source = text.text;

        length = text.text.length();

        CObject.ParseContext cObject = new CObject.ParseContext();
        new WeakReference(this);
        cObject.editorRef = new WeakReference(text);

        int position = 0;
        int arguments = 0;
        int level = 0;

        MutableInt state = new MutableInt(0);
        MutableInt code = new MutableInt(TOKEN_SUCCESS.getCode());

        int algebra = 0;
        CObject.ExpressionEditor exp = new CObject.ExpressionEditor("");

        while (position < length)
        {
            state.value = position;
            code.value = TOKEN_SUCCESS.getCode();
            Object token = tokenSet.readNextToken(text, state, code, true);

            CTokenSet.Token nextToken = null;

            if (token instanceof CTokenSet.Token)
                nextToken = (CTokenSet.Token)token;

            if (code.value == TOKEN_SYNTAX.getCode())
            {
                cObject.error.condition = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
                cObject.error.errorStart = state.value;
                if (debugLog)
                Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", cObject.error.errorStart, source.substring(state.value)));
            break;
            }

            if (descs != null && descs[position] != null)
            {
                state.value = position;

                CTokenSet.Token baseNumber = tokenSet.readBaseNumber(text, state, descs[position], code, true);

                if (baseNumber == null && code.value == TOKEN_SUCCESS.getCode())
                    code.value = TOKEN_SYNTAX.getCode();

                if (code.value != TOKEN_SUCCESS.getCode())
                {
                    cObject.error.condition = CUtility.ErrorCondition.fromCode(code.value);
                    cObject.error.errorStart = state.value;
                    if (debugLog)
                    Log.i("*Core", String.format("Tokenize Error %d At Token %d String %s", cObject.error.condition.getCode(), cObject.error.errorStart, source.substring(state.value)));
                break;
                }
                else
                {
                    cObject.tokens.add(baseNumber);
                    position = state.value;
                }
            }
            else if (token instanceof ArrayList<?>)
            {
                for (CTokenSet.Token k : (ArrayList<CTokenSet.Token>) token)
                {
                    if (k instanceof CTokenSet.Token)
                    {
                        cObject.tokens.add(k);
                        if (k.type == CTokenSet.CTokenType.CTkType_Operator && k.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                            cObject.locked = true;
                        }
                    }
                }
                position = state.value;
            }
            else if (nextToken != null)
            {
                cObject.tokens.add(nextToken);
                position = state.value;

                if ((nextToken.type == CTokenSet.CTokenType.CTkType_LeftFunction || nextToken.type == CTokenSet.CTokenType.CTkType_MidFunction || nextToken.type == CTokenSet.CTokenType.CTkType_MidPriFunct || nextToken.type == CTokenSet.CTokenType.CTkType_ProgCommand) && nextToken.text.endsWith("("))
                {
                    // Add a separate opening parenthesis token for the function
                    MutableInt pos1 = new MutableInt(0);

                    exp.replaceText("(");

                    Object obj = tokenSet.readNextToken(exp, pos1, code, true);

                    CTokenSet.Token marker = null;

                    if (obj instanceof CTokenSet.Token)
                        marker = (CTokenSet.Token)obj;

                    marker.span = IntPoint.of((nextToken.span.getX() + nextToken.span.getY() - 1), 1);

                    if (marker != null && marker instanceof CTokenSet.Token && code.value == TOKEN_SUCCESS.getCode())
                        cObject.tokens.add(marker);

                    if (nextToken.desc == CTokenSet.CTokenDesc.CTk_PR_Menu)
                    {
                        if (algebra != 0)
                        {
                            cObject.error.condition = ERROR_SYNTAX;
                            cObject.error.errorStart = state.value;

                            if (debugLog)
                            Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", cObject.error.errorStart, source.substring(state.value)));
                        break;
                        }
                         algebra = level = 1;
                        arguments = 0;
                    }
                    else if (algebra != 0)
                        level += 1;
                }

                if (nextToken.type == CTokenSet.CTokenType.CTkType_Operator && nextToken.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo)
                            cObject.locked = true;
            }
            else
            {
                char ch = source.charAt(position);

                if (!(skipSpaces && (ch == ' ' || ch == '\t' || ch == '\n')))
                {
                    cObject.error.condition = ERROR_SYNTAX;
                    cObject.error.errorStart = state.value;
                    if (debugLog)
                    Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", cObject.error.errorStart, source.substring(state.value)));
                break;
                }
            }

            if (!(nextToken instanceof CTokenSet.Token))
            {
                position += 1;
                continue;
            }

            if (nextToken != null && nextToken.type == CTokenSet.CTokenType.CTkType_Final2SideOp && nextToken.desc == CTokenSet.CTokenDesc.CTk_FO_Store)
            {
                start = state.value;

                state.value += 1;

                Object tkn = tokenSet.readIdentifier(text, state, false, code, true);
                CTokenSet.Token var = null;

                if (tkn instanceof CTokenSet.Token)
                    var = (CTokenSet.Token)tkn;

                if (var != null && var.getValue() instanceof MCObject.MCString && ((MCObject.MCString) var.getValue()).getString().length() > 1 && code.value == TOKEN_SUCCESS.getCode())
                {
                    var.type = CTokenSet.CTokenType.CTkType_Variable;
                    var.desc = CTokenSet.CTokenDesc.CTk_Variable;
                    var.text = ((MCObject.MCString) var.getValue()).getString();
                    var.setValue(null);
                    cObject.tokens.add(var);
                    position = state.value;
                }
                else
                    state.value = start;

            }
            else if (nextToken != null && nextToken.type == CTokenSet.CTokenType.CTkType_BaseType)
            {
                state.value += 1;

                Object tkn = tokenSet.readBaseNumber(text, state, nextToken.desc, code, true);
                CTokenSet.Token baseNumber = null;
                if (tkn instanceof CTokenSet.Token)
                    baseNumber = (CTokenSet.Token)tkn;

                if (baseNumber == null && code.value == TOKEN_SUCCESS.getCode())
                    code.value = TOKEN_SYNTAX.getCode();

                if (code.value != TOKEN_SUCCESS.getCode())
                {
                    cObject.error.condition = CUtility.ErrorCondition.fromCode(code.value);
                    cObject.error.errorStart = state.value;
                    if (debugLog)
                    Log.i("*Core", String.format("Tokenize Error %d At Token %d String %s", cObject.error.condition.getCode(), cObject.error.errorStart, source.substring(state.value)));
                break;
                }
                cObject.tokens.remove(cObject.tokens.size() - 1);
                cObject.tokens.add(baseNumber);
                position = state.value;
            }
            else if (nextToken != null && nextToken.type == CTokenSet.CTokenType.CTkType_ProgCommand)
            {
                if (nextToken.desc == CTokenSet.CTokenDesc.CTk_PR_PROGRAM || nextToken.desc == CTokenSet.CTokenDesc.CTk_PR_Prgm || nextToken.desc == CTokenSet.CTokenDesc.CTk_PR_Lbl || nextToken.desc == CTokenSet.CTokenDesc.CTk_PR_Goto)
                {

                    state.value += 1;

                    Object tkn = tokenSet.readIdentifier(text, state, true, code, true);
                    CTokenSet.Token baseNumber = null;
                    if (tkn instanceof CTokenSet.Token)
                        baseNumber = (CTokenSet.Token)tkn;

                    if (baseNumber == null || code.value != TOKEN_SUCCESS.getCode())
                    {
                        cObject.error.condition = ERROR_SYNTAX;
                        cObject.error.errorStart = state.value;
                        if (debugLog)
                        Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", cObject.error.errorStart, source.substring(state.value)));
                break;
                    }
                    else
                    {
                        cObject.tokens.add(baseNumber);
                        position = state.value;
                    }
                }
            }

            if (algebra != 0 && nextToken != null && nextToken.type == CTokenSet.CTokenType.CTkType_Mark)
                {
                    if (nextToken.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen)
                        level += 1;
                    else if (nextToken.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose)
                    {
                        level -= 1;

                        if (level <= 0)
                            algebra = 0;
                    }
                    else if (nextToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg && level == 1)
                    {
                        arguments += 1;

                        if (arguments > 0 && ((arguments % 2) == 0))
                        {
                        // We've hit a variable argument.  Convert it.

                            if (skipSpaces)
                            {
                                // Skip spaces
                                char ch;
                                do
                                {
                                    position += 1;

                                    ch = (position < length) ? source.charAt(position) : '\0';
                                } while (ch == ' ' || ch == '\t' || ch == '\n');
                            }
                            if (position >= length)
                            {
                                cObject.error.condition = ERROR_SYNTAX;
                                cObject.error.errorStart = position;
                                break;
                            }
                            state.value = position;

                            Object tkn = tokenSet.readIdentifier(text, state, true, code, true);
                            CTokenSet.Token argument = null;

                            if (tkn instanceof CTokenSet.Token)
                                argument = (CTokenSet.Token)tkn;

                            if (argument == null || code.value != TOKEN_SUCCESS.getCode())
                            {
                                cObject.error.condition = ERROR_SYNTAX;
                                cObject.error.errorStart = state.value;

                                if (debugLog)
                                Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", cObject.error.errorStart, source.substring(state.value)));
                                break;
                            }
                            else
                            {
                                cObject.tokens.add(argument);
                                position = state.value;
                            }
                        }
                    }
                    else if (nextToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)
                        algebra = 0;
                }

            position++;
        }

        if (postProcess)
            validateTokens(cObject);

        // Restore the editor
        text.text = input;

        return cObject;
    }

    public String getArgumentsText(String name)
    {
        CObject.ParseResult parseResult = getObject(name);

        if (parseResult == null || parseResult.editor == null || parseResult.editor.getSourceText() == null
                || parseResult.variables == null || parseResult.variables.size() <= 0)
            return "";

        String result = "(";

        for (int i = 0; i < parseResult.variables.size(); i++)
        {
            CObject.VariableObject variable = parseResult.variables.get(i);

            if (i < (parseResult.variables.size() - 1))
                result += String.format("%s,", variable.name);
            else
                result += String.format("%s)", variable.name);
        }

        return result;
    }

    public CObject.ParseResult getObject(String name)
    {
        CObject.ParseResult parse = null;

        parse = (CObject.ParseResult)this.objects.get(name);

        return parse;
    }

    public void copyVariable(String ID, String newID)
    {
        Object var = variables.get(ID);

        variables.put(newID, var);
    }
    public int precision2;
    public CObject parseTokens(CObject.ParseResult res, CObject.ParseContext context, MutableIntPoint range, ParseOptions options, Object extra) {
        MutableInt currentIndex = new MutableInt(0);
        MutableInt nextIndex = new MutableInt(0);
        CObject resultValue = null;
        CTokenSet.Token node = null;
        CTokenSet.Token equalToToken = null;
        boolean f1Found = false, f2Found = false, powFound = false, f3Found = false, blowFound = false;
        boolean f4Found = false, f5Found = false, f6Found = false, f7Found = false;
        int end = range.getX() + range.getY();
        ArrayList<CTokenSet.Token> toks = context.tokens;
        ArrayList<CObject> outs = new ArrayList<>();
        currentIndex.value = range.getX();
        finish: {
            /* Phase 1: parse parentheses / lists / matrices / functions / vars, collect operand-like nodes and operators.
               A token that ends the sub expression (or an "=") stops this phase. */
            while (currentIndex.value < end) {
                node = toks.get(currentIndex.value);
                boolean handled = true;

                if (node.type == CTokenSet.CTokenType.CTkType_Mark) {
                    if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                        res.errorInfo.depth++;
                        MutableIntPoint subRange = MutableIntPoint.createMutable(currentIndex.value + 1, end - currentIndex.value - 1);
                        CObject subValue = parseTokens(res, context, subRange, options, extra);

                        if (res.errorInfo.condition != SUCCESS) {
                            return null;
                        }

                        if (subValue != null) {
                            outs.add(subValue);
                        }

                        CTokenSet.Token closeTok = toks.get(currentIndex.value = subRange.getX() + subRange.getY() - 1);
                        if (closeTok.type == CTokenSet.CTokenType.CTkType_Mark) {
                            if (closeTok.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose) {
                                res.errorInfo.depth--;
                            } else if (closeTok.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || closeTok.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                                handled = false;
                            }
                        }
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_LstOpen) {
                        res.errorInfo.depth++;
                        boolean found = parseFunction(res, context, null, CTokenSet.CTokenDesc.CTk_Mk_LstOpen, CTokenSet.CTokenDesc.CTk_Mk_LstClose, false, toks, outs, currentIndex, 0, end, options, null);
                        if (res.errorInfo.condition != SUCCESS) {
                            return null;
                        }

                        if (node == res.nodes.get(res.nodes.size() - 1).token) {
                            CObject.ExprNode temp = res.nodes.get(res.nodes.size() - 1);
                            CTokenSet.Token listTok;

                            try {
                                listTok = temp.token.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                listTok = null;
                            }

                            listTok.type = CTokenSet.CTokenType.CTkType_Value;
                            listTok.desc = CTokenSet.CTokenDesc.CTk_ValueList;
                            temp.token = listTok;
                        }

                        if (found) {
                            handled = false;
                        }
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_MtrOpen) {
                        res.errorInfo.depth++;
                        boolean found = parseMatrix(res, context, null, CTokenSet.CTokenDesc.CTk_Mk_MtrOpen, CTokenSet.CTokenDesc.CTk_Mk_MtrClose, false, toks, outs, currentIndex, 0, end, options, null);
                        if (res.errorInfo.condition != SUCCESS) {
                            return null;
                        }

                        if (found) {
                            handled = false;
                        }
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg) {
                        handled = false;
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose || node.desc == CTokenSet.CTokenDesc.CTk_Mk_LstClose || node.desc == CTokenSet.CTokenDesc.CTk_Mk_MtrClose) {
                        if (res.errorInfo.depth > 0) {
                            handled = false;
                        } else {
                            if (debugLog) {
                                Log.i("*Core", String.format("[%s] Phase 1 Mk Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value));
                            }

                            res.setError(ERROR_SYNTAX, currentIndex.value);
                            return null;
                        }
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                        handled = false;
                    } else {
                        outs.add(node);
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_LeftFunction) {
                    boolean found = parseFunction(res, context, (String) aliasCache.get(node.desc), CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, toks, outs, currentIndex, 1, end, options, null);
                    if (res.errorInfo.condition != SUCCESS) {
                        return null;
                    }

                    if (found) {
                        handled = false;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_YVarFunct) {
                    CObject.ParseResult function = getObject(node.text);

                    if (function == null) {
                        function = createObject(node.text);
                    }

                    boolean stoleft = !outs.isEmpty() &&
                        outs.get(outs.size() - 1).type == CTokenSet.CTokenType.CTkType_Final2SideOp &&
                        ((CTokenSet.Token) outs.get(outs.size() - 1)).desc == CTokenSet.CTokenDesc.CTk_FO_Store;
                    boolean stoRight = (currentIndex.value + 1 < end) &&
                        toks.get(currentIndex.value + 1).type == CTokenSet.CTokenType.CTkType_Final2SideOp &&
                        toks.get(currentIndex.value + 1).desc == CTokenSet.CTokenDesc.CTk_FO_PreStore;

                    if (function != null) {
                        ArrayList<CObject> args = null;
                        boolean addMat = false;

                        if (currentIndex.value + 1 < end) {
                            CTokenSet.Token restore = toks.get(currentIndex.value + 1);

                            if (restore.type == CTokenSet.CTokenType.CTkType_Mark && restore.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                                MutableIntPoint subRange = MutableIntPoint.createMutable(currentIndex.value + 1, end - currentIndex.value - 1);
                                ArrayList<CObject> parsedArgs = parseArgs(res, context, node, null, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, false, subRange, options, extra);
                                if (res.errorInfo.condition != SUCCESS) {
                                    return null;
                                }

                                args = parsedArgs.size() <= 0 ? null : parsedArgs;
                                currentIndex.value = subRange.getX() + subRange.getY() - 1;

                                try {
                                    CTokenSet.Token orgtok = context.tokens.get(subRange.getX() + subRange.getY() - 1);
                                    addMat = orgtok.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp;
                                } catch (Exception e) {
                                    addMat = false;
                                }
                            }
                        }

                        resultValue = new CObject(MCObject.ofComplex(Complex.NAN), true);
                        res.nodes.add(CObject.ExprNode.createNode(node, args, resultValue));

                        if (stoleft) {
                            CTokenSet.Token orgtok = (CTokenSet.Token) outs.get(outs.size() - 1);
                            orgtok.sourceRef = new WeakReference<>(res.nodes.get(res.nodes.size() - 1));
                            CObject.ExprNode n2 = res.nodes.get(res.nodes.size() - 1);
                            CTokenSet.Token temp = orgtok;
                            n2.token.sourceRef = new WeakReference<>(temp);
                        } else if (stoRight) {
                            resultValue = node;
                        }

                        outs.add(resultValue);

                        if (addMat) {
                            handled = false;
                        }
                    } else {
                        if (debugLog) {
                            Log.i("*Core", String.format("[%s] Phase 1 Var Error UNDEFINED At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value));
                        }

                        res.setError(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, currentIndex.value);
                        return null;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_MidPriFunct) {
                    if (currentIndex.value > 0 && end > currentIndex.value && outs.size() > 0) {
                        resultValue = outs.get(outs.size() - 1);

                        if (resultValue.getResult() != null) {
                            outs.remove(outs.size() - 1);
                            HashMap<String, Object> tmp = new HashMap<>();
                            tmp.put("AddLeft", resultValue);
                            boolean found = parseFunction(res, context, (String) aliasCache.get(node.desc), CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, toks, outs, currentIndex, 1, end, options, tmp);
                            if (res.errorInfo.condition != SUCCESS) {
                                return null;
                            }

                            if (found) {
                                handled = false;
                            }
                        } else {
                            if (debugLog) {
                                Log.i("*Core", String.format("[%s] Phase 1 MPF Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                            }

                            res.setErrorToken(ERROR_SYNTAX, node);
                            break finish;
                        }
                    } else {
                        if (debugLog) {
                            Log.i("*Core", String.format("[%s] Phase 1 MPF Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                        }

                        res.setErrorToken(ERROR_SYNTAX, node);
                        break finish;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_RightFunction) {
                    if (outs.size() > 0) {
                        resultValue = outs.get(outs.size() - 1);
                        outs.remove(outs.size() - 1);
                        outs.add(new CObject(MCObject.ofComplex(Complex.NAN), true));
                        ArrayList<CObject> tmp = new ArrayList<>(Collections.singletonList(resultValue));
                        res.nodes.add(CObject.ExprNode.createNode(node, tmp, outs.get(outs.size() - 1)));
                    } else {
                        if (debugLog) {
                            Log.i("*Core", String.format("[%s] Phase 1 RF Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value));
                        }

                        res.setError(ERROR_SYNTAX, currentIndex.value);
                        return null;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_Command) {
                    boolean found = parseUnaryCall(res, context, (String) aliasCache.get(node.desc), CTokenSet.CTokenDesc.CTk_None, CTokenSet.CTokenDesc.CTk_None, true, toks, outs, currentIndex, 1, end, options, null);
                    if (res.errorInfo.condition != SUCCESS) {
                        return null;
                    }

                    if (found) {
                        handled = false;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_ProgCommand) {
                    String commandname = (String) aliasCache.get(node.desc);

                    if (commandname == null) {
                        commandname = defaultCommand;
                    }

                    boolean found;
                    if (node.desc == CTokenSet.CTokenDesc.CTk_PR_Pause || node.desc == CTokenSet.CTokenDesc.CTk_PR_Disp) {
                        found = parseUnaryCall(res, context, commandname, CTokenSet.CTokenDesc.CTk_None, CTokenSet.CTokenDesc.CTk_None, true, toks, outs, currentIndex, 1, end, options, null);
                    } else {
                        found = parseFunction(res, context, commandname, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, toks, outs, currentIndex, 1, end, options, null);
                    }

                    if (res.errorInfo.condition != SUCCESS) {
                        return null;
                    }

                    if (found) {
                        handled = false;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_MidFunction) {
                    outs.add(node);
                    f1Found = true;
                } else if (node.type == CTokenSet.CTokenType.CTkType_Final1SideOp) {
                    outs.add(node);
                    f2Found = true;
                } else if (node.type == CTokenSet.CTokenType.CTkType_Final2SideOp) {
                    if (node.desc == CTokenSet.CTokenDesc.CTk_FO_PreStore) {
                        if (parseFunctionOperator(res, context, node, toks, outs, currentIndex, nextIndex, end, options, extra)) {
                            return null;
                        }
                    } else {
                        outs.add(node);
                        f3Found = true;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_Variable) {
                    CObject.VariableObject vobj = null;

                    if (node.text.startsWith("\u029f")) {
                        vobj = getOrCreateListVariable(node.text);
                        resultValue = vobj;
                    } else {
                        vobj = getOrCreateVariable(node.text);
                        resultValue = vobj;
                    }

                    boolean stoleft = !outs.isEmpty() &&
                        outs.get(outs.size() - 1).type == CTokenSet.CTokenType.CTkType_Final2SideOp &&
                        ((CTokenSet.Token) outs.get(outs.size() - 1)).desc == CTokenSet.CTokenDesc.CTk_FO_Store;

                    if (vobj != null) {
                        ArrayList<CObject> varArgs = null;

                        if ((currentIndex.value + 1) < end &&
                            (MCObject.isMatrix(vobj.getValue()) ||
                             MCObject.isListLike(vobj.getValue()) ||
                             node.text.startsWith("\u029f") ||
                             !vobj.userDefined)) {
                            CTokenSet.Token restore = toks.get(currentIndex.value + 1);

                            if (restore.type == CTokenSet.CTokenType.CTkType_Mark && restore.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                                MutableIntPoint subRange = MutableIntPoint.createMutable(currentIndex.value + 1, end - currentIndex.value - 1);
                                ArrayList<CObject> args = parseArgs(res, context, node, null, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, false, subRange, options, extra);
                                if (res.errorInfo.condition != SUCCESS) {
                                    return null;
                                }

                                if (args.size() <= 0) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Phase 1 Var Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value + 1));
                                    }

                                    res.setError(ERROR_SYNTAX, currentIndex.value + 1);
                                    return null;
                                }

                                varArgs = args;
                                currentIndex.value = subRange.getX() + subRange.getY() - 1;
                                resultValue = new CObject(MCObject.ofComplex(Complex.NAN), true);
                            }
                        }

                        res.nodes.add(CObject.ExprNode.createNode(node, varArgs, resultValue));

                        if (stoleft) {
                            CTokenSet.Token orgtok = (CTokenSet.Token) outs.get(outs.size() - 1);
                            orgtok.sourceRef = new WeakReference<>(res.nodes.get(res.nodes.size() - 1));
                            CObject.ExprNode n2 = res.nodes.get(res.nodes.size() - 1);
                            CTokenSet.Token temp = orgtok;
                            n2.token.sourceRef = new WeakReference<>(temp);
                        }

                        outs.add(resultValue);
                    } else {
                        if (debugLog) {
                            Log.i("*Core", String.format("[%s] Phase 1 Var Error UNDEFINED At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value));
                        }

                        res.setError(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, currentIndex.value);
                        return null;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_Constant) {
                    String cname = node.text;

                    if (cname == null) {
                        if (debugLog) {
                            Log.i("*Core", String.format("[%s] Phase 1 Const Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value));
                        }

                        res.setError(ERROR_SYNTAX, currentIndex.value);
                        return null;
                    }

                    MCObject con = (MCObject) constantTable.get(cname);

                    if (con == null) {
                        if (debugLog) {
                            Log.i("*Core", String.format("[%s] Phase 1 Const Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value));
                        }

                        res.setError(ERROR_SYNTAX, currentIndex.value);
                        return null;
                    }

                    MCObject mob = MCObject.ofComplex(Complex.ZERO);
                    mob.setNumber(con.Number);
                    outs.add(new CObject(mob, true));
                    CTokenSet.Token orgtok;

                    try {
                        orgtok = node.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        orgtok = null;
                    }

                    orgtok.type = CTokenSet.CTokenType.CTkType_Value;
                    res.nodes.add(CObject.ExprNode.createNode(orgtok, null, outs.get(outs.size() - 1)));
                } else if (node.type == CTokenSet.CTokenType.CTkType_StaticCmd || node.type == CTokenSet.CTokenType.CTkType_ProgStaticCmd) {
                    CObject nodetarget = null;

                    if (node.desc == CTokenSet.CTokenDesc.CTk_PR_getKey) {
                        nodetarget = new CObject(MCObject.ofComplex(Complex.NAN), true);
                    } else {
                        nodetarget = new CObject(null, true);
                    }

                    res.nodes.add(CObject.ExprNode.createNode(node, null, nodetarget));
                    outs.add(nodetarget);
                } else if (node.type == CTokenSet.CTokenType.CTkType_Operator && node.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                    powFound = true;

                    try {
                        equalToToken = node.clone();
                    } catch (Exception e) {
                        equalToToken = null;
                    }

                    handled = false;
                } else if (node.type == CTokenSet.CTokenType.CTkType_Operator &&
                    (node.desc == CTokenSet.CTokenDesc.CTk_Op_Add || node.desc == CTokenSet.CTokenDesc.CTk_Op_Sub)) {
                    blowFound = true;
                    outs.add(node);
                } else if (node.type == CTokenSet.CTokenType.CTkType_RelOperator &&
                    (node.desc.ordinal() >= CTokenSet.CTokenDesc.CTk_Op_Great.ordinal() &&
                    node.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_LessEqual.ordinal())) {
                    f4Found = true;
                    outs.add(node);
                } else if (node.type == CTokenSet.CTokenType.CTkType_EquOperator &&
                    (node.desc.ordinal() >= CTokenSet.CTokenDesc.CTk_Op_Equal.ordinal() &&
                    node.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_NotEqual.ordinal())) {
                    f5Found = true;
                    outs.add(node);
                } else if (node.type == CTokenSet.CTokenType.CTkType_BitOperator &&
                    (node.desc.ordinal() >= CTokenSet.CTokenDesc.CTk_Op_ANDBit.ordinal() &&
                    node.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_SHRBit.ordinal())) {
                    f6Found = true;
                    outs.add(node);
                } else if (node.type == CTokenSet.CTokenType.CTkType_LogicOperator &&
                    (node.desc.ordinal() >= CTokenSet.CTokenDesc.CTk_Op_AND.ordinal() &&
                    node.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_XOR.ordinal())) {
                    f7Found = true;
                    outs.add(node);
                } else {
                    outs.add(node);
                }

                if (!handled) {
                    break;
                }

                currentIndex.value++;
            }

            if (currentIndex.value >= end) {
                currentIndex.value = currentIndex.value - 1;
            }

            range.setY(currentIndex.value - range.getX() + 1);

            if (range.getY() <= 1) {
                if (outs.size() == 1 && outs.get(outs.size() - 1) instanceof CTokenSet.Token) {
                    res.nodes.add(CObject.ExprNode.createNode((CTokenSet.Token) outs.get(outs.size() - 1), null, (CTokenSet.Token) (outs.get(outs.size() - 1))));
                }
            }

            /* Phase 2: mid functions, applied to the operands on both sides. */
            if (context.error.condition == SUCCESS && f1Found && outs.size() > 1) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    resultValue = outs.get(i);

                    if (resultValue.type == CTokenSet.CTokenType.CTkType_MidFunction) {
                        node = (CTokenSet.Token) resultValue;

                        if (i <= 0 || size <= i || newOuts.size() <= 0) {
                            if (debugLog) {
                                Log.i("*Core", String.format("[%s] Phase 2 MF Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                            }

                            res.setErrorToken(ERROR_SYNTAX, node);
                            outs = newOuts;
                            break finish;
                        }

                        nextIndex.value = i + 1;
                        CObject argres, lastres;
                        lastres = newOuts.get(newOuts.size() - 1);
                        argres = parseUnaryMinus(res, outs, nextIndex, new MutableDouble(1.0), options);

                        if (lastres.getResult() == null || argres == null || argres.getResult() == null) {
                            if (debugLog) {
                                Log.i("*Core", String.format("[%s] Phase 2 MF Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                            }

                            res.setErrorToken(ERROR_SYNTAX, node);
                            outs = newOuts;
                            break finish;
                        }

                        newOuts.remove(newOuts.size() - 1);
                        MCObject nres = MCObject.ofComplex(Complex.NAN);
                        CObject acj = newOuts.size() > 0 ? newOuts.get(newOuts.size() - 1) : null;

                        if (node.desc == CTokenSet.CTokenDesc.CTk_MF_Conv && newOuts.size() > 0 && acj != null && isOperand(acj)) {
                            newOuts.remove(newOuts.size() - 1);
                            newOuts.add(new CObject(nres, true));
                            ArrayList<CObject> tmp = new ArrayList<>(Arrays.asList(acj, lastres, argres));
                            res.nodes.add(CObject.ExprNode.createNode(node, tmp, newOuts.get(newOuts.size() - 1)));
                        } else {
                            newOuts.add(new CObject(nres, true));
                            ArrayList<CObject> tmp = new ArrayList<>(Arrays.asList(lastres, argres));
                            res.nodes.add(CObject.ExprNode.createNode(node, tmp, newOuts.get(newOuts.size() - 1)));
                        }

                        if (nextIndex.value > i) {
                            i = nextIndex.value;
                        }
                    } else {
                        newOuts.add(resultValue);
                    }
                }

                outs = newOuts;
            }

            /* Phase 3: unary minus, multiplication, division, mod and implicit multiplication, then addition and subtraction. */
            if (context.error.condition == SUCCESS && outs.size() > 1) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();
                int nextPos = 0;

                for (int i = 0; i < size; i = nextPos + 1) {
                    resultValue = outs.get(i);
                    nextPos = i;

                    if (resultValue.type == CTokenSet.CTokenType.CTkType_Operator) {
                        node = (CTokenSet.Token) resultValue;

                        if (node.desc == CTokenSet.CTokenDesc.CTk_Op_Minus) {
                            if (i == 0 ||
                                (newOuts.size() > 0 && newOuts.get(newOuts.size() - 1) instanceof CTokenSet.Token &&
                                (
                                    ((CTokenSet.Token) newOuts.get(newOuts.size() - 1)).type == CTokenSet.CTokenType.CTkType_Operator ||
                                    ((CTokenSet.Token) newOuts.get(newOuts.size() - 1)).type == CTokenSet.CTokenType.CTkType_RelOperator ||
                                    ((CTokenSet.Token) newOuts.get(newOuts.size() - 1)).type == CTokenSet.CTokenType.CTkType_EquOperator ||
                                    ((CTokenSet.Token) newOuts.get(newOuts.size() - 1)).type == CTokenSet.CTokenType.CTkType_BitOperator ||
                                    ((CTokenSet.Token) newOuts.get(newOuts.size() - 1)).type == CTokenSet.CTokenType.CTkType_LogicOperator
                                ))) {
                                MutableInt minusIndex = new MutableInt(i);
                                CObject argres = parseUnaryMinus(res, outs, minusIndex, new MutableDouble(1.0), options);

                                if (argres == null || argres.getResult() == null) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Phase 3 (-) Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                                    }

                                    res.setErrorToken(ERROR_SYNTAX, node);
                                    outs = newOuts;
                                    break finish;
                                }

                                nextPos = minusIndex.value;

                                if (nextPos < i) {
                                    nextPos = i;
                                }

                                newOuts.add(argres);
                            } else {
                                if (debugLog) {
                                    Log.i("*Core", String.format("[%s] Phase 3 (-) Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                                }

                                res.setErrorToken(ERROR_SYNTAX, node);
                                outs = newOuts;
                                break finish;
                            }
                        } else {
                            if (node.desc == CTokenSet.CTokenDesc.CTk_Op_Mul || node.desc == CTokenSet.CTokenDesc.CTk_Op_Div || node.desc == CTokenSet.CTokenDesc.CTk_Op_MOD) {
                                if (i <= 0 || size <= i || newOuts.size() <= 0) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                                    }

                                    res.setErrorToken(ERROR_SYNTAX, node);
                                    outs = newOuts;
                                    break finish;
                                }

                                nextIndex.value = i + 1;
                                CObject argres, lastres;
                                lastres = newOuts.get(newOuts.size() - 1);
                                argres = parseUnaryMinus(res, outs, nextIndex, new MutableDouble(1.0), options);

                                if (lastres.getResult() == null || argres == null || argres.getResult() == null) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                                    }

                                    res.setErrorToken(ERROR_SYNTAX, node);
                                    outs = newOuts;
                                    break finish;
                                }

                                MCObject nres = MCObject.ofComplex(Complex.NAN);

                                if (nres.Status != SUCCESS.code()) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Operator Error %d At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), nres.Status, node.text));
                                    }

                                    res.setErrorToken(CUtility.ErrorCondition.fromCode(nres.Status), node);
                                    outs = newOuts;
                                    break finish;
                                }

                                newOuts.remove(newOuts.size() - 1);
                                newOuts.add(new CObject(nres, true));
                                ArrayList<CObject> tmp = new ArrayList<>(Arrays.asList(lastres, argres));
                                res.nodes.add(CObject.ExprNode.createNode(node, tmp, newOuts.get(newOuts.size() - 1)));

                                if (nextIndex.value > i) {
                                    nextPos = nextIndex.value;
                                }
                            } else {
                                newOuts.add(resultValue);
                            }
                        }
                    } else {
                        if (newOuts.size() > 0 && isOperand(resultValue)) {
                            if (!isOperand(newOuts.get(newOuts.size() - 1))) {
                                newOuts.add(resultValue);
                            } else {
                                // two operands in a row: implicit multiplication
                                CObject lastres = newOuts.get(newOuts.size() - 1);

                                if (lastres.getResult() == null || resultValue == null || resultValue.getResult() == null) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                                    }

                                    res.setErrorToken(ERROR_SYNTAX, node);
                                    outs = newOuts;
                                    break finish;
                                }

                                MCObject nres = MCObject.ofComplex(Complex.NAN);

                                if (nres.Status != SUCCESS.code()) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Operator Error %d At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), nres.Status, node.text));
                                    }

                                    res.setErrorToken(CUtility.ErrorCondition.fromCode(nres.Status), node);
                                    outs = newOuts;
                                    break finish;
                                }

                                newOuts.remove(newOuts.size() - 1);
                                newOuts.add(new CObject(nres, true));
                                MutableInt readStatus = new MutableInt(TOKEN_SUCCESS.getCode());
                                MutableInt readPos = new MutableInt(0);
                                Object found = tokenSet.readNextToken(new CObject.ExpressionEditor("*"), readPos, readStatus, false);
                                boolean isToken = found instanceof CTokenSet.Token;

                                if (!isToken) {
                                    found = null;
                                }

                                CTokenSet.Token mulTok = (CTokenSet.Token) found;

                                if (mulTok == null || !isToken) {
                                    mulTok = CTokenSet.Token.create("*", CTokenSet.CTokenType.CTkType_Operator, CTokenSet.CTokenDesc.CTk_Op_Mul, IntPoint.of(0, 0));
                                }

                                mulTok.span = IntPoint.of(node.span.getX(), node.span.getY());
                                ArrayList<CObject> tmp = new ArrayList<>(Arrays.asList(lastres, resultValue));
                                res.nodes.add(CObject.ExprNode.createNode(mulTok, tmp, newOuts.get(newOuts.size() - 1)));
                            }
                        } else {
                            newOuts.add(resultValue);
                        }
                    }
                }

                if (newOuts.size() <= 1 && !powFound) {
                    outs = newOuts;
                    break finish;
                }

                if (blowFound) {
                    int size1 = newOuts.size();
                    ArrayList<CObject> sumOuts = new ArrayList<>();
                    MutableInt opIndex = new MutableInt(0);

                    while (opIndex.value < size1) {
                        CObject item = newOuts.get(opIndex.value);

                        if (item.type == CTokenSet.CTokenType.CTkType_Operator) {
                            CTokenSet.Token opTok = (CTokenSet.Token) item;

                            if (options != null && options.infinite && opTok.desc == CTokenSet.CTokenDesc.CTk_Op_Sub) {
                                if (opIndex.value > 0 && size1 > opIndex.value && sumOuts.size() > 0) {
                                    if (applyOperator(res, opTok, newOuts, sumOuts, opIndex, nextIndex, size1, options, "Ph3")) {
                                        outs = sumOuts;
                                        break finish;
                                    }
                                } else {
                                    // a leading "-" is read as a negative operand
                                    nextIndex.value = opIndex.value;
                                    CObject argres = parseUnaryMinus(res, newOuts, nextIndex, new MutableDouble(1.0), options);

                                    if (argres == null || argres.getResult() == null) {
                                        if (debugLog) {
                                            Log.i("*Core", String.format("[%s] Phase 3 (-) Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), opTok.text));
                                        }

                                        res.setErrorToken(ERROR_SYNTAX, opTok);
                                        outs = sumOuts;
                                        break finish;
                                    }

                                    if (nextIndex.value >= opIndex.value) {
                                        opIndex.value = nextIndex.value;
                                    }

                                    sumOuts.add(argres);
                                }
                            } else if (opTok.desc != CTokenSet.CTokenDesc.CTk_Op_Add && opTok.desc != CTokenSet.CTokenDesc.CTk_Op_Sub) {
                                sumOuts.add(item);
                            } else if (applyOperator(res, opTok, newOuts, sumOuts, opIndex, nextIndex, size1, options, "+ -")) {
                                outs = sumOuts;
                                break finish;
                            }
                        } else {
                            sumOuts.add(item);
                        }

                        opIndex.value++;
                    }

                    outs = sumOuts;
                } else {
                    outs = newOuts;
                }
            }

            /* Phase 4: relational and equality operators. */
            if ((f4Found || f5Found) && context.error.condition == SUCCESS) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();
                MutableInt opIndex = new MutableInt(0);

                while (opIndex.value < size) {
                    resultValue = outs.get(opIndex.value);

                    if (resultValue.type != CTokenSet.CTokenType.CTkType_RelOperator && resultValue.type != CTokenSet.CTokenType.CTkType_EquOperator) {
                        newOuts.add(resultValue);
                    } else if (applyOperator(res, (CTokenSet.Token) (resultValue), outs, newOuts, opIndex, nextIndex, size, options, "Ph4")) {
                        outs = newOuts;
                        break finish;
                    }

                    opIndex.value++;
                }

                outs = newOuts;
            }

            /* Phase 5: bitwise operators. */
            if (f6Found && context.error.condition == SUCCESS) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();
                MutableInt opIndex = new MutableInt(0);

                while (opIndex.value < size) {
                    resultValue = outs.get(opIndex.value);

                    if (resultValue.type == CTokenSet.CTokenType.CTkType_BitOperator) {
                        if (applyOperator(res, (CTokenSet.Token) (resultValue), outs, newOuts, opIndex, nextIndex, size, options, "Ph5")) {
                            outs = newOuts;
                            break finish;
                        }
                    } else {
                        newOuts.add(resultValue);
                    }

                    opIndex.value++;
                }

                outs = newOuts;
            }

            /* Phase 6: logical operators such as AND and OR. */
            if (f7Found && context.error.condition == SUCCESS) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();
                MutableInt opIndex = new MutableInt(0);

                while (opIndex.value < size) {
                    resultValue = outs.get(opIndex.value);

                    if (resultValue.type == CTokenSet.CTokenType.CTkType_LogicOperator) {
                        if (applyOperator(res, (CTokenSet.Token) (resultValue), outs, newOuts, opIndex, nextIndex, size, options, "Ph6")) {
                            outs = newOuts;
                            break finish;
                        }
                    } else {
                        newOuts.add(resultValue);
                    }

                    opIndex.value++;
                }

                outs = newOuts;
            }

            /* Phase 7: final one-sided and two-sided operators, such as store. */
            if (f2Found || f3Found) {
                if (context.error.condition == SUCCESS) {
                    int size = outs.size();
                    ArrayList<CObject> newOuts = new ArrayList<>();
                    MutableInt opIndex = new MutableInt(0);

                    while (opIndex.value < size) {
                        resultValue = outs.get(opIndex.value);

                        if (resultValue.type == CTokenSet.CTokenType.CTkType_Final2SideOp) {
                            if (applyOperator(res, (CTokenSet.Token) (resultValue), outs, newOuts, opIndex, nextIndex, size, options, "Ph7")) {
                                outs = newOuts;
                                break finish;
                            }

                            if (newOuts.size() > 1) {
                                CTokenSet.Token quoteTok = (CTokenSet.Token) (newOuts.get(newOuts.size() - 2));

                                if (quoteTok instanceof CTokenSet.Token && quoteTok.type == CTokenSet.CTokenType.CTkType_Mark && quoteTok.desc == CTokenSet.CTokenDesc.CTk_Mk_StrQuote) {
                                    if (res.nodes.size() > 0) {
                                        CTokenSet.Token storeTok = (res.nodes.get(res.nodes.size() - 1)).token;

                                        if (storeTok.type == CTokenSet.CTokenType.CTkType_Final2SideOp && storeTok.desc == CTokenSet.CTokenDesc.CTk_FO_Store) {
                                            storeTok.text = "\"" + storeTok.text;
                                        }
                                    }

                                    newOuts.remove(newOuts.size() - 2);
                                }
                            }
                        } else if (resultValue.type == CTokenSet.CTokenType.CTkType_Final1SideOp) {
                            node = (CTokenSet.Token) resultValue;

                            if (newOuts.size() > 0 && opIndex.value >= size - 1) {
                                resultValue = newOuts.get(newOuts.size() - 1);
                                newOuts.remove(newOuts.size() - 1);
                                CObject.ErrorValue err2 = new CObject.ErrorValue(resultValue);
                                res.nodes.add(CObject.ExprNode.createNode(node, null, err2));
                                newOuts.add(err2);
                            } else {
                                if (debugLog) {
                                    Log.i("*Core", String.format("[%s] F1OP Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), node.text));
                                }

                                res.setErrorToken(ERROR_SYNTAX, node);
                                return null;
                            }
                        } else {
                            newOuts.add(resultValue);
                        }

                        opIndex.value++;
                    }

                    outs = newOuts;
                }
            }

            /* Phase 8: "left = right" is parsed as "left - right". */
            if (powFound) {
                if (outs.size() < 1) {
                    outs.add(new CObject(MCObject.fromDouble(0.0), true));
                }

                MutableIntPoint subRange = MutableIntPoint.createMutable(range.getX() + range.getY(), end);
                subRange.setY(end - subRange.getX());
                resultValue = parseTokens(res, context, subRange, options, extra);

                if (res.errorInfo.condition != SUCCESS) {
                    return null;
                }

                if (resultValue != null) {
                    outs.add(resultValue);
                } else {
                    outs.add(new CObject(MCObject.fromDouble(0.0), true));
                }

                range.setY((currentIndex.value = subRange.getX() + subRange.getY() - 1) - range.getX() + 1);
                CObject left = outs.get(0);
                CObject right = outs.get(1);
                outs.remove(outs.size() - 1);
                outs.remove(outs.size() - 1);
                outs.add(new CObject(MCObject.ofComplex(Complex.NAN), true));
                equalToToken.type = CTokenSet.CTokenType.CTkType_Operator;
                equalToToken.desc = CTokenSet.CTokenDesc.CTk_Op_Sub;
                ArrayList<CObject> tmp = new ArrayList<>(Arrays.asList(left, right));
                res.nodes.add(CObject.ExprNode.createNode(equalToToken, tmp, outs.get(outs.size() - 1)));
            }
        }

        if (res.errorInfo.condition != SUCCESS) {
            return null;
        }

        if (!(outs.size() >= 1 || res.ready)) {
            if (debugLog) {
                Log.i("*Core", String.format("[%s] DES < 1 Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), range.getX()));
            }

            res.setError(ERROR_SYNTAX, range.getX());
            return null;
        }

        if (res.ready && outs.size() > 1) {
            // has no effect on the result
            for (CObject out : outs) {
                if (out instanceof CTokenSet.Token) {
                    if (((CTokenSet.Token) out).type != CTokenSet.CTokenType.CTkType_ProgCommand) {
                        CTokenSet.CTokenType staticType = CTokenSet.CTokenType.CTkType_ProgStaticCmd;
                    }
                    continue;
                }
                boolean isObject = out instanceof CObject;
            }
        }

        if (outs.size() == 1) {
            resultValue = outs.get(0);

            if (isOperand(resultValue) && resultValue.getResult() != null) {
                return resultValue;
            } else {
                return null;
            }
        }

        return null;
    }

    public CObject.VariableObject findVariable(String name){
        if (name  == null){
            return null;
        }

        ArrayList<CObject.VariableObject> entries = (ArrayList<CObject.VariableObject>)variables.get(name);
        if (entries == null || entries.size() <= 0){
            return null;
        }

        CObject.VariableObject entry = entries.get(entries.size() -1);
        if(entry.getValue() != null){
            entry.getValue().getNumber();
        }

        return entry;
    }

    public CUtility.ErrorCondition parseExpression(CObject.ParseResult result, CObject.ExpressionEditor expressionNode, ParseOptions options) {
        //Top Level Expression to Parse
        result.errorInfo.reset();
        CObject.ParseContext context = tokenize(expressionNode, options);
        result.context = context;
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
            CTokenSet.Token token0 = result.context.tokens.get(0);
            // Prepend a SolveEQN command unless the expression already starts with a command
            if(token0.type != CTokenSet.CTokenType.CTkType_Command && token0.desc != CTokenSet.CTokenDesc.CTk_CMD_SolveEQN){
                for(int i = 0; i < result.context.tokens.size(); i++){
                    CTokenSet.Token token = result.context.tokens.get(i);
                    if(token.type == CTokenSet.CTokenType.CTkType_Mark && token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp){
                        token.desc = CTokenSet.CTokenDesc.CTk_Mk_EndArg;
                    }
                }
                CTokenSet.Token solveToken = CTokenSet.Token.create("SolveEQN ", CTokenSet.CTokenType.CTkType_Command, CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, IntPoint.ORIGIN);
                result.context.tokens.add(0, solveToken);
            }
        }

        evaluate(result, result.context, options, null);

        result.errorInfo.previousCondition = result.errorInfo.condition;
        if (result.errorInfo.previousCondition == SUCCESS) {
            result.editor = expressionNode;
        }
        return result.errorInfo.condition;
    }
    public ArrayList<HashMap> getHistoryList(){
        return this.entries;
    }

    public boolean loadCodeText(String codeText) {
        return false;
    }

    public Object evalAssign(CObject.ExprNode syntaxNode, CObject.ParseResult parseResult, FlagState flagState, Object object) {
        return null;
    }
    public CObject.ErrorValue evaluate(CObject.ParseResult parseResult, FlagState flagState) {
        return null;
    }
    public void reset() {}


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
}
