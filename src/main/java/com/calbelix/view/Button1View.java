/*
 * Custom keyboard key built from a data-bound layout of several labels, configured once from XML
 * attributes at construction. Each label attribute fills its TextView or hides it when empty, and
 * that visibility later decides which label a press reports. A tap on the background sends
 * getDisplayText for the current shift flag to the KeyClickListener with an empty type; setShift
 * stores the flag and recolors the shifted-character labels.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbelix.binding.Button1Binding;
import com.calbelix.ColorRes;
import com.calbelix.DrawableRes;
import com.calbelix.LayoutIds;
import com.calbelix.StyleableRes;
import com.calbelix.keyboard.listener.KeyClickListener;

public class Button1View extends FrameLayout {

    Button1Binding binding;

    /**
     * Set by setOnClickListenerEx; taps are ignored while it is null.
     */
    KeyClickListener listener;

    /**
     * Read at tap time to pick the label; changed only through setShift.
     */
    boolean shift = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View iV) {
            if (listener != null) {
                String val = getDisplayText(Button1View.this.shift);
                listener.onKeyClick(Button1View.this, val, "");
            }
        }
    };

    /**
     * Picks the reported text by visibility priority: a visible textCenter1 always wins, shift
     * then prefers textCenterTop, then textLeftTop joined with a visible textLeftTop2, and
     * everything else falls back to textCenter2. Example: with textCenter1 and textCenterTop
     * hidden, textLeftTop "!" and textLeftTop2 "?", shift gives "!?" and no shift gives
     * textCenter2's text.
     */
    public String getDisplayText(boolean shift) {
        if (binding.textCenter1.getVisibility() == View.VISIBLE) {
            return binding.textCenter1.getText().toString();
        }
        if (shift) {
            if (binding.textCenterTop.getVisibility() == View.VISIBLE) {
                return binding.textCenterTop.getText().toString();
            } else if (binding.textLeftTop.getVisibility() == View.VISIBLE) {
                return binding.textLeftTop.getText().toString() + (binding.textLeftTop2.getVisibility() == View.VISIBLE ? binding.textLeftTop2.getText().toString() : "");
            }
        }

        return binding.textCenter2.getText().toString();
    }

    public void setOnClickListenerEx(KeyClickListener listener) {
        this.listener = listener;
    }


    public Button1View(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attached to this view (attachToParent true), so the labels live inside this FrameLayout
        // itself.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), LayoutIds.view_button1, this, true);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableRes.Button1View, 0, 0);
        try {
            String center1Text = a.getString(StyleableRes.Button1View_textCenter1);
            setTextOrHide(binding.textCenter1, center1Text);

            String centerTopText = a.getString(StyleableRes.Button1View_textCenterTop);
            setTextOrHide(binding.textCenterTop, centerTopText);

            String center2Text = a.getString(StyleableRes.Button1View_textCenter2);
            setTextOrHide(binding.textCenter2, center2Text);

            String textType = a.getString(StyleableRes.Button1View_textType);
            // Only the exact value "number" enlarges textCenter2, to 20 in TextView's default
            // scaled-pixel unit.
            if (!TextUtils.isEmpty(textType) && "number".equals(textType)) {
                binding.textCenter2.setTextSize(20);
            }
            String center2Color = a.getString(StyleableRes.Button1View_textCenter2Color);

            if (!TextUtils.isEmpty(center2Color)) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on anything else, which would abort construction.
                int color = Color.parseColor(center2Color);
                binding.textCenter2.setTextColor(color);
            }

            String backgroundImage = a.getString(StyleableRes.Button1View_backgroundImage);
            // Any value other than "2" keeps the layout's own background.
            if ("2".equals(backgroundImage)) {
                binding.buttonBackground.setBackgroundResource(DrawableRes.btn_2);
            }

            String leftTopText = a.getString(StyleableRes.Button1View_textLeftTop);
            setTextOrHide(binding.textLeftTop, leftTopText);

            String leftTopTextMargin = a.getString(StyleableRes.Button1View_textLeftTopMargin);

            if (!TextUtils.isEmpty(leftTopTextMargin)) {
                // Parsed as a whole number and applied as a top margin in pixels; a non-numeric
                // value throws NumberFormatException.
                int top = Integer.parseInt(leftTopTextMargin);

                // The cast holds only while leftTopLayout sits in a FrameLayout, since its params
                // object comes from that parent.
                FrameLayout.LayoutParams leftTopParams = (LayoutParams) binding.leftTopLayout.getLayoutParams();
                leftTopParams.setMargins(0, top, 0, 0);

                binding.leftTopLayout.setLayoutParams(leftTopParams);
            }

            String leftTopText2 = a.getString(StyleableRes.Button1View_textLeftTop2);
            setTextOrHide(binding.textLeftTop2, leftTopText2);

        } finally {
            // Recycling in finally releases the TypedArray even if a parse above throws.
            a.recycle();
        }

        bindClickListener();
    }

    private void bindClickListener() {
        binding.buttonBackground.setOnClickListener(clickListener);
    }

    /**
     * GONE rather than INVISIBLE, so an empty label takes no space and is skipped by
     * getDisplayText's visibility checks.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only recolors; label texts stay the same, and the new flag takes effect on the next tap.
     */
    public void setShift(boolean shift) {
        this.shift = shift;

        if (shift) {
            setShiftTextColor();
        } else {
            setNormalTextColor();
        }
    }

    /**
     * Only the two shifted-character labels change color, and only when shown; textCenter1 and
     * textCenter2 keep theirs.
     */
    private void setNormalTextColor() {
        int textColor = getResources().getColor(ColorRes.colorText1);
        if (binding.textCenterTop.getVisibility() == View.VISIBLE) {
            binding.textCenterTop.setTextColor(textColor);
        }
        if (binding.textLeftTop.getVisibility() == View.VISIBLE) {
            binding.textLeftTop.setTextColor(textColor);
        }
    }

    /**
     * Mirror of setNormalTextColor using colorText3, applied to the same two labels.
     */
    private void setShiftTextColor() {
        int textColor = getResources().getColor(ColorRes.colorText3);
        if (binding.textCenterTop.getVisibility() == View.VISIBLE) {
            binding.textCenterTop.setTextColor(textColor);
        }
        if (binding.textLeftTop.getVisibility() == View.VISIBLE) {
            binding.textLeftTop.setTextColor(textColor);
        }
    }
}
