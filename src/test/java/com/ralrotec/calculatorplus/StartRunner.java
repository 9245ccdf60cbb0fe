package com.ralrotec.calculatorplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotec.cfoundation.VersionControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: `mvn -q test -Dtest=StartRunner [-Dcore=infinity]` starts MainActivity with the
 * 84 core (default) or the Infinity core, prints the view tree on screen and writes
 * target/start-<core>.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        String core = System.getProperty("core", "84");
        VersionControl.currentCoreType = "infinity".equalsIgnoreCase(core)
                ? VersionControl.CoreType.CoreInfinity : VersionControl.CoreType.CoreTi84;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The first launches open the screen offset page over the calculator; a person closes it.
        View close = activity.findViewById(com.ralrotec.calculatorfree.R.id.ButTopClose);
        if (close != null && close.isShown()) {
            close.performClick();
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The input line places its caret while it draws, so a device shows it from the next frame.
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper();
        print(root, "");
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + core + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException notAResource) {
            id = " #" + view.getId();
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
