/*
 * Runs the launcher screen under Robolectric, prints its title, menu entries and the latest
 * dialog's title, message and positive button, then draws the screen with that dialog over it into
 * a 720×1280 PNG. NATIVE graphics mode makes the Canvas calls produce real pixels.
 */
package milator.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app's launcher screen under Robolectric (README's start command runs it by name),
 * prints what a user would see and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        TrackListScreen screen = Robolectric.buildActivity(TrackListScreen.class).setup().get();
        // Runs posted work, such as the licence answer and its dialog, before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + screen.getTitle());
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadowDialog = shadowOf(dialog);
        System.out.println("Dialog: " + shadowDialog.getTitle() + " / " + shadowDialog.getMessage()
                + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(screen.getWindow().getDecorView(), canvas, 720, 1280);
        View dialogView = dialog.getWindow().getDecorView();
        // 0x99000000 is black at alpha 0x99; it dims the screen under the dialog.
        canvas.drawColor(0x99000000);
        // The dialog starts 60 px from the left and 480 px down; with its width of 600 this leaves
        // 60 px on each side of the 720 px bitmap.
        canvas.translate(60, 480);
        // Passing UNSPECIFIED lets the dialog take its own measured height.
        draw(dialogView, canvas, 600, View.MeasureSpec.UNSPECIFIED);
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Measures the view at an exact width and, unless the height equals MeasureSpec.UNSPECIFIED,
     * an exact height; otherwise the height is left free. The view is laid out at the canvas
     * origin, which any earlier translate has moved.
     */
    private static void draw(View view, Canvas canvas, int width, int height) {
        int heightSpec = height == View.MeasureSpec.UNSPECIFIED
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }
}
