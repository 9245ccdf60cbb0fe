package com.ralrotec.calculationcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mcfoundation.MCObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CalculationCoreBase {
    public GraphingCore graphing;
    public Listener listener;
    public int state;
    public ArrayList listNames;
    protected MCObject.Context context;
    public boolean active;
    protected ArrayList<HashMap> entries;
    protected HashMap bindings;
    protected HashMap functionsByName;
    private boolean modified;
    private String lastText;
    public HashMap<Object, Object> variables;
    private int level;
    public HashMap<Object, Object> constantTable;
    public HashMap functionsById;
    public HashMap<String, String> aliases;
    public HashMap<Object, Object> localValues;
    public String defaultVariable;
    String inputText;
    public boolean enabled;
    protected String currentName;
    public String ansName = "Ans";
    public TokenEntry[] tokenTable = new TokenEntry[769];
    public app.core.table.FunctionSlot[] functionSlots = new app.core.table.FunctionSlot[769];

    // Stores the source text of a user function and resolves it; cached parse data is dropped
    // when the text changes.
    public CUtility.ErrorCondition storeExpression(
            String expressionText, String functionId, ArrayList arguments) {
        // An entry of any other type under this id is overwritten by a new ParseResult below.
        Object existing = this.functionsById.get(functionId);
        CObject.ParseResult wrapper = null;
        if (existing instanceof CObject.ParseResult) {
            wrapper = (CObject.ParseResult) existing;
        }
        if (wrapper == null) {
            wrapper = new CObject.ParseResult();
            wrapper.name = functionId;
            this.functionsById.put(functionId, wrapper);
        }
        if (wrapper.editor == null) {
            wrapper.editor = new CObject.ExpressionEditor(expressionText);
            wrapper.nodes.clear();
            wrapper.errorInfo.reset();
        } else {
            // Cached nodes and error info are cleared only when the stored text is non-null and
            // differs. Identical text keeps the cache. If the stored text is non-null, a null
            // expressionText throws here.
            if (wrapper.editor.getSourceText() != null && !expressionText.equals(wrapper.editor.getSourceText())) {
                wrapper.nodes.clear();
                wrapper.errorInfo.reset();
            }
            // The text is replaced on every call, even when it is unchanged.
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
        this.defaultVariable = "X";
        // Each accessor reads and writes graphing only when get or set is called. So graphing may
        // still be null while this method runs, but it must be set before any of these variables
        // is used.
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                // Only the real part is kept. For example, assigning 3+2i stores 3.0.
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

            // The setter does nothing, so assigning ΔX leaves the window unchanged. The value is
            // recomputed from graphing on every read.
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
                return new Complex(CalculationCoreBase.this.graphing.getScreenWidth(), 0.0d);
            }

            @Override
            public void set(Complex complex) {
            }
        }, "ScrWidth", true, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.getScreenHeight(), 0.0d);
            }

            @Override
            public void set(Complex complex) {
            }
        }, "ScrHeight", true, true, CObject.CVariableSaveMode.CVariableSave_NonSave);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.tMin = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.tMin, 0.0d);
            }
        }, "Tmin", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.tMax = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.tMax, 0.0d);
            }
        }, "Tmax", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.tStep = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.tStep, 0.0d);
            }
        }, "Tstep", false, true, CObject.CVariableSaveMode.CVariableSave_Default);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.thetaMin = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.thetaMin, 0.0d);
            }
        }, "\u03b8min", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.thetaMax = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.thetaMax, 0.0d);
            }
        }, "\u03b8max", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.thetaStep = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.thetaStep, 0.0d);
            }
        }, "\u03b8step", false, true, CObject.CVariableSaveMode.CVariableSave_Default);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.plotStart = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.plotStart, 0.0d);
            }
        }, "PlotStart", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.plotEnd = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.plotEnd, 0.0d);
            }
        }, "PlotEnd", false, true, CObject.CVariableSaveMode.CVariableSave_NonNil);
        saveVariable(new MCObject.ValueAccessor() {
            @Override
            public void set(Complex complex) {
                CalculationCoreBase.this.graphing.plotStep = complex.getRealPart();
            }

            @Override
            public Complex get() {
                return new Complex(CalculationCoreBase.this.graphing.plotStep, 0.0d);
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
        // A VariableObject is kept by reference in its list, so setting saveMode after the put
        // still takes effect.
        CObject.VariableObject variableObject = new CObject.VariableObject("TblStart", MCObject.ofReal(0.0d), true);
        this.variables.put("TblStart", new ArrayList<>(Collections.singletonList(variableObject)));
        variableObject.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        CObject.VariableObject variableObject2 = new CObject.VariableObject("\u0394Tbl", MCObject.ofReal(1.0d), true);
        this.variables.put("\u0394Tbl", new ArrayList<>(Collections.singletonList(variableObject2)));
        CObject.VariableObject variableObject3 = new CObject.VariableObject("TblInput", new MCObject.MCList(), true);
        this.variables.put("TblInput", new ArrayList<>(Collections.singletonList(variableObject3)));
        // Codes 48 to 57 are '0' to '9', which gives Str0 to Str9, each holding an empty string.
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
        // Codes 65 to 74 give the names [A] to [J], each a 0 by 0 matrix.
        for (int i3 = 65; i3 <= 74; i3 = (char) (i3 + 1)) {
            String format2 = String.format("[%c]", new Object[]{Character.valueOf((char) i3)});
            this.variables.put(format2, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(format2, new MCObject.MCMatrix(0, 0), true))));
        }
        // Codes 65 to 90 give the one-letter variables A to Z. X, Y and Z are looked up later in
        // this method.
        for (int i4 = 65; i4 <= 90; i4 = (char) (i4 + 1)) {
            String format3 = String.format("%c", new Object[]{Character.valueOf((char) i4)});
            this.variables.put(format3, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(format3, MCObject.ofReal(0.0d), true))));
        }
        CObject.VariableObject variableObject4 = new CObject.VariableObject("TMP", MCObject.ofReal(0.0d), false);
        this.variables.put("TMP", new ArrayList<>(Collections.singletonList(variableObject4)));
        variableObject4.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        // Codes 49 to 57 give TMP1 to TMP9. Together with TMP they are all NonSave.
        for (int i5 = 49; i5 <= 57; i5 = (char) (i5 + 1)) {
            String format4 = String.format("TMP%c", new Object[]{Character.valueOf((char) i5)});
            CObject.VariableObject variableObject5 = new CObject.VariableObject(format4, MCObject.ofReal(0.0d), false);
            this.variables.put(format4, new ArrayList<>(Collections.singletonList(variableObject5)));
            variableObject5.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        }
        this.variables.put("\u03b8", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u03b8", MCObject.ofReal(0.0d), true))));
        this.variables.put("\u03b7", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u03b7", MCObject.ofReal(0.0d), true))));
        // The key is taken from ansName at call time. A change to ansName made before this runs
        // changes the key.
        this.variables.put(this.ansName, new ArrayList<>(Collections.singletonList(new CObject.VariableObject(this.ansName, MCObject.ofReal(0.0d), false))));
        CObject.VariableObject variableObject6 = new CObject.VariableObject("\u03b7Min", MCObject.ofReal(1.0d), false);
        this.variables.put("\u03b7Min", new ArrayList<>(Collections.singletonList(variableObject6)));
        variableObject6.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        // These key strings must match the MinValName values stored in localValues below,
        // including the U+200A hair space.
        this.variables.put("u\u200a(\u03b7Min)", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("u\u200a(\u03b7Min)", MCObject.ofReal(0.0d), false))));
        this.variables.put("v\u200a(\u03b7Min)", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("v\u200a(\u03b7Min)", MCObject.ofReal(0.0d), false))));
        CObject.VariableObject variableObject7 = new CObject.VariableObject("w\u200a(\u03b7Min)", MCObject.ofReal(0.0d), false);
        this.variables.put("w\u200a(\u03b7Min)", new ArrayList<>(Collections.singletonList(variableObject7)));
        // Constants live in constantTable, not in variables, so "e", "π" and "i" are not found by
        // a variable lookup.
        this.constantTable.put("e", MCObject.ofReal(Math.E));
        this.constantTable.put("\u03c0", MCObject.ofReal(3.141592653589793d));
        this.constantTable.put("i", MCObject.ofComplex(Complex.I));
        defineVariable("\u2006N\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006I%\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006PV\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006PMT\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006FV\u2006", MCObject.ofReal(0.0d));
        defineVariable("\u2006P/Y\u2006", MCObject.ofReal(1.0d));
        defineVariable("\u2006C/Y\u2006", MCObject.ofReal(1.0d));
        defineVariable("\u2006PMTEnd\u2006", MCObject.ofReal(1.0d));
        // This is set late, but it acts on the same object that was stored for w(ηMin).
        variableObject7.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        for (int i6 = 0; i6 <= 9; i6++) {
            // 8320 is U+2080, so 8320 + i is the subscript digit i. This gives Y₀ to Y₉, all tied
            // to X.
            this.aliases.put(String.format("Y%c", new Object[]{Character.valueOf((char) (i6 + 8320))}), "X");
        }
        this.aliases.put("RegEQ", "X");
        for (int i7 = 1; i7 <= 6; i7++) {
            // The keys are X₁ᴛ to X₆ᴛ and Y₁ᴛ to Y₆ᴛ, a subscript digit followed by U+1D1B, and
            // they are tied to T.
            this.aliases.put(String.format("X%c\u1d1b", new Object[]{Character.valueOf((char) (i7 + 8320))}), "T");
            this.aliases.put(String.format("Y%c\u1d1b", new Object[]{Character.valueOf((char) (i7 + 8320))}), "T");
        }
        for (int i8 = 1; i8 <= 6; i8++) {
            // The names r₁ to r₆ are tied to θ.
            this.aliases.put(String.format("r%c", new Object[]{Character.valueOf((char) (i8 + 8320))}), "\u03b8");
        }
        this.aliases.put("u", "\u03b7");
        this.aliases.put("v", "\u03b7");
        this.aliases.put("w", "\u03b7");
        // Each of u, v and w records the η minimum variable and its own value variable under the
        // keys MinVarName and MinValName.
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
            // f₁ to f₇, together with f, g and h, map to the empty string rather than to X, T, θ
            // or η.
            this.aliases.put(String.format("f%c", new Object[]{Character.valueOf((char) (i9 + 8320))}), "");
        }
        this.aliases.put("f", "");
        this.aliases.put("g", "");
        this.aliases.put("h", "");
        // Everything below is added only for the CoreInfinity core type.
        if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
            // Lower-case x, y and z are linked in both directions to the variables X, Y and Z.
            CObject.VariableObject lowerX = new CObject.VariableObject("\u200ax\u200a", MCObject.ofReal(0.0d), false);
            this.variables.put("\u200ax\u200a", new ArrayList<>(Collections.singletonList(lowerX)));
            // getVariable("X") only finds X because the A to Z loop above has already run; moving
            // this block before that loop would break the lookup.
            CObject.VariableObject upperX = getVariable("X");
            // The link is set on both objects. Setting only one side would leave the pair
            // half-linked.
            upperX.alias = lowerX;
            lowerX.alias = upperX;
            CObject.VariableObject lowerY = new CObject.VariableObject("\u200ay\u200a", MCObject.ofReal(0.0d), false);
            this.variables.put("\u200ay\u200a", new ArrayList<>(Collections.singletonList(lowerY)));
            CObject.VariableObject upperY = getVariable("Y");
            upperY.alias = lowerY;
            lowerY.alias = upperY;
            CObject.VariableObject lowerZ = new CObject.VariableObject("\u200az\u200a", MCObject.ofReal(0.0d), false);
            this.variables.put("\u200az\u200a", new ArrayList<>(Collections.singletonList(lowerZ)));
            CObject.VariableObject upperZ = getVariable("Z");
            upperZ.alias = lowerZ;
            lowerZ.alias = upperZ;
            this.variables.put("\u200aM\u200a", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u200aM\u200a", MCObject.ofReal(0.0d), false))));
            this.variables.put("\u2006ModeX\u2006", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u2006ModeX\u2006", MCObject.ofReal(0.0d), true))));
            this.variables.put("\u2006\u03c3\u208b\u2081x\u2006", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u2006\u03c3\u208b\u2081x\u2006", MCObject.ofReal(0.0d), true))));
            this.variables.put("\u2006RangeX\u2006", new ArrayList<>(Collections.singletonList(new CObject.VariableObject("\u2006RangeX\u2006", MCObject.ofReal(0.0d), true))));
            for (int i10 = 1; i10 <= 3; i10++) {
                // F₁ to F₃ map to the empty string, like f₁ to f₇.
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
        // A null name leaves bindings, entries and functionsByName untouched.
        if (name == null) {
            return;
        }
        // Any binding already held under this name is dropped before the function is stored again.
        if (this.bindings.get(name) != null) {
            this.bindings.remove(name);
        }
        int existingId = -1;
        // The loop does not stop at the first match. Every entry whose Name equals the name is
        // replaced, and existingId ends as the index of the last match.
        for (int i2 = 0; i2 < this.entries.size(); i2++) {
            Object next = this.entries.get(i2).get("Name");
            if (next != null && next.equals(name)) {
                // A fresh map replaces the old entry, so any keys other than Name and Desc on the
                // old entry are lost.
                HashMap entry = new HashMap();
                entry.put("Name", name);
                entry.put("Desc", description);
                this.entries.set(i2, entry);
                existingId = i2;
            }
        }
        // functionsByName is overwritten whether or not a matching entry was found.
        this.functionsByName.put(name, functionText);
        HashMap newEntry = new HashMap();
        newEntry.put("Name", name);
        newEntry.put("Desc", description);
        if (existingId < 0) {
            // New names go to index 0, so the newest registration comes first. newEntry is built
            // even when a match was updated and it is not used.
            this.entries.add(0, newEntry);
        }
    }
}
