/*
 * Hosts one of two compact keyboard fragments in the layoutCompactKB container: the black fragment
 * for style 1 and the white one for any other style. Each fragment is built once per style and
 * reused from fragmentCache, and every switch pushes keyListener onto the fragment now shown.
 * loadKeyboard must run first because it inflates the container that showFragment replaces into,
 * and it reports the style to the listener after a post. setStyleKeyNumber reshows only when the
 * style really changes.
 */
package com.calbelix.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.binding.CompactKeyboardBinding;
import com.calbelix.keyboard.listener.KeyboardCallback;

import java.util.HashMap;

public class CompactKeyboardView extends LinearLayout {

	KeyboardCallback keyListener;
	int styleKeyNumber = 1;
	/**
	 * Created lazily and keyed by style, so switching 1, then 2, then back to 1 reuses the first
	 * fragment instance.
	 */
	HashMap<Integer, Fragment> fragmentCache;
	Fragment currentFragment;

	public CompactKeyboardView(Context context) {
		super(context);
	}

	private void showFragment(int style) {

		if (fragmentCache == null) {
			fragmentCache = new HashMap<Integer, Fragment>();
		}
		if (fragmentCache.containsKey(style)) {
			currentFragment = fragmentCache.get(style);
		} else {
			if (style == 1) {
				// Any value other than 1, such as 2 or 0, selects the white fragment.
				currentFragment = CompactBlackFragment.newInstance(style, keyListener);
			} else {
				currentFragment = CompactWhiteFragment.newInstance(style, keyListener);
			}
			fragmentCache.put(style, currentFragment);
		}

		// The cast requires the hosting context to be an AppCompatActivity, or a
		// ClassCastException is thrown.
		FragmentTransaction ft = ((AppCompatActivity) getContext())
				.getSupportFragmentManager().beginTransaction();

		ft.replace(ViewIds.layoutCompactKB, currentFragment);
		ft.commit();

		// newInstance does not keep the listener, so it is handed to the fragment here, after each
		// switch.
		setOnkeyListener(keyListener);
	}

	public void loadKeyboard(boolean isBlack) {

		CompactKeyboardBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), LayoutIds.view_compact_keyboard, this, true);

		this.styleKeyNumber = isBlack ? 1 : 2;

		showFragment(this.styleKeyNumber);

		// Report the style once the view has been laid out.
		this.post(new Runnable() {
			@Override
			public void run() {
				// The Runnable reads styleKeyNumber when it runs, so a style change made before it
				// runs is the one reported.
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

		// Before the first showFragment there is no fragment, and the listener is only stored for
		// later.
		if (currentFragment != null) {
			if (currentFragment instanceof CompactBlackFragment) {
				((CompactBlackFragment)currentFragment).setKeyListener(listener);
			} else if (currentFragment instanceof CompactWhiteFragment) {
				((CompactWhiteFragment)currentFragment).setKeyListener(listener);
			}
		}
	}

	/**
	 * An equal style returns at once, with no fragment transaction.
	 */
	public void setStyleKeyNumber(int styleKeyNumber) {
		if (this.styleKeyNumber != styleKeyNumber) {
			this.styleKeyNumber = styleKeyNumber;
			showFragment(styleKeyNumber);
		}
	}
}
