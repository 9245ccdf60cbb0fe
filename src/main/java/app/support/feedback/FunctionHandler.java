package app.support.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralrotec.cfoundation.VersionControl;

/**
 * Feedback actions reached from the settings panel.
 */
public class FunctionHandler {

    /**
     * Opens the store page of the app so the user can rate it. Failures such as having no activity
     * to handle the URL are silently ignored, as for the website link.
     */
    public static void openRateReview(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.playStoreUrl));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
