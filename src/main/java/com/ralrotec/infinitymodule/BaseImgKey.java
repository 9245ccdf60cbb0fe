/*
 * A pressable key view that inflates its own layout containing one image. It configures itself
 * from XML attributes: image drawable, mask color, aspect ratio, and whether its own background is
 * masked too. The constructor runs initView, which reads the attributes into fields and fixes the
 * image's ratio through a ConstraintSet. onTouchEvent later uses maskColor and noBgMask to tint
 * the key while it is pressed and to clear the tint on release or cancel.
 */
package com.ralrotec.infinitymodule;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BaseImgKey extends ConstraintLayout {

    /**
     * Fallback color used when the MaskColor attribute is absent; it is applied as a SRC_ATOP
     * color filter on press.
     */
    private int maskColor = 0x77000000;

    /**
     * Dimension-ratio string in ConstraintSet's width:height form; "1:1" keeps the image square
     * unless ImgRatio overrides it.
     */
    private String imageRatio = "1:1";

    private ImageView keyImage;

    /**
     * When true, only the image is tinted on press and the view's own background is left alone.
     */
    private boolean noBgMask = false;

    public BaseImgKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.base_img_key, this);
        keyImage = findViewById(R.id.keyImg);
        // Attributes missing from XML leave the fields at their declared defaults, because each
        // getter is given the current field as its fallback.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.BaseImgKey, defStyle, 0);
        try {
            Drawable imageName = a.getDrawable(R.styleable.BaseImgKey_ImageName);
            keyImage.setBackground(imageName);
            maskColor = a.getColor(R.styleable.BaseImgKey_MaskColor, maskColor);
            String ir = a.getString(R.styleable.BaseImgKey_ImgRatio);
            if (ir != null)
                imageRatio = ir;
            // Clones the constraints produced by inflation, changes only the image's ratio, and
            // writes them back. Without the clone, applyTo would replace the layout's other
            // constraints.
            ConstraintSet cs = new ConstraintSet();
            cs.clone(this);
            cs.setDimensionRatio(keyImage.getId(), imageRatio);
            cs.applyTo(this);
            noBgMask = a.getBoolean(R.styleable.BaseImgKey_NoBgMask, noBgMask);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
        afterInit();
    }

    private void afterInit() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored. Returning true for every event keeps ACTION_UP and
        // ACTION_CANCEL coming to this view after ACTION_DOWN.
        super.onTouchEvent(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // SRC_ATOP paints the mask only over the drawable's existing pixels, so
                // transparent areas stay transparent.
                keyImage.getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
                if (!noBgMask)
                    getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
                invalidate();
                break;
            }
            // Cancel is treated like release, so sliding off the key or an intercepted gesture
            // still removes the tint.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                keyImage.getBackground().clearColorFilter();
                if (!noBgMask)
                    getBackground().clearColorFilter();
                invalidate();
                break;
            }
        }
        return true;
    }

}
