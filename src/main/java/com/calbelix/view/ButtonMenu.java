/*
 * Image-based menu key configured from the ButtonExView XML attributes: a value, a type, a
 * background drawable and an icon drawable. setData and setImageDrawable store these fields and
 * call refresh, which applies the drawables only when type is "1". Both a tap and a long press
 * report the stored value and type to the KeyClickListener.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbelix.binding.ImageKeyBinding;
import com.calbelix.LayoutIds;
import com.calbelix.StyleableRes;
import com.calbelix.keyboard.listener.KeyClickListener;

public class ButtonMenu extends FrameLayout {
    /**
     * Reported on each press; setValue replaces it without a redraw, which is enough because
     * refresh never displays it.
     */
    private String value;
    private String type;

    private Drawable backgroundImage;
    private Drawable image;

    ImageKeyBinding binding;

    /**
     * Set by setOnClickListenerEx; presses are dropped while it is null.
     */
    KeyClickListener listener;

    public ButtonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources();
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), LayoutIds.button_menu, this, true);

        getResources();

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableRes.ButtonExView, 0, 0);

        try {
            String v = a.getString(StyleableRes.ButtonExView_value);
            Drawable drawable = a.getDrawable(StyleableRes.ButtonExView_imageBG);
            Drawable image = a.getDrawable(StyleableRes.ButtonExView_image);
            String type = a.getString(StyleableRes.ButtonExView_type);
            // Goes through setData so the attribute values are applied at once via refresh.
            setData(v, drawable, type, image);
        } finally {
            a.recycle();
        }

        bindListeners();
    }

    private void setData(String value, Drawable backgroundImage, String type, Drawable image) {
        this.value = value;
        this.type = type;
        this.backgroundImage = backgroundImage;
        this.image = image;
        refresh();
    }

    private void bindListeners() {
        binding.keyFrame.setOnClickListener(clickListener);
        binding.keyFrame.setOnLongClickListener(longClickListener);
    }

    public Drawable getImageDrawable() {
        return image;
    }

    public String getValue() {
        return value;
    }

    /**
     * Redraws through refresh, so with a type other than "1" the new icon is stored but not shown.
     */
    public void setImageDrawable(Drawable image) {
        this.image = image;
        refresh();
    }

    public void setOnClickListenerEx(KeyClickListener listener) {
        this.listener = listener;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private void applyBackgrounds(String value, Drawable background, Drawable icon) {
        // keyFrame gets the background drawable, and ivIcon gets the icon drawable as its
        // background.
        binding.keyFrame.setBackground(background);
        binding.ivIcon.setBackground(icon);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                String val = getValue();
                listener.onKeyClick(ButtonMenu.this, val, ButtonMenu.this.type);
            }
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                String val = getValue();
                listener.onKeyClick(ButtonMenu.this, val, ButtonMenu.this.type);
            }
            // Returning true consumes the long press, so no regular click follows to report the
            // key a second time.
            return true;
        }
    };

    private void refresh() {
        // A null or empty type, or any type other than "1", leaves whatever backgrounds the
        // inflated layout already has.
        if (!TextUtils.isEmpty(this.type)) {
            switch (this.type) {
                case "1":
                    applyBackgrounds(this.value, this.backgroundImage, this.image);
                    break;
            }
        }
    }
}
