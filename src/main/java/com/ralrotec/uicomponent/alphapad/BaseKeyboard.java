/*
 * An on-screen keyboard that acts both as a host and as each child keyboard. The host inflates the
 * abc, 123 and symbol layouts, which are themselves BaseKeyboards. It sets itself as their
 * listener and shows one of them at a time by toggling visibility. A child keyboard hit-tests
 * touches against its key views. While a finger is down or moving it shows a popup and starts
 * backspace repeat. On release or cancel it hides the popup and sends the key's text to its
 * listener. The host handles the switching keys itself, swaps replacement texts for their output,
 * and forwards every other text to its own listener.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.ViewGeometry;

import com.ralrotec.calculatorfree.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseKeyboard extends ConstraintLayout implements AlphaPadCallback {
    /**
     * When true, the popup label is added into the given view group and positioned with constraint
     * margins. When false, it is shown in a PopupWindow placed over the root view.
     */
    public boolean inlinePopup;
    public AlphaPadCallback listener;

    PopupWindow popupWindow; //Used when inlinePopup == false
    TextView popupView; //Key popup label, added to the layout when inlinePopup == true
    /**
     * Defaults to 1. applyModeStyle restyles a keyboard only when the new mode is 0, so with the
     * default mode the inflated layouts keep their own colors.
     */
    public int mode = 1;
    public BaseKeyboard(Context context,AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    /**
     * The listener gets the first say: if onClose returns true, the popup is left as it is. The
     * host's onClose returns false, so child keyboards always hide their popup.
     */
    public void hideKeyPopup() {
        if (listener != null && listener.onClose(this))
            return;

        if (inlinePopup) {
            if (popupView != null)
                popupView.setVisibility(View.GONE);
        }
        else {
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        }
    }

    //Data
    BaseKeyboard abcKeyboard;
    /**
     * The abc keyboard is inflated again on every showAbcKeyboard call. The 123 and symbol
     * keyboards are inflated only once and then reused.
     */
    BaseKeyboard symbolKeyboard;
    BaseKeyboard numericKeyboard;

    BaseKeyboardKey quoteKey;
    BaseKeyboardKey solveKey;

    /**
     * Starts true, so the first shift press turns single-letter keys to lower case.
     */
    boolean shifted;

    HashMap<String,String> popupTextMap; //Map of key texts to popup texts; an empty text shows no popup
    HashMap<String,String> replacementMap; //Some keys don't have the same text as the symbol they output (spacebar)

    void initialize() {
        shifted = true;

        popupTextMap = new HashMap<>();
        replacementMap = new HashMap<>();

        // The lookup uses the exact key text, so only a key whose text equals this string outputs
        // a single space.
        replacementMap.put("Space \u2423", " ");
    }

    //Utility
    public BaseKeyboardKey findKeyAt(ViewGroup layout,float x, float y) {
        // x and y are in the coordinates of layout. The first child in child order whose bounds
        // contain the point wins, and views with zero width or height are skipped. If a view group
        // contains the point but no key inside it does, null is returned without checking later
        // siblings.
        for (int a = 0;a < layout.getChildCount();a++) {
            View child = layout.getChildAt(a);

            if (child instanceof BaseKeyboardKey) {
                BaseKeyboardKey child_view = (BaseKeyboardKey)child;

                if (child_view.getHeight() > 0 && child_view.getWidth() > 0 && child_view.getLeft() <= x && x <= child_view.getRight() && child_view.getTop() <= y && y <= child_view.getBottom()) {
                    return child_view;
                }
            }
            else if (child instanceof ViewGroup) {
                ViewGroup child_layout = (ViewGroup)child;

                if (child_layout.getHeight() > 0 && child_layout.getWidth() > 0 && child_layout.getLeft() <= x && x <= child_layout.getRight() && child_layout.getTop() <= y && y <= child_layout.getBottom()) {
                    // The bounds of child_layout's children are relative to child_layout, so the
                    // point is converted from layout to child_layout before recursing.
                    Point p = ViewGeometry.offsetPoint(new Point((int)x, (int)y), layout, child_layout);
                    return findKeyAt(child_layout, p.x, p.y);
                }
            }
        }

        return null;
    }
    /**
     * Only direct children are checked, and the first visible-sized keyboard containing the point
     * is returned.
     */
    public BaseKeyboard findKeyboardAt(float x, float y) {
        for (int a = 0;a < getChildCount();a++) {
            View child = getChildAt(a);

            if (child instanceof BaseKeyboard) {
                BaseKeyboard child_view = (BaseKeyboard)child;

                if (child_view.getHeight() > 0 && child_view.getWidth() > 0 && child_view.getLeft() <= x && x <= child_view.getRight() && child_view.getTop() <= y && y <= child_view.getBottom()) {
                    return child_view;
                }
            }
        }

        return null;
    }
    public void showAbcKeyboard() {
        if (getContext() == null)
            return;
        setBackgroundColor(Color.TRANSPARENT);
        // This detaches every keyboard and any inline popup from the host. The 123 and symbol
        // keyboards stay referenced and are added back by showKeyboard, because their parent is
        // null again.
        removeAllViews();

        abcKeyboard = (BaseKeyboard)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_alpha_abc, null);
        quoteKey = (BaseKeyboardKey)abcKeyboard.findViewById(R.id.KeyQuote);
        solveKey = (BaseKeyboardKey)abcKeyboard.findViewById(R.id.KeySolve);

        applyModeStyle(abcKeyboard, mode);

        // An empty popup text suppresses the popup for these switching keys.
        abcKeyboard.popupTextMap.put("123", "");
        abcKeyboard.popupTextMap.put("Solve", "");
        // Presses on the child keyboard come back to this host, which performs the switching.
        abcKeyboard.listener = this;

        showKeyboard(abcKeyboard);
    }
    void setKeyCase(ViewGroup layout,boolean upper) {
        for (int a = 0; a<layout.getChildCount();a++) {
            View child = layout.getChildAt(a);
            if (child instanceof BaseKeyboardKey) {
                BaseKeyboardKey child_key = (BaseKeyboardKey)child;

                // Only single-character texts change case, so labels such as "ABC" or "Enter" keep
                // their spelling.
                if (child_key.getText().length() == 1) {
                    if (upper)
                        child_key.setText(child_key.getText().toString().toUpperCase());
                    else
                        child_key.setText(child_key.getText().toString().toLowerCase());
                }
            }
            else if (child instanceof ViewGroup) {
                setKeyCase((ViewGroup)child, upper);
            }
        }
    }
    /**
     * Every TextView gets the color, keys included, because BaseKeyboardKey is a TextView. The
     * walk recurses only into LinearLayouts.
     */
    void applyTextColor(ViewGroup layout,int color) {
        for (int a = 0;a < layout.getChildCount();a++) {
            View child = layout.getChildAt(a);

            if (child instanceof TextView) {
                TextView child_textview = (TextView)child;
                child_textview.setTextColor(color);
            }
            else if (child instanceof LinearLayout) {
                applyTextColor((ViewGroup)child, color);
            }
        }
    }

    void applyModeStyle(BaseKeyboard keyboard,int newmode) {
        // Only a change to mode 0 does anything. For example, a host in mode 0 restyles a freshly
        // inflated child in mode 1 and sets that child to 0, while a host in mode 1 leaves it
        // untouched.
        if (newmode == 0 && newmode != keyboard.mode) {
            keyboard.mode = newmode;

            applyTextColor(keyboard, Color.argb(255, 85, 83, 81));

            View row1 = keyboard.findViewById(R.id.KBRow1);
            if (row1 != null)
                row1.setBackgroundColor(Color.argb(255, 237,237,237));

            View row3 = keyboard.findViewById(R.id.KBRow3);
            if (row3 != null)
                row3.setBackgroundColor(Color.argb(255, 237,237,237));
        }
    }

    public void showKeyboard(BaseKeyboard keyboard) {
        // The keyboard is added only when detached, so calling this again for a keyboard already
        // in the host does not add it twice.
        if (keyboard.getParent() == null)
            addView(keyboard);

        keyboard.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        keyboard.setVisibility(VISIBLE);

        // The other two known keyboards are hidden, so only the requested keyboard stays visible.
        if (this.abcKeyboard != keyboard && this.abcKeyboard != null)
            this.abcKeyboard.setVisibility(GONE);
        if (this.numericKeyboard != keyboard && this.numericKeyboard != null)
            this.numericKeyboard.setVisibility(GONE);
        if (this.symbolKeyboard != keyboard && this.symbolKeyboard != null)
            this.symbolKeyboard.setVisibility(GONE);
    }
    public void show123Keyboard() {
        // Created only once. removeAllViews runs only on that first creation and then detaches the
        // abc keyboard, which showKeyboard re-adds when "ABC" is pressed.
        if (numericKeyboard == null) {
            if (getContext() == null)
                return;
            setBackgroundColor(Color.TRANSPARENT);
            removeAllViews();

            numericKeyboard = ((BaseKeyboard) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_alpha_123, null));

            applyModeStyle(numericKeyboard, mode);

            numericKeyboard.popupTextMap.put("#%=", "");
            numericKeyboard.popupTextMap.put("ABC", "");
            numericKeyboard.popupTextMap.put("Enter", "");
            numericKeyboard.listener = this;
        }

        showKeyboard(numericKeyboard);
    }
    public void showSymbolKeyboard() {
        if (symbolKeyboard == null) {
            if (getContext() == null)
                return;
            setBackgroundColor(Color.TRANSPARENT);
            removeAllViews();

            symbolKeyboard = ((BaseKeyboard) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_alpha_other, null));

            applyModeStyle(symbolKeyboard, mode);

            // These are the same switching keys as on the 123 keyboard, so none of them shows a
            // popup.
            symbolKeyboard.popupTextMap.put("#%=", "");
            symbolKeyboard.popupTextMap.put("ABC", "");
            symbolKeyboard.popupTextMap.put("Enter", "");
            symbolKeyboard.listener = this;
        }

        showKeyboard(symbolKeyboard);
    }

    //Popup
    public void showKeyPopup(BaseKeyboardKey key,ViewGroup group) {
        // The listener may take over the long press by returning true. The host's onKeyLongPress
        // returns false.
        if (listener != null && listener.onKeyLongPress(this,key))
            return;

        String popupText = key.getText().toString();
        if (popupTextMap != null) {
            // The key text maps to its popup text, and a missing entry falls back to the key text.
            // For example, "123" maps to "" and hides the popup, while an unmapped "a" shows "a".
            popupText = popupTextMap.get(popupText);
            if (popupText == null)
                popupText = key.getText().toString();

            if (popupText.length() <= 0) {
                if (popupView != null)
                    popupView.setVisibility(View.GONE);
                return;
            }
        }

        // One popup view is made and reused. In inline mode it is added to the group only on this
        // first creation.
        if (popupView == null) {
            popupView = (TextView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_popupview, null);

            if (inlinePopup)
                group.addView(popupView);
        }

        popupView.setVisibility(VISIBLE);

        if (inlinePopup) {
            ConstraintLayout.LayoutParams popupParams = new LayoutParams(0, 0);
            // The popup is at least 35dp by 38dp, or the key's size if that is larger. For
            // example, a key 30dp wide gets a 35dp popup.
            popupParams.width = (int)Math.max(ViewGeometry.dpToPx(35), key.getWidth());
            popupParams.height = (int)Math.max(ViewGeometry.dpToPx(38), key.getHeight());
            Point p = ViewGeometry.offsetPoint(new Point(key.getWidth() / 2, 0), key, group);
            // The left margin centres the popup on the key: a key centre at x=200 with popup width
            // 100 gives a margin of 150. The top margin places it 5dp above a point one key-height
            // above the key's top.
            popupParams.setMargins(p.x - popupParams.width / 2, p.y - (int)ViewGeometry.dpToPx(5) - key.getHeight(), 0, 0);
            popupParams.leftToLeft = group.getId();
            popupParams.topToTop = group.getId();
            popupView.setLayoutParams(popupParams);
        }
        else {
            FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams((int)Math.max(ViewGeometry.dpToPx(35), key.getWidth()),(int)Math.max(ViewGeometry.dpToPx(38), key.getHeight()));
            popupView.setLayoutParams(popupParams);

            if (popupWindow == null) {
                // The window is created once with the first size. Later sizes and positions reach
                // it only through update.
                popupWindow = new PopupWindow(popupView,popupParams.width, popupParams.height);
            }

            View root = getRootView();

            // Center the popup horizontally above the key
            Point p = ViewGeometry.offsetPoint(new Point(key.getWidth() / 2, 0),key,root);
            // This moves the popup so that its bottom sits 4dp above the key's top and it is
            // centred on the key.
            p.y -= (ViewGeometry.dpToPx(4) + popupParams.height);
            p.x -= popupParams.width / 2;

            if (root != null) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(root, Gravity.NO_GRAVITY, p.x, p.y);
                }
                else {
                    // Below API 23 a window that is already showing is not moved, so it stays
                    // where it was first shown until it is dismissed.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        popupWindow.update(p.x,p.y,popupParams.width,popupParams.height,true);
                    }
                }
            }
        }

        // The text is set after positioning in both modes.
        popupView.setText(popupText);
    }

    //Handlers
    boolean dispatching = false;

    @Override
    public boolean onKeyPressed(Object sender, Object key,String text) {
        // A press that arrives while another is being handled returns false. Every branch clears
        // the flag before it returns.
        if (dispatching)
            return false;

        dispatching = true;

        // Shift is handled only once the host has an abc keyboard. It re-cases every key under the
        // host, including keys on hidden keyboards, and is not forwarded.
        if (text.equals("\u21e7") && abcKeyboard != null) {
            shifted = !shifted;
            setKeyCase(this, shifted);
            dispatching = false;
            return false;
        }
        else if (text.equals("ABC")) {
            showKeyboard(abcKeyboard);
            dispatching = false;
            return false;
        }
        else if (text.equals("123")) {
            show123Keyboard();
            dispatching = false;
            return false;
        }
        else if (text.equals("#%=")) {
            // This key toggles between the symbol and 123 keyboards: it shows 123 when the symbol
            // keyboard is visible.
            if (symbolKeyboard != null && symbolKeyboard.getVisibility() == VISIBLE)
                show123Keyboard();
            else
                showSymbolKeyboard();
            dispatching = false;
            return false;
        }

        // Replacement happens after the switching keys have been handled, so those keys are never
        // replaced or forwarded.
        String replacement = replacementMap.get(text);
        if (replacement != null)
            text = replacement;

        if (listener != null) {
            // The flag is cleared before forwarding, so a press triggered from inside the listener
            // is not blocked.
            dispatching = false;
            return listener.onKeyPressed(this, key,text);
        }

        dispatching = false;
        return false;
    }
    @Override
    public boolean onKeyLongPress(Object sender, View key) {
        return false;
    }
    @Override
    public void onSubmit(ArrayList submissions) {

    }
    @Override
    public boolean onClose(Object o) {
        return false;
    }

    //Touch Events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The host leaves a touch over one of its child keyboards alone. Keys on that keyboard are
        // handled by the child's own onTouchEvent.
        BaseKeyboard keyboard = findKeyboardAt(event.getX(),event.getY());

        if (keyboard != null)
            return false;

        final BaseKeyboardKey pressedKey = findKeyAt(BaseKeyboard.this,event.getX(), event.getY());

        //Remove recursive callbacks
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // On release or cancel, the repeat stops and the popup hides, even when the finger is
            // no longer over a key.
            if (repeatHandler != null)
                repeatHandler.removeCallbacks(repeatRunnable);
            hideKeyPopup();
        }

        if (pressedKey != null) {
            // The key is reported on release and taken from the position at release, so sliding
            // onto another key before lifting sends that key.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                if (listener != null) {
                    listener.onKeyPressed(this,pressedKey,pressedKey.getText().toString());
                }
            }
            else {
                // Holding backspace repeats the key press
                if (pressedKey.getText().toString().equals("\u232b")) {
                    // The handler and runnable are created once per keyboard, and the runnable
                    // keeps the pressedKey from the first backspace touch.
                    if (repeatHandler == null)
                        repeatHandler = new Handler();
                    if (repeatRunnable == null) {
                        repeatRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onKeyPressed(this,pressedKey,pressedKey.getText().toString());

                                // The runnable reschedules itself every 166 ms until
                                // removeCallbacks runs on release or cancel.
                                repeatHandler.postDelayed(repeatRunnable, 166);
                            }
                        };
                    }
                    // A down event restarts the delay, but moves do not. Held for 600 ms,
                    // backspace fires at 250, 416 and 582 ms, plus once more on release.
                    if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                        repeatHandler.removeCallbacks(repeatRunnable);
                        repeatHandler.postDelayed(repeatRunnable, 250);
                    }
                }
                // The popup is refreshed on every down and move over a key, so it follows the
                // finger from key to key.
                showKeyPopup(pressedKey, this);
            }

            // The event is consumed whenever it is over a key. Otherwise the default handling
            // applies.
            return true;
        }
        return super.onTouchEvent(event);
    }
    Handler repeatHandler;
    Runnable repeatRunnable;
}
