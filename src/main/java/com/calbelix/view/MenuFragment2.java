/*
 * Inflates one of two slide-menu layouts, chosen by the STYLE argument, and relays menu button
 * clicks to keyListener. bindViews looks up the buttons and layouts and must run after rootView is
 * inflated. The first button reports its view tag as the label, the three ButtonMenu buttons
 * report their own label, and both paths send an empty extra. keyListener is read at click time,
 * so setKeyListener may be called before or after the view is created.
 */
package com.calbelix.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

/**
 * Fragment holding the slide keyboard menu buttons.
 */
public class MenuFragment2 extends Fragment {

	View rootView;
	View menuLayout;
	View item1Layout;
	View item1CenterLayout;
	View menuMidLayout;
	KeyboardCallback keyListener;
	/**
	 * Kept as a plain View because it only needs setOnClickListener;
	 * SlideKeyboardView.findMenuButton reads the other three fields directly.
	 */
	View menuButton1;
	ButtonMenu menuButton2;
	ButtonMenu menuButton3;
	ButtonMenu menuButton4;

	private void bindViews() {

		menuButton1 = rootView.findViewById(ViewIds.btnMenu1);
		// Throws ClassCastException if the inflated layout's view with this id is not a
		// ButtonMenu.
		menuButton2 = (ButtonMenu)rootView.findViewById(ViewIds.btnMenu2);
		menuButton3 = (ButtonMenu)rootView.findViewById(ViewIds.btnMenu3);
		menuButton4 = (ButtonMenu)rootView.findViewById(ViewIds.btnMenu4);
		menuLayout = rootView.findViewById(ViewIds.layoutMenu);
		item1Layout = rootView.findViewById(ViewIds.layoutItem1);
		item1CenterLayout = rootView.findViewById(ViewIds.layoutItem1Center);
		menuMidLayout = rootView.findViewById(ViewIds.layoutMenuMid);

		menuButton1.setOnClickListener(tagClickListener);
        menuButton2.setOnClickListenerEx(clickListener);
        menuButton3.setOnClickListenerEx(clickListener);
        menuButton4.setOnClickListenerEx(clickListener);
	}

	/**
	 * The label from the button is passed through, but its extra is always replaced by an empty
	 * string.
	 */
	KeyClickListener clickListener = new KeyClickListener() {

		@Override
		public void onKeyClick(View v, String label, String extra) {


			if (keyListener != null) {
				keyListener.onKeyClick(v, label, "");
			}
		}
	};

	View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (keyListener != null) {
				// The tag must be a String or this cast throws; a null tag is forwarded as a null
				// label.
				String key = (String)v.getTag();
				keyListener.onKeyClick(v, key, "");
			}
		}
	};

	/**
	 * The return type is Fragment, so callers cast to MenuFragment2 to reach setKeyListener.
	 */
	public static Fragment newInstance(int width, int height, int style) {
		Fragment fragment = new MenuFragment2();

		Bundle args = new Bundle();
		args.putInt("WIDTH", width);
		args.putInt("HEIGHT", height);
		args.putInt("STYLE", style);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();

		final int keyTitleType = args.getInt("STYLE");

		// STYLE 1 selects the first menu layout; any other value, including an absent one read as
		// 0, selects the second.
		if (keyTitleType == 1) {
			rootView = inflater.inflate(LayoutIds.view_slide_menu1,
					container, false);
		} else {
			rootView = inflater.inflate(LayoutIds.view_slide_menu2,
					container, false);
		}

		// Must follow inflation, because bindViews calls findViewById on rootView.
		bindViews();

		return rootView;
	}

	public void setKeyListener(KeyboardCallback keyListener) {
		this.keyListener = keyListener;
	}

}
