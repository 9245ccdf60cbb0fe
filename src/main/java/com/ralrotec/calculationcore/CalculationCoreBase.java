package com.ralrotec.calculationcore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.core.CoreOwner;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mcfoundation.MCObject;
import java.util.ArrayList;
import java.util.HashMap;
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
        public boolean bracketed;
        public boolean allowImplicit;
        public boolean extended;
        /** Descriptor copied into new options on infinity builds. */
        public static CTokenSet.CTokenDesc defaultDesc;
        public boolean infinite;
        public CTokenSet.CTokenDesc desc;

        /**
         * On the infinity core, every new options object starts infinite and extended, and takes
         * the descriptor from defaultDesc as it stands at construction. defaultDesc must therefore
         * be set before options are created.
         */
        ParseOptions() {
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
                infinite = true;
                extended = true;
                desc = defaultDesc;
            }
        }

        /**
         * Same defaults as createDefault, with bracketed set.
         */
        public static ParseOptions createBracketed() {
            ParseOptions opts = new ParseOptions();
            opts.bracketed = true;
            return opts;
        }

        public static ParseOptions createDefault() {
            return new ParseOptions();
        }
    }

    public interface CalculationListener {
        void onNotify(Object sender, HashMap info);
        void onResult(ArrayList pairs);
    }

    // === Parse / eval events ===

    public interface CalculationObserver {
        void onBegin(CObject.ParsedExpression expr, CalculationCoreBase callback);
        void onEnd(CObject.ParsedExpression expr, CalculationCoreBase callback);
        void onError(CObject.ParsedExpression expr, CalculationCoreBase callback);
        void onResult(EvalResult objResult, CalculationCoreBase callback);
        void onStep(CObject.ParsedExpression expr, CalculationCoreBase callback);
    }

    // === Operand storage for an expression ===

    public static class OperandSlot {
        public int count;
        public CObject.ExpressionEditor node = null;
        public String label;
        public OperandSlot() { }
        public OperandSlot(CObject.ExpressionEditor n) {
            node = n;
        }
    }

    // === Enums ===

    public enum CoreNum {
        CoreNumREAL,
        CoreNumIMAG,
        CoreNumPOLAR;

        /**
         * An out-of-range index falls back to the first constant, here REAL. The other fromIndex
         * methods follow the same rule.
         */
        public static CoreNum fromIndex(int index) {
            if (index >= 0 && index < CoreNum.values().length) {
                return CoreNum.values()[index];
            }
            return CoreNumREAL;
        }
    }

    public enum CoreDisplay {
        CoreDisplayNONE,
        CoreDisplayCOMMA,
        CoreDisplayDOT,
        CoreDisplaySPACE;

        public static CoreDisplay fromIndex(int index) {
            if (index >= 0 && index < CoreDisplay.values().length) {
                return CoreDisplay.values()[index];
            }
            return CoreDisplayNONE;
        }
    }

    public enum CoreExpMode {
        CoreExpMATHPRINT,
        CoreExpCLASSIC;

        public static CoreExpMode fromIndex(int index) {
            if (index >= 0 && index < CoreExpMode.values().length) {
                return CoreExpMode.values()[index];
            }
            return CoreExpMATHPRINT;
        }
    }

    public enum CoreAngleUnit {
        CoreAngleUnitRAD,
        CoreAngleUnitDEG,
        CoreAngleUnitGRA;

        public static CoreAngleUnit fromIndex(int index) {
            if (index >= 0 && index < CoreAngleUnit.values().length) {
                return CoreAngleUnit.values()[index];
            }
            return CoreAngleUnitRAD;
        }
    }

    public enum CoreFxMode {
        CoreFxFUNC,
        CoreFxPAR,
        CoreFxPOL,
        CoreFxSEQ;

        public static CoreFxMode fromIndex(int index) {
            if (index >= 0 && index < CoreFxMode.values().length) {
                return CoreFxMode.values()[index];
            }
            return CoreFxFUNC;
        }
    }

    public enum CoreNotation {
        CoreNotationNOR,
        CoreNotationSCI,
        CoreNotationENG,
        CoreNotationFRAC;

        public static CoreNotation fromIndex(int index) {
            if (index >= 0 && index < CoreNotation.values().length) {
                return CoreNotation.values()[index];
            }
            return CoreNotationNOR;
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
        CalcMode(int intValue) {
            this.intValue = intValue;
        }

        /**
         * Values run from 1 to 11. Zero or a negative value maps to Mode_Calculator, and an
         * unknown positive value returns null.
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

    public static final CTokenSet.CTokenStatus TOKEN_SUCCESS = CTokenSet.CTokenStatus.CToken_SUCCESS;
    public static final CTokenSet.CTokenStatus TOKEN_SYNTAX = CTokenSet.CTokenStatus.CToken_SYNTAX;
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;

    public boolean ready;
    public GraphingCore graphing;
    public CalculationListener listener;
    public String defaultCommand;
    protected int mode;
    public int displayDigits;
    public CalcMode calcMode;
    public CoreNotation notation;
    public int precision;
    public CoreAngleUnit angleUnit;
    public CoreFxMode fxMode;
    public CoreDisplay display;
    public CoreNum coreNum;
    public boolean exactMode;
    public boolean allowFraction;
    public CoreExpMode expMode;
    public boolean debugLog;
    public int resultIndex;
    public int entryCount;
    public boolean skipSpaces;
    public int counter;
    public boolean modified;
    public ArrayList entries;
    public int maxDigits;
    public int depthLimit;
    public int selectedIndex;
    public boolean autoSimplify;
    protected MCObject.MathContext mathContext;
    public boolean graphEnabled;
    protected ArrayList<OperandSlot> operandSlots;
    public int keyCount;
    protected ArrayList<HashMap> mapStack;
    public boolean locked;
    protected HashMap<String, Integer> keywordTable;
    public boolean enabled;
    protected HashMap constantTable;
    public boolean debugTrace;
    protected HashMap aliases;
    public String formatText;
    protected HashMap aliasCache;
    public char decimalSeparator;
    protected HashMap functionsByName;
    public int cursorPosition;
    public int selectionLength;
    public Context appContext;
    private CUtility.ValueCallback valueCallback;
    private CUtility.ArrayCallback arrayCallback;
    private boolean echoDisabled;
    private String currentName;
    private boolean ownsState;
    public HashMap<Object, Object> variables;
    private int nestingLevel;
    public HashMap<Object, Object> localValues;
    private CalculationObserver observer;
    public HashMap objects;
    private double lastValue;
    public HashMap<String, String> shortcutNames;
    private boolean postProcess;
    public HashMap<Object, Object> bindings;
    private boolean silent;
    public String configFileName;
    private boolean verbose;
    HashMap symbolTable;
    protected int state;
    String currentFunction;
    protected boolean running;
    public boolean formatted;
    protected String symbolName;
    public CTokenSet tokenSet;
    /**
     * The name under which the last answer is stored.
     */
    public String ansName = "Ans";

    // === Dispatch tables ===

    public MathOps.ObjectBinaryOp[] binaryOps = new MathOps.ObjectBinaryOp[0x301];
    /**
     * Each of these tables holds indices 0 to 0x300. commandSteps holds indices 0 to 0x40.
     */
    public ScalarFunction[] scalarFunctions = new ScalarFunction[0x301];
    public ComplexTransform[] complexTransforms = new ComplexTransform[0x301];
    public CoreOwner.UnaryFunctionHandler[] unaryHandlers = new CoreOwner.UnaryFunctionHandler[0x301];
    public CalculationStep[] commandSteps = new CalculationStep[0x41];
    public CalculationStep[] statementSteps = new CalculationStep[0x301];
    public IndexedCalculationStep[] indexedSteps = new IndexedCalculationStep[0x301];

    public CalculationCoreBase() {
        initDefaults();
        initVariables();
        populateMenu();
    }

    // === Infrastructure ===

    public static void logWithInt(String logCategory, String prompt, int value, String format) {
        String module = "*Core";
        // Format strings in the %@/%ld style are rewritten to Java's %s/%d. A leading "*Core"
        // becomes the log tag and is stripped along with one following space. Otherwise the tag is
        // empty.
        String formattedString = logCategory.replace("%@", "%s").replace("%ld", "%d");
        if (formattedString.startsWith("*Core")) {
            formattedString = formattedString.substring(formattedString.startsWith("*Core ") ? 6 : 5);
        } else {
            module = "";
        }
        Log.i(module, String.format(formattedString, prompt, value, format));
    }

    public static void logWithStrings(String logCategory, String element, String value) {
        String module = "*Core";
        // Same prefix handling as logWithInt, for two string arguments.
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
        if (decimalSeparator != 0) {
            StringBuilder numberSBuilder = new StringBuilder(numberStr);
            String newCharacter = String.format("%c", decimalSeparator);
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
            // Integer digits are grouped from the right, starting three digits left of the decimal
            // point or exponent. Inserting right to left keeps the smaller indices still to be
            // visited valid. For example, "1234567" becomes "1,234,567".
            for (int i = Math.min(dotIndex, dotIndex2) - 3; i > 0; i -= 3) {
                // A leading sign must not get a separator after it. For example, "-123456" becomes
                // "-123,456", not "-,123,456".
                if (i == 1) {
                    char firstChar = numberSBuilder.charAt(0);
                    if ('0' > firstChar || '9' < firstChar) {
                        break;
                    }
                }
                numberSBuilder.insert(i, newCharacter);
            }
            // Positions are searched again because the inserts above shifted the decimal point and
            // the exponent.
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
            // Fraction digits are grouped left to right, and the step is 4 because each insert
            // adds one character. The exponent index moves with each insert. For example, with ','
            // the text "1234.56789" becomes "1,234.567,89".
            for (int i2 = dotIndex3 + 4; i2 < dotIndex4; i2 += 4) {
                numberSBuilder.insert(i2, newCharacter);
                dotIndex4 += newCharacter.length();
            }
            numberStr = numberSBuilder.toString();
        }
        return numberStr;
    }

    public static String errorMessage(CUtility.ErrorCondition errorCode) {
        return MCObject.errorMessage(errorCode);
    }

    // === Result formatting / display ===

    public static String formatFixed(String valueString, int precision) {
        // Unparsable text formats as "NaN" rather than throwing.
        double value = Double.NaN;
        try {
            value = Double.parseDouble(valueString);
        } catch (NumberFormatException e) {
        }
        return String.format(Locale.US, fixedFormat('f', precision), value);
    }

    /** Builds a format pattern such as {@code %.4f}. */
    public static String fixedFormat(char specifier, int precision) {
        // For example, ('f', 4) gives "%.4f". Locale.US keeps the point as the decimal mark
        // whatever the device locale.
        return String.format(Locale.US, "%c%c%d%c", '%', '.', precision, specifier);
    }

    /** Engineering notation: the exponent is a multiple of three. */
    public static String formatScientific(double value, int precision, char decimalSeparator) {
        double scaledValue;
        int exponent;
        int adjustedExp;
        double yCount;
        try {
            // Rounding to 12 significant digits first keeps values just below a power of ten from
            // landing on the lower exponent. For example, 999.9999999999999 is treated as 1000.
            value = Double.parseDouble(String.format(Locale.US, "%.12G", value));
        } catch (Exception e) {
        }
        // log10(0) is negative infinity, so zero is given exponent 0.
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
        // Java's % keeps the sign of the dividend, so negative exponents are shifted up to a
        // remainder in 0..2. For example, 0.00012345 has exponent -4, remainder -1+3=2, so the
        // mantissa is 1.2345*100 and the result is "123.45E-6". For 12345 the exponent is 4 and
        // the remainder 1, giving "12.345E3".
        int adjustedExp2 = exponent % 3;
        if (exponent < 0 && adjustedExp2 != 0) {
            adjustedExp = adjustedExp2 + 3;
        } else {
            adjustedExp = adjustedExp2;
        }
        String resultString = String.format(Locale.US, "%.12E", value);
        int expIndex = resultString.indexOf("E");
        if (expIndex < 0) {
            return insertSeparators(resultString, decimalSeparator);
        }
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
        String mantissaString = String.format(Locale.US, "%.12f", yCount);
        int endIndex = (mantissaString.length() - 1) - 1;
        while (endIndex >= 0 && mantissaString.charAt(endIndex) == '0') {
            endIndex--;
        }
        if (mantissaString.charAt(endIndex) == '.') {
            endIndex--;
        }
        if (endIndex < 0) {
            return insertSeparators(mantissaString, decimalSeparator);
        }
        String resultString2 = mantissaString.substring(0, endIndex + 1);
        // A negative precision keeps the trimmed mantissa. Otherwise the mantissa is reformatted
        // to exactly that many decimals.
        if (precision >= 0) {
            resultString2 = formatFixed(resultString2, precision);
        }
        return insertSeparators(String.format(Locale.US, "%sE%d", resultString2, Integer.valueOf(exponent - adjustedExp)), decimalSeparator);
    }

    public static String formatSignificant(double value, int precision, char decimalSeparator) {
        String normal = MCObject.formatNumber(value, 12);
        // A negative precision means no fixed decimals: the 12-digit general form is used.
        if (precision < 0) {
            return insertSeparators(normal, decimalSeparator);
        }
        double logAbs;
        if (Math.abs(value) != 0.0d) {
            logAbs = Math.log10(Math.abs(value));
        } else {
            logAbs = 0.0d;
        }
        int expDigits = (int) Math.floor(logAbs);
        // For |value| < 1, E notation is used once the leading zeros after the point exceed
        // precision-1. For example, 0.00012 with precision 3 gives expDigits -4 and 3 leading
        // zeros, which is more than 2, so the result is "1.200E-04". With precision 5 it stays
        // fixed.
        if (logAbs < 0.0d) {
            if ((Math.abs(expDigits) - 1) > precision - 1) {
                return insertSeparators(String.format(Locale.US, fixedFormat('E', precision), value), decimalSeparator);
            }
            // expDigits is negative here, so 12 - expDigits is above 12, and the decimals are
            // capped only by precision.
            return insertSeparators(String.format(Locale.US, fixedFormat('f', Math.min(precision, 12 - expDigits)), value), decimalSeparator);
        }
        // Magnitudes of 1e10 and above switch to E notation.
        if (Math.abs(expDigits) > 9) {
            return insertSeparators(String.format(Locale.US, fixedFormat('E', precision), value), decimalSeparator);
        }
        // Decimals are capped so integer plus fraction digits stay near 12. For example, 12345.6
        // with precision 10 gives min(10, 8) = 8 decimals.
        return insertSeparators(String.format(Locale.US, fixedFormat('f', Math.min(precision, 12 - Math.abs(expDigits))), value), decimalSeparator);
    }

    public static String formatSciTrimmed(double value, int precision, char decimalSeparator) {
        try {
            value = Double.parseDouble(String.format(Locale.US, "%.12G", value));
        } catch (Exception e) {
        }
        // The exponent text such as "E+05" is parsed to an int, so the output reads "1.23E5". For
        // example, 123000 becomes "1.23E5".
        String resultString = String.format(Locale.US, "%.12E", value);
        int expIndex = resultString.indexOf("E");
        if (expIndex < 0) {
            return insertSeparators(resultString, decimalSeparator);
        }
        int lastIndex = expIndex - 1;
        // Trailing zeros of the mantissa are dropped, and then a bare trailing point.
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
        int expValue = 0;
        try {
            expValue = Integer.parseInt(expStr);
        } catch (NumberFormatException e) {
        }
        if (precision >= 0) {
            mantissa = formatFixed(mantissa, precision);
        }
        return insertSeparators(String.format(Locale.US, "%sE%d", mantissa, Integer.valueOf(expValue)), decimalSeparator);
    }

    public CUtility.ErrorCondition evaluateByName(String candidate, ParseOptions scratch) {
        // Evaluates with no explicit arguments, so the stored variables are used.
        return evaluateWithArgs(candidate, null, scratch);
    }

    public synchronized void setWarnLevel(int level) {
        this.state = level;
    }

    public CUtility.ErrorCondition evaluateWithArgs(String token, ArrayList args, ParseOptions scratch) {
        Object fnDefinition = this.objects.get(token);
        // Only a stored ParseResult whose editor has non-empty source text can be evaluated.
        // Anything else reports TI_ERROR_UNDEFINED.
        if (fnDefinition == null || !(fnDefinition instanceof CObject.ParseResult)) {
            return CUtility.ErrorCondition.TI_ERROR_UNDEFINED;
        }
        CObject.ParseResult other = (CObject.ParseResult) fnDefinition;
        CObject.ExpressionEditor editor = other.editor;
        if (editor == null || editor.getSourceText() == null || other.editor.getSourceText().length() <= 0) {
            return CUtility.ErrorCondition.TI_ERROR_UNDEFINED;
        }
        // The stored source is parsed again on every call, and a parse failure is returned before
        // any arguments are resolved.
        CUtility.ErrorCondition parseStatus = parseInto(other, other.editor, scratch);
        if (parseStatus != SUCCESS) {
            return parseStatus;
        }
        // When no arguments are given, the stored variable list is used as the arguments. It is
        // placed in a new list, so the stored list is not handed on directly.
        if (other.variables != null && args == null) {
            args = new ArrayList(other.variables);
        }
        return resolveArguments(args, token, other);
    }

    public synchronized void setEchoDisabled(boolean checkSyntax) {
        this.echoDisabled = checkSyntax;
    }

    public void formatResult(CObject.ErrorValue value) {
        String digits;
        if (value == null) {
            return;
        }
        CUtility.ErrorCondition status = value.condition;
        // The order matters: an error condition is reported before the value is looked at, and a
        // null value means the statement produced nothing, so it is shown as "Done".
        if (status != CUtility.ErrorCondition.TI_SUCCESS) {
            value.message = errorMessage(status);
            value.hint = value.message;
            return;
        }
        if (value.getValue() == null) {
            value.hint = "Done";
            value.message = value.hint;
            return;
        }
        if (value.getValue().isReal()) {
            value.message = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, false);
            value.hint = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, true);
            return;
        }
        // The checks are ordered. Real numbers are handled before string, matrix, list and
        // dictionary, and anything unmatched falls through to plain number formatting at the end.
        if (MCObject.isString(value.getValue())) {
            value.message = ((MCObject.MCString) value.getValue()).getString();
            value.hint = value.message;
            return;
        }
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
                    // Elements are stored row-major. For example, in a 2x3 matrix, cell (1,2) is
                    // index 1*3+2 = 5. A zero separator leaves cell digits ungrouped.
                    cells.add(formatComplex((matResult.getElements().get((row * numColumns) + col)).Number, value.tokenDesc, value.position, (char) 0, (char) 0, false));
                    hintCells.add(formatComplex(((MCObject) matResult.getElements().get((row * numColumns) + col)).Number, value.tokenDesc, value.position, (char) 0, (char) 0, true));
                }
                rows.add(String.format("[%s]", TextUtils.join(",", cells)));
                hints.add(String.format("[%s]", TextUtils.join(",", hintCells)));
            }
            // The message joins rows with nothing between them, as "[[1,2][3,4]]". The hint joins
            // them with commas, as "[[1,2],[3,4]]".
            value.message = String.format("[%s]", TextUtils.join("", rows));
            value.hint = String.format("[%s]", TextUtils.join(",", hints));
            return;
        }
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
                // Keys that are not strings are shown as an empty name.
                String key = keyObj instanceof String ? (String) keyObj : "";
                MCObject val = (MCObject) dict.get(keyObj);
                if (val != null) {
                    String entry = "";
                    String hint = "";
                    if (val.isReal()) {
                        entry = formatComplex(val.Number, value.tokenDesc, value.position, '\f', (char) 0, false);
                        hint = formatComplex(val.Number, value.tokenDesc, value.position, (char) 11, (char) 0, true);
                    } else {
                        // Values that are not real are formatted recursively with the same token
                        // descriptor.
                        CObject.ErrorValue functionResult = new CObject.ErrorValue(new CObject(val, false));
                        functionResult.tokenDesc = value.tokenDesc;
                        formatResult(functionResult);
                        entry = functionResult.message;
                        hint = functionResult.hint;
                    }
                    // items records the offset in message where each entry starts, plus the final
                    // length after the loop. For example, "a = 1, b = 2" yields [0, 7, 12].
                    // Entries with a null value are skipped and record no offset.
                    value.items.add(Integer.valueOf(value.message.length()));
                    value.message += String.format("%s = %s%s", key, entry, digits);
                    value.hint += String.format("%s = %s%s", key, hint, digits);
                }
            }
            value.items.add(Integer.valueOf(value.message.length()));
            return;
        }
        value.message = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, false);
        value.hint = formatComplex(value.getValue().Number, value.tokenDesc, value.position, (char) 0, this.decimalSeparator, true);
    }

    public synchronized void setLastMessage(String message) {
        this.currentName = message;
    }

    public CObject.ParseResult parseToObject(CObject.ParseContext layout, ParseOptions scratch) {
        CObject.ParseResult result;
        if (layout == null) {
            return null;
        }
        // Null options fall back to the defaults, as the ParseOptions contract states.
        if (scratch == null) {
            scratch = ParseOptions.createDefault();
        }
        // A layout whose first token is the PROGRAM command produces a ParsedExpression. Empty or
        // other layouts produce a plain ParseResult.
        if (layout.tokens.size() <= 0 || layout.tokens.get(0).type != CTokenSet.CTokenType.CTkType_ProgCommand || layout.tokens.get(0).desc != CTokenSet.CTokenDesc.CTk_PR_PROGRAM) {
            result = new CObject.ParseResult();
        } else {
            result = new CObject.ParsedExpression();
        }
        result.context = layout;
        // Error info is cleared before evaluation, so only errors from this run remain on the
        // result.
        result.errorInfo.reset();
        evaluate(result, layout, scratch, null);
        return result;
    }

    public synchronized void setVerbose(boolean dispatchMode) {
        this.verbose = dispatchMode;
    }

    public CObject.ParseResult createObjectFrom(CObject.ExpressionEditor source, ParseOptions scratch) {
        if (source == null) {
            return null;
        }
        // Null options fall back to the defaults.
        if (scratch == null) {
            scratch = ParseOptions.createDefault();
        }
        CObject.ParseResult result = new CObject.ParseResult();
        parseInto(result, source, scratch);
        return result;
    }

    public synchronized void setSilent(boolean dispatchMode) {
        this.silent = dispatchMode;
    }
}
