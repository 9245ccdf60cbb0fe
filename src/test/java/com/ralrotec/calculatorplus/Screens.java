package com.ralrotec.calculatorplus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.ralrotec.graphingcore.GraphingCore;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Screenshots of the started app for the job tests, written to target/<name>.png. */
final class Screens {
    private Screens() {
    }

    /**
     * Lays the window out and draws it twice, a second apart, so that a view's slide (the CALC
     * panel's) shows where it ends: a device's frames set the drawing time these draws read. A
     * dialog's window is drawn centred over a dimmed activity.
     */
    static Bitmap shot(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Field drawingTime = attachInfo.getType().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        for (int frame = 0; frame < 2; frame++) {
            ShadowLooper.idleMainLooper(frame, TimeUnit.SECONDS);
            drawingTime.setLong(attachInfo.get(root), SystemClock.uptimeMillis());
            root.draw(canvas);
        }
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File("target/" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** The window pixel, as {x, y}, where a graph view shows (x, y) of the core's current window. */
    static int[] pixelOf(View graph, GraphingCore window, double x, double y) {
        int[] at = new int[2];
        graph.getLocationInWindow(at);
        at[0] += (int) (graph.getWidth() * (x - window.xMin) / (window.xMax - window.xMin));
        at[1] += (int) (graph.getHeight() * (window.yMax - y) / (window.yMax - window.yMin));
        return at;
    }
}
