/*
 * Inflates the static white keyboard layout through DataBindingUtil inside a Robolectric activity.
 * It checks that the generated binding's fields are the very views found by id in the inflated
 * tree, and that keys read their labels from each ButtonExView's txtValue line. It also checks
 * that the Enter key reports a different title once shifted. The type check comes before the cast
 * so a wrong binding class fails as an assertion.
 */
package com.calbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbelix.binding.ViewStaticKeyboardWhiteBinding;
import com.calbelix.view.ButtonExView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardBindingTest {

    /** The primary label a ButtonExView shows, read from its txtValue line. */
    private static String label(ButtonExView key) {
        // Casts with no null check, so a ButtonExView without a txtValue child fails the test with
        // a NullPointerException instead of an assertion.
        return ((TextView) key.findViewById(ViewIds.txtValue)).getText().toString();
    }

    @Test
    public void staticWhiteKeyboardBindsItsKeysByTheirIds() {
        // setup() carries the activity through create, start and resume, so it has a theme and can
        // back the LayoutInflater.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As WhiteKeyboardFragment inflates it, through com.calbelix.DataBinderMapperImpl.
        ViewDataBinding inflated = DataBindingUtil.inflate(LayoutInflater.from(activity),
                LayoutIds.view_static_keyboard_white, null, false);
        assertTrue(inflated instanceof ViewStaticKeyboardWhiteBinding);
        ViewStaticKeyboardWhiteBinding binding = (ViewStaticKeyboardWhiteBinding) inflated;
        View root = binding.getRoot();
        // The outer view of the layout is bound as rootLayout, so it is the same object as
        // getRoot().
        assertSame(binding.rootLayout, root);

        // The lookups start from the root view, so the assertSame checks below prove the binding
        // holds the inflated views themselves, not other instances.
        ButtonExView key2nd = (ButtonExView) root.findViewById(ViewIds.key2ND);
        ButtonExView key1 = (ButtonExView) root.findViewById(ViewIds.key1);
        ButtonExView key28 = (ButtonExView) root.findViewById(ViewIds.key28);
        ButtonExView key46 = (ButtonExView) root.findViewById(ViewIds.key46);
        // Field key2nd matches id key2ND: the binding field's case need not follow the id's case.
        assertSame(binding.key2nd, key2nd);
        assertSame(binding.key1, key1);
        assertSame(binding.key28, key28);
        assertSame(binding.key46, key46);
        assertSame(binding.btnUp, root.findViewById(ViewIds.btnUp));

        // Labels come from the layout as inflated, before any shift state is applied.
        assertEquals("2ND", label(key2nd));
        assertEquals("Y=", label(key1));
        assertEquals("7", label(key28));
        assertEquals("Enter", label(key46));
        // The title a press reports, unshifted and after 2ND.
        assertEquals("Enter", key46.getDisplayText(false));
        assertEquals("Entry", key46.getDisplayText(true));
    }
}
