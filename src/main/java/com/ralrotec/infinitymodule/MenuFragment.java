/*
 * Base class for menu screens. Subclasses store a dark-theme flag and a layout id with
 * setupArguments, fill the widget fields in initViews, and report choices through MenuListener.
 * onCreateView inflates the layout once, runs initViews, and then applies the dark or light theme
 * on every call. The theme methods recolor contentLayout, backButton, headerText, closeButton,
 * rootView and menuItemButtons[5], so initViews has to assign all of them. touchListener adds a
 * press tint that subclasses attach to their ImageButtons.
 */
package com.ralrotec.infinitymodule;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public abstract class MenuFragment extends Fragment {

    /**
     * Interface to deliver call-backs to listening class
     */
    public interface MenuListener {
        void onMenuItemSelected(MenuItem selectedItem);
        void onBack();
    }

    /**
     * All possible menu items
     */
    public enum MenuItem {
        /**
         * Each constant carries an explicit int, 0 to 14, which currently equals its position.
         * fromValue matches on this int, not on ordinal().
         */
        Infinity(0),
        Calculator(1),
        Statistics(2),
        BaseMode(3),
        Complex(4),
        Algebra(5),
        MatVec(6),
        EQNxyz(7),
        Settings(8),
        EQNxy(9),
        EQNx2(10),
        Tutorial(11),
        EQNx3(12),
        Regression(13),
        SingleVar(14),
        ;
        MenuItem(int val) { intValue = val; }
        private int intValue;
        public int getValue() { return intValue; }
        /**
         * Linear scan over all constants. An int with no match, such as 15 or -1, returns null,
         * and callers have to handle that.
         */
        public static MenuItem fromValue(int i) {
            for (MenuItem mi : MenuItem.values()) {
                if (mi.getValue() == i)
                    return mi;
            }
            return null;
        }
    }

    protected MenuListener listener;  // listener object
    /**
     * Cached so that views and initViews run once per fragment instance, while the theme is
     * reapplied each time.
     */
    protected View rootView = null;  // inflated view

    // All containers
    protected ConstraintLayout contentLayout = null;

    // All widgets to be adjusted
    protected ImageButton[] menuItemButtons = new ImageButton[15];
    /**
     * menuItemButtons has 15 slots; only index 5 is used by the theme methods here, so it must not
     * be null when a theme is applied.
     */
    protected Button backButton = null;
    protected Button closeButton;
    protected TextView headerText = null;


    public MenuFragment() {
        // required empty constructor
    }

    /**
     * Both keys are read back later: layout_id by onCreateView and is_dark_theme by applyTheme.
     */
    protected void setupArguments(boolean useDarkColor, int layout_id) {
        Bundle args = new Bundle();
        args.putBoolean("is_dark_theme", useDarkColor);
        args.putInt("layout_id", layout_id);
        setArguments(args);
    }

    /**
     * Sets listener object to deliver call-backs
     */
    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getArguments().getInt("layout_id"),
                    container,
                    false);
            initViews();
        }
        // Runs even when rootView was reused, so each view creation reapplies the theme from the
        // arguments.
        applyTheme();
        return rootView;
    }

    /**
     * Called once, right after inflation and before applyTheme. Implementations must set every
     * widget field that the theme methods use.
     */
    protected abstract void initViews();

    /**
     * Applies theme according to argument by user
     */
    protected void applyTheme() {
        Bundle args = getArguments();
        // A missing is_dark_theme key reads as false, so the light theme is the default.
        boolean isDarkTheme = args.getBoolean("is_dark_theme");
        if (isDarkTheme)
            applyDarkTheme();
        else
            applyLightTheme();
    }

    /**
     * Applies dark Main Menu theme
     */
    protected void applyDarkTheme() {
        // Main menu header
        contentLayout.setBackgroundResource(R.drawable.sk1_mainmenubg);
        backButton.setTextColor(getResources().getColor(R.color.dark_theme_back_text));
        headerText.setTextColor(getResources().getColor(R.color.dark_theme_header_text));
        // Menu items and fragment
        rootView.setBackgroundColor(getResources().getColor(R.color.dark_theme_bg));
        // Only menuItemButtons[5] gets a theme tint. The filter is set on its background drawable,
        // which therefore needs to exist.
        menuItemButtons[5].getBackground().setColorFilter(getResources().getColor(R.color.dark_mnItem_tint_bg), PorterDuff.Mode.SRC_ATOP);
        closeButton.setTextColor(getResources().getColor(R.color.dark_theme_back_text));
    }

    /**
     * Applies light Main Menu theme
     */
    protected void applyLightTheme() {
        // Main menu header
        contentLayout.setBackgroundResource(R.drawable.mainmenubg);
        backButton.setTextColor(getResources().getColor(R.color.light_theme_back_text));
        headerText.setTextColor(getResources().getColor(R.color.light_theme_header_text));
        // Menu items and fragment
        rootView.setBackgroundColor(getResources().getColor(R.color.light_theme_bg));
        // Same tint approach as the dark theme, using the light color for the same button.
        menuItemButtons[5].getBackground().setColorFilter(getResources().getColor(R.color.light_mnItem_tint_bg), PorterDuff.Mode.SRC_ATOP);
        closeButton.setTextColor(getResources().getColor(R.color.light_menu_item_text));
    }

    /**
     * Casts the touched view to ImageButton, so it can only be attached to ImageButtons. Returning
     * false lets the button's own touch handling, including click listeners, still run.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageButton button = (ImageButton) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // The press tint is a fixed color and is replaced by clearColorFilter on
                    // release or cancel. This also removes any theme tint set on the same
                    // background.
                    button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    button.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    button.getBackground().clearColorFilter();
                    button.invalidate();
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Empty hook that subclasses override to react when the menu is closed.
     */
    public void onClose() {
        // for sub class to override
    }
}
