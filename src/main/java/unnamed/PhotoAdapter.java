package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yayandroid.parallaxrecyclerview.ParallaxViewHolder;

import java.util.List;

public final class PhotoAdapter extends android.support.v7.widget.RecyclerView.Adapter {

    private final List<String> photos;
    private final Context context;
    private final android.widget.AdapterView.OnItemClickListener itemClickListener;

    public static final class PhotoHolder extends ParallaxViewHolder {

        @Override
        public int getParallaxImageId() {
            return R.id.image_service;
        }

        public PhotoHolder(View v) {
            super(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup group, int i) {
        return (RecyclerView.ViewHolder)createHolder(group, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x1, int i) {
        // onCreateViewHolder only ever creates PhotoHolder instances, so this cast holds. Any
        // other holder type would throw ClassCastException.
        bindHolder((PhotoHolder)x1, i);
    }

    public PhotoHolder createHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolder(view);
    }


    @Override
    public int getItemCount(){
        return photos.size();
    }

    public void bindHolder(final PhotoHolder holder, final int position) {
        String s = photos.get(position);
        Glide.with(context).load(s).into((ImageView) holder.getBackgroundImage());
        holder.getBackgroundImage().reuse();
        holder.itemView.setOnClickListener(new android.view.View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                // Passes null as the parent view and the position captured at bind time as both
                // position and id. The listener is called without a null check.
                getItemClickListener(PhotoAdapter.this).onItemClick(null, holder.itemView, position, position);
            }

        });
    }

    public static final AdapterView.OnItemClickListener getItemClickListener(PhotoAdapter adapter)
    {
        return adapter.itemClickListener;
    }

    public PhotoAdapter(List<String> photoArray, Context context, android.widget.AdapterView.OnItemClickListener onItemClickListener) {
            super();
            // Stores the caller's list as given. The item count and the bound strings always
            // reflect whatever that list currently holds.
            photos = photoArray;
            this.context = context;
            itemClickListener = onItemClickListener;

    }



}
