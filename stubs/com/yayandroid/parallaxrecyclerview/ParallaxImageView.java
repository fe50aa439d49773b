// Stands in for ParallaxRecyclerView's ParallaxImageView (com.yayandroid.parallaxrecyclerview): an
// ImageView that draws its image slightly enlarged and shifted by its place in the list, so the
// image moves slower than the row as the list scrolls.
package com.yayandroid.parallaxrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView {
    /** The image is drawn this fraction taller than the view, which is its room to move. */
    private static final float EXTRA = 0.2f;

    /** -1 with the view at the list's top edge, 0 at its centre, 1 at its bottom edge. */
    private float position;

    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Call after binding a recycled row: centres the image until the list places the row. */
    public void reuse() {
        position = 0;
        invalidate();
    }

    void translateIn(View list) {
        int[] image = new int[2];
        int[] box = new int[2];
        getLocationInWindow(image);
        list.getLocationInWindow(box);
        float reach = (list.getHeight() + getHeight()) / 2f;
        float offset = image[1] - box[1] + getHeight() / 2f - list.getHeight() / 2f;
        float next = reach == 0 ? 0 : Math.max(-1, Math.min(1, offset / reach));
        if (next != position) {
            position = next;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(0, -position * getHeight() * EXTRA / 2);
        canvas.scale(1 + EXTRA, 1 + EXTRA, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
