/*
 * Shows one BigDecimal in SCI, ENG, DEG, BIN, OCT and HEX forms produced by NumberBaseConverter,
 * and copies a shown value to the clipboard when its row is tapped. onCreateView inflates the
 * layout id from the arguments once and calls bindViews. bindViews fills two maps keyed by the
 * same labels, one holding the value text views and one the tappable rows. setValue stores the
 * number and redraws only when the view exists; otherwise bindViews draws it later. An ENG button
 * steps the precision used for the ENG entry, and a back button forwards to a BackListener.
 */
package com.ralrotec.infinitymodule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class NumberConversionFragment extends Fragment
{
    /**
     * Creates a new NumberConversionFragment instance for the given mode.
     *
     * @param layout_id ID of the layout resource to use.
     * @return A new NumberConversionFragment instance.
     */
    public static NumberConversionFragment newInstance(int layout_id)
    {
        NumberConversionFragment newInstance = new NumberConversionFragment();
        newInstance.initArguments(layout_id);

        return newInstance;
    }

    /**
     * Creates a new NumberConversionFragment instance for the current theme.
     *
     * @param is_dark_theme Specifies if dark or light theme should be applied.
     * @return A new NumberConversionFragment instance.
     */
    public static NumberConversionFragment newInstanceForTheme(boolean is_dark_theme)
    {
        // The theme choice lives only in the chosen layout id; the fragment keeps no theme flag of
        // its own.
        if (is_dark_theme)
            return newInstance(LayoutResources.number_conversion_dark);

        return newInstance(LayoutResources.number_conversion_light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null) // No instance is added, create new. Else use existing instance
        {
            // Create root view and bind all fields/methods
            Bundle bundle = getArguments();
            // The id stored by initArguments. The layout must contain every view id that bindViews
            // looks up.
            rootView = inflater.inflate(bundle.getInt("layout_id"), container, false);
            bindViews();
        }

        return rootView;
    }

    protected void refreshValues()
    {
        // Set all text views
        precision = 3;
        // precision is reset to 3 just above on every refresh, so a new value undoes any ENG
        // steps. Only the ENG entry uses precision.
        valueViews.get("SCI").setText(NumberBaseConverter.toNormalizedScientific(value));
        valueViews.get("ENG").setText(NumberBaseConverter.toScientific(value, precision));
        valueViews.get("DEG").setText(NumberBaseConverter.toDms(value));

        valueViews.get("BIN").setText(NumberBaseConverter.toBinary(value));
        valueViews.get("OCT").setText(NumberBaseConverter.toOctal(value));
        valueViews.get("HEX").setText(NumberBaseConverter.toHex(value));
    }

    // Keep reference to root view between state changes
    protected View rootView;

    // Views
    protected HashMap<String, View> itemViews;
    protected HashMap<String, TextView> valueViews;
    protected Button backButton;
    protected View engButton;
    protected TextView copyText;

    /**
     * Null until setValue is called, and bindViews skips the first refresh while it is null.
     */
    protected BigDecimal value;
    protected int precision;
    protected ClipboardManager clipboard;

    // SubFragment Lifecycle Callback
    public interface BackListener
    {
        void onBack();
    }

    protected BackListener listener;

    /**
     * Sets the listener the back button notifies; without one, back clicks do nothing.
     */
    public void setListener2(BackListener listener)
    {
        this.listener = listener;
    }

    // Setter, set new value and refresh all entries in case the view is instantiated.
    public void setValue(BigDecimal value)
    {
        this.value = value;
        // Before onCreateView the value is only stored, and bindViews draws it once the views
        // exist.
        if (rootView != null)
            refreshValues();
    }

    protected void initArguments(int layout_id)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("layout_id", layout_id);
        setArguments(bundle);
    }

    protected void bindViews()
    {
        // Value text views
        valueViews = new HashMap<>();
        valueViews.put("SCI", (TextView) rootView.findViewById(IdResources.valueSCI));
        valueViews.put("ENG", (TextView) rootView.findViewById(IdResources.valueENG));
        valueViews.put("DEG", (TextView) rootView.findViewById(IdResources.valueDEG));
        valueViews.put("BIN", (TextView) rootView.findViewById(IdResources.valueBIN));
        valueViews.put("OCT", (TextView) rootView.findViewById(IdResources.valueOCT));
        valueViews.put("HEX", (TextView) rootView.findViewById(IdResources.valueHEX));

        itemViews = new HashMap<>();
        // Same keys as valueViews. Each row is expected to hold its value text tagged "valueText",
        // which the copy handler looks up.
        itemViews.put("SCI", (View) rootView.findViewById(IdResources.numConvItemSCI));
        itemViews.put("ENG", (View) rootView.findViewById(IdResources.numConvItemENG));
        itemViews.put("DEG", (View) rootView.findViewById(IdResources.numConvItemDEG));
        itemViews.put("BIN", (View) rootView.findViewById(IdResources.numConvItemBIN));
        itemViews.put("OCT", (View) rootView.findViewById(IdResources.numConvItemOCT));
        itemViews.put("HEX", (View) rootView.findViewById(IdResources.numConvItemHEX));

        backButton = rootView.findViewById(IdResources.numConvButtonBack);
        engButton = rootView.findViewById(IdResources.buttonENG);
        copyText = (TextView) rootView.findViewById(IdResources.NumConvCopyText);

        clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        bindClickListeners();

        // Refresh Text Views with the current value
        if (this.value != null)
            refreshValues();
    }

    protected void bindClickListeners()
    {
        engButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Step the engineering exponent down by 3, wrapping from below -9 back to 9
                int tempPrecision = precision;
                // Traced from the reset value: 3, 0, -3, -6, -9, then -12 falls below -9 and wraps
                // to 9, followed by 6 and back to 3, a cycle of seven values.
                tempPrecision = tempPrecision - 3;
                if (tempPrecision < -9)
                {
                    tempPrecision = 9;
                }
                precision = tempPrecision;

                TextView tempTextView = valueViews.get("ENG");
                // Only the ENG text is redrawn here. The stepped precision lasts until the next
                // refreshValues resets it.
                tempTextView.setText(NumberBaseConverter.toScientific(value, tempPrecision));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener == null) return;
                listener.onBack();
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Searches the tapped row for its child tagged "valueText", so the copied text is
                // whatever that row currently shows.
                TextView text = (TextView) v.findViewWithTag("valueText");
                ClipData clip = ClipData.newPlainText("converted number", text.getText());
                clipboard.setPrimaryClip(clip);
                // The confirmation label becomes fully visible, then fades out over one second.
                // Clearing the animator listener stops any earlier listener from running when the
                // fade ends.
                copyText.setAlpha(1);
                copyText.animate()
                        .alpha(0)
                        .setDuration(1000)
                        .setListener(null);
            }

        };

        // One shared handler serves all six rows, since it finds its text from the clicked view.
        for (Map.Entry<String, View> entry : itemViews.entrySet())
        {
            View view = entry.getValue();
            view.setOnClickListener(onClickListener);
        }
    }
}
