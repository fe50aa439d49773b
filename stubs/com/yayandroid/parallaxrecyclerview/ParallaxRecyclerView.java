// Stands in for ParallaxRecyclerView (com.yayandroid.parallaxrecyclerview): a RecyclerView that,
// after each layout and scroll, has its visible ParallaxViewHolders shift their images.
package com.yayandroid.parallaxrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ParallaxRecyclerView extends RecyclerView {

    public ParallaxRecyclerView(Context context) {
        super(context);
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        translateImages();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        translateImages();
    }

    private void translateImages() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ParallaxViewHolder && ((ParallaxViewHolder) holder).getBackgroundImage() != null) {
                ((ParallaxViewHolder) holder).getBackgroundImage().translateIn(this);
            }
        }
    }
}
