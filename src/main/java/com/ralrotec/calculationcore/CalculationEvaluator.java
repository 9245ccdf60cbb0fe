/*
 * Evaluates parsed calculator input: runEvaluation resets the shared nesting counter and hands a
 * ParseResult to runTokens, which walks its ExprNodes in order and sends each Token to a handler
 * looked up by token type or descriptor in shared tables. The handlers here follow one convention:
 * they read evaluated argument values from the node's children and write their value into the
 * node's result. On failure they record an error condition and token on the ParseResult and return
 * null, which makes runTokens stop. Nested runs (user functions, expr, toString) go back through
 * evaluate, which counts depth in nestingLevel. Mode commands, stores, list commands and
 * statistics change state inherited from the base classes, such as variables, angle unit, number
 * mode and editor labels.
 */
package com.ralrotec.calculationcore;

import static com.ralrotec.calculationcore.CTokenSet.CTokenDesc.*;
import static com.ralrotec.calculationcore.CTokenSet.CTokenType.*;
import static com.ralrotec.calculationcore.CalculationCoreBase.CoreAngleUnit.*;
import static com.ralrotec.calculationcore.CalculationCoreBase.CoreFxMode.*;
import static com.ralrotec.calculationcore.CalculationCoreBase.CoreNotation.*;
import static com.ralrotec.calculationcore.CalculationCoreBase.CoreNum.*;

import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.calculationcore.CObject.CVariableStatus;
import com.ralrotec.calculationcore.CObject.ExprNode;
import com.ralrotec.calculationcore.CObject.ParseResult;
import com.ralrotec.calculationcore.CObject.VariableObject;
import com.ralrotec.calculationcore.CTokenSet.CTokenDesc;
import com.ralrotec.calculationcore.CTokenSet.Token;
import com.ralrotec.calculationcore.CalculationCoreBase.CoreNum;
import com.ralrotec.calculationcore.CalculationCoreBase.FlagState;
import com.ralrotec.calculationcore.CalculationCoreBase.ParseOptions;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult;
import com.ralrotec.cfoundation.CalcResult.ComplexResult;
import com.ralrotec.cfoundation.CalcResult.MutableComplexResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mathcore.MatrixSolver;
import com.ralrotec.mathcore.NumericSolver;
import com.ralrotec.mathcore.PercentileSolver;
import com.ralrotec.mathcore.SequenceSolver;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CalculationEvaluator extends DataSavingCore{

	/** Set by the upgrade manager on the free version: cubic, numeric and 3-unknown solves report TI_ERROR_VERSION. */
	public boolean versionRestricted;

	/**
	 * Top-level entry. Clearing errorInfo and zeroing nestingLevel here gives every new run a
	 * clean error state and the full depth allowance of evaluate, even after an earlier run
	 * stopped on overflow.
	 */
	public CObject.ErrorValue runEvaluation(CObject.ParseResult pr,FlagState flag)
	{
		pr.errorInfo.reset();
		nestingLevel = 0;
		// A null flag is replaced by a fresh FlagState so that handlers can read its fields
		// (evalVariable reads flag.flag) without null checks.
		if(flag == null)
			flag = FlagState.create();
		return (CObject.ErrorValue) runTokens(pr, flag);
 	}

	/**
	 * Formats the coefficients as a linear equation, each coefficient followed by its variable name.
	 * @param coeffs coefficients, only their real parts are used
	 * @param vars variable names matching the coefficients
	 * @param descheck token descriptor used when formatting the numbers
	 * @param isSigned true: every coefficient goes to the left side and the equation ends in "= 0";
	 *                 false: the last coefficient is the right side
	 * @return the formatted equation
	 */
	public String formatPolynomial(ArrayList<MCObject> coeffs,ArrayList<String> vars,CTokenSet.CTokenDesc descheck,boolean isSigned)
	{
		String fpstr = "";
		// With isSigned false the last coefficient is left out of the loop and printed after " =
		// ". Example: coefficients 2, -3, 5 with variables x, y give "2x − 3y = 5" when the
		// formatter prints 2, 3 and 5. With isSigned true, 2, -3, 5 and x, y, z give "2x − 3y + 5z
		// = 0". vars needs at least as many names as there are loop passes.
		for(int i = 0;i < coeffs.size()-(!isSigned?1:0);i++)
		{
			MCObject coeffmcc = coeffs.get(i);
			// Later terms print their magnitude, because their sign goes into the " + " or " − "
			// joiner; the signed coefficient is kept in coeffmcc for choosing that joiner.
			MCObject coeffmc = MCObject.ofReal(Math.abs(coeffs.get(i).Number.getRealPart()));
			// Zero coefficients produce no term at all: no sign and no variable name.
			if(coeffmc.Number.getRealPart() == 0)
				continue;
			// Only the first term prints its own sign inside the number, so a first coefficient of
			// -2 prints as a negative number with no joiner in front.
			if(i == 0)
				coeffmc = MCObject.ofReal(coeffs.get(i).Number.getRealPart());
			CObject.ErrorValue cres = new CObject.ErrorValue(coeffmc, true);
			cres.tokenDesc = descheck;
			// formatResult fills cres.message from the value and tokenDesc; that message is the
			// text appended below.
			formatResult(cres);
			if(i > 0)
			{
				if(coeffmcc.Number.getRealPart()<0)
					fpstr += " \u2212 ";
				else
					fpstr += " + ";
			}
			// A magnitude of exactly 1 prints only the variable name, so a later 1 or -1 gives "x"
			// or "− x". A first coefficient of -1 is not 1 here and keeps its number.
			if(coeffmc.Number.getRealPart() == 1)
			   cres.message = "";
			fpstr += cres.message;
			fpstr += vars.get(i);
		}
		if(isSigned)
			fpstr += " = 0";
		else
		{
			// The right side is printed with its sign and formatted with the same descriptor.
			fpstr += " = ";
			CObject.ErrorValue cres2 = new CObject.ErrorValue(MCObject.ofReal(coeffs.get(coeffs.size()-1).Number.getRealPart()),true);
			cres2.tokenDesc = descheck;
			formatResult(cres2);
			fpstr += cres2.message;
		}
		return fpstr;
	}

	/**
	 * Runs the parsed nodes one after another (the core evaluation loop).
	 * Each token goes to the handler registered for its type or descriptor;
	 * Prgm and getKey tokens go to the function handlers.
	 * @param pr ParseResult holding the nodes and the error state
	 * @param flag FlagState for the current execution context
	 * @return ErrorValue holding the result or an error condition
	 */
	public Object runTokens(CObject.ParseResult pr,FlagState flag)
	{
   	   // betterResult stays null while every node succeeds. Any early break sets it, and it is
   	   // then returned in place of the last node's result.
   	   CObject.ErrorValue betterResult = null;
   	   ArrayList<ExprNode> Nodes = pr.nodes;
   	   // The bound is read once, but the size is checked again on each pass because handlers may
   	   // shrink the node list while the loop runs.
   	   int c = Nodes.size();
   	   int i = 0;
   	   while(i< c )
  		{
   		   if(i >= Nodes.size())
   			   break;
   		   ExprNode exn = Nodes.get(i);
   		   CTokenSet.Token ctt = exn.token;
   		   // Nodes whose token is not a Token instance are passed over without evaluation.
   		   if(ctt instanceof Token)
   		   {
   			   // A type-based shortcutTable entry wins over a descriptor-based keywordTable entry
   			   // when both exist for a token.
   			   if(shortcutTable[ctt.type.ordinal()] != null || keywordTable[ctt.desc.ordinal()] != null)
   			   {
   				   if(shortcutTable[ctt.type.ordinal()] != null)
   					   shortcutTable[ctt.type.ordinal()].invoke(this,exn,pr,flag,null);
   				   else
   					   keywordTable[ctt.desc.ordinal()].invoke(this,exn,pr,flag,null);
   	   	   		   // Handlers report failure only through pr.errorInfo, so the condition is
   	   	   		   // checked after every call. The first failing node stops the run, and its error
   	   	   		   // position is kept in the returned value.
   	   	   		   if( pr.errorInfo.condition != CalculationCoreBase.SUCCESS )
   	   	   		   {
   		   	   		   betterResult = new CObject.ErrorValue(pr.errorInfo.condition,pr.errorInfo.errorStart);
   	   	   			   break;
   	   	   		   }

   			   }
   			   else if( (ctt.desc == CTokenDesc.CTk_PR_Prgm||ctt.desc == CTokenDesc.CTk_PR_getKey) && symbolTable[ctt.desc.ordinal()] != null)
   			   {
					// Program-style handlers receive the node index in a MutableInt; the value
					// they leave in hidx is not read back by this loop.
					MutableInt hidx = new MutableInt(i);
					Object res = symbolTable[ctt.desc.ordinal()].invoke(this,exn, pr,hidx,-1,flag,null);
					// Failure with no returned value becomes a fresh ErrorValue. Failure with a
					// returned ErrorValue passes that value up unchanged. Failure with any other
					// return value is logged, and the method then returns null.
					if( pr.errorInfo.condition != CalculationCoreBase.SUCCESS && res == null )
					{
						 return new CObject.ErrorValue(pr.errorInfo.condition,pr.errorInfo.errorStart);
					}
                    if( pr.errorInfo.condition != CalculationCoreBase.SUCCESS && res != null  )
                    {
                        if( res instanceof CObject.ErrorValue)
                            betterResult = (CObject.ErrorValue) res;
                        else
                            Log.i("*Core","Not CResult returned!");
                        return betterResult;
                    }
					// On success a returned CObject's value is copied into the node result, so
					// later nodes and the final result see it.
					if( res instanceof CObject )
						exn.result.setValue(((CObject)res).getValue());
			   }
			   else
   			   {
   				   	// A token with no handler in any table is a syntax error at that token.
   				   	if(debugLog)
   				   		Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s",new Object(){}.getClass().getEnclosingMethod().getName(),exn.token.text));
					pr.setErrorToken( CalculationCoreBase.ERROR_SYNTAX, exn.token);
		   	   		betterResult = new CObject.ErrorValue(pr.errorInfo.condition);
		   	   		break;
   			   }
   		   }
   		   i += 1;
   	   }
  		// A garbage-collection request is made after every run, including the nested runs made
  		// through evaluate.
  		System.gc();
  		if(betterResult != null)
	   	   return betterResult;
  		// With no nodes there is no value, only the current condition of pr.
  		if(pr.nodes.size() <= 0)
  			betterResult = new CObject.ErrorValue(pr.getErrorInfo().condition);
  	    else
  	    {
		    // The value of the whole run is the last node's result: an ErrorValue is returned as
		    // it is, and any other CObject is wrapped in a new ErrorValue.
		    CObject oprtn = pr.nodes.get(pr.nodes.size()-1).result;
		    if(( oprtn instanceof CObject.ErrorValue))
		    {
			   return oprtn;
			}
		    else
    			betterResult = new CObject.ErrorValue(oprtn);
		}

		return betterResult;
	}

	/**
	 * Formats a complex number for display and appends it to a prefix string.
	 * @param prefix String to prepend
	 * @param cn Complex number to format and append
	 * @param descckeck CTokenDesc used when formatting
	 * @return String with the formatted number appended
	 */
	public String appendComplex(String prefix,Complex cn,CTokenSet.CTokenDesc descckeck)
	{
		CObject.ErrorValue cres = formatComplex(cn, descckeck);
		return prefix+cres.message;
	}

	/**
	 * Creates a formatted ErrorValue from a complex number.
	 * Wraps the number in an MCObject and applies the current number format via formatResult().
	 * @param comx Complex number to format
	 * @param descckeck CTokenDesc used when formatting
	 * @return ErrorValue with the formatted display message
	 */
	public CObject.ErrorValue formatComplex(Complex comx,CTokenSet.CTokenDesc descckeck)
	{
		MCObject mreal = MCObject.ofComplex(comx);
		CObject.ErrorValue cres = new CObject.ErrorValue(mreal, true);
		cres.tokenDesc = descckeck;
		formatResult(cres);
		return cres;
	}

	/**
	 * Gets a value from a dictionary by key.
	 * Returns null if the dictionary or its map is null.
	 * @param dic MCObject.MCDictionary to look up
	 * @param key String key to find
	 * @return Object value, or null if not found
	 */
	public Object getDictionaryValue(MCObject.MCDictionary dic,String key)
	{
	   Object obj = null;
	   if(dic != null && dic.getDictionary() != null)
	   {
		   obj = dic.getDictionary().get(key);
	   }
	   return obj;
	}

	/**
	 * Runs a command without arguments: ClearEntries, ClearAllLists, ResetAllRAM or ResetDefault.
	 * @param t the ExprNode for the command token
	 * @param pr the active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding "Done"
	 */
   public Object runClearCommand( ExprNode t , ParseResult pr , FlagState flag , Object refCtx )
   {
	   Token ctt = (Token)t.token;
	   // These commands take no arguments. Any child leads to TI_ERROR_ARGUMENT, and nothing is
	   // cleared or reset.
	   ArrayList<CObject> args = t.getChildren();
	   if(args == null || args.size() == 0 )
	   {
	   		if(ctt.desc == CTk_CMD_ClearEntries)
			{
				// The core only notifies the listener, on the main thread, with a map whose
				// "Command" key names the action; the entries themselves are not touched here.
				if(listener != null)
				{
						MainThreadRunner.runOnMainThread(new Runnable(){
							public void run() {
								HashMap<String,Object> msgData = new HashMap<String,Object>();
								msgData.put("Command", "Clear Entries");
								notifyListener(msgData);
							}
						},true);
					
				}
	   		}
	   		else if(ctt.desc == CTk_CMD_ClearAllLists )
	   		{
	   			// A value in the variable map is either a single VariableObject or an ArrayList of
	   			// them; for a list, the last entry is the one cleared.
	   			for(Object str:variables.values())
	   			{
	   				VariableObject vobj = null;
	   				if(str instanceof ArrayList)
	   				{
	   					ArrayList<VariableObject> tl = (ArrayList<VariableObject>)str;
	   					vobj = tl.get(tl.size()-1);
	   				}
	   				else if(str instanceof VariableObject)
	   					vobj = (VariableObject)str;
	   				
					// Variables that do not hold a list are skipped.
					if(!MCObject.isListLike(vobj.getValue()))
	   				{
						continue;
	   				}

	   				((MCObject.MCList)vobj.getValue()).getItems().clear();
	   				
	   				// The items were cleared in place just above. System lists therefore stay
	   				// defined but empty, while user-created lists are also removed by name.
	   				if(vobj.status == CVariableStatus.CVariable_UserDefined||vobj.status == CVariableStatus.CVariable_UserAwaiting)
	   				{
		   				popVariable(vobj.name);
	   				}
	   			}
	   		}
	   		else if(ctt.desc == CTokenDesc.CTk_CMD_ResetAllRAM)
	   		{
	   			// ResetAllRAM only re-initialises variables; ResetDefault below also calls
	   			// resetDefaults first.
	   			initVariables();
	   		}
	   		else if(ctt.desc == CTokenDesc.CTk_CMD_ResetDefault)
	   		{
	   			// Defaults are reset before the variables are rebuilt, and the listener is told
	   			// only after both steps.
	   			resetDefaults();
	   			initVariables();
				if(listener != null)
				{
					
						MainThreadRunner.runOnMainThread(new Runnable(){
							public void run() {
								HashMap<String,Object> msgData = new HashMap<String,Object>();
								msgData.put("Command", "Reset Default");
								notifyListener(msgData);
							}
						},true);
				}
	   		}

	   		// Success always leaves the string "Done" in the node result.
	   		t.result.setValue(new MCString("Done"));
			return t.result;
	   }
	   else
   		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
			return null;
	   }

	}

	/**
	 * Applies a mode setting command to the calculator state.
	 * Handles number mode, axes, grid, angle unit, notation, Full/G-T, graph mode,
	 * coordinate display, payment timing and Fix.
	 * @param t ExprNode for the mode command
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding "Done"
	 */
	public Object applyModeCommand(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = t.token;
		MCObject mcobj = null;
		// Arity rule: Fix takes exactly one argument and every other mode command takes none.
		// Breaking it gives TI_ERROR_ARGUMENT before any state changes.
		if( (ctt.desc == CTokenDesc.CTk_CMDCtrl_Fix && t.getChildren().size() != 1) || (ctt.desc != CTokenDesc.CTk_CMDCtrl_Fix && t.getChildren().size() != 0 ))
    	{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
			return null;
    	}
    	else if( ctt.desc == CTokenDesc.CTk_CMDCtrl_Real )
    	{
			// The three number modes are real, rectangular complex and polar complex; fillModes
			// later maps every mode except real to the complex type for the math handlers.
			coreNum = CoreNumREAL;
    	}
    	else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_a_bi)
    	{
			coreNum = CoreNumIMAG;
    	}
    	else if( ctt.desc == CTokenDesc.CTk_CMDCtrl_reOi )
    	{
			coreNum = CoreNumPOLAR;
    	}
    	else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_AxesOn)
    	{
			graphSettings.axesOn = true;
    	}
    	else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_AxesOff)
    	{
			graphSettings.axesOn = false;
    	}
    	else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_GridOn)
    	{
			graphSettings.gridOn = true;
    	}
    	else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_GridOff)
    	{
			graphSettings.gridOn = false;
    	}
    	else if( ctt.desc == CTokenDesc.CTk_CMDCtrl_Degree)
    	{
			angleUnit = CoreAngleUnitDEG;
 	   	}
	   	else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Radian )
	   	{
			angleUnit = CoreAngleUnitRAD;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Float )
		{
			notation = CoreNotationNOR;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Sci)
		{
			notation = CoreNotationSCI;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Eng)
		{
			notation = CoreNotationENG;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Full)
		{
			// Full clears splitScreen and G-T sets it; the axes, grid and coordinate commands
			// likewise only flip fields of graphSettings.
			splitScreen = false;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_G_T)
		{
			splitScreen = true;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Func)
		{
			fxMode = CoreFxFUNC;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Param)
		{
			fxMode = CoreFxPAR;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Pol)
		{
			fxMode = CoreFxPOL;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Seq)
		{
			fxMode = CoreFxSEQ;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_RectGC)
		{
			graphSettings.polarGC = false;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_PolarGC)
		{
			graphSettings.polarGC = true;
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Pmt_Bgn)
		{
   			// Payment timing lives in a system variable found by its padded internal name, holding
   			// 0 for Bgn and 1 for End. This code assumes the variable exists.
   			VariableObject pmtEnd = findVariable("\u2006PMTEnd\u2006");
			pmtEnd.getValue().setNumber(Complex.ZERO);
		}
		else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Pmt_End)
		{
   			VariableObject pmtEnd = findVariable("\u2006PMTEnd\u2006");
			pmtEnd.getValue().setNumber(Complex.ONE);
		}
    	else if(ctt.desc == CTokenDesc.CTk_CMDCtrl_Fix)
    	{
			CObject cArgment = t.getChildren().size() > 0 ? t.getChildren().get(0) : null;
			mcobj = cArgment != null ? cArgment.getValue() : null;
    	    // Fix needs an integer value; no value, or a non-integer such as 2.5, gives
    	    // TI_ERROR_DATA_TYPE.
    	    if(mcobj == null || !mcobj.isInteger())
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			double dv = mcobj.Number.getRealPart();
		    // The allowed range is -1 to 10 inclusive: Fix 10 is accepted and Fix 11 gives
		    // TI_ERROR_DOMAIN. An accepted value is stored in depthLimit.
		    if(dv < -1 || 10 < dv)
			{
				if(debugLog)
				   CalculationCoreBase.logWithStrings("*Core [%@] Error DOMAIN At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DOMAIN, ctt);
				return null;
			}
			depthLimit = (int) dv;
    	}
		t.result.setValue(new MCString("Done"));
        return t.result;
	}

	/**
	 * Converts angle values.
	 * One argument: DMS turns radians into degrees when the angle unit is radian,
	 * Radian turns degrees into radians when the angle unit is degree.
	 * Two or three arguments: degrees, minutes and seconds are added up to decimal degrees.
	 * @param t ExprNode containing the values
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the converted value
	 */
	public Object convertDms(ExprNode t, ParseResult pr, FlagState flag, Object refCtx)
	{
		Token ctt = (Token)t.token;
		ArrayList<CObject> args = t.getChildren();
		// One to three arguments are accepted; zero or more than three give TI_ERROR_ARGUMENT.
		if(0 >= args.size() || 3 < t.getChildren().size() )
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
			return null;
		}
		MCObject mcobj = null;
		CObject cArgment0 = t.getChildren().size() > 0 ? t.getChildren().get(0) : null;
		CObject cArgment1 = t.getChildren().size() > 1 ? t.getChildren().get(1) : null;
		CObject cArgment2 = t.getChildren().size() > 2 ? t.getChildren().get(2) : null;
		// Only the second and third arguments are checked for real values; the first argument's
		// real part is used as it is.
		if((cArgment1 != null && !cArgment1.getValue().isRealValue()) || (cArgment2 != null && !cArgment2.getValue().isRealValue()) )
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
			return null;
		}
		if(t.getChildren().size() == 1 )
		{
			// A missing first value counts as 0.
			mcobj = (cArgment0 != null && cArgment0.getValue() != null)? cArgment0.getValue() :MCObject.fromDouble(0.0);
			if(ctt.desc == CTk_LF_DMS)
			{
				// In radian mode DMS multiplies the value by π/180, so 180 becomes about 3.14159.
				// In degree mode the value passes through unchanged.
				if(angleUnit == CoreAngleUnitRAD)
				{
					double ld = toRadians(mcobj.Number.getRealPart());
					mcobj = MCObject.ofReal(ld);
				}
			}
			else if(ctt.desc == CTk_RF_Radian)
			{
				// In degree mode Radian multiplies by 180/π, so 3.14159… becomes about 180. In
				// radian mode it passes through, and any other descriptor also returns the value
				// unchanged.
				if(angleUnit == CoreAngleUnitDEG)
				{
					double ld = toDegrees(mcobj.Number.getRealPart());
					mcobj = MCObject.ofReal(ld);
				}
			}
		}
		else if(t.getChildren().size() == 2 )
		{
			// Two arguments give degrees plus minutes/60; for example, 30 and 15 give 30.25.
			double dd = 0,dm = 0;
			if(cArgment0 != null && cArgment0.getValue() != null)
				dd = cArgment0.getValue().Number.getRealPart();
			if(cArgment1 != null && cArgment1.getValue() != null)
				dm = cArgment1.getValue().Number.getRealPart()/60.0;
			mcobj = MCObject.ofReal((dd + dm));
		}
		else if(t.getChildren().size() == 3 )
		{

			// Three arguments give degrees + minutes/60 + seconds/3600; for example, 30, 15, 36
			// give 30 + 0.25 + 0.01 = 30.26.
			double dd = 0,dm = 0,ds = 0;
			if(cArgment0 != null && cArgment0.getValue() != null)
				dd = cArgment0.getValue().Number.getRealPart();
			if(cArgment1 != null && cArgment1.getValue() != null)
				dm = cArgment1.getValue().Number.getRealPart() / 60;
			if(cArgment2 != null && cArgment2.getValue() != null)
				ds = cArgment2.getValue().Number.getRealPart() / 3600;
			mcobj = MCObject.ofReal((dd + dm + ds));
		}
		t.result.setValue(mcobj);
		return t.result;
	}

	/**
	 * Deletes one or more user variables or lists.
	 * @param t ExprNode with the variables as children
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding "Done"
	 */
	public Object deleteVariables(ExprNode t,ParseResult pr, FlagState flag, Object refCtx)
	{
		Token ctt = (Token)t.token;
		// At least one variable argument is required.
		if(t.getChildren() == null || t.getChildren().size() <= 0)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
			pr.setErrorToken( CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}
		// Variables are removed one at a time in argument order, so if a later argument fails, the
		// earlier ones are already deleted.
		for(CObject cobj:t.getChildren())
		{
			if(cobj == null || !(cobj instanceof CObject.VariableObject) )
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
				pr.setErrorToken( CalculationCoreBase.ERROR_SYNTAX, ctt);
				return null;
			}
			VariableObject vobj = (VariableObject) cobj;
			// System variables give a syntax error and awaiting (undefined) user variables give
			// TI_ERROR_UNDEFINED. Only the remaining user variables are popped.
			if(vobj.status == CVariableStatus.CVariable_System )
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
				pr.setErrorToken( CalculationCoreBase.ERROR_SYNTAX, ctt);// Can't operate on SysVar
				return null;
			}
			else if( vobj.status == CVariableStatus.CVariable_UserAwaiting  )
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
				pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_UNDEFINED, ctt);// Can't operate on undefined UserVar
				return null;
			}
			popVariable(vobj.name);
		}
		t.result.setValue(new MCString("Done"));
		return t.result;
	}

	/**
	 * Returns the dimensions of a list or a matrix.
	 * @param t ExprNode with the list or matrix as its only child
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the dimensions
	 */
	public Object toListValue( ExprNode t , ParseResult pr , FlagState flag, Object refCtx )
	{
		Token ctt = (Token)t.token;
		if(t.getChildren().size() != 1)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
			return null;
		}
		CObject cArgment = t.getChildren().get(0);
		// A list yields getDimension() and a matrix yields getDimensions(); any other single
		// argument is a data type error.
		if(MCObject.isListLike(cArgment.getValue()))
		{
			t.result.setValue(((MCObject.MCList)cArgment.getValue()).getDimension());
			return t.result;
		}
		else if(MCObject.isMatrix(cArgment.getValue()))
		{
			t.result.setValue( ((MCObject.MCMatrix)cArgment.getValue()).getDimensions() );
			return t.result;
		}
		else
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
			return null;
		}
	}

	/**
	 * Calls a statistical function with the values of the children as arguments.
	 * Dispatches through mathHandlers.
	 * @param t ExprNode with argument children
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the MCObject result
	 */
	public Object callStatFunction(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		Token ctt = (Token)t.token;
		// Argument values are taken in child order. Only getValue() is read, so the children must
		// already be evaluated.
		ArrayList<MCObject> args = new ArrayList<MCObject>(t.getChildren().size());
		for(CObject cobj:t.getChildren())
		{
			args.add(cobj.getValue());
		}
		// The handler slot is indexed by the token descriptor. An empty slot means the token has
		// no statistics implementation, which is reported as a syntax error.
		if(functionSlots[ctt.desc.ordinal()] == null)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
			pr.setErrorToken( CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;

		}
		// Mode settings are copied into statusHandle before each call, so handlers see the current
		// angle unit and number type.
		applyModeToResult();
		MCObject res = functionSlots[ctt.desc.ordinal()].apply( this , args, statusHandle,null);
		// A handler reports failure through the returned object's Status code, which is mapped
		// back to an ErrorCondition. A null return passes this check and is stored as the result.
		if(res != null && res.Status != CalculationCoreBase.SUCCESS.getCode())
		{
			if(debugLog)
				CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.Status, ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.Status), ctt);
			return null;
		}
		t.result.setValue(res);
		return t.result;
	}

	/**
	 * Finalizes a result node: when the result is an ErrorValue, its value is reset,
	 * it takes the token's descriptor and its strings are cleared.
	 */
	public Object finishResult(ExprNode t,ParseResult pr, FlagState flag, Object refCtx)
	{
		// Results that are not an ErrorValue are returned untouched.
		if( t.result instanceof CObject.ErrorValue )
		{
			CObject.ErrorValue errVal = (CObject.ErrorValue) t.result;
			errVal.resetValue();
			errVal.tokenDesc = t.token.desc;
			errVal.clearStrings();
		}
		return t.result;
	}

	/**
	 * Calls a matrix function with the values of the children as arguments.
	 * Dispatches through mathHandlers.
	 * @param t ExprNode with argument children
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the MCObject result
	 */
	public Object callMatrixFunction(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		Token ctt = (Token)t.token;
		ArrayList<MCObject> args = new ArrayList<MCObject>(t.getChildren().size());
		for(CObject cobj:t.getChildren())
		{
			args.add(cobj.getValue());
		}
		// Dispatch works as in callStatFunction: a descriptor-indexed slot, the current modes
		// copied into statusHandle right before the call, and the Status code translated to an
		// error condition.
		if(functionSlots[ctt.desc.ordinal()] == null)
		{
			if(debugLog)
			CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(), ctt.text);
			pr.setErrorToken( CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}
		applyModeToResult();
		MCObject res = functionSlots[ctt.desc.ordinal()].apply( this , args, statusHandle,null);
		// Handlers reached here must return an object, because its Status alone decides success.
		if(res.Status != CalculationCoreBase.SUCCESS.getCode())
		{
			if(debugLog)
			CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.Status, ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.Status), ctt);
			return null;
		}
		t.result.setValue(res);
		return t.result;
	}

	/**
	 * Evaluates fnInt, summation, product, fMin, fMax and seq over a variable.
	 * Children: expression, variable, lower limit, upper limit and an optional fifth value
	 * (tolerance for fMin/fMax, step for seq).
	 * @param t ExprNode with expression, var, lower, upper children
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the MCObject result
	 */
	public Object evalIntegralOrSum(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		Token ctt = (Token)t.token;
		// Four children are the base form. A fifth child is accepted only where a branch below
		// uses it, and gives TI_ERROR_ARGUMENT elsewhere.
		if(t.getChildren() == null || (t.getChildren().size() != 4 && t.getChildren().size() != 5))
		{
			if(debugLog)
			CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
			return null;
		}
		CObject.ParseResult fun = null;
		CObject tcvar = null;
		CObject start = null;
		CObject end = null;
		CObject step = null;

		// The first child must be a ParseResult holding the unevaluated expression, because the
		// solvers evaluate it again for each value of the variable; the cast fails for any other
		// type.
		fun = (CObject.ParseResult) (t.getChildren().size() > 0?t.getChildren().get(0):null);
		tcvar = (CObject) (t.getChildren().size() > 1?t.getChildren().get(1):null);
		start = (CObject) (t.getChildren().size() > 2?t.getChildren().get(2):null);
		end = (CObject) (t.getChildren().size() > 3?t.getChildren().get(3):null);
		if(t.getChildren().size() > 4)
			step = (CObject) t.getChildren().get(4);
		// Both limits and the optional fifth value must be real numbers; for example, a complex
		// limit gives TI_ERROR_DATA_TYPE.
		if( (!start.getValue().isRealValue()) || (!end.getValue().isRealValue()) || (step != null && !step.getValue().isRealValue()) )
		{
			if(debugLog)
			CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
			return null;
		}
		// The second child must be a variable object, not an evaluated value. If it is a bare
		// token, the error points at that token instead of the function token.
		if( !(( tcvar instanceof CObject.VariableObject)) )
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),tcvar instanceof CTokenSet.Token?((CTokenSet.Token)tcvar).text:ctt.text);
			pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, tcvar instanceof CTokenSet.Token?(CTokenSet.Token)tcvar:ctt);
			return null;
		}

		CObject.VariableObject cobj = (CObject.VariableObject) tcvar;
		String vname = cobj.name;

		CalcResult.MutableRealResult resAll = new CalcResult.MutableRealResult(0.0,0);
		RealResult res = resAll;
    	// The expression is wired to this run before solving: it shares the caller's weak owner
    	// and flags, and gets exactly one variable, which the solvers set by name for each
    	// evaluation.
    	if(pr.weakOwner != null && pr.weakOwner.get() != null)
    		fun.weakOwner = new WeakReference<Object>( pr.weakOwner.get() );
    	else
    		fun.weakOwner = null;
    	fun.owner = flag;
    	fun.variables = new ArrayList<VariableObject>(1);
    	fun.variables.add(cobj);
    	// Only the real parts of the limits are used.
    	MutableDouble lo = new MutableDouble(start.getValue().Number.getRealPart());
		MutableDouble up = new MutableDouble(end.getValue().Number.getRealPart());
		MCObject mcres = null;
		if(ctt.desc == CTokenDesc.CTk_LF_fnInt)
		{
			if(t.getChildren().size() == 4)
			{
				res = NumericSolver.integrate(getEvaluator(),fun,vname,lo.value,up.value);
			}
			else
			{
				res = NumericSolver.integrate(getEvaluator(),fun,vname,lo.value,up.value);
			}
		}
		else if(ctt.desc == CTokenDesc.CTk_LF_fSigma)
		{
			if(t.getChildren().size() == 4 )
			{
				res = NumericSolver.sumRange(getEvaluator(),fun,vname,lo,up);
			}
			else
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
				return null;
			}
		}
		else if(ctt.desc == CTokenDesc.CTk_LF_fPi )
		{
			if(t.getChildren().size() == 4 )
			{
				res = NumericSolver.productRange( getEvaluator(),fun,vname,lo,up);
			}
			else
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
				return null;
			}
		}
		else if(ctt.desc == CTokenDesc.CTk_LF_fMin)
		{
			if(t.getChildren().size() == 4)
			{
				res = NumericSolver.findMaximum(getEvaluator(),fun,vname,lo.value,up.value);
			}
			else
			{
				// When the fifth child carries no value, the tolerance falls back to 1e-9; the
				// fMax branch below uses the same fallback.
				res = NumericSolver.findMaximum(getEvaluator(),fun,vname,lo.value,up.value,step != null&&step.getValue() != null?step.getValue().Number.getRealPart():1e-9);
			}
		}
		else if(ctt.desc == CTokenDesc.CTk_LF_fMax)
		{
			if(t.getChildren().size() == 4)
			{
				res = NumericSolver.findMinimum(getEvaluator(),fun,vname,lo.value,up.value);
			}
			else
			{
				res = NumericSolver.findMinimum(getEvaluator(),fun,vname,lo.value,up.value,step != null&&step.getValue() != null?step.getValue().Number.getRealPart():1e-9);
			}
		}
		else if(ctt.desc == CTokenDesc.CTk_LF_seq)
		{
			if(t.getChildren().size() == 4)
			{
				// seq produces a list object instead of a real result. Its Status is copied into
				// resAll so that the shared check below sees a failed sequence.
				mcres = SequenceSolver.evaluateSequence(getEvaluator(), fun, vname, start.getValue(), end.getValue());
			}
			else
			{
				// Without a fifth value the step defaults to 1.
				mcres = SequenceSolver.evaluateSequenceWithStep( getEvaluator(), fun,vname,start.getValue(),end.getValue(),step != null&&step.getValue() != null?step.getValue():MCObject.fromDouble(1.0));
			}
			if(mcres.Status != CalculationCoreBase.SUCCESS.getCode())
			{
				resAll.setErrorCode(mcres.Status);
			}
		}
		// For seq, res is still resAll, so a copied failure status shows up here. On success seq
		// stores its list, and every other branch stores its real value.
		if(res.getErrorCode() == CalculationCoreBase.SUCCESS.getCode())
		{
			if(mcres != null)
				t.result.setValue(mcres);
			else
				t.result.setValue(MCObject.ofReal(res.getValue()));
			return t.result;
		}
		else
		{
			if(debugLog)
				CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.getErrorCode(), ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.getErrorCode()), ctt);
			return null;
		}
	}

	/**
	 * Evaluates solve, nDeriv and fnIntX.
	 * Children: expression, variable, value (guess or point) and an optional fourth value
	 * (search bounds list for solve, step for nDeriv).
	 * @param t ExprNode with expression and variable specification
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the MCObject result
	 */
	public Object evalSolveOrDerive(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		// Three or four children are accepted; any other count is a syntax error.
		if(t.getChildren() == null || (t.getChildren().size() != 3 && t.getChildren().size() != 4))
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}
		CObject.ParseResult fun = null;
		CObject tcvar = null;
		CObject start = null;
		CObject step = null;
		fun = (CObject.ParseResult) (t.getChildren().size() > 0?t.getChildren().get(0):null);
		tcvar = (CObject) (t.getChildren().size() > 1?t.getChildren().get(1):null);
		start = (CObject) (t.getChildren().size() > 2?t.getChildren().get(2):null);
		if(t.getChildren().size() > 3)
			step = (CObject) t.getChildren().get(3);
		// The third child must be real. A fourth child must be real for nDeriv and fnIntX, and
		// list-like for solve.
		if( !start.getValue().isRealValue()
				|| (t.token.desc != CTk_LF_solve && step != null && !step.getValue().isRealValue())
				|| (t.token.desc == CTk_LF_solve && step != null && !MCObject.isListLike(step.getValue())) )
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
			return null;
		}
		if( !(( tcvar instanceof CObject.VariableObject)) )
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),tcvar instanceof CTokenSet.Token?((CTokenSet.Token)tcvar).text: ctt.text);
			pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, tcvar instanceof CTokenSet.Token?(CTokenSet.Token)tcvar: ctt);
			return null;
		}

		CObject.VariableObject cobj = (CObject.VariableObject) tcvar;
		String vname = cobj.name;
		RealResult res = new CalcResult.MutableRealResult(0.0,0);
        if(pr.weakOwner != null && pr.weakOwner.get() != null)
        	fun.weakOwner = new WeakReference<Object>( pr.weakOwner.get() );
        else
        	fun.weakOwner = null;
        fun.owner = flag;
        fun.variables = new ArrayList<VariableObject>();
        fun.variables.add(cobj);
        // solve without bounds searches from the guess over the range -1e307 to 1e307.
        if(ctt.desc == CTokenDesc.CTk_LF_solve)
		{
			if(t.getChildren().size() == 3)
	        {

				res = NumericSolver.findExtremum(getEvaluator(),fun, vname, start.getValue().Number.getRealPart(), -1e307, 1e307);
			}
			else
			{
				MCObject.MCList slvFr = null;
				slvFr = (MCObject.MCList) (step != null ? step.getValue() : null);
				// Search bounds come from a list whose size2() is 2, with item 0 as the lower and
				// item 1 as the upper bound; any other size gives TI_ERROR_INVALID_DIM.
				if( slvFr == null||slvFr.size2() != 2)
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error INVALID DIM At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM, ctt);
					return null;
				}
				MCObject mfr = slvFr.getItems().get(0);
				MCObject mto = slvFr.getItems().get(1);
				res = NumericSolver.findExtremum(getEvaluator(), fun,vname,start.getValue().Number.getRealPart(),mfr.Number.getRealPart(),mto.Number.getRealPart());

			}
		}
		else if(ctt.desc == CTokenDesc.CTk_LF_nDeriv)
		{
			// nDeriv is evaluated at the third child's value; when a fourth child has no value,
			// the step falls back to 1e-3.
			MutableDouble xpoint = new MutableDouble(start.getValue().Number.getRealPart());
			if(t.getChildren().size() == 3)
			{
				res = NumericSolver.derivativeAtPoint( getEvaluator(), fun , vname , xpoint );
			}
			else
			{
				double sgm = step != null&&step.getValue()!= null?step.getValue().Number.getRealPart():1e-3;
				res = NumericSolver.derivativeWithStep( getEvaluator(), fun , vname , xpoint , sgm );
			}
		}
		else if(ctt.desc == CTokenDesc.CTk_LF_fnIntX)
		{
			// For fnIntX the second and third children supply the bounds, and the integration runs
			// over the internal x variable rather than the named variable.
			if( !(tcvar  != null && start != null && tcvar.getValue() != null && start.getValue() != null && tcvar.getValue().isRealValue() && start.getValue().isRealValue() ))
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			res = NumericSolver.integrate( getEvaluator(),fun,"\u200ax\u200a",tcvar.getValue().Number.getRealPart(),start.getValue().Number.getRealPart());
		}
		// Shared error tail: any solver error code becomes an ErrorCondition at this token, and
		// success stores the real value.
		if(res.getErrorCode() != CalculationCoreBase.SUCCESS.getCode())
		{
			if(debugLog)
				CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.getErrorCode(), ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.getErrorCode()), ctt);
			return null;
		}
		t.result.setValue(MCObject.ofReal(res.getValue()));
		return t.result;
	}

	/**
	 * Evaluates a definite integral with respect to the internal x variable.
	 * @param t ExprNode with expression and bounds
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the MCObject result
	 */
	public Object evalIntegralX(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		Token ctt = (Token)t.token;
		// Three or four children are accepted, but only the first three are read: the expression,
		// the lower bound and the upper bound.
		if(t.getChildren() == null || (t.getChildren().size() != 3 && t.getChildren().size() != 4))
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}
		CObject.ParseResult fun = null;
		CObject start = null;
		CObject dx=null;
		fun = (CObject.ParseResult) t.getChildren().get(0);
		start = t.getChildren().get(1);
		dx = t.getChildren().get(2);
		RealResult res = new CalcResult.MutableRealResult(0.0,0);

		// The internal x variable must exist. It becomes the expression's only variable, set by
		// the integrator at each sample point.
		VariableObject cobj = findVariable("\u200ax\u200a");
		if(cobj == null)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}

        if(pr.weakOwner != null && pr.weakOwner.get() != null)
        	fun.weakOwner = new WeakReference<Object>( pr.weakOwner.get() );
        else
        	fun.weakOwner = null;
        fun.owner = flag;

        fun.variables = new ArrayList<VariableObject>();
        fun.variables.add(cobj);
		if(ctt.desc == CTokenDesc.CTk_LF_fnIntX)
		{
			// Both bounds need real values, otherwise the result is TI_ERROR_DATA_TYPE.
			if( start == null || dx == null ||start.getValue() == null||dx.getValue() == null ||  (!start.getValue().isRealValue()) || (!dx.getValue().isRealValue()) )
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			res = NumericSolver.integrate(getEvaluator(),fun,"\u200ax\u200a",start.getValue().Number.getRealPart(),dx.getValue().Number.getRealPart());
		}

		if(res.getErrorCode() != CalculationCoreBase.SUCCESS.getCode())
		{
			if(debugLog)
				CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.getErrorCode(), ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.getErrorCode()), ctt);
			return null;
		}
		t.result.setValue( MCObject.ofReal(res.getValue()) );
		return t.result;
	}

	/**
	 * Applies a one-argument function to a real or complex number, to each element of a list,
	 * or (for the powers -1, 2 and 3) to a matrix.
	 * In degree mode the arguments of sin, cos and tan are converted to radians and the
	 * results of the inverse functions to degrees.
	 * @param t ExprNode with the argument as its only child
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the MCObject result
	 */
	public Object evalUnaryFunction(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		boolean isDgr = true,needToDeg = false,needToRad = false;
		// These checks compare enum ordinals, so they depend on CTokenDesc declaring Sin through
		// Tan, and ASin through ATan, as contiguous runs. In degree mode sin(30) is evaluated as
		// sin(0.5236) = 0.5, and asin(0.5) = 0.5236 is returned as 30.
		if(angleUnit == CoreAngleUnitDEG&&CTk_LF_Sin.ordinal() <= ctt.desc.ordinal()&&ctt.desc.ordinal() <= CTk_LF_Tan.ordinal())
		{
			needToRad = true;
		}
		else if(angleUnit == CoreAngleUnitDEG&&CTk_LF_ASin.ordinal() <= ctt.desc.ordinal()&& ctt.desc.ordinal() <= CTk_LF_ATan.ordinal() )
		{
			needToDeg = true;
		}
		if(t.getChildren().size() != 1)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
			return null;
		}
		CObject cArgment = t.getChildren().get(0);
		MCObject arg = cArgment.getValue();
		// Real scalar path: a tokenTable entry gives a real-only evaluation, and an infinite or
		// NaN result becomes TI_ERROR_DOMAIN. A real value with no tokenTable entry falls through,
		// with isDgr still true, to the complex path below.
		if(arg != null && arg.isRealValue())
		{
			if(tokenTable[ctt.desc.ordinal() ] != null )
			{
		        RealResult res = tokenTable[ctt.desc.ordinal()].evaluate(needToRad?toRadians(arg.Number.getRealPart()):arg.Number.getRealPart());
				CalcResult.MutableRealResult mres = new CalcResult.MutableRealResult(res);
				if( Double.isInfinite(mres.getValue()) || Double.isNaN(mres.getValue()) )
				{
					mres.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
				}
				if( mres.getErrorCode ()!= CalculationCoreBase.SUCCESS.getCode())
				{
					if(debugLog)
						CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),mres.getErrorCode(), ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.fromCode(mres.getErrorCode()), ctt);
					return null;
				}
				if(needToDeg)
					mres.setValue(toDegrees( mres.getValue())) ;
				t.result.setValue( MCObject.ofReal(mres.getValue()));
				return t.result;
			}

		}
		else
			isDgr = false;
		// Complex scalar path, which needs a specialTable entry. If only a real-only entry exists,
		// the argument type is wrong (DATA TYPE); if neither entry exists, the token is a syntax
		// error.
		if((arg != null && arg.isReal())||isDgr )
		{
			if(specialTable[ctt.desc.ordinal()] == null )
			{
				if(tokenTable[ctt.desc.ordinal()] != null )
				{
					if(debugLog)
					{
						CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					}
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				}
				else
				{
					if(debugLog)
					{
						CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					}
					pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				}
				return null;
			}
	        ComplexResult cres = specialTable[ctt.desc.ordinal()].apply(arg.Number);
			MutableComplexResult res = new CalcResult.MutableComplexResult( cres );
			// A result whose real part is infinite or NaN, or whose imaginary part is NaN, is a
			// domain error.
			if( Double.isInfinite(res.getValue().getRealPart() ) || Double.isNaN( res.getValue().getRealPart() )|| Double.isNaN( res.getValue().getImaginaryPart() ) )
			{
				res.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
			}
			if(res.getErrorCode() != CalculationCoreBase.SUCCESS.getCode())
			{
				if(debugLog)
					CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.getErrorCode(), ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.getErrorCode()), ctt);
				return null;
			}
			// In real number mode, a sqrt, ln or log result with a nonzero imaginary part
			// (sqrt(-4) = 2i) records TI_ERROR_NONREAL_ANS. The complex result is still stored and
			// returned, so callers must check pr's condition.
			if(coreNum == CoreNumREAL)
			{
				CTokenSet.CTokenDesc tdesc = ctt.desc;
				if((tdesc == CTk_LF_Sqrt ||
				   	tdesc == CTk_LF_Ln ||
				   	tdesc == CTk_LF_Log) &&
				   	res.getValue().getImaginaryPart() != 0.0)
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error NONREAL ANS At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS, ctt);
				}
			}
			t.result.setValue( MCObject.ofComplex(res.getValue()) );
			return t.result;

		}
		// Lists are mapped element by element on the object returned by clone(); its elements are
		// overwritten and it becomes the result. The first failing element stops the whole map,
		// and a clone failure gives TI_ERROR_UNKNOWN.
		if(MCObject.isListLike(arg))
		{
			MCObject.MCList list = null;
			try {
				list = (MCList) arg.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNKNOWN, ctt);
				return null;
			}
			for(MCObject mc:list.getItems())
			{
				// For each element the complex handler is used when one exists; otherwise the
				// real-only handler is used with the same degree conversions, and the element must
				// be a real value.
				if(specialTable[ctt.desc.ordinal()] != null )
				{
					ComplexResult cres = specialTable[ctt.desc.ordinal()].apply(mc.Number);
					ComplexResult res = new CalcResult.MutableComplexResult( cres );
					if(res.getErrorCode() != CalculationCoreBase.SUCCESS.getCode() )
					{
						if(debugLog)
							CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.getErrorCode(), ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.getErrorCode()), ctt);
						return null;
					}
					if(coreNum == CoreNumREAL)
					{
						CTokenSet.CTokenDesc tdesc = ctt.desc;
						if((tdesc == CTk_LF_Sqrt ||
						   	tdesc == CTk_LF_Ln ||
						   	tdesc == CTk_LF_Log) &&
						   	res.getValue().getImaginaryPart() != 0)
						{
							if(debugLog)
								CalculationCoreBase.logWithStrings("*Core [%@] Error NONREAL ANS At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
							pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS, ctt);
							return null;
						}
					}
					mc.setNumber(res.getValue());
				}
				else
				{
					if(tokenTable[ctt.desc.ordinal()] == null )
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
						return null;
					}
					if(!mc.isRealValue())
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
						return null;
					}
		            RealResult  res = tokenTable[ctt.desc.ordinal()].evaluate(needToRad?toRadians(mc.Number.getRealPart()):mc.Number.getRealPart());
					CalcResult.MutableRealResult resfnl = new CalcResult.MutableRealResult(res);
					if(resfnl.getErrorCode()  != CalculationCoreBase.SUCCESS.getCode())
					{
						if(debugLog)
							CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),resfnl.getErrorCode(), ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.fromCode(resfnl.getErrorCode()), ctt);
						return null;
					}
					if(needToDeg)
						resfnl.setValue(toDegrees(resfnl.getValue())) ;
					mc.setNumber( new Complex(resfnl.getValue(),0) );
				}
			}
			t.result.setValue(list);
			return t.result;
		}

		// Matrices accept only the powers -1, 2 and 3, computed by MatrixSolver; any other
		// function is a data type error. A failed matrix operation is reported through the
		// result's Status.
		if(MCObject.isMatrix( arg))
		{
			if( ctt.desc == CTokenDesc.CTk_RF_Pow_1 )
			{
				t.result.setValue( MatrixSolver.invert((MCObject.MCMatrix) arg) );
			}
			else if( ctt.desc == CTokenDesc.CTk_RF_Pow2 )
			{
				t.result.setValue( MatrixSolver.power((MCObject.MCMatrix) arg,MCObject.ofReal(2.0)) );
			}
			else if( ctt.desc == CTokenDesc.CTk_RF_Pow3 )
			{
				t.result.setValue( MatrixSolver.power((MCObject.MCMatrix) arg,MCObject.ofReal(3.0)) );
			}
			else
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			if(t.result.getValue().Status == CalculationCoreBase.SUCCESS.getCode())
				return t.result;
			else
			{
				if(debugLog)
					CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.result.getValue().Status, ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.fromCode(t.result.getValue().Status), ctt);
				return null;
			}

		}
		else
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
			return null;
		}
	}

	/**
	 * Evaluates a store: the first child is the value, the second the target.
	 * A target variable takes a copy of the value; lists, strings, matrices and dictionaries
	 * are type-checked against user-defined variables. Linked objects take the value
	 * through applyValue, and a string stored into a function defines its expression.
	 * @param t ExprNode with the assignment tree
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the assigned value
	 */
	@Override
	public Object evalAssign(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		CObject cArgment0 = null, cArgment1 = null;
		// The whole store runs inside one try block, and any exception becomes TI_ERROR_UNKNOWN at
		// the store token.
		try
		{
			cArgment0 = t.getChildren().size() > 0 ? t.getChildren().get(0):null;
			cArgment1 = t.getChildren().size() > 1 ? t.getChildren().get(1):null;

			// Both the value (first child) and the target (second child) are required.
			if(cArgment0 == null || cArgment1 == null)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				return null;
			}
			// isreal marks a scalar value left to the generic branch below. isencysrc marks that
			// the string or matrix branch has already stored the value, so the later branches skip
			// it.
			boolean isreal = false;
			boolean isencysrc = false;
			MCObject cArgment0val = cArgment0.getValue();
			if( cArgment1 != null && (cArgment1 instanceof CTokenSet.Token || cArgment1 instanceof CObject.VariableObject  ) )
			{
				VariableObject vobj = null;
   				// A bare token target is looked up by its text; a variable object is used
   				// directly.
   				if(cArgment1 instanceof CTokenSet.Token )
   				{
   					vobj = findVariable(((CTokenSet.Token)cArgment1).text);
   				}
   				else
   				{
   					vobj = (VariableObject) cArgment1;
   				}
				if(cArgment0val.isReal())
				{
					isreal = true;
				}
				else if(MCObject.isString(cArgment0val))
				{
		   			// A user-defined variable keeps its type, so storing a string into one that
		   			// holds something else is TI_ERROR_DATA_TYPE. Variables not flagged
		   			// userDefined accept any type.
		   			if(!MCObject.isString(vobj.getValue()) && vobj.userDefined)
		   			{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
						return null;
		   			}

					try {
						// The variable receives clone() of the value rather than the value object
						// itself, and that stored value becomes the node result.
						vobj.setValue( (MCObject) cArgment0val.clone() );
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
		   			t.result.setValue(vobj.getValue());
					isencysrc = true;
				}
				else if(MCObject.isLinkedObject(cArgment0val) )
				{
					// Linked values continue to the generic branch when isReal() holds for them.
					isreal = cArgment0val.isReal();
				}
				else if(MCObject.isMatrix(cArgment0val))
				{

		   			if(!MCObject.isMatrix(vobj.getValue()) && vobj.userDefined)
		   			{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
						return null;
		   			}

					try {
						vobj.setValue( (MCObject) cArgment0val.clone() );
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
		   			t.result.setValue(vobj.getValue());
					isencysrc = true;
				}

				// List values: a user-defined target that does not hold a list is redirected to a
				// list variable with the same name prefixed by U+029F, created if missing. A name
				// in square brackets cannot be redirected and is a type error.
				if((MCObject.isListLike(cArgment0val))&& isreal == false && isencysrc == false )
				{
					if(!MCObject.isListLike(vobj.getValue()) && vobj.userDefined)
					{
						String vonm = vobj.name;
						if(vonm.startsWith("[") && vonm.endsWith("]"))
						{
							if(debugLog)
								CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
							pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
							return null;
						}
						// The redirect happens only when the store token's text does not already
						// start with that prefix.
						if(!ctt.text.startsWith("\u029f"))
							vobj = findVariable("\u029f" + vonm);
						if(vobj == null)
							vobj = getOrCreateListVariable("\u029f" + vonm);
					}
					// A variable source stored by a token whose text starts with a quote shares
					// the same value object, without a clone, and marks the target.
					if( cArgment0 != null && cArgment0 instanceof CObject.VariableObject && ctt.text.startsWith("\"") )
					{
						vobj.setValue(cArgment0.getValue());
						vobj.marked = true;
					}
					else if( vobj.getValue() != null && vobj.getValue() instanceof MCObject.MCList && !vobj.marked)
					{
						MCObject mres = null;
		   				try {
							mres = ((MCObject.MCList)vobj.getValue()).applyValue(cArgment0val,true);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
		   				if(mres != null && mres.Status != CalculationCoreBase.SUCCESS.getCode() )
		   				{
			   				try {
								vobj.setValue(cArgment0val.clone());
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
		   				}
					}
					else
		   			{
		   				// A fresh list store takes a clone and clears the mark. For user variables
		   				// without the prefix, the list is also copied to the prefixed name, so it
		   				// can be found under both names.
		   				try {
							vobj.setValue(cArgment0val.clone());
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						vobj.marked = false;
						if(vobj.status == CVariableStatus.CVariable_UserAwaiting || vobj.status == CVariableStatus.CVariable_UserDefined )
						{
							if(!vobj.name.startsWith("\u029f") )
								copyVariable(vobj.name,  "\u029f" + vobj.name);
						}

		   			}
		   			t.result.setValue(vobj.getValue());
				}
				else if( MCObject.isDictionary(cArgment0val) && isreal == false && isencysrc == false)
				{
		   			// Dictionaries follow the same type rule as strings and matrices.
		   			if(!MCObject.isDictionary(vobj.getValue()) && vobj.userDefined)
		   			{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
						return null;
		   			}

		   			try {
						vobj.setValue( (MCObject) cArgment0val.clone() );
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

		   			t.result.setValue( vobj.getValue());
				}
				else if(isencysrc == false)
				{
   					// Generic branch for scalars and linked values: it needs a target variable,
   					// and a user-defined target holding a non-scalar value refuses the store.
   					if( vobj == null)
   					{
   	   					if(debugLog)
    	   					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
    	   				pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
   	   					return null;
   					}
   					else
   					{
   						if(!vobj.getValue().isReal() && vobj.userDefined)
   						{
   	   					
    	   					if(debugLog)
    	   						CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
    	   					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
    	   					return null;
   						}
    					try {
							vobj.setValue( (MCObject) cArgment0val.clone() );
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
    	   				t.result.setValue( vobj.getValue());
   					}
				}
   				// The first successful store turns an awaiting user variable into a defined one.
   				if(vobj.status == CVariableStatus.CVariable_UserAwaiting )
   				{
   					vobj.status = CVariableStatus.CVariable_UserDefined;
   				}
			}
			else
			{
				// The target is not a variable: a linked target takes the value through
				// applyValue. A null result is reported with the syntax error code, and a failing
				// status with its own code.
				if(MCObject.isLinkedObject(cArgment1.getValue()))
				{
					MCObject mres = null;
					try {
						mres = ((MCObject.MCLinkedObject)cArgment1.getValue()).applyValue(cArgment0.getValue(),true);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					if(mres == null || mres.Status != CalculationCoreBase.SUCCESS.getCode() )
					{
						if(debugLog)
							CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),cArgment0val.Status, ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.fromCode(mres!= null?mres.Status:CalculationCoreBase.ERROR_SYNTAX.getCode()), ctt);
						return null;
					}
					t.result.setValue( (mres));
				}
				else if(MCObject.isString(cArgment0.getValue()) && ctt.sourceRef != null && ctt.sourceRef.get() != null && ctt.sourceRef.get() instanceof ExprNode && ((ExprNode)ctt.sourceRef.get()).result == cArgment1 )
				{
					MCObject.MCString mcstr = (MCString) cArgment0.getValue();
					if(mcstr == null || mcstr.getString() == null || mcstr.getString().length() <= 0)
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
						return null;
					}
					ErrorCondition err = storeExpression(mcstr.getString(), ((ExprNode)ctt.sourceRef.get()).token.text,((ExprNode)ctt.sourceRef.get()).getChildren());
					if(err != CalculationCoreBase.SUCCESS )
					{
						if(debugLog)
							CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),err.getCode(), ctt.text);
						pr.setErrorToken(err, ctt);
						return null;
					}
					t.result.setValue(new MCString("Done"));
				}
				else
				{
   					Object objv = null;
   					objv = ctt.sourceRef != null ? ctt.sourceRef.get(): null;
					// A non-string value stored into a Y-variable or sequence function node is
					// refused, with a message asking for the equation in quotes.
					if(objv != null && objv instanceof ExprNode && ((ExprNode)objv).result == cArgment1 )
					{
						if(((ExprNode)objv).token.desc == CTk_YVarFunct || ((ExprNode)objv).token.desc == CTk_YVarSeqFunct )
						{
							if(debugLog)
								CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
							pr.setErrorMessage(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt, "Please enter equation as a string\nPut it into \" \"");
							return null;
						}
					}
					try {
						// Any other target takes a clone of the value.
						cArgment1.setValue(cArgment0.getValue().clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
   					t.result.setValue(cArgment1.getValue());
				}
				// If the node result is itself a variable, completing the store also marks it as
				// defined.
				if(t.result != null && t.result instanceof CObject.VariableObject )
				{
	   				CObject.VariableObject vobj = (VariableObject) t.result;
	   				if(vobj.status == CVariableStatus.CVariable_UserAwaiting )
	   				{
	   					vobj.status = CVariableStatus.CVariable_UserDefined;// User Defined function is established.
	   				}
				}
			}
			return t.result;
		}
		catch(Exception e)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error UNKNOWN At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNKNOWN, ctt);
			return null;
		}
	}

	/**
	 * Evaluates the list commands ClrList and SetUpEditor.
	 * @param t ExprNode with list references
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding "Done"
	 */
	public Object evalListCommand(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		ArrayList<VariableObject> llavars = null;
		llavars = new ArrayList<VariableObject>();
		CObject.VariableObject cobj = null;
		int alloffset = 0;
		// Arguments are resolved in order through getVariableArg until one does not resolve to a
		// variable, and each resolved argument must hold a list.
		while(alloffset < t.getChildren().size() && (cobj = (VariableObject) getVariableArg(alloffset,t,pr,flag)) != null && cobj instanceof CObject.VariableObject)
		{
			if(!MCObject.isListLike(cobj.getValue()))
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				// An error already recorded by getVariableArg is kept; this only sets a condition
				// when none exists yet.
				if(pr.errorInfo.condition == CalculationCoreBase.SUCCESS)
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			llavars.add(cobj);
			alloffset+=1;
		}
		// Stopping before the last child means an argument was not a variable, which is a syntax
		// error.
		if(alloffset < t.getChildren().size())
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			if(pr.errorInfo.condition == CalculationCoreBase.SUCCESS)
				pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}
		if(ctt.desc == CTk_CMD_ClrList)
		{
			if(llavars.size() <= 0)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				if(pr.errorInfo.condition == CalculationCoreBase.SUCCESS)
					pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				return null;
			}
			// Lists are emptied in place. User-created lists are also removed, while system lists
			// remain as empty lists.
			for(VariableObject cobj2: llavars)
			{
				((MCObject.MCList)cobj2.getValue()).getItems().clear();
   				if(cobj2.status == CVariableStatus.CVariable_UserDefined||cobj2.status == CVariableStatus.CVariable_UserAwaiting)
   				{
	   				popVariable(cobj2.name);
   				}
			}
		}
		else if(ctt.desc == CTk_CMD_SetUpEditor)
		{
			// The editor labels are rebuilt from scratch: with no arguments they are L1 to L6,
			// otherwise the given names in argument order.
			editorLabels.clear();
			if(llavars.size() <= 0)
			{
				editorLabels = new ArrayList<String>( Arrays.asList("L\u2081","L\u2082","L\u2083","L\u2084","L\u2085","L\u2086"));
			}
			else
			{
				for(VariableObject vo:llavars)
					editorLabels.add(vo.name);
			}
		}
		t.result.setValue( new MCString("Done"));
		return t.result;
	}

	/**
	 * Evaluates one-variable statistics (1-Var Stats).
	 * Without arguments L1 is used.
	 * @param t ExprNode with optional list references
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the statistics dictionary
	 */
	public Object evalOneVarStats(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		if(t.getChildren() == null)
			t.setChildren(new ArrayList<CObject>());
		// With no arguments, L1 is appended to the node's own child list, so the node keeps L1 as
		// its argument on later runs.
		if(t.getChildren().size() <= 0)
		{
			VariableObject L1 = findVariable("L\u2081");
			if(L1 == null || L1.getValue() == null)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, ctt);
				return null;
			}
			t.getChildren().add(L1);
		}
		MCObject mres = null;
		// The statistics run through callStatFunction. Only a dictionary result gets a title and
		// is passed to loadStatistics; any other result is returned as it is.
		Object resobj =  callStatFunction(t,pr,flag,refCtx);
		if(resobj != null && resobj instanceof CObject )
		{
			mres = ((CObject)resobj).getValue();
			if(mres != null && mres instanceof MCObject.MCDictionary )
			{
				MCObject.MCDictionary mcdic = (MCObject.MCDictionary) mres;
				// The title is set only for the 1VarStats descriptor; any other descriptor keeps
				// the handler's title.
				if(ctt.desc == CTk_CMD_1VarStats )
					mcdic.Title = "1-Var Stats";
				loadStatistics(mcdic);

			}
		}
		return resobj;
	}

	/**
	 * Evaluates negation or a binary operator from opcodeTable[].
	 * @param t ExprNode with operator tree and operands
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the operation result
	 */
	public Object evalBinaryOp(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		CObject cArgment0 = t.getChildren().size() > 0 ? t.getChildren().get(0) : null;
		CObject cArgment1 = t.getChildren().size() > 1 ? t.getChildren().get(1) : null;
		MCObject mres = null;

		// Minus here is unary negation and needs exactly one child; a missing child value counts
		// as 0.
		if(ctt.desc == CTk_Op_Minus)
		{
			if(t.getChildren() == null || t.getChildren().size() != 1)
			{
				if(debugLog)
					Log.i("*Core",String.format("[%s] Error SYNTAX At Token %s",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text));
				pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				return null;
			}
	      	mres = MathOps.negate(cArgment0 != null ? cArgment0.getValue() : MCObject.fromDouble(0.0));
	      	if(mres.Status != CalculationCoreBase.SUCCESS.getCode() )
	      	{
	      		if(debugLog)
		      		Log.i("*Core",String.format("[%s] Error %d At Token %s",new Object(){}.getClass().getEnclosingMethod().getName(),mres.Status,ctt.text));
	      		pr.setErrorToken(CUtility.ErrorCondition.fromCode(mres.Status), ctt);
	      		return null;
	      	}
		}
		else if(opcodeTable[ctt.desc.ordinal()] != null && t.getChildren() != null && t.getChildren().size() == 2)
		{
	      	mres = opcodeTable[ctt.desc.ordinal()].apply(cArgment0 != null ? cArgment0.getValue() : MCObject.fromDouble(0), cArgment1 != null ? cArgment1.getValue() : MCObject.fromDouble( 0));
		}
		else
		{
			if(debugLog)
				Log.i("*Core",String.format("[%s] Error SYNTAX At Token %s",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text));
			pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}


      	// Both paths share this Status check, which turns a failed operation's Status code into an
      	// error condition.
      	if(mres.Status != CalculationCoreBase.SUCCESS.getCode() )
      	{
      		if(debugLog)
	      		Log.i("*Core",String.format("[%s] Error %d At Token %s",new Object(){}.getClass().getEnclosingMethod().getName(),mres.Status,ctt.text));
      		pr.setErrorToken(CUtility.ErrorCondition.fromCode(mres.Status), ctt);
      		return null;
      	}
      	t.result.setValue(mres);
      	return t.result;
	}

	/**
	 * Evaluates a regression (e.g., linear, quadratic, cubic, exponential).
	 * An optional last argument names the equation that receives the regression formula;
	 * without data arguments L1 and L2 are used. The calculation runs through callStatFunction.
	 * @param t ExprNode with data list references
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the regression dictionary
	 */
	public Object evalRegression(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		Token ctt = (Token)t.token;
		Object resobj = null;
		String strF = "RegEQ";
		// Synchronised on pr because the node's children are swapped for a working copy and
		// restored at the end. The copy lets the equation argument be removed and default lists be
		// added without changing the parsed tree.
		synchronized(pr)
		{
			if(t.getChildren() == null)
				t.setChildren(new ArrayList<CObject>());
			ArrayList<CObject> savch = t.getChildren();
			t.setChildren(new ArrayList<CObject>(t.getChildren()));
			if(t.getChildren().size() > 0)
			{
				// The last child is tried as an equation name. If it resolves to a ParseResult,
				// its name becomes the target for the formula and it is dropped from the data
				// arguments; otherwise the formula goes to RegEQ.
				CObject.ParseResult arg = evaluateToken(t.getChildren().size()-1, t, pr, false, flag, refCtx);
				if(arg != null)
				{
					strF = arg.name;
					t.getChildren().remove(t.getChildren().size()-1);
				}
				if(strF == null)
					strF = "RegEQ";
			}

			else
				createObject("RegEQ");
			// The remaining children are data lists, each resolved to an evaluated value. The
			// first one that fails stops the loop with a syntax error, unless an error is already
			// set.
			if(t.getChildren().size() > 0 )
			{
				boolean allResolved = true;
				for(int i = 0;i < t.getChildren().size();i++)
				{
					CObject.ErrorValue cArg = resolveOperand(i, t, pr, flag, refCtx);
					if(cArg != null)
					{
						t.getChildren().set(i, cArg);
					}
					else
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
						if(pr.errorInfo.condition == CalculationCoreBase.SUCCESS)
							pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
						allResolved = false;
						break;
					}
				}
				if(allResolved)
					resobj = callStatFunction(t, pr, flag, refCtx);
			}
			else
			{
				// No data arguments, including the case where only an equation argument was given,
				// means L1 is used as x and L2 as y.
				VariableObject xary = findVariable("L\u2081");
				VariableObject yary = findVariable("L\u2082");
				if(xary != null && xary.getValue() != null && yary != null && yary.getValue() != null)
				{
					t.getChildren().add(xary);
					t.getChildren().add(yary);
					resobj = callStatFunction(t, pr, flag, refCtx);
				}
				else
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_UNDEFINED, ctt);
				}
			}

			// The saved child list is restored on every path through this block, including errors.
			t.setChildren(savch);
		}
		MCObject.MCDictionary mres = null;
		if(resobj instanceof CObject &&((CObject)resobj).getValue() instanceof MCObject.MCDictionary)
		{
			mres = (MCObject.MCDictionary) ((CObject)resobj).getValue();
		}

		// Non-dictionary or failed results are returned without titles or formula storage.
		if(mres == null)
			return resobj;
		// Each regression sets its titles and, when all coefficients exist, stores a formula in X
		// built from formatDisplay() text. Example: a linear a·x+b fit whose a and b display as 2
		// and 1 stores "(2)X+(1)".
		switch(ctt.desc)
		{
		case CTk_CMD_MedMed:
			mres.Title = "Med-Med";
			mres.SubTitle = "y=ax+b";
			MCObject mca = null,mcb = null;
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			if(mca != null && mcb != null )
			{
				String regeqstr = String.format("(%s)X+(%s)",mca.formatDisplay(),mcb.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_LinRegaxb:
			mres.Title = "Linear Regression";
			mres.SubTitle = "y=ax+b";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			if(mca != null && mcb != null )
			{
				String regeqstr = String.format("(%s)X+(%s)",mca.formatDisplay(),mcb.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_QuadReg:
			mres.Title = "Quadratic Regression";
			mres.SubTitle = "y=ax\u00b2+bx+c";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			MCObject mcc = (MCObject) getDictionaryValue(mres, "c");
			if(mca != null && mcb != null && mcc != null )
			{
				String regeqstr = String.format("(%s)X\u00b2\u200a+(%s)X+%s",mca.formatDisplay(),mcb.formatDisplay(),mcc.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_CubicReg:
			mres.Title = "Cubic Regression";
			mres.SubTitle = "y=ax\u00b3+bx\u00b2+cx+d";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			mcc = (MCObject) getDictionaryValue(mres, "c");
			MCObject mcd =(MCObject) getDictionaryValue(mres, "d");
			if(mca != null && mcb != null && mcc != null && mcd != null )
			{
				String regeqstr = String.format("(%s)X\u00b3\u200a+(%s)X\u00b2\u200a+(%s)X+%s",mca.formatDisplay(),mcb.formatDisplay(),mcc.formatDisplay(),mcd.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_QuartReg:
			mres.Title = "Quartic Regression";
			mres.SubTitle = "y=ax\u2074+bx\u00b3+cx\u00b2+dx+e";
			mca = (MCObject) getDictionaryValue(mres,"a");
			mcb = (MCObject) getDictionaryValue(mres,"b");
			mcc = (MCObject) getDictionaryValue(mres,"c");
			mcd = (MCObject) getDictionaryValue(mres,"d");
			MCObject mce = (MCObject) getDictionaryValue(mres,"e");
			if(mca != null && mcb != null && mcc != null && mcd != null && mce != null )
			{
				String regeqstr = String.format("(%s)X^4+(%s)X\u00b3\u200a+(%s)X\u00b2\u200a+(%s)X+%s",mca.formatDisplay(),mcb.formatDisplay(),mcc.formatDisplay(),mcd.formatDisplay(),mce.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_LinRegabx:
			mres.Title = "Linear Regression";
			mres.SubTitle = "y=a+bx";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			if(mca != null && mcb != null )
			{
				String regeqstr = String.format("(%s)+(%s)X",mca.formatDisplay(),mcb.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_LnReg:
			mres.Title = "Logarithmic Regression";
			mres.SubTitle = "y=a+bLn(x)";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			if(mca != null && mcb != null )
			{
				String regeqstr = String.format("(%s)+(%s)ln(X)",mca.formatDisplay(),mcb.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_ExpReg:
			mres.Title = "Exponential Regression";
			mres.SubTitle = "y=a*b^x";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			if(mca != null && mcb != null )
			{
				String regeqstr = String.format("(%s)*(%s)^X",mca.formatDisplay(),mcb.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_PwrReg:
			mres.Title = "Power Regression";
			mres.SubTitle = "y=a*x^b";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			if(mca != null && mcb != null )
			{
				String regeqstr = String.format("(%s)*X^(%s)",mca.formatDisplay(),mcb.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_Logistic:
			mres.Title = "Logistic Regression";
			mres.SubTitle = "y=c/(1+ae^(-bx))";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			mcc = (MCObject) getDictionaryValue(mres, "c");
			if(mca != null && mcb != null && mcc != null )
			{
				// The logistic formula puts c first, as c/(1+a·e^(-bX)), matching the subtitle.
				String regeqstr = String.format("(%s)/(1+(%s)\u200ae^(-(%s)X))",mcc.formatDisplay(),mca.formatDisplay(),mcb.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
		case CTk_CMD_SinReg:
			mres.Title = "Sin Regression";
			mres.SubTitle = "y=a*Sin(bx+c)+d";
			mca = (MCObject) getDictionaryValue(mres, "a");
			mcb = (MCObject) getDictionaryValue(mres, "b");
			mcc = (MCObject) getDictionaryValue(mres, "c");
			mcd = (MCObject) getDictionaryValue(mres, "d");
			if(mca != null && mcb != null && mcc != null && mcd != null )
			{
				String regeqstr = String.format("(%s)*sin((%s)X+(%s))+(%s)",mca.formatDisplay(),mcb.formatDisplay(),mcc.formatDisplay(),mcd.formatDisplay());
				storeExpression(regeqstr, strF, null);
			}
			break;
			default:
		}
		// loadStatistics runs for every dictionary result, including descriptors that have no case
		// above.
		loadStatistics(mres);
		return resobj;
	}

	/**
	 * Solves equations.
	 * One expression: tried as a quadratic, then as a cubic, then solved numerically in x.
	 * Two or three expressions: solved as a linear system in x, y (and z).
	 * @param t ExprNode with the expressions as children
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding a root or a dictionary of the solution
	 */
	public Object evalPolyRoots( ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		if(t.getChildren() == null)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
			return null;
		}
		else if((t.getChildren().size() != 1) && (t.getChildren().size() != 2) && (t.getChildren().size() != 3))
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
			return null;
		}
		else if(t.getChildren().size() == 1)
		{
			new EquationSolver.SolverState();
			CObject.ParseResult fun = (CObject.ParseResult) t.getChildren().get(0);
			// markVariables analyses the expression's context, and findVariableInFunction sets the
			// solver's extendedRange from that context; both run before each solve attempt.
			markVariables( ((CObject.ParseResult)fun).context);
			EquationSolver.SolverState quadhelper = new EquationSolver.SolverState();
			quadhelper.extendedRange = findVariableInFunction(((CObject.ParseResult)fun).context);
			// Solve order for one expression: quadratic, then cubic, then a numeric root search in
			// x from guess 0 over ±1e307. A solver returning a positive count means success.
			if(EquationSolver.solveQuadraticFunction( getEvaluator(),fun,"\u200ax\u200a",quadhelper) > 0 )
			{
				MCObject.MCDictionary mres = new MCObject.MCDictionary();
				mres.Title = "EQN Degree 2";
				mres.getDictionary().put("A", MCObject.ofReal(quadhelper.a));
				mres.getOrder().add("A");
				mres.getDictionary().put("B", MCObject.ofReal(quadhelper.b));
				mres.getOrder().add("B");
				mres.getDictionary().put("C", MCObject.ofReal(quadhelper.c));
				mres.getOrder().add("C");
				mres.getDictionary().put("Delta", MCObject.ofReal(quadhelper.discriminant));
				mres.getOrder().add("Delta");
				// The quadratic roots combine root1Real with root1Imag and root2Real with root2Imag as real and
				// imaginary parts.
				mres.getDictionary().put("X1", MCObject.ofComplex(new Complex(quadhelper.root1Real,quadhelper.root1Imag)) );
				mres.getOrder().add("X1");
				mres.getDictionary().put("X2", MCObject.ofComplex(new Complex(quadhelper.root2Real,quadhelper.root2Imag)) );
				mres.getOrder().add("X2");
				// The coefficient matrix is a single row holding a, b, c.
				MCObject.MCMatrix mmc = new MCObject.MCMatrix(1,3);
				mmc.getElements().set(0,MCObject.ofReal(quadhelper.a));
				mmc.getElements().set(1,MCObject.ofReal(quadhelper.b));
				mmc.getElements().set(2,MCObject.ofReal(quadhelper.c));
				mres.getDictionary().put("EQN Matrix", mmc);
				t.result.setValue(mres);
				return t.result;
			}
			EquationSolver.SolverState cubhelper = new EquationSolver.SolverState();
			cubhelper.extendedRange = findVariableInFunction(((CObject.ParseResult)fun).context);

			if(EquationSolver.solveCubicFunction( getEvaluator(),fun,"\u200ax\u200a",cubhelper) > 0 )
			{
				// versionRestricted is checked only after a cubic was found, so a restricted run
				// still does the solve work and then reports TI_ERROR_VERSION. Quadratic results
				// are not restricted.
				if( versionRestricted == true )
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_VERSION At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_VERSION, ctt);
					return null;
				}

				MCObject.MCDictionary mres = new MCObject.MCDictionary();
				mres.Title = "EQN Degree 3";
				mres.getDictionary().put("A", MCObject.ofReal(cubhelper.a));
				mres.getOrder().add("A");
				mres.getDictionary().put("B", MCObject.ofReal(cubhelper.b));
				mres.getOrder().add("B");
				mres.getDictionary().put("C", MCObject.ofReal(cubhelper.c));
				mres.getOrder().add("C");
				mres.getDictionary().put("D", MCObject.ofReal(cubhelper.d));
				mres.getOrder().add("D");
				mres.getDictionary().put("Delta", MCObject.ofReal(cubhelper.discriminant));
				mres.getOrder().add("Delta");
				// The first cubic root is stored with imaginary part 0; the other two carry
				// root2Imag and root3Imag.
				mres.getDictionary().put("X1", MCObject.ofComplex(new Complex(cubhelper.root1Real,0.0)) );
				mres.getOrder().add("X1");
				mres.getDictionary().put("X2", MCObject.ofComplex(new Complex(cubhelper.root2Real,cubhelper.root2Imag)) );
				mres.getOrder().add("X2");
				mres.getDictionary().put("X3", MCObject.ofComplex(new Complex(cubhelper.root3Real,cubhelper.root3Imag)) );
				mres.getOrder().add("X3");
				MCObject.MCMatrix mmc = new MCObject.MCMatrix(1,4);
				mmc.getElements().set(0,MCObject.ofReal(cubhelper.a));
				mmc.getElements().set(1,MCObject.ofReal(cubhelper.b));
				mmc.getElements().set(2,MCObject.ofReal(cubhelper.c));
				mmc.getElements().set(3,MCObject.ofReal(cubhelper.d));
				mres.getDictionary().put("EQN Matrix", mmc);
				t.result.setValue(mres);
				return t.result;
			}
			// A failure of the numeric fallback is reported as TI_ERROR_BAD_GUESS, whatever code
			// the solver gave.
			RealResult res = NumericSolver.findExtremum(getEvaluator(),fun,"\u200ax\u200a",0,-1e307,1e307);
			if(res.getErrorCode() == CalculationCoreBase.SUCCESS.getCode() )
			{
				if( versionRestricted == true )
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_VERSION At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_VERSION, ctt);
					return null;
				}
				t.result.setValue(MCObject.fromDouble(res.getValue()));
				return t.result;
			}
			else
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_BAD_GUESS At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS, ctt);
				return null;
			}
		}
		else if(t.getChildren().size() == 2)
		{
			EquationSolver.SolverState funhelper = new EquationSolver.SolverState();
			CObject.ParseResult fun = (CObject.ParseResult) t.getChildren().get(0);
			markVariables( ((CObject.ParseResult)fun).context);
			CObject.ParseResult funy = (CObject.ParseResult) t.getChildren().get(1);
			markVariables( ((CObject.ParseResult)funy).context);

			// When neither context uses Y or Z, only the form where the second
			// expression starts with "X =" is accepted. That expression is evaluated at x = 0, its
			// value with the sign flipped is the guess for solving the first, and every other case
			// is INVALID.
			if(!fun.context.isFinished() && !fun.context.isCancelled() && !funy.context.isFinished() && !funy.context.isCancelled())
			{
				// Reads the first two tokens of the second expression, so that expression needs at
				// least two tokens. The accepted form starts with variable X (plain or internal)
				// followed by the equality operator.
				CTokenSet.Token fv = funy.context.tokens.get(0);
				CTokenSet.Token fr = funy.context.tokens.get(1);
				if(fv.type == CTkType_Variable &&("X".equals(fv.text) || "\u200ax\u200a".equals(fv.text)) && fr.type == CTkType_Operator && fr.desc == CTk_Op_EqualTo )
				{
					// The second expression is evaluated with the internal x set to 0.
					RealResult res = getEvaluator().evaluate(funy, "\u200ax\u200a", 0, null);
					if(res.getErrorCode() != CalculationCoreBase.SUCCESS.getCode())
					{
						if(debugLog)
							CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),res.getErrorCode(), ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.fromCode(res.getErrorCode()), ctt);
						return null;
					}
					// The negated value is the starting guess for a root search of the first
					// expression over ±1e307.
					RealResult onerr = NumericSolver.findExtremum(getEvaluator(),fun,"\u200ax\u200a",-res.getValue(),-1e307,1e307);
					if(onerr.getErrorCode()  == CalculationCoreBase.SUCCESS.getCode())
					{
						if( versionRestricted == true )
						{
							if(debugLog)
								CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_VERSION At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
							pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_VERSION, ctt);
							return null;
						}
						t.result.setValue(MCObject.fromDouble(onerr.getValue()));
						return t.result;
					}
				}
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_INVALID At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_INVALID, ctt);
				return null;
			}
			// System of two: at least one context must report isChanged() and at least one
			// isFinished(); otherwise the result is TI_ERROR_UNDEFINED.
			boolean isvar = false,isMatrix = false;
			isvar = fun.context.isChanged() | funy.context.isChanged();
			isMatrix = fun.context.isFinished();
			isMatrix = funy.context.isFinished() | isMatrix;
			if(isvar && isMatrix)
			{
				// Range flags for each expression go to the two-unknown solver, which uses the
				// multi-variable evaluator with the internal x and y.
				funhelper.extendedRangeFlags[0] = findVariableInFunction(fun.context);
				funhelper.extendedRangeFlags[1] = findVariableInFunction(funy.context);

				if(EquationSolver.solveSystemTwo(getMultiEvaluator(), fun, funy, "\u200ax\u200a", "\u200ay\u200a", funhelper) > 0)
				{
					MCObject.MCDictionary mres = new MCObject.MCDictionary();
					mres.Title = "EQN 2 Unknowns";
					mres.getDictionary().put("A1", MCObject.ofReal(funhelper.m11));
					mres.getOrder().add("A1");
					mres.getDictionary().put("B1", MCObject.ofReal(funhelper.m12));
					mres.getOrder().add("B1");
					mres.getDictionary().put("C1", MCObject.ofReal(funhelper.m13));
					mres.getOrder().add("C1");
					mres.getDictionary().put("A2", MCObject.ofReal(funhelper.m21));
					mres.getOrder().add("A2");
					mres.getDictionary().put("B2", MCObject.ofReal(funhelper.m22));
					mres.getOrder().add("B2");
					mres.getDictionary().put("C2", MCObject.ofReal(funhelper.m23));
					mres.getOrder().add("C2");
					mres.getDictionary().put("D", MCObject.ofReal(funhelper.det) );
					mres.getOrder().add("D");
					mres.getDictionary().put("DX", MCObject.ofReal(funhelper.detX) );
					mres.getOrder().add("DX");
					mres.getDictionary().put("DY", MCObject.ofReal(funhelper.detY) );
					mres.getOrder().add("DY");
					mres.getDictionary().put("X", MCObject.ofReal(funhelper.solutionX) );
					mres.getOrder().add("X");
					mres.getDictionary().put("Y", MCObject.ofReal(funhelper.solutionY) );
					mres.getOrder().add("Y");
					// The 2×3 matrix is stored row by row: indices 0–2 hold A1, B1, C1 and indices
					// 3–5 hold A2, B2, C2.
					MCObject.MCMatrix mmc = new MCObject.MCMatrix(2,3);
					mmc.getElements().set(0,MCObject.ofReal(funhelper.m11));
					mmc.getElements().set(1,MCObject.ofReal(funhelper.m12));
					mmc.getElements().set(2,MCObject.ofReal(funhelper.m13));
					mmc.getElements().set(3,MCObject.ofReal(funhelper.m21));
					mmc.getElements().set(4,MCObject.ofReal(funhelper.m22));
					mmc.getElements().set(5,MCObject.ofReal(funhelper.m23));
					mres.getDictionary().put("EQN Matrix", mmc);
					t.result.setValue(mres);
					return t.result;
				}
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_BAD_GUESS At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_BAD_GUESS, ctt);
				return null;
			}
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_UNDEFINED, ctt);
			return null;
		}
		else if(t.getChildren().size() == 3)
		{
			EquationSolver.SolverState reliz = new EquationSolver.SolverState();

			CObject.ParseResult fun = (CObject.ParseResult) t.getChildren().get(0);
			markVariables( ((CObject.ParseResult)fun).context);
			CObject.ParseResult funy = (CObject.ParseResult) t.getChildren().get(1);
			markVariables( ((CObject.ParseResult)funy).context);
			CObject.ParseResult funz = (CObject.ParseResult) t.getChildren().get(2);
			markVariables( ((CObject.ParseResult)funz).context);

			boolean isMatrix = false, isvar = false, isnoz = false;
			isvar = fun.context.isChanged();
			isvar = funy.context.isChanged() | isvar;
			isvar = funz.context.isChanged() | isvar;

			isMatrix = fun.context.isFinished();
			isMatrix = funy.context.isFinished() | isMatrix;
			isMatrix = funz.context.isFinished() | isMatrix;

			isnoz = fun.context.isCancelled();
			isnoz = funy.context.isCancelled() | isnoz;
			isnoz = funz.context.isCancelled() | isnoz;
			// Three unknowns require isChanged(), isFinished() and isCancelled() each to hold for
			// at least one of the three contexts.
			if(isvar && isMatrix && isnoz )
			{
				reliz.extendedRangeFlags[0] = findVariableInFunction(fun.context);
				reliz.extendedRangeFlags[1] = findVariableInFunction(funy.context);
				reliz.extendedRangeFlags[2] = findVariableInFunction(funz.context);

				if(EquationSolver.solveSystemThree(getMultiEvaluator(), fun, funy, funz, "\u200ax\u200a", "\u200ay\u200a", "\u200az\u200a", reliz) > 0 )
				{
					if( versionRestricted == true  )
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_VERSION At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_VERSION, ctt);
						return null;
					}
					MCObject.MCDictionary mres = new MCObject.MCDictionary();
					mres.Title = "EQN 3 Unknowns";
					mres.getDictionary().put("A1", MCObject.ofReal(reliz.m11));
					mres.getOrder().add("A1");
					mres.getDictionary().put("B1", MCObject.ofReal(reliz.m12));
					mres.getOrder().add("B1");
					mres.getDictionary().put("C1", MCObject.ofReal(reliz.m13));
					mres.getOrder().add("C1");
					mres.getDictionary().put("D1", MCObject.ofReal(reliz.m14));
					mres.getOrder().add("D1");
					mres.getDictionary().put("A2", MCObject.ofReal(reliz.m21));
					mres.getOrder().add("A2");
					mres.getDictionary().put("B2", MCObject.ofReal(reliz.m22));
					mres.getOrder().add("B2");
					mres.getDictionary().put("C2", MCObject.ofReal(reliz.m23));
					mres.getOrder().add("C2");
					mres.getDictionary().put("D2", MCObject.ofReal(reliz.m24));
					mres.getOrder().add("D2");
					mres.getDictionary().put("A3", MCObject.ofReal(reliz.m31));
					mres.getOrder().add("A3");
					mres.getDictionary().put("B3", MCObject.ofReal(reliz.m32));
					mres.getOrder().add("B3");
					mres.getDictionary().put("C3", MCObject.ofReal(reliz.m33));
					mres.getOrder().add("C3");
					mres.getDictionary().put("D3", MCObject.ofReal(reliz.m34));
					mres.getOrder().add("D3");
					mres.getDictionary().put("D", MCObject.ofReal(reliz.det) );
					mres.getOrder().add("D");
					mres.getDictionary().put("DX", MCObject.ofReal(reliz.detX) );
					mres.getOrder().add("DX");
					mres.getDictionary().put("DY", MCObject.ofReal(reliz.detY) );
					mres.getOrder().add("DY");
					mres.getDictionary().put("DZ", MCObject.ofReal(reliz.detZ) );
					mres.getOrder().add("DZ");
					mres.getDictionary().put("X", MCObject.ofReal(reliz.solutionX) );
					mres.getOrder().add("X");
					mres.getDictionary().put("Y", MCObject.ofReal(reliz.solutionY) );
					mres.getOrder().add("Y");
					mres.getDictionary().put("Z", MCObject.ofReal(reliz.solutionZ) );
					mres.getOrder().add("Z");
					// The 3×4 matrix is row-major, with element index = 4·(row−1) + (column−1), so
					// m23 lands at index 6.
					MCObject.MCMatrix mmc = new MCObject.MCMatrix(3,4);
					mmc.getElements().set(0,MCObject.ofReal(reliz.m11));
					mmc.getElements().set(1,MCObject.ofReal(reliz.m12));
					mmc.getElements().set(2,MCObject.ofReal(reliz.m13));
					mmc.getElements().set(3,MCObject.ofReal(reliz.m14));
					mmc.getElements().set(4,MCObject.ofReal(reliz.m21));
					mmc.getElements().set(5,MCObject.ofReal(reliz.m22));
					mmc.getElements().set(6,MCObject.ofReal(reliz.m23));
					mmc.getElements().set(7,MCObject.ofReal(reliz.m24));
					mmc.getElements().set(8,MCObject.ofReal(reliz.m31));
					mmc.getElements().set(9,MCObject.ofReal(reliz.m32));
					mmc.getElements().set(10,MCObject.ofReal(reliz.m33));
					mmc.getElements().set(11,MCObject.ofReal(reliz.m34));
					mres.getDictionary().put("EQN Matrix", mmc);
					t.result.setValue(mres);
					return t.result;
				}
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_BAD_GUESS At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_BAD_GUESS, ctt);
				return null;
			}
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error TI_ERROR_UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
			pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_UNDEFINED, ctt);
			return null;
		}

		return t.result;
	}

	/**
	 * Evaluates a percentile from a data list and a frequency list.
	 * With a single argument L1 and L2 are used.
	 * @param t ExprNode with the list arguments
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the percentile
	 */
	public Object evalPercentile(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		Token ctt = (Token)t.token;
		try
		{
			// Only the Percentile descriptor is handled; any other descriptor returns the node
			// result unchanged.
			if(ctt.desc == CTk_LF_Percentile )
			{
				if(t.getChildren().size() !=1 && t.getChildren().size() !=3)
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
					return null;
				}
				MCObject.MCList splt = null,cls = null;
				CObject.VariableObject L1,L2;
				// The first child is always the percentile value. With one argument, L1 holds the
				// data and L2 the frequencies; otherwise children 1 and 2 do.
				MCObject pctl = t.getChildren().get(0).getValue();
				if(t.getChildren().size() ==1)
				{
					L1 = findVariable("L\u2081");
					L2 = findVariable("L\u2082");
					// The casts to MCList are unchecked here, so a non-list value throws and the
					// catch reports TI_ERROR_UNKNOWN.
					splt = (MCObject.MCList) L1.getValue();
					cls = (MCObject.MCList) L2.getValue();
				}
				else
				{

					splt = (MCObject.MCList) t.getChildren().get(1).getValue();
					cls = (MCObject.MCList) t.getChildren().get(2).getValue();
				}
				// Modes are copied into statusHandle before the percentile solver runs, as for the
				// other math handlers.
				applyModeToResult();
				MCObject mres = PercentileSolver.percentile(splt, cls, pctl);
				if(mres.Status != CalculationCoreBase.SUCCESS.getCode())
				{
					if(debugLog)
						CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),mres.Status, ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.fromCode(mres.Status), ctt);
					return null;
				}
				t.result.setValue(mres);
			}
		}
		catch(Exception ex)
		{
			if(debugLog)
				CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),CUtility.ErrorCondition.TI_ERROR_UNKNOWN.getCode(), ctt.text);
			pr.setErrorToken(CUtility.ErrorCondition.fromCode(CUtility.ErrorCondition.TI_ERROR_UNKNOWN.getCode()), ctt);
			return null;
		}
		return t.result;
	}

	/**
	 * Evaluates a ParseResult with a recursion depth guard.
	 * @param pr the ParseResult to run
	 * @param flag current execution flags
	 * @return ErrorValue containing the result, or null when the depth is exceeded
	 */
	@Override
	public CObject.ErrorValue evaluate( ParseResult pr , FlagState flag)
 	{
		// The depth counter is raised before the check. On overflow it is not lowered again, so it
		// stays raised until runEvaluation sets it back to 0 for the next top-level run. Nesting
		// deeper than 100 evaluations gives TI_ERROR_OVERFLOW.
		if(++nestingLevel > 100)
		{
			pr.setError(CUtility.ErrorCondition.TI_ERROR_OVERFLOW, 0);
			return null;
		}
		// Each nested run clears this ParseResult's own error state first, so an error left from
		// an earlier run of the same expression does not stop it.
		pr.errorInfo.reset();
		CObject.ErrorValue ev = (CObject.ErrorValue) runTokens(pr,flag == null?FlagState.create():flag);
		// The counter is lowered only on the normal path, matching the increment above.
		nestingLevel--;
		return ev;
 	}

	/**
	 * Evaluates the string functions expr, toString, StringToEqu and EquToString.
	 * @param t ExprNode with the arguments
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result
	 */
	public Object evalStringFunction(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		if(ctt.desc == CTk_LF_expr)
		{
			if(t.getChildren().size() != 1)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
				return null;
			}
			CObject cArgment = t.getChildren().get(0);
			if(!MCObject.isString(cArgment.getValue()))
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			MCObject.MCString mcstrg = (MCObject.MCString) cArgment.getValue();
			// An empty string is TI_ERROR_INVALID before any parsing.
			if(mcstrg.getString().length() <= 0)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error INVALID At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_INVALID, ctt);
				return null;
			}
			// The string is parsed with the caller's options from pr.tag and run through evaluate,
			// so it counts toward the nesting limit. Parse errors and evaluation errors are both
			// reported at the expr token.
			CObject.ParseResult pres = this.createObjectFrom(new CObject.ExpressionEditor( mcstrg.getString()),( ParseOptions )pr.tag );
			if(pres.errorInfo.condition != CalculationCoreBase.SUCCESS )
			{
				if(debugLog)
					CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),pres.errorInfo.condition.getCode(), ctt.text);
				pr.setErrorToken(pres.errorInfo.condition, ctt);
				return null;
			}
			CObject.ErrorValue trun = this.evaluate(pres, flag);
			if(trun.condition != CalculationCoreBase.SUCCESS)
			{
				if(debugLog)
					CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),trun.condition.getCode(), ctt.text);
				pr.setErrorToken(trun.condition, ctt);
				return null;
			}
			t.result.setValue(trun.getValue());
		}
		else if( ctt.desc == CTk_LF_toString)
		{
			if(t.getChildren().size() != 1)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
				return null;
			}
			Object cArgment = t.getChildren().get(0);
			if(!( cArgment instanceof CObject.ParseResult ))
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			// toString evaluates the argument expression, formats the value and returns the
			// formatted hint with all spaces removed; a hint of "1 234" would become "1234".
			CObject.ParseResult pres = (ParseResult) cArgment;
			CObject.ErrorValue trun = this.evaluate(pres, flag);
			if(trun.condition != CalculationCoreBase.SUCCESS)
			{
				if(debugLog)
					CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),trun.condition.getCode(), ctt.text);
				pr.setErrorToken(trun.condition, ctt);
				return null;
			}
			formatResult(trun);
			t.result.setValue(new MCString(trun.hint.replace(" ", "")));
		}
		else if(ctt.desc == CTk_LF_StringToEqu || ctt.desc == CTk_LF_EquToString)
		{
			if(t.getChildren().size() != 2)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, ctt);
				return null;
			}
			CObject first = null,second = null;
			// StringToEqu(string, equation) and EquToString(equation, variable): the equation is
			// child 1 for the first and child 0 for the second. evaluateToken resolves it to a
			// ParseResult, whose name is used.
			if(ctt.desc == CTk_LF_EquToString )
				first = t.getChildren().get(1);
			if(ctt.desc == CTk_LF_StringToEqu )
				second = t.getChildren().get(0);
			if((ctt.desc == CTk_LF_StringToEqu && (second == null || !MCObject.isString(second.getValue()))) ||
					(ctt.desc == CTk_LF_EquToString && !(first instanceof CObject.VariableObject)))
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
				return null;
			}
			MCObject.MCString mstr = null;
			if(second != null)
				mstr = (MCObject.MCString) second.getValue();
			ParseResult pres = evaluateToken(ctt.desc == CTk_LF_StringToEqu?1:0, t, pr, false, flag, refCtx);
			String str = null;
			if(pres == null || (str = pres.name) == null)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				return null;
			}
			else if(ctt.desc == CTk_LF_StringToEqu )
			{
				// StringToEqu stores the string as that equation's source.
				storeExpression(mstr != null ? mstr.getString():null, str ,null);
			}
			else // EquToString
			{
				// EquToString writes the equation's source text into the target variable as a
				// string.
				if(first != null)
				{
					((VariableObject)first).setValue(new MCString(pres.editor.getSourceText()));
				}
			}
			t.result.setValue(new MCString("Done"));
		}
		return t.result;
	}

	/**
	 * Evaluates two-variable statistics (2-Var Stats).
	 * Without arguments L1 and L2 are used.
	 * @param t ExprNode with optional list references
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result holding the statistics dictionary
	 */
	public Object evalTwoVarStats(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		if(t.getChildren() == null)
			t.setChildren( new ArrayList<CObject>());
		// As for one-variable stats, but the defaults need both L1 and L2, which are appended to
		// the node's children so later runs reuse them.
		if(t.getChildren().size() <= 0)
		{
			VariableObject L1 = findVariable("L\u2081");
			VariableObject L2 = findVariable("L\u2082");
			if(L1 == null || L1.getValue() == null||L2 == null || L2.getValue() == null)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, ctt);
				return null;
			}
			t.getChildren().add(L1);
			t.getChildren().add(L2);

		}

		MCObject mres = null;
		Object resobj =  callStatFunction(t,pr,flag,refCtx);
		if(resobj instanceof CObject )
		{
			mres = ((CObject)resobj).getValue();
			if(mres != null && mres instanceof MCObject.MCDictionary )
			{
				MCObject.MCDictionary mcdic = (MCObject.MCDictionary) mres;
				if(ctt.desc == CTk_CMD_2VarStats )
					mcdic.Title = "2-Var Stats";
				loadStatistics(mcdic);
			}
		}
		return resobj;
	}

	/**
	 * Finishes a result, list literal or matrix literal token.
	 * A result is stored into the answer variable; list and matrix literals are
	 * filled with copies of their children's values.
	 * @param t ExprNode for the token
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result
	 */
	public Object evalValueToken(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CTokenSet.Token ctt = (Token)t.token;
		if(ctt.desc == CTk_Result)
		{
			// For a result token, the node's value is reset and copied into the answer variable
			// named by ansName, if that variable exists.
			if(t.result instanceof CObject.ErrorValue)
			{
				CObject.ErrorValue errVal = (CObject.ErrorValue) t.result;
				errVal.resetValue();
				VariableObject ans = findVariable(ansName);
				if(ans != null)
					ans.setValue(errVal.getValue());
			}
		}
		else if(ctt.desc == CTk_ValueList)
		{
			ArrayList<CObject> args = t.getChildren();
			if(args == null || args.size() <= 0)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				return null;
			}
			// A list literal copies each child value by clone(), and every element must satisfy
			// isReal().
			MCObject.MCList mlist = new MCObject.MCList(t.getChildren().size());
			for(CObject cobj:args)
			{
				if(cobj.getValue() != null)
				{
					if(!cobj.getValue().isReal())
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
						return null;
					}
					try {
						mlist.getItems().add((MCObject) cobj.getValue().clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// A child with no value is a syntax error, reported at the child itself when it is
				// a token.
				if(cobj instanceof CTokenSet.Token)
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),((CTokenSet.Token)cobj).text);
					pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, (CTokenSet.Token)cobj);
				}
				else
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				}
				return null;
			}
			t.result.setValue(mlist);
		}
		else if(ctt.desc == CTk_ValueMatrix)
		{
			ArrayList<CObject> args = t.getChildren();
			// A matrix literal reuses the matrix already in the node result: its element list is
			// cleared and refilled from the children in order, so the shape comes from that
			// existing matrix.
			MCObject.MCMatrix matrix = (MCObject.MCMatrix) t.result.getValue();
			if(!MCObject.isMatrix(matrix) || args == null || args.size() <= 0 || matrix == null)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error SYNTAX At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
				pr.setErrorToken(CalculationCoreBase.ERROR_SYNTAX, ctt);
				return null;
			}
			matrix.getElements().clear();
			for(CObject cobj:args)
			{
				if(!cobj.getValue().isReal())
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),ctt.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, ctt);
					return null;
				}
				try {
					matrix.getElements().add((MCObject) cobj.getValue().clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		return t.result;
	}

	/**
	 * Evaluates a variable token. With children it reads an element of a list (one index)
	 * or of a matrix (row and column).
	 * @param t ExprNode for the variable token
	 * @param pr active ParseResult
	 * @param flag current execution flags
	 * @param refCtx optional reference for callers
	 * @return the node result, or null when the variable is the target of a store
	 */
	public Object evalVariable(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		VariableObject vobj = findVariable(t.token.text);
		// Children mean indexed access, with one index for a list or a row and a column for a
		// matrix; the variable must exist for this.
		if(t.getChildren() != null && t.getChildren().size() > 0)
		{
			if(vobj == null)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, t.token);
				return null;
			}
			if(MCObject.isListLike(vobj.getValue()))
			{
				if(t.getChildren().size() != 1)
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, t.token);
					return null;
				}
				// The element lookup reports failures through the returned object's Status.
				MCObject elem = ((MCObject.MCList)vobj.getValue()).getElementRef(t.getChildren().get(0).getValue());
				if(elem.Status != CalculationCoreBase.SUCCESS.getCode())
				{
					if(debugLog)
						CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),elem.Status, t.token.text);
					pr.setErrorToken(CUtility.ErrorCondition.fromCode(elem.Status), t.token);
					return null;
				}
				t.result.setValue(elem);
			}
			else
			{
				if(!MCObject.isMatrix(vobj.getValue()))
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, t.token);
					return null;
				}
				if(t.getChildren().size() != 2)
				{
					if(debugLog)
						CalculationCoreBase.logWithStrings("*Core [%@] Error ARGUMENT At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
					pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, t.token);
					return null;
				}
				MCObject elem = ((MCObject.MCMatrix)vobj.getValue()).getElementAt(t.getChildren().get(0).getValue(), t.getChildren().get(1).getValue());
				if(elem.Status != CalculationCoreBase.SUCCESS.getCode())
				{
					if(debugLog)
						CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),elem.Status, t.token.text);
					pr.setErrorToken(CUtility.ErrorCondition.fromCode(elem.Status), t.token);
					return null;
				}
				t.result.setValue(elem);
			}
		}
		// A variable used as the target of a store returns null without an error, leaving the
		// store to its own handler.
		if(t.token.sourceRef != null && t.token.sourceRef.get() != null && t.token.sourceRef.get() instanceof Token)
		{
			Token src = (Token) t.token.sourceRef.get();
			if(src.type == CTkType_Final2SideOp && src.desc == CTk_FO_Store)
				return null;
		}
		if(vobj != null && vobj.getValue() != null)
		{
			// With the flag set, the node result is left as it is instead of taking the
			// variable's current value.
			if(!flag.flag)
			{
				// The value is copied in only when the result is not the variable itself and does
				// not hold a linked object. An element read above is therefore kept only when it
				// is a linked object; any other value is replaced here by the variable's whole
				// value.
				if(vobj != t.result && !MCObject.isLinkedObject(t.result.getValue()))
				{
					if(vobj != null)
						t.result.setValue(vobj.getValue());
					else
						t.result.setValue(null);
				}
			}
			return t.result;
		}
		// Reached when the variable is missing or has no value.
		if(debugLog)
			CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
		pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, t.token);
		return null;
	}

	/**
	 * Copies the angle unit and the number mode into statusHandle.
	 */
	@Override
	public void applyModeToResult()
	{
		fillModes( statusHandle);
	}


	/**
	 * Evaluates a call of a user-defined function.
	 * The arguments are bound to the function's parameters for the call and restored afterwards.
	 * Sequence functions return their start values directly and keep computed terms in the
	 * function's bindings while an evaluation runs.
	 */
	public synchronized Object evalUserFunction(ExprNode t,ParseResult pr,FlagState flag,Object refCtx)
	{
		CObject.ErrorValue trun = null;
		// The function is looked up as a stored ParseResult under the token text.
		CObject.ParseResult pobj = getObject( t.token.text );
		if(pobj == null || t.token.text == null)
		{
			if(debugLog)
				CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
			pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, t.token);
			return null;
		}
		// A function whose previousCondition shows an earlier failure reports its stored current
		// condition.
		if(pobj.errorInfo.previousCondition != CalculationCoreBase.SUCCESS )
		{
			if(debugLog)
				CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),pobj.errorInfo.condition.getCode(), t.token.text);
			pr.setErrorToken(pobj.errorInfo.condition, t.token);
			return null;
		}
		else if( t.token.sourceRef != null && t.token.sourceRef.get() != null && t.token.sourceRef.get() instanceof Token )
		{
			Token ctt = (Token) t.token.sourceRef.get();
			if(ctt.type == CTkType_Final2SideOp && ctt.desc == CTk_FO_Store )
				return null;
		}
		// A function with no nodes yet is compiled from its source text by evaluateByName; empty
		// source means it is undefined.
		if( pobj.nodes.size() <= 0 )
		{
			// compile the stored expression
			if(pobj.editor == null || pobj.editor.getSourceText() == null || pobj.editor.getSourceText().length() <= 0)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error UNDEFINED At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, t.token);
				return null;
			}
			ErrorCondition err = this.evaluateByName( t.token.text , ( ParseOptions )pr.tag );
			if(err != CalculationCoreBase.SUCCESS)
			{
				if(debugLog)
					CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),err.getCode(), t.token.text);
				pr.setErrorToken(err, t.token);
				return null;
			}
		}
		// The number of bound arguments is min(children, parameters). Extra arguments are ignored,
		// and parameters beyond the given arguments keep their current values.
		int c = 0;
		if(t.getChildren() != null)
			c = t.getChildren().size();
		if( pobj.variables != null && pobj.variables.size() <c )
			c = pobj.variables.size();
		ArrayList< MCObject > cArgs  = new ArrayList<MCObject>();
		for(int i=0;i<c;i++)
		{
	        CObject arg = t.getChildren().get(i);
	        // Variable arguments are passed as clones, so the function body works on its own copy;
	        // other values are passed as they are.
	        if(arg != null && arg instanceof VariableObject)
	        {
	        	try {
					cArgs.add( (MCObject) arg.getValue().clone() );
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
	        	continue;
	        }
	        cArgs.add( arg != null ? arg.getValue():null );
		}
		ArrayList<MCObject> savArgs = null;
		// Each parameter's current value is saved and then replaced by the argument for the
		// duration of the call.
		for(int i=0;i < c;i++)
		{
			if(savArgs == null)
				savArgs = new ArrayList<MCObject>(c);
			VariableObject cobj = pobj.variables.get(i);
			if(cobj.getValue() != null)
				savArgs.add(cobj.getValue());
			else
				savArgs.add(null);
			cobj.setValue(cArgs.get(i));
		}
		boolean sequenceHandled = false;
		if(t.token.desc == CTk_YVarSeqFunct)
		{

			// Sequence functions take exactly one argument, the index n.
			if(c != 1)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error INVALID At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
				pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_INVALID, t.token);
				return null;
			}
			// localValues under the function name holds the names of the variable with the minimum
			// index and of the variable with the start value or values.
			Object pvlst = localValues.get(t.token.text);
			if(pvlst != null && pvlst instanceof HashMap )
			{
				HashMap<String,String> vplst = (HashMap<String,String>) pvlst;
				String mnm = (String) vplst.get("MinVarName");
				String mvn = (String) vplst.get("MinValName");
				VariableObject minvar = findVariable(mnm);
				VariableObject minval = findVariable(mvn);
				if(minvar != null && minval != null)
				{
					MCObject curval = cArgs.get(0);
					if( ( !curval.isRealValue() ) || ( !minvar.getValue().isRealValue() ) ||(!minval.getValue().isReal() && !MCObject.isListLike(minval.getValue()) ) )
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error DATA TYPE At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, t.token);
						return null;
					}
					else if( curval.Number.getRealPart() - (minvar.getValue().Number.getRealPart() - Math.abs(minvar.getValue().Number.getRealPart())*1e-12) < 0  )
					{
						if(debugLog)
							CalculationCoreBase.logWithStrings("*Core [%@] Error DOMAIN At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
						pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DOMAIN, t.token);
						return null;
					}
					// nm is the offset from the minimum, and slen is the number of start values,
					// at least 1.
					double nm = curval.Number.getRealPart() - minvar.getValue().Number.getRealPart();
					MCList scl = MCObject.isListLike(minval.getValue())? (MCList)minval.getValue():null;
					int slen = 1;
					if(scl != null)
					{
						slen = Math.max(1, scl.getItems().size());
					}
					// Offsets inside the start values return a clone of that start value directly.
					// Example: nMin = 1 with start values {5, 8}: n = 2 gives offset 1 and returns
					// 8, and an offset of 0.99999999999 lies within 1e-10 of 1, so it also returns
					// 8.
					if( Math.abs(nm) < 1e6 && ( 0 <= nm && nm <  slen ))
					{
						// within the start values
						if(scl != null)
						{
							int entre = (int) nm, etre = entre+1;
							if((etre - nm) <1e-10)
								entre = etre;
							CObject res = null;
							try {
								res = new CObject((MCObject) scl.getItems().get(entre).clone(),true);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							trun = new CObject.ErrorValue(res);
						}
						else
						{
							CObject res = null;
							try {
								res = new CObject((MCObject) minval.getValue().clone(),true);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							trun = new CObject.ErrorValue(res);
						}
					}
					else
					{
						MCObject docvr = null;
						boolean begit = false;
						// Memo of computed terms keyed by n. The outermost call creates the map
						// (begit) and drops it when done, while nested calls from the body reuse
						// it, so each term is computed once per top-level evaluation.
						if(pobj.bindings == null)
						{
							pobj.bindings = new HashMap<>();
							docvr = null;
							begit = true;
						}
						else
						{
							docvr = pobj.bindings.get(curval.Number.getRealPart());
							if(docvr != null)
							{
								CObject cached = null;
								try {
									cached = new CObject((MCObject) docvr.clone(),true);
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								trun = new CObject.ErrorValue(cached);
							}
						}
						if(trun == null)
						{
							// The function is recompiled into a fresh node list for this term, and
							// the previous node list is put back afterwards, so the nested run
							// does not overwrite the nodes of the enclosing one.
							ArrayList<ExprNode> pnodes = pobj.nodes;
							ArrayList<ExprNode> mnodes = new ArrayList<ExprNode>( pnodes.size() );
							pobj.nodes = mnodes;
							ErrorCondition err = this.evaluateByName( t.token.text , (ParseOptions)pr.tag );
							if(err != CalculationCoreBase.SUCCESS)
							{
								if(debugLog)
									CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),err.getCode(), t.token.text);
								pr.setErrorToken( err, t.token );
								return null;
							}
							// Depth is checked before nesting again; evaluate itself also stops
							// above 100.
							if(nestingLevel > 100)
							{
								if(debugLog)
									CalculationCoreBase.logWithStrings("*Core [%@] Error OVERFLOW At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
								pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_OVERFLOW, t.token );
								return null;
							}
							trun = this.evaluate( pobj,flag);
							pobj.nodes = pnodes;
						}
						if(begit)
						{
							pobj.bindings = null;
						}
						else if(docvr == null)
						{
							// Only nested calls store their successful result in the memo.
							if(trun.condition == CalculationCoreBase.SUCCESS && trun.getValue() != null )
							{
								try {
									pobj.bindings.put( curval.Number.getRealPart() ,(MCObject) trun.getValue().clone());
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					sequenceHandled = true;
				}
			}
		}
		if(!sequenceHandled)
		{
			if(nestingLevel > 100)
			{
				if(debugLog)
					CalculationCoreBase.logWithStrings("*Core [%@] Error OVERFLOW At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),t.token.text);
				pr.setErrorToken( CUtility.ErrorCondition.TI_ERROR_OVERFLOW, t.token );
				return null;
			}
			trun = this.evaluate( pobj,flag);
		}

		// Parameters get back the values saved before the call; a parameter that had no value
		// keeps the argument.
		for(int i =0;i<c;i++)
		{
			VariableObject vobj = pobj.variables.get(i);
			Object mobj = savArgs.get(i);
			if(mobj instanceof MCObject)
			{
			VariableObject rvar = (VariableObject)vobj;
			rvar.setValue((MCObject)mobj);
			}
		}
		// A missing evaluation result becomes TI_ERROR_OTHER.
		if(trun == null)
		{
			trun = new CObject.ErrorValue(CUtility.ErrorCondition.TI_ERROR_OTHER);
			trun.setValue( MCObject.ofError( CUtility.ErrorCondition.TI_ERROR_OTHER) );
		}
		// On failure the ErrorValue is returned rather than null, and the error is also set on pr.
		if(trun.condition != CalculationCoreBase.SUCCESS)
		{
			if(debugLog)
				CalculationCoreBase.logWithInt("*Core [%@] Error %d At Token %@",new Object(){}.getClass().getEnclosingMethod().getName(),trun.condition.getCode(), t.token.text);
			pr.setErrorToken( trun.condition , t.token );
			return trun;
		}
		t.result.setValue( trun.getValue());
		return t.result;
	}


	/**
	 * Angle units are mapped by ordinal, so CoreAngleUnit and MCAngleUnit must declare their units
	 * in the same order. Number mode REAL maps to MCNumREAL, and both complex modes map to
	 * MCNumIMAG.
	 */
	public void fillModes( MCObject.ModeSettings cvcable)
   {
		cvcable.angleUnit = MCBase.MCAngleUnit.fromIndex(angleUnit.ordinal());
		if(coreNum == CoreNum.CoreNumREAL )
			cvcable.numType = MCBase.MCNumType.MCNumREAL;
		else
			cvcable.numType = MCBase.MCNumType.MCNumIMAG;
   }

   /**
    * Degrees to radians: 180 gives π and 90 gives π/2.
    */
   public static double toRadians(double d)
   {
		return d * Math.PI / 180.0;
   }

   /**
    * Radians to degrees: π gives 180 and π/2 gives 90.
    */
   public static double toDegrees(double rd)
   {
   	return rd * 180.0 / Math.PI;
   }

}
