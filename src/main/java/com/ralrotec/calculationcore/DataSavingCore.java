/*
 * Persists calculator state to app-private files and restores it. saveObject and loadObject wrap
 * Java object serialization, and the two pairs saveConfig/loadConfig and saveCoreData/loadCoreData
 * build on them: settings go through ConfigData's int array into the file named by configFileName,
 * while variables, stored expressions and program entries go through CoreData into the file named
 * by formatText. Function source text is kept separately as plain text files named by
 * toCodeFileName, written by saveCodeFile and read into functionsByName by loadCodeText. Config
 * and core calls cast this object to CalculationEvaluator, so they throw ClassCastException unless
 * the runtime instance is one.
 */
package com.ralrotec.calculationcore;

import android.content.Context;
import android.util.Log;

import com.ralrotec.mcfoundation.MCObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class DataSavingCore extends ProgramCore
{

    /**
     * Writes object with Java serialization to an app-private file; an IOException, including
     * NotSerializableException for a non-Serializable object, is printed and swallowed, so the
     * caller cannot tell whether the write succeeded.
     */
    public static void saveObject(Context context, String name, Object object)
    {
        FileOutputStream fos = null;
        try
        {
            // MODE_PRIVATE replaces any existing content of the file rather than appending.
            fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Covers the path where an exception is thrown before the explicit close calls, so the
            // file handle is still released.
            closeQuietly(fos);
        }
    }

    /**
     * A null argument is a no-op, which lets finally blocks pass a stream whose opening failed;
     * close errors are discarded.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c == null) return;
        try { c.close(); } catch (IOException ignored) { }
    }

    /**
     * Returns false when loadObject yields null (file missing or unreadable), leaving every
     * setting as it was; otherwise the stored values overwrite the current ones.
     */
    public boolean loadConfig(Context context)
    {
        final ConfigData config = (ConfigData) loadObject(context, this.configFileName);
        if (config == null)
        {
            return false;
        }
        config.applyTo((CalculationEvaluator) this);
        return true;
    }

    /**
     * Inverse of saveObject: returns the deserialized object, or null on any IOException or
     * unknown class, and the caller does the cast.
     */
    public static Object loadObject(Context context, String name)
    {
        Object object;
        FileInputStream fis = null;
        try
        {
            // A missing file throws FileNotFoundException, an IOException, so it ends in the null
            // return.
            fis = context.openFileInput(name);
            ObjectInputStream is = new ObjectInputStream(fis);
            object = is.readObject();
            is.close();
            fis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(fis);
        }
        return object;
    }

    /**
     * Removes the stored code text for name; the boolean from deleteFile and any exception are
     * ignored, so deleting a name with no file does nothing.
     */
    public void deleteCodeFile(String name)
    {
        try
        {
            this.appContext.deleteFile(toCodeFileName(name));
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Returns true only when the code text was stored in functionsByName. A saved file takes precedence
     * over the bundled resource.
     */
    @Override
    public boolean loadCodeText(final String name)
    {
        int resId = 0;
        InputStream inputStream = null;
        // Same mapping as saveCodeFile, so a saved file is found again under this name.
        String fname = toCodeFileName(name);
        boolean useRawRes = true;
        try
        {
            // If the file does not exist this throws; the catch below leaves useRawRes true, so
            // the bundled resource is tried next.
            inputStream = this.appContext.openFileInput(fname);

            if (inputStream != null)
            {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                final BufferedReader txtReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are rejoined with single newlines, e.g. "a", "b" becomes "a\nb" and a
                // trailing newline is dropped; while the builder is still empty no separator is
                // added, so leading empty lines disappear.
                while ( (receiveString = txtReader.readLine()) != null )
                {
                    if ( stringBuilder.length() <= 0 )
                    {
                        stringBuilder.append(receiveString);
                    }
                    else
                    {
                        stringBuilder.append("\n").append(receiveString);
                    }
                }

                inputStream.close();

                // Registered under the original name, not the file name, replacing any earlier
                // entry for it.
                CObject.ExpressionEditor edCode = new CObject.ExpressionEditor(stringBuilder.toString());

                this.functionsByName.put(name, edCode);

                return true;
            }
            else
            {
                useRawRes = false;
            }
        }
        catch (Exception ignored) { closeQuietly(inputStream); }

        // Fall back to the bundled raw resource when no saved code file could be read
        if (useRawRes && this.symbolIndex.get(name) != null)
        {
            try
            {
                // symbolIndex maps a code name to a raw resource id; names without an id skip this
                // block and return false.
                resId = this.symbolIndex.get(name);
                inputStream = this.appContext.getResources().openRawResource(resId);

                final BufferedReader txtReader = new BufferedReader(new InputStreamReader(inputStream));
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = txtReader.readLine()) != null )
                {
                    if ( stringBuilder.length() <= 0 )
                    {
                        stringBuilder.append(receiveString);
                    }
                    else
                    {
                        stringBuilder.append("\n").append(receiveString);
                    }
                }

                inputStream.close();

                // Same handling as the saved-file branch, so both sources produce an identical
                // editor entry.
                CObject.ExpressionEditor edCode = new CObject.ExpressionEditor(stringBuilder.toString());

                this.functionsByName.put(name, edCode);

                return true;
            }
            catch (Exception ignored)
            {
                // A failed resource read returns false and leaves functionsByName untouched.
                closeQuietly(inputStream);
                return false;
            }
        }

        return false;
    }

    /**
     * Restores what saveCoreData wrote, in three stages: variable values, stored expressions, then
     * program list entries. A missing file returns at once; each variable and expression has its
     * own try so one bad item is logged and skipped, while any other exception silently ends
     * loading.
     */
    public void loadCoreData(Context context) {
        try {
            CoreData data = (CoreData) loadObject(context, this.formatText);
            if (data == null) {
                return;
            }
            int i;
            if (data.Variables == null || data.VariableNames == null) {
                i = 0;
            } else {
                // Using the shorter length keeps the paired lookups in range when the arrays
                // differ.
                int eLength = Math.min(data.Variables.length, data.VariableNames.length);
                for (i = 0; i < eLength; i++) {
                    CObject.VariableObject vo2;
                    try {
                        // Null slots, which saveCoreData leaves at the array tail, are skipped. A
                        // saved name that is no longer registered makes get return null and the
                        // cast chain throw, which the catch logs before moving to the next
                        // variable.
                        if (data.Variables[i] != null && (vo2 = (CObject.VariableObject) ((ArrayList) this.variables.get(data.VariableNames[i])).get(0)) != null) {
                            MCObject o = data.Variables[i];
                            // Variables that are not user-defined accept any saved kind;
                            // user-defined ones only take a value of the same kind as their
                            // current one.
                            if (!vo2.userDefined || MCObject.isSameKind(vo2.getValue(), o)) {
                                // Core variables keep their object and only take a real number
                                // through setNumber; a saved non-real value is left unapplied.
                                if (vo2.getValue() instanceof MCObject.MCCoreVar) {
                                    if (o.isReal()) {
                                        vo2.getValue().setNumber(o.getComplex());
                                    }
                                } else if (vo2.getValue() instanceof MCObject.MCLinkedObject) {
                                    ((MCObject.MCLinkedObject) vo2.getValue()).applyValue(o, true);
                                } else {
                                    // Any other variable has its value object replaced by the
                                    // saved one.
                                    vo2.setValue(o);
                                }
                            } else {
                                Log.i("*Core", "Core Var " + vo2.name + " Type Mismatch");
                            }
                        }
                    } catch (Exception e) {
                        String varName;
                        if (i < data.VariableNames.length) {
                            if (data.VariableNames[i] != null) {
                                varName = data.VariableNames[i];
                            } else {
                                varName = "NULL";
                            }
                            Log.i("*Core", new StringBuilder().append("Error Load Variable ").append(varName).toString());
                        }
                    }
                }
            }
            if (data.YVars != null && data.YVars.length > 0) {
                for (i = 0; i < data.YVars.length; i++) {
                    try {
                        YVarData ydata;
                        // Skips null slots left when saving produced fewer expressions than keys.
                        if (!(data.YVars[i] == null || (ydata = data.YVars[i]) == null || ydata.Name == null)) {
                            restoreYVariable(ydata.Name, (CObject.ParseResult) this.objects.get(ydata.Name), ydata);
                        }
                    } catch (Exception e2) {
                        Log.i("*Core", "Error Load Y Variable ");
                    }
                }
            }
            if (data.ProgramInfos == null || data.ProgramInfos.length <= 0) {
                return;
            }
            // Saved entries are then inserted at indices 0, 1, 2 and so on, so they sit ahead of
            // what the list already holds, in their saved order.
            populateMenu();
            int idx = 0;
            int i2 = 0;
            // Program infos are stored as name/description pairs
            while (i2 < data.ProgramInfos.length) {
                String name = data.ProgramInfos[i2];
                i2++;
                // An odd-length array drops the final unpaired name, e.g. ["A","a","B"] yields
                // only the entry A.
                if (i2 >= data.ProgramInfos.length) {
                    return;
                }
                String desc = data.ProgramInfos[i2];
                HashMap<String, String> entry = new HashMap<>();
                entry.put("Name", name);
                entry.put("Desc", desc);
                this.entries.add(idx, entry);
                idx++;
                i2++;
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Escapes characters that are special in file names or quoting and appends ".Code", e.g.
     * "f/g*" becomes "f_F_g_S_.Code".
     */
    public String toCodeFileName(String name) {
        return name.replace("/", "_F_").replace("\\", "_f_").replace("*", "_S_").replace("'", "_C_").replace("\"", "_Q_") + ".Code";
    }

    public void saveConfig(Context context)
    {
        // The constructor snapshots every setting in a fixed order that ConfigData.applyTo reads
        // back.
        ConfigData config = new ConfigData((CalculationEvaluator) this);
        saveObject(context, this.configFileName, config);
    }

    /**
     * Builds a CoreData snapshot: default and system variables first, then user-defined variables
     * up to a size budget, then stored expressions, then program entries, and writes it to the
     * formatText file, logging the elapsed time.
     */
    public void saveCoreData(Context context)
    {
        long startTime = System.nanoTime();
        CoreData data = new CoreData();
        Collection<Object> objects = this.variables.values();

        // Arrays are sized for every variable; slots past the final ml1 stay null, which
        // loadCoreData skips.
        data.VariableNames = new String[objects.size()];
        data.Variables = new MCObject[objects.size()];

        int ml1 = 0;
        data.Version = 1;

        for (Object arrObj : objects)
        {
            CObject.VariableObject vo = null;
            try
            {
                // A variables entry is either a list whose first element is the variable or the
                // variable itself; loadCoreData looks values up only through the list form, so a
                // direct entry saved here throws on load and is logged there.
                if (arrObj instanceof ArrayList)
                {
                    vo = (CObject.VariableObject) ((ArrayList) arrObj).get(0);
                }
                else if (arrObj instanceof CObject.VariableObject)
                {
                    vo = (CObject.VariableObject) arrObj;
                }

                if (vo != null && (vo.saveMode != CObject.CVariableSaveMode.CVariableSave_NonSave))
                {
                    if (vo.status == CObject.CVariableStatus.CVariable_Default || vo.status == CObject.CVariableStatus.CVariable_System)
                    {
                        if (vo.getValue() != null)
                        {
                            // With the default save mode, zero or error values are not written, so
                            // on load such a variable keeps whatever value it has; any other
                            // non-NonSave mode writes the value regardless.
                            if (vo.saveMode != CObject.CVariableSaveMode.CVariableSave_Default || !vo.getValue().isZeroOrError())
                            {
                                data.VariableNames[ml1] = vo.name;
                                data.Variables[ml1] = vo.getValue();
                                ml1++;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.i("*Core", "Error Save Variable " + (vo != null ? vo.name : "NULL"));
            }
        }

        int memLim = 0;

        // A second pass puts user-defined variables after the system ones, so only they can be cut
        // off by the size budget below.
        for (Object arrObj : objects)
        {
            CObject.VariableObject vo = null;
            try
            {
                if (arrObj instanceof ArrayList)
                {
                    vo = (CObject.VariableObject) ((ArrayList) arrObj).get(0);
                }
                else if (arrObj instanceof CObject.VariableObject)
                {
                    vo = (CObject.VariableObject) arrObj;
                }

                if (vo != null && (vo.saveMode != CObject.CVariableSaveMode.CVariableSave_NonSave))
                {
                    if (vo.status == CObject.CVariableStatus.CVariable_UserDefined)
                    {
                        if (vo.getValue() != null)
                        {
                            if (vo.saveMode != CObject.CVariableSaveMode.CVariableSave_Default || !vo.getValue().isZeroOrError())
                            {
                                data.VariableNames[ml1] = vo.name;
                                data.Variables[ml1] = vo.getValue();
                                ml1++;
                                // The check below runs after adding, so the variable that crosses
                                // the budget is still saved: 1,400,000 plus 200,000 gives
                                // 1,600,000, that variable is kept and the loop stops.
                                memLim += vo.getValue().memorySize();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.i("*Core", "Error Save Variable " + (vo != null ? vo.name : "NULL"));
            }
            // Stop saving user variables once their total size passes the limit
            if (memLim > 1500000)
                break;
        }

        Set keys = this.objects.keySet();
        // Sized for every key; slots stay null for keys that are not Strings, yield no data or
        // throw.
        data.YVars = new YVarData[keys.size()];
        int ml2 = 0;

        for (Object k : keys)
        {
            if (k instanceof String == false) continue;
            String key = (String) k;
            if (key == null) continue;
            try
            {
                // An entry that is not a ParseResult throws ClassCastException, is logged, and
                // that key is skipped.
                CObject.ParseResult pr = (CObject.ParseResult) this.objects.get(key);
                YVarData ydata = createYVarData(key, pr);
                if (ydata == null) continue;
                data.YVars[ml2] = ydata;
                ml2++;
            }
            catch (Exception e)
            {
                Log.i("*Core", "Error Save Y-Variable " + key);
            }
        }

        try
        {
            int ml3;
            // Only the entries before the last entryCount are saved. If entryCount exceeds the
            // list size, subList throws, the outer catch logs it and ProgramInfos stays null.
            ArrayList lis1 = new ArrayList<>(this.entries.subList(0, this.entries.size() - this.entryCount));

            if (lis1.size() > 0)
            {
                data.ProgramInfos = new String[lis1.size() * 2];
                ml3 = 0;
                for (Object entry : lis1)
                {
                    try
                    {
                        HashMap map = (HashMap) entry;
                        String key = (String) map.get("Name");
                        String desc = (String) map.get("Desc");
                        // Pairs with a missing name or description are skipped, leaving null slots
                        // at the end of the array.
                        if (key != null && desc != null)
                        {
                            data.ProgramInfos[ml3] = key;
                            ml3++;
                            data.ProgramInfos[ml3] = desc;
                            ml3++;
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.i("*Core", "Error Save Program");
        }

        // The file is written even when earlier stages logged errors, holding whatever was
        // collected.
        saveObject(context, this.formatText, data);
        // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 25,000,000 ns logs 25 ms.
        Log.i("*Core", String.format("Var Save Time %d ms", Long.valueOf((System.nanoTime() - startTime) / 1000000L)));
    }

    /**
     * Writes the source text of the editor registered under name as a plain text file with the
     * platform default charset, the same one loadCodeText reads with. Returns false when no
     * ExpressionEditor is registered or the write fails.
     */
    public boolean saveCodeFile(String name)
    {
        Object obj = this.functionsByName.get(name);

        if (obj != null && obj instanceof CObject.ExpressionEditor)
        {
            CObject.ExpressionEditor ed = (CObject.ExpressionEditor) obj;
            String fname = toCodeFileName(name);
            FileOutputStream outputStream = null;
            try
            {
                outputStream = this.appContext.openFileOutput(fname, Context.MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(ed.getSourceText());
                outputStreamWriter.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                closeQuietly(outputStream);
            }

            return true;
        }

        return false;
    }

    /**
     * Rebuilds an expression from saved data: each name in RefVars is resolved through
     * findVariable and unresolved names are dropped; an empty RefVars array is treated like null,
     * so storeExpression then gets a null list. Empty source text restores nothing.
     */
    public void restoreYVariable(String name, CObject.ParseResult pr, YVarData ydata)
    {
        if (ydata.MString == null || ydata.MString.length() <= 0) return;
        String[] vars = ydata.RefVars;
        if (vars != null && vars.length <= 0) vars = null;
        ArrayList<Object> lis = null;
        if (vars != null)
        {
            lis = new ArrayList<>(vars.length);
            for (int i = 0, j = vars.length; i < j; i++)
            {
                CObject.VariableObject vo = findVariable(vars[i]);
                if (vo != null) lis.add(vo);
            }
        }
        storeExpression(ydata.MString, name, lis);
    }

    /**
     * Returns null when there is no editor or its source text is empty, which saveCoreData treats
     * as nothing to save. With a non-empty alias string for name, RefVars stays null.
     */
    public YVarData createYVarData(String name, CObject.ParseResult pr)
    {
        if (pr == null || pr.editor == null) return null;
        if (pr.editor.getSourceText() == null || pr.editor.getSourceText().length() <= 0) return null;

        YVarData ydata = new YVarData();

        ydata.Type = "CAsmExpression";
        ydata.Name = name;
        ydata.MString = pr.editor.getSourceText();

        String msdVV = null;
        Object aliasStr = this.aliases.get(name);
        if (aliasStr instanceof String) msdVV = (String) aliasStr;

        if (msdVV == null || msdVV.length() <= 0)
        {
            // One slot more than pr.variables; filled slots are packed at the front because
            // skipped elements do not advance i, e.g. [variable x, 5, "y"] gives
            // ["x","y",null,null].
            ydata.RefVars = new String[pr.variables.size() + 1];
            int i = 0;
            for (Object obj : pr.variables)
            {
                if (obj instanceof CObject.VariableObject)
                {
                    ydata.RefVars[i] = ((CObject.VariableObject) obj).name;
                }
                else if (obj instanceof String)
                {
                    ydata.RefVars[i] = (String) obj;
                }
                else continue;
                i++;
            }
        }
        return ydata;
    }

    // Settings are stored as a fixed sequence of ints; read back in the same order
    public static class ConfigData implements Serializable
    {
        /**
         * Shared position into Entries: the put methods advance it while the constructor runs and
         * the next methods advance it during applyTo, which resets it to 0 first.
         */
        transient int cursor = 0;
        /**
         * The constructor stores 29 values, so one slot is spare; a setting past slot 30 would
         * make putInt throw during construction.
         */
        int[] Entries = new int[30];
        String[] ListEditor = null;

        /**
         * The order here must match applyTo exactly; inserting a setting in the middle shifts
         * every later value read from files written before the change. Booleans are stored as 1 or
         * 0 and enums by ordinal.
         */
        public ConfigData(CalculationEvaluator evaluator)
        {
            putInt(evaluator.precision);
            putInt(evaluator.notation.ordinal());
            putInt(evaluator.depthLimit);
            putInt(evaluator.angleUnit.ordinal());
            putInt(evaluator.fxMode.ordinal());
            putInt(evaluator.display.ordinal());
            putInt(evaluator.coreNum.ordinal());

            putBoolean(evaluator.exactMode);
            putBoolean(evaluator.optionFlag);

            putInt(evaluator.expMode.ordinal());

            putBoolean(evaluator.splitScreen);
            putInt(evaluator.skinMode);
            putBoolean(evaluator.enabledFlag);
            putInt(evaluator.soundMode);
            putBoolean(evaluator.ownsState);
            putBoolean(evaluator.modified);
            putInt(evaluator.counter);
            putBoolean(evaluator.graphSettings.gridOn);
            putBoolean(evaluator.graphSettings.axesOn);
            putBoolean(evaluator.graphSettings.labelsOn);
            putBoolean(evaluator.graphSettings.pointsOn);
            putInt(evaluator.languageIndex);
            putInt(evaluator.calcMode.getValue());

            putBoolean(evaluator.graphFlag);

            putBoolean(evaluator.autoSimplify);
            putBoolean(evaluator.allowFraction);

            putInt(evaluator.mode);
            putInt(evaluator.mode2);
            putInt(evaluator.displayDigits);

            if (evaluator.editorLabels != null && evaluator.editorLabels.size() > 0)
            {
                try
                {
                    // If the copy throws, for example an ArrayStoreException for a non-String
                    // label, ListEditor stays null and the labels are not saved.
                    ListEditor = (String[]) evaluator.editorLabels.toArray(new String[0]);
                }
                catch (Exception ignored)
                {

                }
            }
        }

        /**
         * Reads the fields in writeObject's order. Field initializers do not run during
         * deserialization, so a read error leaves Entries null; applyTo then fails at its first
         * read and changes nothing.
         */
        private void readObject(ObjectInputStream in)
        {
            try
            {
                Entries = (int[]) in.readObject();
                ListEditor = (String[]) in.readObject();
            }
            catch (IOException | ClassNotFoundException e)
            {

            }
        }

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.writeObject(Entries);
            out.writeObject(ListEditor);
        }

        /**
         * Assigns each setting in constructor order; any exception stops at that point, keeping
         * assignments already made. Editor labels are replaced only when a non-empty list was
         * saved.
         */
        public void applyTo(CalculationEvaluator evaluator)
        {
            try
            {
                cursor = 0;

                evaluator.precision = nextInt(evaluator.precision);
                // Enums are restored from ordinals, so reordering an enum's constants changes what
                // old files map to.
                evaluator.notation = CalculationCoreBase.CoreNotation.fromIndex(nextInt(evaluator.notation.ordinal()));
                evaluator.depthLimit = nextInt(evaluator.depthLimit);
                evaluator.angleUnit = CalculationCoreBase.CoreAngleUnit.fromIndex(nextInt(evaluator.angleUnit.ordinal()));
                evaluator.fxMode = CalculationCoreBase.CoreFxMode.fromIndex(nextInt(evaluator.fxMode.ordinal()));
                evaluator.display = CalculationCoreBase.CoreDisplay.fromIndex(nextInt(evaluator.display.ordinal()));
                evaluator.coreNum = CalculationCoreBase.CoreNum.fromIndex(nextInt(evaluator.coreNum.ordinal()));

                evaluator.exactMode = nextBoolean(evaluator.exactMode);
                evaluator.optionFlag = nextBoolean(evaluator.optionFlag);

                evaluator.expMode = CalculationCoreBase.CoreExpMode.fromIndex(nextInt(evaluator.expMode.ordinal()));

                evaluator.splitScreen = nextBoolean(evaluator.splitScreen);
                evaluator.skinMode = nextInt(evaluator.skinMode);
                evaluator.enabledFlag = nextBoolean(evaluator.enabledFlag);
                evaluator.soundMode = nextInt(evaluator.soundMode);
                evaluator.ownsState = nextBoolean(evaluator.ownsState);
                evaluator.modified = nextBoolean(evaluator.modified);
                evaluator.counter = nextInt(evaluator.counter);
                evaluator.graphSettings.gridOn = nextBoolean(evaluator.graphSettings.gridOn);
                evaluator.graphSettings.axesOn = nextBoolean(evaluator.graphSettings.axesOn);
                evaluator.graphSettings.labelsOn = nextBoolean(evaluator.graphSettings.labelsOn);
                evaluator.graphSettings.pointsOn = nextBoolean(evaluator.graphSettings.pointsOn);
                evaluator.languageIndex = nextInt(evaluator.languageIndex);
                evaluator.calcMode = CalculationCoreBase.CalcMode.fromValue(nextInt(evaluator.calcMode.getValue()));

                evaluator.graphFlag = nextBoolean(evaluator.graphFlag);

                evaluator.autoSimplify = nextBoolean(evaluator.autoSimplify);
                evaluator.allowFraction = nextBoolean(evaluator.allowFraction);

                evaluator.mode = nextInt(evaluator.mode);
                evaluator.mode2 = nextInt(evaluator.mode2);
                evaluator.displayDigits = nextInt(evaluator.displayDigits);

                if (ListEditor != null && ListEditor.length > 0)
                {
                    evaluator.editorLabels.clear();
                    for (int i = 0, j = ListEditor.length; i < j; i++)
                    {
                        evaluator.editorLabels.add(ListEditor[i]);
                    }
                }
            }
            catch (Exception ignored)
            {

            }
        }

        /**
         * Returns the entry at cursor and advances it; the default is returned only when cursor is
         * negative or beyond the array length.
         */
        public int nextInt(int defaultValue)
        {
            int result = defaultValue;
            if (cursor >= 0 && cursor <= Entries.length)
            {
                result = Entries[cursor++];
            }
            return result;
        }

        /**
         * Any nonzero entry reads as true.
         */
        public boolean nextBoolean(boolean defaultValue)
        {
            boolean result = defaultValue;
            if (cursor >= 0 && cursor <= Entries.length)
            {
                result = Entries[cursor++] != 0;
            }
            return result;
        }

        /**
         * Writes with no bounds check; cursor must stay below the array length of 30.
         */
        public void putInt(int value)
        {
            Entries[cursor] = value;
            cursor++;
        }

        public void putBoolean(boolean value)
        {
            Entries[cursor] = value ? 1 : 0;
            cursor++;
        }
    }

    /**
     * One stored expression: Type tag, Name key in objects, MString source text and RefVars
     * variable names, written and read field by field in the same order.
     */
    public static class YVarData implements Serializable
    {
        public String Type;
        public String Name;
        public String MString;
        public String[] RefVars;

        /**
         * An IOException mid-read leaves the fields not yet read null.
         */
        private void readObject(ObjectInputStream in) throws ClassNotFoundException
        {
            try
            {
                Type = (String) in.readObject();
                Name = (String) in.readObject();
                MString = (String) in.readObject();
                RefVars = (String[]) in.readObject();
            }
            catch (IOException e)
            {

            }
        }

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.writeObject(Type);
            out.writeObject(Name);
            out.writeObject(MString);
            out.writeObject(RefVars);
        }
    }

    /**
     * The whole core snapshot; writeObject and readObject must list the fields in the same order,
     * so a new field has to be added in the same position in both.
     */
    public static class CoreData implements Serializable
    {
        public int Version;
        public String[] VariableNames;
        public MCObject[] Variables;

        public String[] ProgramInfos;
        YVarData[] YVars;

        /**
         * A read IOException is logged; fields not yet read stay null, and loadCoreData
         * null-checks each array before use.
         */
        private void readObject(ObjectInputStream in) throws ClassNotFoundException
        {
            try
            {
                Version = in.readInt();
                VariableNames = (String[]) in.readObject();
                Variables = (MCObject[]) in.readObject();
                YVars = (YVarData[]) in.readObject();
                ProgramInfos = (String[]) in.readObject();
            }
            catch (IOException e)
            {
                Log.i("*CoreSaveLoad", "Message " + e.getMessage());
                Log.i("*CoreSaveLoad", "String " + e.toString());
                e.printStackTrace();
            }
        }

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.writeInt(Version);
            out.writeObject(VariableNames);
            out.writeObject(Variables);
            out.writeObject(YVars);
            out.writeObject(ProgramInfos);
        }
    }
}
