/*
 * Renders one keyboard key whose look is picked by a string type code from "1" to "11", and
 * reports taps to a KeyClickListener. The constructor inflates a data-bound layout holding a root,
 * a main label, a secondary label and an image. It then reads the XML attributes and hands them to
 * setData, which stores them in fields and calls refreshLayout. refreshLayout dispatches on type
 * to one layout method, which sets visibility, size, color, gravity and margins of the children
 * from the fields, the shift flag and the two text scales. setData, setValues, setShift,
 * setTextScale and setTextShiftScale redraw at once; the two NoUpdate setters and a change to
 * textColor take effect only at the next refresh.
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

public class ButtonSliderExView extends FrameLayout {
    ValueBaseBinding binding;
    /**
     * Text that a tap sends while unshifted, also shown in the main label. For example, with value
     * "a", shiftValue "b" and type "6", a tap sends "a" and a long press sends "b".
     */
    String value;
    /**
     * Text for the shifted state. For types 1, 3, 4, 10 and 11, setData overwrites it with value,
     * so selectValue returns the same string in both states.
     */
    String shiftValue;
    /**
     * The three drawables keep these names, but refreshLayout passes them on in a different order.
     * imageBG becomes the root background and image goes to imgValue in the normal state.
     * imageHighlight goes to imgValue only in the shifted state of types 8 and 9.
     */
    Drawable image;
    Drawable imageHighlight;
    Drawable imageBG;
    /**
     * Type code that selects the layout method. Null, empty or an unknown code leaves the children
     * as they were.
     */
    String type;
    /**
     * Shift state. It picks which value a tap sends. For types 2 and 5 to 9 it also decides which
     * label or image is emphasized; types 1, 3, 4, 10 and 11 draw the same either way.
     */
    boolean shift = false;
    /**
     * Set when the field initializers run, after the FrameLayout constructor returns, and assigned
     * again in initView.
     */
    Resources resources = getResources();

    /**
     * Multiplier on the dimension-based size of the main label, and also of the secondary label in
     * types 2 and 5. It stays 1 unless the textScale attribute or a setter changes it. With a base
     * size of 40px and a scale of 1.5, the label gets 60px.
     */
    float textScale = 1f;
    /**
     * Multiplier on the secondary label size, used only by types 6 and 7.
     */
    float textShiftScale = 1f;
    /**
     * Color override for the main label in the unshifted state of types 5 and 7. A value of 0
     * means no override, and the colorSlideText1 resource is used instead. Assigning it does not
     * redraw the view.
     */
    public int textColor = 0;
    /**
     * Receiver of tap and long-press events. While it is null, both gestures send nothing, though
     * a long press is still consumed.
     */
    KeyClickListener slideClickListener;

    /**
     * Only constructor, used for inflation from XML. attrs supplies the values, drawables, type
     * and scales.
     */
    public ButtonSliderExView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflate = LayoutInflater.from(getContext());
        // Inflated and attached first, because setData and every layout method read the bound
        // children.
        binding = DataBindingUtil.inflate(inflate, LayoutIds.view_button_ex, this, true);
        resources = this.getResources();
        // Reads the ButtonExView attributes with no default style attribute or resource. Absent
        // string and drawable attributes come back as null.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.ButtonExView, 0, 0);
        try {
            String value = typedArray.getString(StyleableRes.ButtonExView_value);
            String shiftValue = typedArray.getString(StyleableRes.ButtonExView_valueShift);
            Drawable image = typedArray.getDrawable(StyleableRes.ButtonExView_image);
            Drawable imageH = typedArray.getDrawable(StyleableRes.ButtonExView_imageHighlight);
            Drawable imageBG = typedArray.getDrawable(StyleableRes.ButtonExView_imageBG);
            String type = typedArray.getString(StyleableRes.ButtonExView_type);
            // The current field value, 1, is the default, so an absent scale attribute leaves
            // sizes unscaled.
            this.textScale = typedArray.getFloat(StyleableRes.ButtonExView_textScale, this.textScale);
            this.textShiftScale = typedArray.getFloat(StyleableRes.ButtonExView_textShiftScale, this.textShiftScale);
            // The shift field is still false here, so the first layout is always the unshifted
            // one.
            setData(value, shiftValue, image, imageH, imageBG, type, shift);
        } finally {
            // Recycled in finally, so the TypedArray is released even if setData throws.
            typedArray.recycle();
        }
        // Listeners go on rootLayout, the inflated root, not on this FrameLayout itself.
        bindListeners();
    }

    private void bindListeners() {
        binding.rootLayout.setOnClickListener(clickListener);
        binding.rootLayout.setOnLongClickListener(longClickListener);
    }

    /**
     * Type 1 shows only the main label, centered at text_slide_2 times textScale in
     * colorSlideText1. It ignores the shift flag and shiftValue.
     */
    private void layoutCenteredText(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_2) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Takes the secondary label's typeface with normal style, so both labels share one
        // typeface source.
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin));
        param.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(param);
        binding.txtValue.setVisibility(VISIBLE);
        binding.txtValueShift.setVisibility(GONE);
        binding.imgValue.setVisibility(GONE);
        // The image argument here is the imageBG field, because of the argument order in
        // refreshLayout.
        binding.rootLayout.setBackground(image);
    }

    /**
     * Type 10 always displays a fixed "=" whatever value holds, while a tap still sends value. It
     * uses size text_slide_4 and bottom margin slide_bottom_margin4.
     */
    private void layoutEqualSign(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_4) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setVisibility(VISIBLE);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText("=");
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin4));
        param.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(param);
        binding.txtValueShift.setVisibility(GONE);
        binding.rootLayout.setBackground(image);
        binding.imgValue.setVisibility(GONE);
    }

    /**
     * Type 11 shows a bold main label at text_slide_3 times textScale, with bottom margin
     * slide_bottom_margin2.
     */
    private void layoutBoldEqualSign(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_3) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setVisibility(VISIBLE);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.BOLD);
        // The literal "[=]" is displayed as "=". Any other value is displayed unchanged.
        if ("[=]".equals(value)){
            binding.txtValue.setText("=");
        }else {
            binding.txtValue.setText(value);
        }
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin2));
        param.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(param);
        binding.txtValueShift.setVisibility(GONE);
        binding.rootLayout.setBackground(image);
        binding.imgValue.setVisibility(GONE);
    }

    /**
     * Type 2 always hides the main label. When shifted it shows shiftValue centered in the
     * secondary label; when unshifted it shows only the image. Type 2 is not in setData's copy
     * list, so shiftValue keeps its own text.
     */
    private void layoutSecondaryText(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift){
        binding.rootLayout.setBackground(image);
        binding.txtValue.setVisibility(GONE);
        if (shift) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
            param.gravity = Gravity.CENTER;
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText1));
            // Sized by textScale, not textShiftScale, even though the text goes into the secondary
            // label.
            float textSize = resources.getDimension(DimenIds.text_slide_2) * textScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            binding.txtValueShift.setLayoutParams(param);
            binding.txtValueShift.setText(shiftValue);
            binding.txtValueShift.setVisibility(VISIBLE);
            binding.imgValue.setVisibility(GONE);
        }else {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
            param.gravity = Gravity.CENTER;
            binding.imgValue.setLayoutParams(param);
            // The imageHighlight argument here is the image field.
            binding.imgValue.setBackground(imageHighlight);
            binding.txtValueShift.setVisibility(GONE);
            binding.imgValue.setVisibility(VISIBLE);
        }
    }

    /**
     * Type 3 draws only the image field, centered over the imageBG background. Both labels are
     * hidden regardless of shift.
     */
    private void layoutIconOnly(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        binding.rootLayout.setBackground(image);
        binding.txtValue.setVisibility(GONE);
        binding.txtValueShift.setVisibility(GONE);
        binding.imgValue.setVisibility(VISIBLE);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        param.gravity = Gravity.CENTER;
        binding.imgValue.setLayoutParams(param);
        binding.imgValue.setBackground(imageHighlight);
    }

    /**
     * Type 4 works like type 1, but the text is bold and sized from text_slide_5.
     */
    private void layoutBoldText(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setVisibility(VISIBLE);
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.BOLD);
        binding.txtValue.setText(value);
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin));
        param.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(param);
        binding.txtValueShift.setVisibility(GONE);
        binding.rootLayout.setBackground(image);
        binding.imgValue.setVisibility(GONE);
    }

    /**
     * Type 5 shows exactly one of the two labels, centered at text_slide_2 times textScale. When
     * shifted, shiftValue goes in the secondary label. When unshifted, value goes in the main
     * label with the textColor override.
     */
    private void layoutToggleText(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        // Fetched for the unshifted branch; the shifted branch replaces it with the secondary
        // label's params.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        if (shift) {
            param = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
            param.gravity = Gravity.CENTER;
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText1));
            float textSize = resources.getDimension(DimenIds.text_slide_2) * textScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setLayoutParams(param);
            binding.txtValueShift.setText(shiftValue);
            binding.txtValueShift.setVisibility(VISIBLE);
            binding.txtValue.setVisibility(GONE);
        } else {
            if (this.textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
            }
            float textSize = resources.getDimension(DimenIds.text_slide_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);
            param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin));
            param.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(param);
            binding.txtValueShift.setVisibility(GONE);
            binding.txtValue.setVisibility(VISIBLE);
        }
        binding.rootLayout.setBackground(image);
        binding.imgValue.setVisibility(GONE);
    }

    /**
     * Type 6 shows both labels. The main one sits bottom-centered at text_slide_7 times textScale,
     * and the secondary one sits in the top-left corner at text_slide_6 times textShiftScale.
     */
    private void layoutTopBottomText(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_7) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        binding.txtValue.setLayoutParams(param);

        // param now refers to the secondary label's own params. The earlier object stays set on
        // the main label.
        param = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
        param.gravity = Gravity.CENTER;
        binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText2));
        float shiftTextSize = resources.getDimension(DimenIds.text_slide_6) * textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, shiftTextSize);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        param.setMargins((int) (resources.getDimension(DimenIds.slide_left_margin1)), (int) (resources.getDimension(DimenIds.slide_top_margin1)), 0, 0);
        // Replaces the CENTER set above. With no vertical gravity, FrameLayout places the label at
        // the top, offset by the left and top margins.
        param.gravity = Gravity.LEFT;
        binding.txtValueShift.setLayoutParams(param);
        binding.txtValueShift.setText(shiftValue);

        // The label of the active state gets colorSlideText1 and the other gets colorSlideText2,
        // replacing the colors set above. With shift true, shiftValue gets colorSlideText1 and
        // value gets colorSlideText2.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText2));
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        } else {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText2));
        }
        binding.txtValueShift.setVisibility(VISIBLE);
        binding.txtValue.setVisibility(VISIBLE);
        binding.rootLayout.setBackground(image);
        binding.imgValue.setVisibility(GONE);
    }

    /**
     * Type 7 works like type 6 with these differences: the main label uses text_slide_5, the
     * secondary label sits top-right at text_slide_8 times textShiftScale, and the inactive label
     * is colored colorSlideText3.
     */
    private void layoutTopRightText(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        binding.txtValue.setLayoutParams(param);

        param = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
        param.gravity = Gravity.CENTER;
        binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText3));
        float shiftTextSize = resources.getDimension(DimenIds.text_slide_8) * textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, shiftTextSize);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        param.setMargins(0, (int) (resources.getDimension(DimenIds.slide_top_margin1)), (int) (resources.getDimension(DimenIds.slide_right_margin1)), 0);
        // Replaces the CENTER above; the top and right margins offset the label from the top-right
        // corner.
        param.gravity = Gravity.RIGHT;
        binding.txtValueShift.setLayoutParams(param);
        binding.txtValueShift.setText(shiftValue);

        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText3));
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        } else {
            // The textColor override applies only to the unshifted main label. When shifted, the
            // main label always uses colorSlideText3.
            if (this.textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
            }
            binding.txtValueShift.setTextColor(resources.getColor(ColorRes.colorSlideText3));
        }
        binding.txtValueShift.setVisibility(VISIBLE);
        binding.txtValue.setVisibility(VISIBLE);
        binding.rootLayout.setBackground(image);
        binding.imgValue.setVisibility(GONE);
    }

    /**
     * Type 8 shows the main label bottom-centered at text_slide_5 times textScale and the image in
     * the top-right corner. The secondary label is hidden, but a long press still sends
     * shiftValue. No typeface is set here, so the main label keeps the one left by an earlier
     * layout or by the inflated layout.
     */
    private void layoutBottomRightIcon(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        binding.rootLayout.setBackground(image);
        binding.txtValueShift.setVisibility(GONE);
        binding.txtValue.setVisibility(VISIBLE);
        binding.imgValue.setVisibility(VISIBLE);

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        binding.txtValue.setLayoutParams(param);
        binding.txtValue.setText(value);

        param = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        param.gravity = Gravity.RIGHT;
        param.setMargins(0, (int) (resources.getDimension(DimenIds.slide_top_margin2)), (int) (resources.getDimension(DimenIds.slide_right_margin)), 0);
        binding.imgValue.setLayoutParams(param);
        // Both branches below set this again, and the branch decides the final drawable.
        binding.imgValue.setBackground(imageHighlight);


        // When shifted, the icon switches to the imageBG argument, which holds the imageHighlight
        // field, and the label turns colorSlideText3.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText3));
            binding.imgValue.setBackground(imageBG);
        } else {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
            binding.imgValue.setBackground(imageHighlight);
        }
    }

    /**
     * Type 9 mirrors type 8, with the image in the top-left corner offset by slide_left_margin2
     * and slide_top_margin3.
     */
    private void layoutBottomLeftIcon(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift) {
        binding.rootLayout.setBackground(image);
        binding.txtValueShift.setVisibility(GONE);
        binding.txtValue.setVisibility(VISIBLE);
        binding.imgValue.setVisibility(VISIBLE);

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
        float textSize = resources.getDimension(DimenIds.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        param.setMargins(0, 0, 0, (int) resources.getDimension(DimenIds.slide_bottom_margin3));
        binding.txtValue.setLayoutParams(param);
        binding.txtValue.setText(value);

        param = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        param.gravity = Gravity.LEFT;
        param.setMargins((int) (resources.getDimension(DimenIds.slide_left_margin2)), (int) (resources.getDimension(DimenIds.slide_top_margin3)), 0, 0);
        binding.imgValue.setLayoutParams(param);

        binding.imgValue.setBackground(imageHighlight);

        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText3));
            binding.imgValue.setBackground(imageBG);
        } else {
            binding.txtValue.setTextColor(resources.getColor(ColorRes.colorSlideText1));
            binding.imgValue.setBackground(imageHighlight);
        }
    }

    /**
     * Returns shiftValue for true and value for false. The tap listener passes the current shift
     * state and the long-press listener passes the opposite one.
     */
    public String selectValue(boolean shift) {
        String out;
        if (shift) {
            out = shiftValue;
        } else {
            out = value;
        }
        return out;
    }

    /**
     * Replaces every stored attribute and redraws, and the shift argument overwrites the current
     * state. Calling it again turns the view into another key type.
     */
    public void setData(String value, String shiftValue, Drawable image, Drawable imageHighlight, Drawable imageBG, String type, boolean shift){
        this.value = value;
        this.shiftValue = shiftValue;
        this.image = image;
        this.imageHighlight = imageHighlight;
        this.imageBG = imageBG;
        this.type = type;
        this.shift = shift;
        // these types have no separate shift value, so both states send the plain value
        if ("1".equalsIgnoreCase(type) || "3".equalsIgnoreCase(type) || "4".equalsIgnoreCase(type) || "10".equalsIgnoreCase(type) || "11".equalsIgnoreCase(type)) {
            this.shiftValue = value;
        }
        refreshLayout();
    }

    /**
     * Assigns the two strings, then runs setData with the stored drawables, type and shift.
     * setData assigns them again, applies the copy rule for types 1, 3, 4, 10 and 11, and redraws.
     */
    public void setValues(String value, String shiftValue){
        this.value = value;
        this.shiftValue = shiftValue;
        setData(value, shiftValue, image, imageHighlight, imageBG, type, shift);
    }

    /**
     * Each getter returns the field under its own name, which is not the slot refreshLayout draws
     * it in. getImageBGDrawable returns the root background.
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

    public float getTextScale() {
        return textScale;
    }

    public float getTextShiftScale() {
        return textShiftScale;
    }

    public String getType() {
        return type;
    }

    /**
     * On a tap, sends the value for the current shift state together with type.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (slideClickListener != null) {
                String out = selectValue(shift);
                slideClickListener.onKeyClick(ButtonSliderExView.this, out, type);
            }
        }
    };

    /**
     * On a long press, sends the value of the opposite shift state. With shift false, type "6",
     * value "a" and shiftValue "b", it sends "b". For types 1, 3, 4, 10 and 11 it sends value, the
     * same as a tap.
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (slideClickListener != null) {
                String out = selectValue(!shift);
                slideClickListener.onKeyClick(ButtonSliderExView.this, out, type);
            }
            // Returning true consumes the long press even when there is no receiver, so no tap is
            // delivered after it.
            return true;
        }
    };

    /**
     * Reapplies the layout for the stored type from the fields. Properties a layout method leaves
     * untouched are not reset, so switching type can keep leftovers from the previous type. For
     * example, type 3 after type 8 keeps the image's top and right margins.
     */
    public void refreshLayout() {

        // A null or empty type skips all layout work, and the view keeps its inflated or previous
        // look.
        if (!TextUtils.isEmpty(type)) {
            // the background drawable goes in the "image" slot and the image in the "imageHighlight" slot
            switch (type) {
                case "1":
                    layoutCenteredText(value, shiftValue, imageBG, image, imageHighlight,type, shift);
                    break;
                case "2":
                    layoutSecondaryText(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "3":
                    layoutIconOnly(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "4":
                    layoutBoldText(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "5":
                    layoutToggleText(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "6":
                    layoutTopBottomText(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "7":
                    layoutTopRightText(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "8":
                    layoutBottomRightIcon(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "9":
                    layoutBottomLeftIcon(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "10":
                    layoutEqualSign(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                case "11":
                    layoutBoldEqualSign(value, shiftValue, imageBG, image, imageHighlight, type, shift);
                    break;
                // An unknown code also leaves the view unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Registers the receiver for both gestures. It is separate from the standard listeners that
     * bindListeners attaches to rootLayout.
     */
    public void setOnClickListenerEx(KeyClickListener l) {
        slideClickListener = l;
    }

    /**
     * Changes the state and redraws. The labels shown and the value a tap sends both follow the
     * new state.
     */
    public void setShift(boolean shift) {
        this.shift = shift;
        refreshLayout();
    }

    /**
     * Sets the main-label multiplier and redraws at once.
     */
    public void setTextScale(float scale) {
        textScale = scale;
        refreshLayout();
    }

    /**
     * Sets the same multiplier without redrawing. The new scale appears at the next refreshLayout,
     * so several fields can change before one redraw.
     */
    public void setTextScaleNoUpdate(float scale) {
        textScale = scale;
    }

    /**
     * Sets the secondary-label multiplier, which types 6 and 7 read, and redraws.
     */
    public void setTextShiftScale(float scale) {
        textShiftScale = scale;
        refreshLayout();
    }

    /**
     * Sets the secondary-label multiplier without redrawing; it takes effect at the next
     * refreshLayout.
     */
    public void setTextShiftScaleNoUpdate(float scale) {
        textShiftScale = scale;
    }
}
