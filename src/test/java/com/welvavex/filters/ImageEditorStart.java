/*
 * Drives ImageEditor under Robolectric from system properties. It can copy a host image into the
 * private file "imagePassed", then starts the editor and clicks each named view or menu item in
 * turn. After each step it prints the title, the shown image's size, any started activity and
 * whether the editor is finishing. At the end it can save a window screenshot and the last shown
 * bitmap as PNG files.
 */
package com.welvavex.filters;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, for a try by hand (the plain test run leaves it out):
 * mvn -q test -Dtest=ImageEditorStart -Dimage=photo.png -Dpress=invertButt,shareButt -Dout=out.png
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorStart {

    @Test
    public void start() throws Exception {
        // Sends Android log lines, the ads classes' included, to the console.
        ShadowLog.stream = System.out;
        String image = System.getProperty("image"), out = System.getProperty("out");
        if (image != null) {
            // As the app's calling screen does: the image waits in the private file "imagePassed".
            try (OutputStream passed = RuntimeEnvironment.getApplication().openFileOutput("imagePassed", 0)) {
                Files.copy(Paths.get(image), passed);
            }
        }
        ImageEditor editor = Robolectric.setupActivity(ImageEditor.class);
        Bitmap shown = null;
        // split drops trailing empty strings, so with no presses only "start" runs. A name without
        // an id resource gets 0, clicks nothing and only reports the state.
        for (String name : ("start," + System.getProperty("press", "")).split(",")) {
            int id = name.equals("home") ? android.R.id.home
                    : editor.getResources().getIdentifier(name, "id", editor.getPackageName());
            View button = editor.findViewById(id);
            // Menu items have no view, so an id without one goes to clickMenuItem instead.
            if (button != null) {
                button.performClick();
            } else if (id != 0) {
                shadowOf(editor).clickMenuItem(id);
            }
            // Runs posted work, such as the interstitial's load callback, before the state is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            shown = editor.imgView.getDrawable() == null ? null
                    : ((BitmapDrawable) editor.imgView.getDrawable()).getBitmap();
            Intent started = shadowOf(editor).getNextStartedActivity();
            // A chooser carries the real intent in EXTRA_INTENT; that intent's action, type and
            // stream are printed when present.
            Intent wrapped = started == null ? null : started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println(name + ": title " + editor.getSupportActionBar().getTitle()
                    + ", image " + (shown == null ? "none" : shown.getWidth() + "x" + shown.getHeight())
                    + ", started " + (started == null ? "none" : started.getAction())
                    + (wrapped == null ? "" : " of " + wrapped.getAction() + " " + wrapped.getType() + " "
                            + wrapped.getParcelableExtra(Intent.EXTRA_STREAM))
                    + ", finishing " + editor.isFinishing());
        }
        if (out != null) {
            View window = editor.getWindow().getDecorView();
            Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screenshot));
            // out.png becomes out-window.png, and a name without .png gets -window.png appended.
            save(screenshot, out.replaceFirst("(\\.png)?$", "-window.png"));
            if (shown != null) {
                save(shown, out);
            }
        }
    }

    static void save(Bitmap bitmap, String path) throws Exception {
        try (OutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
