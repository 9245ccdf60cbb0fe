/*
 * A keyboard key view: a FrameLayout that inflates a two-line binding layout into itself. It reads
 * its texts, drawables, style code and text scales from XML attributes, and redraws whenever
 * content, shift state or scale changes. Content flows from initView or setTexts into setContent,
 * which stores the fields and calls refreshLayout. refreshLayout picks a private layout method by
 * the string style code, and each one restyles txtValue, txtValueShift and sometimes the root
 * background from the stored fields. A tap on the root layout reports this view, the text for the
 * current shift state and the style code to the KeyClickListener, if one is set.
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

public class ButtonExView extends FrameLayout {

    /**
     * Stored label texts: primaryText is drawn on the main line and reported when unshifted,
     * secondaryText is reported when shifted; for styles "2" and "22" setContent makes
     * secondaryText equal to primaryText.
     */
    String primaryText;
    String secondaryText;
    /**
     * primaryImage is stored and handed to every layout method, while backgroundImage is put on
     * rootLayout only by styles 6 and 21 through 28.
     */
    Drawable primaryImage;
    Drawable backgroundImage;
    /**
     * String style code that selects the layout in refreshLayout; null or empty is replaced by "1"
     * there, and a code with no matching case leaves the views as they were.
     */
    String styleType;




    /**
     * Generated binding for the inflated layout; every layout method reads and writes txtValue,
     * txtValueShift and rootLayout through it, so it has to exist before refreshLayout runs, which
     * initView ensures by inflating first.
     */
    ValueBaseBinding binding;

    /**
     * Starts false, so the first render from initView always takes the unshifted branch of the
     * chosen layout.
     */
    boolean shifted = false;
    /**
     * Multipliers on the base text dimensions, textScale for the main line and textShiftScale for
     * the second line; 1f keeps the dimension unchanged, and these values also act as defaults
     * when the XML attributes are absent.
     */
    float textScale = 1f;
    float textShiftScale = 1f;
    /**
     * Colour override for the main line only; 0 means no override, so each layout keeps its own
     * colour resource, and since 0 is the marker a fully transparent colour cannot serve as an
     * override. A new value shows only on the next refreshLayout.
     */
    public int textColor = 0;
    /**
     * Receiver of key taps; while it is null, taps are ignored.
     */
    KeyClickListener listener;

    /**
     * Used when the view is inflated from XML; field initializers, including clickHandler, have
     * already run when initView is called after super.
     */
    public ButtonExView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflates with this view as parent and attaches the result, so the bound views are
        // children of this FrameLayout before any layout method touches them.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), LayoutIds.view_button_ex, this, true);

        // Reads the ButtonExView attributes with no default style attribute and no default style
        // resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.ButtonExView, 0, 0);
        try {
            // Values are read into locals and passed to setContent, which copies them into the
            // fields; absent string or drawable attributes come back null.
            String primaryText = a.getString(StyleableRes.ButtonExView_value); //正文小写
            String secondaryText = a.getString(StyleableRes.ButtonExView_valueShift); //大写
            Drawable primaryImage = a.getDrawable(StyleableRes.ButtonExView_image); //前景图
            Drawable backgroundImage = a.getDrawable(StyleableRes.ButtonExView_imageBG); //背景图
            String styleType = a.getString(StyleableRes.ButtonExView_type); //类型

            // The current field values serve as defaults, so an absent attribute leaves the scale
            // at 1f; both scales are set before setContent so the first refreshLayout already uses
            // them.
            textScale = a.getFloat(StyleableRes.ButtonExView_textScale, textScale); //文字缩放
            textShiftScale = a.getFloat(StyleableRes.ButtonExView_textShiftScale, textShiftScale); //文字缩放

            // shifted is still false at this point, so the initial render is the unshifted one.
            setContent(primaryText, secondaryText, primaryImage, backgroundImage, styleType, shifted);

        } finally {
            // TypedArray instances are pooled by the framework and must be recycled once; the
            // finally block does this even if reading or rendering throws.
            a.recycle();
        }





        // Installed after the content is rendered, so rootLayout has no click handler until this
        // point.
        bindClickListener();
    }

    private void bindClickListener() {
        // Taps are taken from the inner rootLayout and routed to the KeyClickListener given
        // through setOnClickListenerEx.
        binding.rootLayout.setOnClickListener(clickHandler);
    }

    /**
     * Created in a field initializer, so it already exists when the constructor body calls
     * bindClickListener.
     */
    View.OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The text sent depends on the shift state at tap time: with primaryText "a",
            // secondaryText "A" and shifted true the listener gets "A"; for styles "2" and "22"
            // both texts are equal, so the result is the same in either state.
            if(listener != null) {
                //回调监听
                listener.onKeyClick(ButtonExView.this, getDisplayText(shifted), styleType);
            }
        }
    };


    /**
     * Chooses by the argument, not by the shifted field, and can return null when the chosen text
     * was never set.
     */
    public String getDisplayText(boolean shifted) {
        if(shifted) {
            return secondaryText;
        }
        else {
            return primaryText;
        }
    }

    /**
     * Replaces the whole stored state and re-renders; callers pass the current values for anything
     * they want to keep, as setTexts does.
     */
    public void setContent(String primaryText, String secondaryText, Drawable primaryImage, Drawable backgroundImage, String styleType, boolean shifted) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.primaryImage = primaryImage;
        this.backgroundImage = backgroundImage;
        this.styleType = styleType;
        this.shifted = shifted;

        // For the one-line styles the shifted text is forced to match the primary, so a tap
        // reports the same text in both states; the comparison is null-safe because the literal is
        // the receiver.
        if("2".equalsIgnoreCase(styleType) || "22".equalsIgnoreCase(styleType)) {
            //特殊情况，全部显示小写
            this.secondaryText = primaryText;
        }
        // Styles "2" and "22" hide the second line, so showing it here lets a switch to another
        // style bring it back, while the one-line styles hide it again inside refreshLayout.
        binding.txtValueShift.setVisibility(View.VISIBLE);


        // Must come after the field updates, since the layout methods read the stored background,
        // scales and colour rather than only their arguments.
        refreshLayout();
    }


    /**
     * Changes only the two texts; image, background, style and shift state are passed through from
     * the fields, and setContent then reapplies the "2"/"22" rule, so secondaryText may end up
     * equal to primaryText.
     */
    public void setTexts(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;

        setContent(primaryText, secondaryText, primaryImage, backgroundImage, styleType, shifted);
    }

    public float getTextScale() {
        return textScale;
    }

    public float getTextShiftScale() {
        return textShiftScale;
    }


    /**
     * Passing null stops tap callbacks.
     */
    public void setOnClickListenerEx(KeyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Re-renders without touching text or visibility; in the two-line styles true only recolours
     * txtValueShift, leaving the main line's text, size and position from the last unshifted
     * render.
     */
    public void setShift(boolean shifted) {
        this.shifted = shifted;
        refreshLayout();
    }



    /**
     * Takes effect at once through refreshLayout; for example a base text_2 of 20 px with scale
     * 1.5 renders the main line at 30 px.
     */
    public void setTextScale(float scale) {
        this.textScale = scale;
        refreshLayout();
    }

    /**
     * Scales only the second line, which styles "2" and "22" hide, so on those styles it has no
     * visible effect.
     */
    public void setTextShiftScale(float scale) {
        this.textShiftScale = scale;
        refreshLayout();
    }



    //------------------- 布局相关--------------------
    public void refreshLayout() {
        // A null or empty code falls back to "1" and the fallback is stored, so later renders and
        // the click callback both see "1".
        if(TextUtils.isEmpty(styleType)) {
            styleType = "1";
        }
        // A String switch matches with equals, so codes must match exactly (" 1" or "01" match
        // nothing) and an unmatched code renders nothing new; "8" and "28" reuse styles "3" and
        // "23" and then recolour the main line.
        switch (styleType) {
            case "1":
                layoutCenteredTwoLines(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "2":
                layoutCenteredOneLine(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "3":
                layoutLeftTwoLinesPlain(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "4":
                layoutLeftTwoLinesAltText(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "5":
                layoutLeftTwoLinesAltText2(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "6":
                layoutTopMarginTwoLinesBg(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "7":
                layoutLeftTwoLinesMarginTop(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "8":
                layoutLeftTwoLinesTintBgAlt(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "21":
                layoutCenteredTwoLinesWithBackground(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "22": //大小写字母一样
                layoutCenteredOneLineWithBackground(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "23":
                layoutLeftTwoLinesWithBackground(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "24":
                layoutLeftTwoLinesAltColor(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "25":
                layoutLeftTwoLinesAltColorBg(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "26":
                layoutTopMarginTwoLines(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "27":
                layoutLeftTwoLinesDefault(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;

            case "28":
                layoutLeftTwoLinesTintBg(primaryText, secondaryText, primaryImage, styleType, shifted);
                break;
        }
    }




    /**
     * 1
     * 2行，居中
     */
    private void layoutCenteredTwoLines(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Pattern shared by the two-line styles: the shifted branch only recolours the second
        // line, while the unshifted branch sets colour, size, typeface, text and position for both
        // lines.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3));
        } else {
            // The style colour is set first and then replaced when textColor is non-zero, so the
            // override wins whenever it is set.
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText2));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            // getDimension returns pixels already adjusted for the screen, so the size is applied
            // in PX to avoid scaling twice; for example 18 px times textScale 1.2 gives 21.6 px.
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Takes the second line's typeface with normal style; the second line copies it back a
            // few steps later, so both lines end up in the same family.
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);




            binding.txtValue.setText(primaryText);
            // Layout params are edited in place and set back, which requests a new layout; the int
            // casts truncate fractional pixels, so 7.8 becomes 7.
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            // The second line's colour is fixed here and ignores textColor; its size is text_1
            // times textShiftScale, so 12 px at 1.0 stays 12 px.
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins(0, (int) res.getDimension(DimenIds.text_number_top), 0, 0);
            // The second line is only centred horizontally and pushed down by text_number_top,
            // while the main line is centred on both axes.
            layout2.gravity = Gravity.CENTER_HORIZONTAL;
            binding.txtValueShift.setLayoutParams(layout2);
        }
    }

    /**
     * 2
     * 1行，居中.
     */
    private void layoutCenteredOneLine(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // One-line style: the second line is hidden and the main line is restyled on every call
        // with no shifted branch, so the shift state changes nothing visible here.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValueShift.setVisibility(View.GONE);

        binding.txtValue.setTextColor(res.getColor(ColorRes.colorText3));
        if(textColor != 0) {
            //外部设置了颜色
            binding.txtValue.setTextColor(textColor);
        }
        float textSize = res.getDimension(DimenIds.text_2) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The typeface still comes from the hidden second line, which keeps its font while it is
        // gone.
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


        binding.txtValue.setText(primaryText);
        layout1.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(layout1);
    }


    /**
     * 21
     * 2行，居中，背景
     */
    private void layoutCenteredTwoLinesWithBackground(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Same as style 1 except that the shifted and main-line colours use the "a" resources and
        // the root background is set.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();
        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3a));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText2a));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);




            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins(0, (int) res.getDimension(DimenIds.text_number_top), 0, 0);
            layout2.gravity = Gravity.CENTER_HORIZONTAL;
            binding.txtValueShift.setLayoutParams(layout2);
        }


        // Applied after the branch, so the background is set in both shift states; a null drawable
        // clears the background.
        binding.rootLayout.setBackground(backgroundImage);
    }

    /**
     * 22
     * 1行，居中，背景
     */
    private void layoutCenteredOneLineWithBackground(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // One-line layout as in style 2, using the "a" colour and also setting the root
        // background.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValueShift.setVisibility(View.GONE);
        binding.txtValue.setTextColor(res.getColor(ColorRes.colorText3a));
        if(textColor != 0) {
            //外部设置了颜色
            binding.txtValue.setTextColor(textColor);
        }
        float textSize = res.getDimension(DimenIds.text_2) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


        binding.txtValue.setText(primaryText);
        layout1.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(layout1);

        // Uses the stored field, so the drawable comes from the last setContent call.
        binding.rootLayout.setBackground(backgroundImage);

    }


    /**
     * 23
     * 2行，居中 背景 靠左
     */
    private void layoutLeftTwoLinesWithBackground(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Differs from 21 only in the second line, which sits at the left edge inset by
        // left_margin, with no top margin.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3a));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText2a));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            // With only LEFT gravity the frame puts the line at its top-left corner, offset to the
            // right by left_margin.
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), 0, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }


        binding.rootLayout.setBackground(backgroundImage);
    }


    /**
     * 24
     * 2行，居中 背景 靠左
     */
    private void layoutLeftTwoLinesAltColor(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Same as style 23 except that the main line uses colorText4.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3a));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText4));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), 0, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }


        binding.rootLayout.setBackground(backgroundImage);
    }



    /**
     * 25
     * 2行，居中 背景 靠左
     */
    private void layoutLeftTwoLinesAltColorBg(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Same as style 23 except that the main line uses colorText5.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3a));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText5));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), 0, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }


        binding.rootLayout.setBackground(backgroundImage);
    }




    /**
     * 26
     * 2行，居中 靠左, top
     */
    private void layoutTopMarginTwoLines(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Like 23 but the main line uses the text_number base size and the second line also gets a
        // top_margin offset; for example left_margin 6.5 px and top_margin 4.9 px become margins
        // of 6 and 4.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3a));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText2a));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            // The main line's base size is text_number here, not the text_2 used by most other
            // styles.
            float textSize = res.getDimension(DimenIds.text_number) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            float m = res.getDimension(DimenIds.top_margin);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), (int) m, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }



        binding.rootLayout.setBackground(backgroundImage);
    }


    /**
     * 27
     * 2行，居中 背景 靠左
     */
    private void layoutLeftTwoLinesDefault(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Same as style 23 except that the main line uses colorText3.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3a));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText3));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), 0, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }


        binding.rootLayout.setBackground(backgroundImage);
    }


    /**
     * 28
     * 同 23，主文字使用回车键颜色
     */
    private void layoutLeftTwoLinesTintBg(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Renders style 23 first and then replaces only the main line's colour; the override is
        // checked again because the enter colour would otherwise hide the textColor already
        // applied inside layoutLeftTwoLinesWithBackground.
        layoutLeftTwoLinesWithBackground(primaryText, secondaryText, primaryImage, styleType, shifted);

        Resources res = getResources();
        // Runs in both shift states, unlike the base method's main-line colouring, which runs only
        // when unshifted.
        binding.txtValue.setTextColor(res.getColor(ColorRes.colorTexEnter2));
        if(textColor != 0) {
            //外部设置了颜色
            binding.txtValue.setTextColor(textColor);
        }

    }


    /**
     * 3
     * 2行，居中 靠左 plain
     */
    private void layoutLeftTwoLinesPlain(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Same geometry as 23 with the colours of style 1, and no background call, so rootLayout
        // keeps whatever background it already had.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText2));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), 0, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }

    }


    /**
     * 4
     * 2行，居中 靠左 text alt
     */
    private void layoutLeftTwoLinesAltText(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Style 3 with colorText4 for the main line.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText4));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), 0, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }

    }


    /**
     * 5
     * 2行，居中 靠左 text alt2
     */
    private void layoutLeftTwoLinesAltText2(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Style 3 with colorText5 for the main line.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText5));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), 0, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }

    }


    /**
     * 6
     * 2行，居中 靠左, top，带背景
     */
    private void layoutTopMarginTwoLinesBg(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Same sizes and geometry as 26 but with the colours of style 1, and the root background
        // is set.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText2));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_number) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            float m = res.getDimension(DimenIds.top_margin);
            layout2.setMargins((int) res.getDimension(DimenIds.left_margin), (int) m, 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }


        binding.rootLayout.setBackground(backgroundImage);
    }

    /**
     * 7
     * 2行，居中 margin
     */
    private void layoutLeftTwoLinesMarginTop(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // The second line is aligned left with no horizontal inset and pushed down by
        // text_number_top as in style 1, instead of the left_margin inset used by 3, 4 and 5; no
        // background is set.
        Resources res = getResources();
        FrameLayout.LayoutParams layout1 = (LayoutParams) binding.txtValue.getLayoutParams();
        FrameLayout.LayoutParams layout2 = (LayoutParams) binding.txtValueShift.getLayoutParams();


        if (shifted) {
            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText3));
        } else {
            binding.txtValue.setTextColor(res.getColor(ColorRes.colorText3));
            if(textColor != 0) {
                //外部设置了颜色
                binding.txtValue.setTextColor(textColor);
            }
            float textSize = res.getDimension(DimenIds.text_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);


            binding.txtValue.setText(primaryText);
            layout1.setMargins(0, (int) res.getDimension(DimenIds.text_2_top), 0, 0);
            layout1.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layout1);

            binding.txtValueShift.setTextColor(res.getColor(ColorRes.colorText1));
            float textSize2 = res.getDimension(DimenIds.text_1) * textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);


            binding.txtValueShift.setText(secondaryText);
            layout2.setMargins(0, (int) res.getDimension(DimenIds.text_number_top), 0, 0);
            layout2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layout2);
        }

    }


    /**
     * 8
     * 同 3，主文字使用回车键颜色
     */
    private void layoutLeftTwoLinesTintBgAlt(String primaryText, String secondaryText, Drawable primaryImage, String styleType, boolean shifted) {
        // Renders style 3, then recolours the main line with colorTexEnter1 in both shift states,
        // reapplying textColor afterwards so a non-zero override still wins.
        layoutLeftTwoLinesPlain(primaryText, secondaryText, primaryImage, styleType, shifted);

        Resources res = getResources();
        binding.txtValue.setTextColor(res.getColor(ColorRes.colorTexEnter1));
        if(textColor != 0) {
            //外部设置了颜色
            binding.txtValue.setTextColor(textColor);
        }

    }

}
