/*
 * Declares the contract of a math-expression editor together with the undo support behind it.
 * EditorState snapshots text, selection start and length, two MutableInt run lists and a caret
 * flag; capture builds one from a MathExpression. UndoHistory keeps snapshots in a list with a
 * cursor on the current one: push drops anything after the cursor, appends, and trims from the
 * front down to maxSize, while undo and redo move the cursor and return the state it lands on.
 * Listener and the editor methods are only declared here.
 */
package com.ralrotec.mathview;

import android.util.MutableInt;

import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;

import java.util.ArrayList;

public interface MathEditor
{
	public static class EditorState
	{
		public String text;
		public int start;
		public int length;
		public ArrayList<MutableInt> styleRuns;
		public ArrayList<MutableInt> colorRuns;
		public boolean hasCaret;

		// Copies the run lists and their values so later edits don't change the stored state
		public static EditorState create(String text, int start, int length,
			ArrayList<MutableInt> styleRuns,
			ArrayList<MutableInt> colorRuns, boolean hasCaret){
			EditorState result = new EditorState();
			result.text = text;
			result.start = start;
			result.length = length;
			// clone is shallow, so the new lists still share their MutableInt objects with the
			// caller until the loops below replace each one.
			result.styleRuns = (ArrayList<MutableInt>) styleRuns.clone();
			result.colorRuns = (ArrayList<MutableInt>) colorRuns.clone();
			// Runs past the end of the text are dropped: with text "ab" and five style runs,
			// entries 2 to 4 are removed.
			if (result.styleRuns.size() > text.length())
				result.styleRuns.subList(text.length(), result.styleRuns.size()).clear();
			if (result.colorRuns.size() > text.length())
				result.colorRuns.subList(text.length(), result.colorRuns.size()).clear();
			for (int i = 0; i < result.styleRuns.size(); i++)
				result.styleRuns.set(i, new MutableInt(result.styleRuns.get(i).value));
			for (int i = 0; i < result.colorRuns.size(); i++)
				result.colorRuns.set(i, new MutableInt(result.colorRuns.get(i).value));
			result.hasCaret = hasCaret;
			return result;
			}
		/**
		 * Passes the token start lengths as styleRuns, the token end lengths as colorRuns and
		 * tokensValid as hasCaret.
		 */
		public static EditorState capture(MathExpression expression)
		{ return EditorState.create(expression.getSourceText(), expression.getCursor(), expression.getSelectionLength(),expression.getTokenStartLengths(), expression.getTokenEndLengths(),expression.tokensValid);}
	};

	/**
	 * Bounded undo/redo history of editor states
	 */
	class UndoHistory
	{
		/**
		 * Null until the first push; canRedo and current treat null as empty.
		 */
		protected ArrayList<EditorState> states;
		/**
		 * Index of the current state, -1 while nothing is stored.
		 */
		protected int cursor = -1;
		/**
		 * Zero or below makes every push return false and store nothing.
		 */
		public int maxSize;

		public boolean canRedo()
		{
			if (states == null)
				return false;
			return cursor < (states.size() - 1);
		}

		public boolean canUndoStep()
		{
			// Undo returns the state before the cursor, so it needs cursor above 0; the oldest
			// state can become current but not be stepped past.
			return cursor > 0;
		}

		public void clear2()
		{
			cursor = -1;
			if (states != null)
				states.clear();
		}

		public EditorState popUndo()
		{
			if (states != null && states.size() > 0 && cursor > 0 && states.size() > cursor - 1)
			{
				// The returned state becomes the current one, so current agrees with it after the
				// call.
				EditorState state = states.get(cursor - 1);
				cursor--;
				return state;
			}
			return null;
		}

		public boolean pushExpression(MathExpression expression)
		{
			if (maxSize <= 0)
				return false;
			return push(EditorState.capture(expression));
		}

		public boolean pushText(String text, int start, int length, ArrayList<MutableInt> styleRuns,
			ArrayList<MutableInt> colorRuns, boolean hasCaret)
		{
			if (maxSize <= 0)
				return false;
			return push(EditorState.create(text, start, length, styleRuns, colorRuns, hasCaret));
		}

		public boolean push(EditorState state)
		{
			if (maxSize <= 0)
				return false;
			if (states == null)
				states = new ArrayList<>();
			// Pushing after an undo discards the states ahead of the cursor, which ends any
			// possible redo.
			if (cursor < states.size() - 1)
				states.subList(cursor + 1, states.size()).clear();
			cursor++;
			states.add(state);

			// With maxSize 3 and states A, B, C at cursor 2, pushing D gives A, B, C, D at cursor
			// 3; A is then removed and the cursor drops to 2, still on D.
			while (states.size() > maxSize && states.size() > 0)
			{
				states.remove(0);
				cursor--;
			}

			return true;
		}

		public EditorState redo()
		{
			if (!canRedo())
				return null;

			if (cursor < states.size() - 1)
				cursor++;
			return current();
		}

		public EditorState current()
		{
			if (states != null && states.size() > 0 && cursor >= 0 && cursor < states.size())
				return states.get(cursor);

			return null;
		}

		public EditorState undo()
		{
			if (!canUndoStep())
				return null;
			return popUndo();
		}

		public void select(int start, int length)
		{
			// Changes the stored snapshot in place; for text of length 4, start 1 with length 3 is
			// accepted, but start 2 with length 3 leaves it unchanged.
			EditorState state = current();
			if (state == null)
				return;
			if (start > state.text.length())
				return;
			if (start + length > state.text.length())
				return;

			state.start = start;
			state.length = length;
		}
	}

	interface Listener
	{
		public void onChange(Object sender);
	};

	int getOffset(int line, int charOffset);

	int getLineOffset(int line);

	int moveLeft();

	boolean redo();

	boolean isCaretVisible();

	void setCaretVisible(boolean visible);

	MathExpression getDocument();

	GMathStringFoundation.GMathDrawingType getDisplayMode();

	void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode);

	void setText(String text);

	void setDelegate(Object delegate);

	String getSource();

	boolean isEditing();

	boolean undo();

	void delete();

	int getSelectionIndex();

	int getSelectionLength();

	void insertMatrix(int rows, int columns,boolean insert);

	void setSelection2(int index,int insert);

	int getMatrixPosition();

	int moveRight();

	int moveDown();

	int moveUp();

	String getInputText();

	void insertText(Object content, boolean shouldSave,boolean insert);

	boolean hasPendingEdit();

	void deleteBackward();
}
