/*
 * Shows a list of image strings as parallax-scrolling rows in a RecyclerView. Each row is inflated
 * from item_photo, and Glide loads its string into the holder's background image. A tap on a row
 * goes to the supplied AdapterView listener. The list is kept by reference and read again on every
 * count and bind, so changes to it need the matching notify calls.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.yayandroid.parallaxrecyclerview.ParallaxViewHolder;

import java.util.List;

public final class PhotoAdapter extends RecyclerView.Adapter {

    private final List<String> photos;
    private final Context context;
    private final AdapterView.OnItemClickListener itemClickListener;

    public static final class PhotoHolder extends ParallaxViewHolder {

        @Override
        public int getParallaxImageId() {
            // The view with this id in item_photo is the image the parallax holder works on.
            return R.id.image_service;
        }

        public PhotoHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds only because createHolder builds every holder this adapter uses.
        bindHolder((PhotoHolder)holder, position);
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent applies its layout params, while false leaves attaching the view to
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolder(view);
    }


    @Override
    public int getItemCount(){
        return photos.size();
    }

    public void bindHolder(final PhotoHolder holder, final int position) {
        String photo = photos.get(position);
        Glide.with(context).load(photo).into(holder.getBackgroundImage());
        holder.getBackgroundImage().reuse();
        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                // The parent argument is null, so listeners must not use it. The id is the
                // position, and that position is fixed at bind time.
                getItemClickListener(PhotoAdapter.this).onItemClick(null, holder.itemView, position, position);
            }

        });
    }

    public static final AdapterView.OnItemClickListener getItemClickListener(PhotoAdapter adapter)
    {
        return adapter.itemClickListener;
    }

    public PhotoAdapter(List<String> photos, Context context, AdapterView.OnItemClickListener itemClickListener) {
            super();
            this.photos = photos;
            this.context = context;
            this.itemClickListener = itemClickListener;

    }



}
