// Stands in for ParallaxRecyclerView's ParallaxViewHolder (com.yayandroid.parallaxrecyclerview): a
// holder whose row has a ParallaxImageView, found by the id the subclass gives.
package com.yayandroid.parallaxrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder {
    private final ParallaxImageView backgroundImage;

    public ParallaxViewHolder(View itemView) {
        super(itemView);
        backgroundImage = (ParallaxImageView) itemView.findViewById(getParallaxImageId());
    }

    /** The id of the row's ParallaxImageView. */
    public abstract int getParallaxImageId();

    public ParallaxImageView getBackgroundImage() {
        return backgroundImage;
    }
}
