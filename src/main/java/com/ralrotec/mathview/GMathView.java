/*
 * Implements an editable math expression view backed by a MathExpression document, shown in one of
 * two modes: Classic, where a non-focusable EditText overlay shows the header plus the source
 * text, or MathPrint, where a transparent child view calls back into drawContent to render the
 * laid-out expression. Editing methods (applyInput, insertText, backspace, delete and the rest)
 * record undo snapshots in UndoHistory, then either copy the text into the EditText or invalidate
 * the canvas. A separate caret View is positioned over the content from layout geometry and
 * blinked by a Handler. Touches scroll the content through clipPoint, continue as a decaying
 * fling, drag the caret after a long press and show a paste popup on double tap. The nested
 * listener and runnable classes hold the view through a WeakReference and do nothing once it is
 * gone.
 */
package com.ralrotec.mathview;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MutableInt;
import android.util.SizeF;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ViewGeometry;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.gmstrings.MathFont;
import com.ralrotec.gmstrings.MathLayoutState;
import com.ralrotec.gmstrings.RenderConfig;

import java.lang.ref.WeakReference;

public class GMathView extends FrameLayout implements MathEditor {
	/**
	 * Full-size transparent child used in MathPrint mode; all of its drawing is delegated to the
	 * owning GMathView's drawContent, with itself passed as the caller.
	 */
	static class GMathCanvasView extends View {
		public GMathCanvasView(Context context, GMathView vw) {
			super(context);
			owner = new WeakReference<GMathView>(vw);
			setupView();
		}
		/**
		 * Not clickable or focusable, so the child does not consume touches and they fall through
		 * to the parent's touch listener.
		 */
		void setupView() {
			setClickable(false);
			setFocusable(false);
			
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			setBackgroundColor(Color.TRANSPARENT);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// The owner is held weakly; once it has been collected the canvas draws nothing.
			if (owner == null)
				return;
			GMathView vw = owner.get();
			if (vw == null)
				return;
			vw.drawContent(canvas, this);
		}
		public WeakReference<GMathView> owner;
	}
	/**
	 * Classic-mode text display: selectable, but never focused, with the selection action mode
	 * suppressed and every touch forwarded to the owner's onEditTouch.
	 */
	public static class GMathEditText extends android.support.v7.widget.AppCompatEditText {		
		public GMathEditText(Context context, GMathView vw) {
			super(context);
			owner = new WeakReference<GMathView>(vw);
			setupEditText();
		}
		@SuppressLint("ClickableViewAccessibility")
		void setupEditText() {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			setTextIsSelectable(true);
			
			// the EditText only serves as a display overlay, so keep focus and long clicks away from it
			setFocusable(false);
			setFocusableInTouchMode(false);
			setLongClickable(false);
			setGravity(Gravity.TOP);
			// Returning false from onCreateActionMode stops the copy/paste action bar from
			// appearing when text is selected.
			setCustomSelectionActionModeCallback(new ActionMode.Callback() {

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
			});
			setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					event.getActionMasked();
					// let the EditText move its selection without bringing up the soft keyboard
					int type = getInputType();
					// The input type is cleared only for the duration of onTouchEvent and then
					// restored, so the multi-line text class stays in effect for everything else.
					setRawInputType(0);
					onTouchEvent(event);
					setInputType(type);
					// The touch counts as consumed even when the owner is gone.
					if (owner == null)
						return true;
					GMathView vw = owner.get();
					if (vw == null)
						return true;
					return vw.onEditTouch(v, event);
				}
			});
		}
		/**
		 * Reaches the framework scrolling that the bringPointIntoView override below turns off, so
		 * the text scrolls only when GMathView asks for it explicitly.
		 */
		public boolean scrollPointIntoViewDirect(int index) {
		    return super.bringPointIntoView(index);
		}
		@Override
		public boolean bringPointIntoView(int index) {
			return false;
		}
		public WeakReference<GMathView> owner;
	}
	/**
	 * Constructor used for layout inflation; all state is set up in init.
	 */
	public GMathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public static enum InteractionType {
		Interaction_SingleTap,
		Interaction_DoubleTap,
		Interaction_LongPress
	};
	/**
	 * Receives single tap, double tap and long press notifications; info is the MotionEvent that
	 * triggered them.
	 */
	public static interface InteractionListener {
		public void onInteraction(GMathView editor, InteractionType type, Object info);
	}
	public InteractionListener interactionListener;
	public Listener selectionListener;
	public View getCaretView() {
		return caretView;
	}
	/**
	 * Shared token table; methods that use it fetch the instance again if this field was set to
	 * null.
	 */
	public CTokenSet tokenSet;

	/**
	 * Does nothing when the value is unchanged. Hiding stops the blink, makes the caret
	 * transparent and detaches it, swallowing any exception. Showing it again in Classic mode
	 * re-applies the selection, which repositions the caret through refreshCaret; MathPrint
	 * redraws, and drawContent refreshes the caret.
	 */
	@Override
	public void setCaretVisible(boolean visible) {
		if (caretVisible == visible)
			return;
		caretVisible = visible;
		if (!caretVisible && caretView != null && caretView.getParent() == this) {
			try {
				// hideCaret posts the blink task again, so the removeCallbacks right after it is
				// what keeps the caret from reappearing.
				hideCaret();
				caretBlinkHandler.removeCallbacks(caretBlinkTask);
				caretView.setAlpha(0.0f);
				if (caretView.getParent() == this)
					removeView(caretView);
			} catch(Exception e) {
							
			}
		}
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			if (editText != null && caretVisible)
				updateEditSelection();
		} else {
			canvasView.invalidate();
		}
	}
	
	@Override
	public boolean isEditing() {
		// Always true.
		return true;
	}
	
	@Override
	public boolean isCaretVisible() {
		return caretVisible;
	}

	/**
	 * True once an edit was recorded after the first undo state.
	 */
	@Override
	public boolean hasPendingEdit() {
		return undoStack.canUndoStep();
	}

	/**
	 * Index in the source text of charOffset characters into the given line (lines end at '\n').
	 * Clamped to the end of the text.
	 */
	@Override
	public int getOffset(int line, int charOffset) {
		String text = document.getSourceText();
		int start = 0;
		for (int i = 0; i < line && start <= text.length(); i++) {
			int next = text.indexOf('\n', start);
			if (next < 0)
				return text.length();
			start = next + 1;
		}
		return Math.min(start + charOffset, text.length());
	}

	public int getCaretColor() {
		return caretColor;
	}
	
	/**
	 * Applies at once if the caret view exists; otherwise the color is used when the caret view is
	 * created.
	 */
	public void setCaretColor(int color) {
		if (caretView != null)
			caretView.setBackgroundColor(color);
		caretColor = color;
	}
	
	/**
	 * Replaces the whole document and pushes a full undo snapshot. In MathPrint mode with
	 * autoLayout the token lengths are recomputed first. In Classic mode the scroll and caret
	 * refresh are posted 40 ms later on a Handler bound to the calling thread's Looper, so this
	 * must run on a thread that has one.
	 */
	@Override
	public void setText(String text) {
		document.setText(text);
		if (autoLayout && drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint)
			document.updateTokenLengths();
		undoStack.pushExpression(document);
		
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint)
			canvasView.invalidate();
		else {
			ensureEditText();
			syncEditText();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					editText.scrollPointIntoViewDirect(editText.getSelectionStart());
					refreshCaret(document, editText);
				}
			}, 40);
		}
	}
	
	@Override
	public void setDisplayMode(GMathStringFoundation.GMathDrawingType mode) {
		// Switching modes swaps which child view is attached; the caret view is left in place.
		if (drawingType == mode)
			return;
		drawingType = mode;
		
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) {
			if (canvasView.getParent() != this)
				addView(canvasView);
			if (editText != null && editText.getParent() == this)
				removeView(editText);
			canvasView.invalidate();
		} else {
			// Classic mode creates or re-attaches the EditText and fills it before the canvas is
			// removed.
			ensureEditText();
			syncEditText();
			if (canvasView.getParent() == this)
				removeView(canvasView);
		}
	}
	
	/**
	 * Called from the constructor. Starts in Classic mode but attaches neither child: the EditText
	 * appears on the first ensureEditText (for example from setText), and the canvas only when
	 * setDisplayMode switches to MathPrint.
	 */
	void init() {
		drawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;

		headerText = "";
		document = new MathExpression("");
		document.setCursor(0);
		document.setSelectionLength(0);
		selectionListener = null;
		drawingInfo = new RenderConfig();
		undoStack = new UndoHistory();
		
		autoLayout = true;
		animateOnEdit = true;
		
		tokenSet = CTokenSet.getInstance();
		
		mathFont = MathFont.getInstance();
		baseFontSize = mathFont.textSize;
		
		textColor = Color.BLACK;
		caretColor = Color.BLUE;
		headerColor = Color.GRAY;
		caretVisible = true;
		
		pasteEnabled = false;
		
		clipPoint = new PointF(0f, 0f);
		touchDownPoint = new PointF(0f, 0f);
		lastTouchPoint = new PointF(0f, 0f);
		
		// The touch slop of 4.5 dp is converted to pixels and squared once, so onTouchInternal can
		// compare it with distanceSquared without a square root.
		touchSlopSquared = MathExpression.dpToPx(4.5f);
		touchSlopSquared *= touchSlopSquared;
		
		// Sizes below 1 are fractions of the canvas size. scrollContentBy, scrollIntoViewIfNeeded
		// and scrollAtEdge each turn them into pixels in their own way.
		minScrollSize = new SizeF(0.3f, 0.2f);
		edgeHitSize = new SizeF(0.125f, 0.125f);
		
		flingVelocity = new PointF(0f, 0f);
		touchEnabled = true;
		mathGravity = 0;
		// The canvas view is created only once, even if init runs again.
		if (canvasView == null)
			canvasView = new GMathCanvasView(getContext(), this);
		
		// Both listeners refer to this view only weakly.
		gestureListener = new WeakGestureListener(this);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		setOnTouchListener(new WeakTouchListener(this));
	}

    /**
     * Copies the header and document text into the EditText overlay and updates its selection.
     */
	public void syncEditText() {
		// With no EditText yet, this call only creates it; the text is copied on the next call.
		if (editText == null) {
			ensureEditText();
			return;
		}
		// Typeface and size are reset only when they differ from the math font. The size is the
		// font's paint size times the page height, passed through pxToDp because
		// setTextSize(float) takes scaled units.
		if (editText.getTypeface() != mathFont.getPaint().getTypeface())
			editText.setTypeface(mathFont.getPaint().getTypeface());
		if (editText.getTextSize() != ViewGeometry.pxToDp(mathFont.getPaint().getTextSize() * drawingInfo.pageSize.getHeight())) {
			editText.setTextSize(ViewGeometry.pxToDp(mathFont.getPaint().getTextSize() * drawingInfo.pageSize.getHeight()));
		}
		
		// The header is prepended to the document text, so every EditText index is the document
		// index plus headerText.length(). updateEditSelection, getOffsetForPoint and
		// getLineEdgeOffset rely on this shift.
		if (headerText.length() > 0) {
			SpannableString text = new SpannableString(headerText + document.getSourceText());
			text.setSpan(new ForegroundColorSpan(headerColor), 0, headerText.length(), 0);
			editText.setText(text);
		} else {
			editText.setText(document.getSourceText());
		}
		updateEditSelection();
	}
	
	/**
	 * Maps the document selection into EditText indices, then moves the caret view. Example:
	 * header "x=" (2 chars), cursor 3, selection 2, EditText length 6 gives start min(5, 6) = 5
	 * and end min(7, 6) = 6.
	 */
	public void updateEditSelection() {
		if (editText == null)
			return;
		int clampedStart = Math.min(headerText.length() + document.getCursor(), editText.getText().length());
		int clampedEnd = Math.min(headerText.length() + document.getCursor() + document.getSelectionSize(), editText.getText().length());
		editText.setSelection(clampedStart, clampedEnd);
		refreshCaret(document, editText);
	}
	
	@Override
	public int getSelectionIndex() {
		return document.getCursor();
	}
	
	@Override
	public int getSelectionLength() {
		return document.getSelectionSize();
	}
	
	/**
	 * Clamps the range into the text before storing it. Example: text length 5, index 7, length 3
	 * gives index 5 and length 0; index -2, length 10 gives index 0 and length 5.
	 */
	@Override
	public synchronized void setSelection2(int index, int length) {
		if (index < 0)
			index = 0;
		if (index > document.getSourceText().length())
			index = document.getSourceText().length();
		if (length < 0)
			length = 0;
		if (index + length > document.getSourceText().length())
			length = document.getSourceText().length() - index;
		
		document.setCursor(index);
		document.setSelectionLength(length);
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)
			updateEditSelection();
		else 
			canvasView.invalidate();
	}
	
	public void setUpDownUpdate(boolean updateUpDown) {
		
	}
	
	@Override
	public GMathStringFoundation.GMathDrawingType getDisplayMode() {
		return drawingType;
	}
	
	/**
	 * Pixel offsets are divided by the page size before they are added to clipPoint. Example: a
	 * page width of 2 and offsetX 10 move clipPoint.x by 5. Returns false when the clamped
	 * position equals the old one; updateFling uses that to stop a fling.
	 */
	public boolean scrollContentBy(float offsetX, float offsetY, boolean invalidate) {
		PointF adjusted = new PointF(clipPoint.x, clipPoint.y);
		
		offsetX /= drawingInfo.pageSize.getWidth();
		offsetY /= drawingInfo.pageSize.getHeight();
		
		adjusted.x += offsetX;
		adjusted.y += offsetY;
		
		adjusted.x = Math.max(adjusted.x, 0);
		adjusted.y = Math.max(adjusted.y, 0);
		
		float minScrollWidth = minScrollSize.getWidth();
		float minScrollHeight = minScrollSize.getHeight();
		
		// Here a fraction f becomes canvas size × (1 − f): a 1000 px wide canvas with 0.3 gives
		// 700 px. The upper limit below subtracts that amount, in page units, from the root node
		// size.
		if (minScrollWidth < 1)
			minScrollWidth = canvasView.getWidth() * (1.0f - minScrollWidth);
		
		if (minScrollHeight < 1)
			minScrollHeight = canvasView.getHeight() * (1.0f - minScrollHeight);
		
		adjusted.x = Math.min(adjusted.x, document.getRootNode().width - minScrollWidth / drawingInfo.pageSize.getWidth() + contentOffsetX);
		adjusted.y = Math.min(adjusted.y, document.getRootNode().height - minScrollHeight / drawingInfo.pageSize.getHeight());
		
		adjusted.x = Math.max(adjusted.x, 0);
		adjusted.y = Math.max(adjusted.y, 0);
		// PointF.equals compares coordinates, so a scroll clamped back to the same spot reports no
		// change and skips the redraw.
		if (adjusted.equals(clipPoint))
			return false;
		clipPoint = adjusted;
		if (invalidate)
			canvasView.invalidate();
		return true;
	}
	
	/**
	 * In Classic mode the EditText is scrolled to the new cursor (shifted by the header) before
	 * the selection is updated. In MathPrint mode needsScrollIntoView asks the next drawContent
	 * pass to scroll the caret into view.
	 */
	@Override
	public int moveRight() {
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			document.advanceCursor();
			if (editText != null) {
				editText.scrollPointIntoViewDirect(headerText.length() + document.getCursor());
				updateEditSelection();
			}
		} else {
			document.advanceCursor();
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
		
		return document.getCursor();
	}
	
	/**
	 * An existing EditText is only re-attached, and only in Classic mode. A new one is styled to
	 * match the math font, transparent and without padding.
	 */
	public void ensureEditText() {
		if (editText != null) {
			if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic && editText.getParent() == null)
				addView(editText);
			return;
		}
		editText = new GMathEditText(getContext(), this);
		editText.setPadding(0, 0, 0, 0);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTypeface(mathFont.getPaint().getTypeface());
		editText.setTextSize(ViewGeometry.pxToDp(mathFont.getPaint().getTextSize() * drawingInfo.pageSize.getHeight()));
		editText.setTextColor(textColor);
		// The framework cursor stays hidden because the caret is drawn by the separate caretView.
		editText.setCursorVisible(false);
		
		if (editText.getParent() == null && drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)
			addView(editText);
	}
	
	@Override
	public String getInputText() {
		return document.getText();
	}
	
	/**
	 * Mirror of moveRight, using retreatCursor.
	 */
	@Override
	public int moveLeft() {
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			document.retreatCursor();
			if (editText != null) {
				editText.scrollPointIntoViewDirect(headerText.length() + document.getCursor());
				updateEditSelection();
			}
		} else {
			document.retreatCursor();
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
		return document.getCursor();
	}

	/**
	 * First cursor position of the document.
	 */
	public int getStartIndex() {
		return 0;
	}

	/**
	 * Last cursor position of the document, just after its last character.
	 */
	public int getEndIndex() {
		return document.getSourceText().length();
	}

	/**
	 * An empty argument slot, drawn as the placeholder box, is a position with nothing between an
	 * opening mark ('(', '[', or an argument separator) and a closing mark (')', ']', ':' or an
	 * argument separator). In "DMS(,,)" the slots are 4, 5 and 6.
	 */
	protected boolean isPlaceholderAt(String text, int index) {
		if (index <= 0 || index > text.length())
			return false;
		if (tokenSet == null)
			tokenSet = CTokenSet.getInstance();
		CTokenSet tkn = tokenSet;
		char l = text.charAt(index - 1);
		if (l != tkn.argSeparator && l != tkn.matrixOpenChar && (l >= tkn.bracketPairs.length || tkn.bracketPairs[l] != 1))
			return false;
		// An unclosed group at the end of the text also leaves an empty slot.
		if (index == text.length())
			return true;
		char r = text.charAt(index);
		return r == tkn.argSeparator || r == tkn.closeParen || r == tkn.matrixCloseChar || r == tkn.endExpChar
				|| (r < tkn.bracketPairs.length && tkn.bracketPairs[r] > 1);
	}

	/**
	 * Moves the cursor to the next empty argument slot after it and returns the new index. Without
	 * a later slot the cursor stays.
	 */
	public int nextPlaceholder() {
		String text = document.getSourceText();
		for (int i = document.getCursor() + 1; i <= text.length(); i++) {
			if (isPlaceholderAt(text, i)) {
				setSelection2(i, 0);
				break;
			}
		}
		return document.getCursor();
	}

	/**
	 * Moves the cursor to the nearest empty argument slot before it and returns the new index.
	 * Without an earlier slot the cursor stays.
	 */
	public int previousPlaceholder() {
		String text = document.getSourceText();
		for (int i = document.getCursor() - 1; i > 0; i--) {
			if (isPlaceholderAt(text, i)) {
				setSelection2(i, 0);
				break;
			}
		}
		return document.getCursor();
	}

	/**
	 * Classic mode measures the EditText with 0 specs, which means UNSPECIFIED, so the result is
	 * its natural height. MathPrint lays out the document and scales the root height by the page
	 * height. Either way the result is at least |boxHeight|.
	 */
	public float measureContentHeight() {
		float contentHeight;
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			ensureEditText();
			editText.measure(0, 0);
			contentHeight = editText.getMeasuredHeight();
		} else {
			drawingInfo.font = mathFont;
			if (document != null) {
				document.ensureLayout(drawingInfo);
				contentHeight = document.getRootNode().height * drawingInfo.pageSize.getHeight();
			} else {
				contentHeight = 0;
			}
		}
		
		if (contentHeight < Math.abs(mathFont.boxHeight))
			contentHeight = Math.abs(mathFont.boxHeight);
		
		return contentHeight;
	}
	
	static public float distanceSquared(PointF x, PointF y) {
		return (x.x - y.x) * (x.x - y.x) + (x.y - y.y) * (x.y - y.y);
	}

	/**
	 * Classic mode hit-tests the EditText layout; MathPrint removes the padding and searches
	 * layout nodes. getLineOffset then snaps the cursor there and notifies selectionListener.
	 */
	public void moveCaretToPoint(float x, float y) {
		hidePastePopup();
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)
			getLineOffset(getOffsetForPoint(x, y));
		else
			getLineOffset(getOffsetAt(x - getPaddingLeft(), y - getPaddingTop()));
	}
	
	/**
	 * When the range reaches or passes the end, the tail is dropped. Example: ("abc", 1, 5, "X")
	 * gives "aX", while ("abcd", 1, 1, "X") gives "aXcd". A length of 0 inserts the replacement.
	 */
	static public String replaceRange(String str, int start, int length, String replacement) {
		if (start + length >= str.length())
			return str.substring(0, start) + replacement;
		return str.substring(0, start) + replacement + str.substring(start + length);
	}
	
	/**
	 * Adds the EditText scroll to turn view coordinates into layout coordinates, then removes the
	 * header shift. A point over the header yields a negative value, which is returned as is.
	 */
	public int getOffsetForPoint(float x, float y) {
		if (editText == null)
			return document.getCursor();
		Layout layout = null;
		try {
			layout = editText.getLayout();
		} catch (Exception e) {
			
		}
		if (layout == null)
			return document.getCursor();
		
		x += editText.getScrollX();
		y += editText.getScrollY();
		int line = layout.getLineForVertical((int) (y));
		int offset = layout.getOffsetForHorizontal(line, (int) x);
		
		return offset - headerText.length();
	}
	
	/**
	 * Finds the text index whose layout node edge lies nearest to the given point.
	 */
	public int getOffsetAt(float x, float y) {
		// Returns the cursor unchanged when no node qualifies, and 0 for an empty document.
		int nearestIndex = document.getCursor();
		int nodeCount = document.getNodeCount();
		int length = document.getSourceText().length();
		if (length <= 0)
			return 0;
		float viewWidth = canvasView.getWidth();
		float maxLineWidth = contentOffsetX + document.getRootNode().width * drawingInfo.pageSize.getWidth();
		// Applies the same right-gravity shift as drawContent, so the hit test matches what is
		// drawn.
		if (maxLineWidth < viewWidth - 2.0f && mathGravity == Gravity.RIGHT)
			x -= viewWidth - maxLineWidth;
		PointF target = new PointF(x, y);
		PointF node = new PointF(x, y);
		target.x -= contentOffsetX;
		// Starts from a very large distance, so the first node tested becomes the nearest.
		float nearestDist = 1E10f;
		for (int i = 0; i < nodeCount; i++) {
			MathLayoutState nodeRect = document.getNode(i);
			// Nodes with almost no height are not candidates.
			if (nodeRect.bounds.height() <= 0.5)
				continue;
			node.x = nodeRect.position.x;
			node.y = nodeRect.position.y;
			float dist = ViewGeometry.squaredDistance(target, node);
			if (dist < nearestDist) {
				// For a node without a token, the left edge maps to i + 1 when its level is i + 1,
				// otherwise to i.
				if (nodeRect.token == null)
					nearestIndex = nodeRect.level == i + 1 ? i + 1 : i;
				else
					nearestIndex = i;
				nearestDist = dist;
			}
			if (nodeRect.token != null || nodeRect.level != i + 1) {
				// also test the right edge of the node
				node.x += nodeRect.bounds.width();
				dist = ViewGeometry.squaredDistance(target, node);
				if (dist < nearestDist) {
					// The right edge maps past the node's count when count lies beyond i + 1,
					// otherwise to i + 1.
					nearestIndex = nodeRect.count > i + 1 ? nodeRect.count + 1 : i + 1;
					nearestDist = dist;
				}
			}
		}
		return nearestIndex;
	}
	
	/**
	 * Returns the text of the line before the given index; the line's start index is stored in lineStart.
	 */
	public String getLinePrefix(int index, MutableInt lineStart) {
		// Example: text "ab\ncd" with index 5 finds '\n' at 2, so lineStart becomes 3 and "cd" is
		// returned. Index 0, or a negative index, gives "" with lineStart 0.
		int start = 0;
		if (index < 0) {
			lineStart.value = 0;
			return "";
		}
		for (int i = index - 1; i >= 0; i--) {
			if (document.getSourceText().charAt(i) == '\n') {
				start = i + 1;
				break;
			}
		}
		if (start >= index) {
			lineStart.value = start;
			return "";
		}
		lineStart.value = start;
		return document.getSourceText().substring(start, index);
	}
	
	/**
	 * True only for a non-empty string made entirely of ':', space, tab and newline. Example: "
	 * :" gives true, while "" and " a " give false.
	 */
	public boolean isBlankPrefix(String text) {
		if (text != null && text.length() > 0) {
			if (text.charAt(0) != ':') {
				char last = text.charAt(text.length() - 1);
				if (last != ':' && last != ' ' && last != '\t' && last != '\n')
					return false;
			}
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c != ':' && c != ' ' && c != '\t' && c != '\n')
					return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean undo() {
		// Returns false without touching the document when there is no step to undo.
		if (!undoStack.canUndoStep())
			return false;
		restoreState(undoStack.undo());
		return true;
	}

	/**
	 * Mode 1 clears once on the next input. Other non-zero modes clear before every applyInput,
	 * insertMatrix and insertText.
	 */
	public void setClearOnNextInput(char mode) {
		clearOnInputChar = mode;
	}

	/**
	 * Gravity.RIGHT right-aligns content narrower than the view in drawContent, getOffsetAt and
	 * getCaretRect; any other value leaves it left-aligned.
	 */
	public void setMathGravity(int gravity) {
		if (mathGravity == gravity)
			return;
		mathGravity = gravity;
		canvasView.invalidate();
	}
	
	public int getMathGravity() {
		return mathGravity;
	}
	
	public RenderConfig getDrawingInfo() {
		return drawingInfo;
	}
	
	/**
	 * Returns the same object as getDrawingInfo.
	 */
	public RenderConfig getRenderConfig() {
		return drawingInfo;
	}

	public MathFont mathFont;

	protected float baseFontSize;

	public boolean autoLayout;

	public boolean animateOnEdit;

	public UndoHistory undoStack;

	protected RenderConfig drawingInfo;
	
	/**
	 * Returns the field itself, so a caller that changes it moves the scroll position without a
	 * redraw. scrollContentBy replaces the object rather than mutating it.
	 */
	public PointF getClipPoint() {
		return clipPoint;
	}
	
	public void setClipPoint(PointF clipPoint) {
		this.clipPoint = clipPoint;
		canvasView.invalidate();
	}
	
	/**
	 * Classic mode re-copies the text because the header color is carried by a span.
	 */
	public void setHeaderColor(int headerColor) {
		if (this.headerColor == headerColor)
			return;
		this.headerColor = headerColor;
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint)
			canvasView.invalidate();
		else {
			ensureEditText();
			syncEditText();
		}
	}
	
	/**
	 * MathPrint applies the color at draw time through drawingInfo.color; Classic sets it on the
	 * EditText directly.
	 */
	public void setTextColor(int textColor) {
		if (this.textColor == textColor)
			return;
		this.textColor = textColor;
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint)
			canvasView.invalidate();
		else {
			ensureEditText();
			editText.setTextColor(this.textColor);
		}
	}

	/**
	 * When false, onTouchInternal returns false at once and no scrolling, gesture or fling
	 * happens.
	 */
	public boolean touchEnabled;

	private VelocityTracker velocityTracker = null;

	/**
	 * Counts every touch event; velocity samples are taken only on even counts.
	 */
	private int moveCounter = 0;

	protected GestureDetector gestureDetector;

	/**
	 * When set, onTouchInternal reports events as not handled.
	 */
	public boolean consumeTouch;
	/**
	 * Set when a touch-down stops a running fling, so that the tap ending that touch does not also
	 * move the caret.
	 */
	private boolean skipNextTap;
	
	public int userTag;
	
	public int userFlags;
	
	/**
	 * The delegate is cast to Listener; any other type throws ClassCastException.
	 */
	@Override
	public void setDelegate(Object delegate) {
		selectionListener = (Listener) delegate;
	}
	
	@Override
	public int getMatrixPosition() {
		return document.findMatrixStart();
	}
	
	/**
	 * Central Classic-mode edit path. Optionally clears the document, records the selection,
	 * applies auto-indent rules, writes the string into the source text, moves the cursor,
	 * optionally saves a text snapshot and copies the result into the EditText. MathPrint hands
	 * the string to document.insertContent and always pushes an expression snapshot.
	 */
	public void applyInput(String string, boolean int_symbol,
			boolean should_save, boolean bRes) {
		hidePastePopup();
		// Clearing uses setText(""), which itself pushes an undo snapshot of the empty document.
		if (clearOnInputChar != 0) {
			if (clearOnInputChar == 1)
				clearOnInputChar = 0;
			setText("");
		}
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			// bRes records the current selection in the history before anything changes.
			if (bRes)
				undoStack.select(document.getCursor(), document.getSelectionSize());
			if (tokenSet == null)
				tokenSet = CTokenSet.getInstance();
			int origLen = document.getSourceText().length();
			int origCursor = document.getCursor();
			// A new program line gets the indentation of the current line, plus one space per open
			// block, appended to the inserted string.
			if (autoIndent && string.startsWith(tokenSet.programLineStart)) {
				MutableInt lineStart = new MutableInt(0);
				String prefix = getLinePrefix(document.getCursor(), lineStart);
				String indent =	computeAutoIndent(prefix);
				string += indent;
			} else if (autoIndent && (string.equals(tokenSet.endKeyword) || string.equals(tokenSet.elseKeyword))) {
				MutableInt lineStart = new MutableInt(0);
				String prefix = getLinePrefix(document.getCursor(), lineStart);
				if (isBlankPrefix(prefix)) {
					// remove the blank line the keyword was typed on
					getLinePrefix(lineStart.value - 1, lineStart);
					moveLeft();
					delete();
					origLen = document.getSourceText().length();
					origCursor = document.getCursor();
				}
			}
			// An operator typed into an empty document is preceded by the answer name, inserted
			// without saving, so "+" becomes the answer name followed by "+".
			if (document.getSourceText().length() <= 0 && tokenSet.getOperatorNames().get(string) != null) {
				setTextAndSave(tokenSet.answerName, int_symbol, false);
			}
			if (document.getSelectionSize() <= 0 && !int_symbol) {
				// inserting into text
				document.setSelectionLength(0);
				
				// The span from the cursor to where advanceCursor lands is replaced by the string;
				// when that span is empty the string is simply inserted, and an empty string
				// deletes the span.
				int pos = document.getCursor();
				int pos2 = document.advanceCursor();
				document.setText(replaceRange(document.getSourceText(), pos, pos2 - pos, string));
				document.setCursor(pos);
				document.setSelectionLength(0);
				syncEditText();
			} else {
				// replace selected text with this string
				document.setText(replaceRange(document.getSourceText(), document.getCursor(), document.getSelectionSize(), string));
				document.setSelectionLength(0);
				syncEditText();
			}			
			
			// With autoIndent the cursor goes right after the inserted text, indentation included;
			// otherwise moveRight advances one step. An empty string leaves the cursor where it is
			// and only re-clamps it.
			if (string.length() > 0) {
				if (autoIndent)
					setSelection2(origCursor + string.length(), 0);
				else
					moveRight();
			} else {
				setSelection2(document.getCursor(), document.getSelectionSize());
			}
			
			// The whole document text is looked up in the selection-move map. When the document
			// was empty before and matches a key, the answer name is inserted; the value
			// "SEL_MoveRight" also advances once. A non-String value counts as no direction.
			Object rawMove = tokenSet.getSelectionMoves().get(document.getSourceText());
			String moveDir = (String) (rawMove instanceof String ? rawMove : "");
			if (origLen <= 0 && rawMove != null) {
				setTextAndSave(tokenSet.answerName, true, false);
				if (moveDir instanceof String && moveDir.equals("SEL_MoveRight"))
					moveRight();
			}
			
			// The snapshot stores the text, the selection and both token-length arrays, so
			// restoreState can rebuild the document exactly.
			if (should_save) {
				undoStack.pushText(document.getSourceText(), document.getCursor(), document.getSelectionSize(),
						document.getTokenStartLengths(), document.getTokenEndLengths(),
						document.tokensValid);
			}
			
			syncEditText();
			if (editText != null) {
				// The scroll and caret refresh run 90 ms later on a Handler bound to the calling
				// thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						editText.scrollPointIntoViewDirect(editText.getSelectionStart());
					    refreshCaret(document, editText);
					}
				}, 90);
			}			
		} else {
			if (bRes)
				undoStack.select(document.getCursor(), document.getSelectionSize());
			document.insertContent(string, int_symbol);
			undoStack.pushExpression(document);
			
			if (animateOnEdit)
				needsScrollIntoView = true;
		}
		// Invalidated in both modes, even when the canvas is not attached.
		canvasView.invalidate();				
	}

	/**
	 * Returns the leading run of spaces, ':' and tabs. Example: "  :x" gives "  :". A string made
	 * only of those characters gives "", because the loop ends without returning.
	 */
	public String getIndentation(String string) {
		for (int i = 0; i < string.length(); ++i) {
			char c = string.charAt(i);
			if (c != ' ' && c != ':' && c != '\t')
				return string.substring(0, i);
		}
		return "";
	}
	/**
	 * Builds the indentation for a new line from the current line's prefix. It copies the leading
	 * spaces and tabs; of the leading end-of-expression characters, the first is skipped and each
	 * later one copied. It then tokenizes the whole prefix: then, else, for, while and repeat each
	 * add one level, end removes one, and one space is appended per positive level.
	 */
	public String computeAutoIndent(String string) {
		int i;
		String indent = "";
		if (tokenSet == null)
			tokenSet = CTokenSet.getInstance();
		boolean lineStart = false;
		for (i = 0; i < string.length(); ++i) {
			char c = string.charAt(i);
			if (c == tokenSet.endExpChar) {
				if (lineStart)
					indent += String.format("%c", tokenSet.endExpChar);
				lineStart = true;
			} else if (c == ' ') {
				indent += " ";
			} else if (c == '\t') {
				indent += "\t";
			} else
				break;
		}
		CObject.ExpressionEditor editor = new CObject.ExpressionEditor(string);
		MutableInt nextOffset = new MutableInt(0);
		int tokenCount = 0;
		int nesting = 0;
		// The offset is advanced by one after each read; a status object is created fresh for each
		// token.
		while (nextOffset.value < string.length()) {
			MutableInt status = new MutableInt(CTokenSet.CTokenStatus.CToken_SUCCESS.getCode());
			Object token = tokenSet.readNextToken(editor, nextOffset, status, true);
			if (token instanceof CTokenSet.Token) {
				tokenCount++;
				// Stops once the number of tokens read reaches the prefix length.
				if (tokenCount >= string.length())
					break;
				CTokenSet.CTokenDesc desc = ((CTokenSet.Token) token).desc;
				if (desc == CTokenSet.CTokenDesc.CTk_PR_Then || desc == CTokenSet.CTokenDesc.CTk_PR_Else ||
						desc == CTokenSet.CTokenDesc.CTk_PR_ForLoop || desc == CTokenSet.CTokenDesc.CTk_PR_While ||
						desc == CTokenSet.CTokenDesc.CTk_PR_Repeat) {
					++nesting;
				} else if (desc == CTokenSet.CTokenDesc.CTk_PR_End) {
					--nesting;
				}
			}
			++nextOffset.value;
		}
		// A zero or negative nesting count adds nothing.
		for (i = 0; i < nesting; ++i)
			indent += " ";
		return indent;
	}

	/**
	 * True from touch-down until the finger moves past the slop; while true, moves do not scroll
	 * yet.
	 */
	protected boolean isDragging;

	protected PointF lastTouchPoint;
	
	/**
	 * Set by a long press and cleared on the next touch-down; while set, moves drag the caret
	 * instead of scrolling.
	 */
	protected boolean isLongPressing;
	
	/**
	 * Set by MathPrint edits and cursor moves; consumed by the next drawContent pass.
	 */
	private boolean needsScrollIntoView;
	
	/**
	 * Draws the MathPrint content: the document is shifted right by the header width, the optional
	 * overflow arrow and the header follow, and then the caret is placed. contentOffsetX is
	 * recomputed here on every pass, so hit-testing and caret geometry use the value from the last
	 * draw.
	 */
	public void drawContent(Canvas canvas, View caller) {
		long start = System.nanoTime();
		float width = caller.getWidth();
		float height = caller.getHeight();
		
		// compute view-constant values
		if (headerText != null && headerText.length() > 0)
			contentOffsetX = mathFont.measureTextWidth(headerText, (baseFontSize <= 0 ? mathFont.textSize : baseFontSize)) * drawingInfo.pageSize.getWidth();
		else
			contentOffsetX = 0;
		// The root width is read just below; the layout is made sure of here only when right
		// gravity needs that width.
		if (mathGravity == Gravity.RIGHT)
			document.ensureLayout(drawingInfo);
		
		float maxLineWidth = contentOffsetX + document.getRootNode().width * drawingInfo.pageSize.getWidth();
		if (maxLineWidth < width - 2 && mathGravity == Gravity.RIGHT)
			canvas.translate(width - maxLineWidth, 0);
		
		drawingInfo.drawingType = drawingType;
		drawingInfo.color = textColor;
		drawingInfo.font = mathFont;
		// drawingInfo.bounds is the visible window, starting at the scroll position and narrowed
		// by the header width.
		drawingInfo.bounds.set(clipPoint.x, clipPoint.y, width + clipPoint.x - contentOffsetX, clipPoint.y + height);
		
		// The translation is undone right after, so only the document drawing is shifted by the
		// header width.
		canvas.translate(contentOffsetX, 0);
		document.draw(canvas, null, drawingInfo);
		canvas.translate(-contentOffsetX, 0);
		
		if (showDirectionHint) {
			// content continues beyond the right edge
			if (clipPoint.x < maxLineWidth - contentOffsetX - (width - contentOffsetX) - ViewGeometry.dpToPx(3.0f)) {
				if (paint == null) {
					paint = new Paint();
					paint.set(mathFont.getPaint());
				}
				
				float fSize = baseFontSize <= 0 ? mathFont.textSize : baseFontSize;
				paint.setColor(Color.parseColor("#75ff9e14"));
				paint.setTextSize(fSize * Math.min(drawingInfo.pageSize.getWidth(), drawingInfo.pageSize.getWidth()));
				float w = mathFont.charWidth('\u27a7');
				float y = height / 2 + mathFont.capHeight * 0.5f - ViewGeometry.dpToPx(2.0f) * drawingInfo.pageSize.getHeight();
				mathFont.drawString("\u27a7", canvas, paint, new PointF(width - w, y), null);
			}
		}
		
		if (headerText != null && headerText.length() > 0) {
			// The header baseline sits at the root node's top relative to the scroll, capped at
			// the view height and at least one header line high.
			float maxHeight = document.getRootNode().top * drawingInfo.pageSize.getHeight() - clipPoint.y * drawingInfo.pageSize.getHeight();
			float fSize = baseFontSize;
			if (fSize <= 0)
				fSize = mathFont.textSize;
			
			maxHeight = Math.min(maxHeight, height);
			
			maxHeight = Math.max(maxHeight, mathFont.totalHeight * fSize / mathFont.textSize * drawingInfo.pageSize.getHeight());
			canvas.translate(0, maxHeight);
			// The header is drawn at baseFontSize relative to the font's own size; the inverse
			// scale and translate below restore the canvas.
			canvas.scale(fSize / mathFont.textSize, fSize / mathFont.textSize);
			if (paint == null) {
				paint = new Paint();
				paint.set(mathFont.getPaint());
			}
			
			paint.setColor(headerColor);
			paint.setTextSize(Math.min(drawingInfo.pageSize.getWidth(), drawingInfo.pageSize.getWidth()) * fSize);
			mathFont.drawString(headerText, canvas, paint, new PointF(0, 0), null);

			canvas.scale(mathFont.textSize / fSize, mathFont.textSize / fSize);
			canvas.translate(0, -maxHeight);
		}
		// If scrolling was needed the canvas is redrawn again and the caret is placed on that
		// later pass; otherwise the caret is placed now.
		if (needsScrollIntoView) {
			if (scrollIntoViewIfNeeded())
				canvasView.invalidate();
			else
				refreshCaret(document, editText);
		} else if (caller == canvasView) {
			refreshCaret(document, editText);
		}
		long end = System.nanoTime();
		// The timing is logged only when drawingInfo.centered is set.
		if (drawingInfo.centered)
			Log.i("Benchmark", String.format("DrawTime %d ms", (end - start) / 1000000));
	}
	
	public boolean scrollIntoViewIfNeeded() {
		// The flag is cleared first so one request causes at most one scroll per draw. Classic
		// mode never scrolls here.
		needsScrollIntoView = false;
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)
			return false;
		RectF caretRect = getCaretRect(document.getCursor(), document);
		PointF delta = new PointF(0.0f, 0.0f);
		
		float mssWidth = minScrollSize.getWidth();
		float mssHeight = minScrollSize.getHeight();
		
		// Here a fraction f is taken as f × canvas size, unlike scrollContentBy.
		if (mssWidth < 1.0f)
			mssWidth = mssWidth * canvasView.getWidth();
		if (mssHeight < 1.0f)
			mssHeight = mssHeight * canvasView.getHeight();
		// A caret outside the view is brought back plus the margin. Example: canvas width 1000
		// with 0.3 gives 300 px; a caret at left 1100 gives delta.x = -(100 + 300) = -400, so the
		// content scrolls 400 px to the right.
		if (caretRect.left < contentOffsetX) {
			delta.x = mssWidth + (contentOffsetX - caretRect.left);
		} else if (caretRect.left > canvasView.getWidth()) {
			delta.x = -(caretRect.left - canvasView.getWidth() + mssWidth);
		}
		if (caretRect.top < 0) {
			delta.y = mssHeight - caretRect.top;
		} else if (caretRect.top > canvasView.getHeight() - caretRect.height()) {
			delta.y = -(caretRect.top + caretRect.height() - canvasView.getHeight() + mssHeight);
		}
		if (delta.x == 0 && delta.y == 0)
			return false;
		scrollContentBy(-delta.x, -delta.y, true);
		return true;
	}
	
	/**
	 * Auto-scroll while dragging the caret: a touch inside an edge band, whose left band starts
	 * after the header, scrolls by a fifth of the band. Example: an 800 px canvas with 0.125 gives
	 * a 100 px band, and x = 50 scrolls by 20 px. Returns the amount so the caller can offset its
	 * hit point, or null when the touch is not near an edge.
	 */
	public PointF scrollAtEdge(float x, float y) {
		x -= getPaddingLeft();
		y -= getPaddingTop();
		
		float edgeWidth = edgeHitSize.getWidth();
		float edgeHeight = edgeHitSize.getHeight();
		
		if (edgeWidth < 1.0f)
			edgeWidth = edgeWidth * canvasView.getWidth();
		if (edgeHeight < 1.0f)
			edgeHeight = edgeHeight * canvasView.getHeight();
		
		PointF scrollAmount = new PointF(0.0f, 0.0f);
		
		// check left and right edges
		if (x <= contentOffsetX + edgeWidth) {
			scrollAmount.x = edgeWidth * 0.2f;
		} else if (canvasView.getWidth() - edgeWidth <= x) {
			scrollAmount.x = -edgeWidth * 0.2f;
		}
		
		// check top and bottom edges
		if (y <= edgeHeight) {
			scrollAmount.y = edgeHeight * 0.2f;
		} else if (canvasView.getHeight() - edgeHeight <= y) {
			scrollAmount.y = -edgeHeight * 0.2f;
		}
		
		if (scrollAmount.x == 0 && scrollAmount.y == 0) {
			return null;
		}
		scrollContentBy(-scrollAmount.x, -scrollAmount.y, true);
		return new PointF(scrollAmount.x, scrollAmount.y);
	}

	protected WeakGestureListener gestureListener;

	public float touchSlopSquared;

	public SizeF minScrollSize;
	
	public SizeF edgeHitSize;

	protected GMathCanvasView canvasView;

	/**
	 * Selects which child is attached and which code path every edit, move and caret method takes.
	 */
	protected GMathStringFoundation.GMathDrawingType drawingType;

	protected GMathEditText editText;

	/**
	 * Text shown before the document in the header color; it is never part of the document source.
	 */
	protected String headerText;
	
	/**
	 * Created lazily by the caret drawing methods; it may be null until the caret is first drawn.
	 */
	protected View caretView;

	protected boolean caretVisible;

	/**
	 * Section and row of the table cell this view shows; set by MathTableView when it binds the cell.
	 */
	public int selectionColor;

	public int cellRow;
	
	protected int textColor;
	
	protected int caretColor;
	
	protected int headerColor;
	
	protected float contentOffsetX;
	
	protected int mathGravity;

	protected PointF touchDownPoint;
	
	protected MathExpression document;
	
	@Override
	public MathExpression getDocument() {
		return document;
	}
	
	/**
	 * Posted by onTouchInternal on touch-up; updateFling keeps reposting it while the fling lasts.
	 */
	static class WeakFlingRunnable implements Runnable {
		WeakFlingRunnable(GMathView editor) {
			owner = new WeakReference<GMathView>(editor);
		}
		@Override
		public void run() {
			if (owner == null)
				return;
			GMathView editor = owner.get();
			if (editor == null)
				return;
			editor.updateFling(this);
		}
		WeakReference<GMathView> owner;						
	}

	/**
	 * Set by setClearOnNextInput and read by every input method.
	 */
	protected char clearOnInputChar;

	/**
	 * nanoTime of the last fling step; updateFling measures elapsed time from it.
	 */
	private long lastFlingTime;

	/**
	 * Pixels per second, taken from the VelocityTracker × 1.5 and decayed by updateFling.
	 */
	private PointF flingVelocity;
	
	/**
	 * Runs toggleCaretBlink; the delays come from the caller and from toggleCaretBlink itself.
	 */
	static class WeakCaretBlinkRunnable implements Runnable {
		WeakCaretBlinkRunnable(GMathView editor) {
			owner = new WeakReference<GMathView>(editor);
		}
		@Override
		public void run() {
			if (owner == null)
				return;
			GMathView editor = owner.get();
			if (editor == null)
				return;
			editor.toggleCaretBlink();
		}
		WeakReference<GMathView> owner;						
	}
	
	/**
	 * Installed on this view in init; forwards every touch to onTouchInternal.
	 */
	static class WeakTouchListener implements View.OnTouchListener {
		WeakTouchListener(GMathView editor) {
			owner = new WeakReference<GMathView>(editor);
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (owner == null)
				return false;
			GMathView editor = owner.get();
			if (editor == null)
				return false;
			return editor.onTouchInternal(v, event);
		}
		WeakReference<GMathView> owner;		
	}

	/**
	 * Last masked action received with this view as the caller; it gates events arriving from
	 * other callers.
	 */
	public int lastAction;
	
	/**
	 * Handles scrolling, flings and long-press caret dragging, and feeds every accepted event to
	 * the gesture detector for taps.
	 */
	public boolean onTouchInternal(View caller, MotionEvent event) {
		++moveCounter;
		
		if (!touchEnabled) {
			return false;
		}
		
		int actionMasked = event.getActionMasked();
		
		if (caller == this) {
			lastAction = event.getActionMasked();
		} else {
			// events forwarded from child views are only handled after this view was cancelled
			if (lastAction != MotionEvent.ACTION_CANCEL)
				return false;
			// A forwarded up or cancel sets lastAction to ACTION_UP, so the forwarded events that
			// follow are ignored again.
			if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP)
				lastAction = MotionEvent.ACTION_UP;
		}
		
		if (actionMasked == MotionEvent.ACTION_DOWN) {
			touchDownPoint.x = event.getX();
			touchDownPoint.y = event.getY();
			lastTouchPoint.x = event.getX();
			lastTouchPoint.y = event.getY();
			
			// A touch-down during a running fling stops it, and the tap that ends this touch will
			// not move the caret.
			if (Math.abs(flingVelocity.x) > 0.1 || Math.abs(flingVelocity.y) > 0.1) {
				flingVelocity.y = 0;
				flingVelocity.x = 0;
				skipNextTap = true;
			}
			
			isDragging = true;
			isLongPressing = false;
			
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
			velocityTracker.addMovement(event);
			
			if (flingHandler != null && flingTask != null)
				flingHandler.removeCallbacks(flingTask);
		}
		
		if (actionMasked == MotionEvent.ACTION_MOVE || actionMasked == MotionEvent.ACTION_UP) {
			// Before the slop is exceeded nothing scrolls. The first move past it scrolls by the
			// full distance from the down point, and later moves scroll by the step from the
			// previous point. Example: at a density of 2 the slop is 9 px (81 squared), so a 10 px
			// move (100) starts the scroll.
			if (isDragging && !isLongPressing) {
				lastTouchPoint.x = event.getX();
				lastTouchPoint.y = event.getY();
				if (distanceSquared(touchDownPoint, lastTouchPoint) > touchSlopSquared) {
					isDragging = false;
					scrollContentBy(touchDownPoint.x - event.getX(), touchDownPoint.y - event.getY(), true);
				}
			} else {
				// During a long press the caret follows the finger; when an edge scroll happened,
				// the hit point is moved back by the scroll amount.
				if (isLongPressing) {
					PointF scrollAmount = scrollAtEdge(event.getX(), event.getY());
					if (scrollAmount != null) {
						moveCaretToPoint(event.getX() - scrollAmount.x, event.getY() - scrollAmount.y);
					} else {
						moveCaretToPoint(event.getX(), event.getY());
					}
				} else {
					scrollContentBy(lastTouchPoint.x - event.getX(), lastTouchPoint.y - event.getY(), true);
					lastTouchPoint.x = event.getX();
					lastTouchPoint.y = event.getY();
				}
			}
			
			if (!isLongPressing) {
				// Velocity is sampled only on even event counts, in pixels per second because of
				// the 1000 unit.
				if (moveCounter % 2 == 0) {
					velocityTracker.addMovement(event);
					velocityTracker.computeCurrentVelocity(1000);
				}
				// On lift-off the fling starts at 1.5 × the tracked velocity; its first step is
				// posted at once.
				if (actionMasked == MotionEvent.ACTION_UP) {
					flingVelocity.x = velocityTracker.getXVelocity() * 1.5f;
					flingVelocity.y = velocityTracker.getYVelocity() * 1.5f;
					
					if (flingHandler == null)
						flingHandler = new Handler();
					if (flingTask == null)
						flingTask = new WeakFlingRunnable(this);
					
					lastFlingTime = System.nanoTime();
					flingHandler.removeCallbacks(flingTask);
					flingHandler.post(flingTask);
				}
			}
		}
		
		// Every accepted event reaches the gesture detector, which produces the tap, double tap
		// and long press callbacks.
		gestureDetector.onTouchEvent(event);
		
		if (actionMasked == MotionEvent.ACTION_CANCEL && velocityTracker != null) {
			velocityTracker.clear();
		}
		// consumeTouch turns the result into false, reporting the event as not handled.
		return consumeTouch ? false : true;
	}
	
	@Override
	public int moveUp() {
		return getLineEdgeOffset(false);
	}
	
	/**
	 * Moves the caret one line down (down == true) or up and returns the new caret index.
	 */
	protected int getLineEdgeOffset(boolean down) {
		int oldIndex = document.getCursor();
		int oldLength = document.getSelectionSize();
		
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			Layout layout = editText.getLayout();
			int selStart = editText.getSelectionStart();
			int selEnd = editText.getSelectionEnd();
			if (document == null || layout == null)
				return 0;
			// With a selection, moving down collapses it to its start and moving up to its end, in
			// document indices.
			if (selStart != selEnd) {
				int header = headerText != null ? headerText.length() : 0;
				int min = Math.min(selStart, selEnd) - header;
				int max = Math.max(selStart, selEnd) - header;
				if (down)
					document.snapCursorTo(min);
				else
					document.snapCursorTo(max);
				updateEditSelection();
				return document.getCursor();
			}
			int currentLineNo = 0;
			if (layout != null)
				currentLineNo = layout.getLineForOffset(selEnd);
			
			int lineStart = document != null ? document.getCursor() : 0;

			int index = (headerText != null ? headerText.length() : 0) + lineStart;
			
			// The same horizontal position on the neighbouring line is used when both lines share
			// a paragraph direction; otherwise the caret goes to the start of that line. At the
			// first or last line the cursor index is kept.
			if (down && currentLineNo >= 0 && currentLineNo < (layout != null ? layout.getLineCount() : 0) - 1) {
				int direction = layout.getParagraphDirection(currentLineNo);
				int nextDirection = layout.getParagraphDirection(currentLineNo + 1);
				if (direction == nextDirection) {
					float xpos = layout.getPrimaryHorizontal(selEnd);
					index = layout.getOffsetForHorizontal(currentLineNo + 1, xpos);
				} else {
					index = layout.getLineStart(currentLineNo + 1);
				}
			} else if (!down && currentLineNo > 0 && currentLineNo < layout.getLineCount()) {
				int direction = layout.getParagraphDirection(currentLineNo);
				int nextDirection = layout.getParagraphDirection(currentLineNo - 1);
				if (direction == nextDirection) {
					float xpos = layout.getPrimaryHorizontal(selEnd);
					index = layout.getOffsetForHorizontal(currentLineNo - 1, xpos);
				} else {
					index = layout.getLineStart(currentLineNo - 1);
				}
			}
			
			index -= (headerText != null ? headerText.length() : 0);
			if (index < 0)
				index = 0;
			document.snapCursorTo(index);
			if (editText != null) {
				editText.scrollPointIntoViewDirect(headerText.length() + document.getCursor());
				updateEditSelection();
			}
			
			return document.getCursor();
		} else {
			int i, nodeCount = Math.min(document.getNodeCount(), document.getSourceText().length());
			if (nodeCount > 0 && document.getSourceText().length() > 0) {
				// MathPrint leaves a cursor at the very start or end unchanged.
				if (document.getCursor() <= 0 || document.getCursor() >= document.getSourceText().length())
					return document.getCursor();
				drawingInfo.font = mathFont;
				document.ensureLayout(drawingInfo);
				
				MathLayoutState test = document.getNode(document.getCursor() >= document.getSourceText().length() ? document.getSourceText().length() - 1 : document.getCursor());
				// A vertical move needs a positive style on the node at the cursor; the style is
				// raised by one when the node's row lies before the previous index.
				if (test.style <= 0 && test.row >= document.getCursor() - 1)
					return document.getCursor();
				String text = document.getSourceText();
				RectF caret = getCaretRect(document.getCursor(), document);
				MathLayoutState nodeRect;	
				int nearestIndex = document.getCursor();
				
				int style = test.style;
				if (test.row < document.getCursor() - 1)
					++style;
				if (style <= 0)
					return document.getCursor();
				
				float nearestDist = Float.POSITIVE_INFINITY;
				
				// The target is the caret's top-left corner, or its bottom-left when moving down.
				PointF target = new PointF(caret.left, caret.top);
				if (down)
					target.y += caret.height();
				
				if (tokenSet == null)
					tokenSet = CTokenSet.getInstance();
				CTokenSet tkn = tokenSet;
				PointF node;
				char c;
				
				// search forward from the caret
				for (i = document.getCursor(); i < nodeCount; ++i) {
					nodeRect = document.getNode(i);
					node = new PointF(nodeRect.position.x + contentOffsetX, nodeRect.position.y);
					style = nodeRect.style;
					if (nodeRect.row < i - 1)
						++style;
					// Each scan stops at the first node whose adjusted style is not positive.
					if (style <= 0 || i < 0 || text.length() <= i)
						break;
					if (nodeRect.bounds.height() < 1.0f)
						continue;
					// Up accepts only nodes above the target; down accepts only nodes at least
					// 0.75 below it.
					if (!down && node.y > target.y)
						continue;
					if (down && node.y < target.y + 0.75)
						continue;
					c = text.charAt(i);
					float dist = ViewGeometry.squaredDistance(node, target);
					if (dist < nearestDist) {
						nearestDist = dist;
						nearestIndex = i;
						// An argument separator maps to the index after it. In the matrix-open
						// test, ++nearestIndex runs before the comparison, so a following
						// separator leaves the index at i + 1; otherwise the else branch resets it
						// to i.
						if (i < text.length() && c == tkn.argSeparator)
							++nearestIndex;
						else if (i < text.length() - 1 && c == tkn.matrixOpenChar && text.charAt(++nearestIndex) == tkn.argSeparator) {
						} else
							nearestIndex = i;
					}
					
					// Separators and matrix openers do not offer their right edge as a target.
					if (i < text.length() && c != tkn.argSeparator && c != tkn.matrixOpenChar) {
						node.x += nodeRect.bounds.width();
						dist = ViewGeometry.squaredDistance(node, target);
						if (dist < nearestDist) {
							nearestDist = dist;
							nearestIndex = nodeRect.token != null ? nodeRect.count + 1 : i + 1;
						}
					}
				}
				
				// search backward from the caret
				for (i = Math.min(document.getCursor(), nodeCount - 1); i >= 0; --i) {
					nodeRect = document.getNode(i);
					node = new PointF(nodeRect.position.x + contentOffsetX, nodeRect.position.y);
					style = nodeRect.style;
					if (nodeRect.row < i - 1)
						++style;
					if (style <= 0 || i < 0 || text.length() <= i)
						break;
					if (nodeRect.bounds.height() < 1.0f)
						continue;
					if (!down && node.y > target.y)
						continue;
					if (down && node.y < target.y + 0.75)
						continue;
					c = text.charAt(i);
					float dist = ViewGeometry.squaredDistance(node, target);
					if (dist < nearestDist) {
						nearestDist = dist;
						nearestIndex = i;
						if (i < text.length() && c == tkn.argSeparator)
							++nearestIndex;
						else if (i < text.length() - 1 && c == tkn.matrixOpenChar && text.charAt(++nearestIndex) == tkn.argSeparator) {
						} else
							nearestIndex = i;
					}
					
					if (i < text.length() && c != tkn.argSeparator && c != tkn.matrixOpenChar) {
						node.x += nodeRect.bounds.width();
						dist = ViewGeometry.squaredDistance(node, target);
						if (dist < nearestDist) {
							nearestDist = dist;
							nearestIndex = nodeRect.token != null ? nodeRect.count + 1 : i + 1;
						}
					}
				}
				
				// The selection is changed, and a scroll into view requested, only when a
				// different index was found and snapping really moved it.
				if (nearestIndex == document.getCursor())
					return document.getCursor();
				document.snapCursorTo(nearestIndex);
				if (oldIndex != document.getCursor() || oldLength != document.getSelectionSize()) {
					if (animateOnEdit)
						needsScrollIntoView = true;
					canvasView.invalidate();
				}
			}
			
			return document.getCursor();
		}
	}
	
	/**
	 * Calls moveUp, which really moves the caret, and returns 1 if the cursor changed, otherwise
	 * 0.
	 */
	public int getRightMoveCount() {
		int originalCursor = document.getCursor();
		int returnValue = 1;
		if (moveUp() == originalCursor)
			returnValue = 0;
		return returnValue;
	}
	
	/**
	 * Calls moveDown, which really moves the caret, and returns 1 if the cursor changed, otherwise
	 * 0.
	 */
	public int getLeftMoveCount() {
		int originalCursor = document.getCursor();
		int returnValue = 1;
		if (moveDown() == originalCursor)
			returnValue = 0;
		return returnValue;
	}
	
	@Override
	public int moveDown() {
		return getLineEdgeOffset(true);
	}
	
	public void setLeftRightUpdate(boolean updateLeftRight) {
		
	}
	/**
	 * Computes the rectangle of the caret in canvas coordinates.
	 * @return	The rectangle which represents the caret's position
	 */
	public RectF getCaretRect(int caretIndex, MathExpression doc) {
		// The position is taken from doc.getCursor(). An empty document, or a cursor past the node
		// count, gives a default caret at the left edge sized from the font metrics.
		RectF rect = new RectF(0, 0, 0, 0);
		int bufLen = doc.getSourceText().length();
		boolean afterNode = false;
		MathLayoutState caretNode = null;
		boolean isSubScript = true;
		if (bufLen > 0 && doc.getCursor() <= doc.getNodeCount()) {
			int nodeNumber = Math.max(Math.min(doc.getCursor(), doc.getSourceText().length() - 1), 0);
			MathLayoutState atNode = doc.getNode(nodeNumber);
			MathLayoutState nextNode;
			if (doc.getCursor() < doc.getSourceText().length())
				nextNode = doc.getNode(doc.getCursor());
			else
				nextNode = null;
			if (doc.getCursor() > 0)
				caretNode = doc.getNode(doc.getCursor() - 1);
			// At the end of the text the caret sits after the last node, or after the node its row
			// points to.
			if (nextNode == null && caretNode != null) {
				if (caretNode.row >= 0 && caretNode.row < doc.getCursor() - 1)
					atNode = doc.getNode(caretNode.row);
				afterNode = true;
			} else {
				afterNode = false;
			}
			if (caretNode != null && nextNode != null) {
				// position the caret on the correct side of the typed token
				if (caretNode.level != nodeNumber || nextNode.column != nodeNumber - 1) {
					if (nextNode.column < nodeNumber) {
						if (caretNode.row >= 0 && caretNode.row < nodeNumber - 1)
							caretNode = doc.getNode(caretNode.row);
						afterNode = true;
					} else {
						caretNode = atNode;
					}
					isSubScript = false;
				}
			} else {
				caretNode = atNode;
				isSubScript = false;
			}
		} else {
			isSubScript = false;
		}
		
		if (caretNode == null) {
			// Width and height are placed in right and bottom first and turned into edge
			// coordinates by the two additions below.
			rect = new RectF(contentOffsetX, (mathFont.totalHeight - mathFont.midline) * drawingInfo.pageSize.getHeight(),
					mathFont.cursorWidth * drawingInfo.pageSize.getWidth(), mathFont.subscriptBaseline * drawingInfo.pageSize.getHeight());
			rect.right += rect.left;
			rect.bottom += rect.top;
		} else {
			rect = new RectF(0, 0, 0, 0);
			// The node's spacing scales the caret; a zero or negative value counts as 1.
			float scale = caretNode.spacing;
			if (scale <= 0.0f)
				scale = 1.0f;
			
			rect.left = contentOffsetX + caretNode.position.x;
			
			if (afterNode) {
				rect.left += caretNode.bounds.width();
			}
			
			rect.top = caretNode.position.y - (isSubScript ? mathFont.capHeight - mathFont.strokeWidth * 0.5f : mathFont.midline) * drawingInfo.pageSize.getHeight() * scale;
			rect.right = mathFont.cursorWidth * drawingInfo.pageSize.getWidth() * Math.max(scale, 0.5f);
			// Centers the caret on the node edge: half of its width lies on each side.
			rect.left = (float) (rect.left - rect.right * 0.5);
			rect.bottom = (isSubScript ? mathFont.capHeight - mathFont.strokeWidth : mathFont.subscriptBaseline) * drawingInfo.pageSize.getHeight() * scale;
			
			rect.right += rect.left;
			rect.bottom += rect.top;
		}
		
		float viewWidth = canvasView.getWidth();
		float maxLineWidth = contentOffsetX + document.getRootNode().width * drawingInfo.pageSize.getWidth();
		// Applies the same right-gravity shift as drawContent and getOffsetAt.
		if (maxLineWidth < viewWidth - 2 && mathGravity == Gravity.RIGHT) {
			float shift = viewWidth - maxLineWidth;
			rect.left += shift;
			rect.right += shift;
		}
		
		return rect;
	}
	
	Handler caretBlinkHandler;
	WeakCaretBlinkRunnable caretBlinkTask;
	
	Handler flingHandler;
	WeakFlingRunnable flingTask;
	
	/**
	 * The caret becomes transparent and the blink is rescheduled, so the next toggle, 800 ms
	 * later, shows it again.
	 */
	public void hideCaret() {
		caretView.setAlpha(0.0f);
		caretBlinkHandler.removeCallbacks(caretBlinkTask);
		caretBlinkHandler.postDelayed(caretBlinkTask, 800);
	}
	
	public void refreshCaret(MathExpression doc, TextView textView) {
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic && textView != null)
			drawClassicCaret(textView);
		else if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint && doc != null)
			drawMathPrintCaret(doc);
	}

	/**
	 * Does nothing while the caret is hidden; the caret view is created on first use.
	 */
	public void drawMathPrintCaret(MathExpression doc) {
		if (!caretVisible)
			return;
		if (caretView == null) {
			caretView = new View(getContext());
			caretView.setClickable(false);
			caretView.setFocusable(false);
		}
		caretView.setBackgroundColor(caretColor);
		
		RectF caretRect = getCaretRect(doc.getCursor(), doc);
		positionCaretView(caretRect);
	}
	
	/**
	 * Places the caret from the EditText layout: x is the primary horizontal of the selection
	 * start, half the cursor width to each side. Vertically it spans the line's ascent and
	 * descent, inset by 2 dp and moved up by the scroll.
	 */
	public void drawClassicCaret(TextView textView) {
		if (!caretVisible)
			return;
		if (caretView == null)
			caretView = new View(getContext());
		caretView.setBackgroundColor(caretColor);
		RectF rect = new RectF();
		int selStart = textView.getSelectionStart();
		Layout layout = null;
		try {
			layout = textView.getLayout();
		} catch (Exception e) {
			
		}
		// Retries through updateEditSelection after 500 ms. Only the first two consecutive
		// failures retry, and a successful pass resets the count.
		if (layout == null) {
			// the layout is not ready yet, retry a few times
			++layoutRetryCount;
			if (layoutRetryCount < 3)
				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						updateEditSelection();
					}
				}, 500);
			return;
		}
		layoutRetryCount = 0;
		int lineNo = layout.getLineForOffset(selStart);
		int baseline = layout.getLineBaseline(lineNo);
		int ascent = layout.getLineAscent(lineNo);
		int descent = layout.getLineDescent(lineNo);
		float pos = layout.getPrimaryHorizontal(selStart);
		
		float glyphHeight = Math.abs(ascent) + Math.abs(descent);
		float cursorTop = (float) (baseline + ascent) - textView.getScrollY();
		float thickness = mathFont.cursorWidth * 0.5f;
		rect.left = pos - thickness;
		rect.right = pos + thickness;
		rect.top = ViewGeometry.dpToPx(2.0f) + cursorTop;
		rect.bottom = cursorTop + glyphHeight - ViewGeometry.dpToPx(2.0f);
		
		positionCaretView(rect);
	}
	
	/**
	 * The margins first hold the rect's edges; width and height are derived from them, and the
	 * right and bottom margins are then zeroed so only left and top position the view. Example:
	 * left -1.5 and right 0.5 give margins -2 and 1, which become 0 and 3, keeping the 3 px width.
	 */
	void positionCaretView(RectF rect) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) rect.width(), (int) rect.height());
		lp.setMargins((int) Math.floor(rect.left), (int) Math.floor(rect.top), (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
		if (-2 <= lp.leftMargin && lp.leftMargin <= 0) {
			// keep a caret slightly left of the origin inside the view
			int rightMargin = lp.rightMargin - lp.leftMargin;
			lp.leftMargin = 0;
			lp.rightMargin = rightMargin;
		}
		
		lp.width = lp.rightMargin - lp.leftMargin;
		lp.height = lp.bottomMargin - lp.topMargin;
		
		lp.bottomMargin = 0;
		lp.rightMargin = 0;
		caretView.setLayoutParams(lp);
		if (caretView.getParent() == null)
			addView(caretView);
		
		if (caretBlinkHandler == null) {
			caretBlinkHandler = new Handler();
		}
		if (caretBlinkTask == null) {
			caretBlinkTask = new WeakCaretBlinkRunnable(this);
		}
		
		// Every reposition shows the caret solid and restarts the blink period.
		scheduleCaretBlink();
	}
	
	public void scheduleCaretBlink() {
		caretView.setAlpha(1.0f);
		caretBlinkHandler.removeCallbacks(caretBlinkTask);
		caretBlinkHandler.postDelayed(caretBlinkTask, 800);
	}
	
	private int layoutRetryCount = 0;
	
	public boolean pasteEnabled;
	/**
	 * Only the first plain-text item is read; if reading it fails, nothing is inserted. It is cut
	 * to 1024 characters, formatted by the token set and inserted through insertText, and the
	 * caret is then placed after it.
	 */
	public void pasteFromClipboard(Object relatedView) {
		hidePastePopup();
		
		ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (!clipboard.hasPrimaryClip())
			return;
		if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
			return;
		
		ClipData.Item item = null;
		String text = "";
		try
		{
		   item = clipboard.getPrimaryClip().getItemAt(0);
		   text = item.getText().toString();
		} catch (Exception e) {
			
		}
		if (text != null && text.length() > 0) {
			if (text.length() > 1024)
				text = text.substring(0, 1024);
			if (tokenSet == null)
				tokenSet = CTokenSet.getInstance();
			text = tokenSet.formatExpression(text);
			int oldCursor = getSelectionIndex();
			insertText(text, true, true);
			// The cursor goes to the old index plus the formatted length.
			getLineOffset(oldCursor + text.length());
		}
	}
	
	protected PointF clipPoint;
	
	public void hidePastePopup() {
		if (pastePopup == null)
			return;
		if (pastePopup.getParent() != null)
			removeView(pastePopup);
	}
	
	public boolean showDirectionHint;

	public String pasteLabel;
	
	public void showPastePopup(float x, float y) {
		// Shown only while the caret is visible, pasting is enabled, the clipboard holds non-empty
		// plain text and a caret view exists.
		if (!caretVisible || !pasteEnabled) {
			return;
		}
		
		ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (!clipboard.hasPrimaryClip())
			return;
		if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
			return;
		
		ClipData.Item item = null;
		String text = "";
		try
		{
		   item = clipboard.getPrimaryClip().getItemAt(0);
		   text = item.getText().toString();
		} catch (Exception e) {
			
		}
		if (text == null || text.length() <= 0)
			return;
		
		if (caretView == null)
			return;
		
		// place the popup right of the caret
		RectF popupBounds = new RectF(caretView.getLeft(), caretView.getTop(), caretView.getRight(), caretView.getBottom());
		
		popupBounds.left += ViewGeometry.dpToPx(5.0f);
		popupBounds.top -= ViewGeometry.dpToPx(1.5f);
		popupBounds.right += ViewGeometry.dpToPx(8.0f);
		popupBounds.right = popupBounds.left + ViewGeometry.dpToPx(63.0f);
		
		// It is at least 27 dp tall, centered on the caret.
		if (popupBounds.height() < ViewGeometry.dpToPx(27.0f)) {
			float centerY = popupBounds.centerY();
			float halfHeight = ViewGeometry.dpToPx(27.0f) * 0.5f;
			popupBounds.top = centerY - halfHeight;
			popupBounds.bottom = centerY + halfHeight;
		}
		
		// It is pushed back inside the view when it would overflow the bottom or right edge.
		if (popupBounds.bottom > getHeight()) {
			float height = popupBounds.height();
			popupBounds.top = getHeight() - height - 1;
			popupBounds.bottom = getHeight() - 1;
		}
		if (popupBounds.right > getWidth()) {
			float width = popupBounds.width();
			popupBounds.left = getWidth() - width - 1;
			popupBounds.right = getWidth() - 1;
		}
		
		// The label view is created once and reused; tapping it pastes.
		if (pastePopup == null) {
			TextView tv = new TextView(getContext());
			tv.setText(pasteLabel == null ? "Paste" : pasteLabel);
			tv.setTextSize(6.65f);
			tv.setTextAlignment(TEXT_ALIGNMENT_CENTER);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.argb(200, 127, 127, 127));
			tv.setFocusable(false);
			tv.setClickable(true);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pasteFromClipboard(v);
				}
			});
			pastePopup = tv;
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) popupBounds.width(), (int) popupBounds.height());
		
		lp.setMargins((int) Math.floor(popupBounds.left), (int) Math.floor(popupBounds.top), 0, 0);
		pastePopup.setLayoutParams(lp);
		
		if (pastePopup.getParent() == null)
			addView(pastePopup);
		pastePopup.setVisibility(View.VISIBLE);
	}

	private View pastePopup;

	/**
	 * Sets isLongPressing, so later moves of this touch drag the caret, then places the caret
	 * under the finger.
	 */
	public void onLongPressInternal(MotionEvent e) {
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			isLongPressing = true;
			moveCaretToPoint(e.getX(), e.getY());
		} else {
			isLongPressing = true;
			moveCaretToPoint(e.getX(), e.getY());
		}
		if (interactionListener != null)
			interactionListener.onInteraction(this, InteractionType.Interaction_LongPress, e);
	}
	/**
	 * A tap that stopped a fling only clears skipNextTap; the listener is notified either way.
	 */
	public boolean onSingleTapInternal(MotionEvent e) {
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			if (skipNextTap)
				skipNextTap = false;
			else
				moveCaretToPoint(e.getX(), e.getY());
			
		} else {
			if (skipNextTap)
				skipNextTap = false;
			else
				moveCaretToPoint(e.getX(), e.getY());
		}
		if (interactionListener != null)
			interactionListener.onInteraction(this, InteractionType.Interaction_SingleTap, e);
		return true;
	}
	/**
	 * Forwards the gesture callbacks to the view while it still exists.
	 */
	static class WeakGestureListener extends GestureDetector.SimpleOnGestureListener {
		WeakGestureListener(GMathView editor) {
			owner = new WeakReference<GMathView>(editor);
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (owner == null)
				return false;
			GMathView editor = owner.get();
			if (editor == null)
				return false;
			return editor.onDoubleTapInternal(e);
		}
		@Override
		public void onLongPress(MotionEvent e) {
			if (owner == null)
				return;
			GMathView editor = owner.get();
			if (editor == null)
				return;
			editor.onLongPressInternal(e);
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (owner == null)
				return false;
			GMathView editor = owner.get();
			if (editor == null)
				return false;
			return editor.onSingleTapInternal(e);
		}
		WeakReference<GMathView> owner;

	}
	/**
	 * Unlike setText(String), inserts at the cursor through applyInput, saving an undo step and
	 * recording the selection first.
	 */
	public void setText(String string, boolean int_symbol) {
		hidePastePopup();
		setTextAndSave(string, int_symbol, true);
	}

	public void setTextAndSave(String string, boolean int_symbol,
			boolean should_save) {
		applyInput(string, int_symbol, should_save, true);
	}

	/**
	 * In MathPrint mode the header width is measured again on the next draw.
	 */
	public void setHeader(String headerText) {
		this.headerText = headerText;
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint)
			canvasView.invalidate();
		else {
			ensureEditText();
			syncEditText();
		}
	}
	
	/**
	 * Returns the header text.
	 */
	@Override
	public String getSource() {
		return headerText;
	}
	
	/**
	 * Clears skipNextTap and offers the paste popup.
	 */
	public boolean onDoubleTapInternal(MotionEvent e) {
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			if (skipNextTap)
				skipNextTap = false;
			showPastePopup(e.getX(), e.getY());
		} else {
			if (skipNextTap)
				skipNextTap = false;
			showPastePopup(e.getX(), e.getY());
		}
		if (interactionListener != null)
			interactionListener.onInteraction(this, InteractionType.Interaction_DoubleTap, e);
		return true;
	}

	public GMathEditText getItemEditText() {
		return editText;
	}
	
	/**
	 * Touches on the EditText reach the same gesture detector, so taps behave the same in Classic
	 * mode.
	 */
	public boolean onEditTouch(View caller, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		refreshCaret(document, editText);
		return true;
	}

	protected Paint paint;
	
	public boolean autoIndent;
	
	/**
	 * The caret is shown for 800 ms and hidden for 600 ms. Once caretVisible is false, the blink
	 * stops in whatever state it was in.
	 */
	public void toggleCaretBlink() {
		if (caretView.getAlpha() > 0.999f) {
			caretView.setAlpha(0.0f);
			if (caretVisible)
				caretBlinkHandler.postDelayed(caretBlinkTask, 600);
		} else {
			caretView.setAlpha(1.0f);
			if (caretVisible)
				caretBlinkHandler.postDelayed(caretBlinkTask, 800);
		}
	}
	
	/**
	 * Scrolls by velocity × elapsed seconds, stops when the scroll no longer moves, and otherwise
	 * damps by (1 − s) × 0.1 per step. Example: 20 ms steps damp by 0.098, so 1000 px/s falls
	 * below the 10 px/s cutoff after about 45 steps.
	 */
	public void updateFling(Object caller) {
		float seconds = (float) ((System.nanoTime() - lastFlingTime) / 1E09);
		
		// A near-zero elapsed time skips the scroll but still reposts the task.
		if (seconds > 1e-07) {
			if (!scrollContentBy(-flingVelocity.x * seconds, -flingVelocity.y * seconds, true)) {
				flingVelocity.x = 0;
				flingVelocity.y = 0;
				return;
			}
			// decelerate
			float damping = (1 - seconds) * 0.1f;
			flingVelocity.x += -flingVelocity.x * damping;
			flingVelocity.y += damping * -flingVelocity.y;
		}
		if (Math.abs(flingVelocity.x) > 10.0f || Math.abs(flingVelocity.y) > 10.0f) {
			flingHandler.postDelayed(flingTask, 20);
		} else {
			flingVelocity.x = 0f;
			flingVelocity.y = 0f;
		}
		lastFlingTime = System.nanoTime();
	}

	@Override
	public void insertMatrix(int min, int max, boolean should_save) {
		hidePastePopup();
		// For modes other than 1, the nested insert call clears the document again.
		if (clearOnInputChar != 0) {
			if (clearOnInputChar == 1)
				clearOnInputChar = 0;
			setText("");
		}
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			setText(MathExpression.buildMatrixText(min, max, false), should_save);
		} else {
			insertText(MathExpression.createMatrix(min, max, true), true, should_save);
		}
	}

	/**
	 * Snaps the cursor to the index and returns the resulting cursor. selectionListener is
	 * notified, and the MathPrint caret moved, only when the cursor or selection length changed.
	 */
	@Override
	public int getLineOffset(int index) {
		int oldIndex = document.getCursor();
		int oldLength = document.getSelectionSize();
		
		document.snapCursorTo(index);
		updateEditSelection();
		
		if (oldIndex != document.getCursor() || oldLength != document.getSelectionSize()) {
			if (selectionListener != null)
				selectionListener.onChange(this);
		}
		
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint
				&& (oldIndex != document.getCursor() || oldLength != document.getSelectionSize()))
			refreshCaret(document, editText);
		
		return getSelectionIndex();
	}

	/**
	 * Recomputes the token lengths; the text is kept.
	 */
	public void clearDocument() {
		document.updateTokenLengths();
	}

	public boolean backspace() {
		boolean moved;
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			// Returns false without pushing an undo snapshot when there was nothing to delete.
			undoStack.select(document.getCursor(), document.getSelectionSize());
			moved = document.deletePrevToken();
			if (!moved)
				return moved;
			undoStack.pushExpression(document);
			syncEditText();
		} else {
			undoStack.select(document.getCursor(), document.getSelectionSize());
			moved = document.deletePrevToken();
			if (!moved)
				return moved;
			undoStack.pushExpression(document);
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
		return moved;
	}

	/**
	 * insertGrid returning -1 leaves the view untouched apart from the recorded selection.
	 */
	public int applyEdit(int first, int second) {
		undoStack.select(document.getCursor(), document.getSelectionSize());
		int result = document.insertGrid(first, second);
		if (result == -1)
			return result;
		undoStack.pushExpression(document);
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			syncEditText();
			if (editText != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						editText.scrollPointIntoViewDirect(editText.getSelectionStart());
						refreshCaret(document, editText);
					}
				}, 90);
			}
		} else {
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
		return result;
	}

	@Override
	public void deleteBackward() {
		// Classic mode steps back, then applyInput with an empty string replaces the span from
		// there to the next step, deleting what lay before the original cursor.
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			undoStack.select(document.getCursor(), document.getSelectionSize());
			document.retreatCursor();
			hidePastePopup();
			applyInput("", false, true, false);
		} else {
			undoStack.select(document.getCursor(), document.getSelectionSize());
			document.retreatCursor();
			document.backspace();
			undoStack.pushExpression(document);
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
	}

	public void deleteCurrentLine() {
		// Only Classic mode with autoIndent. Removes the text from after the line's indentation up
		// to the newline. Example: "a\n  xy\nb" with the cursor at 4 becomes "a\n  \nb" with the
		// cursor at 4.
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic && autoIndent) {
			undoStack.select(document.getCursor(), document.getSelectionSize());	
			
			int selEnd = document.getCursor();
			String source = document.getSourceText();
			while (selEnd < source.length() && source.charAt(selEnd) != '\n') {
				++selEnd;
			}
			
			// keep the line's indentation
			MutableInt lineStart = new MutableInt(0);
			String indent =	getIndentation(getLinePrefix(selEnd, lineStart));
			lineStart.value += indent.length();
			
			setText(document.getSourceText().substring(0, lineStart.value) + document.getSourceText().substring(selEnd, document.getSourceText().length()));
			setSelection2(lineStart.value, 0);
			
			if (editText != null) {
				editText.scrollPointIntoViewDirect(editText.getSelectionStart());
			}
		}
	}

	/**
	 * Classic mode converts the addition to a string and goes through applyInput, which always
	 * saves. MathPrint inserts into the document and always pushes a snapshot.
	 */
	@Override
	public void insertText(Object addition, boolean should_save,
			boolean insert_as_symbol) {
		hidePastePopup();
		if (clearOnInputChar != 0) {
			if (clearOnInputChar == 1)
				clearOnInputChar = 0;
			setText("");
		}
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			String text = (String) (addition instanceof String ? (String) addition : "");
			if (addition instanceof CObject.ExpressionEditor) {
				CObject.ExpressionEditor expressionEditor = (CObject.ExpressionEditor) addition;
				text = expressionEditor.getSourceText();
			}
			setText(text, insert_as_symbol);
		} else {
			undoStack.select(document.getCursor(), document.getSelectionSize());
			document.insertText(addition, should_save, insert_as_symbol);
			undoStack.pushExpression(document);
			
			if (animateOnEdit)
				needsScrollIntoView = true;
		}
		
		canvasView.invalidate();
	}
	
	@Override
	public void delete() {
		// Classic mode replaces the span from the cursor to the next step with nothing, deleting
		// forward.
		if(drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			setText("", false);
		} else {
			undoStack.select(document.getCursor(), document.getSelectionSize());
			document.backspace();
			undoStack.pushExpression(document);
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
	}
	/**
	 * Like backspace, but removes the next token.
	 */
	public boolean deleteWord() {
		boolean moved;
		if(drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			undoStack.select(document.getCursor(), document.getSelectionSize());
			moved = document.deleteNextToken();
			if (!moved)
				return moved;
			undoStack.pushExpression(document);
			syncEditText();
		} else {
			undoStack.select(document.getCursor(), document.getSelectionSize());
			moved = document.deleteNextToken();
			if (!moved)
				return moved;
			undoStack.pushExpression(document);
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
		return moved;
	}

	@Override
	public boolean redo() {
        // Returns false when there is no step to redo.
        if (!undoStack.canRedo())
        	return false;
        restoreState(undoStack.redo());
        return true;
	}
	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	}
	/**
	 * Writes the snapshot back into the document, including token lengths and the tokensValid
	 * flag, without adding a history entry. A null state is ignored.
	 */
	public void restoreState(EditorState state) {
		if (state == null)
			return;
		
		hidePastePopup();
		
		document.setText(state.text);
		document.setCursor(state.start);
		document.setSelectionLength(state.length);
		document.setTokenStartLengths(state.styleRuns);
		document.setTokenEndLengths(state.colorRuns);
		document.tokensValid = state.hasCaret;
		
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
			syncEditText();
			if (editText != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						editText.scrollPointIntoViewDirect(editText.getSelectionStart());
					    refreshCaret(document, editText);
					}
				}, 90);
			}			
		} else {
			if (animateOnEdit)
				needsScrollIntoView = true;
			canvasView.invalidate();
		}
	}

	/**
	 * Replaces the document object and the header and pushes the new document as an undo state. A
	 * caretVisible of 0 skips the redraw and the EditText update.
	 */
	public void setDocumentState(MathExpression doc, String sourceString, final int caretVisible) {
		hidePastePopup();
		undoStack.select(document.getCursor(), document.getSelectionSize());
		
		document = doc;
		headerText = sourceString;
		
		if (autoLayout)
			clearDocument();
		undoStack.pushExpression(document);
		
		if (caretVisible == 0)
			return;
		
		if (drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint)
			canvasView.invalidate();
		else {
			ensureEditText();
			syncEditText();
		}
	}
}
