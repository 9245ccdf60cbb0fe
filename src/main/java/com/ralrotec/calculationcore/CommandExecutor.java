/*
 * Interprets stored programs one token node at a time. runProgram builds a label map and a jump
 * table for a ParsedExpression, then executeTokens walks its nodes and dispatches each token to
 * handler tables. Flow handlers move the shared MutableInt instruction pointer and keep the
 * current block depth in errorInfo.code; because the walk adds one after every token, most of them
 * store one less than where execution should resume. Input commands block the running thread,
 * polling a synchronized queue that pushInput fills. Every output passes through sendOutput to the
 * listener on the main thread and, when recordOutput is set, into outputLog. runStandalone wraps a
 * top-level run with resets and start and end notices, and handleCallProgram nests runs up to a
 * fixed depth.
 */
package com.ralrotec.calculationcore;

import android.os.Looper;
import android.util.MutableInt;

import com.ralrotec.calculationcore.CObject.ErrorInfo;
import com.ralrotec.calculationcore.CObject.ErrorValue;
import com.ralrotec.calculationcore.CObject.ExprNode;
import com.ralrotec.calculationcore.CObject.ExpressionEditor;
import com.ralrotec.calculationcore.CObject.ParseContext;
import com.ralrotec.calculationcore.CObject.ParseResult;
import com.ralrotec.calculationcore.CObject.ParsedExpression;
import com.ralrotec.calculationcore.CObject.TokenLocation;
import com.ralrotec.calculationcore.CObject.VariableObject;
import com.ralrotec.calculationcore.CTokenSet.CTokenDesc;
import com.ralrotec.calculationcore.CTokenSet.CTokenType;
import com.ralrotec.calculationcore.CTokenSet.Token;
import com.ralrotec.calculationcore.CalculationCoreBase.EvalResult;
import com.ralrotec.calculationcore.CalculationCoreBase.FlagState;
import com.ralrotec.calculationcore.CalculationCoreBase.OperandSlot;
import com.ralrotec.calculationcore.CalculationCoreBase.PCOutputType;
import com.ralrotec.calculationcore.CalculationCoreBase.ParseOptions;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Program interpreter: runs the token stream of a stored program and
 * implements its flow control, input and output commands.
 */
public class CommandExecutor extends StatisticsCommands {
    /**
     * When set, sendOutput appends a short text for each output to outputLog.
     */
    public boolean recordOutput;

    /**
     * Comma-terminated summary of the outputs of the current program run; runStandalone clears
     * it at the start of each run.
     */
    public String outputLog = "";

    /**
     * Execute a sequence of parsed tokens and return the last evaluated result.
     *
     * <p>Walks {@code pr.nodes} from the current {@code offset} until the end
     * of the list, a token whose description ordinal equals {@code descLimit},
     * or {@code end} end-of-expression marks have been passed.
     */
    public CObject executeTokens(
        ParseResult pr,
        MutableInt offset,
        int end,
        int descLimit,
        FlagState state
    ) {
        ArrayList<ExprNode> tokens = pr.nodes;
        int tokensCount = tokens.size();
        int begin = offset.value;
        // tprgm is null when pr is a plain ParseResult; End and Return need the jump table that
        // only a ParsedExpression carries, so without it they raise a syntax error.
        ParsedExpression tprgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;
        ExprNode last = null;
        int end_exp_count = 0;
        // Each pass handles the node at offset and then advances offset by one. The loop is also
        // left before the next node once isRunning() returns true.
        while (offset.value < tokensCount && !isRunning()) {
            ExprNode node = tokens.get(offset.value);
            Token token = node.token;
            // Nodes with a null token fail the instanceof test and are stepped over without
            // effect.
            if (token instanceof Token) {
                // A token whose description ordinal equals descLimit stops the walk with offset
                // left on it, so the caller can resume from that token; a descLimit of 0 disables
                // the check.
                if (descLimit != 0 && token.desc.ordinal() == descLimit) {
                    break;
                }

                // Dispatch order: a handler registered for the token type wins, then one for its
                // description. Only tokens with neither go to symbolTable, whose handlers also
                // receive offset and end and so can redirect the walk, or to the built-in mark,
                // End, Stop and Return cases below.
                if (shortcutTable[token.type.ordinal()] == null
                    && keywordTable[token.desc.ordinal()] == null) {
                    if (symbolTable[token.desc.ordinal()] != null) {
                        // Because offset is still incremented after the handler returns, the next
                        // node run is the one after whatever position the handler leaves in
                        // offset.
                        symbolTable[token.desc.ordinal()].invoke(
                            this,
                            node,
                            pr,
                            offset,
                            end,
                            state,
                            null
                        );
                        // Handlers report failure through pr.errorInfo rather than their return
                        // value, so the condition is checked after every call and turned into an
                        // ErrorValue at the recorded error start.
                        if (pr.errorInfo.condition != SUCCESS) {
                            return new ErrorValue(
                                pr.errorInfo.condition,
                                pr.errorInfo.errorStart
                            );
                        }
                        // Clearing last after a flow command means only a Result value evaluated
                        // after the most recent such command can become the return value.
                        last = null;
                    } else if (
                        token.type == CTokenType.CTkType_Mark && token.desc == CTokenDesc.CTk_Mk_EndExp
                    ) {
                        // Marks are only counted here; the end argument is compared against this
                        // count after the step.
                        end_exp_count += 1;
                    } else if (
                        token.type == CTokenType.CTkType_ProgStaticCmd && token.desc == CTokenDesc.CTk_PR_End
                    ) {
                        // errorInfo.code holds the number of open blocks. An End reached while it
                        // is zero or negative has no block to close, so it is reported as a syntax
                        // error at that End.
                        if (pr.errorInfo.code <= 0) {
                            if (debugLog) {
                                logWithStrings(
                                    "*Core [%@] UnderStack Error SYNTAX At Token %@",
                                    new Object() {
                                    }.getClass().getEnclosingMethod().getName(),
                                    node.token.text
                                );
                            }
                            pr.setErrorToken(ERROR_SYNTAX, node.token);
                            return new ErrorValue(
                                pr.errorInfo.condition,
                                pr.errorInfo.errorStart
                            );
                        }

                        TokenLocation location = null;
                        // The End's jump-table entry gives, through start and desc, the head and
                        // the kind of the block it closes.
                        if (tprgm != null) location = tprgm.tokens.get(offset.value);
                        if (tprgm == null) {
                            if (debugLog) {
                                logWithStrings(
                                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                                    new Object() {
                                    }.getClass().getEnclosingMethod().getName(),
                                    node.token.text
                                );
                            }
                            pr.setErrorToken(ERROR_SYNTAX, node.token);
                            return new ErrorValue(
                                pr.errorInfo.condition,
                                pr.errorInfo.errorStart
                            );
                        }

                        // End closes the innermost open block; loops jump back, other blocks pop a level
                        CTokenDesc blockDesc = location.desc;
                        // Setting offset to the head's position minus one makes the increment at
                        // the bottom land on the While head, which evaluates its condition again
                        // and either re-enters the body or jumps past this End; the depth is left
                        // for that head's handler to set.
                        if (blockDesc == CTokenDesc.CTk_PR_While) {
                            offset.value = location.start - 1;
                        } else if (blockDesc == CTokenDesc.CTk_PR_Repeat) {
                            // handleRepeatEnd either sends offset back to re-run the Repeat head
                            // or leaves it on this End so the walk continues after it.
                            // handleForLoop always returns to the For head, whose check decides.
                            // Both set errorInfo.code themselves.
                            handleRepeatEnd(node, pr, offset, -1, state, null);
                        } else if (blockDesc == CTokenDesc.CTk_PR_ForLoop) {
                            handleForLoop(node, pr, offset, -1, state, null);
                        } else {
                            // Then and Else blocks only close one level; execution simply
                            // continues with the token after this End.
                            pr.errorInfo.code--;
                        }
                        last = null;
                    } else if (
                        token.type == CTokenType.CTkType_ProgStaticCmd && token.desc == CTokenDesc.CTk_PR_Stop
                    ) {
                        // The walk ends with offset on the Stop node, so its result is what is
                        // returned unless a Result value was seen after the last flow command.
                        requestStop(true);
                        break;
                    } else if (
                        token.type == CTokenType.CTkType_ProgStaticCmd &&
                        token.desc == CTokenDesc.CTk_PR_Return
                    ) {
                        TokenLocation location = null;
                        if (tprgm != null) location = tprgm.tokens.get(offset.value);
                        if (tprgm == null) {
                            if (debugLog) {
                                logWithStrings(
                                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                                    new Object() {
                                    }.getClass().getEnclosingMethod().getName(),
                                    node.token.text
                                );
                            }
                            pr.setErrorToken(ERROR_SYNTAX, node.token);
                            return new ErrorValue(
                                pr.errorInfo.condition,
                                pr.errorInfo.errorStart
                            );
                        }
                        // buildJumpTable gives a Return length 0 when no For, While or Repeat
                        // encloses it, so such a Return leaves the walk as if the program had
                        // ended. A start equal to the Return's own position also ends it.
                        if (location.length <= 0) break;
                        if (location.start == offset.value) break;

                        // leave the enclosing loop: continue after its End
                        location = tprgm.tokens.get(location.start);
                        // location is now the loop head, whose pos is its End. For an End at 10
                        // followed by a mark at 11, offset becomes 11 and the next node run is 12.
                        offset.value = skipEndExpMark(location.pos + 1, pr) - 1;

                        // The End's length is the depth counted inside the loop, so one less is
                        // the depth once execution resumes after it; for a loop at top level,
                        // length 1 gives errorInfo.code 0.
                        pr.errorInfo.code = tprgm.tokens.get(location.pos).length - 1;
                    } else {
                        if (debugLog) {
                            logWithStrings(
                                "*Core [%@] Error SYNTAX At Token %@",
                                new Object() {
                                }.getClass().getEnclosingMethod().getName(),
                                node.token.text
                            );
                        }
                        // A static command with no handler and none of the built-in meanings above
                        // is a syntax error at that token.
                        pr.setErrorToken(ERROR_SYNTAX, node.token);
                        return new ErrorValue(
                            pr.errorInfo.condition,
                            pr.errorInfo.errorStart
                        );
                    }
                } else {
                    (shortcutTable[token.type.ordinal()] != null
                        ? shortcutTable[token.type.ordinal()]
                        : keywordTable[token.desc.ordinal()]).invoke(this, node, pr, state, null);

                    // Shortcut and keyword handlers get no offset, so they evaluate in place and
                    // cannot redirect the walk; their errors surface the same way as symbol
                    // handlers' errors.
                    if (pr.errorInfo.condition != SUCCESS) {
                        return new ErrorValue(
                            pr.errorInfo.condition,
                            pr.errorInfo.errorStart
                        );
                    }

                    // Only a value token of kind Result is kept as the candidate return value;
                    // other evaluated tokens leave last unchanged.
                    if (
                        token.type == CTokenType.CTkType_Value &&
                        token.desc == CTokenDesc.CTk_Result
                    ) {
                        last = node;
                    }
                }
                // With end positive the walk stops after that many end-of-expression marks, so end
                // 1 runs exactly one expression. runProgram passes -1, so only the list end, a
                // descLimit token, Stop, a Return outside a loop, an error or isRunning() stop it.
                if ((end > 0 && end_exp_count >= end) || isRunning()) break;

                System.gc();
            }
            offset.value += 1;
        }
        // A Result value seen since the last flow command wins; otherwise the node where the walk
        // stopped supplies the result.
        if (
            pr.errorInfo.condition == SUCCESS &&
            last != null
        ) {
            return last.result;
        }
        // After running off the end, offset equals the list size, which yields null.
        return offset.value < tokens.size() ? tokens.get(offset.value).result : null;
    }

    /**
     * Every output kind funnels through here. It is first summarised into outputLog when
     * requested, then delivered to the listener on the main thread.
     */
    protected void sendOutput(EvalResult output) {
        // A null output is dropped before logging or notification.
        if (output == null) return;

        if (recordOutput) {
            String msg;
            // Result outputs log their value's plain format and string outputs their text. Errors
            // log ERR followed by the condition's code, so a code of 8 logs ERR8. Menus, graphs
            // and tables log fixed words. Any other kind, a result with a null value or a string
            // with null text logs an empty entry.
            if (
                output.outputType == PCOutputType.PCOutputResult &&
                output.error.getValue() != null
            ) {
                msg = output.error.getValue().formatPlain();
            } else if (
                output.outputType == PCOutputType.PCOutputString && output.text != null
            ) {
                msg = output.text;
            } else if (output.outputType == PCOutputType.PCOutputError) {
                msg = String.format(
                    Locale.US,
                    "ERR%d",
                    output.condition.getCode()
                );
            } else if (output.outputType == PCOutputType.PCOutputMenu) {
                msg = "Menu";
            } else if (
                output.outputType == PCOutputType.PCOutputGraph
            ) {
                msg = "Graph";
            } else if (
                output.outputType == PCOutputType.PCOutputTable
            ) {
                msg = "Table";
            } else msg = "";

            // A position is appended only when both coordinates are non-negative, truncated to
            // whole numbers: a result 5 at x 3.7, y 2 logs as 5 At 3 2.
            if (output.minX >= 0 && output.minY >= 0) msg =
                String.format(
                    Locale.US,
                    "%s At %d %d",
                    msg,
                    (int) output.minX,
                    (int) output.minY
                );
            // Each entry ends with a comma, so two outputs A and B leave A,B, in the log.
            outputLog += msg + ",";
        }
        // Without a listener the output is only logged.
        if (getListener() == null) return;

        // Listener callbacks always run on the main thread: directly when already there, otherwise
        // posted through MainThreadRunner.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyOutput(output);
        } else {
            MainThreadRunner.runOnMainThread(
                new Runnable() {
                    public void run() {
                        notifyOutput(output);
                    }
                },
                true
            );
        }
    }

    protected void sendError(
        CUtility.ErrorCondition code,
        OperandSlot task,
        ErrorInfo error
    ) {
        // Error outputs carry only the condition, which outputLog records as ERR plus its code.
        EvalResult result = new EvalResult();
        result.outputType = PCOutputType.PCOutputError;
        result.condition = code;
        new WeakReference<>(task);
        new WeakReference<>(error);
        sendOutput(result);
    }

    /**
     * Non-error values are wrapped, so output.error is always an ErrorValue.
     */
    protected void sendResult(CObject result) {
        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputResult;
        if (result instanceof ErrorValue) {
            output.error = (ErrorValue) result;
        } else
            output.error = new ErrorValue(result);
        sendOutput(output);
    }

    protected void sendResultAt(CObject result, double x, double y, ExprNode tok) {
        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputResult;
        if (result instanceof ErrorValue) {
            output.error = (ErrorValue) result;
        } else
            output.error = new ErrorValue(result);

        // Coordinates are stored as floats; handlePlotPoint passes its second argument as x and
        // its first as y.
        output.minX = (float) x;
        output.minY = (float) y;
        output.node = tok;
        sendOutput(output);
    }

    /**
     * Emits a text output such as a prompt, tied to the command node that produced it.
     */
    protected void sendString(String msg, ExprNode tok) {
        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputString;
        output.text = msg;
        output.node = tok;
        sendOutput(output);
    }

    /**
     * Skips forward over program tokens without executing them, to pass over a single command or
     * to reach the next Else or End at the current nesting level. It returns the result held by
     * the node where it stopped, or null past the end.
     */
    public Object findBlockEnd(
        ParseResult pr,
        MutableInt offset,
        int end,
        int fc,
        FlagState state
    ) {
        ArrayList<ExprNode> tokens = pr.nodes;
        int tokensCount = tokens.size();
        int begin = offset.value;
        // _m_if_count tracks blocks opened since the start of the scan. Marks, End and fc only
        // count while it is zero, so a whole nested Then, For, While or Repeat block is passed
        // over as a unit.
        int _m_if_count = 0;
        int end_exp_count = 0;

        while (offset.value < tokensCount) {
            Token token = tokens.get(offset.value).token;
            if (token instanceof Token) {
                if (_m_if_count == 0) {
                    if (
                        token.type == CTokenType.CTkType_Mark &&
                        token.desc == CTokenDesc.CTk_Mk_EndExp
                    ) {
                        end_exp_count += 1;
                    } else if (
                        (token.type == CTokenType.CTkType_ProgStaticCmd && token.desc == CTokenDesc.CTk_PR_End) ||
                        (fc != 0 && token.desc.ordinal() == fc)
                    ) {
                        // Stops on the End or fc token itself and leaves offset on it; an End at
                        // depth zero belongs to an outer block and is not consumed.
                        break;
                    }
                }
                if (
                    token.type == CTokenType.CTkType_ProgStaticCmd ||
                    token.type == CTokenType.CTkType_ProgCommand
                ) {
                    if (
                        token.desc == CTokenDesc.CTk_PR_Then ||
                        token.desc == CTokenDesc.CTk_PR_ForLoop ||
                        token.desc == CTokenDesc.CTk_PR_While ||
                        token.desc == CTokenDesc.CTk_PR_Repeat
                    ) _m_if_count += 1;
                    else if (token.desc == CTokenDesc.CTk_PR_End) {
                        // A nested End brings the count back down, so marks after it count again.
                        _m_if_count -= 1;
                    }
                }
                // With end 1 the scan stops on the first mark at depth zero. For a skipped command
                // B followed by C, offset is left on B's mark, so the caller's increment resumes
                // at C.
                if (end > 0 && end_exp_count >= end) break;
            }
            offset.value += 1;
        }

        return offset.value < tokens.size() ? tokens.get(offset.value).result : null;
    }

    /**
     * Builds the jump table once per program: one TokenLocation per node. A block head (Then,
     * Else, For, While, Repeat) gets end and pos set to its End, and an End gets start and
     * desc pointing back to its head. length is the block depth inside the block, so handlers
     * can reset errorInfo.code to it when they jump. Example: While at 0, its mark at 1, a command
     * at 2 with its mark at 3, End at 4 gives While.pos = While.end = 4, End.start = 0,
     * End.desc = While, and both lengths are 1 at top level.
     */
    public void buildJumpTable(ParsedExpression pr) {
        // Built once: a program that already has tokens keeps its table, and runProgram relies on
        // this before every run.
        if (pr.tokens != null) return;
        ArrayList<TokenLocation> jumps = new ArrayList<>(pr.nodes.size() + 10);
        pr.tokens = jumps;
        // stack of open blocks, each entry is [token position, description ordinal]
        ArrayList<ArrayList<Integer>> blocks = new ArrayList<>();
        int count = pr.nodes.size();
        // One entry per node, so positions in the table and in pr.nodes match and handlers index
        // both with the same offset.
        for (int pos = 0; pos < count; ++pos) {
            pr.tokens.add(TokenLocation.ofPosition(pos));
        }
        for (int pos = 0; pos < count; ++pos) {
            Token token = pr.nodes.get(pos).token;
            if (!(token instanceof Token)) continue;
            // Only program commands affect blocks; values, operators and marks keep their default
            // entry.
            if (
                token.type != CTokenType.CTkType_ProgStaticCmd &&
                token.type != CTokenType.CTkType_ProgCommand
            ) continue;
            // Then opens a block. If the top of the stack is an If entry exactly two positions
            // back (If, its mark, Then), that entry is removed so the Then heads the block.
            if (token.desc == CTokenDesc.CTk_PR_Then) {
                if (blocks.size() > 0) {
                    int skip_head = blocks.get(blocks.size() - 1).get(0).intValue();
                    if (
                        CTokenDesc.fromIndex(blocks.get(blocks.size() - 1).get(1).intValue()) == CTokenDesc.CTk_PR_If &&
                        skip_head == pos - 2
                    ) blocks.remove(blocks.size() - 1);
                }
                blocks.add(new ArrayList<>(Arrays.asList(pos, token.desc.ordinal())));
                // length records the depth including this block, 1 for a Then at top level;
                // handleIf copies it into errorInfo.code.
                jumps.get(pos).length = blocks.size();
            } else if (token.desc == CTokenDesc.CTk_PR_Else && blocks.size() > 0) {
                int nid = blocks.get(blocks.size() - 1).get(0).intValue();
                CTokenDesc pd =
                    CTokenDesc.fromIndex(blocks.get(blocks.size() - 1).get(1).intValue());
                // An Else whose block top is neither If nor Then opens a block of its own, with no
                // link back.
                if (pd != CTokenDesc.CTk_PR_If && pd != CTokenDesc.CTk_PR_Then) {
                    blocks.add(new ArrayList<>(Arrays.asList(pos, token.desc.ordinal())));
                } else {
                    // Otherwise the Then's end becomes this Else, so a false condition resumes
                    // after the Else and its mark. The Else also takes the Then's place on the
                    // stack and points back to it through start.
                    TokenLocation m_prev = jumps.get(nid);
                    TokenLocation m_curr = jumps.get(pos);
                    // Example: If at 0, mark 1, Then 2, mark 3, body at 4 and 5, Else 6, mark 7,
                    // body at 8 and 9, End 10. Here Then.end becomes 6 and Else.start becomes 2.
                    m_prev.end = pos;
                    m_curr.start = nid;
                    m_curr.desc = pd;
                    blocks.remove(blocks.size() - 1);
                    blocks.add(new ArrayList<>(Arrays.asList(pos, token.desc.ordinal())));
                    m_curr.length = blocks.size();
                }
            } else if (
                token.desc == CTokenDesc.CTk_PR_ForLoop ||
                token.desc == CTokenDesc.CTk_PR_While ||
                token.desc == CTokenDesc.CTk_PR_Repeat
            ) {
                // Loop heads open a block the same way; the loop kind is kept so that End and
                // Return can find it.
                blocks.add(new ArrayList<>(Arrays.asList(pos, token.desc.ordinal())));
                jumps.get(pos).length = blocks.size();
            } else if (token.desc == CTokenDesc.CTk_PR_End && blocks.size() > 0) {
                // End closes the top block: the head's pos and end both point here, and the End
                // points back to the head with the head's kind in desc.
                int nid = blocks.get(blocks.size() - 1).get(0).intValue();
                CTokenDesc pd = CTokenDesc.fromIndex(blocks.get(blocks.size() - 1).get(1).intValue());
                TokenLocation m_prev = jumps.get(nid);
                TokenLocation m_curr = jumps.get(pos);
                m_prev.pos = pos;
                m_prev.end = pos;
                m_curr.start = nid;
                m_curr.desc = pd;
                // When the closed block is an Else, the Then it replaced also gets pos set to this
                // End. In the example above, Then.pos and Else.pos both become 10, and Else.end is
                // 10.
                if (pd == CTokenDesc.CTk_PR_Else) {
                    jumps.get(jumps.get(nid).start).pos = pos;
                }
                // The End's length is taken before popping, so it is the depth inside the block it
                // closes; the loop handlers subtract one from it when leaving.
                jumps.get(pos).length = blocks.size();
                blocks.remove(blocks.size() - 1);
            } else if (token.desc == CTokenDesc.CTk_PR_Return) {
                // Return targets the innermost enclosing loop
                TokenLocation m_retJump = jumps.get(pos);
                // A Return outside any loop keeps length 0, which executeTokens treats as ending
                // the run.
                m_retJump.length = 0;
                for (int m_i = blocks.size() - 1; m_i >= 0; --m_i) {
                    int nid = blocks.get(m_i).get(0).intValue();
                    CTokenDesc pd = CTokenDesc.fromIndex(blocks.get(m_i).get(1).intValue());
                    if (
                        pd == CTokenDesc.CTk_PR_ForLoop ||
                        pd == CTokenDesc.CTk_PR_While ||
                        pd == CTokenDesc.CTk_PR_Repeat
                    ) {
                        m_retJump.start = nid;
                        m_retJump.desc = pd;
                        // length is the whole stack depth at the Return, not only the depth of the
                        // loop it targets.
                        m_retJump.length = blocks.size();
                        break;
                    }
                }
            }
        }
        // unclosed If/Else blocks run to the end of the program
        for (int i = blocks.size() - 1; i >= 0; --i) {
            int id = blocks.get(i).get(0).intValue();
            CTokenDesc pd = pr.nodes.get(id).token.desc;
            // The kind is read from the node's own token, so only unclosed If and Else entries are
            // stretched to the last node; unclosed Then and loop entries keep their current entry.
            if (pd == CTokenDesc.CTk_PR_If || pd == CTokenDesc.CTk_PR_Else) {
                TokenLocation tp2 = jumps.get(id);
                tp2.end = tp2.pos = count - 1;
            }
        }
    }

    /**
     * Maps each label name to a list of two integers, the Lbl node's position and the block depth
     * there. It is built once per program, and handleGoto and handleMenu read it to jump.
     */
    public void buildLabelMap(ParsedExpression pr) {
        if (pr.attributes != null) return;
        pr.attributes = new HashMap<>();
        // blocks counts open Then, For, While and Repeat blocks, so a label inside one While
        // records 1; jumping there restores that depth into errorInfo.code.
        int blocks = 0;
        for (int i = 0; i < pr.nodes.size(); ++i) {
            ExprNode node = pr.nodes.get(i);
            Token m_token = node.token;
            if (m_token == null || !(m_token instanceof Token)) continue;
            if (m_token.type == CTokenType.CTkType_ProgStaticCmd || m_token.type == CTokenType.CTkType_ProgCommand) {
                if (m_token.desc == CTokenDesc.CTk_PR_Lbl) {
                    if (
                        node.getChildren() != null && node.getChildren().size() > 0
                    ) {
                        // The label name is the first child. An expression is evaluated with a
                        // fresh FlagState while the map is built, and a literal string is used
                        // directly; a name that does not come out as a non-null string is not
                        // registered.
                        CObject m_param = (CObject) node.getChildren().get(0);
                        if (m_param instanceof ParseResult) {
                            CObject m_label = evaluate(
                                (ParseResult) m_param,
                                FlagState.create()
                            );
                            if (
                                MCObject.isString(m_label.getValue()) && ((MCString) m_label.getValue()).getString() != null
                            ) {
                                ArrayList m_desc = new ArrayList<>(Arrays.asList(new Integer[] { i, blocks }));
                                // A name used twice keeps the later Lbl, since put replaces the
                                // earlier entry. Lbl A at position 5 inside one While gives A
                                // mapped to [5, 1].
                                pr.attributes.put(((MCString) m_label.getValue()).getString(), m_desc);
                            }
                        } else if (m_param.getValue() instanceof MCString) {
                            MCString m_labelParam =
                                (MCString) m_param.getValue();
                            ArrayList m_desc = new ArrayList<>(Arrays.asList(new Integer[] { i, blocks }));
                            if (m_labelParam.getString() != null) pr.attributes.put(m_labelParam.getString(), m_desc);
                        }
                    }
                } else if (
                    m_token.desc == CTokenDesc.CTk_PR_Then ||
                    m_token.desc == CTokenDesc.CTk_PR_ForLoop ||
                    m_token.desc == CTokenDesc.CTk_PR_While ||
                    m_token.desc == CTokenDesc.CTk_PR_Repeat
                ) {
                    blocks += 1;
                } else if (m_token.desc == CTokenDesc.CTk_PR_End) {
                    blocks -= 1;
                }
            }
        }
    }

    protected String getStringArg(
        ExprNode cmd,
        ParseResult pr,
        FlagState st
    ) {
        // Shorthand for reading the first argument as a string, with the same error handling as
        // getStringArgAt.
        return getStringArgAt(0, cmd, pr, st);
    }

    /**
     * Evaluates a command's last argument and accepts it only as a real value. On failure it
     * records the error on pr and returns null; when getArgumentResult yields nothing, null is
     * returned without recording anything here.
     */
    protected ErrorValue evaluateConditionArg(
        ExprNode cmd,
        ParseResult pr,
        FlagState st,
        Object pc
    ) {
        ParseResult param = getArgumentResult(
            cmd.getChildren().size() - 1,
            cmd,
            pr
        );
        if (param == null) return null;
        ErrorValue result = evaluate(
            param,
            st
        );
        // The evaluation's own condition is copied to pr at the command token, so the walk stops
        // with it.
        if (result.condition != SUCCESS) {
            if (debugLog) {
                logWithInt(
                    "*Core [%@] Operator Error %d At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    result.condition.getCode(),
                    cmd.token.text
                );
            }
            pr.setErrorToken(result.condition, cmd.token);
            return null;
        }
        // A value for which isReal() is false is rejected as a data type error.
        if (!result.getValue().isReal()) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error DATA TYPE At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    cmd.token.text
                );
            }
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, cmd.token);
            return null;
        }
        return result;
    }

    /**
     * Same checks as evaluateConditionArg, applied to the argument at m_idx instead of the last
     * one.
     */
    protected ErrorValue evaluateRealArg(
        int m_idx,
        ExprNode cmd,
        ParseResult pr,
        FlagState st,
        Object pc
    ) {
        ParseResult param = getArgumentResult(m_idx, cmd, pr);
        if (param == null) return null;
        ErrorValue result = evaluate(
            param,
            st
        );
        if (result.condition != SUCCESS) {
            if (debugLog) {
                logWithInt(
                    "*Core [%@] Operator Error %d At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    result.condition.getCode(),
                    cmd.token.text
                );
            }
            pr.setErrorToken(result.condition, cmd.token);
            return null;
        }
        if (!result.getValue().isReal()) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error DATA TYPE At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    cmd.token.text
                );
            }
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, cmd.token);
            return null;
        }
        return result;
    }

    /**
     * Returns the argument at m_paramIdx as a Java string, evaluating it first when it is an
     * expression. A missing index or a value that is not a string records a syntax error and
     * returns null.
     */
    protected String getStringArgAt(
        int m_paramIdx,
        ExprNode cmd,
        ParseResult pr,
        FlagState st
    ) {
        String result;
        // Rejects a null command, one with no arguments, or an index outside 0 to size-1.
        if (
            cmd == null ||
            cmd.getChildren().size() <= 0 ||
            m_paramIdx < 0 ||
            cmd.getChildren().size() <= m_paramIdx
        ) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    cmd.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, cmd.token);
            return null;
        }
        CObject m_param = (CObject) cmd.getChildren().get(m_paramIdx);
        // Expression arguments are evaluated with the caller's FlagState, so they see the
        // program's current variable values.
        if (m_param instanceof ParseResult) {
            CObject eval = evaluate(
                (ParseResult) m_param,
                st
            );
            if (MCObject.isString(eval.getValue())) {
                result =
                    ((MCString) eval.getValue()).getString();
            } else {
                result = null;
            }
        } else if (
            MCObject.isString(m_param.getValue())
        ) {
            result =
                ((MCString) m_param.getValue()).getString();
        } else {
            result = null;
        }
        if (result == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    cmd.token.text
                );
            }
            // An earlier recorded condition is kept rather than overwritten by the syntax error.
            if (pr.errorInfo.condition == SUCCESS) {
                pr.setErrorToken(ERROR_SYNTAX, cmd.token);
            }
            return null;
        }
        return result;
    }

    /**
     * Removes and returns the oldest queued input, or null when none is queued. It synchronizes on
     * this like pushInput, so inputs pushed from another thread are taken in the order they were
     * added.
     */
    public OperandSlot pollInput() {
        synchronized (this) {
            if (operandSlots != null && operandSlots.size() > 0) {
                OperandSlot result = operandSlots.get(0);
                operandSlots.remove(0);
                return result;
            }
            return null;
        }
    }

    /**
     * Queues input for the next wait in awaitInputToVariable, handleMenu or handlePause; the list
     * is created on first use.
     */
    public void pushInput(OperandSlot task) {
        synchronized (this) {
            if (operandSlots == null)
                operandSlots = new ArrayList<>();
            operandSlots.add(task);
        }
    }

    /**
     * Blocks the interpreting thread until a queued input parses, evaluates and fits the variable,
     * then stores it there and returns. Failed inputs are reported through sendError and the wait
     * goes on.
     */
    protected void awaitInputToVariable(
        VariableObject var,
        ParsedExpression prgm,
        FlagState st,
        Object m_state
    ) {
        while (true) {
            OperandSlot m_task = pollInput();
            // isRunning() is checked after polling, so a task taken in the same pass is dropped
            // when this returns.
            if (isRunning()) return;
            if (m_task != null) {
                ExpressionEditor m_source = m_task.node;
                // Tasks with null or empty source text are discarded without an error, and the
                // loop sleeps before polling again.
                if (
                    m_source != null &&
                    m_source.getSourceText() != null &&
                    m_task.node.getSourceText().length() > 0
                ) {
                    ExpressionEditor pc = m_task.node;
                    Object m_ops = prgm.tag;
                    // The program's tag supplies the parse options only when it is a ParseOptions;
                    // otherwise null is passed.
                    if (!(m_ops instanceof ParseOptions)) m_ops = null;
                    ParseResult pr = createObjectFrom(
                        pc,
                        (ParseOptions) m_ops
                    );
                    ErrorInfo m_info = pr.errorInfo;
                    if (m_info.condition != SUCCESS) {
                        sendError(m_info.condition, m_task, m_info);
                        continue;
                    }
                    ErrorValue result = evaluate(
                        pr,
                        st
                    );
                    if (result.condition != SUCCESS) {
                        sendError(result.condition, m_task, pr.errorInfo);
                        continue;
                    }

                    // A variable marked userDefined keeps its kind: a value for which isSameKind
                    // with the current value is false is rejected with a data type error, and the
                    // wait continues.
                    if (
                        var.userDefined &&
                        !MCObject.isSameKind(var.getValue(), result.getValue())
                    ) {
                        sendError(
                            CUtility.ErrorCondition.TI_ERROR_DATA_TYPE,
                            m_task,
                            null
                        );
                        continue;
                    }
                    // store the entered value into the variable
                    evalAssign(
                        ExprNode.createNode(
                            Token.create(
                                null,
                                CTokenType.CTkType_Final2SideOp,
                                CTokenDesc.CTk_FO_Store,
                                IntPoint.of(0, 1)
                            ),
                            new ArrayList<>(
                                Arrays.asList(new CObject[] { result, var })
                            ),
                            new CObject(MCObject.ofComplex(Complex.NAN), true)
                        ),
                        prgm,
                        st,
                        m_state
                    );
                    // The program view is refreshed on the main thread after the store, but only
                    // when a listener is attached.
                    if (getListener() != null) {
                        MainThreadRunner.runOnMainThread(
                            new Runnable() {
                                public void run() {
                                    notifyProgramUpdate(prgm);
                                }
                            },
                            true
                        );
                    }
                    return;
                }
            }
            try {
                // The loop polls every getLastValue() seconds, so a scale of 0.1 waits 100 ms per
                // round. The cast truncates, so 0.0005 gives 0 ms.
                Thread.sleep((long) (getLastValue() * 1000));
            } catch (InterruptedException e) {
                // An interrupt is printed and the wait continues; it does not end the loop.
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the listener directly and assumes one is set; callers check getListener() and post to
     * the main thread first.
     */
    protected void notifyProgramUpdate(ParsedExpression prgm) {
        getListener().onStep(prgm, this);
    }

    /**
     * Runs a program as one more nested level. It prepares the tables, walks all nodes from
     * position 0, restores the name it replaced, and returns the outcome wrapped in an ErrorValue
     * whose payload is the program.
     */
    public ErrorValue runProgram(
        ParseResult prgm,
        FlagState stateIn
    ) {
        setEchoDisabled(true);
        // The depth is raised for the run and lowered by the same amount after it;
        // handleCallProgram refuses to nest when getRunState() exceeds 16.
        setDepth(getRunState() + 1);
        ParsedExpression prgm2 =
            prgm instanceof ParsedExpression ? (ParsedExpression) prgm : null;
        // Only a ParsedExpression carries the tables the flow commands need; anything else fails
        // with a syntax error at position 0.
        if (prgm2 == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    prgm.name
                );
            }
            prgm.setError(ERROR_SYNTAX, 0);
            return new ErrorValue(
                prgm.errorInfo.condition,
                prgm.errorInfo.errorStart
            );
        }
        String curr = getCurrentName();
        setLastMessage(prgm.name);
        prgm.errorInfo.reset();
        // offsets starts as the identity map, position i to i, with ten spare slots; an existing
        // map is kept.
        if (prgm2.offsets == null) {
            prgm2.offsets = new int[prgm.nodes.size() + 10];
            for (int i = 0; i < prgm.nodes.size(); ++i) {
                prgm2.offsets[i] = i;
            }
        }
        // Both tables must exist before the walk, because handleGoto, handleMenu and the block
        // handlers index prgm.attributes and prgm.tokens directly. Each is built only once per
        // program.
        buildLabelMap(prgm2);
        buildJumpTable(prgm2);
        MutableInt m_console = new MutableInt(0);
        // The instruction pointer starts at 0. It is registered with errorInfo for the duration of
        // the run and unregistered with null afterwards.
        prgm.errorInfo.updateCounter(m_console);
        // An end of -1 and a descLimit of 0 let the walk run to the end of the program unless a
        // command stops it.
        CObject result = executeTokens(
            prgm,
            m_console,
            -1,
            0,
            stateIn == null ? FlagState.create() : stateIn
        );
        // When isRunning() is true on return, the result's value becomes the string Stop, so
        // callers receive that instead of the last value.
        if (isRunning() && result != null) {
            result.setValue(new MCString("Stop"));
        }
        prgm.errorInfo.updateCounter(null);
        // Restores the value saved from getCurrentName() before the run, replacing the program name set
        // at the start.
        setLastMessage(curr);
        setDepth(getRunState() - 1);
        // A plain result is wrapped, while an ErrorValue passes through with its condition.
        ErrorValue error = result instanceof ErrorValue
                              ? (ErrorValue) result
                              : new ErrorValue(result);
        error.payload = prgm;
        return error;
    }

    /**
     * Forwards to the listener's onBegin and has the same precondition as notifyProgramUpdate.
     */
    protected void notifyMenuUpdate(ParsedExpression prgm) {
        getListener().onBegin(prgm, this);
    }

    /**
     * Returns offset, moved past one end-of-expression mark if one sits there; out-of-range
     * offsets come back unchanged. Callers usually subtract one because executeTokens advances
     * after each handler: with a command at 4 and its mark at 5, skipEndExpMark(5) is 6, stored as
     * 5, and the walk resumes at 6.
     */
    protected int skipEndExpMark(int offset, ParseResult pr) {
        if (offset >= pr.nodes.size()) return offset;
        Token token = pr.nodes.get(offset).token;
        return token.type == CTokenType.CTkType_Mark && token.desc == CTokenDesc.CTk_Mk_EndExp
            ? offset + 1
            : offset;
    }

    /**
     * Forwards to the listener's onResult; sendOutput calls this only on the main thread and with
     * a listener set.
     */
    protected void notifyOutput(EvalResult output) {
        getListener().onResult(output, this);
    }

    /**
     * Forwards to the listener's onEnd; runStandalone posts it to the main thread after the run.
     */
    protected void notifyProgramEnd(ParsedExpression prgm) {
        getListener().onEnd(prgm, this);
    }

    /**
     * Forwards to the listener's onError; runStandalone posts it to the main thread before the run
     * starts.
     */
    protected void notifyProgramStart(ParsedExpression prgm) {
        getListener().onError(prgm, this);
    }

    /**
     * Emits a None output with hasValue set, tied to this node, and returns the node's own result
     * unchanged.
     */
    public Object handleNone(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputNone;
        output.node = pc;
        output.hasValue = true;
        sendOutput(output);
        return pc.result;
    }

    public Object handleTblInput(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        // Only an existing TblInput variable that holds a list is reset to an empty list; in every
        // other case nothing changes.
        VariableObject pm_state = findVariable("TblInput");
        if (pm_state == null) return pc.result;
        if (!(pm_state.getValue() instanceof MCList)) return pc.result;
        pm_state.setValue(new MCList());
        return pc.result;
    }

    public Object handleDisp(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        // With no arguments a Home output is sent instead of values.
        if (pc.getChildren().size() <= 0) {
            EvalResult output = new EvalResult();
            output.outputType = PCOutputType.PCOutputHome;
            sendOutput(output);
            return null;
        }

        // Arguments are shown in order. On the first failure the earlier ones have already been
        // sent and the rest are not evaluated.
        for (int i = 0; i < pc.getChildren().size(); ++i) {
            ErrorValue result = resolveOperand(
                i,
                pc,
                pr,
                st,
                state
            );
            // A null operand counts as a syntax error unless a more specific condition was already
            // recorded.
            if (result == null) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error SYNTAX At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                if (pr.errorInfo.condition == SUCCESS) {
                    pr.setErrorToken(ERROR_SYNTAX, pc.token);
                }
                return null;
            } else if (result.condition == SUCCESS) {
                sendResult(result);
            } else {
                if (debugLog) {
                    logWithInt(
                        "*Core [%@] Error %d At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        result.condition.getCode(),
                        pc.token.text
                    );
                }
                if (pr.errorInfo.condition == SUCCESS) {
                    pr.setErrorToken(result.condition, pc.token);
                }
                return null;
            }
        }

        return null;
    }

    /**
     * Sends a bare Graph output; the command's arguments are not read.
     */
    public Object handleGraph(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputGraph;
        sendOutput(output);
        return null;
    }

    /**
     * Sends a bare Table output; the command's arguments are not read.
     */
    public Object handleTable(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputTable;
        sendOutput(output);
        return null;
    }

    /**
     * Leaves a block from its head: it jumps past the position recorded as the head's end and the
     * mark after it, and lowers errorInfo.code to the depth outside the block. For an Else at 6
     * whose End is at 10, with a mark at 11, the next node run is 12.
     */
    public Object handleLoopEnd(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm = pr instanceof ParsedExpression ? (ParsedExpression) pr : null;
        // Without a jump table nothing happens and the walk continues with the next token.
        if (prgm == null) return null;
        pr.errorInfo.code =
            prgm.tokens.get(ip.value).length - 1;
        ip.value = prgm.tokens.get(ip.value).end;
        ip.value = skipEndExpMark(ip.value + 1, pr) - 1;
        return null;
    }

    /**
     * Runs at a For block's End. It adds the step to the loop variable and sends execution back to
     * the For head, whose check decides whether to repeat; ip is on the End, and the End's start
     * is the head.
     */
    public Object handleForLoop(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression rgm2 = pr instanceof ParsedExpression ? (ParsedExpression) pr : null;
        if (rgm2 == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }

        TokenLocation prgm = rgm2.tokens.get(ip.value);
        ExprNode rgm = pr.nodes.get(prgm.start);
        // The head must have three or four arguments: variable, start, end and an optional step.
        if (
            rgm.getChildren().size() != 3 && rgm.getChildren().size() != 4
        ) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    rgm.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, rgm.token);
            return null;
        }

        CObject varC = (CObject) rgm.getChildren().get(0);
        if (!(varC instanceof VariableObject)) {
            Token m_varCToken = rgm.token;
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    (varC instanceof Token ? (Token) varC : m_varCToken).text
                );
            }
            if (pr.errorInfo.condition == SUCCESS) {
                pr.setErrorToken(
                    ERROR_SYNTAX,
                    varC instanceof Token ?
                              (Token) varC :
                              m_varCToken
                );
            }
            return null;
        }

        // The step defaults to 1, is evaluated again on every pass, and only its real part is
        // used.
        double num = 1.0;
        if (rgm.getChildren().size() == 4) {
            CObject param = evaluateRealArg(
                3,
                rgm,
                pr,
                st,
                state
            );
            if (param == null) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error SYNTAX At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        rgm.token.text
                    );
                }
                if (pr.errorInfo.condition == SUCCESS) {
                    pr.setErrorToken(ERROR_SYNTAX, rgm.token);
                }
                return null;
            }
            if (!param.getValue().isRealValue()) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error DATA TYPE At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        rgm.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, rgm.token);
                return null;
            }
            num =
                param.getValue().Number.getRealPart();
        }
        // Only the real part is incremented and the imaginary part is reset to 0; a counter at 3
        // with step 2 becomes 5.
        varC.getValue().setNumber(new Complex(varC.getValue().Number.getRealPart() + num, 0.0));
        prgm = rgm2.tokens.get(ip.value);
        // Stored as the head's position minus one, so the walk's increment re-runs the For head.
        ip.value = prgm.start - 1;
        // The depth is set to its value inside the loop; the head's check lowers it again when the
        // loop ends.
        pr.errorInfo.code = prgm.length;
        return null;
    }

    /**
     * Assigns a copy of the second argument to the variable in the first and returns the evaluated
     * value. It accepts the same three- or four-argument shape as a For head.
     */
    public Object handleStore(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        if (
            pc.getChildren().size() != 3 && pc.getChildren().size() != 4
        ) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }
        CObject prgm = (CObject) pc.getChildren().get(0);
        if (!(prgm instanceof VariableObject)) {
            Token m_varCToken = pc.token;
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    (prgm instanceof Token ? (Token) prgm : m_varCToken).text
                );
            }
            pr.setErrorToken(
                ERROR_SYNTAX,
                prgm instanceof Token ? (Token) prgm : m_varCToken
            );
            return null;
        }

        // Only the second argument is evaluated; the third and fourth are not read here.
        CObject end = evaluateRealArg(
            1,
            pc,
            pr,
            st,
            state
        );
        if (end == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        if (!end.getValue().isRealValue()) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error DATA TYPE At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, pc.token);
            return null;
        }

        // A clone is stored rather than the evaluated object itself; if cloning fails, the
        // exception is printed and the variable keeps its old value.
        try {
            prgm.setValue(end.getValue().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return end;
    }

    /**
     * Checks a For head each time the walk reaches it. It evaluates the step and the end value,
     * compares the variable against the end, and either enters the body or skips past the block's
     * End; it does not assign the start value.
     */
    public Object handleForStart(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;
        if (
            pc.getChildren().size() != 3 && pc.getChildren().size() != 4
        ) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        CObject varC = (CObject) pc.getChildren().get(0);
        if (!(varC instanceof VariableObject)) {
            Token m_varCToken = pc.token;
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    (varC instanceof Token ? (Token) varC : m_varCToken).text
                );
            }
            pr.setErrorToken(
                ERROR_SYNTAX,
                varC instanceof Token ?
                          (Token) varC :
                          m_varCToken
            );
            return null;
        }

        // A step of 0 counts as non-negative, so the body is entered while the variable is at most
        // the end value.
        double num = 1.0;
        if (pc.getChildren().size() == 4) {
            CObject param = evaluateRealArg(
                3,
                pc,
                pr,
                st,
                state
            );
            if (param == null) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error SYNTAX At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                if (pr.errorInfo.condition == SUCCESS) {
                    pr.setErrorToken(ERROR_SYNTAX, pc.token);
                }
                return null;
            }
            if (!param.getValue().isRealValue()) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error DATA TYPE At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, pc.token);
                return null;
            }
            num =
                param.getValue().Number.getRealPart();
        }
        // The end value is the third argument and must be real.
        CObject pm_state = evaluateRealArg(2, pc, pr, st, state);
        if (pm_state == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            if (pr.errorInfo.condition == SUCCESS) {
                pr.setErrorToken(ERROR_SYNTAX, pc.token);
            }
            return null;
        }
        if (!pm_state.getValue().isRealValue()) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error DATA TYPE At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, pc.token);
            return null;
        }

        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }
        TokenLocation prgm2 = prgm.tokens.get(ip.value);
        // enter the body while the counter has not passed the end value in the step's direction
        if (
            (num >= 0.0 && varC.getValue().Number.getRealPart() <= pm_state.getValue().Number.getRealPart()) ||
            (num < 0.0 && varC.getValue().Number.getRealPart() >= pm_state.getValue().Number.getRealPart())
        ) {
            ip.value = skipEndExpMark(ip.value + 1, pr) - 1;
            pr.errorInfo.code = prgm2.length;
        } else {
            // Skipping resumes after the End and its mark with one level less. With the variable
            // at 5, end 1 and step -2, the body runs for 5, 3 and 1 and is skipped at -1.
            ip.value = skipEndExpMark(prgm2.end + 1, pr) - 1;
            pr.errorInfo.code = prgm2.length - 1;
        }
        return varC;
    }

    /**
     * Jumps to a label in the program's label map. ip becomes the Lbl node's position, so the walk
     * resumes with the token after it, and errorInfo.code becomes the block depth recorded for the
     * label.
     */
    public Object handleGoto(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;

        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }
        String m_labelName = getStringArg(pc, pr, st);
        // A missing or non-string name has already been recorded as an error by getStringArg.
        if (m_labelName == null) {
            return null;
        }
        ArrayList prgm2 =
            (ArrayList) prgm.attributes.get(m_labelName);
        if (prgm2 != null && prgm2.size() >= 1) {
            // An entry whose first element is not a number is ignored, with neither a jump nor an
            // error.
            if (prgm2.get(0) instanceof Number) {
                ip.value = ((Number) prgm2.get(0)).intValue();
                if (prgm2.size() > 1) {
                    pr.errorInfo.code = ((Number) prgm2.get(1)).intValue();
                }
            }
            return null;
        }
        if (debugLog) {
            logWithStrings(
                "*Core [%@] Error LABEL At Token %@",
                new Object() {
                }.getClass().getEnclosingMethod().getName(),
                pc.token.text
            );
        }
        pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_LABEL, pc.token);
        return null;
    }

    /**
     * Evaluates two or three real arguments, truncates each to an int and passes the list to the
     * listener's onResult; nothing is sent when no listener is set.
     */
    public Object handleSetWindow(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        // Fewer than two or more than three arguments is an argument error.
        if (
            pc.getChildren().size() <= 1 ||
            3 < pc.getChildren().size()
        ) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error ARGUMENT At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, pc.token);
            return null;
        }
        ArrayList<Integer> m_c = new ArrayList<>(3);
        for (int i = 0; i < pc.getChildren().size(); ++i) {
            CObject param = evaluateRealArg(i, pc, pr, st, state);
            if (param == null) {
                return null;
            }
            if (!param.getValue().isRealValue()) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error DATA TYPE At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, pc.token);
                return null;
            }
            // The cast truncates toward zero: 2.9 becomes 2 and -1.5 becomes -1.
            m_c.add(
                Integer.valueOf(
                    (int) param.getValue().Number.getRealPart()
                )
            );
        }
        // The listener field is used directly, and the call is made on the calling thread rather
        // than posted to the main thread.
        if (listener != null) {
            listener.onResult(m_c);
        }
        return null;
    }

    /**
     * Steps a variable by one, up for ISCheck and down for any other description, then skips the
     * next command when the new value has passed the limit.
     */
    public Object handleIncDec(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        if (pc == null || pc.getChildren().size() != 2) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        CObject v = (CObject) pc.getChildren().get(0);
        if (!(v instanceof VariableObject)) {
            Token m_varCToken = pc.token;
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    (v instanceof Token ? (Token) v : m_varCToken).text
                );
            }
            if (pr.errorInfo.condition == SUCCESS) {
                pr.setErrorToken(
                    ERROR_SYNTAX,
                    v instanceof Token ?
                              (Token) v :
                              m_varCToken
                );
            }
            return null;
        }

        CObject num = evaluateRealArg(
            1,
            pc,
            pr,
            st,
            state
        );
        if (num == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            if (pr.errorInfo.condition == SUCCESS) {
                pr.setErrorToken(ERROR_SYNTAX, pc.token);
            }
            return null;
        }
        // Both values must be real; otherwise a data type error is recorded and the variable is
        // left unchanged.
        if (
            v.getValue().isRealValue() &&
            num.getValue().isRealValue()
        ) {
            // The limit is evaluated before the step. With ISCheck and limit 5, a variable at 4
            // becomes 5, which is not above 5, so the next command runs; from 5 it becomes 6 and
            // the next command is skipped.
            v.getValue().setNumber(new Complex(v.getValue().Number.getRealPart() + (pc.token.desc == CTokenDesc.CTk_PR_ISCheck ? 1 : -1), 0.0));
            // skip the next command once the limit has been passed
            if (
                (pc.token.desc == CTokenDesc.CTk_PR_ISCheck && v.getValue().Number.getRealPart() > num.getValue().Number.getRealPart()) ||
                (pc.token.desc == CTokenDesc.CTk_PR_DSCheck && v.getValue().Number.getRealPart() < num.getValue().Number.getRealPart())
            ) {
                // Skipping moves past this command's mark and then over one command, stopping
                // early at an Else or End at the same level; the walk's increment then moves past
                // the token where the scan stopped.
                ip.value = skipEndExpMark(ip.value + 1, pr);
                findBlockEnd(pr, ip, 1, CTokenDesc.CTk_PR_Else.ordinal(), st);
            }
            return v;
        }
        if (debugLog) {
            logWithStrings(
                "*Core [%@] Error DATA TYPE At Token %@",
                new Object() {
                }.getClass().getEnclosingMethod().getName(),
                pc.token.text
            );
        }
        if (pr.errorInfo.condition == SUCCESS) {
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, pc.token);
        }
        return null;
    }

    /**
     * Evaluates the condition and chooses the path. With a Then after the If's mark the whole
     * block runs or is skipped; without one, a false condition skips just the next command.
     */
    public Object handleIf(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        TokenLocation prgm2 = null;
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;

        // If takes exactly one argument, its condition.
        if (pc.getChildren().size() != 1) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        CObject param = evaluateConditionArg(pc, pr, st, state);
        if (param == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        // The token after the If's mark must exist, since either the Then or the guarded command
        // follows there.
        int pm_expr = skipEndExpMark(ip.value + 1, pr);
        if (pm_expr >= pr.nodes.size()) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        ExprNode bnf14 = pr.nodes.get(pm_expr);
        boolean tk = false;
        Token m_bnf1Token = bnf14.token;
        if (
            m_bnf1Token.type == CTokenType.CTkType_ProgStaticCmd &&
            m_bnf1Token.desc == CTokenDesc.CTk_PR_Then
        ) {
            // On a Then, ip moves onto it, so the jumps below use the Then's jump-table entry
            // rather than the If's.
            ip.value = pm_expr;
            ExprNode thenNode = pr.nodes.get(pm_expr);
            tk = true;
        }
        if (prgm != null) {
            prgm2 = prgm.tokens.get(ip.value);
        }
        // The depth is set to the Then's length whether or not the condition holds.
        if (tk) {
            pr.errorInfo.code = prgm2.length;
        }
        // A non-zero condition resumes at the first token after the If's or the Then's mark; with
        // If at 0, mark 1, Then 2 and mark 3, the body starts at 4.
        if (!param.getValue().isZero()) {
            ip.value = skipEndExpMark(ip.value + 1, pr) - 1;
        } else if (tk) {
            // A zero condition with Then resumes after the Then's end entry and its mark: the Else
            // body when there is one (Else at 6, mark 7, body at 8), otherwise the token after the
            // End.
            ip.value = skipEndExpMark(prgm2.end + 1, pr) - 1;
        } else {
            // without Then a false condition skips only the next command
            ip.value = skipEndExpMark(ip.value + 1, pr);
            // findBlockEnd then stops on the guarded command's mark, or earlier on an Else or End
            // at the same level, and the walk's increment moves past it.
            findBlockEnd(
                pr,
                ip,
                tk ? -1 : 1,
                CTokenDesc.CTk_PR_Else.ordinal(),
                st
            );
        }
        return param;
    }

    /**
     * Shows a prompt, waits for one input that fits the variable in the last argument, and returns
     * that variable.
     */
    public Object handleInput(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;

        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }

        if (
            pc.getChildren().size() != 1 && pc.getChildren().size() != 2
        ) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        // With two arguments the first is the prompt text; a prompt that is not a string falls
        // back to the default ? prompt.
        if (pc.getChildren().size() == 2) {
            String m_msg = getStringArg(pc, pr, st);
            if (m_msg != null) {
                sendString(m_msg, pc);
            } else {
                sendString("? ", pc);
            }
        } else {
            sendString("? ", pc);
        }

        // The target is always the last argument, so the one- and two-argument forms both read the
        // variable from that position.
        VariableObject m_target = getVariableArg(
            pc.getChildren().size() - 1,
            pc,
            pr,
            st
        );
        if (m_target == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error UNDEFINED At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, pc.token);
            return null;
        }

        // The silent flag is held only while waiting for input.
        setSilent(true);
        awaitInputToVariable(m_target, prgm, st, state);
        setSilent(false);
        return m_target;
    }

    /**
     * Shows a menu built from a title and item/label pairs, waits for a choice and jumps to the
     * chosen label as handleGoto does. Cancelling or stopping continues after the Menu command.
     */
    public Object handleMenu(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        final ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;

        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }

        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputMenu;
        String name = getStringArgAt(0, pc, pr, st);
        if (name == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error DATA TYPE At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, pc.token);
            return null;
        }

        // arguments are: title, then pairs of item text and target label
        ArrayList<String> ans = new ArrayList<>();
        // Item texts sit at odd indices 1, 3, 5 and so on; the label after each item is read only
        // once that item is chosen.
        for (
            int _m_i = 1;
            _m_i < pc.getChildren().size();
            _m_i += 2
        ) {
            String item = getStringArgAt(
                _m_i,
                pc,
                pr,
                st
            );
            if (item == null) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error DATA TYPE At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, pc.token);
                return null;
            }
            ans.add(item);
        }

        output.text = name;
        output.messages = ans;
        sendOutput(output);
        // The trace flag is held while waiting for the choice.
        setTrace(true);
        int fn;
        while (true) {
            OperandSlot m_i = pollInput();
            boolean stopped = isRunning();
            fn = -1;
            if (stopped) {
                fn = 0;
                break;
            }
            // With nothing queued the loop sleeps getLastValue() seconds before polling again; an
            // interrupt is printed and ignored.
            if (m_i == null) {
                try {
                    Thread.sleep((long) (getLastValue() * 1000));
                    continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            // A count of 0 is ignored and polling goes on.
            if (m_i.count == 0) {
                continue;
            }
            // Valid choices run from 1 to the number of complete pairs; Menu(T, A, L1, B, L2) has
            // 5 arguments, so (5-1)/2 gives 2 rows.
            int menuRows = (pc.getChildren().size() - 1) / 2;
            int choice = m_i.count;
            if (1 <= choice && choice <= menuRows) {
                fn = choice;
                break;
            }
            // A count of -1 cancels with fn still -1. Other counts, such as 3 for a two-row menu,
            // are dropped and the wait continues.
            if (m_i.count == -1) {
                break;
            }
        }
        setTrace(false);
        // Once the wait ends, whatever the outcome, the listener is told on the main thread.
        if (getListener() != null) {
            MainThreadRunner.runOnMainThread(
                new Runnable() {
                    public void run() {
                        notifyMenuUpdate(prgm);
                    }
                },
                true
            );
        }
        // A cancel or a stop leaves ip unchanged, so execution continues after the Menu.
        if (fn <= 0) {
            return null;
        }
        // Choice n reads the label at index 2n, so choice 2 reads argument 4, L2.
        String label = getStringArgAt(
            (fn - 1) * 2 + 2,
            pc,
            pr,
            st
        );
        if (label == null) {
            return null;
        }
        // The label lookup and jump match handleGoto, including restoring the label's recorded
        // depth.
        ArrayList target =
            (ArrayList) prgm.attributes.get(label);
        if (target != null && target.size() >= 1) {
            if (target.get(0) instanceof Number) {
                ip.value = ((Number) target.get(0)).intValue();
                if (target.size() > 1) {
                    pr.errorInfo.code = ((Number) target.get(1)).intValue();
                }
            }
            return null;
        }
        if (debugLog) {
            logWithStrings(
                "*Core [%@] Error LABEL At Token %@",
                new Object() {
                }.getClass().getEnclosingMethod().getName(),
                pc.token.text
            );
        }
        pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_LABEL, pc.token);
        return null;
    }

    /**
     * Outputs a value, plainly with one argument or placed at a position with three. With three,
     * the first two real arguments give the position and the third is the value.
     */
    public Object handlePlotPoint(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        if (
            pc.getChildren().size() != 1 && pc.getChildren().size() != 3
        ) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        if (pc.getChildren().size() == 3) {
            CObject param1 = evaluateRealArg(
                0,
                pc,
                pr,
                st,
                state
            );
            if (param1 == null) {
                return null;
            }

            CObject param2 = evaluateRealArg(
                1,
                pc,
                pr,
                st,
                state
            );
            if (param2 == null) {
                return null;
            }

            ErrorValue result = resolveOperand(
                2,
                pc,
                pr,
                st,
                state
            );
            // The first argument is sent as y and the second as x. The value is sent even when it
            // carries an error condition, since sendResultAt passes an ErrorValue through
            // unchanged.
            sendResultAt(
                result,
                param2.getValue().Number.getRealPart(),
                param1.getValue().Number.getRealPart(),
                pc
            );
            return result;
        }

        ErrorValue result = resolveOperand(
            0,
            pc,
            pr,
            st,
            state
        );
        sendResult(result);
        return result;
    }

    /**
     * Registers the whole current program under the given name in bindings, replacing any
     * earlier entry, so a later call by that name runs this program.
     */
    public Object handleDefine(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;

        // A missing or non-string name stops here, with the error already recorded.
        String label = getStringArg(pc, pr, st);
        if (label == null) {
            return null;
        }

        bindings.put(label, pr);
        return pc.result;
    }

    /**
     * Optionally displays its arguments through handleDisp, then blocks until a queued input
     * labelled ENTER arrives or isRunning() turns true.
     */
    public Object handlePause(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        // The verbose flag is held for the whole pause.
        setVerbose(true);
        if (pc.getChildren().size() > 0) {
            // A display error is recorded on pr but does not cancel the pause; the walk sees it
            // after the pause ends.
            handleDisp(pc, pr, ip, h_end, st, state);
        }
        while (true) {
            OperandSlot m_task = pollInput();
            if (isRunning()) break;
            if (m_task != null) {
                String m_key = m_task.label;
                // Inputs with another label are dropped and the next one is polled at once; inputs
                // without a label fall through to the sleep.
                if (m_key != null) {
                    // The label is upper-cased before comparing, so enter and Enter also end the
                    // pause.
                    if (m_key.toUpperCase().equals("ENTER")) break;
                    continue;
                }
            }
            try {
                Thread.sleep((long) (getLastValue() * 1000));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setVerbose(false);
        return null;
    }

    /**
     * Runs a program by name. It looks in bindings first; otherwise it uses the source text
     * in functionsByName, loaded through loadCodeText when absent, then tokenized and parsed with the
     * caller's options. Parse failures return an ErrorValue whose payload names the program.
     */
    public Object handleCallProgram(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        String name = getStringArg(pc, pr, st);
        if (name == null) {
            return null;
        }
        ParseResult ex =
            (ParsedExpression) bindings.get(name);
        if (ex == null) {
            // loadCodeText is tried only when functionsByName lacks the name, and the lookup is
            // repeated afterwards to see whether the entry was filled.
            if (functionsByName.get(name) == null) {
                loadCodeText(name);
            }
            if (functionsByName.get(name) == null) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error UNDEFINED At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, pc.token);
                return null;
            }
            ExpressionEditor e = (ExpressionEditor) functionsByName.get(name);
            if (e == null) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error UNDEFINED At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, pc.token);
                return null;
            }
            // The callee is tokenized and parsed with the caller's tag as its options, so it uses
            // the same parse settings.
            ParseContext cx = tokenize(
                e,
                (ParseOptions) pr.tag
            );
            if (cx.error.condition != SUCCESS) {
                if (debugLog) {
                    logWithInt(
                        "*Core [%@] Error %d At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        cx.error.condition.getCode(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(cx.error.condition, pc.token);
                // The error's payload is a new empty program whose only set field is the callee's
                // name.
                ErrorValue preErr = new ErrorValue(
                    cx.error.condition,
                    cx.error.errorStart
                );
                ((ParsedExpression) (preErr.payload = new ParsedExpression())).name = name;
                return preErr;
            }

            // Any exception from parsing becomes an undefined error at the call token.
            try {
                ex = (ParsedExpression) parseToObject(
                    cx,
                    (ParseOptions) pr.tag
                );
            } catch (Exception otherEx) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error UNDEFINED At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, pc.token);
                return null;
            }
            ex.name = name;
            // A parse error in the callee is recorded at the call token and returned with the
            // parsed program as payload.
            if (ex.errorInfo.condition != SUCCESS) {
                if (debugLog) {
                    logWithInt(
                        "*Core [%@] Error %d At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        ex.errorInfo.condition.getCode(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(ex.errorInfo.condition, pc.token);
                ErrorValue preErr = new ErrorValue(
                    ex.errorInfo.condition,
                    ex.errorInfo.errorStart
                );
                preErr.payload = ex;
                return preErr;
            }
        }

        // The value of isNormal() taken before the run is handed to setEchoDisabled after it.
        boolean tk = isNormal();
        ErrorValue result;
        if (isNormal()) {
            // nested call from a running program
            if (getRunState() > 16) {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error OVER FLOW At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                // More than 16 nested levels raise an overflow error at the call token instead of
                // running the callee.
                pr.setErrorToken(
                    CUtility.ErrorCondition.TI_ERROR_OVERFLOW,
                    pc.token
                );
                return null;
            }
            // A nested call runs with the caller's own FlagState object, so both share that state.
            result = runProgram(
                ex,
                st
            );
        } else {
            // When isNormal() is false the callee is started through runStandalone, which resets
            // the output log and mode flags first.
            result = runStandalone(ex, st);
        }
        setEchoDisabled(tk);
        // An error the callee ended with is raised again at the call token with the callee's name
        // as detail, which stops the caller's walk as well.
        if (ex.errorInfo.condition != SUCCESS) {
            if (debugLog) {
                logWithInt(
                    "*Core [%@] Error %d At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    ex.errorInfo.condition.getCode(),
                    pc.token.text
                );
            }
            pr.errorInfo.detail = name;
            pr.setErrorToken(
                ex.errorInfo.condition,
                pc.token
            );
        }
        return result;
    }

    /**
     * Asks for each argument variable in turn, showing its name followed by =? and waiting for an
     * accepted input before moving on; Prompt A, B sends A=? and then B=?.
     */
    public Object handlePrompt(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;
        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }

        if (pc.getChildren().size() <= 0) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        setSilent(true);
        for (int _m_i = 0; _m_i < pc.getChildren().size(); ++_m_i) {
            VariableObject var = getVariableArg(
                _m_i,
                pc,
                pr,
                st
            );
            if (var != null) {
                sendString(String.format("%s=? ", var.name), pc);
                awaitInputToVariable(var, prgm, st, state);
            } else {
                if (debugLog) {
                    logWithStrings(
                        "*Core [%@] Error UNDEFINED At Token %@",
                        new Object() {
                        }.getClass().getEnclosingMethod().getName(),
                        pc.token.text
                    );
                }
                pr.setErrorToken(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, pc.token);
                // An argument that is not a variable ends the prompting with an undefined error;
                // variables before it have already been filled.
                break;
            }
        }
        setSilent(false);
        return null;
    }

    /**
     * Enters the block headed by this command unconditionally. Its single argument is not
     * evaluated, the depth becomes the head's length, and the walk continues after the head's
     * mark.
     */
    public Object handleSkipBlock(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm2 =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;

        if (prgm2 == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }

        if (pc.getChildren().size() != 1) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        TokenLocation prgm = prgm2.tokens.get(ip.value);
        pr.errorInfo.code = prgm.length;
        ip.value = skipEndExpMark(ip.value + 1, pr) - 1;
        return null;
    }

    /**
     * Runs at a Repeat block's End and evaluates the Repeat head's condition. A zero value jumps
     * back to the head with the loop's depth; non-zero falls through past the End with one level
     * less.
     */
    public Object handleRepeatEnd(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;

        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }

        // ip is on the End, whose start is the Repeat head; the head's single argument is the
        // condition.
        TokenLocation bnf15 = prgm.tokens.get(ip.value);
        ExprNode it9 = pr.nodes.get(bnf15.start);
        if (it9.getChildren().size() != 1) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    it9.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, it9.token);
            return null;
        }

        // The condition is evaluated here at the End, after the body has run.
        int offset = bnf15.start;
        CObject param = evaluateConditionArg(it9, pr, st, state);
        if (param == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    it9.token.text
                );
            }
            if (pr.errorInfo.condition == SUCCESS) {
                pr.setErrorToken(ERROR_SYNTAX, it9.token);
            }
            return null;
        }
        if (param.getValue().isZero()) {
            // Stored as the head's position minus one, so the walk's increment re-runs the Repeat
            // head. Repeat X>3 with X at 1 evaluates to 0 and loops again.
            ip.value = offset - 1;
            pr.errorInfo.code = bnf15.length;
        } else {
            // ip stays on the End, so the walk moves on to the token after it.
            pr.errorInfo.code = bnf15.length - 1;
        }
        return param;
    }

    /**
     * Evaluates a While head's condition each time the walk reaches it; the block's End sends the
     * walk back here.
     */
    public Object handleWhileCheck(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        ParsedExpression prgm =
            pr instanceof ParsedExpression ? (ParsedExpression) pr : null;
        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return new ErrorValue(
                pr.errorInfo.condition,
                pr.errorInfo.errorStart
            );
        }

        if (pc.getChildren().size() != 1) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            pr.setErrorToken(ERROR_SYNTAX, pc.token);
            return null;
        }

        CObject param = evaluateConditionArg(pc, pr, st, state);
        if (param == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.token.text
                );
            }
            if (pr.errorInfo.condition == SUCCESS) {
                pr.setErrorToken(ERROR_SYNTAX, pc.token);
            }
            return null;
        }
        TokenLocation prgm2 = prgm.tokens.get(ip.value);
        // A non-zero value enters the body with the depth including this loop; for While at 0,
        // mark 1 and body at 2, the next token is 2.
        if (!param.getValue().isZero()) {
            ip.value = skipEndExpMark(ip.value + 1, pr) - 1;
            pr.errorInfo.code = prgm2.length;
        } else {
            // A zero value resumes after the End recorded as the head's end and its mark, one
            // level lower; with the End at 4 and a mark at 5, the next token is 6.
            ip.value = skipEndExpMark(prgm2.end + 1, pr) - 1;
            pr.errorInfo.code = prgm2.length - 1;
        }
        return param;
    }

    /**
     * Stores getState() as a real number in this node's result while the precise flag is set, then
     * clears the warning level to 0.
     */
    public Object handleCurrentTime(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        setPrecise(true);
        pc.result.setValue(MCObject.ofReal(getState()));
        setPrecise(false);
        setWarnLevel(0);
        return pc.result;
    }

    /**
     * Starts a top-level run. It resets the output log, depth and mode flags, announces the
     * program, runs it through runProgram, and clears the flags again.
     */
    public ErrorValue runStandalone(
        ParseResult pc,
        FlagState stateIn
    ) {
        // Returns null without running when isNormal() is true; handleCallProgram sends such calls
        // to runProgram instead.
        if (isNormal()) {
            return null;
        }

        outputLog = "";
        setDepth(0);
        setEchoDisabled(true);
        requestStop(false);
        setPrecise(false);
        setTrace(false);
        setVerbose(false);
        setSilent(false);
        final ParsedExpression prgm =
            pc instanceof ParsedExpression
                ? (ParsedExpression) pc
                : null;
        if (prgm == null) {
            if (debugLog) {
                logWithStrings(
                    "*Core [%@] PRGM == null Error SYNTAX At Token %@",
                    new Object() {
                    }.getClass().getEnclosingMethod().getName(),
                    pc.name
                );
            }
            pc.setError(ERROR_SYNTAX, 0);
            return new ErrorValue(
                pc.errorInfo.condition,
                pc.errorInfo.errorStart
            );
        }

        // Start and end notices go to the listener on the main thread, and only when one is set.
        if (getListener() != null) {
            MainThreadRunner.runOnMainThread(
                new Runnable() {
                    public void run() {
                        notifyProgramStart(prgm);
                    }
                },
                true
            );
        }
        // Before any program output, the log and listener receive a string of Prgm followed by the
        // program's name.
        EvalResult output = new EvalResult();
        output.outputType = PCOutputType.PCOutputString;
        output.hasValue = true;
        output.text = String.format("Prgm %s", pc.name);

        sendOutput(output);
        ErrorValue result = runProgram(
            pc,
            stateIn
        );
        if (getListener() != null) {
            MainThreadRunner.runOnMainThread(
                new Runnable() {
                    public void run() {
                        notifyProgramEnd(prgm);
                    }
                },
                true
            );
        }
        // Mode flags are cleared after the run whatever its outcome, since nothing between
        // runProgram and here returns early.
        setEchoDisabled(false);
        setPrecise(false);
        setTrace(false);
        setVerbose(false);
        setSilent(false);
        return result;
    }

    /**
     * Does nothing; the walk simply moves on to the next token.
     */
    public Object handleNoop(
        ExprNode pc,
        ParseResult pr,
        MutableInt ip,
        int h_end,
        FlagState st,
        Object state
    ) {
        return null;
    }
}
