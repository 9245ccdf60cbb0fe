/*
 * Static view-geometry helpers: squared point distance, dp/px conversion from the system display
 * metrics, and translation of points and rectangles between two views' coordinates using their
 * on-screen positions.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewGeometry {
    /**
     * No square root is taken, which is enough for comparing distances. (0,0) and (3,4) give 25.
     */
    public static float squaredDistance(PointF ref, PointF point) {
        return (ref.x - point.x) * (ref.x - point.x) + (ref.y - point.y) * (ref.y - point.y);
    }

    public static float dpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of dpToPx: at 480 dpi, 150 px gives 50 dp.
     */
    public static float pxToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Returns true only when the view had a parent and the removal did not throw. A parent that is
     * not a ViewGroup makes the cast throw, so the result is false.
     */
    public static boolean removeFromParent(View view) {
        if(view == null || view.getParent() == null) return false;
        try {
            ((ViewGroup)view.getParent()).removeView(view);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static Point offsetPoint(Point point, View view, View targetView) {
        int loc[] = new int[2];
        int tLoc[] = new int[2];
        view.getLocationOnScreen(loc);
        targetView.getLocationOnScreen(tLoc);

        // Adds view's on-screen offset relative to targetView. With view at (100,200) and target
        // at (40,50), the point (5,5) maps to (65,155).
        return new Point(loc[0] - tLoc[0] + point.x, loc[1] - tLoc[1] + point.y);
    }

    public static Rect offsetRect(Rect rect, View view, View targetView) {
        int loc[] = new int[2];
        int tLoc[] = new int[2];
        view.getLocationOnScreen(loc);
        targetView.getLocationOnScreen(tLoc);
        int dW = loc[0] - tLoc[0], dH = loc[1] - tLoc[1];

        return new Rect(rect.left + dW, rect.top + dH, rect.right + dW, rect.bottom + dH);
    }
}
