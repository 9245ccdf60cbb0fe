/*
 * Empty support-library fragment with no layout or behavior of its own.
 */
package com.calbelix.keyboard.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class PlaceholderFragment extends Fragment {
}
