package braretro.com.pipi.Base;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformations beyond the circle crop.
 */
public class GlideTransform {

    /**
     * Blurs the image with repeated box blurs (plain Java on the pixels) of the given radius.
     */
    public static class BlurTransformation extends BitmapTransformation {
        private static final int PASSES = 2;
        private final int radius;

        public BlurTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int w = toTransform.getWidth();
            int h = toTransform.getHeight();
            // Two buffers of w*h: each blur pass reads one and writes the other.
            int[] pixels = new int[w * h];
            int[] swap = new int[w * h];
            toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
            // A radius of 0 or less leaves the pixels as read.
            if (radius > 0) {
                for (int i = 0; i < PASSES; i++) {
                    // Each pass writes transposed, so two passes blur both ways and restore the layout.
                    blurRows(pixels, swap, w, h, radius);
                    // The buffer is now transposed, so w and h swap places for the second half of
                    // the pass.
                    blurRows(swap, pixels, h, w, radius);
                }
            }
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            result.setPixels(pixels, 0, w, 0, 0, w, h);
            return result;
        }

        /**
         * Averages each pixel with radius neighbours on both sides of its row (edges repeated) and
         * writes row y of in as column y of out.
         */
        private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
            // Window size: radius 2 averages 5 pixels.
            int div = radius * 2 + 1;
            for (int y = 0; y < h; y++) {
                int row = y * w;
                int a = 0, r = 0, g = 0, b = 0;
                // Seeds the sum for x = 0. Indices left of the row repeat pixel 0; those past the
                // end of a short row repeat pixel w-1.
                for (int i = -radius; i <= radius; i++) {
                    int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                    // The unsigned shift keeps alpha in 0..255; a signed one would make alpha
                    // above 127 negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                for (int x = 0; x < w; x++) {
                    // Integer division rounds each channel down, so every pass can lose up to one
                    // level per channel.
                    out[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                    // Slides the window: the pixel entering at x+radius+1 is added and the one
                    // leaving at x-radius is dropped, both clamped to the row.
                    int add = in[row + Math.min(x + radius + 1, w - 1)];
                    int drop = in[row + Math.max(x - radius, 0)];
                    a += (add >>> 24) - (drop >>> 24);
                    r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                    g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                    b += (add & 0xff) - (drop & 0xff);
                }
            }
        }

        @Override
        public String getId() {
            // The radius is part of the id, so Glide caches each radius separately.
            return "braretro.com.pipi.Base.GlideTransform.BlurTransformation(radius=" + radius + ")";
        }
    }
}
