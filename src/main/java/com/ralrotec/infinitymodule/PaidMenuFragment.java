/*
 * Menu screen that shows fourteen image buttons, held in slots 1 to 14 of the inherited
 * menuItemButtons array, as two pages. Slots 1 to 12 form the basic page, and slots 13 and 14
 * appear only after a tap on the item that MenuItem.fromValue maps to Statistics. initViews fills
 * the slots from rootView, shows the basic page and attaches the handlers. The visibility of slot
 * 13 is the only record of which page is showing. Item taps go to listener.onMenuItemSelected,
 * back taps either return to the basic page or reach listener.onBack, and each theme override sets
 * every slot's drawable before handing on to the superclass.
 */
package com.ralrotec.infinitymodule;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class PaidMenuFragment extends MenuFragment {
    /**
     * Uses paid_menu_view as the layout id, so newPaidInstance(true) gives the same setup as
     * newInstance(true, LayoutResources.paid_menu_view).
     */
    public static PaidMenuFragment newPaidInstance(boolean onDarkMode) {
        return newInstance(onDarkMode, LayoutResources.paid_menu_view);
    }

    /**
     * The fragment is built with the no-argument constructor, and then setupArguments gives it the
     * dark-mode flag and the layout id that both factories pass in.
     */
    public static PaidMenuFragment newInstance(boolean onDarkMode, int resId) {
        PaidMenuFragment fragment = new PaidMenuFragment();
        fragment.setupArguments(onDarkMode, resId);
        return fragment;
    }

    @Override
    public void onClose() {
        // showBasicItems dereferences slots 1 to 14, which initViews fills from rootView. With
        // rootView null there is nothing to reset, so the call returns early; otherwise the menu
        // always reopens on the basic page.
        if(rootView == null) return;

        showBasicItems();
    }

    @Override
    protected void applyDarkTheme()
    {
        // These slot numbers must match the ones initViews assigns. Each slot gets its sk1_
        // drawable before the superclass's dark theme step runs.
        menuItemButtons[1].setBackgroundResource(R.drawable.sk1_mncalculator);
        menuItemButtons[2].setBackgroundResource(R.drawable.sk1_mnstatistics);
        menuItemButtons[3].setBackgroundResource(R.drawable.sk1_mnbasemode);
        menuItemButtons[4].setBackgroundResource(R.drawable.sk1_mncomplex);
        menuItemButtons[5].setBackgroundResource(R.drawable.sk1_mnalgebra);
        menuItemButtons[6].setBackgroundResource(R.drawable.sk1_mnmatvec);
        menuItemButtons[7].setBackgroundResource(R.drawable.sk1_mneqnxyz);
        menuItemButtons[8].setBackgroundResource(R.drawable.sk1_mnsettings);
        menuItemButtons[9].setBackgroundResource(R.drawable.sk1_mneqnxy);
        menuItemButtons[10].setBackgroundResource(R.drawable.sk1_mneqnx2);
        menuItemButtons[11].setBackgroundResource(R.drawable.sk1_mntutorial);
        menuItemButtons[12].setBackgroundResource(R.drawable.sk1_mneqnx3);
        menuItemButtons[13].setBackgroundResource(R.drawable.sk1_mnrd);
        menuItemButtons[14].setBackgroundResource(R.drawable.sk1_mnsd);

        super.applyDarkTheme();
    }

    @Override
    protected void applyLightTheme()
    {
        // Mirrors applyDarkTheme with the unprefixed drawables. Both overrides cover the same
        // fourteen slots, so a theme switch replaces every item background.
        menuItemButtons[1].setBackgroundResource(R.drawable.mncalculator);
        menuItemButtons[2].setBackgroundResource(R.drawable.mnstatistics);
        menuItemButtons[3].setBackgroundResource(R.drawable.mnbasemode);
        menuItemButtons[4].setBackgroundResource(R.drawable.mncomplex);
        menuItemButtons[5].setBackgroundResource(R.drawable.mnalgebra);
        menuItemButtons[6].setBackgroundResource(R.drawable.mnmatvec);
        menuItemButtons[7].setBackgroundResource(R.drawable.mneqnxyz);
        menuItemButtons[8].setBackgroundResource(R.drawable.mnsettings);
        menuItemButtons[9].setBackgroundResource(R.drawable.mneqnxy);
        menuItemButtons[10].setBackgroundResource(R.drawable.mneqnx2);
        menuItemButtons[11].setBackgroundResource(R.drawable.mntutorial);
        menuItemButtons[12].setBackgroundResource(R.drawable.mneqnx3);
        menuItemButtons[13].setBackgroundResource(R.drawable.mnrd);
        menuItemButtons[14].setBackgroundResource(R.drawable.mnsd);

        super.applyLightTheme();
    }

    @Override
    protected void initViews() {
        // Every lookup below reads rootView, so initViews expects it to be set. Slot 0 of
        // menuItemButtons is never assigned or used by this class.
        contentLayout = (ConstraintLayout) rootView.findViewById(R.id.MenuBG);

        // set up menu item views
        menuItemButtons[1] =
                (ImageButton) rootView.findViewById(R.id.menuItem1);
        menuItemButtons[2] =
                (ImageButton) rootView.findViewById(R.id.menuItem2);
        menuItemButtons[3] =
                (ImageButton) rootView.findViewById(R.id.menuItem3);
        menuItemButtons[4] =
                (ImageButton) rootView.findViewById(R.id.menuItem4);
        menuItemButtons[5] =
                (ImageButton) rootView.findViewById(R.id.menuItem5);
        menuItemButtons[6] =
                (ImageButton) rootView.findViewById(R.id.menuItem6);
        menuItemButtons[7] =
                (ImageButton) rootView.findViewById(R.id.menuItem7);
        menuItemButtons[8] =
                (ImageButton) rootView.findViewById(R.id.menuItem8);
        menuItemButtons[9] =
                (ImageButton) rootView.findViewById(R.id.menuItem9);
        menuItemButtons[10] =
                (ImageButton) rootView.findViewById(R.id.menuItem10);
        menuItemButtons[11] =
                (ImageButton) rootView.findViewById(R.id.menuItem11);
        menuItemButtons[12] =
                (ImageButton) rootView.findViewById(R.id.menuItem12);

        // items shown after tapping the statistics item
        menuItemButtons[13] =
                (ImageButton) rootView.findViewById(R.id.menuItem13);
        menuItemButtons[14] =
                (ImageButton) rootView.findViewById(R.id.menuItem14);

        backButton = (Button) rootView.findViewById(R.id.buttonMenuBack);
        headerText = (TextView) rootView.findViewById(R.id.menuLabel);
        closeButton =
                (Button) rootView.findViewById(R.id.menuItemAlgebraComingSoon);

        // The basic page is shown before any listener is wired, so slot 13 starts out GONE and the
        // first back tap goes to listener.onBack.
        showBasicItems();

        // set up button back event
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 13's visibility stands for the page. showAdvancedItems makes it VISIBLE, so
                // VISIBLE here means the second page is open and back only returns to the first;
                // with no listener set, a back tap on the first page does nothing.
                if(menuItemButtons[13].getVisibility() == View.VISIBLE) {
                    // currently showing advanced items
                    // show basic items instead
                    showBasicItems();
                } else {
                    // currently showing basic items
                    // notify the listener
                    if (listener != null)
                        listener.onBack();
                }
            }
        });

        // set up menu item events
        for (int i = 1; i < menuItemButtons.length; i++) {
            // The loop covers slots 1 to menuItemButtons.length - 1, so every slot in that range
            // must already be filled above. menuItem is declared inside the loop body, so each
            // listener captures its own item.
            MenuItem menuItem = MenuItem.fromValue(i);

            // The Statistics item opens the second page instead of reporting a selection, so these
            // buttons never pass MenuItem.Statistics to the listener.
            if(menuItem == MenuItem.Statistics) {
                menuItemButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show advanced menu items
                        showAdvancedItems();
                    }
                });
            } else {
                menuItemButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, the tap is ignored.
                        if (listener != null)
                            listener.onMenuItemSelected(menuItem);
                    }
                });
            }

            // Every item, Statistics included, also gets the same inherited touchListener.
            menuItemButtons[i].setOnTouchListener(touchListener);
        }
    }

    // Shows items 1 to 12
    // Hides items 13 and 14
    protected void showBasicItems() {
        // showBasicItems and showAdvancedItems set the same fourteen slots to opposite states.
        // After either call exactly one page is visible, and slot 13 shows which one it is.
        for(int i = 1; i <= 12; i++) {
            menuItemButtons[i].setVisibility(View.VISIBLE);
        }
        for(int i = 13; i <= 14; i++) {
            menuItemButtons[i].setVisibility(View.GONE);
        }
    }

    // Shows items 13 and 14
    // Hides items 1 to 12
    protected void showAdvancedItems() {
        for(int i = 1; i <= 12; i++) {
            menuItemButtons[i].setVisibility(View.GONE);
        }
        for(int i = 13; i <= 14; i++) {
            menuItemButtons[i].setVisibility(View.VISIBLE);
        }
    }
}
