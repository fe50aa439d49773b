// Stands in for glide-transformations' BlurTransformation (jp.wasabeef.glide.transformations): a
// Glide 4.8 bitmap transformation that blurs the image with a box blur of the given radius.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private static final String ID = BlurTransformation.class.getName();

    private final int radius;

    /**
     * Only a radius is taken; the library also has a no-argument form (radius 25) and a sampling
     * factor that shrinks the image before blurring.
     */
    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        blur(pixels, rows, width, height, 1, width);
        blur(rows, pixels, height, width, width, 1);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One pass along each of `lines` lines of `length` pixels (pixel i of line l at l * lineStep +
     * i * step): every channel becomes the mean of the pixels within radius, the window cut at the
     * ends.
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -radius; i < length; i++) {
                int enter = i + radius;
                if (enter < length) {
                    int p = in[base + enter * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int leave = i - radius - 1;
                if (leave >= 0) {
                    int p = in[base + leave * step];
                    a -= p >>> 24;
                    r -= (p >> 16) & 0xff;
                    g -= (p >> 8) & 0xff;
                    b -= p & 0xff;
                    count--;
                }
                if (i >= 0) {
                    out[base + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                }
            }
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + "(radius=" + radius + ")").getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }
}
