/*
 * Blurs in two one-dimensional passes. blurRows slides a window along each row, keeping running
 * channel sums, and writes its output transposed, so calling it twice covers both axes. clamp
 * repeats the edge pixels past each border.
 */
package unnamed;

import android.graphics.Bitmap;

/** Box blur: each pixel becomes the mean of the square of side 2 * radius + 1 around it. */
public class BitmapBlur {

    /** Returns a new bitmap of the source's size; the source is left as it is. */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs the rows and writes them as columns, so the second pass blurs the
        // columns and puts them back in place.
        blurRows(pixels, transposed, w, h, radius);
        blurRows(transposed, pixels, h, w, radius);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Blurs each row of src (w x h) over the radius, edges repeated, into dst transposed (h x w). */
    private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
        int count = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sums = new int[4];
            // Fills the window for x = 0; with radius 2 the indices -2..2 clamp to 0, 0, 0, 1, 2,
            // so the first pixel counts three times.
            for (int i = -radius; i <= radius; i++) {
                add(sums, src[row + clamp(i, w)], 1);
            }
            for (int x = 0; x < w; x++) {
                // Each sum holds count byte values, so its truncated mean stays in 0..255 and the
                // four shifted channels can't overlap.
                dst[x * h + y] = sums[0] / count << 24 | sums[1] / count << 16
                        | sums[2] / count << 8 | sums[3] / count;
                // Adds the pixel that enters at x + radius + 1 and drops the one that leaves at x
                // - radius, so each step costs the same whatever the radius.
                add(sums, src[row + clamp(x + radius + 1, w)], 1);
                add(sums, src[row + clamp(x - radius, w)], -1);
            }
        }
    }

    private static void add(int[] sums, int color, int sign) {
        for (int c = 0; c < 4; c++) {
            sums[c] += sign * (color >>> (24 - 8 * c) & 0xff);
        }
    }

    private static int clamp(int i, int w) {
        return Math.max(0, Math.min(w - 1, i));
    }
}
