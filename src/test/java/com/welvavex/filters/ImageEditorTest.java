/*
 * Robolectric tests of ImageEditor's buttons and menu. Before each test, a 20x20 PNG goes into
 * "imagePassed" and the editor starts. Each test clicks one control and compares pixel (0, 0) of
 * the shown bitmap, which is A, with a hand-worked colour. Random filters are checked by allowed
 * colours and speck counts, and sharing is checked by the JPEG that is captured.
 */
package com.welvavex.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's jobs through its own buttons and menu, on a 20x20 image in "imagePassed": colour A,
 * but B on the bottom half and C in the top half's right column. Hand-worked values are for A.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {

    static final int A = Color.rgb(200, 100, 50), B = Color.rgb(20, 240, 130), C = Color.rgb(90, 30, 160);

    ImageEditor editor;

    @Before
    public void open() throws Exception {
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(B);
        // Covers rows 0 to 9 only: x is i % 20 and y is i / 20, so column 19 of those rows gets C.
        for (int i = 0; i < 200; i++) {
            image.setPixel(i % 20, i / 20, i % 20 == 19 ? C : A);
        }
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("imagePassed", 0)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = Robolectric.setupActivity(ImageEditor.class);
    }

    /**
     * Reads the image straight after the click without idling the looper, so the filter must show
     * its result synchronously.
     */
    Bitmap press(int id) {
        editor.findViewById(id).performClick();
        return shown();
    }

    Bitmap shown() {
        return ((BitmapDrawable) editor.imgView.getDrawable()).getBitmap();
    }

    void assertPress(int id, int red, int green, int blue) {
        assertEquals(Color.rgb(red, green, blue), press(id).getPixel(0, 0));
    }

    /** Each A pixel of the top half is left as a or turned into the speck colour; some are specks. */
    void assertSpecks(int id, int a, int speck) {
        Bitmap shown = press(id);
        int specks = 0;
        // The 190 pixels are the 19 by 10 block of A, leaving out column 19 and the bottom half.
        for (int i = 0; i < 190; i++) {
            int pixel = shown.getPixel(i % 19, i / 19);
            assertTrue(pixel == a || pixel == speck);
            specks += pixel == speck ? 1 : 0;
        }
        // About 9.5 specks are expected. Random is unseeded, so zero specks can happen, but
        // rarely: about (19/20)^190.
        assertTrue(specks > 0 && specks < 50);
    }

    @Test
    public void opensTheImagePassedOrNothing() throws Exception {
        ActionBar bar = editor.getSupportActionBar();
        assertEquals("Image Editor", bar.getTitle());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
        assertEquals(A, shown().getPixel(0, 0));
        // Lists the JVM's open file descriptors through Linux's /proc to confirm the stream on
        // imagePassed was closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("imagePassed"));
        }
        RuntimeEnvironment.getApplication().deleteFile("imagePassed");
        // With the file deleted, a fresh editor shows no drawable at all.
        assertNull(Robolectric.setupActivity(ImageEditor.class).imgView.getDrawable());
    }

    @Test
    public void originalPutsTheUnfilteredImageBack() {
        press(R.id.invertButt);
        assertPress(R.id.originalButt, 200, 100, 50);
    }

    @Test
    public void instantBrightensTheSepiaTone() {
        // sepia: grey 124.5 plus 300 x (111, 78, 55)/255 gives (255, 216, 189); then +30
        assertPress(R.id.instantButt, 255, 246, 219);
    }

    @Test
    public void invertMakesANegative() {
        assertPress(R.id.invertButt, 55, 155, 205);
    }

    @Test
    public void tonalMakesGrey() {
        assertPress(R.id.tonalButt, 137, 137, 137);
    }

    @Test
    public void noirSpreadsTheChannelsFromMidGrey() {
        assertPress(R.id.noirButt, 255, 64, 0);
    }

    @Test
    public void colourFilterScalesEachChannel() {
        assertPress(R.id.blueButt, 0, 35, 49);
    }

    @Test
    public void tintTonesWithTheButtonsColour() {
        assertPress(R.id.lightRedButt, 255, 200, 200);
    }

    @Test
    public void posterSnapsToLevels() {
        assertPress(R.id.posterButt, 255, 128, 0);
    }

    @Test
    public void highlightAndDarkenShiftBrightness() {
        assertPress(R.id.highlightButt, 255, 220, 170);
        // No single brightness shift turns highlight's (255, 220, 170) into (100, 0, 0), but -100
        // on A does, so each button filters the unfiltered image rather than the one shown.
        assertPress(R.id.darkenButt, 100, 0, 0);
    }

    @Test
    public void boostRaisesOnlyItsChannel() {
        assertPress(R.id.boostRedButt, 255, 100, 50);
        assertPress(R.id.boostBlueButt, 200, 100, 83);
    }

    @Test
    public void flipsMirrorTopBottomAndLeftRight() {
        // After the vertical flip the top-left pixel comes from the bottom half (B); after the
        // horizontal flip it comes from the top half's right column (C).
        assertEquals(B, press(R.id.flipVertButt).getPixel(0, 0));
        assertEquals(C, press(R.id.flipHorzButt).getPixel(0, 0));
    }

    @Test
    public void grainShiftsEachPixelsChannelsTogether() {
        Bitmap shown = press(R.id.grainButt);
        Set<Integer> shifts = new HashSet<>();
        for (int x = 0; x < 19; x++) {
            // For any shift from -40 to 40, A's channels stay between 10 and 240, so nothing
            // clamps and the shift read from red must fit green and blue.
            int shift = Color.red(shown.getPixel(x, 0)) - 200;
            assertEquals(Color.rgb(200 + shift, 100 + shift, 50 + shift), shown.getPixel(x, 0));
            shifts.add(shift);
        }
        // More than one shift among 19 pixels shows that the shift is drawn per pixel, not once
        // per image.
        assertTrue(shifts.size() > 1);
    }

    @Test
    public void dirtyAndSnowyAddBlackAndWhiteSpecks() {
        assertSpecks(R.id.dirtyButt, A, Color.BLACK);
        assertSpecks(R.id.snowyButt, A, Color.WHITE);
    }

    @Test
    public void reflectAddsAFadingMirrorBelow() {
        Bitmap shown = press(R.id.reflectButt);
        // Rows 20 and 29 are the reflection's first and last rows; row 20 mirrors source row 19,
        // which is colour B.
        int top = shown.getPixel(0, 20), bottom = shown.getPixel(0, 29);
        assertEquals(30, shown.getHeight());
        assertEquals(B, shown.getPixel(0, 19));
        assertEquals(240, Color.green(top), 2);
        // The alpha is under 255 at the seam because of the gradient's starting alpha, and it
        // falls toward the bottom.
        assertTrue(Color.alpha(top) > Color.alpha(bottom) && Color.alpha(top) < 255);
    }

    @Test
    public void grainColourSpecklesTheTint() {
        // tint: grey 124.5 plus 100 x (2, 110, 178)/255 gives (125, 167, 194)
        assertSpecks(R.id.grainBlueButt, Color.rgb(125, 167, 194), Color.BLACK);
    }

    @Test
    public void shareSendsTheShownImageAsJpeg() {
        // Inverting first lets the JPEG be told from the original by its green channel.
        press(R.id.invertButt);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The test expects the editor's MediaStore insert to return this Uri, so the JPEG it
        // writes lands in jpeg.
        Uri inserted = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(editor.getContentResolver()).registerOutputStream(inserted, jpeg);

        shadowOf(editor).clickMenuItem(R.id.shareButt);

        // The started activity is a chooser, and the send intent is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(inserted, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // inverted A's green is 155; the original's is 100
        assertEquals(155, Color.green(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()).getPixel(5, 5)), 8);
    }

    @Test
    public void upClosesTheEditor() {
        // android.R.id.home is the action bar's up arrow.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }
}
