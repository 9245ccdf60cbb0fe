package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for com.felipecsl.gifimageview.library.GifImageView: only the members this project
 * calls. It shows the GIF's first frame, decoded by BitmapFactory; there is no frame decoder here,
 * so starting the animation keeps that frame.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        Bitmap firstFrame = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        setImageBitmap(firstFrame);
    }

    public void startAnimation() {
    }
}
