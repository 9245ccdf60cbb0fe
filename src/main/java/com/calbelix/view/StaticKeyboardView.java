/*
 * Hosts BlackKeyboardFragment for style 1 and WhiteKeyboardFragment for any other style in the
 * layoutContentMenu container, caching one fragment per style so switching back reuses it. Every
 * switch pushes keyListener to the fragment now shown. loadKeyboard must run first because it
 * inflates that container, and it reports the style to the listener after a post. Transactions are
 * committed with state loss allowed, so a switch made after the activity has saved its state does
 * not throw, but it may be lost on restore.
 */
package com.calbelix.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.binding.ContentMenuBinding;
import com.calbelix.keyboard.listener.KeyboardCallback;

import java.util.HashMap;

public class StaticKeyboardView extends LinearLayout {

	KeyboardCallback keyListener;

	int styleKeyNumber = 1;
	/**
	 * Keyed by style number, so at most one fragment exists for each style value used.
	 */
	HashMap<Integer, Fragment> fragmentCache;
	Fragment currentFragment;

	public StaticKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showFragment(int style) {

		if (fragmentCache == null) {
			fragmentCache = new HashMap<Integer, Fragment>();
		}
		if (fragmentCache.containsKey(style)) {
			currentFragment = fragmentCache.get(style);
		} else {
			if (style == 1) {
				currentFragment = BlackKeyboardFragment.newInstance(style, keyListener);
			} else {
				currentFragment = WhiteKeyboardFragment.newInstance(style, keyListener);
			}
			fragmentCache.put(style, currentFragment);
		}

		FragmentTransaction ft = ((AppCompatActivity) getContext())
				.getSupportFragmentManager().beginTransaction();

		ft.replace(ViewIds.layoutContentMenu, currentFragment);
		// Committing with state loss allowed avoids the exception a plain commit throws after
		// onSaveInstanceState.
		ft.commitAllowingStateLoss();

		// New fragments are built without the listener, so it is set here after each switch.
		setOnkeyListener(keyListener);
	}

	/**
	 * Returns the current fragment's isShift result; with no fragment, or a fragment of another
	 * type, it returns false.
	 */
	public boolean handleBackKey() {
		if (currentFragment != null) {
			if (currentFragment instanceof BlackKeyboardFragment) {
				return ((BlackKeyboardFragment)currentFragment).isShift();
			} else if (currentFragment instanceof WhiteKeyboardFragment) {
				return ((WhiteKeyboardFragment)currentFragment).isShift();
			}
		}
		return false;
	}

	public void loadKeyboard(boolean isBlack) {

		ContentMenuBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), LayoutIds.view_static_keyboard, this, true);

		this.styleKeyNumber = isBlack ? 1 : 2;

		showFragment(this.styleKeyNumber);

		// Report the style once the view has been laid out.
		this.post(new Runnable() {
			@Override
			public void run() {
				// The style is read when the Runnable runs, after layout, not when it is posted.
				if (keyListener != null) {
					keyListener.onModeChanged(styleKeyNumber);
				}
			}
		});
	}

	public int getStyleKeyNumber() {
		return styleKeyNumber;
	}

	public void setOnkeyListener(KeyboardCallback listener) {
		this.keyListener = listener;


		// Before the first showFragment there is no fragment, so the listener is only stored.
		if (currentFragment != null) {
			if (currentFragment instanceof BlackKeyboardFragment) {
				((BlackKeyboardFragment)currentFragment).setListener(listener);
			} else if (currentFragment instanceof WhiteKeyboardFragment) {
				((WhiteKeyboardFragment)currentFragment).setListener(listener);
			}
		}
	}

	/**
	 * An equal style does nothing; a different one shows the cached or newly built fragment.
	 */
	public void setStyleKeyNumber(int styleKeyNumber) {
		if (this.styleKeyNumber != styleKeyNumber) {
			this.styleKeyNumber = styleKeyNumber;
			showFragment(styleKeyNumber);
		}
	}
}
