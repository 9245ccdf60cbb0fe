package com.ralrotec.calculationcore;
import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.cfoundation.MutableIntPoint;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Parser state shared across calls: modes, display settings, the constant and local value tables,
 * and the alias map used to name functions.
 */
public class CalculationCoreBase {
    public static final CUtility.ErrorCondition SUCCESS = CUtility.ErrorCondition.TI_SUCCESS;
    public static final CUtility.ErrorCondition ERROR_SYNTAX = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CTokenSet.CTokenStatus TOKEN_SUCCESS = CTokenSet.CTokenStatus.CToken_SUCCESS;
    public boolean exactMode;
    public CoreDisplay display;
    public CoreNum coreNum;
    public boolean debugLog;
    public HashMap<Object, Object> constantTable;
    public CoreAngleUnit angleUnit;
    public CoreFxMode fxMode;
    public HashMap<Object, Object> localValues;
    public CalcMode calcMode;
    public CTokenSet tokenSet;
    String defaultCommand;
    HashMap aliasCache;
    public ArrayList history;
    public int precision2;
    private CUtility.ValueCallback errorInfo;
    /**
     * Holder pairing an editor node with a label and a count. The no-argument constructor leaves
     * node null.
     */
    public static class OperandSlot {
        public CObject.ExpressionEditor node;
        public String label;
        public int count;
        public OperandSlot() { node = null; }
        public OperandSlot(CObject.ExpressionEditor e) { node = e; }
    }
    /**
     * Recursive parser for the token range given by range (X is the first index, Y the length). On
     * return, range.Y is rewritten to the number of tokens consumed, including the token that
     * stopped it. Parsed pieces are appended to res.nodes. The return value is the single
     * remaining operand, or null when there is none, more than one, or an error was recorded in
     * res.errorInfo.
     */
    public CObject parseTokens(CObject.ParseResult res, CObject.ParseContext context, MutableIntPoint range, ParseOptions options, Object extra) {
        MutableInt currentIndex = new MutableInt(0);
        MutableInt nextIndex = new MutableInt(0);
        CObject resultValue = null;
        CTokenSet.Token node = null;
        CTokenSet.Token equalToToken = null;
        // Each flag records that a class of operator was seen, so the matching later phase runs
        // only when needed. powFound marks '=' and blowFound marks Add or Sub.
        boolean f1Found = false, f2Found = false, powFound = false, f3Found = false, blowFound = false;
        boolean f4Found = false, f5Found = false, f6Found = false, f7Found = false;
        // end is exclusive: range (3, 5) covers tokens 3 to 7 and end is 8.
        int end = range.getX() + range.getY();
        ArrayList<CTokenSet.Token> toks = context.tokens;
        ArrayList<CObject> outs = new ArrayList<>();
        currentIndex.value = range.getX();
        // Error exits from the operator phases leave this block with break finish. The checks
        // after it then turn any recorded error into a null result.
        finish: {
            /* Phase 1: parse parentheses / lists / matrices / functions / vars, collect operand-like nodes and operators.
               A token that ends the sub expression (or an "=") stops this phase. */
            while (currentIndex.value < end) {
                node = toks.get(currentIndex.value);
                // Set to false to stop phase 1 at the current token, which still counts as part of
                // the range.
                boolean handled = true;

                if (node.type == CTokenSet.CTokenType.CTkType_Mark) {
                    if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                        // depth counts brackets opened and not yet closed across the recursive
                        // calls.
                        res.errorInfo.depth++;
                        // The sub range runs from just after '(' to the end of this range. The
                        // recursive call shortens it.
                        MutableIntPoint subRange = MutableIntPoint.createMutable(currentIndex.value + 1, end - currentIndex.value - 1);
                        CObject subValue = parseTokens(res, context, subRange, options, extra);

                        if (res.errorInfo.error != SUCCESS) {
                            return null;
                        }

                        if (subValue != null) {
                            outs.add(subValue);
                        }

                        // The recursive call shrank subRange to end at the token that stopped it.
                        // For '(' at 3 the sub range starts at 4; if it stops at 6, Y is 3 and 4 +
                        // 3 - 1 = 6. The loop's increment then steps past that token.
                        CTokenSet.Token closeTok = toks.get(currentIndex.value = subRange.getX() + subRange.getY() - 1);
                        if (closeTok.type == CTokenSet.CTokenType.CTkType_Mark) {
                            if (closeTok.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose) {
                                res.errorInfo.depth--;
                            } else if (closeTok.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || closeTok.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                                // A comma or end of expression reached inside the parentheses ends
                                // this level too, with currentIndex left on it for the caller.
                                handled = false;
                            }
                        }
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_LstOpen) {
                        res.errorInfo.depth++;
                        boolean found = parseFunction(res, context, null, CTokenSet.CTokenDesc.CTk_Mk_LstOpen, CTokenSet.CTokenDesc.CTk_Mk_LstClose, false, toks, outs, currentIndex, 0, end, options, null);
                        if (res.errorInfo.error != SUCCESS) {
                            return null;
                        }

                        // If the list parse left its node last with this open-bracket token, that
                        // node gets a clone retyped as a list value. The token shared in
                        // context.tokens keeps its Mark type.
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
                        if (res.errorInfo.error != SUCCESS) {
                            return null;
                        }

                        if (found) {
                            handled = false;
                        }
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg) {
                        handled = false;
                    } else if (node.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose || node.desc == CTokenSet.CTokenDesc.CTk_Mk_LstClose || node.desc == CTokenSet.CTokenDesc.CTk_Mk_MtrClose) {
                        // A closing bracket is only legal while a bracket opened by a caller is
                        // pending; it then stops this level, and the caller handles the matching
                        // close. With depth 0 it has no opener.
                        if (res.errorInfo.depth > 0) {
                            handled = false;
                        } else {
                            if (debugLog) {
                                // The anonymous class gives the name of this method for the log
                                // tag. The logging runs only when debugLog is set.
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
                    // aliasCache maps a token descriptor to a function name. The lookup gives null
                    // for descriptors not in the map.
                    boolean found = parseFunction(res, context, (String) aliasCache.get(node.desc), CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, toks, outs, currentIndex, 1, end, options, null);
                    if (res.errorInfo.error != SUCCESS) {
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

                    // The previous output is a Store operator, so this target gets linked with
                    // that store token in both directions through weak references. A weak link
                    // does not keep the other object reachable on its own.
                    boolean stoleft = !outs.isEmpty() &&
                        outs.get(outs.size() - 1).type == CTokenSet.CTokenType.CTkType_Final2SideOp &&
                        ((CTokenSet.Token) outs.get(outs.size() - 1)).desc == CTokenSet.CTokenDesc.CTk_FO_Store;
                    // A PreStore token right after the name means the raw token, not a value slot,
                    // is pushed to outs for the pre-store handling.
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
                                if (res.errorInfo.error != SUCCESS) {
                                    return null;
                                }

                                // An empty argument list is stored as null.
                                args = parsedArgs.size() <= 0 ? null : parsedArgs;
                                currentIndex.value = subRange.getX() + subRange.getY() - 1;

                                try {
                                    CTokenSet.Token orgtok = context.tokens.get(subRange.getX() + subRange.getY() - 1);
                                    // If the argument list ended at an end-of-expression token,
                                    // this level stops too. Any failure reading that token is
                                    // treated as not ending.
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
                    // This function needs an operand on its left. The last output is taken off
                    // outs and passed to parseFunction under the "AddLeft" key. An entry whose
                    // getResult() is null, or having no earlier output, is a syntax error.
                    if (currentIndex.value > 0 && end > currentIndex.value && outs.size() > 0) {
                        resultValue = outs.get(outs.size() - 1);

                        if (resultValue.getResult() != null) {
                            outs.remove(outs.size() - 1);
                            HashMap<String, Object> tmp = new HashMap<>();
                            tmp.put("AddLeft", resultValue);
                            boolean found = parseFunction(res, context, (String) aliasCache.get(node.desc), CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, toks, outs, currentIndex, 1, end, options, tmp);
                            if (res.errorInfo.error != SUCCESS) {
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
                    // A postfix function takes the last output as its only argument and puts a NaN
                    // result slot in its place. It is a syntax error with nothing before it.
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
                    if (res.errorInfo.error != SUCCESS) {
                        return null;
                    }

                    if (found) {
                        handled = false;
                    }
                } else if (node.type == CTokenSet.CTokenType.CTkType_ProgCommand) {
                    String commandname = (String) aliasCache.get(node.desc);

                    // A descriptor with no alias falls back to defaultCommand.
                    if (commandname == null) {
                        commandname = defaultCommand;
                    }

                    boolean found;
                    // Pause and Disp take their argument without parentheses, like commands. Other
                    // program commands use a parenthesised argument list.
                    if (node.desc == CTokenSet.CTokenDesc.CTk_PR_Pause || node.desc == CTokenSet.CTokenDesc.CTk_PR_Disp) {
                        found = parseUnaryCall(res, context, commandname, CTokenSet.CTokenDesc.CTk_None, CTokenSet.CTokenDesc.CTk_None, true, toks, outs, currentIndex, 1, end, options, null);
                    } else {
                        found = parseFunction(res, context, commandname, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, toks, outs, currentIndex, 1, end, options, null);
                    }

                    if (res.errorInfo.error != SUCCESS) {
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
                        // PreStore is resolved at once. A true result ends parsing with null.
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

                        // A following '(' is read as an argument or index list only for matrix or
                        // list values, list names, or variables that are not user defined. For a
                        // user-defined scalar the '(' is parsed on the next pass as its own sub
                        // expression, and phase 3 joins the two operands by implicit
                        // multiplication, so A(2) becomes A*2.
                        if ((currentIndex.value + 1) < end &&
                            (MCObject.isMatrix(vobj.getValue()) ||
                             MCObject.isListLike(vobj.getValue()) ||
                             node.text.startsWith("\u029f") ||
                             !vobj.userDefined)) {
                            CTokenSet.Token restore = toks.get(currentIndex.value + 1);

                            if (restore.type == CTokenSet.CTokenType.CTkType_Mark && restore.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                                MutableIntPoint subRange = MutableIntPoint.createMutable(currentIndex.value + 1, end - currentIndex.value - 1);
                                ArrayList<CObject> args = parseArgs(res, context, node, null, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, false, subRange, options, extra);
                                if (res.errorInfo.error != SUCCESS) {
                                    return null;
                                }

                                // Empty parentheses after an indexable variable are a syntax
                                // error, reported at the '(' token.
                                if (args.size() <= 0) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Phase 1 Var Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), currentIndex.value + 1));
                                    }

                                    res.setError(ERROR_SYNTAX, currentIndex.value + 1);
                                    return null;
                                }

                                varArgs = args;
                                currentIndex.value = subRange.getX() + subRange.getY() - 1;
                                // An indexed access gets its own NaN result slot instead of the
                                // variable object.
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

                    // A new MCObject holding the constant's Number is pushed, not the table entry
                    // itself. A clone of the token, retyped as a value, records the node.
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

                    // getKey gets a numeric NaN slot. Other static commands get a slot with a null
                    // value.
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

            // When the loop ran past the range, step back so currentIndex is the last token inside
            // it.
            if (currentIndex.value >= end) {
                currentIndex.value = currentIndex.value - 1;
            }

            // Worked example: range (2, 4) stopped at token 4 gives Y = 3; running off the end
            // moves currentIndex from 6 back to 5 and gives Y = 4.
            range.setY(currentIndex.value - range.getX() + 1);

            // A lone token that is the only output becomes a node whose result is the token
            // itself.
            if (range.getY() <= 1) {
                if (outs.size() == 1 && outs.get(outs.size() - 1) instanceof CTokenSet.Token) {
                    res.nodes.add(CObject.ExprNode.createNode((CTokenSet.Token) outs.get(outs.size() - 1), null, (CTokenSet.Token) (outs.get(outs.size() - 1))));
                }
            }

            /* Phase 2: mid functions, applied to the operands on both sides. */
            if (context.errorInfo.error == SUCCESS && f1Found && outs.size() > 1) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    resultValue = outs.get(i);

                    if (resultValue.type == CTokenSet.CTokenType.CTkType_MidFunction) {
                        node = (CTokenSet.Token) resultValue;

                        // A mid function needs a left operand already in newOuts. At index 0 or
                        // with nothing collected, it is a syntax error.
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
                        // The right operand is read from i + 1. parseUnaryMinus moves nextIndex to
                        // the last entry it consumed, so a leading negation is folded into the
                        // operand.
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

                        // A conversion with one more operand before its left operand takes three
                        // arguments (that operand, left, right) and replaces all of them with one
                        // slot.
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

                        // Skip the entries consumed as the right operand. The for-loop increment
                        // then moves past them.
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
            if (context.errorInfo.error == SUCCESS && outs.size() > 1) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();
                int nextPos = 0;

                // nextPos is the last entry consumed by this step, so the next step starts just
                // after it.
                for (int i = 0; i < size; i = nextPos + 1) {
                    resultValue = outs.get(i);
                    nextPos = i;

                    if (resultValue.type == CTokenSet.CTokenType.CTkType_Operator) {
                        node = (CTokenSet.Token) resultValue;

                        if (node.desc == CTokenSet.CTokenDesc.CTk_Op_Minus) {
                            // Negation is only legal at the start or right after an operator
                            // token. Anywhere else it is a syntax error.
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

                                // Keeps the loop moving forward even if parseUnaryMinus did not
                                // advance the index.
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
                                // Multiply, divide and mod need a left operand already collected.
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

                                // A non-success Status is reported as the matching error at this
                                // token.
                                if (nres.Status != SUCCESS.code()) {
                                    if (debugLog) {
                                        Log.i("*Core", String.format("[%s] Operator Error %d At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), nres.Status, node.text));
                                    }

                                    res.setErrorToken(CUtility.ErrorCondition.fromCode(nres.Status), node);
                                    outs = newOuts;
                                    break finish;
                                }

                                // The left operand is replaced by the result slot, and the right
                                // operand's entries are skipped.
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
                                MutableInt readStatus = new MutableInt(TOKEN_SUCCESS.code());
                                MutableInt readPos = new MutableInt(0);
                                // The '*' token is read through tokenSet so the implicit product
                                // uses the token set's own multiply token. A token is built
                                // directly if the read gives no Token.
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

                // With one entry or none left and no '=', there is nothing further to combine.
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

                            // In infinite mode a Sub with no operand on its left is read as
                            // negation instead of subtraction.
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

                                    // Moves past the entries consumed by the negated operand,
                                    // never backwards.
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
            if ((f4Found || f5Found) && context.errorInfo.error == SUCCESS) {
                int size = outs.size();
                ArrayList<CObject> newOuts = new ArrayList<>();
                MutableInt opIndex = new MutableInt(0);

                while (opIndex.value < size) {
                    resultValue = outs.get(opIndex.value);

                    // Relational and equality operators share one pass, so they are applied left
                    // to right at the same precedence.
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
            if (f6Found && context.errorInfo.error == SUCCESS) {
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
            if (f7Found && context.errorInfo.error == SUCCESS) {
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
                if (context.errorInfo.error == SUCCESS) {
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

                            // After a store, a string-quote mark two entries back is dropped. The
                            // last node's text, when it is a Store, gets a leading quote instead.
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

                            // A one-sided final operator is only legal as the last entry with an
                            // operand before it. That operand is wrapped in an ErrorValue.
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
                // An empty left side counts as 0, so "= 3" is read as 0 - 3.
                if (outs.size() < 1) {
                    outs.add(new CObject(MCObject.fromDouble(0.0), true));
                }

                // Y still counts the '=' token that stopped phase 1, so X + Y is the first token
                // after it. For tokens x = 3 at indexes 0..2 with end 3, phase 1 stops at index 1,
                // Y is 2, and the right side is parsed from index 2 with length 1.
                MutableIntPoint subRange = MutableIntPoint.createMutable(range.getX() + range.getY(), end);
                subRange.setY(end - subRange.getX());
                resultValue = parseTokens(res, context, subRange, options, extra);

                if (res.errorInfo.error != SUCCESS) {
                    return null;
                }

                if (resultValue != null) {
                    outs.add(resultValue);
                } else {
                    // An empty right side also counts as 0.
                    outs.add(new CObject(MCObject.fromDouble(0.0), true));
                }

                // The range is widened to the last token the right side consumed, so the caller
                // resumes after the whole equation.
                range.setY((currentIndex.value = subRange.getX() + subRange.getY() - 1) - range.getX() + 1);
                // The left side is the first entry and the right side is the one just added. The
                // pair is replaced by one NaN result slot under a Sub node built from the cloned
                // '=' token, so "x = 3" becomes the node x - 3.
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

        if (res.errorInfo.error != SUCCESS) {
            return null;
        }

        // No output at all is a syntax error unless res.ready is set.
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

        // Only a single entry that is an operand with a non-null result is returned. Several
        // leftover entries give null without setting an error.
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

    /**
     * Flags passed down every recursive parse. infinite selects the negation handling in the
     * Add/Sub pass.
     */
    public static class ParseOptions {
        public boolean allowA;
        public CTokenSet.CTokenDesc desc;
        public boolean infinite;
        public boolean bracketed;
        public boolean flagD;
        public static CTokenSet.CTokenDesc defaultDesc;
        /**
         * Only under the CoreInfinity core type are infinite and flagD set and desc taken from
         * defaultDesc. Otherwise all fields keep their defaults.
         */
        ParseOptions() {
            if (VersionControl.currentCoreType == VersionControl.CoreType.CoreInfinity) {
                infinite = true; flagD = true; desc = ParseOptions.defaultDesc;
            }
        }
        /**
         * Same as the default options, with bracketed also set.
         */
        public static ParseOptions createBracketed() {
            ParseOptions c_symbolic_assist = new ParseOptions();
            c_symbolic_assist.bracketed = true;
            return c_symbolic_assist;
        }

        public static ParseOptions createDefault() {
            return new ParseOptions();
        }
    }
}
