/*
 * Builds the main menu screen on top of MenuFragment, binding a fixed set of menu buttons, an
 * infinity button with a glare layer, a back button and a notification image from the layout.
 * initViews looks these views up, hides the notification and sends each click to the shared
 * listener as either a MenuItem or a back event. The two theme methods swap the backgrounds of the
 * buttons and the infinity views between the dark and light drawable sets, then defer to the base
 * class. Because they use fields that initViews fills, they must run after it.
 */
package com.ralrotec.infinitymodule;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class MainMenuFragment extends MenuFragment
{
    /**
     * The extra views start null and are only assigned in initViews, so the theme and notification
     * methods must not run before it.
     */
    public MainMenuFragment()
    {
        super();
        infinityButton = null;
        infinityGlare = null;
    }

    /**
     * Creates a new MainMenuFragment instance for the given mode.
     *
     * @param is_dark_theme Specifies if dark or light theme should be applied.
     * @return A new MainMenuFragment instance.
     */
    public static MainMenuFragment newInstance(boolean is_dark_theme)
    {
        // The default layout is the free menu. newInstanceWithLayout accepts another layout id,
        // but that layout must contain every view id initViews looks up.
        return newInstanceWithLayout(is_dark_theme, LayoutResources.free_menu_view);
    }

    public static MainMenuFragment newInstanceWithLayout(boolean is_dark_theme, int layout_id)
    {
        MainMenuFragment newInstance = new MainMenuFragment();
        newInstance.setupArguments(is_dark_theme, layout_id);

        return newInstance;
    }

    @Override
    protected void applyDarkTheme()
    {
        // Only slots 1, 5, 8, 9, 10 and 11 are themed, matching the buttons initViews binds. super
        // is called after these backgrounds are set.
        menuItemButtons[1].setBackgroundResource(DrawableResources.sk1_mncalculator);
        menuItemButtons[5].setBackgroundResource(DrawableResources.sk1_mnalgebra);
        menuItemButtons[8].setBackgroundResource(DrawableResources.sk1_mnsettings);
        menuItemButtons[9].setBackgroundResource(DrawableResources.sk1_mneqnxy);
        menuItemButtons[10].setBackgroundResource(DrawableResources.sk1_mneqnx2);
        menuItemButtons[11].setBackgroundResource(DrawableResources.sk1_mntutorial);

        infinityButton.setBackgroundResource(DrawableResources.sk1_mninfinitysymbol);
        infinityGlare.setBackgroundResource(DrawableResources.sk1_mninfinityglare);
        super.applyDarkTheme();
    }

    @Override
    protected void applyLightTheme()
    {
        menuItemButtons[1].setBackgroundResource(DrawableResources.mncalculator);
        menuItemButtons[5].setBackgroundResource(DrawableResources.mnalgebra);
        menuItemButtons[8].setBackgroundResource(DrawableResources.mnsettings);
        menuItemButtons[9].setBackgroundResource(DrawableResources.mneqnxy);
        menuItemButtons[10].setBackgroundResource(DrawableResources.mneqnx2);
        menuItemButtons[11].setBackgroundResource(DrawableResources.mntutorial);

        infinityButton.setBackgroundResource(DrawableResources.mninfinitysymbol);
        // In the light theme the glare layer is cleared to transparent instead of getting its own
        // drawable.
        infinityGlare.setBackgroundResource(android.R.color.transparent);
        super.applyLightTheme();
    }

    @Override
    protected void initViews()
    {
        contentLayout = rootView.findViewById(IdResources.MenuBG);
        infinityButton = rootView.findViewById(IdResources.menuItemInfinity);
        infinityGlare = rootView.findViewById(IdResources.ViewItemInfinity);
        // The array index is the menu item number: the loop below turns each filled slot into
        // MenuItem.fromValue(index).
        menuItemButtons[1] = rootView.findViewById(IdResources.menuItem1);
        menuItemButtons[5] = rootView.findViewById(IdResources.menuItem5);
        menuItemButtons[8] = rootView.findViewById(IdResources.menuItem8);
        menuItemButtons[9] = rootView.findViewById(IdResources.menuItem9);
        menuItemButtons[10] = rootView.findViewById(IdResources.menuItem10);
        menuItemButtons[11] = rootView.findViewById(IdResources.menuItem11);
        backButton = rootView.findViewById(IdResources.buttonMenuBack);
        headerText = rootView.findViewById(IdResources.menuLabel);
        closeButton = rootView.findViewById(IdResources.menuItemAlgebraComingSoon);
        notificationImage = rootView.findViewById(IdResources.imageViewNoti);
        // The notification image starts hidden every time views are bound, so showNotification
        // must be called afterwards to display it.
        hideNotification();

        //pass click events down to listener
        infinityButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) listener.onMenuItemSelected(MenuItem.Infinity);
            }
        });
        // The infinity button shares touchListener with each bound menu slot below.
        infinityButton.setOnTouchListener(touchListener);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) listener.onBack();
            }
        });

        //assign click handlers (only for items that are available)
        for (int i = 1; i < menuItemButtons.length; ++i)
        {
            // The loop starts at 1, so slot 0 is never bound, and any slot still null gets no
            // handler.
            if (menuItemButtons[i] == null) continue;

            // Copied into a final local so each anonymous listener reports its own item; for
            // example, slot 9 sends MenuItem.fromValue(9).
            final MenuItem item = MenuItem.fromValue(i);
            menuItemButtons[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null) listener.onMenuItemSelected(item);
                }
            });

            menuItemButtons[i].setOnTouchListener(touchListener);
        }
    }

    protected ImageButton infinityButton;
    protected ConstraintLayout infinityGlare;
    protected ImageView notificationImage;

    /**
     * Uses INVISIBLE rather than GONE, so the image keeps its layout space while hidden.
     */
    public void hideNotification()
    {
        notificationImage.setVisibility(View.INVISIBLE);
    }

    public void showNotification()
    {
        notificationImage.setVisibility(View.VISIBLE);
    }
}
