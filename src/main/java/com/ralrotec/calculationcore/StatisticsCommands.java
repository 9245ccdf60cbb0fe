/*
 * Turns statistics-test, interval and drawing commands into results and graph objects. Most run
 * methods copy the node's children, check their type shape with matchesTypes, append defaults, and
 * hand a prefix to evaluateArguments, evaluateExcluding or evaluateSubCommand, which call the
 * token's functionSlots entry and store the value in node.result. Tests that take a direction then
 * rename that key to "P" with relabelResultKeys and may add a shaded plot via computeTestBounds
 * and addOrReplaceGraph; most set a Title and call loadStatistics. Most draw methods build a
 * GraphObject, style it with applyStyleArgs and add it to the graphing list. Failures record an
 * error token on parseResult and return null.
 */
package com.ralrotec.calculationcore;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.MutableDouble;

import com.ralrotec.calculationcore.CObject.ExprNode;
import com.ralrotec.calculationcore.CObject.ParseResult;
import com.ralrotec.calculationcore.CObject.VariableObject;
import com.ralrotec.calculationcore.CTokenSet.Token;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingcore.GraphingFoundation.GraphObject;
import com.ralrotec.mathcore.NumericSolver;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCDictionary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Statistics / graphing-side command evaluators: stat tests, intervals and draw commands.
 */
public class StatisticsCommands extends CalculationCoreBase {
    
    public Object runTInterval(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        // Works on a copy so that appending defaults leaves the node's own child list untouched.
        // The draw commands below never append, so they read node.getChildren() directly.
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // T-Interval(data,freq,c) (freq defaults to 1, c defaults to 0.95)
        
        if (args.size() > 4)
        {
            // The anonymous Object subclass exists only so getEnclosingMethod can supply this
            // method's name to the log, and it is built only when debugLog is on. The same idiom
            // precedes every error return in this class.
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            // Every failure path records an error condition on parseResult against the command's
            // token before returning null. Callers treat null as meaning the error is already
            // recorded.
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        // The three size checks are not else-if. Each one that fires grows the list by one, so the
        // later checks see the new size. With two arguments, only the confidence default is added.
        if (args.size() <= 0)
        {
            // The variable object itself is appended. Like any other argument, it is read through
            // getValue when evaluateArguments builds the slot's value list.
            args.add(getOrCreateVariable("L\u2081") );
        }
        if (args.size() <= 1)
        {
            MCObject freq = MCObject.ofReal(1.0);
            args.add(new CObject(freq, false));
        }
        if (args.size() <= 2)
        {
            MCObject level =  MCObject.ofReal(0.95);
            args.add(new CObject(level, false));
        }
        
        // After the defaults there are always at least three arguments. When the first three are
        // reals and there are exactly three, a fourth argument of 0.95 is appended; for example,
        // three reals (5, 2, 10) become (5, 2, 10, 0.95). A data list in the first position fails
        // the R check at index 0, so the list form keeps its three arguments.
        ArrayList<String> sarg = new ArrayList<String>(Arrays.asList("R", "R", "R"));
        if (matchesTypes(args,sarg) && args.size() == 3)
        {
            MCObject level =  MCObject.ofReal(0.95);
            args.add(new CObject(level, false));
        }
        
        applyModeToResult();
        // evaluateArguments stores the slot's value in node.result and returns it, or returns null
        // after recording the error. The null check stops all post-processing on failure.
        Object obj = this.evaluateArguments(node, args, parseResult, flag, owner);
        if(obj == null) return null;
        
        // Title and loadStatistics apply only to dictionary results. A non-dictionary value is
        // returned as computed, with no title.
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "TInterval";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runTTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // T-Test(m,data,freq,direction) (freq defaults to 1)
        // T-Test(m,xbar,s,n,direction)
        
        if (args.size() < 1 || args.size() > 7)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        // The -1 is overwritten by every branch that continues past the type checks.
        int argLen = -1;
        ArrayList<String> sarg = new ArrayList<String>(Arrays.asList("R","R","R","R"));
        // Four reals must be tried before the single-real shape, since a lone "R" pattern would
        // also accept four reals.
        if (matchesTypes(args, sarg))
        {
            argLen = 4;
        }
        else
        {
            sarg = new ArrayList<String>(Arrays.asList("R","L","L"));
            if (matchesTypes(args,sarg))
            {
                argLen = 3;
            }
            else
            {
                sarg = new ArrayList<String>(Arrays.asList("R","L"));
                if (matchesTypes(args,sarg))
                {
                    argLen = 2;
                }
                else
                {
                    sarg = new ArrayList<String>(Arrays.asList("R"));
                    if (!matchesTypes(args,sarg))
                    {
                        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return null;
                    }
                    argLen = 3;
                    args.add(getOrCreateVariable("L\u2081") );
                    MCObject freq = MCObject.ofReal(1.0);
                    args.add(new CObject(freq, false));
                }
            }
        }
        
        // evaluate the function
        ArrayList<CObject> subargs = new ArrayList<CObject>(args.subList(0, argLen));
        // subargs is a fresh list of the first argLen items, so the slot never sees the direction,
        // draw or style items that follow.
        Object obj = this.evaluateArguments(node, subargs, parseResult, flag, owner);
        if(obj == null) return null;
        
        double dir = 0.0;
        // For the real-plus-list shape with six or more items, argLen is bumped to 3 after
        // evaluation, so index 3 is read as direction, 4 as the draw flag and 5 as style, and the
        // item at index 2 is skipped. For example, [m, list, f, -1, 1, 2] gives dir -1, draws the
        // plot and uses style 2.
        if(args.size() >= 6 && argLen == 2) argLen++;
        // dir stays 0 when the item is missing or not real. Its sign later picks the <, > or ≠
        // operator and the shaded bounds.
        if (args.size() > argLen && matchesType(args.get(argLen), "R"))
            dir = ((CObject)args.get(argLen)).getValue().Number.doubleValue();
        // Moves the result entry stored under the chosen operator key to "P". It builds the
        // SubTitle from the µ symbol, the operator, and the first argument's display form, or from
        // the result entry with that name when one exists.
        relabelResultKeys(node.result.getValue(), dir, "P", "\u00b5", ((CObject)args.get(0)).getValue().formatDisplay());
        
        // The graph is drawn only when a real, non-zero value sits directly after the direction
        // position.
        if (args.size() > argLen+1 && matchesType(args.get(argLen+1), "R") && ((CObject)args.get(argLen+1)).getValue().Number.doubleValue() != 0.0) // draw graph
        {
            // x1 and x4 start at -1E307 and 1E307, and x2 and x3 at 0. computeTestBounds
            // overwrites all four for any t that is not NaN.
            MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
            // Degrees of freedom are the result's n minus 1, so a missing or non-real n gives -1.
            double n = getNumberOrDefault("n", node.result.getValue(), 0.0)-1;
            GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, n, false); // t-distribution
            fxn.label = "T-Test";
            // t is read from the evaluated result dictionary and is 0 when absent.
            double t = getNumberOrDefault("t", node.result.getValue(), 0.0);
            
            // Example: t = 2.3 with dir > 0 gives x1 = 2.3 and x4 = 1E307, with inner bounds 0.
            // With dir 0 it gives inner bounds -2.3 and 2.3 and outer bounds ±1E307.
            this.computeTestBounds(t, dir, x1, x2, x3, x4);
            // The outputs are crossed onto the function on purpose: x1→arg1, x2→innerLow, x3→innerHigh,
            // x4→arg2. Every test plot in this class uses this same mapping, so change it
            // everywhere or nowhere.
            fxn.arg1 = x1.value;
            fxn.innerLow = x2.value;
            
            fxn.innerHigh = x3.value;
            fxn.arg2 = x4.value;
            
            // Style sits after the direction and the draw flag. When it is absent, applyStyleArgs
            // resets both colour fields to 0.
            applyStyleArgs(fxn, args, argLen+2);
            // Replacing by label keeps at most one "T-Test" plot in the list, so re-running the
            // test swaps it in place.
            addOrReplaceGraph(fxn);
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "T-Test";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    /**
     * Draws the tangent line of an expression at a given x. It evaluates the derivative and the
     * function value at x with the X variable bound, then builds a line object from slope, -1 and
     * intercept and appends it to the graph list. Only an expression followed by a real is
     * accepted; anything else is a data-type error.
     */
    public Object drawLineFromPoints(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // Tangent line of an expression at X: (expression, x, style)
        
        if (!(args.size() == 2 || args.size() == 3))
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> sargs = new ArrayList<String>(Arrays.asList("E","R"));
        if (matchesTypes(args, sargs))
        {
            MutableDouble x = new MutableDouble(args.get(1).getValue().Number.doubleValue());
            // The E check in matchesTypes already established that this child is a ParseResult, so
            // the cast follows from it.
            ParseResult exprRes = (ParseResult)args.get(0);
            
            // The expression inherits the calling parse result's weak owner, when one is still
            // live, and takes the current flag state as its owner, so it evaluates in the same
            // context as the command.
            if (parseResult.weakOwner != null && parseResult.weakOwner.get() != null)
            {
                exprRes.weakOwner = new WeakReference<Object>(parseResult.weakOwner.get());
            }
            exprRes.owner = flag;
            // A fresh variable list holding only X replaces any previous one. derivativeAtPoint
            // and evaluate are both told to vary "X".
            exprRes.variables = new ArrayList<VariableObject>();
            VariableObject varX = getOrCreateVariable("X");
            exprRes.variables.add(varX);
            
            // Errors from the numeric derivative are mapped through ErrorCondition.fromCode and
            // reported against this token.
            CalcResult.RealResult rrY = NumericSolver.derivativeAtPoint(this.getEvaluator(), exprRes, "X", x);
            if (rrY.getErrorCode() != SUCCESS.getCode()) // error
            {
                if(debugLog)logWithInt("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), rrY.getErrorCode(), token.text);
                parseResult.setErrorToken(ErrorCondition.fromCode(rrY.getErrorCode()), token);
                return null;
            }
            
            // Reads x.value after the derivative call, because x was handed to derivativeAtPoint
            // as a MutableDouble rather than a plain double.
            CalcResult.RealResult rf_x = this.getEvaluator().evaluate(exprRes, "X", x.value, null);
            if (rf_x.getErrorCode() != SUCCESS.getCode()) // error
            {
                if(debugLog) logWithInt("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), rf_x.getErrorCode(), token.text);
                parseResult.setErrorToken(ErrorCondition.fromCode(rf_x.getErrorCode()), token);
                return null;
            }
            
            // slope f'(x), -1, f(x) - f'(x)*x
            GraphObject fxn = GraphingFoundation.Circle.fromCoefficients(rrY.getValue(), -1.0, rf_x.getValue() - rrY.getValue()*x.value);
            // The coefficients are the slope f'(x0), -1 and the intercept f(x0) - f'(x0)·x0. For
            // X² at x0 = 3: f' = 6, f = 9 and the intercept is 9 - 18 = -9, giving (6, -1, -9),
            // the line y = 6x - 9. The point of tangency is then stored on the object.
            fxn.x = x.value;
            fxn.y = rf_x.getValue();
            // Style is the optional third argument, at index 2.
            applyStyleArgs(fxn, args, 2);
            
            // The line is appended, not replaced, so each call adds another line until
            // clearDrawings empties the list.
            graphing.getNodes().add(fxn);
            
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
            
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    /**
     * Places a text label at (x, y). The arguments are x and y reals and a string, then optional
     * horizontal and vertical alignment codes and a style at index 5. Alignment values that are
     * not real are ignored, and the values set by Text.create stay.
     */
    public Object drawText(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // x,y,text,horizontal align,vertical align,style
        
        if (args.size() < 3 || args.size() > 6)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        // x, y and the text must come first. The later optional items are tested one by one.
        ArrayList<String> sargs = new ArrayList<String>(Arrays.asList("R","R","S"));
        if (matchesTypes(args, sargs))
        {
            double x = args.get(0).getValue().Number.doubleValue();
            double y = args.get(1).getValue().Number.doubleValue();
            GraphingFoundation.Text fxn = GraphingFoundation.Text.create(((MCObject.MCString)args.get(2).getValue()).getString(), x, y);
            if (args.size() >= 4 && args.get(3).getValue().isRealValue())
            {
                // The alignment number is truncated to int before lookup, so 1.9 selects code 1.
                fxn.horizontalAlign = GraphingFoundation.GTextAlign.fromCode((int)args.get(3).getValue().Number.doubleValue());
            }
            if (args.size() >= 5 && args.get(4).getValue().isRealValue())
            {
                fxn.verticalAlign = GraphingFoundation.GTextAlign.fromCode((int)args.get(4).getValue().Number.doubleValue());
            }
            applyStyleArgs(fxn, args, 5);
            graphing.getNodes().add(fxn);
            
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    /**
     * Asks the listener to show the background photo. The notification is a map with a single
     * "Command" entry, posted through MainThreadRunner. The result is "Done" whether or not a
     * listener is attached, and no arguments are checked.
     */
    public Object showBackgroundPhoto(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        if (this.listener != null)
        {
            Runnable action = new Runnable()
            {
                @Override
                public void run()
                {
                    HashMap<String, Object> paras = new HashMap<String, Object>();
                    paras.put("Command", "Background Photo");
                    // Inside the anonymous Runnable, this is the Runnable itself, so the listener
                    // receives it as the sender, not this command object.
                    listener.onNotify(this, paras);
                }
            };
            
            MainThreadRunner.runOnMainThread(action,true);
        }
        
        node.result.setValue(new MCObject.MCString("Done"));
        return node.result;
    }
    
    public Object runChiSquareGofTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // χ²GOF-Test(Obs,Exp,df,draw,style)
        
        if (args.size() > 5)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        int argLen = 0;
        applyModeToResult();
        
        ArrayList<String> sargs = new ArrayList<String>(Arrays.asList("L","L","R"));
        // A third item that is real always counts as df, so a draw flag can only be given after an
        // explicit df.
        if (matchesTypes(args, sargs))
        {
            argLen = 3;
        }
        else
        {
            sargs = new ArrayList<String>(Arrays.asList("L","L"));
            if (!matchesTypes(args, sargs))
            {
                // Two lists are required unless the call has no arguments at all. Any other shape
                // is a data-type error.
                if (args.size() > 0)
                {
                    if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
                // default list objects
                args.add(getOrCreateVariable("L\u2081"));
                args.add(getOrCreateVariable("L\u2082"));
            }
            // The two-list case and the default-list case both leave argLen at 2 here. The df
            // default below raises it to 3.
            argLen = 2;
        }
        
        // default df if not specified
        if (args.size() == 2)
        {
            // Applied when exactly two items exist, which covers both the caller's two lists and
            // the defaults just added. For example, (obs, exp) becomes (obs, exp, 5).
            MCObject df = MCObject.ofReal(5);
            args.add(new CObject(df, false));
            argLen = 3;
        }
        
        // Only the two lists and df reach the function slot.
        ArrayList<CObject> subargs = new ArrayList<CObject>(args.subList(0, argLen));
        Object obj = evaluateArguments(node, subargs, parseResult, flag, owner);
        if(obj == null) return null;
        
        // argLen-1+1 equals argLen, so the draw flag is at index 3 and the style at index 4.
        if (args.size() > argLen-1+1 && matchesType(args.get(argLen-1+1), "R") && args.get(argLen-1+1).getValue().Number.doubleValue() != 0.0) // draw graph
        {
            GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, 0.0, true); // χ^2-distribution
            fxn.label = "χ²GOF-Test";
            
            MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
            // No direction is read for this test. x1 takes the χ² statistic from the result, and
            // x2, x3 and x4 keep 0, 0 and 1E307, so computeTestBounds is not used.
            double chi = getNumberOrDefault("χ²", node.result.getValue(), 0.0);
            x1.value = chi;
            
            fxn.arg1 = x1.value;
            fxn.innerLow = x2.value;
            
            fxn.innerHigh = x3.value;
            fxn.arg2 = x4.value;
            
            applyStyleArgs(fxn, args, argLen-1+2);
            
            addOrReplaceGraph(fxn);
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "χ²GOF-Test";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    /**
     * Evaluates the χ² test on two matrices, defaulting to the [A] and [B] variables when called
     * with no arguments. The draw flag is the third item and the style the fourth. A plotted curve
     * takes its degrees of freedom from the first matrix's size.
     */
    public Object runChiSquareTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // χ²-Test(observed matrix,expected matrix,draw,style)
        
        if (args.size() > 4)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        int argLen = 0;
        applyModeToResult();
        
        ArrayList<String> sargs = new ArrayList<String>(Arrays.asList("M","M"));
        if (matchesTypes(args, sargs))
        {
            argLen = 2;
        }
        else if (args.size() > 0)
        {
            // Any non-empty call that does not start with two matrices is a data-type error.
            if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
            return null;
        }
        else
        {
            // default matrix objects
            args.add(getOrCreateVariable("[A]"));
            args.add(getOrCreateVariable("[B]"));
            argLen = 2;
        }
        
        ArrayList<CObject> subargs = new ArrayList<CObject>(args.subList(0, argLen));
        Object obj = evaluateArguments(node, subargs, parseResult, flag, owner);
        if(obj == null) return null;
        
        // The draw flag is the item after the two matrices, and style follows at index 3.
        if (args.size() > argLen && matchesType(args.get(argLen), "R") && args.get(argLen).getValue().Number.doubleValue() != 0.0) // draw graph
        {
            // Reads the observed matrix back from the first argument to size the distribution.
            MCObject.MCMatrix matA = (MCObject.MCMatrix)args.get(0).getValue();
            
            // Degrees of freedom are (rows - 1)·(columns - 1), so a 3×2 matrix gives 2·1 = 2.
            GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, (matA.getRows() - 1) * (matA.getColumns() - 1), true); // χ^2-distribution
            fxn.label = "χ²-Test";
            MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
            double chi = getNumberOrDefault("χ²", node.result.getValue(), 0.0);
            // As in the goodness-of-fit test, only x1 is set from χ², and the other bounds keep
            // their starting values.
            x1.value = chi;
            
            fxn.arg1 = x1.value;
            fxn.innerLow = x2.value;
            
            fxn.innerHigh = x3.value;
            fxn.arg2 = x4.value;
            
            applyStyleArgs(fxn, args, argLen+1);
            
            addOrReplaceGraph(fxn);
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "χ²-Test";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runZInterval(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // Z-Interval(σ,data,freq,c) (freq defaults to 1, c defaults to 0.95)
        
        if (args.size() < 1 || args.size() > 4)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        if (args.size() <= 1)
        {
            args.add(getOrCreateVariable("L\u2081"));
        }
        if (args.size() <= 2)
        {
            MCObject freq = MCObject.ofReal(1.0);
            args.add(new CObject(freq, false));
        }
        if (args.size() <= 3)
        {
            MCObject level =  MCObject.ofReal(0.95);
            args.add(new CObject(level, false));
        }
        
        applyModeToResult();
        Object obj = this.evaluateArguments(node, args, parseResult, flag, owner);
        if(obj == null) return null;
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "ZInterval";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runZTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // Z-Test(m,σ,data,freq,direction) (freq defaults to 1)
        // Z-Test(m,σ,xbar,n,direction)
        
        if (args.size() < 2 || args.size() > 7)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        int argLen = -1;
        ArrayList<String> sarg = new ArrayList<String>(Arrays.asList("R","R","R","R"));
        if (matchesTypes(args, sarg))
        {
            argLen = 4;
        }
        else
        {
            sarg = new ArrayList<String>(Arrays.asList("R","R","L","L"));
            if (matchesTypes(args, sarg))
            {
                argLen = 4;
            }
            else
            {
                sarg = new ArrayList<String>(Arrays.asList("R","R","L"));
                if (matchesTypes(args, sarg))
                {
                    argLen = 3;
                }
                else
                {
                    sarg = new ArrayList<String>(Arrays.asList("R","R"));
                    if (!matchesTypes(args, sarg))
                    {
                        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return null;
                    }
                    argLen = 4;
                    args.add(getOrCreateVariable("L\u2081"));
                    MCObject freq = MCObject.ofReal(1.0);
                    args.add(new CObject(freq, false));
                }
            }
        }
        
        // evaluate the function
        ArrayList<CObject> subargs = new ArrayList<CObject>(args.subList(0, argLen));
        Object obj = this.evaluateArguments(node, subargs, parseResult, flag, owner);
        if(obj == null) return null;
        
        // With two reals and a list but seven or more items, argLen moves to 4 after evaluation.
        // Direction is then read at index 4, the draw flag at 5 and the style at 6, and the item
        // at index 3 is not passed to the slot.
        if(args.size() >= 7 && argLen == 3) argLen++;
        double dir = 0;
        if (args.size() > argLen && matchesType(args.get(argLen), "R"))
            dir = args.get(argLen).getValue().Number.doubleValue();
        
        relabelResultKeys(node.result.getValue(), dir, "P", "\u00b5", ((CObject)args.get(0)).getValue().formatDisplay());
        
        // Drawing needs a real, non-zero flag directly after the direction.
        if (args.size() > argLen+1 && matchesType(args.get(argLen+1), "R") && args.get(argLen+1).getValue().Number.doubleValue() != 0.0) // draw graph
        {
            // z-dist
            GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, 0.0, 1.0);
            fxn.label = "Z-Test";
            MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
            // z comes from the result dictionary and is 0 when absent. computeTestBounds then sets
            // the shaded bounds from its value and dir.
            double z = getNumberOrDefault("z", node.result.getValue(), 0.0);
            
            this.computeTestBounds(z, dir, x1, x2, x3, x4);
            fxn.arg1 = x1.value;
            fxn.innerLow = x2.value;
            fxn.innerHigh = x3.value;
            fxn.arg2 = x4.value;
            
            // Style sits at argLen+2, which is index 6 for the seven-item list form.
            applyStyleArgs(fxn, args, argLen+2);
            
            addOrReplaceGraph(fxn);
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "Z-Test";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    // Applies the style argument at index i: an integer style id or an {r,g,b} list.
    public boolean applyStyleArgs(GraphObject go, ArrayList<CObject> args, int i)
    {
        // An index past the end, or a negative one, means no style was given. Both colour fields
        // are reset to 0 and false is returned. Callers in this class ignore the return value.
        if(i >= args.size() || i < 0)
        {
            go.setColor(0);
            go.setColorId(0);
            return false;
        }
        
        MCObject styleMatrix = args.get(i).getValue();
        // An integer goes into setColor as a fixed style id, and the colorId field is cleared.
        if (styleMatrix.isInteger()) // Fixed Style ID
        {
            go.setColorId(0);
            go.setColor((int)styleMatrix.Number.doubleValue());
        }
        else if (MCObject.isListLike(styleMatrix))
        {
            // For a list, color is cleared before validation, so a malformed list still leaves
            // color at 0.
            go.setColor(0);
            MCObject.MCList list = (MCObject.MCList)styleMatrix;
            // Exactly three items are needed. With any other count the method returns false,
            // having cleared color only.
            if(list.size2() != 3) return false;
            
            MCObject a = (MCObject) list.getItems().get(0);
            MCObject b = (MCObject) list.getItems().get(1);
            MCObject c = (MCObject) list.getItems().get(2);
            // Each component must be real; otherwise false is returned before colorId changes.
            if (!(a.isRealValue() && b.isRealValue() && c.isRealValue())) return false;
            
            // For an RGB list, color is set to null and the packed ARGB value goes into colorId.
            // Components are truncated to int and alpha is fixed at 255, so {255, 0, 0} packs to
            // 0xFFFF0000.
            go.setColor(null);
            go.setColorId(Color.argb(255,(int)a.Number.doubleValue(), (int)b.Number.doubleValue(), (int)c.Number.doubleValue()));
            // onPropertiesApplied is called only in this RGB branch.
            go.onPropertiesApplied(null);
        }
        // True is also returned when the value is neither an integer nor a list. In that case
        // nothing on the object changes.
        return true;
    }
    
    /**
     * Keeps one graph per label. The first node whose label equals go's is replaced in place,
     * keeping its position in the draw order; if none matches, go is appended at the end.
     */
    public void addOrReplaceGraph(GraphObject go)
    {
        ArrayList<GraphObject> objects = graphing.getNodes();
        // count is read once. The loop returns directly after its only mutation, so the cached
        // size stays correct.
        for (int c = 0, count = objects.size(); c < count; c++)
        {
            GraphObject obj = objects.get(c);
            if (((GraphObject)obj).label.equals(go.label)) // replace graph
            {
                graphing.getNodes().set(c, go);
                return;
            }
        }
        graphing.getNodes().add(go);
    }
    
    /**
     * Checks format as a prefix of data. data may be longer, and its extra items are not checked;
     * for example, format [R, L] accepts [5, list, 0, 1]. A format longer than data fails at once,
     * and an empty format always matches.
     */
    public boolean matchesTypes(ArrayList<CObject> data, ArrayList<String> format)
    {
        if (format.size() > data.size())
            return false;
        int i = 0;
        for(String type: format)
        {
            if (!matchesType(data.get(i), type))
                return false;
            i++;
        }
        return true;
    }
    
    /**
     * Writes the shaded bounds for a test statistic into x1..x4 according to the sign of dir. For
     * dir > 0: x1 = arg, x4 = 1E307 and inner bounds 0. For dir < 0: x1 = -1E307, x4 = arg and
     * inner bounds 0. For dir = 0: outer bounds ±1E307 and inner bounds -|arg| and |arg| in that
     * order, because the two arg branches swap signs.
     */
    public void computeTestBounds(double arg, double dir, MutableDouble x1, MutableDouble x2, MutableDouble x3, MutableDouble x4)
    {
        // A NaN arg fails both arg > 0 and arg <= 0. No output is then written, and the caller's
        // starting values remain.
        if (arg > 0)
        {
            if (dir > 0)
            {
                x1.value = arg;
                x4.value = 1E307;
                x3.value =  0;
                x2.value = 0;
            }
            else if (dir < 0)
            {
                x1.value = -1E307;
                x4.value = arg;
                x3.value = 0;
                x2.value = 0;
            }
            else
            {
                // Example: arg = 1.96 with dir 0 gives (-1E307, -1.96, 1.96, 1E307).
                x1.value = -1E307;
                x2.value = -arg;
                x3.value = arg;
                x4.value = 1E307;
            }
        }
        else if (arg <= 0)
        {
            if (dir > 0)
            {
                // The one-sided cases match the positive branch exactly; only the two-sided case
                // differs, by sign.
                x1.value = arg;
                x4.value = 1E307;
                x3.value = 0;
                x2.value = 0;
            }
            else if (dir < 0)
            {
                x1.value = -1E307;
                x4.value = arg;
                x3.value = 0;
                x2.value = 0;
            }
            else
            {
                // Example: arg = -1.96 with dir 0 gives the same (-1E307, -1.96, 1.96, 1E307) as
                // +1.96, because here x2 takes arg and x3 takes -arg.
                x1.value = -1E307;
                x2.value = arg;
                x3.value = -arg;
                x4.value = 1E307;
            }
        }
    }
    
    public boolean matchesType(CObject arg, String type)
    {
        MCObject val = arg.getValue();
        if (type.equals("I")) // Integer
        {
            if (!val.isInteger())
                return false;
        }
        else if (type.equals("R")) // Real
        {
            if (!val.isRealValue())
                return false;
        }
        else if (type.equals("C")) // Complex
        {
            if (!val.isReal())
                return false;
        }
        else if (type.equals("L")) // List
        {
            if (!MCObject.isListLike(val))
                return false;
        }
        else if (type.equals("M")) // Matrix
        {
            if (!MCObject.isMatrix(val))
                return false;
        }
        else if (type.equals("S")) // String
        {
            if (!MCObject.isString(val))
                return false;
        }
        else if (type.equals("E"))// Expression
        {
            if (!(arg instanceof ParseResult))
                return false;
        }
        return true;
    }
    
    /**
     * Looks up keyObj in a result dictionary and returns its value as a double. It falls back to
     * defaultNumber when dictObj is not a dictionary, the key is absent, or the stored value is
     * not real.
     */
    public double getNumberOrDefault(Object keyObj, MCObject dictObj, double defaultNumber)
    {
        if (!(dictObj instanceof MCObject.MCDictionary))
            return defaultNumber;
        MCObject val = (MCObject) ((MCObject.MCDictionary)dictObj).getDictionary().get(keyObj);
        if(val == null || !val.isRealValue()) return defaultNumber;
        return val.Number.doubleValue();
    }
    
    /**
     * Normalizes a test result's direction-specific entry. dir picks the operator: negative gives
     * "<", positive ">", and zero "≠". The entry under the operator key is copied to key and its
     * place in the order list renamed. All three operator keys are then removed from both
     * structures.
     */
    public void relabelResultKeys(Object nObj, double dir, String key, String symbol1, Object symbol2)
    {
        // A non-dictionary result is left as it is.
        if (!(nObj instanceof MCObject.MCDictionary)) return;
        MCObject.MCDictionary n = (MCObject.MCDictionary)nObj;
        
        String opr = "\u2260";
        if (dir < 0)
            opr = "<";
        else if (dir > 0)
            opr = ">";
        
        // SubTitle is written only when both symbols are given and symbol2 is a String.
        // LinRegTTest passes null for both and sets its own. The display form of the dictionary
        // entry named symbol2 is used when that entry exists, otherwise symbol2 itself.
        if(symbol1 != null && symbol2 != null && symbol2 instanceof String)
        {
            MCObject k2 = (MCObject) ((MCDictionary)n).getDictionary().get(symbol2);
            if(k2 != null)
                n.SubTitle = String.format("%s %s %s", symbol1, opr, k2.formatDisplay());
            else
                n.SubTitle = String.format("%s %s %s", symbol1, opr, symbol2);
        }
        
        // Example: dir = 1 and the result holds ">" = 0.03 at order position 4. "P" gets 0.03 and
        // order[4] becomes "P". If the operator key is absent, no "P" entry is created.
        Object value = n.getDictionary().get(opr);
        if(value != null && value instanceof MCObject)
            n.getDictionary().put(key, (MCObject) value);
        int index = n.getOrder().indexOf(opr);
        if(index > -1)
            n.getOrder().set(index, key);
        
        // All three operator keys are removed, not only the chosen one, so entries for the other
        // directions are dropped too. The copy above must come first, or the chosen value would be
        // lost.
        n.getDictionary().remove("\u2260");
        n.getOrder().remove("\u2260");
        n.getDictionary().remove("<");
        n.getOrder().remove("<");
        n.getDictionary().remove(">");
        n.getOrder().remove(">");
    }
    
    public Object runAnova(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Object retVal = null;
        
        // When this is not a CalculationEvaluator, retVal stays null and the method returns null
        // without recording an error token.
        if(this instanceof CalculationEvaluator)
        {
            retVal = ((CalculationEvaluator)this).callStatFunction(node, parseResult, flag, owner);
        }
        
        if(retVal == null) return retVal;
        
        if(MCObject.isDictionary(node.result.getValue()))
        {
            MCObject.MCDictionary  nObj = (MCObject.MCDictionary)node.result.getValue();
            nObj.Title = "One-way ANOVA";
        }
        MCDictionary n = node.result.getValue() instanceof MCDictionary ? (MCDictionary)node.result.getValue() : null;
        if(n != null && n.getDictionary() != null)
        {
            // store F and P into their result variables
            MCObject f = (MCObject) n.getDictionary().get("F");
            VariableObject f2 = getOrCreateVariable("\u2006F\u2006");
            // Each variable is updated only when both it and the matching result entry exist.
            if(f2!=null && f!=null) f2.setValue(f);
            
            MCObject p = (MCObject) n.getDictionary().get("P");
            VariableObject p2 = getOrCreateVariable("\u2006P\u2006");
            if(p2!=null && p!=null) p2.setValue(p);
        }
        return retVal;
    }
    
    // Evaluates the token's function slot with the first reqArgs children.
    public Object evaluateSubCommand(ExprNode node, int reqArgs, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        
        // Takes the first reqArgs of the node's own children, not of any copy a caller extended,
        // and with fewer children uses them all. For example, reqArgs 3 with six children passes
        // items 0 to 2.
        int argLen = Math.min(reqArgs, node.getChildren().size());
        ArrayList<MCObject> args = new ArrayList<MCObject>(argLen);
        for(int i = 0; i < argLen; i++)
        {
            args.add(((CObject)node.getChildren().get(i)).getValue());
        }
        
        // The slot table is indexed by the token's descriptor ordinal. An empty slot is reported
        // as a syntax error.
        if (functionSlots[token.desc.ordinal()] == null) // not implemented
        {
            if(debugLog) logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ERROR_SYNTAX, token);
            return null;
        }else{
            // The slot receives this object, the plain MCObject values and statusHandle. Its
            // answer carries a Status that must equal SUCCESS's code.
            MCObject evaluated = functionSlots[token.desc.ordinal()].apply(this, args, statusHandle, null);
            
            if (evaluated.Status != SUCCESS.getCode()) // error
            {
                if(debugLog) logWithInt("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), evaluated.Status, token.text);
                // A failing Status is translated to an ErrorCondition with fromCode and recorded
                // against the command token.
                parseResult.setErrorToken(ErrorCondition.fromCode((evaluated.Status)), token);
                return null;
            }
            
            // On success the value replaces node.result's content, and node.result is returned,
            // which callers use as the non-null success marker.
            node.result.setValue(evaluated);
            return node.result;
        }
    }
    
    // Evaluates the token's function slot with the given arguments, leaving out the excluded values.
    public Object evaluateExcluding(ExprNode node, ArrayList<CObject> argsList, ArrayList<MCObject> toExclude, ParseResult parseResult, FlagState flag, Object owner)
    {
        // Works like evaluateArguments, except that values listed in toExclude are dropped before
        // the slot call. Test methods use this to move argLen past a direction item without
        // passing that item to the slot.
        Token token = node.token;
        
        int argCount = argsList.size();
        ArrayList<MCObject> args = new ArrayList<MCObject>(argCount);
        for(int i = 0; i < argCount; i++)
        {
            args.add(argsList.get(i).getValue());
        }
        // removeAll drops every element equal to an excluded object under MCObject's equals,
        // wherever it sits in the list. An empty toExclude changes nothing.
        args.removeAll(toExclude);
        
        if (functionSlots[token.desc.ordinal()] == null) // not implemented
        {
            if(debugLog) logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ERROR_SYNTAX, token);
            return null;
        }else{
            MCObject evaluated = functionSlots[token.desc.ordinal()].apply(this, args, statusHandle, null);
            
            if (evaluated.Status != SUCCESS.getCode()) // error
            {
                if(debugLog) logWithInt("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), evaluated.Status, token.text);
                parseResult.setErrorToken(ErrorCondition.fromCode((evaluated.Status)), token);
                return null;
            }
            
            node.result.setValue(evaluated);
            return node.result;
        }
    }
    
    // Evaluates the token's function slot with the given arguments.
    public Object evaluateArguments(ExprNode node, ArrayList <CObject> argsList, ParseResult parseResult, FlagState flag, Object owner)
    {
        // Unlike evaluateSubCommand, this uses exactly the list it is given, including any
        // defaults the caller appended.
        Token token = node.token;
        
        int argCount = argsList.size();
        ArrayList<MCObject> args = new ArrayList<MCObject>(argCount);
        for(int i = 0; i < argCount; i++)
            args.add((MCObject)argsList.get(i).getValue());
        
        if (functionSlots[token.desc.ordinal()] == null) // not implemented
        {
            if(debugLog) logWithStrings("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ERROR_SYNTAX, token);
            return null;
        }else{
            MCObject evaluated = functionSlots[token.desc.ordinal()].apply(this, args, statusHandle, null);
            
            if (evaluated.Status != SUCCESS.getCode()) // error
            {
                if(debugLog) logWithInt("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), evaluated.Status, token.text);
                parseResult.setErrorToken(ErrorCondition.fromCode((evaluated.Status)), token);
                return null;
            }
            
            node.result.setValue(evaluated);
            return node.result;
        }
    }
    
    /**
     * Evaluates the one-proportion Z-interval with up to three items. When two or fewer are given,
     * confidence 0.95 is appended once, so (x, n) becomes (x, n, 0.95). The full list goes to the
     * slot.
     */
    public Object runOnePropZInterval(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 1-PropZInt (x, n, c // c defaults to 0.95)
        
        if (args.size() > 3)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        if (args.size() <= 2)
        {
            MCObject level = MCObject.ofReal(0.95);
            args.add(new CObject(level, false));
        }
        
        applyModeToResult();
        Object obj = this.evaluateArguments(node, args, parseResult, flag, owner);
        if(obj == null) return null;
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "1-PropZInt";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    /**
     * Evaluates the one-proportion Z-test. The first three items must be reals (p0, x, n), and
     * only they reach the slot, through evaluateSubCommand on the node's own children. Index 3 is
     * the direction, index 4 the draw flag and index 5 the style.
     */
    public Object runOnePropZTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 1-PropZTest (p0, x, n, dir, draw, style) (dir defaults to 0)
        
        if (args.size() < 3 || args.size() > 6)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> sarg = new ArrayList<String>(Arrays.asList("R","R","R"));
        if (matchesTypes(args, sarg))
        {
            // evaluateSubCommand rereads node.getChildren(). That holds the same items as args
            // here, because nothing has been appended.
            Object obj = this.evaluateSubCommand(node, 3, parseResult, flag, owner);
            if(obj == null) return null;
            
            double dir = 0;
            if (args.size() > 3 && matchesType(args.get(3), "R"))
                dir = args.get(3).getValue().Number.doubleValue();
            
            // The subtitle compares Prop with the display form of p0.
            relabelResultKeys(node.result.getValue(), dir, "P", "Prop", args.get(0).getValue().formatDisplay());
            
            if (args.size() > 3+1 && matchesType(args.get(3+1), "R") && args.get(3+1).getValue().Number.doubleValue() != 0.0) // draw graph
            {
                GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, 0.0, 1.0); // z-distribution
                fxn.label = "1-PropZTest";
                MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
                double z = getNumberOrDefault("z", node.result.getValue(), 0.0);
                
                this.computeTestBounds(z, dir, x1, x2, x3, x4);
                fxn.arg1 = x1.value;
                fxn.innerLow = x2.value;
                
                fxn.innerHigh = x3.value;
                fxn.arg2 = x4.value;
                
                // 3+1+1 is index 5, the item after the draw flag.
                applyStyleArgs(fxn, args, 3+1+1);
                
                addOrReplaceGraph(fxn);
            }
        }
        else
        {
            // Title and loadStatistics are skipped on this path, because it returns before
            // reaching them.
            if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
            return null;
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "1-PropZTest";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    /**
     * Evaluates the two-proportion Z-interval from x1, n1, x2, n2 and an optional confidence. All
     * items go to the slot.
     */
    public Object runTwoPropZInterval(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 2-PropZInt(x1,n1,x2,n2,c) (c defaults to 0.95)
        
        if (args.size() < 4 || args.size() > 5)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        // The count check above allows only four or five items, so this runs exactly when the
        // confidence was omitted, appending 0.95.
        if (args.size() <= 4)
        {
            MCObject level =  MCObject.ofReal(0.95);
            args.add(new CObject(level, false));
        }
        
        applyModeToResult();
        
        Object obj = this.evaluateArguments(node, args, parseResult, flag, owner);
        if(obj == null) return null;
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "2-PropZInt";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runTwoPropZTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 2-PropZTest(x1,n1,x2,n2,dir) (dir defaults to 0)
        
        if (args.size() < 4 || args.size() > 7)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> sarg = new ArrayList<String>(Arrays.asList("R","R","R","R"));
        if (matchesTypes(args, sarg))
        {
            Object obj = this.evaluateSubCommand(node, 4, parseResult, flag, owner);
            if(obj == null) return null;
            
            double dir = 0;
            // dir defaults to 0, which renders as ≠ in the subtitle and selects the two-sided
            // bounds in computeTestBounds.
            if (args.size() > 4 && matchesType(args.get(4), "R"))
                dir = args.get(4).getValue().Number.doubleValue();
            
            relabelResultKeys(node.result.getValue(), dir, "P", "P\u2081", "P\u2082");
            
            // Drawing needs a non-zero real at index 5.
            if (args.size() > 5 && matchesType(args.get(5), "R") && args.get(5).getValue().Number.doubleValue() != 0.0) // draw graph
            {
                GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, 0.0, 1.0); // z-distribution
                fxn.label = "2-PropZTest";
                MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
                // This reads the "z" statistic from the evaluated result.
                double P = getNumberOrDefault("z", node.result.getValue(), 0.0);
                
                // Example: z = -1.5 with dir < 0 gives x1 = -1E307 and x4 = -1.5, with inner
                // bounds 0.
                this.computeTestBounds(P, dir, x1, x2, x3, x4);
                fxn.arg1 = x1.value;
                fxn.innerLow = x2.value;
                
                fxn.innerHigh = x3.value;
                fxn.arg2 = x4.value;
                
                applyStyleArgs(fxn, args, 6);
                
                addOrReplaceGraph(fxn);
            }
            
            // Here the Title is set inside the success branch; the data-type path returns before
            // this point.
            if (MCObject.isDictionary(node.result.getValue()))
            {
                ((MCObject.MCDictionary)node.result.getValue()).Title = "2-PropZTest";
                loadStatistics((MCObject.MCDictionary)node.result.getValue());
            }
        }
        else
        {
            if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
            return null;
        }
        
        return node.result;
    }
    
    public Object runTwoSampFTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 2-SampFTest(list1,list2,freq1,freq2,dir) (freq1 and freq2 default to 1, dir defaults to 0)
        // 2-SampFTest(s1,n1,s2,n2,dir) (dir defaults to 0)
        
        if (args.size() > 7)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        int argLen = 0;
        ArrayList<String> sargs = new ArrayList<String>(Arrays.asList("R","R","R","R"));
        if (matchesTypes(args, sargs))
        {
            argLen = 4;
        }
        else
        {
            sargs = new ArrayList<String>(Arrays.asList("L","L","L","L"));
            if (matchesTypes(args, sargs))
            {
                argLen = 4;
            }
            else
            {
                sargs = new ArrayList<String>(Arrays.asList("L","L","R","R"));
                if (matchesTypes(args, sargs))
                {
                    argLen = 4;
                }
                else
                {
                    sargs = new ArrayList<String>(Arrays.asList("L","L"));
                    if (matchesTypes(args, sargs))
                    {
                        // Two lists with fewer than seven items leave argLen at 2 with no
                        // frequencies appended. The slot then gets just the two lists, since a
                        // following direction is excluded.
                        argLen = 2;
                    }
                    else if (args.size() == 0)
                    {
                        // Defaults for an empty call. argLen 4 covers both lists and both
                        // frequencies.
                        args.add(getOrCreateVariable("L\u2081"));
                        args.add(getOrCreateVariable("L\u2082"));
                        args.add(new CObject(MCObject.ofReal(1.0), false));
                        args.add(new CObject(MCObject.ofReal(1.0), false));
                        argLen = 4;
                    }
                    else if (args.size() == 2 && matchesTypes(args,sargs)) // list list
                    {
                        args.add(new CObject(MCObject.ofReal(1.0), false));
                        args.add(new CObject(MCObject.ofReal(1.0), false));
                        argLen = 4;
                    }
                    else
                    {
                        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return null;
                    }
                }
            }
        }
        
        // With seven or more items and only a two-list prefix matched, the two items after the
        // lists are counted as frequencies, so the direction is read at index 4.
        if(args.size() >= 7 && argLen == 2) argLen += 2;
        
        ArrayList<MCObject> a = new ArrayList<MCObject>();
        
        double dir = 0.0;
        if (args.size() > argLen && matchesType(args.get(argLen), "R"))
        {
            dir = args.get(argLen).getValue().Number.doubleValue();
            a.add(args.get(argLen).getValue());
            argLen++;
        }
        
        Object obj = this.evaluateExcluding(node, new ArrayList<CObject>(args.subList(0, 0 + argLen)), a, parseResult, flag, owner);
        if(obj == null) return null;
        
        relabelResultKeys((MCObject.MCDictionary)node.result.getValue(), dir, "P", "σ\u2081", "σ\u2082");
        
        if (args.size() > argLen && matchesType(args.get(argLen), "R") && args.get(argLen).getValue().Number.doubleValue() != 0.0) // draw graph
        {
            MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
            // F-distribution
            double num = getNumberOrDefault("n\u2081", node.result.getValue(), 0.0);
            double den = getNumberOrDefault("n\u2082", node.result.getValue(), 0.0);
            GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, num, den, null);
            
            fxn.label = "2-SampFTest";
            double P = getNumberOrDefault("P", node.result.getValue(), 0.0);
            // Bounds are set directly instead of through computeTestBounds. dir < 0 puts the P
            // entry in x4, dir > 0 puts it in x1, and dir 0 puts P in x2 and F in x3; every other
            // bound keeps its starting value.
            double  F = getNumberOrDefault("F", node.result.getValue(), 0.0);
            
            if (dir < 0)
                x4.value = P;
            else if (dir > 0)
                x1.value = P;
            else
            {
                x2.value = P;
                x3.value = F;
            }
            
            fxn.arg1 = x1.value;
            fxn.innerLow = x2.value;
            
            fxn.innerHigh = x3.value;
            fxn.arg2 = x4.value;
            
            // Style follows the draw flag, at argLen+1.
            applyStyleArgs(fxn, args, argLen+1);
            
            addOrReplaceGraph(fxn);
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "2-SampFTest";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runTwoSampTInterval(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 2-SampTInt(list1,list2,freq1,freq2,c,pooled) (freq1 and freq2 default to 1, c to 0.95, pooled to 0)
        
        if (args.size() > 8)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        if (args.size() <= 0)
        {
            args.add(getOrCreateVariable("L\u2081"));
            args.add(getOrCreateVariable("L\u2082"));
            args.add(new CObject(MCObject.ofReal(1.0), false));
            args.add(new CObject(MCObject.ofReal(1.0), false));
        }
        else if (args.size() <= 2)
        {
            ArrayList<String> s2arg = new ArrayList<String>(Arrays.asList("L","L"));
            // The frequencies are added only when the first two items are lists. A single item
            // fails the L,L prefix check and is passed through unchanged.
            if (matchesTypes(args,s2arg))
            {
                args.add(new CObject(MCObject.ofReal(1.0), false));
                args.add(new CObject(MCObject.ofReal(1.0), false));
            }
        }
        // The checks chain. The defaults above raise the size to four, which triggers this check,
        // which raises the size to five for the pooled default below.
        if (args.size() == 4)
        {
            MCObject level = MCObject.ofReal(0.95);
            args.add(new CObject(level, false));
        }
        if (args.size() == 5)
        {
            args.add(new CObject(MCObject.ofReal(0.0), false));
        }
        
        applyModeToResult();
        Object obj = this.evaluateArguments(node, args, parseResult, flag, owner);
        if(obj == null) return null;
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "2-SampTInt";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runTwoSampTTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 2-SampTTest(m1,s1,n1,m2,s2,n2,dir,pooled) (dir defaults to 0, pooled defaults to 0)
        // 2-SampTTest(list1,list2,freq1,freq2,dir,pooled) (freq1 and freq2 default to 1, dir defaults to 0, pooled defaults to 0)
        
        if (args.size() > 10)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        // 4 is the length for the four-list shape and for the empty-call defaults, neither of
        // which assigns argLen.
        int argLen = 4;
        ArrayList<String> s6arg = new ArrayList<String>(Arrays.asList("R","R","R","R","R","R"));
        
        if (matchesTypes(args, s6arg))
        {
            argLen = 6;
        }
        else
        {
            ArrayList<String> s4arg = new ArrayList<String>(Arrays.asList("L","L","L","L"));
            
            if (!matchesTypes(args,s4arg))
            {
                ArrayList<String> s2arg = new ArrayList<String>(Arrays.asList("L","L"));
                
                if (matchesTypes(args,s2arg))
                {
                    // Two lists alone give argLen 2. Unlike the empty-call defaults, no
                    // frequencies are appended.
                    argLen = 2;
                }
                else if (args.size() == 0)
                {
                    args.add(getOrCreateVariable("L\u2081"));
                    args.add(getOrCreateVariable("L\u2082"));
                    args.add(new CObject(MCObject.ofReal(1.0), false));
                    args.add(new CObject(MCObject.ofReal(1.0), false));
                }
                else
                {
                    if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
                }
            }
        }
        // With eight or more items after a two-list prefix, the two following items are taken as
        // frequencies.
        if(args.size() >= 8 && argLen == 2) argLen += 2;
        
        ArrayList<MCObject> a = new ArrayList<MCObject>();
        
        double dir = 0;
        // Example six-real form (m1, s1, n1, m2, s2, n2, -1, 1, 1): dir -1 at index 6 is excluded
        // and argLen becomes 7. The pooled 1 at index 7 stays and argLen becomes 8. The draw flag
        // is at index 8.
        if (args.size() > argLen && matchesType(args.get(argLen), "R"))
        {
            dir = args.get(argLen).getValue().Number.doubleValue();
            a.add(args.get(argLen).getValue());
            argLen++;
        }
        
        // pooled flag: passed through when given, else 0 is appended
        if (args.size() > argLen && matchesType(args.get(argLen), "R"))
        {
            args.get(argLen).getValue().Number.doubleValue();
        }
        else
        {
            CObject val = new CObject(MCObject.ofReal(0), false);
            args.add(val);
        }
        // argLen always advances past the pooled position, whether the flag came from the caller
        // or was appended.
        argLen++;
        
        // The direction value lies inside this sublist and is removed again by evaluateExcluding;
        // the pooled flag stays.
        Object obj = this.evaluateExcluding(node, new ArrayList<CObject>(args.subList(0, 0 + argLen)), a, parseResult, flag, owner);
        if(obj == null) return null;
        
        relabelResultKeys(node.result.getValue(), dir, "P", "\u00b5\u2081", "\u00b5\u2082");
        
        if (args.size() > argLen-1+1 && matchesType(args.get(argLen-1+1), "R") && args.get(argLen-1+1).getValue().Number.doubleValue() != 0.0) // draw graph
        {
            // t-dist
            MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
            double n1 = getNumberOrDefault("n\u2081", node.result.getValue(), 0.0);
            double n2 = getNumberOrDefault("n\u2082", node.result.getValue(), 0.0);
            // Degrees of freedom for the plot are n1 + n2 - 2, so n1 = 10 and n2 = 12 give 20.
            double df = n1+n2-2;
            GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, df, false); // t-distribution
            fxn.label = "2-SampTTest";
            // P holds the result's t entry, the statistic passed to computeTestBounds.
            double P = getNumberOrDefault("t", node.result.getValue(), 0.0);
            
            this.computeTestBounds(P, dir, x1, x2, x3, x4);
            fxn.arg1 = x1.value;
            fxn.innerLow = x2.value;
            
            fxn.innerHigh = x3.value;
            fxn.arg2 = x4.value;
            
            // argLen-1+2 equals argLen+1, the item after the draw flag.
            applyStyleArgs(fxn, args, argLen-1+2);
            
            addOrReplaceGraph(fxn);
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "2-SampTTest";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runTwoSampZInterval(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 2-SampZInt(σ1,σ2,list1,list2,freq1,freq2,c) (freq1 and freq2 default to 1, c to 0.95)
        
        if (args.size() < 2 || args.size() > 7)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        // The count check above guarantees at least two items, so this fires only for exactly two.
        if (args.size() <= 2)
        {
            args.add(getOrCreateVariable("L\u2081"));
            args.add(getOrCreateVariable("L\u2082"));
            args.add(new CObject(MCObject.ofReal(1.0), false));
            args.add(new CObject(MCObject.ofReal(1.0), false));
        }
        if (args.size() == 4)
        {
            ArrayList<String> r2arg0 = new ArrayList<String>(Arrays.asList("R","R","L","L"));
            if (matchesTypes(args,r2arg0)) // σ σ list list
            {
                args.add(new CObject(MCObject.ofReal(1.0), false));
                args.add(new CObject(MCObject.ofReal(1.0), false));
            }
        }
        if (args.size() == 6)
        {
            args.add(new CObject(MCObject.ofReal(0.95), false));
        }
        
        applyModeToResult();
        Object obj = evaluateArguments(node, args, parseResult, flag, owner);
        if(obj == null) return null;
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "2-SampZInt";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    public Object runTwoSampZTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // 2-SampZTest(σ1,σ2,m1,n1,m2,n2,dir) (dir defaults to 0)
        // 2-SampZTest(σ1,σ2,list1,list2,freq1,freq2,dir) (freq1 and freq2 default to 1, dir defaults to 0)
        
        if (args.size() < 2 || args.size() > 9)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        int argLen = 0;
        
        ArrayList<String> r6arg = new ArrayList<String>(Arrays.asList("R","R","R","R","R","R"));
        if (matchesTypes(args, r6arg))
        {
            argLen = 6;
        }
        else
        {
            ArrayList<String> r6argL = new ArrayList<String>(Arrays.asList("R","R","L","L","L","L"));
            if (matchesTypes(args,r6argL))
            {
                argLen = 6;
            }
            else
            {
                ArrayList<String> r4arg = new ArrayList<String>(Arrays.asList("R","R","L","L"));
                if (matchesTypes(args, r4arg))
                {
                    argLen = 4;
                }
                else
                {
                    ArrayList<String> r2arg = new ArrayList<String>(Arrays.asList("R","R"));
                    if (matchesTypes(args, r2arg))
                    {
                        args.add(getOrCreateVariable("L\u2081"));
                        args.add(getOrCreateVariable("L\u2082"));
                        args.add(new CObject(MCObject.ofReal(1.0), false));
                        args.add(new CObject(MCObject.ofReal(1.0), false));
                        argLen = 6;
                    }
                    else
                    {
                        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
                    }
                }
            }
        }
        // With nine or more items after a two-reals-two-lists prefix, the next two items are
        // treated as frequencies. argLen moves to 6 before evaluation, so they do reach the slot.
        if (args.size() >= 9 && argLen == 4)
        {
            argLen += 2;
        }
        
        // The direction is read after evaluation and never passed to the slot, so
        // evaluateArguments is enough here.
        Object obj = evaluateArguments(node, new ArrayList<CObject>(args.subList(0, 0 + argLen)), parseResult, flag, owner);
        if(obj == null) return null;
        
        double dir = 0;
        if (args.size() > argLen && matchesType(args.get(argLen), "R"))
            dir = args.get(argLen).getValue().Number.doubleValue();
        relabelResultKeys(node.result.getValue(), dir, "P", "\u00b5\u2081", "\u00b5\u2082");
        
        if (args.size() > argLen+1 && matchesType(args.get(argLen+1), "R") && args.get(argLen+1).getValue().Number.doubleValue() != 0.0) // draw graph
        {
            // z-dist
            GraphingFoundation.TestDistributionFunction fxn = new GraphingFoundation.TestDistributionFunction(0.0, 0.0, 0.0, 1.0); // z-distribution
            fxn.label = "2-SampZTest";
            MutableDouble x1 = new MutableDouble(-1E307); MutableDouble x2 = new MutableDouble(0.0); MutableDouble x3 = new MutableDouble(0.0); MutableDouble x4 = new MutableDouble(1E307);
            // P holds the result's z entry.
            double P = getNumberOrDefault("z", node.result.getValue(), 0.0);
            
            this.computeTestBounds(P, dir, x1, x2, x3, x4);
            fxn.arg1 = x1.value;
            fxn.innerLow = x2.value;
            
            fxn.innerHigh = x3.value;
            fxn.arg2 = x4.value;
            
            // argLen+1+1 is index 8 for the nine-item list form.
            applyStyleArgs(fxn, args, argLen+1+1);
            
            addOrReplaceGraph(fxn);
        }
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "2-SampZTest";
            loadStatistics((MCObject.MCDictionary)node.result.getValue());
        }
        return node.result;
    }
    
    /**
     * Works like showBackgroundPhoto but sends the "Background Photo Fill" command. No arguments
     * are checked, and the result is always "Done".
     */
    public Object showBackgroundPhotoFill(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        if (this.listener != null)
        {
            Runnable action = new Runnable()
            {
                @Override
                public void run()
                {
                    HashMap<String, Object> paras = new HashMap<String, Object>();
                    paras.put("Command", "Background Photo Fill");
                    listener.onNotify(this, paras);
                }
            };
            
            MainThreadRunner.runOnMainThread(action,true);
        }
        
        node.result.setValue(new MCObject.MCString("Done"));
        return node.result;
    }
    
    /**
     * Draws a circle from x, y and a third real, passed to Ellipse.create with a line width of
     * 1.5. Style is at index 3, and a non-zero real at index 4 fills the shape.
     */
    public Object drawCircle(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // Circle(x,y,r,style,fill)
        
        if (args.size() < 3 || args.size() > 5)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        ArrayList<String> r3arg = new ArrayList<String>(Arrays.asList("R","R","R"));
        if (matchesTypes(args,r3arg))
        {
            double x = args.get(0).getValue().Number.doubleValue();
            double y = args.get(1).getValue().Number.doubleValue();
            double width = args.get(2).getValue().Number.doubleValue();
            GraphingFoundation.Ellipse fxn = GraphingFoundation.Ellipse.create(x,y,width,1.5);
            applyStyleArgs(fxn, args, 2+1);
            
            if (args.size() >= 5 && args.get(4).getValue().isRealValue())
            {
                // Any non-zero fill value sets filled. A non-real value at index 4 leaves the
                // state Ellipse.create gave the object.
                fxn.filled = (args.get(4).getValue().Number.doubleValue() != 0);
            }
            graphing.getNodes().add(fxn);
            
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    /**
     * Removes every graph node, including plots placed by addOrReplaceGraph, and does so only when
     * called with no arguments. Any argument is an argument error.
     */
    public Object clearDrawings(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // ClrDraw
        
        if (args == null || args.size() == 0)
        {
            graphing.clearNodes();
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        
        if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
        return null;
    }
    
    /**
     * Draws an expression as a graph equation. The single expression gets the caller's owner
     * context and is wrapped in an InequalityFunction, with visibility flipped when the token is
     * the DrawInv command. Style is the optional second argument.
     */
    public Object drawFunction(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // expression,style
        
        if (!(args.size() == 1 || args.size() == 2))
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> aarg = new ArrayList<String>(Arrays.asList("E"));
        if (matchesTypes(args, aarg))
        {
            ParseResult exprRes = (ParseResult)args.get(0);
            if (parseResult.weakOwner != null && parseResult.weakOwner.get() != null)
            {
                exprRes.weakOwner = new WeakReference<Object>(parseResult.weakOwner.get());
            }
            exprRes.owner = flag;
            
            boolean flipVis = (token.desc == CTokenSet.CTokenDesc.CTk_CMD_DrawInv);
            GraphingFoundation.Equation fxn = new GraphingFoundation.InequalityFunction(0.0, 0.0, 0.0,0.0, 0, exprRes, flipVis);
            // The line width is fixed at 1.5, as for the other drawn objects in this class.
            fxn.width = 1.5;
            
            applyStyleArgs(fxn, args, 1);
            graphing.getNodes().add(fxn);
            
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    /**
     * Draws a vertical line through the given value for the Vertical token, and a horizontal one
     * for every other token routed here. Style is the optional second argument.
     */
    public Object drawAxisLine(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // Horizontal/Vertical value,style
        
        if (!(args.size() == 1 || args.size() == 2))
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> rarg = new ArrayList<String>(Arrays.asList("R"));
        if (matchesTypes(args, rarg))
        {
            double val = args.get(0).getValue().Number.doubleValue();
            
            GraphingFoundation.Line fxn;
            if (token.desc == CTokenSet.CTokenDesc.CTk_CMD_Vertical)
                fxn = GraphingFoundation.Line.vertical(val);
            else
                fxn = GraphingFoundation.Line.horizontal(val);
            
            applyStyleArgs(fxn, args, 1);
            graphing.getNodes().add(fxn);
            
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    public Object runLinRegTInterval(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // LinRegTInt(xlist,ylist,freq,c,regEq) (freq defaults to 1s, c defaults to 0.95)
        
        if (args.size() > 5)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        int argLen = 0;
        ArrayList<String> l4arg0 = new ArrayList<String>(Arrays.asList("L","L","R","R"));
        if (matchesTypes(args, l4arg0))
            argLen = 4;
        else
        {
            ArrayList<String> l3arg = new ArrayList<String>(Arrays.asList("L","L","L"));
            if (matchesTypes(args, l3arg))
            {
                argLen = 3;
            }
            else if (args.size() == 0)
            {
                args.add(getOrCreateVariable("L\u2081"));
                args.add(getOrCreateVariable("L\u2082"));
                
                MCObject freq = MCObject.ofReal(1.0);
                args.add(new CObject(freq, false));
                argLen = 3;
            }
            else if (args.size() == 2 && matchesTypes(args, new ArrayList<String> (Arrays.asList("L","L")))) // list list
            {
                MCObject freq = MCObject.ofReal(1.0);
                args.add(new CObject(freq, false));
                argLen = 3;
            }
            else
            {
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
        }
        
        // insert default c if not specified
        if (args.size() == 3)
        {
            MCObject level = MCObject.ofReal(0.95);
            args.add(new CObject(level, false));
            argLen++;
        }
        
        // don't include regEq as part of the parameters to evaluate
        argLen = Math.min(argLen,4);
        // An empty exclusion list makes this equivalent to evaluateArguments on the sublist.
        Object obj = this.evaluateExcluding(node, new ArrayList<CObject>(args.subList(0, argLen)), new ArrayList<MCObject>(), parseResult, flag, owner);
        if(obj == null) return null;
        
        // The subtitle is fixed to the fitted model form, and no relabelling happens for an
        // interval.
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "LinRegTInt";
            ((MCObject.MCDictionary)node.result.getValue()).SubTitle = "y=a+bx";
        }
        
        String equationArgName = "RegEQ";
        // The regEq argument must be an unevaluated expression: one node whose token is a
        // Y-variable/function token. A non-ParseResult item at index 4 skips this block, and the
        // default name stays.
        if (args.size() >= 5 && args.get(4) instanceof ParseResult)
        {
            ParseResult p = (ParseResult)args.get(4);
            int no = p.nodes.size();
            // Zero or several nodes mean the argument is not a plain name, and the call fails
            // after the statistics were already computed into node.result.
            if(no != 1)
            {
                if(debugLog) this.logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
            
            ExprNode n = p.nodes.get(0);
            Token t = n.token;
            String name = t.text;
            if (name == null || t.type != CTokenSet.CTokenType.CTkType_YVarFunct) // not a YVar/Function
            {
                if(debugLog) this.logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
            
            // override the default equationArgName with this provided value
            equationArgName = name;
        }

        MCDictionary n = null;
        if(node.result.getValue() instanceof MCDictionary) n = (MCDictionary)node.result.getValue();
        
        // add the equation as saved variable
        MCObject a = null;
        MCObject b = null;
        if(n != null && n.getDictionary() != null)
        {
            a = (MCObject) n.getDictionary().get("a");
            b = (MCObject) n.getDictionary().get("b");
        }
        if(a!=null && b!=null)
        {
            // Example: a = 1.5 and b = -2 give "(1.5)+(-2)X". The parentheses keep a negative
            // display value from merging with the plus sign.
            String storedEq = String.format("(%s)+(%s)X", a.formatDisplay(), b.formatDisplay());
            // storeExpression saves the text under the chosen name, with a null third argument.
            this.storeExpression(storedEq, equationArgName, null);
        }
        
        // loadStatistics receives the dictionary, or null when the result is not a dictionary.
        loadStatistics(n);
        return node.result;
    }
    
    /**
     * Evaluates the linear-regression T-test. It accepts the same list shapes as
     * runLinRegTInterval, but the fourth item is a direction instead of a confidence level, and
     * only the lists and frequency reach the slot. The fitted equation is stored the same way,
     * under the fifth argument's name or "RegEQ".
     */
    public Object runLinRegTTest(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = new ArrayList<CObject>(node.getChildren()); // mutableCopy
        
        // LinRegTTest(xlist,ylist,freq,dir,regEq) (freq defaults to 1s, dir defaults to 0)
        
        if (args.size() > 5)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return null;
        }
        
        applyModeToResult();
        
        int argLen = 0;
        ArrayList<String> l4arg = new ArrayList<String>(Arrays.asList("L","L","R","R"));
        if (matchesTypes(args, l4arg))
            argLen = 4;
        else
        {
            ArrayList<String> l3arg = new ArrayList<String>(Arrays.asList("L","L","L"));
            if (matchesTypes(args, l3arg))
            {
                argLen = 3;
            }
            else if (args.size() == 0)
            {
                args.add(getOrCreateVariable("L\u2081"));
                args.add(getOrCreateVariable("L\u2082"));
                
                MCObject freq = MCObject.ofReal(1.0);
                args.add(new CObject(freq, false));
                argLen = 3;
            }
            else if (args.size() == 2 && matchesTypes(args, new ArrayList<String>(Arrays.asList("L","L")))) // list list
            {
                MCObject freq = MCObject.ofReal(1.0);
                args.add(new CObject(freq, false));
                argLen = 3;
            }
            else
            {
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
        }
        
        ArrayList<MCObject> a = new ArrayList<MCObject>();
        
        double dir = 0;
        if (args.size() > 3 && matchesType(args.get(3), "R"))
        {
            dir = args.get(3).getValue().Number.doubleValue();
            argLen = 3;
        }
        
        // argLen is at most 3 from here on, so neither the direction nor regEq reaches the slot.
        argLen = Math.min(argLen, 3);
        // The exclusion list a is empty here.
        Object obj = evaluateExcluding(node, new ArrayList<CObject>(args.subList(0, 0+argLen)), a, parseResult, flag, owner);
        if(obj == null) return null;
        
        // The null symbols skip the SubTitle inside relabelResultKeys. It is written just below,
        // with β and ρ both compared to 0 using the same operator.
        relabelResultKeys(node.result.getValue(), dir, "P", null, null);
        
        if (MCObject.isDictionary(node.result.getValue()))
        {
            ((MCObject.MCDictionary)node.result.getValue()).Title = "LinRegTTest";
            String opr = "\u2260";
            if (dir < 0)
                opr = "<";
            else if (dir > 0)
                opr = ">";
            
            ((MCObject.MCDictionary)node.result.getValue()).SubTitle = String.format("y=a+bx.  \u03B2%s0 & \u03C1%s0", opr, opr);
        }
        
        String equationArgName = "RegEQ";
        if (args.size() >= 5 && args.get(4) instanceof ParseResult)
        {
            ParseResult p = (ParseResult)args.get(4);
            int no = p.nodes.size();
            if(no != 1)
            {
                if(debugLog) this.logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
            
            ExprNode n = p.nodes.get(0);
            Token t = n.token;
            String name = t.text;
            
            if (name == null || t.type != CTokenSet.CTokenType.CTkType_YVarFunct) // not a YVar/Function
            {
                if(debugLog) this.logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
            
            equationArgName = name;
        }
        
        MCDictionary n = null;
        if(node.result.getValue() instanceof MCDictionary) n = (MCDictionary)node.result.getValue();
        
        MCObject a1 = null;
        MCObject b = null;
        if(n != null && n.getDictionary() != null)
        {
            a1 = (MCObject) n.getDictionary().get("a");
            b = (MCObject) n.getDictionary().get("b");
        }
        
        if(a1 != null && b != null)
        {
            String storedEq = String.format("(%s)+(%s)X", a1.formatDisplay(), b.formatDisplay());
            this.storeExpression(storedEq, equationArgName, null);
        }
        
        loadStatistics(n);
        return node.result;
    }
    
    /**
     * Draws a Line.segmentWithWidth object from (x1, y1) to (x2, y2) with width 1.5. Style is the
     * optional fifth argument.
     */
    public Object drawRectangle(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // (x1,y1,x2,y2,style)
        
        if (!(args.size() == 4 || args.size() == 5))
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> rarg = new ArrayList<String>(Arrays.asList("R","R","R","R"));
        if (  matchesTypes(args, rarg))
        {
            double x1 = args.get(0).getValue().Number.doubleValue();
            double y1 = args.get(1).getValue().Number.doubleValue();
            double x2 = args.get(2).getValue().Number.doubleValue();
            double y2 = args.get(3).getValue().Number.doubleValue();
            GraphingFoundation.Line fxn = GraphingFoundation.Line.segmentWithWidth(x1,y1,x2,y2,1.5);
            applyStyleArgs(fxn, args, 4);
            
            graphing.getNodes().add(fxn);
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
    }
    
    /**
     * Draws a connected path through points given either as two equal-length lists of x and y (at
     * least two points, style at index 2) or as one list of interleaved x, y pairs (even length,
     * at least four numbers, style at index 1). Any non-real coordinate aborts with a data-type
     * error before the path is added.
     */
    public Object drawPointList(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        // data1,data2,s | data(alt)
        
        if (args.size() < 1 || args.size() > 3)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> a = new ArrayList<String>(Arrays.asList("L","L")); //Data 1, Data 2
        if (matchesTypes(args,a))
        {
            GraphingFoundation.Path2 fxn;
            int count;
            MCObject.MCList l1 = (MCObject.MCList)args.get(0).getValue();
            MCObject.MCList l2 = (MCObject.MCList)args.get(1).getValue();
            
            // Lengths are compared before allocating, so the loop can index both lists with the
            // same i.
            if (l1.size2() != l2.size2())
            {
                if(debugLog) logWithStrings("*Core [%@] Error DIM MISMATCH At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DIM_MISMATCH, token); return null;
            }
            else if (l1.size2() < 2)
            {
                if(debugLog) logWithStrings("*Core [%@] Error DIM INVALID At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_INVALID_DIM, token); return null;
            }
            // Path2 is sized to the point count, and the loop fills xs and ys index for index.
            fxn = GraphingFoundation.Path2.create(l1.size2(),1.5);
            count = l1.size2();
            
            ArrayList<MCObject> l1p = l1.getItems();
            ArrayList<MCObject> l2p = l2.getItems();
            for (int i = 0; i < count; i++)
            {
                MCObject x0 = l1p.get(i);
                MCObject y0 = l2p.get(i);
                
                if (x0.isRealValue() && y0.isRealValue())
                {
                    fxn.xs[i] = x0.Number.doubleValue();
                    fxn.ys[i] = y0.Number.doubleValue();
                    continue;
                }
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
            }
            applyStyleArgs(fxn, args, 2);
            
            graphing.getNodes().add(fxn);
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        
        // alt: x,y pairs in one list
        a = new ArrayList<String>(Arrays.asList("L")); // Data
        if (matchesTypes(args,a))
        {
            GraphingFoundation.Path2 fxn;
            int count;
            MCObject.MCList l1 = (MCObject.MCList)args.get(0).getValue();
            // An odd length would leave an x without a y, and fewer than four numbers means fewer
            // than two points. Example: {0, 0, 1, 2, 3, 1} yields the points (0,0), (1,2) and
            // (3,1).
            if (l1.size2() < 4 || l1.size2() % 2 != 0)
            {
                if(debugLog) logWithStrings("*Core [%@] Error DIM INVALID At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_INVALID_DIM, token); return null;
            }
            // The path holds size/2 points. i steps by 2 over the list, and i/2 is the point
            // index.
            fxn = GraphingFoundation.Path2.create(l1.size2()/2,1.5);
            count = l1.size2();
            
            ArrayList<MCObject> l1p = l1.getItems();
            for (int i = 0; i < count; i += 2)
            {
                MCObject x0 = l1p.get(i);
                MCObject y0 = l1p.get(i+1);
                
                if (x0.isRealValue() && y0.isRealValue())
                {
                    fxn.xs[i/2] = x0.Number.doubleValue();
                    fxn.ys[i/2] = y0.Number.doubleValue();
                    continue;
                }
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
            }
            applyStyleArgs(fxn, args, 1);
            
            graphing.getNodes().add(fxn);
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    /**
     * Draws a closed polygon from the same two input forms as drawPointList. The optional style
     * and fill flag follow the data, at indices 2 and 3 for two lists or 1 and 2 for the pair
     * list.
     */
    public Object drawPolygonPoints(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // data1,data2,s,fill | data(alt),s,fill
        
        if (args.size() < 1 || args.size() > 4)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> a = new ArrayList<String>(Arrays.asList("L","L")); //Data1,Data 2
        if (matchesTypes(args,a))
        {
            GraphingFoundation.Polygon fxn;
            int count;
            MCObject.MCList l1 = (MCObject.MCList)args.get(0).getValue();
            MCObject.MCList l2 = (MCObject.MCList)args.get(1).getValue();
            
            if (l1.size2() != l2.size2())
            {
                if(debugLog) logWithStrings("*Core [%@] Error DIM MISMATCH At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DIM_MISMATCH, token); return null;
            }
            else if (l1.size2() < 2)
            {
                if(debugLog) logWithStrings("*Core [%@] Error DIM INVALID At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_INVALID_DIM, token); return null;
            }
            fxn = GraphingFoundation.Polygon.create2(l1.size2(),1.5);
            count = l1.size2();
            
            ArrayList<MCObject> l1p = l1.getItems();
            ArrayList<MCObject> l2p = l2.getItems();
            for (int i = 0; i < count; i++)
            {
                MCObject x0 = l1p.get(i);
                MCObject y0 = l2p.get(i);
                
                if (x0.isRealValue() && y0.isRealValue())
                {
                    fxn.xs[i] = x0.Number.doubleValue();
                    fxn.ys[i] = y0.Number.doubleValue();
                    continue;
                }
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
            }
            // Writing the first vertex again at index fxn.count closes the outline, so xs and ys
            // must hold more than fxn.count entries.
            fxn.xs[fxn.count] = fxn.xs[0]; // close poly
            fxn.ys[fxn.count] = fxn.ys[0]; // close poly
            
            applyStyleArgs(fxn, args, 2);
            // Any non-zero real fill value fills the polygon.
            if (args.size() >= 4 && args.get(3).getValue().isRealValue())
                fxn.filled = (args.get(3).getValue().Number.doubleValue() != 0);
            
            graphing.getNodes().add(fxn);
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        
        // alt: x,y pairs in one list
        a = new ArrayList<String>(Arrays.asList("L")); //Data
        if (matchesTypes(args,a))
        {
            GraphingFoundation.Polygon fxn;
            int count;
            MCObject.MCList l1 = (MCObject.MCList)args.get(0).getValue();
            if (l1.size2() < 4 || l1.size2() % 2 != 0)
            {
                if(debugLog) logWithStrings("*Core [%@] Error DIM INVALID At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_INVALID_DIM, token); return null;
            }
            // Example: {0,0, 4,0, 2,3} makes a three-vertex polygon, which is then closed back to
            // (0,0).
            fxn = GraphingFoundation.Polygon.create2(l1.size2()/2, 1.5); //l1.size2() / 2 = pointCount
            count = l1.size2();
            
            ArrayList<MCObject> l1p = l1.getItems();
            for (int i = 0; i < count; i += 2)
            {
                MCObject x0 = l1p.get(i);
                MCObject y0 = l1p.get(i+1);
                
                if (x0.isRealValue() && y0.isRealValue())
                {
                    fxn.xs[i/2] = x0.Number.doubleValue();
                    fxn.ys[i/2] = y0.Number.doubleValue();
                    continue;
                }
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
            }
            fxn.xs[fxn.count] = fxn.xs[0]; // close poly
            fxn.ys[fxn.count] = fxn.ys[0]; // close poly
            
            applyStyleArgs(fxn, args, 1);
            if (args.size() >= 3 && args.get(2).getValue().isRealValue())
                fxn.filled = (args.get(2).getValue().Number.doubleValue() != 0);
            
            graphing.getNodes().add(fxn);
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    public Object drawPointsOn(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        // Behaves exactly as drawPlotPoints, where the token decides whether a point is added as a
        // node, as a label, or not at all.
        return drawPlotPoints(node, parseResult, flag, owner);
    }
    
    /**
     * Handles the point-off commands. With the PtOff token each point is passed to hidePoint, with
     * PxlOff to hideObject, and any other token routed here does nothing but still answers "Done".
     * Accepts two reals or two equal-length lists.
     */
    public Object drawPointOffsets(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // x,y | list xs, list ys
        
        if (args.size() != 2)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> a = new ArrayList<String>(Arrays.asList("R","R"));
        if (matchesTypes(args,a))
        {
            double xoff = args.get(0).getValue().Number.doubleValue();
            double yoff = args.get(1).getValue().Number.doubleValue();
            // Coordinates are narrowed to float for PointF.
            PointF vf = new PointF((float)xoff,(float)yoff);
            if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOff)
            {
                graphing.hidePoint(vf);
            }
            else if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlOff)
            {
                graphing.hideObject(vf);
            }
            
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        // alt:
        a = new ArrayList<String>(Arrays.asList("L","L")); //Data 1, Data 2
        if (matchesTypes(args,a))
        {
            int count;
            MCObject.MCList l1 = (MCObject.MCList)args.get(0).getValue();
            MCObject.MCList l2 = (MCObject.MCList)args.get(1).getValue();
            if (l1.size2() != l2.size2())
            {
                if(debugLog) logWithStrings("*Core [%@] Error DIM MSMATCH At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DIM_MISMATCH, token); return null;
            }
            
            ArrayList<MCObject> l1p = l1.getItems();
            ArrayList<MCObject> l2p = l2.getItems();
            count = l1p.size();
            for (int i = 0; i < count; i++)
            {
                MCObject x0 = l1p.get(i);
                MCObject y0 = l2p.get(i);
                
                // Pairs are handled one at a time, so a non-real pair later in the lists returns
                // an error after the earlier points were already hidden.
                if (x0.isRealValue() && y0.isRealValue())
                {
                    double xoff = x0.Number.doubleValue();
                    double yoff = y0.Number.doubleValue();
                    PointF vf = new PointF((float)xoff,(float)yoff);
                    if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOff)
                    {
                        graphing.hidePoint(vf);
                    }
                    else if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlOff)
                    {
                        graphing.hideObject(vf);
                    }
                    
                    continue;
                }
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token);
        return null;
    }
    
    /**
     * Adds a point mark at (x, y), or one per pair for two equal-length lists. For PtOn and
     * PtChange tokens, an optional mark code at index 2 selects the point type, style is at index
     * 3, and the point is added with addNode. For PxlOn and PxlChange, style is at index 2 and the
     * point goes through addLabel. Other tokens create the point but add nothing.
     */
    public Object drawPlotPoints(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // x,y,mark,style
        
        if (args.size() < 2 || args.size() > 4)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> a = new ArrayList<String>(Arrays.asList("R","R"));
        if (matchesTypes(args,a))
        {
            double x = args.get(0).getValue().Number.doubleValue();
            double y = args.get(1).getValue().Number.doubleValue();
            GraphingFoundation.Point fxn = GraphingFoundation.Point.create(x, y);
            
            // The mark is 1-based, so mark 1 maps to GPointType.fromCode(0). Fractions are
            // truncated first, so 2.7 selects code 1.
            if ((token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PtChange) && args.size() >= 3 && args.get(2).getValue().isRealValue())
                fxn.pointType = GraphingFoundation.GPointType.fromCode((int)(args.get(2).getValue().Number.doubleValue())-1);
            if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PtChange)
                applyStyleArgs(fxn, args, 3);
            else if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlChange)
                applyStyleArgs(fxn, args, 2);
            
            // The same coordinates, narrowed to float, are passed with the point to addNode or
            // addLabel.
            PointF vf = new PointF((float)x, (float)y);
            if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PtChange)
                graphing.addNode(fxn,vf);
            else if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlChange)
                graphing.addLabel(fxn,vf);
            
            node.result.setValue(new MCObject.MCString("Done"));
        }
        else
        {
            // alt:
            a = new ArrayList<String>(Arrays.asList("L","L")); //Data 1, Data 2
            if (matchesTypes(args,a))
            {
                MCObject.MCList l1 = (MCObject.MCList)args.get(0).getValue();
                MCObject.MCList l2 = (MCObject.MCList)args.get(1).getValue();
                
                if (l1.size2() != l2.size2())
                {
                    if(debugLog) logWithStrings("*Core [%@] Error DIM MSMATCH At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    parseResult.setErrorToken(ErrorCondition.TI_ERROR_DIM_MISMATCH, token); return null;
                }
                ArrayList<MCObject> l1p = l1.getItems();
                ArrayList<MCObject> l2p = l2.getItems();
                // Points are added as they are read, so an error on a later pair leaves the
                // earlier points in the graph.
                for (int i = 0, count = l1p.size(); i < count; i++)
                {
                    MCObject x0 = l1p.get(i);
                    MCObject y0 = l2p.get(i);
                    
                    
                    if (x0.isRealValue() && y0.isRealValue())
                    {
                        double x = (double)x0.Number.doubleValue();
                        double y = (double)y0.Number.doubleValue();
                        GraphingFoundation.Point fxn = GraphingFoundation.Point.create(x, y);
                        
                        if ((token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PtChange) && args.size() >= 3 && args.get(2).getValue().isRealValue())
                            fxn.pointType = GraphingFoundation.GPointType.fromCode((int)(args.get(2).getValue().Number.doubleValue())-1);
                        if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PtChange)
                            applyStyleArgs(fxn, args, 3);
                        else if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlChange)
                            applyStyleArgs(fxn, args, 2);
                        
                        PointF vf = new PointF((float)x, (float)y);
                        if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PtOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PtChange)
                            graphing.addNode(fxn,vf);
                        else if (token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlOn || token.desc == CTokenSet.CTokenDesc.CTk_LF_PxlChange)
                            graphing.addLabel(fxn,vf);
                        
                        continue;
                    }
                    if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
                }
                node.result.setValue(new MCObject.MCString("Done"));
            }
            else{
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
            }
        }
        return node.result;
    }
    
    public Object drawPlotPointsAlt(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        return drawPlotPoints(node, parseResult, flag, owner);
    }
    
    public Object drawPointOffsetsAlt(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        return drawPointOffsets(node, parseResult, flag, owner);
    }
    
    public Object drawPlotPointsBis(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        return drawPlotPoints(node, parseResult, flag, owner);
    }
    
    /**
     * Answers whether graphing holds a node at each given point: 1 or 0 for two reals, or a list
     * of 1s and 0s in input order for two equal-length lists. A Point is built and styled as in
     * drawPlotPoints, but it is not added to the graph.
     */
    public Object checkPointsInside(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        
        // x,y,mark,style -> 1 or 0 (a list of them for list arguments)
        
        if (args.size() < 2 || args.size() > 4)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> a = new ArrayList<String>(Arrays.asList("R","R"));
        if (matchesTypes(args,a))
        {
            double x = args.get(0).getValue().Number.doubleValue();
            double y = args.get(1).getValue().Number.doubleValue();
            GraphingFoundation.Point fxn = GraphingFoundation.Point.create(x, y);
            
            if (args.size() >= 3 && args.get(2).getValue().isRealValue())
                fxn.pointType = GraphingFoundation.GPointType.fromCode((int)(args.get(2).getValue().Number.doubleValue())-1);
            applyStyleArgs(fxn, args, 3);
            
            PointF vf = new PointF((float)x, (float)y);
            // The answer is 1 when graphing.findNodeByObject finds something at the point and 0
            // otherwise.
            if(graphing.findNodeByObject(vf) != null)
            {
                node.result.setValue(MCObject.ofReal(1));
            }else{
                node.result.setValue(MCObject.ofReal(0));
            }
        }else{
            // alt:
            a = new ArrayList<String>(Arrays.asList("L","L")); //Data 1, Data 2
            if (matchesTypes(args,a))
            {
                MCObject.MCList l1 = (MCObject.MCList)args.get(0).getValue();
                MCObject.MCList l2 = (MCObject.MCList)args.get(1).getValue();
                
                if (l1.size2() != l2.size2())
                {
                    if(debugLog) logWithStrings("*Core [%@] Error DIM MSMATCH At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    parseResult.setErrorToken(ErrorCondition.TI_ERROR_DIM_MISMATCH, token); return null;
                }
                ArrayList<MCObject> l1p = l1.getItems();
                ArrayList<MCObject> l2p = l2.getItems();
                
                // Results are appended to valuesList in input order. A non-real pair aborts with
                // an error and discards the partial list.
                MCObject.MCList valuesList = new MCObject.MCList(l1p.size());
                
                for (int i = 0, count = l1p.size(); i < count; i++)
                {
                    MCObject x0 = l1p.get(i);
                    MCObject y0 = l2p.get(i);
                    
                    if (x0.isRealValue() && y0.isRealValue())
                    {
                        double x = x0.Number.doubleValue();
                        double y = y0.Number.doubleValue();
                        GraphingFoundation.Point fxn = GraphingFoundation.Point.create(x, y);
                        
                        if (args.size() >= 3 && args.get(2).getValue().isRealValue())
                            fxn.pointType = GraphingFoundation.GPointType.fromCode((int)(args.get(2).getValue().Number.doubleValue())-1);
                        applyStyleArgs(fxn, args, 3);
                        
                        PointF vf = new PointF((float)x, (float)y);
                        if(graphing.findNodeByObject(vf) != null)
                        {
                            valuesList.getItems().add(MCObject.ofReal(1));
                        }else{
                            valuesList.getItems().add(MCObject.ofReal(0));
                        }
                        
                        continue;
                    }
                    if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
                }
                node.result.setValue(valuesList);
            }
            else{
                if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
            }
        }
        return node.result;
    }
    
    /**
     * Shades the area between two expressions, each of which gets the caller's owner context. With
     * four or more items, the third and fourth must be reals that bound x, and the style is then
     * at index 4. With exactly three items, the third is the style.
     */
    public Object drawConnectingLine(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        // lower expression,upper expression,style | lower,upper,left,right,style
        
        if (args.size() < 2 || args.size() > 5)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> e2arg = new ArrayList<String>(Arrays.asList("E","E"));
        if (matchesTypes(args, e2arg))
        {
            ParseResult exprResult1 = (ParseResult)args.get(0);
            ParseResult exprResult2 = (ParseResult)args.get(1);
            
            if (parseResult.weakOwner != null && parseResult.weakOwner.get() != null)
            {
                exprResult1.weakOwner = new WeakReference<Object>(parseResult.weakOwner.get());
            }
            exprResult1.owner = flag;
            if (parseResult.weakOwner != null && parseResult.weakOwner.get() != null)
            {
                exprResult2.weakOwner = new WeakReference<Object>(parseResult.weakOwner.get());
            }
            exprResult2.owner = flag;
            GraphingFoundation.Equation fxn = new GraphingFoundation.ShadedArea(0.0, 0.0, 0.0, 0.0, 0, exprResult1, exprResult2, false);
            
            if (args.size() >= 4)
            {
                // A single bound cannot be given: four items need both the third and fourth to be
                // real, or the call fails.
                ArrayList<String> e2rr = new ArrayList<String>(Arrays.asList("E","E","R","R"));
                if (!matchesTypes(args, e2rr))
                {
                    if(debugLog) this.logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
                }
                
                fxn.setMinXValue(args.get(2).getValue().Number.doubleValue());
                fxn.setMaxXValue(args.get(3).getValue().Number.doubleValue());
            }
            
            // With two items, style index 4 is out of range, so the colour fields are reset.
            if (args.size() == 3)
                applyStyleArgs(fxn, args, 2);
            else
                applyStyleArgs(fxn, args, 4);
            // Width is set after styling and stays 1.5 whatever the style.
            fxn.width = 1.5;
            graphing.getNodes().add(fxn);
            
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
    }
    
    /**
     * Draws a DistributionFunction from four reals passed in order, with an optional style as the
     * fifth item.
     */
    public Object drawShadedRegion(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        // four bounds,style
        
        if (!(args.size() == 4 || args.size() == 5))
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> r4arg = new ArrayList<String>(Arrays.asList("R","R","R","R"));
        if (matchesTypes(args, r4arg))
        {
            double a = args.get(0).getValue().Number.doubleValue();
            double b = args.get(1).getValue().Number.doubleValue();
            double c = args.get(2).getValue().Number.doubleValue();
            double d = args.get(3).getValue().Number.doubleValue();
            
            GraphingFoundation.Equation fxn = new GraphingFoundation.DistributionFunction(a, b, c, d, null);
            
            
            applyStyleArgs(fxn, args, 4);
            
            fxn.width = 1.5;
            
            graphing.getNodes().add(fxn);
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
    }
    
    /**
     * Draws a DistributionFunction from a and b plus optional c (default 0) and d (default 1). A
     * third or fourth item, when given, must be real, since each check re-matches the whole
     * prefix. Style is read from index 4. Example: (1, 2) becomes (1, 2, 0, 1).
     */
    public Object drawShadedBox(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        // a,b[,c (defaults to 0)][,d (defaults to 1)],style
        
        if (args.size() < 2 || args.size() > 5)
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        double a = 0, b = 0, c = 0, d = 0;
        boolean error = true; // switches the return status (if error return null else return result)
        ArrayList<String> rarg = new ArrayList<String>(Arrays.asList("R","R"));
        if (matchesTypes(args,rarg))
        {
            a = args.get(0).getValue().Number.doubleValue();
            b = args.get(1).getValue().Number.doubleValue();
            c = 0;
            d = 1;
            // valid tracks the optional items, and error stays true unless the object is actually
            // added.
            boolean valid = true;
            
            if (args.size() >= 3)
            {
                ArrayList<String> rarg3 = new ArrayList<String>(Arrays.asList("R","R","R"));
                if (!matchesTypes(args,rarg3))
                {
                    valid = false;
                } else {
                    c = args.get(2).getValue().Number.doubleValue();
                }
            }
            
            if (valid && args.size() >= 4)
            {
                ArrayList<String> rarg4 = new ArrayList<String>(Arrays.asList("R","R","R","R"));
                if (!matchesTypes(args,rarg4))
                {
                    valid = false;
                } else {
                    d = args.get(3).getValue().Number.doubleValue();
                }
            }
            
            if (valid)
            {
                GraphingFoundation.Equation fxn = new GraphingFoundation.DistributionFunction(a,b,c,d);
                
                // With fewer than five items index 4 is absent, and the colour fields are reset.
                applyStyleArgs(fxn, args, 4);
                
                fxn.width = 1.5;
                
                graphing.getNodes().add(fxn);
                node.result.setValue(new MCObject.MCString("Done"));
                error = false;
            }
        }
        
        if(error)
        {
            if(debugLog) this.logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
        }else{
            return node.result;
        }
    }
    
    /**
     * Delegates to drawShadeOrFill with the same arguments.
     */
    public Object drawShade(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        return drawShadeOrFill(node, parseResult, flag, owner);
    }
    
    /**
     * Draws a DistributionFunction from three reals and an optional style. The boolean argument is
     * false for the Shade_t token and true for every other token routed here.
     */
    public Object drawShadeOrFill(ExprNode node, ParseResult parseResult, FlagState flag, Object owner)
    {
        Token token = node.token;
        ArrayList<CObject> args = node.getChildren();
        // (df,arg1,arg2,style)
        
        if (!(args.size() == 3 || args.size() == 4))
        {
            if(debugLog) logWithStrings("*Core [%@] Error ARGUMENT At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            parseResult.setErrorToken(ErrorCondition.TI_ERROR_ARGUMENT, token); return null;
        }
        
        applyModeToResult();
        
        ArrayList<String> rrr = new ArrayList<String>(Arrays.asList("R","R","R"));
        if (matchesTypes(args, rrr))
        {
            GraphingFoundation.Equation fxn;
            double a = args.get(0).getValue().Number.doubleValue();
            double b = args.get(1).getValue().Number.doubleValue();
            double c = args.get(2).getValue().Number.doubleValue();
            if (token.desc == CTokenSet.CTokenDesc.CTk_LF_Shade_t)
                fxn = new GraphingFoundation.DistributionFunction(a,b,c,false);
            else
                fxn = new GraphingFoundation.DistributionFunction(a,b,c,true);
            
            applyStyleArgs(fxn, args, 3);
            fxn.width = 1.5;
            
            graphing.getNodes().add(fxn);
            node.result.setValue(new MCObject.MCString("Done"));
            return node.result;
        }
        if(debugLog) logWithStrings("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        parseResult.setErrorToken(ErrorCondition.TI_ERROR_DATA_TYPE, token); return null;
    }
}
