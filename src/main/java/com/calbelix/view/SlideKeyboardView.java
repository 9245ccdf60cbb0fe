/*
 * Shows a three-page ViewPager of keyboard fragments together with a menu fragment, using black
 * variants for style 1 and the other variants for any other style. setupKeyboard must be called
 * first, because it inflates the binding and then builds the pager and the menu. Every page and
 * the menu report to internalListener. It forwards clicks and mode changes to the outside
 * keyListener and, on a shift change, asks each page to update its shift display. Changing the
 * style rebuilds both the pages and the menu.
 */
package com.calbelix.view;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.binding.ViewPagerMenuBaseBinding;
import com.calbelix.keyboard.fragment.BaseKeyboardFragment;
import com.calbelix.keyboard.fragment.SlideKeyboard1BlackFragment;
import com.calbelix.keyboard.fragment.SlideKeyboard1WhiteFragment;
import com.calbelix.keyboard.fragment.SlideKeyboard2BlackFragment;
import com.calbelix.keyboard.fragment.SlideKeyboard2Fragment;
import com.calbelix.keyboard.fragment.SlideKeyboard4BlackFragment;
import com.calbelix.keyboard.fragment.SlideKeyboard4Fragment;
import com.calbelix.keyboard.listener.KeyboardCallback;
import com.calbelix.pager.TabPagerAdapter;
import com.calbelix.util.ScreenUtil;

public class SlideKeyboardView extends LinearLayout {

	/**
	 * Null until setupKeyboard runs; setupPager dereferences it, so the pager cannot be built
	 * earlier.
	 */
	ViewPagerMenuBaseBinding binding;

	int styleKeyNumber = 1;
	Fragment menuFragment;

	KeyboardCallback keyListener;
    TabPagerAdapter pagerAdapter;

	/**
	 * Passed to every page and to the menu in place of keyListener, so the outer listener can be
	 * null or replaced later while shift changes still reach all pages.
	 */
	KeyboardCallback internalListener = new KeyboardCallback() {

		@Override
		public void onKeyClick(View v, String label, String extra) {
			if (keyListener != null) {
				keyListener.onKeyClick(v, label, extra);
			}
		}

		@Override
		public void onShiftChanged(boolean enabled) {
			// A shift change is not forwarded outward; it only refreshes the pages.
			refreshShift();
		}

		@Override
		public void onModeChanged(int mode) {
			if (keyListener != null) {
				keyListener.onModeChanged(mode);
			}
		}
	};

	private void refreshShift() {
		// Every item is cast to BaseKeyboardFragment, which throws for any other type; fragment
		// classes not listed below are skipped.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			BaseKeyboardFragment bf = (BaseKeyboardFragment)pagerAdapter.getItem(i);
			if (bf instanceof  SlideKeyboard1BlackFragment) {
				((SlideKeyboard1BlackFragment)bf).updateShift();
			} else if (bf instanceof  SlideKeyboard2BlackFragment) {
				((SlideKeyboard2BlackFragment)bf).updateShift();
			} else if (bf instanceof  SlideKeyboard4BlackFragment) {
				((SlideKeyboard4BlackFragment)bf).updateShift();
			} else if (bf instanceof  SlideKeyboard1WhiteFragment) {
				((SlideKeyboard1WhiteFragment)bf).updateShift();
			} else if (bf instanceof  SlideKeyboard2Fragment) {
				((SlideKeyboard2Fragment)bf).updateShift();
			} else if (bf instanceof  SlideKeyboard4Fragment) {
				((SlideKeyboard4Fragment)bf).updateShift();
			}
		}
	}


	/**
	 * Returns the static BaseKeyboardFragment.isShift value, so it needs no instance.
	 */
	public static boolean isSupported() {
        return BaseKeyboardFragment.isShift();
    }

	public SlideKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showMenuFragment() {

		// The cast requires an Activity context; ScreenUtil measures the screen from it.
		Activity parentActivity = (Activity) getContext();

		int mWidth = ScreenUtil.getWidth(parentActivity);
		// Multiplying before dividing keeps integer precision: a 1920px-high screen gives 1392 and
		// a 1280px-high screen gives 928, whereas 1392 / 1920 alone would be 0.
		int mHeight = ScreenUtil.getHeight(parentActivity) * 1392 / 1920;

		addMenuFragment(mWidth, mHeight);
	}

	private void addMenuFragment(int width, int height) {

		// The menu is rebuilt with the current style, so a style change also switches its layout.
		menuFragment = MenuFragment2.newInstance(width, height, styleKeyNumber);

		FragmentTransaction ft = ((AppCompatActivity) getContext())
				.getSupportFragmentManager().beginTransaction();

		// replace swaps out any earlier menu in the container instead of stacking another one.
		ft.replace(ViewIds.layoutContentMenu, menuFragment);
		ft.commit();

		// Listen to menu click.
		((MenuFragment2) menuFragment).setKeyListener(internalListener);
	}

	// Load keyboard layout.
	private void initKeyboard() {
        setupPager();
		showMenuFragment();
	}

    private void setupPager() {
        // The adapter is created once and then reused; clear runs before the current style's three
        // pages are added.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(((AppCompatActivity)getContext()).getSupportFragmentManager());
        }
        pagerAdapter.clear();
        // With three pages and a limit of 3, every page stays within the limit, which keeps their
        // views around for refreshShift and findPageView.
        binding.viewPager.setOffscreenPageLimit(3);
		if (this.styleKeyNumber == 1) {
			pagerAdapter.addFragment(SlideKeyboard4BlackFragment.newInstance(styleKeyNumber, internalListener), "slider4");
			pagerAdapter.addFragment(SlideKeyboard1BlackFragment.newInstance(styleKeyNumber, internalListener), "slider1");
			pagerAdapter.addFragment(SlideKeyboard2BlackFragment.newInstance(styleKeyNumber, internalListener), "slider2");
		} else {
			pagerAdapter.addFragment(SlideKeyboard4Fragment.newInstance(styleKeyNumber, internalListener), "slider4a");
			pagerAdapter.addFragment(SlideKeyboard1WhiteFragment.newInstance(styleKeyNumber, internalListener), "slider1a");
			pagerAdapter.addFragment(SlideKeyboard2Fragment.newInstance(styleKeyNumber, internalListener), "slider2a");
		}
		binding.viewPager.setAdapter(pagerAdapter);
        // Opens on index 1, the middle page ("slider1" or "slider1a"), using a smooth scroll.
        binding.viewPager.setCurrentItem(1, true);
    }

    public View findPageView(int pageIndex, int viewId) {
        // Any failure, such as an index out of range or a page with no view yet, yields null.
        try {
            return pagerAdapter.getItem(pageIndex).getView().findViewById(viewId);
        } catch (Exception ex) {
            return null;
        }

    }

	/**
	 * idx 1 to 3 map to menu buttons 2 to 4 and any other value gives null. Before setupKeyboard,
	 * menuFragment is null, so idx 1 to 3 throw NullPointerException.
	 */
	public ButtonMenu findMenuButton(int idx) {
		MenuFragment2 menu = (MenuFragment2)menuFragment;
		switch (idx) {
			case 1:
				return menu.menuButton2;
			case 2:
				return menu.menuButton3;
			case 3:
				return menu.menuButton4;
		}
		return null;
	}

	public void setupKeyboard(int keyTitleType) {

		// Attaches the inflated layout to this view; every call inflates and attaches again.
		binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), LayoutIds.view_slide_keyboard, this, true);

		styleKeyNumber = keyTitleType;

		initKeyboard();
	}

	public int getStyleKeyNumber() {
		return styleKeyNumber;
	}

	public void setOnkeyListener(KeyboardCallback listener) {
		this.keyListener = listener;
	}

	/**
	 * An unchanged style returns at once; otherwise the pages and the menu are rebuilt.
	 */
	public void setStyleKeyNumber(int styleKeyNumber) {
		if (this.styleKeyNumber != styleKeyNumber) {
			this.styleKeyNumber = styleKeyNumber;
			initKeyboard();
		}
	}
}
