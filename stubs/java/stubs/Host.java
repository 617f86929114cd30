/*
 * Stand-in for the device that runs the app, on Robolectric: it starts the activity that the
 * manifest names as the launcher, the way the home screen does, answers the location dialog as a
 * user would, runs the app's background downloads until none is left, and reads back what the
 * screen shows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public final class Host {

    private static PausedExecutorService downloads;

    private Host() {
    }

    /** Opens the app from the launcher entry of its manifest. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Types the place into the open location dialog and presses Ok. */
    public static void typeLocation(String place) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(place);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDownloads();
    }

    /** Runs the main thread and the background downloads until both are idle. */
    public static void awaitDownloads() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (downloads.runAll() > 0);
    }

    /** Each view's text and image, then the open dialog and the last toast. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), activity.getResources(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            out.append("dialog: ").append(shown.getTitle()).append(" - ").append(shown.getMessage()).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, Resources resources, StringBuilder out) {
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            String name = resources.getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                out.append(name).append(": ").append(resources.getResourceEntryName(image)).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), resources, out);
            }
        }
    }
}
