/*
 * Shows a Yes/No dialog whose title and message pass through LocaleManager.translate; Yes hands
 * the caller's context to FunctionHandler.openRateReview.
 */
package app.rating.prompt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.locale.LocaleManager;
import app.support.feedback.FunctionHandler;

/**
 * Asks the user to rate the app. Only the positive button acts: it opens the store page.
 */
public class RatingPrompt {

    public static void show(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(LocaleManager.translate("Rate & Review"));
        dialog.setMessage(LocaleManager.translate("Do you want to rate this app ?"));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Any failure to open the store page is caught inside openRateReview, so Yes does
                // not throw here.
                FunctionHandler.openRateReview(context);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Dismisses explicitly; no other work runs on No.
                d.dismiss();
            }
        });
        dialog.show();
    }
}
