/*
 * Provides the calculation core's value holder and the objects built on it: a base object pairing
 * an MCObject value with a token type, plus nested types for parse results, expression nodes,
 * error records, variables and a text editor. Variables route reads and writes through an optional
 * core variable and push each assignment on to a linked variable. The editor keeps text, a cursor
 * and a selection, and it moves the cursor a whole token at a time by asking the token set to read
 * table tokens around it. Its scanners walk argument lists character by character with a bracket
 * stack. The position collectors call those scanners repeatedly to gather the end of each argument
 * or group.
 */
package com.ralrotec.calculationcore;

import android.util.MutableBoolean;
import android.util.MutableInt;

import com.ralrotec.calculationcore.CTokenSet.CTokenDesc;
import com.ralrotec.calculationcore.CTokenSet.CTokenStatus;
import com.ralrotec.calculationcore.CTokenSet.CTokenType;
import com.ralrotec.calculationcore.CTokenSet.Token;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.IntPoint;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds one MCObject value and the token type it was produced as. Every nested type except
 * TokenLocation and ErrorInfo extends it and shares the value field.
 */
public class CObject extends MCBase implements Cloneable {
  @Override
  public CObject clone() throws CloneNotSupportedException {
    // super.clone already copies both fields. setValue is virtual, so on a subclass its override
    // runs on the copy. For a Variable the copy still shares the original's coreVar and
    // linkedVariable at this point, so the override writes the current number back to the core,
    // stores the value in the linked variable, and turns a null value into 0.0.
    CObject instance = (CObject) super.clone();
    instance.setValue(value);
    instance.type = this.type;

    return instance;
  }
  /**
   * Subclasses read and write this field directly when they need to bypass the getValue and
   * setValue overrides.
   */
  private MCObject value;
  public CTokenType type;

  public enum CVariableStatus {
    CVariable_Default,
    CVariable_System,
    CVariable_UserAwaiting,
    CVariable_UserDefined
  }

  public enum CVariableSaveMode {
    CVariableSave_Default,
    CVariableSave_NonSave,
    CVariableSave_NonNil
  }

  public MCObject getValue() {
    return value;
  }

  /**
   * Not overridden, so on a Variable this returns the stored field without the core-variable
   * refresh that getValue performs.
   */
  public MCObject getResult() {
    return value;
  }

  public void setValue(MCObject newValue) {
    value = newValue;
  }

  /**
   * No nested type overrides this. On a Variable it stores the value without the 0.0 default, the
   * core write or the link propagation, which is why Variable.setValue uses it for the linked
   * variable: propagation stops after one link.
   */
  public void setStoredValue(MCObject newValue) {
    value = newValue;
  }

  public CObject() {
    value = null;
    type = CTokenType.CTkType_None;
  }

  /**
   * dummy only chooses the type: true gives CTkType_Value and false leaves CTkType_None.
   */
  public CObject(MCObject inputValue, boolean dummy) {
    value = inputValue;
    type = dummy ? CTokenType.CTkType_Value : CTokenType.CTkType_None;
  }

  public static class TokenLocation {
    public int start;
    public int end;
    public int pos;
    public int length;
    public CTokenDesc desc = CTokenDesc.CTk_None;

    /**
     * Creates a zero-width location: start, end and pos all equal the given position, and length
     * stays 0.
     */
    public static TokenLocation ofPosition(int pos) {
      TokenLocation result = new TokenLocation();
      result.end = result.pos = result.start = pos;
      return result;
    }
  }

  /**
   * Outcome of a parse: the node list, an error record and the ready flag. In the shown code,
   * ready is set only by ParsedExpression's constructor.
   */
  public static class ParseResult extends CObject {
    public ParseContext context;
    public ArrayList<ExprNode> nodes = new ArrayList<>();
    protected boolean ready = false;
    protected ErrorInfo errorInfo = new ErrorInfo();
    public String name;
    public ExpressionEditor editor;
    public Object owner;
    public ArrayList<VariableObject> variables;
    public WeakReference<Object> weakOwner;
    public Object tag;
    public HashMap<Object, MCObject> bindings;

    public ErrorInfo getErrorInfo() {
      return errorInfo;
    }

    /**
     * Collects the text of each node token whose type and descriptor are both the variable kind.
     * The HashSet drops duplicates, so a name used twice is listed once, and the list order
     * follows the set rather than the expression.
     */
    public ArrayList getVariableNames() {
      HashSet<Object> variables = new HashSet<>();
      for (ExprNode node : nodes) {
        Token tk = node.token;
        if (tk.type == CTokenType.CTkType_Variable && tk.desc == CTokenDesc.CTk_Variable)
          variables.add(tk.text);
      }
      return new ArrayList<>(variables);
    }

    public boolean isReady() {
      return ready;
    }

    /**
     * index is a token index. It is kept as errorEnd, and errorStart becomes the character start
     * of that token. An index at or past the end falls back to the last token, so with three
     * tokens index 5 takes token 2's start. A negative index, a missing context or an empty token
     * list leaves errorStart unchanged.
     */
    public void setError(ErrorCondition condition, int index) {
      errorInfo.condition = condition;
      errorInfo.errorEnd = index;
      if (context != null && context.tokens != null) {
        if (index >= 0 && index < context.tokens.size())
          errorInfo.errorStart = context.tokens.get(index).span.getX();
        else if (index >= context.tokens.size() && !context.tokens.isEmpty())
          errorInfo.errorStart = context.tokens.get(context.tokens.size() - 1).span.getX();
      }
    }

    /**
     * Sets only the condition and the token's start; errorEnd and message keep their previous
     * values.
     */
    public void setErrorToken(ErrorCondition condition, Token token) {
      errorInfo.condition = condition;
      errorInfo.errorStart = token.span.getX();
    }

    public void setErrorMessage(ErrorCondition condition, Token atToken, String message) {
      errorInfo.condition = condition;
      errorInfo.errorStart = atToken.span.getX();
      errorInfo.message = message;
    }
  }

  public static class ParsedExpression extends ParseResult {
    public ArrayList<TokenLocation> tokens;
    public int[] offsets;
    public HashMap attributes;

    /**
     * Marks the result ready at construction. The constructor is package-private.
     */
    ParsedExpression() {
      super();
      ready = true;
    }
  }

  public static class ExprNode extends CObject {
    public Token token;
    private ArrayList<CObject> children;
    public CObject result;

    /**
     * Children are copied into a new list only when args has elements. Null or empty args leave
     * the field null until getChildren creates it, and later changes to args do not reach the
     * node.
     */
    public static ExprNode createNode(Token token, ArrayList args, CObject result) {
      ExprNode node = new ExprNode();
      node.token = token;
      if (args != null && args.size() > 0)
        node.children = new ArrayList<>(args);
      node.result = result;
      return node;
    }

    /**
     * Returns the live list, creating and storing an empty one on first use, so callers never see
     * null and can add children through the returned list.
     */
    public ArrayList<CObject> getChildren() {
      if (children != null)
        return children;
      children = new ArrayList<>();
      return children;
    }

    public void setChildren(ArrayList<CObject> newChildren) {
      children = newChildren;
    }
  }

  public static class ErrorInfo {
    public ErrorCondition condition;
    public ErrorCondition previousCondition;
    public int code;
    public String message;
    public String detail;
    public int errorStart;
    public int errorEnd;
    public int depth;

    /**
     * Starts from the reset state: success condition, code 0 and both positions at -1.
     */
    public ErrorInfo() {
      reset();
    }

    /**
     * Copies every field except message, so the target keeps its own message.
     */
    public void copyFrom(ErrorInfo copy) {
      this.condition = copy.condition;
      this.previousCondition = copy.previousCondition;
      this.code = copy.code;
      this.errorStart = copy.errorStart;
      this.errorEnd = copy.errorEnd;
      this.detail = copy.detail;
      this.depth = copy.depth;
    }

    /**
     * Restores the success state and the -1 positions but leaves message, detail and depth
     * untouched.
     */
    public void reset() {
      condition = previousCondition = CUtility.ErrorCondition.TI_SUCCESS;
      code = 0;
      errorStart = errorEnd = -1;
      setEnabled(false);
    }

    public synchronized void setEnabled(boolean enabled) {
    }

    public void updateCounter(MutableInt instCount) {
    }
  }

  /**
   * Holds the token list and error record for one parse. ParseResult.setError reads tokens from
   * here to turn a token index into a character position.
   */
  public static class ParseContext extends CObject {
    public WeakReference<ExpressionEditor> editorRef;
    public ArrayList<Token> tokens = new ArrayList<>();
    public ErrorInfo error = new ErrorInfo();
    protected boolean locked;
    protected boolean changed;
    protected boolean finished;
    protected boolean cancelled;

    public void setErrorAt(ErrorCondition sel, int pos, int end) {
      error.condition = sel;
      error.errorEnd = pos;
      error.errorStart = end;
    }

    public boolean isLocked() {
      return locked;
    }

    public boolean isChanged() {
      return changed;
    }

    public boolean isFinished() {
      return finished;
    }

    public boolean isCancelled() {
      return cancelled;
    }
  }

  public static class ErrorValue extends CObject {
    public ErrorCondition condition = CUtility.ErrorCondition.TI_SUCCESS;
    public int index;
    public String message;
    public String hint;
    public CTokenDesc tokenDesc = CTokenDesc.CTk_None;
    public int position;
    public ArrayList items;
    public Object payload;
    public CObject source;

    /**
     * Runs the base constructor, so the type stays CTkType_None and the value is cleared.
     */
    public ErrorValue(ErrorCondition err) {
      condition = err;
      super.value = null;
    }

    /**
     * Reads the source's field directly, bypassing any getValue override, so a Variable source
     * gets no core-variable refresh. With no source, the value becomes null.
     */
    public void resetValue() {
      super.value = (source == null) ? null : source.value;
    }

    public void clearStrings() {
      message = hint = null;
    }

    public ErrorValue(MCObject value, boolean dummy) {
      super(value, dummy);
    }

    public ErrorValue(ErrorCondition err, int index) {
      this.condition = err;
      this.index = index;
      super.value = null;
    }

    /**
     * Wraps another object's current value. Unlike the other constructors, this one sets the type
     * to CTkType_Value and index to -1. It reads through getValue, so a Variable source is
     * refreshed first, and it keeps the source so resetValue can re-read it later.
     */
    public ErrorValue(CObject source) {
      type = CTokenType.CTkType_Value;
      condition = CUtility.ErrorCondition.TI_SUCCESS;
      index = -1;
      super.value = (source != null) ? source.getValue() : null;
      this.source = source;
      tokenDesc = CTokenDesc.CTk_None;
    }
  }

  public static class Variable extends CObject {
    public Variable linkedVariable;
    public CVariableStatus status = CVariableStatus.CVariable_Default;
    public CVariableSaveMode saveMode = CVariableSaveMode.CVariableSave_Default;
    public String name;
    public boolean userDefined;
    public boolean marked;
    public MCObject.MCCoreVar coreVar;

    /**
     * local is stored as userDefined. When the value is a core variable it is also kept in
     * coreVar, and from then on reads and writes go through it.
     */
    public Variable(String name, MCObject value, boolean local) {
      type = CTokenType.CTkType_Variable;
      status = CVariableStatus.CVariable_Default;
      this.name = name;
      super.value = value;
      this.userDefined = local;
      marked = false;
      if (value instanceof MCObject.MCCoreVar)
        coreVar = (MCObject.MCCoreVar) value;
    }

    @Override
    public MCObject getValue() {
      // getValue and setValue both lock the variable, so a read never sees an assignment half way
      // through its core and link updates.
      synchronized (this) {
        // A core variable is refreshed before it is handed out.
        if (coreVar != null) {
          coreVar.getNumber();
          return coreVar;
        }
        return super.getValue();
      }
    }

    @Override
    public void setValue(MCObject newValue) {
      synchronized (this) {
        // A null assignment becomes the number 0.0, so the stored value is never null after
        // setValue.
        if (newValue == null)
          newValue = MCObject.fromDouble(0.0);
        super.setValue(newValue);
        // The core only receives numbers; a non-number value is stored, but the core keeps its old
        // number.
        if (coreVar != null && getResult() != null && getResult().isNumber())
          coreVar.setNumber(getResult().Number);
        // The linked variable receives the same object, not a copy, through setStoredValue, so
        // that variable's own link is not followed.
        if (linkedVariable != null)
          linkedVariable.setStoredValue(newValue);
      }
    }

    /**
     * A core variable formats itself; otherwise the value read through getValue is formatted.
     */
    public String getDisplayText() {
      if (coreVar != null)
        return coreVar.formatDisplay();
      return getValue().formatDisplay();
    }

    @Override
    public Variable clone() throws CloneNotSupportedException {
      Variable instance = (Variable) super.clone();
      instance.type = this.type;
      instance.status = this.status;
      // The value is cloned and the copy holds no core variable, so assigning to the copy changes
      // neither the original's MCObject nor the core.
      MCObject copy = (getResult() != null) ? getResult().clone() : null;
      // linkedVariable is still shared from the shallow copy, so this setValue also stores the
      // copied value in the original's linked variable, and a null copy becomes 0.0.
      instance.coreVar = null;
      instance.setValue(copy);
      instance.name = this.name;
      instance.userDefined = this.userDefined;
      instance.marked = this.marked;

      return instance;
    }
  }

  /**
   * The variable as the core stores it in its tables; the third constructor argument marks a
   * user-defined variable, which keeps the kind of its value.
   */
  public static class VariableObject extends Variable {
    public VariableObject(String name, MCObject value, boolean userDefined) {
      super(name, value, userDefined);
    }
  }

  public static class ExpressionEditor extends CObject implements Cloneable {
    @Override
    public ExpressionEditor clone() throws CloneNotSupportedException {
      // The text is copied before the cursor so that setCursor clamps against the copy's own text.
      // The token set is shared, not cloned.
      ExpressionEditor instance = (ExpressionEditor) super.clone();
      instance.setValue(getResult());
      instance.text = this.text;
      instance.setCursor(this.cursor);
      instance.selectionLength = this.selectionLength;
      instance.tokenSet = this.tokenSet;

      return instance;
    }
    public static final CTokenStatus successStatus = CTokenSet.CTokenStatus.CToken_SUCCESS;
    protected int cursor;
    protected String text;
    public CTokenSet tokenSet;
    protected int selectionLength = 0;
    public static boolean initialized = false;

    /**
     * Called at the end of each constructor. Because it runs from the constructor, a subclass
     * override runs before the subclass's own field initializers.
     */
    protected void initialize() {
    }

    public ExpressionEditor() {
      super();
      text = "";
      cursor = 0;
      initialize();
    }

    public synchronized int getSelectionLength() {
      return selectionLength;
    }

    public synchronized String getText() {
      return text;
    }

    /**
     * Clamps n to the range 0 through text length. The upper bound is applied first, so with empty
     * text any n gives 0. For text of length 6, 9 becomes 6 and -3 becomes 0.
     */
    public void setCursor(int n) {
      synchronized (this) {
        if (n > text.length())
          n = text.length();
        cursor = (n < 0) ? 0 : n;
      }
    }

    public synchronized void setSelectionLength(int len) {
      selectionLength = len;
    }

    /**
     * Only pulls the cursor back when the new text is shorter; the selection length is not
     * adjusted.
     */
    public synchronized void setText(String str) {
      text = str;
      if (cursor > text.length())
        cursor = text.length();
    }

    // Returns the end of the argument starting at pos, pos when the expression ends there,
    // or pos - 1 when the brackets do not balance.
    public int scanGroupEnd(int pos, int count, ArrayList<MutableInt> lengths, MutableBoolean closeParenFound, MutableBoolean endFound) {
      if (tokenSet == null)
        tokenSet = CTokenSet.getInstance();
      String text = this.text;
      CTokenSet tokenSet = this.tokenSet;
      closeParenFound.value = false;
      endFound.value = false;
      // Stack of opening characters still waiting for their closer. A separator or closing
      // parenthesis ends the argument only while this stack is empty.
      ArrayList<Integer> startChars = new ArrayList<>();
      // For example, with ',' as argSeparator and '(' ')' as a bracket pair, scanning
      // "max(1,(2+3))" from 4 stops at the ',' at 5. From 6 it pushes the '(' at 6, pops it at 10
      // and stops at the ')' at 11 with closeParenFound set.
      int i = pos;
      for (; i < count; i++) {
        char ch = text.charAt(i);
        // The end-of-expression character anywhere in the range, even inside brackets, sets
        // endFound and reports pos.
        if (ch == tokenSet.endExpChar) {
          endFound.value = true;
          return pos;
        }
        if (ch == tokenSet.argSeparator && startChars.size() <= 0)
          break;
        // At depth 0 the closing parenthesis ends the argument; deeper down it is matched through
        // bracketPairs like any other closer.
        if (ch == tokenSet.closeParen && startChars.size() <= 0) {
          closeParenFound.value = true;
          break;
        }
        // bracketPairs covers characters below U+0100. An entry of 1 marks an opener; any other
        // non-zero entry is the opener a closer must match against the top of the stack. A
        // mismatch, or a closer with nothing open, reports pos - 1.
        if (ch < '\u0100' && tokenSet.bracketPairs[ch] != 0) {
          if (tokenSet.bracketPairs[ch] == 1) {
            startChars.add(new Integer(ch));
          } else if (startChars.size() <= 0 || tokenSet.bracketPairs[ch] != startChars.get(startChars.size() - 1)) {
            i = pos - 1;
            break;
          } else {
            startChars.remove(startChars.size() - 1);
          }
        }
      }
      // Brackets still open when the range runs out also report pos - 1. A scan that reaches count
      // with nothing open returns count.
      if (startChars.size() > 0) {
        i = pos - 1;
      }
      return i;
    }

    /**
     * Same as collectPositions without precomputed lengths, so every argument is found by
     * scanning.
     */
    public ArrayList<Number> findPositions(MutableInt startPos, int endPos, int numPositions, MutableBoolean errorFound) {
      return collectPositions(startPos, endPos, numPositions, null, errorFound);
    }

    /**
     * Entry 0 of the result is pos.value, the opening position. Each later entry is the end of one
     * argument: the index of its separator or closing parenthesis. pos itself is never updated.
     */
    public ArrayList<Number> collectPositions(MutableInt pos, int endPos, int numPositions, ArrayList<MutableInt> lengths, MutableBoolean errorFound) {
      ArrayList<Number> result = null;
      // Precomputed lengths are used only when the list covers every position up to endPos, and a
      // length of 1 at a position falls back to scanning.
      boolean hasLengths = (lengths != null && lengths.size() >= endPos);
      MutableInt parenPos = new MutableInt(pos.value);
      result = new ArrayList<>(numPositions > 0 ? numPositions : 1);
      result.add(new Integer(parenPos.value));
      while (parenPos.value < endPos) {
        MutableBoolean isClosed = new MutableBoolean(false);
        int paramEnd;
        if (hasLengths && lengths.get(parenPos.value).value != 1) {
          paramEnd = parenPos.value + lengths.get(parenPos.value).value - 1;
          if (paramEnd < text.length() && text.charAt(paramEnd) == tokenSet.closeParen)
            isClosed.value = true;
        } else {
          paramEnd = scanGroupEnd(parenPos.value + 1, endPos, lengths, isClosed, errorFound);
        }
        // In the scanning branch, paramEnd equals parenPos only when scanGroupEnd reported pos - 1
        // for unbalanced brackets. The end-of-expression case is caught by errorFound just after.
        if (paramEnd == parenPos.value)
          return null;
        if (errorFound.value)
          return null;
        result.add(new Integer(paramEnd));
        // parenPos moves to paramEnd - 1, and the ++ below puts it on the separator, so the next
        // scan starts just after it.
        parenPos.value = paramEnd - 1;
        // With a required count, reaching it succeeds only when that argument ended at the closing
        // parenthesis; otherwise the result is null. For "max(1,(2+3))" with pos 3 and a count of
        // 2, the result is [3, 5, 11].
        if (numPositions > 0 && (result.size() - 1) == numPositions) {
          if (isClosed.value)
            return result;
          return null;
        }
        if (isClosed.value == true) {
          if (numPositions > 0 && (result.size() - 1) == numPositions)
            result = null;
          break;
        }
        parenPos.value++;
      }
      // A list that closed or ran out before the required count is rejected. With numPositions of
      // 0 or less, any count is accepted.
      if (numPositions > 0 && (result.size() - 1) != numPositions)
        result = null;
      return result;
    }

    /**
     * Same scan as scanGroupEnd, except that at depth 0 it stops on matrixCloseChar instead of the
     * closing parenthesis and reports it through closeFound.
     */
    public int scanAltGroupEnd(int pos, int count, ArrayList<MutableInt> lengths, MutableBoolean closeFound, MutableBoolean endFound) {
      if (tokenSet == null)
        tokenSet = CTokenSet.getInstance();
      String text = this.text;
      CTokenSet tokenSet = this.tokenSet;
      closeFound.value = false;
      endFound.value = false;
      ArrayList<Integer> startChars = new ArrayList<>();
      int i = pos;
      for (; i < count; i++) {
        char ch = text.charAt(i);
        if (ch == tokenSet.endExpChar) {
          endFound.value = true;
          return pos;
        }
        if (ch == tokenSet.argSeparator && startChars.size() <= 0)
          break;
        if (ch == tokenSet.matrixCloseChar && startChars.size() <= 0) {
          closeFound.value = true;
          break;
        }
        if (ch < '\u0100' && tokenSet.bracketPairs[ch] != 0) {
          if (tokenSet.bracketPairs[ch] == 1) {
            startChars.add(new Integer(ch));
          } else if (startChars.size() <= 0 || tokenSet.bracketPairs[ch] != startChars.get(startChars.size() - 1)) {
            i = pos - 1;
            break;
          } else {
            startChars.remove(startChars.size() - 1);
          }
        }
      }
      if (startChars.size() > 0) {
        i = pos - 1;
      }
      return i;
    }

    /**
     * Works like collectPositions with the matrix characters and also counts group boundaries.
     * numGroups and startGroup start at 0, and startGroup then becomes the result index of the
     * first boundary entry.
     */
    public ArrayList<Number> collectOperatorPositions(MutableInt pos, int endPos, int numPositions, ArrayList<MutableInt> lengths, MutableInt numGroups, MutableInt startGroup, MutableBoolean errorFound) {
      ArrayList<Number> result = null;
      boolean hasLengths = (lengths != null && lengths.size() >= endPos);
      MutableInt parenPos = new MutableInt(pos.value);
      startGroup.value = 0;
      numGroups.value = 0;
      result = new ArrayList<Number>(numPositions > 0 ? numPositions : 1);
      result.add(new Integer(parenPos.value));
      while (parenPos.value < endPos) {
        MutableBoolean isClosed = new MutableBoolean(false);
        int paramEnd;
        if (hasLengths && lengths.get(parenPos.value).value != 1) {
          paramEnd = parenPos.value + lengths.get(parenPos.value).value - 1;
          if (paramEnd < text.length() && text.charAt(paramEnd) == tokenSet.matrixCloseChar)
            isClosed.value = true;
        } else {
          paramEnd = scanAltGroupEnd(parenPos.value + 1, endPos, lengths, isClosed, errorFound);
        }
        // A closing character directly followed by an opening or closing one starts a new group.
        if (isClosed.value && paramEnd + 1 < text.length() && text.charAt(paramEnd + 1) == tokenSet.matrixOpenChar) {
          // The closing position is recorded as an extra entry, the scan keeps going, and paramEnd
          // steps onto the opening character, which is recorded below. So a close at 4 followed by
          // an open at 5 adds 4 and 5; if this is the first scan after entry 0, startGroup becomes
          // 1.
          isClosed.value = false;
          result.add(new Integer(paramEnd));
          if (++numGroups.value == 1)
            startGroup.value = result.size() - 1;
          paramEnd++;
        } else if (isClosed.value && paramEnd + 1 < text.length() && text.charAt(paramEnd + 1) == tokenSet.matrixCloseChar) {
          result.add(new Integer(paramEnd));
          if (++numGroups.value == 1)
            startGroup.value = result.size() - 1;
          paramEnd++;
        }
        if (paramEnd == parenPos.value)
          return null;
        if (errorFound.value)
          return null;
        result.add(new Integer(paramEnd));
        parenPos.value = paramEnd - 1;
        // Extra boundary entries count toward numPositions in the same way as argument ends.
        if (numPositions > 0 && (result.size() - 1) == numPositions) {
          if (isClosed.value)
            return result;
          return null;
        }
        if (isClosed.value == true) {
          if (numPositions > 0 && (result.size() - 1) == numPositions)
            result = null;
          break;
        }
        parenPos.value++;
      }
      if (numPositions > 0 && (result.size() - 1) != numPositions)
        result = null;
      return result;
    }

    // Walks back from pos to the nearest command or function token whose brackets enclose pos.
    public Token findCommandTokenAt(int pos, boolean nameOnly) {
      // A position at or before the start of the text has no command before it.
      if (pos <= 0)
        return null;
      if (tokenSet == null)
        tokenSet = CTokenSet.getInstance();
      int destLength = this.text.length();
      int end = this.cursor;
      // retreatCursor works on this.cursor, so the cursor is moved to pos, stepped back one token
      // and restored. Every exit from the method leaves the caller's cursor as it was.
      this.cursor = pos;
      int prevCursor = retreatCursor();
      this.cursor = end;
      // ctr caps the steps at the text length, and the walk goes at most 100 characters back from
      // the first token examined.
      int ctr = 0;
      int maxReps = 100;
      int parenCount = 0;
      int i = ((prevCursor > maxReps) ? (prevCursor - maxReps) : 0);
      while ((prevCursor >= i)) {
        if (++ctr > destLength)
          return null;
        // Positions outside the text read as character 0.
        char cval = (prevCursor < 0 || prevCursor >= destLength) ? 0 : this.text.charAt(prevCursor);
        if (cval == tokenSet.endExpChar)
          return null;
        // Walking backwards, a closing parenthesis raises the count and an opening one lowers it.
        // Only the literal '(' and ')' count here, not the token set's characters. Tokens are only
        // tried where the count is 0.
        if (cval == ')') {
          parenCount++;
        } else if (cval == '(') {
          parenCount--;
        }
        if (parenCount == 0) {
          MutableInt foundPos = new MutableInt(prevCursor);
          MutableInt readStatus = new MutableInt(CTokenSet.CTokenStatus.CToken_SUCCESS.getCode());
          Object found = tokenSet.readNextToken(this, foundPos, readStatus, true);
          Token token = (found instanceof Token) ? ((Token) found) : null;
          // readNextToken may move foundPos, so it is reset so that readGmToken reads from the
          // same place.
          foundPos.value = prevCursor;
          boolean isGmToken = (tokenSet.readGmToken(this, foundPos, readStatus, true) != null);
          // A token counts only when its read succeeded. With nameOnly, a position where a GM
          // token also reads is skipped.
          if ((!isGmToken || !nameOnly) && found instanceof Token && readStatus.value == CTokenSet.CTokenStatus.CToken_SUCCESS.getCode()) {
            CTokenType tp = token.type;
            // Only commands, left functions and program commands are returned. Their span's start
            // is rewritten to prevCursor and its length is kept.
            if (tp == CTokenType.CTkType_Command || tp == CTokenType.CTkType_LeftFunction || tp == CTokenType.CTkType_ProgCommand) {
              token.span = IntPoint.of(prevCursor, token.span.getY());
              return token;
            }
          }
        }
        int saveCursor = this.cursor;
        this.cursor = prevCursor;
        int oldPos = retreatCursor();
        // When the step back covered more than one character, the characters strictly between the
        // two positions are counted too, with tempParen tracking this span's own balance.
        if ((prevCursor - oldPos) > 1) {
          int sawParen = 0;
          int tempParen = 0;
          int j = prevCursor - 1;
          while (j > oldPos) {
            char ch = (j < 0 || j >= destLength) ? 0 : this.text.charAt(j);
            if (ch == ')') {
              parenCount++;
              tempParen++;
            } else if (ch == '(') {
              parenCount--;
              tempParen--;
              sawParen = 1;
            }
            j--;
          }
          // If the span held an opening parenthesis that brings the total back to 0 with more
          // openers than closers, the walk steps back one more token. At the start of the text
          // there is none, and the method gives up. A span that leaves the count at -1 is treated
          // as balanced.
          if (sawParen != 0 && parenCount == 0 && tempParen < 0) {
            if (this.cursor == 0) {
              this.cursor = saveCursor;
              return null;
            }
            oldPos = retreatCursor();
          } else if (sawParen != 0 && parenCount == -1) {
            parenCount = 0;
          }
        }
        this.cursor = saveCursor;
        // Stops once stepping back no longer moves from position 0.
        if (prevCursor == oldPos && oldPos == 0)
          break;
        prevCursor = oldPos;
      }
      return null;
    }

    public Token findCommandAtCursor(boolean nameOnly) {
      return findCommandTokenAt(this.cursor, nameOnly);
    }

    public synchronized int getCursor() {
      return cursor;
    }

    public void insertText(String str, boolean textOnly) {
      synchronized (this) {
        // With no selection and textOnly false, the token at the cursor, as far as advanceCursor
        // reaches, is replaced by str; if it spans 3 characters, those 3 are removed. Otherwise
        // selectionLength characters from the cursor are replaced, none when nothing is selected,
        // and the selection is cleared.
        if (selectionLength <= 0 && !textOnly) {
          int begin = cursor;
          // This moves the cursor, which is set back to begin below; only the return value is
          // used, as the token end.
          int end = advanceCursor();
          if (begin >= text.length() + 1) {
            begin = text.length();
            cursor = begin;
          }
          int len = end - begin;
          if (len < 0)
            len = 0;
          IntPoint tokenSpan = IntPoint.of(begin, len);
          String prefix = (begin > 0) ? text.substring(0, tokenSpan.getX()) : "";
          text = prefix + str + text.substring(tokenSpan.getX() + tokenSpan.getY());
          cursor = begin;
        } else {
          String prefix = (cursor > 0) ? text.substring(0, cursor) : "";
          text = prefix + str + text.substring(cursor + selectionLength);
          selectionLength = 0;
        }
        // The cursor ends one table token, or one character, into the inserted text, not
        // necessarily at its end.
        if (str.length() > 0) {
          advanceCursor();
        }
      }
    }

    /**
     * Tries lengths from maxTokenLength down to 1, reading a table token that starts at cursor -
     * i. A hit counts only when the position the read leaves is at least cursor - 1, so the token
     * covers the character before the cursor. The largest such i is the step, and one character is
     * the fallback. If a 3-character token ends at the cursor, the cursor moves back 3.
     */
    public int retreatCursor() {
      int bestEnd;
      int retreatDistance = 1;
      if (tokenSet == null)
        tokenSet = CTokenSet.getInstance();
      int maxLength = tokenSet.maxTokenLength;
      for (int i = maxLength; i >= 1; i--) {
        MutableInt pos = new MutableInt(cursor - i);
        if (pos.value >= 0) {
          MutableInt readStatus = new MutableInt(CTokenStatus.CToken_SUCCESS.getCode());
          Token token = tokenSet.readTableToken(this, pos, readStatus, true);
          if (readStatus.value == CTokenStatus.CToken_SUCCESS.getCode() && token != null) {
            bestEnd = pos.value;
            if (bestEnd >= (cursor - 1))
              retreatDistance = Math.max(retreatDistance, i);
          }
        }
      }
      setCursor(cursor - retreatDistance);
      if (cursor < 0)
        setCursor(0);
      return cursor;
    }

    /**
     * Moves past the table token that starts at the cursor, using the span's second coordinate as
     * its length, or one character when none reads. setCursor keeps the result within the text.
     */
    public int advanceCursor() {

      if (tokenSet == null)
        tokenSet = CTokenSet.getInstance();
      MutableInt pos = new MutableInt(cursor);
      MutableInt readStatus = new MutableInt(CTokenStatus.CToken_SUCCESS.getCode());
      Token token;
      if (((token = tokenSet.readTableToken(this, pos, readStatus, true)) != null) && readStatus.value == CTokenStatus.CToken_SUCCESS.getCode()) {
        setCursor(cursor + token.span.getY());
      } else {
        setCursor(cursor + 1);
      }
      if (cursor > text.length()) {
        setCursor(text.length());
      }
      return cursor;
    }

    public synchronized int getSelectionSize() {
      return selectionLength;
    }

    /**
     * Moves the cursor to pos, then to the nearer edge of a table token that straddles it. The
     * cursor is assigned directly, without clamping, so the reads below are made relative to pos.
     */
    public int snapCursorTo(int pos) {
      if (tokenSet == null)
        tokenSet = CTokenSet.getInstance();
      Token bestToken = null;
      cursor = pos;
      int absPosition = pos;
      int maxLength = tokenSet.maxTokenLength;
      for (int i = maxLength; i >= 1; i--) {
        MutableInt p = new MutableInt(cursor - i);
        if (p.value >= 0) {
          MutableInt status = new MutableInt(CTokenStatus.CToken_SUCCESS.getCode());
          Token tk = tokenSet.readTableToken(this, p, status, true);
          if (status.value == CTokenStatus.CToken_SUCCESS.getCode() && tk != null) {
            // A token whose last position, as the read leaves it, lies before pos does not contain
            // pos and is skipped. The first token that passes is the one starting furthest back,
            // and it wins.
            if (p.value < cursor)
              continue;
            // Ties go to the end. For a 4-character token starting at 2 whose read leaves p at 5,
            // pos 3 is 3 from the end (6) and 1 from the start, so the cursor goes to 6 - 4 = 2;
            // pos 5 goes to 6.
            if ((p.value + 1 - absPosition) <= (absPosition - tk.span.getX())) {
              setCursor(p.value + 1);
            } else {
              setCursor(p.value + 1 - tk.span.getY());
            }
            bestToken = tk;
            break;
          }
        }
      }
      // With no straddling token the cursor stays at pos, clamped by setCursor and the checks
      // below.
      if (bestToken == null)
        setCursor(absPosition);
      if (cursor < 0) {
        setCursor(0);
      } else if (cursor > text.length()) {
        setCursor(text.length());
      }
      return cursor;
    }

    /**
     * Clamps the cursor the same way setText does and leaves the selection length unchanged.
     */
    public void replaceText(String newValue) {
      if ((Object) newValue instanceof StringBuilder) {
        text = new String(newValue.toString());
      } else {
        text = newValue;
      }
      if (cursor > text.length())
        cursor = text.length();
    }

    public synchronized String getSourceText() {
      return text;
    }

    public ExpressionEditor(String aText) {
      super();
      text = aText;
      cursor = 0;
      initialize();
    }
  }
}
