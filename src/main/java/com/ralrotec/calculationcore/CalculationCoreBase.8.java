package com.ralrotec.calculationcore;
import android.util.Log;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculationCoreBase
{
    public static final CTokenSet.CTokenStatus TOKEN_SUCCESS = CTokenSet.CTokenStatus.CToken_SUCCESS;
    public static final CTokenSet.CTokenStatus TOKEN_SYNTAX = CTokenSet.CTokenStatus.CToken_SYNTAX;
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;

    public static class ParseOptions
    {
	    public boolean bracketed;
	    public boolean allowA;
	    public boolean flagD;
	    public CTokenSet.CTokenDesc desc;
        public boolean infinite;

        public static CTokenSet.CTokenDesc defaultDesc;

        ParseOptions()
        {
            // Only the CoreInfinity core turns on infinite and flagD with defaultDesc; elsewhere
            // every option starts false or null.
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity)
            {
                infinite = true;
                flagD = true;
                desc = defaultDesc;
            }
        }
        public static ParseOptions createBracketed()
        {
            ParseOptions options = new ParseOptions();
            options.bracketed = true;
            return options;
        }
        public static ParseOptions createDefault()
        {
            ParseOptions options = new ParseOptions();

            return options;
        }
    }

    public interface CalculationListener
    {
        void onResult(ArrayList resultList);
        void onNotify(Object source, HashMap peaceMap);
    }

    HashMap aliasCache;
    protected HashMap bindings;

    private Callback listener2;
    protected HashMap functionsByName;
    public CTokenSet tokenSet;

    public boolean skipSpaces;
    public boolean debugLog;
    public int mode;

    String defaultCommand;

    protected String currentName2;

    public ScalarFunction[] tokenTable = new ScalarFunction[769];

    protected ArrayList<HashMap> entries;

    public CalculationListener listener;

    private boolean running;

    public HashMap<Object, Object> localValues;
    public HashMap<Object, Object> variables;

    private boolean ready;
    public boolean postProcess;
    public String defaultVariable;
    protected boolean locked;
    private boolean flagV;

    public HashMap objects;
    public HashMap<String, String> aliases;

    private int depth;

    // Variables

    public boolean popVariable(String name)
    {
        // variables maps each name to a stack of VariableObject whose last element is the current
        // one. Returns false when the name has no stack or its stack is empty.
        ArrayList<CObject.VariableObject> variableList = (ArrayList<CObject.VariableObject>)variables.get(name);

        if (variableList != null && variableList.size() > 0)
        {
            CObject.VariableObject variable = variableList.get(variableList.size() - 1);

            // Default and system variables are reset in place and never popped. Fixed-type ones
            // get a new instance of their current value's class, or null if that class cannot be
            // instantiated; the others become real 0.
            if (variable.status == CObject.CVariableStatus.CVariable_Default || variable.status == CObject.CVariableStatus.CVariable_System)
            {
                if (variable.fixedType)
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
                // Any other variable is cleared and popped. The name is removed once its stack is
                // empty, so later lookups no longer find it.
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
            else if (!var.fixedType || MCObject.isSameKind(var.getValue(), obj))
              var.setValue(obj);
            else
                    Log.i("*Core", String.format("STAT Var %s Type MISMATCH", varName));
        }
    }

    public void removeFunction(String name)
    {
        // The cast runs before the null check, so this must be a CalculationEvaluator on every
        // call.
        CalculationEvaluator _this = (CalculationEvaluator)this;
        if (name == null)
            return;

        if (bindings.get(name) != null)
            bindings.remove(name);

        if (functionsByName.get(name) != null)
            functionsByName.remove(name);

        // Every entry needs a non-null "Name". After a removal, i steps back so the entry shifted
        // into slot i is checked too, and every entry with the name is removed.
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
        // Precedence is the alias variable for name, then the given arguments, then the engine's
        // default variable. This local shadows the field, which is read as this.defaultVariable.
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

               // Any argument that is not a variable empties target.variables and fails with a
               // syntax error.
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
               // The field must be non-null here. When nothing resolves, target.variables is left
               // as it was and SUCCESS is still returned.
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

            // With an alias, at most one argument is allowed and it must be a variable; it does
            // not replace the alias variable.
            if (arguments != null && arguments.size() > 0)
            {
                if (arguments.size() != 1)
                    return ERROR_SYNTAX;

                if (!(arguments.get(0) instanceof CObject.VariableObject))
                    return ERROR_SYNTAX;
                String str = newVariable.name;
                if (!(str.equals(str)))
                    return ERROR_SYNTAX;
            }
        }

        return SUCCESS;
    }

    public String getDescription(String name)
    {
        try
        {
            // The first entry with this name and a description wins. A missing name, a failed cast
            // or no match all give "".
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

        // The listener runs on the caller's thread before this returns. False means only that no
        // listener is set.
        this.listener.onNotify(this, peaceMap);

        return true;
    }

    public double evaluateFunction(Object function, String variable, double lowerLimit, double upperLimit, double tolerance, MutableInt result)
    {
        // result must be non-null. It receives the error code, and NaN is returned on any failure,
        // so callers check result.value.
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

    public synchronized boolean isRunning() {
        return running;
    }

    public CObject.ParseResult createObject(String name) {
        // Only names with an alias get an object, and an existing object under the name is
        // replaced.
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

        // "" covers a missing object, editor or source text.
        if (parseResult == null || parseResult.editor == null || parseResult.editor.getSourceText() == null)
            return "";
        return parseResult.editor.getSourceText();
    }

    public CObject.ParseContext tokenize(CObject.ExpressionEditor text, ParseOptions options)
    {
        int start = 0;
        int length = 0;
        ParseOptions availableOptions;

        // A null options falls back to the defaults, which turn on flagD only for the CoreInfinity
        // core.
        if (options == null)
            availableOptions = ParseOptions.createDefault();
        else
            availableOptions = options;

        String input = text.text;

        // Each character is visited once, so a sign that was just swapped is not swapped back. The
        // length is kept, so positions match the caller's input, which is restored before
        // returning.
        if (availableOptions.allowA)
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

        // Each position where a run of digits, A–F or '.' starts, and no base-type token follows
        // the run, gets options.desc. The main loop then reads that run as a number. The next step
        // keeps the length and moves only runs that have a marker, so these positions stay valid.
        // An exception leaves the array partly filled.
        if (availableOptions.flagD && availableOptions.desc != null)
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
                    // Whole table tokens, and variables other than the single letters A–F, are
                    // skipped so their characters never start a run.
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

        if (availableOptions.flagD)
        {
            // Move base markers in front of the digits they follow
            try
            {
                // Base markers that follow their digits are moved in front of them, so the main
                // loop meets the marker first and reads the number after it. The builder is
                // written back only after the whole pass, so an exception discards every move.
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
                            // Rewrite only when at least one digit, letter A–F or '.' comes before
                            // the marker.
                            if (start < position) // we have a real number!!
                            {
                                // Digits are shifted right by the marker's length, starting from
                                // the right so no digit is overwritten before it is copied. The
                                // marker text then fills the freed slots. With a one-character
                                // marker T, "1FT" becomes "T1F", and the length never changes.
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

        // Readers leave state on the last character they consumed. The position++ at the bottom
        // then steps past it, and the "+= 1" steps below start reading after the current token.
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

            // A marked position overrides the token just read, but the syntax check above still
            // runs first.
            if (descs != null && descs[position] != null)
            {
                state.value = position;

                CTokenSet.Token baseNumber = tokenSet.readBaseNumber(text, state, descs[position], code, true);

                // A null number with a success code counts as a syntax error.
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

                    // The separate "(" token takes the last character of the function token. A
                    // function at x=3 with length 4 gives a marker at 6 with length 1.
                    marker.span = IntPoint.of((nextToken.span.getX() + nextToken.span.getY() - 1), 1);

                    if (marker != null && marker instanceof CTokenSet.Token && code.value == TOKEN_SUCCESS.getCode())
                        cObject.tokens.add(marker);

                    // A menu command starts argument tracking at level 1 for its own parenthesis,
                    // and a menu nested inside another is a syntax error. Other functions inside
                    // one raise the level by one.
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

                // An equals operator locks the context, the same as inside a token list above.
                if (nextToken.type == CTokenSet.CTokenType.CTkType_Operator && nextToken.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo)
                            cObject.locked = true;
            }
            else
            {
                char ch = source.charAt(position);

                // Whitespace is skipped only when skipSpaces is set; any other unreadable
                // character ends tokenizing.
                if (!(skipSpaces && (ch == ' ' || ch == '\t' || ch == '\n')))
                {
                    cObject.error.condition = ERROR_SYNTAX;
                    cObject.error.errorStart = state.value;
                    if (debugLog)
                    Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", cObject.error.errorStart, source.substring(state.value)));
                break;
                }
            }

            // Whitespace, token lists and marked numbers advance by one character here and skip
            // the store, base-type and command handling below.
            if (!(nextToken instanceof CTokenSet.Token))
            {
                position += 1;
                continue;
            }

            if (nextToken != null && nextToken.type == CTokenSet.CTokenType.CTkType_Final2SideOp && nextToken.desc == CTokenSet.CTokenDesc.CTk_FO_Store)
            {
                // A store token followed by an identifier of two or more characters becomes one
                // variable token. Otherwise state rewinds, and the name is tokenized normally on
                // the next pass.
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
                // The base-type token added above is replaced by the number it introduces.
                cObject.tokens.remove(cObject.tokens.size() - 1);
                cObject.tokens.add(baseNumber);
                position = state.value;
            }
            else if (nextToken != null && nextToken.type == CTokenSet.CTokenType.CTkType_ProgCommand)
            {
                // Program, label and goto commands need an identifier after them. Anything else
                // ends tokenizing with a syntax error.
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

                        // Inside the menu's own parentheses, the argument after every second
                        // separator (the 2nd, 4th, ...) is read as an identifier instead of as an
                        // expression.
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

                                    ch = source.charAt(position);
                                } while (ch == ' ' || ch == '\t' || ch == '\n');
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

        // Token spans refer to the rewritten text. The editor text is restored below on every
        // path, errors included, since break only leaves the loop.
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

        // Builds "(a,b)" from the variable names in order. "" when the object, editor, source text
        // or variables are missing.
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

        // null when no object is registered under name.
        parse = (CObject.ParseResult)this.objects.get(name);

        return parse;
    }

    public void copyVariable(String ID, String newID)
    {
        Object var = variables.get(ID);

        // Both names map to the same stack object, so pushing or popping through one affects the
        // other. A missing ID maps newID to null.
        variables.put(newID, var);
    }
}
