/*
 * Draws one calculator-style key inside a FrameLayout, picking one of fourteen layouts by a type
 * string. Values come from XML attributes in init, or later from setContent or setValues.
 * setContent stores every field, makes the shift value equal the main value for single-value
 * types, and calls refreshSlide. refreshSlide dispatches on type to a show method that sets text,
 * size, color, typeface, margins, gravity and visibility on the inflated children. The shift flag
 * decides which value is highlighted and which one a tap reports, while a long press reports the
 * other; both go to the KeyClickListener with this view and the type.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbelix.ColorRes;
import com.calbelix.DimenIds;
import com.calbelix.LayoutIds;
import com.calbelix.StyleableRes;
import com.calbelix.binding.ValueBaseBinding;
import com.calbelix.keyboard.listener.KeyClickListener;

public class ButtonSliderWhiteExView extends FrameLayout {

    /**
     * Gives the inflated rootLayout, txtValue, txtValueShift and imgValue, which every layout type
     * reuses. Their layout params are changed in place, so a margin or gravity set by one type
     * stays until another type sets it again.
     */
    ValueBaseBinding binding;
    KeyClickListener clickListener;
    /**
     * Reported by a tap when shift is false, and by a long press when shift is true.
     */
    String value;
    /**
     * For types 1, 3, 4 and 10 to 14, setContent makes this equal to value.
     */
    String valueShift;
    /**
     * Starts false and is passed as false by init; only setContent and setShift change it.
     */
    boolean shift = false;
    Drawable image;
    Drawable imageHighlight;
    Drawable imageBG;
    String type;
    /**
     * Field initializers run after the FrameLayout constructor, so getResources already works
     * here; init fetches it again.
     */
    Resources resources = getResources();
    /**
     * Multiplies every main-text dimension, for example 20px times 1.5 gives 30px.
     */
    float textScale = 1.0f;
    /**
     * Multiplies only the corner shift-text size in types 6 and 7.
     */
    float textShiftScale = 1.0f;
    /**
     * Zero means no override, so the default color is used; only types 5 and 7 read it, and only
     * when not shifted.
     */
    public int textColor = 0;

    /**
     * Only an XML-inflation constructor exists, so the view is built from a layout file or with an
     * AttributeSet.
     */
    public ButtonSliderWhiteExView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Attaches to this view, so the binding's children become its children; this must come
        // before setContent, since every show method reads binding.
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(getContext()),
                LayoutIds.view_button_ex,
                this,
                true
        );

        resources = getResources();
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableRes.ButtonExView, 0, 0);

        try {
            // These locals shadow the fields of the same name; setContent copies them into the
            // fields.
            String value = a.getString(StyleableRes.ButtonExView_value);
            String valueShift = a.getString(StyleableRes.ButtonExView_valueShift);
            Drawable image = a.getDrawable(StyleableRes.ButtonExView_image);
            Drawable imageHighlight = a.getDrawable(StyleableRes.ButtonExView_imageHighlight);
            Drawable imageBG = a.getDrawable(StyleableRes.ButtonExView_imageBG);
            String type = a.getString(StyleableRes.ButtonExView_type);

            // Read before setContent so the first refreshSlide already uses the XML scales; when
            // absent they stay 1.0.
            textScale = a.getFloat(StyleableRes.ButtonExView_textScale, textScale);
            textShiftScale = a.getFloat(StyleableRes.ButtonExView_textShiftScale, textShiftScale);

            // shift is still its default false here, so the first drawing is the unshifted state.
            setContent(value, valueShift, image, imageHighlight, imageBG, type, shift);

        } finally {
            // Done in finally so the TypedArray is returned even if setContent throws.
            a.recycle();
        }

        // Handlers are attached to rootLayout, not to this view, so touches on the key body reach
        // them.
        bindListeners();
    }

    private void bindListeners() {

        // clickListener0 and longClickListener are field initializers, so they are already
        // non-null when init runs from the constructor.
        binding.rootLayout.setOnClickListener(clickListener0);
        binding.rootLayout.setOnLongClickListener(longClickListener);
    }


    /**
     * 1 center single text
     */
    private void showCenteredText(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                  boolean shift) {

        // The cast to FrameLayout.LayoutParams needs txtValue's parent in the inflated layout to
        // be a FrameLayout, or it throws ClassCastException.
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText4));
        // The dimension is in pixels and is set with COMPLEX_UNIT_PX, so it is not scaled by
        // density a second time.
        float size = resources.getDimension(DimenIds.text_slide_2) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Style 0 is normal and uses txtValueShift's typeface, which clears any bold that type 11
        // left on txtValue.
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText(value1);
        // Only gravity is reset here; any bottom margin left by types 4, 6 to 11 or 13 stays on
        // txtValue.
        params.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.imgValue.setVisibility(View.GONE);

        binding.rootLayout.setBackground(imgBackground);
    }

    /**
     * 10 centered equals sign
     */
    private void showEqualsSign(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                    boolean shift) {
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        // value1 is ignored; the key always shows "=" with its own bottom margin.
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
        float size = resources.getDimension(DimenIds.text_slide_4) * textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText("=");
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin4));
        params.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);
    }



    /**
     * 11 center one bold text, "[=]" shown as "="
     */
    private void showBracketEquals(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                   boolean shift) {
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
        float size = resources.getDimension(DimenIds.text_slide_3) * textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Type 11 is the only type that draws the main text bold; the other text types reset the
        // style to normal.
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.BOLD);
        // Only the exact string "[=]" is replaced; any other value, including null, is shown as
        // given.
        if ("[=]".equals(value1)) {
            binding.txtValue.setText("=");
        } else {
            binding.txtValue.setText(value1);
        }
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin2));
        params.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * 12 center one text, no color shift
     */
    private void showCenteredTextGray(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                      boolean shift) {
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        // Same as type 1 except for the color resource, and it also leaves margins as they were.
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
        float size = resources.getDimension(DimenIds.text_slide_2) * textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText(value1);
        params.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * 13 center one text, no color shift
     */
    private void showTextWithMargin(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                    boolean shift) {
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        // Same size and bottom margin as type 4 but with the smaller text_slide_2 size.
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText5));
        float size = resources.getDimension(DimenIds.text_slide_2) * textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText(value1);
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin));
        params.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);
    }

        /**
         * 14 center one text, no color shift
         */
    private void showTextColorEight(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                    boolean shift) {
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        // Only the color resource differs from type 12.
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText8));
        binding.txtValue.setVisibility(View.VISIBLE);
        float size = resources.getDimension(DimenIds.text_slide_2) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText(value1);
        params.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * 2 centered shift text when shifted, otherwise centered image
     */
    private void showSecondText(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                boolean shift) {

        // txtValue is always hidden, so the unshifted key shows only the image.
        binding.rootLayout.setBackground(imgBackground);
        binding.txtValue.setVisibility(View.GONE);

        // Type 2 is not among the single-value types, so the shift text shown here is the same
        // value a tap reports while shifted.
        if (shift) {

            // Only gravity is set, so left, top or right margins left by types 6 or 7 still apply
            // to the shift text.
            LayoutParams params = (LayoutParams) binding.txtValueShift
                    .getLayoutParams();
            params.gravity = Gravity.CENTER;
            // colorTex7 is used only by this type.
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorTex7));
            float size = resources.getDimension(DimenIds.text_slide_2) * textScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            binding.txtValueShift.setLayoutParams(params);
            binding.txtValueShift.setText(value2);
            binding.txtValueShift.setVisibility(View.VISIBLE);
            binding.imgValue.setVisibility(View.GONE);
        } else {
            LayoutParams params = (LayoutParams) binding.imgValue.getLayoutParams();
            params.gravity = Gravity.CENTER;
            binding.imgValue.setLayoutParams(params);
            // The image goes in as the background, so it stretches to imgValue's size.
            binding.imgValue.setBackground(img);
            binding.txtValueShift.setVisibility(View.GONE);
            binding.imgValue.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 3 image only
     */
    private void showImageOnly(String value1, String value2,
                               Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type, boolean shift) {

        // Both values are ignored for display; type 3 makes valueShift equal value, so tap and
        // long press report the same value.
        binding.rootLayout.setBackground(imgBackground);
        binding.txtValue.setVisibility(View.GONE);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.imgValue.setVisibility(View.VISIBLE);
        LayoutParams relateParams = (LayoutParams) binding.imgValue
                .getLayoutParams();
        relateParams.gravity = Gravity.CENTER;
        binding.imgValue.setLayoutParams(relateParams);
        // The margins and gravity from types 8 or 9 are overwritten only for gravity; margins
        // remain.
        binding.imgValue.setBackground(img);
    }

    /**
     * 4 centered text with bottom margin
     */
    private void showTextWithBottomMargin(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                                          boolean shift) {
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText5));
        float size = resources.getDimension(DimenIds.text_slide_5) * textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText(value1);
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin));
        params.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * 5 centered value, or centered shift value when shifted
     */
    private void showTextPair(String value1, String value2, Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type,
                              boolean shift) {

        // Only one text is visible at a time; it shows whichever value a tap would report.
        if (shift) {
            LayoutParams params = (LayoutParams) binding.txtValueShift
                    .getLayoutParams();
            params.gravity = Gravity.CENTER;
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText6));
            float size = resources.getDimension(DimenIds.text_slide_2) * textScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            // Reapplies txtValueShift's own typeface with style 0, clearing any bold style on it.
            binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), 0);
            binding.txtValueShift.setLayoutParams(params);
            binding.txtValueShift.setText(value2);
            binding.txtValueShift.setVisibility(View.VISIBLE);
            binding.txtValue.setVisibility(View.GONE);
        } else {
            LayoutParams params = (LayoutParams) binding.txtValue
                    .getLayoutParams();
            // The override applies only to the unshifted text; the shifted text always uses
            // colorSlideText6.
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
            }
            float size = resources.getDimension(DimenIds.text_slide_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
            binding.txtValue.setText(value1);
            params.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(params);
            binding.txtValueShift.setVisibility(View.GONE);
            binding.txtValue.setVisibility(View.VISIBLE);
        }
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * 6 value at the bottom, shift value at the top left
     */
    private void showTopBottomPair(String value1, String value2,
                                   Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type, boolean shift) {

        // Both texts are shown: the main value bottom-centered and the shift value in the top-left
        // corner.
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        float size = resources.getDimension(DimenIds.text_slide_7) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText(value1);
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);

        LayoutParams paramsShift = (LayoutParams) binding.txtValueShift
                .getLayoutParams();
        // This CENTER is replaced by LEFT below; with no vertical gravity, a FrameLayout child
        // sits at the top, so the text ends top-left.
        paramsShift.gravity = Gravity.CENTER;
        // Uses textShiftScale, not textScale, for the corner text.
        float size2 = resources.getDimension(DimenIds.text_slide_6) * textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        paramsShift.setMargins((int) resources.getDimension(DimenIds.slide_left_margin),
                (int) resources.getDimension(DimenIds.slide_top_margin),
                0, 0);
        paramsShift.gravity = Gravity.LEFT;
        binding.txtValueShift.setLayoutParams(paramsShift);
        binding.txtValueShift.setText(value2);

        // The value a tap would report gets colorSlideText6 and the other gets colorSlideText2, so
        // the colors swap with shift.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText2));
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText6));
        } else {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText2));
        }

        binding.txtValueShift.setVisibility(View.VISIBLE);
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);

    }

    /**
     * 7 value at the bottom, shift value at the top right
     */
    private void showLeftRightPair(String value1, String value2,
                                   Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type, boolean shift) {

        // Like type 6 but with the shift value in the top-right corner and different size
        // resources.
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        float size = resources.getDimension(DimenIds.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), 0);
        binding.txtValue.setText(value1);
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        binding.txtValue.setLayoutParams(params);

        LayoutParams paramsShift = (LayoutParams) binding.txtValueShift
                .getLayoutParams();
        paramsShift.gravity = Gravity.CENTER;
        float size2 = resources.getDimension(DimenIds.text_slide_8) * textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), 0);
        paramsShift.setMargins(0,
                (int) resources.getDimension(DimenIds.slide_top_margin),
                (int) resources.getDimension(DimenIds.slide_right_margin), 0);
        paramsShift.gravity = Gravity.RIGHT;
        binding.txtValueShift.setLayoutParams(paramsShift);
        binding.txtValueShift.setText(value2);

        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText2));
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText6));
        } else {
            // textColor replaces only the highlighted main color; the dimmed shift text keeps
            // colorSlideText2.
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
            }
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText2));
        }

        binding.txtValueShift.setVisibility(View.VISIBLE);
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.rootLayout.setBackground(imgBackground);
        binding.imgValue.setVisibility(View.GONE);

    }

    /**
     * 8 value at the bottom, image at the top right
     */
    private void showRightBottomPair(String value1, String value2,
                                     Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type, boolean shift) {

        // txtValueShift is hidden, yet type 8 keeps its own valueShift, so a tap while shifted
        // reports a value that is not drawn.
        binding.rootLayout.setBackground(imgBackground);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.imgValue.setVisibility(View.VISIBLE);
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // This color is overwritten by the shift branch below.
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
        float size = resources.getDimension(DimenIds.text_slide_5) * textScale;
        // The typeface is not set here, so txtValue keeps whatever style an earlier type gave it.
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        binding.txtValue.setLayoutParams(params);
        binding.txtValue.setText(value1);
        LayoutParams relateParams = (LayoutParams) binding.imgValue
                .getLayoutParams();
        relateParams.gravity = Gravity.RIGHT;
        relateParams
                .setMargins(
                        0,
                        (int) resources
                                .getDimension(DimenIds.slide_top_margin2),
                        (int) resources
                                .getDimension(DimenIds.slide_right_margin), 0);
        binding.imgValue.setLayoutParams(relateParams);
        // Replaced right away in the branch below; shift shows the highlight image (imgOnTouch)
        // instead.
        binding.imgValue.setBackground(img);

        // The highlight image and the dimmed text color mark the shifted state.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText2));
            binding.imgValue.setBackground(imgOnTouch);
        } else {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
            binding.imgValue.setBackground(img);
        }

    }

    /**
     * 9 value at the bottom, image at the top left
     */
    private void showLeftBottomPair(String value1, String value2,
                                    Drawable imgBackground, Drawable img, Drawable imgOnTouch, String type, boolean shift) {

        // Mirror of type 8: the image sits top-left and the text uses the text_slide_7 size.
        binding.rootLayout.setBackground(imgBackground);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.imgValue.setVisibility(View.VISIBLE);
        LayoutParams params = (LayoutParams) binding.txtValue
                .getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        float size = resources.getDimension(DimenIds.text_slide_7) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        params.setMargins(0, 0, 0,
                (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        binding.txtValue.setLayoutParams(params);
        binding.txtValue.setText(value1);

        LayoutParams relateParams = (LayoutParams) binding.imgValue
                .getLayoutParams();
        relateParams.gravity = Gravity.LEFT;
        relateParams
                .setMargins(
                        (int) resources
                                .getDimension(DimenIds.slide_left_margin2),
                        (int) resources
                                .getDimension(DimenIds.slide_top_margin3), 0,
                        0);
        binding.imgValue.setLayoutParams(relateParams);
        binding.imgValue.setBackground(img);

        // With no color set before this branch, the text color always comes from here.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText2));
            binding.imgValue.setBackground(imgOnTouch);
        } else {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText6));
            binding.imgValue.setBackground(img);
        }
    }

    /**
     * Reads shift, value and valueShift when clicked, so content changed after init is what gets
     * reported; without a listener the tap does nothing.
     */
    View.OnClickListener clickListener0 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {

                String value = getValueFor(shift);
                clickListener.onKeyClick(ButtonSliderWhiteExView.this, value, type);
            }
        }
    };

    /**
     * Reports the value for the opposite shift state: for example, unshifted type 5 with value "1"
     * and valueShift "!" reports "!".
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (clickListener != null) {

                String value = getValueFor(!shift);
                clickListener.onKeyClick(ButtonSliderWhiteExView.this, value, type);
            }

            // Returning true consumes the long press, so the normal click does not also fire; this
            // happens even without a listener.
            return true;
        }
    };

    /**
     * Returns the stored field as is, which can be null when the attribute or argument was null.
     */
    public String getValueFor(boolean isShift) {
        String output = isShift ? valueShift : value;

        return output;
    }

    /**
     * Every argument is stored, replacing earlier drawables, type and shift, then the key is
     * redrawn.
     */
    public void setContent(String value, String valueShift, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {

        this.value = value;
        this.valueShift = valueShift;
        this.image = image;
        this.imageHighlight = imageHighlight;
        this.imageBG = imageBG;
        this.type = type;
        this.shift = shift;

        // These types show only one value; types 2 and 5 to 9 keep a separate shift value.
        if ("1".equalsIgnoreCase(type)
                || "3".equalsIgnoreCase(type)
                || "4".equalsIgnoreCase(type)
                || "10".equalsIgnoreCase(type)
                || "11".equalsIgnoreCase(type)
                || "12".equalsIgnoreCase(type)
                || "13".equalsIgnoreCase(type)
                || "14".equalsIgnoreCase(type)
                ) {
            // The given valueShift is discarded: for type "4", value "7" and valueShift "&", both
            // tap and long press report "7".
            this.valueShift = value;
        }

        refreshSlide();
    }

    /**
     * Keeps the stored drawables, type and shift, and goes through setContent so the single-value
     * rule and the redraw still apply.
     */
    public void setValues(String value, String valueShift) {

        this.value = value;
        this.valueShift = valueShift;
        setContent(value, valueShift, image, imageHighlight, imageBG, type, shift);
    }

    /**
     * The getters return the stored objects and values directly.
     */
    public Drawable getImageBGDrawable() {
        return imageBG;
    }

    public Drawable getImageDrawable() {
        return image;
    }

    public Drawable getImageDrawableHighlight() {
        return imageHighlight;
    }

    public boolean getShift() {
        return shift;
    }

    public float getTextScale() {return textScale;}

    public float getTextShiftScale() {return textShiftScale;}

    public String getType() { return type; }

    /**
     * Replaces any earlier listener; passing null stops reporting, because both handlers check it
     * at click time.
     */
    public void setOnClickListenerEx(KeyClickListener listener) {
        clickListener = listener;
    }

    /**
     * Redraws at once, so the highlight and the value a tap reports change together.
     */
    public void setShift(boolean shift) {
        this.shift = shift;
        refreshSlide();
    }

    public void setTextScale(float scale) {
        this.textScale = scale;
        refreshSlide();
    }

    /**
     * Stores the scale without redrawing; it takes effect at the next refreshSlide, setShift or
     * setContent call.
     */
    public void setTextScaleNoUpdate(float scale) {
        this.textScale = scale;
    }

    public void setTextShiftScale(float scale) {
        this.textShiftScale = scale;
        refreshSlide();
    }

    /**
     * Same as above for the shift scale, so both scales can be changed and drawn once by calling
     * refreshSlide.
     */
    public void setTextShiftScaleNoUpdate(float scale) {
        this.textShiftScale = scale;
    }

    /**
     * A null or empty type draws nothing and leaves the view as it was.
     */
    public void refreshSlide() {
        if (!TextUtils.isEmpty(type)) {
            // String switch uses exact equals; a value outside "1" to "14" matches no case and
            // leaves the view unchanged, and the isEmpty check above avoids the
            // NullPointerException a null switch would throw.
            switch (type) {
                case "1":
                    // Every case passes the same stored fields; each method uses only the ones its
                    // layout needs.
                    showCenteredText(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "2":
                    showSecondText(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "3":
                    showImageOnly(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "4":
                    showTextWithBottomMargin(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "5":
                    showTextPair(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "6":
                    showTopBottomPair(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "7":
                    showLeftRightPair(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "8":
                    // Types 8 and 9 draw the image from image or imageHighlight depending on
                    // shift.
                    showRightBottomPair(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "9":
                    showLeftBottomPair(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "10":
                    // Types 10 to 14 are single-value types, like 1, 3 and 4.
                    showEqualsSign(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "11":
                    showBracketEquals(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "12":
                    showCenteredTextGray(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "13":
                    showTextWithMargin(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "14":
                    showTextColorEight(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
            }
        }
    }
}
