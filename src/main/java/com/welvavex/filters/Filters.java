/*
 * Colour and geometry filters for an image view. Most go through apply, which reads src's pixels
 * into an int array, maps each one through an IntUnaryOperator and writes the results into a fresh
 * ARGB_8888 bitmap. channels lifts one per-channel formula to a whole pixel, and argb rebuilds the
 * pixel with clamped channels. The flips and the reflection use a Matrix and a Canvas instead.
 */
package com.welvavex.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;
import java.util.function.IntUnaryOperator;

/**
 * The filters behind ImageEditor's buttons. Each one makes a new bitmap from src, leaves src as it
 * is, and shows the result in the view. Alpha stays as it was; every channel is clamped to 0..255.
 */
public class Filters {

    /**
     * Unseeded and shared by every random filter, so no two runs match, and callers can check only
     * ranges and counts.
     */
    private static final Random random = new Random();

    public static void sepiaEffect(ImageView view, Bitmap src, int depth, double red, double green, double blue) {
        apply(view, src, p -> {
            // Weighted grey, then each channel gets depth times its factor. Example: A = (200,
            // 100, 50) gives grey 124.5; depth 20 with factors 1.5, 1 and 0.5 gives 154.5, 144.5
            // and 134.5, which clamp truncates to (154, 144, 134).
            double grey = 0.3 * Color.red(p) + 0.59 * Color.green(p) + 0.11 * Color.blue(p);
            return argb(p, grey + depth * red, grey + depth * green, grey + depth * blue);
        });
    }

    public static void brightnessEffect(ImageView view, Bitmap src, int value) {
        apply(view, src, channels(c -> c + value));
    }

    public static void invertEffect(ImageView view, Bitmap src) {
        // XOR flips only the low 24 colour bits, so each channel becomes 255 minus itself and
        // alpha is untouched; (200, 100, 50) becomes (55, 155, 205).
        apply(view, src, p -> p ^ 0x00FFFFFF);
    }

    public static void grayscaleEffect(ImageView view, Bitmap src, double red, double green, double blue) {
        apply(view, src, p -> {
            double grey = red * Color.red(p) + green * Color.green(p) + blue * Color.blue(p);
            return argb(p, grey, grey, grey);
        });
    }

    public static void contrastEffect(ImageView view, Bitmap src, double value) {
        double factor = Math.pow((100 + value) / 100, 2);
        // c is a double here, so c / 255 is not integer division, and the formula equals (c -
        // 127.5) * factor + 127.5. Value 0 gives factor 1, which changes nothing; value 100 gives
        // factor 4, which turns green 100 into 17.5, stored as 17.
        apply(view, src, channels(c -> ((c / 255 - 0.5) * factor + 0.5) * 255));
    }

    public static void colorFilterEffect(ImageView view, Bitmap src, double red, double green, double blue) {
        apply(view, src, p -> argb(p, Color.red(p) * red, Color.green(p) * green, Color.blue(p) * blue));
    }

    public static void posterizeEffect(ImageView view, Bitmap src, int level) {
        // c / level is a floating division, so Math.round snaps c to the nearest multiple of
        // level. With level 128, 200 gives 256 (clamped to 255), 100 gives 128 and 50 gives 0.
        apply(view, src, channels(c -> Math.round(c / level) * level));
    }

    /** Multiplies the channel (1 red, 2 green, 3 blue) by 1 + level. */
    public static void boostColorEffect(ImageView view, Bitmap src, int channel, float level) {
        // Any channel other than 1 to 3 leaves all three factors at 1, so the result is an
        // unchanged copy.
        colorFilterEffect(view, src, channel == 1 ? 1 + level : 1, channel == 2 ? 1 + level : 1,
                channel == 3 ? 1 + level : 1);
    }

    /** Type 1 mirrors top to bottom, type 2 left to right. */
    public static void flipEffect(ImageView view, Bitmap src, int type) {
        Matrix matrix = new Matrix();
        // Scaling by -1 mirrors about the origin, and createBitmap maps the moved bounds back into
        // a same-size bitmap; any other type keeps the identity matrix.
        matrix.preScale(type == 2 ? -1 : 1, type == 1 ? -1 : 1);
        view.setImageBitmap(Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false));
    }

    /** Film grain: each pixel's channels shift together by a random amount from -40 to 40. */
    public static void grainEffect(ImageView view, Bitmap src) {
        apply(view, src, p -> {
            int shift = random.nextInt(81) - 40;
            return argb(p, Color.red(p) + shift, Color.green(p) + shift, Color.blue(p) + shift);
        });
    }

    /** Dark specks: about one pixel in 20 turns black. */
    public static void dirtyEffect(ImageView view, Bitmap src) {
        apply(view, src, p -> random.nextInt(20) == 0 ? p & 0xFF000000 : p);
    }

    /** Snow: about one pixel in 20 turns white. */
    public static void snowEffect(ImageView view, Bitmap src) {
        apply(view, src, p -> random.nextInt(20) == 0 ? p | 0x00FFFFFF : p);
    }

    /** Src with its lower half mirrored below it, fading out towards the bottom edge. */
    public static void reflectionEffect(ImageView view, Bitmap src) {
        int width = src.getWidth(), height = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // Integer division: height 20 gives a 30-row result, and height 7 gives 10.
        Bitmap result = Bitmap.createBitmap(width, height + height / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // Takes height / 2 rows starting at row height / 2, turns them upside down and draws them
        // just under the original.
        canvas.drawBitmap(Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, false), 0, height, null);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70FFFFFF, 0, Shader.TileMode.CLAMP));
        // DST_IN keeps what is already drawn and multiplies its alpha by the paint's, so the
        // reflection fades while its colours stay.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, result.getHeight(), paint);
        view.setImageBitmap(result);
    }

    /** Runs the filter over src's pixel array and shows the result as a new bitmap. */
    private static void apply(ImageView view, Bitmap src, IntUnaryOperator filter) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Arrays.stream is sequential, so the filter runs once per pixel in row order, and the
        // random filters draw from random in that order.
        result.setPixels(Arrays.stream(pixels).map(filter).toArray(), 0, width, 0, 0, width, height);
        view.setImageBitmap(result);
    }

    /** The same change to each of a pixel's three channels. */
    private static IntUnaryOperator channels(DoubleUnaryOperator change) {
        return p -> argb(p, change.applyAsDouble(Color.red(p)), change.applyAsDouble(Color.green(p)),
                change.applyAsDouble(Color.blue(p)));
    }

    private static int argb(int pixel, double red, double green, double blue) {
        return Color.argb(Color.alpha(pixel), clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(double channel) {
        // Bounds first, then the cast truncates toward zero: 124.5 becomes 124, -3 becomes 0 and
        // 300 becomes 255.
        return (int) Math.max(0, Math.min(255, channel));
    }
}
