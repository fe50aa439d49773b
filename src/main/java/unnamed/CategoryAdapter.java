/*
 * Binds a list of Category objects to parallax rows in a RecyclerView. onCreateViewHolder inflates
 * item_category into a CategoryViewHolder, and onBindViewHolder fills that holder by position.
 * Each row shows the category name and, when a photo URL is present, the photo loaded through
 * Glide with a blur of radius 25. Taps go to the AdapterView.OnItemClickListener passed to the
 * constructor. The list is kept by reference, so getItemCount follows its current size.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.garreza.a4one.beauty.models.Category;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yayandroid.parallaxrecyclerview.ParallaxImageView;
import com.yayandroid.parallaxrecyclerview.ParallaxViewHolder;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter {
    private final ArrayList<Category> list;
    private final AdapterView.OnItemClickListener onItemClickListener;
    private final Context context;

    public CategoryAdapter(Context context, ArrayList<Category> list, AdapterView.OnItemClickListener onItemClickListener) {
        super();
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindCategory((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params from the XML resolve against it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {
        String shownName;
        // position must lie in 0..size-1, or ArrayList.get throws IndexOutOfBoundsException.
        Category category = this.list.get(position);
        AppCompatTextView nameView = holder.getNameView();
        String name = category.getName();
        // A null name becomes "", so setText always receives a non-null string.
        if (name == null) {
            shownName = "";
        } else {
            shownName = name;
        }
        nameView.setText(shownName);
        String photo = category.getPhoto();
        // A null or empty photo string skips the Glide request for this row.
        if (photo != null && photo.length() > 0) {
            Glide.with(this.context).load(category.getPhoto()).apply(RequestOptions.bitmapTransform(new BlurTransformation(25))).into(holder.getPhotoView());
        }
        holder.getBackgroundImage().reuse();
        // The item position is passed both as position and as id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets null as its AdapterView argument, so it must not use that
                // parameter.
                onItemClickListener.onItemClick(null, holder.itemView, position, position);
            }
        });
    }

    public static final class CategoryViewHolder extends ParallaxViewHolder {
        /**
         * Field initializers run after super(v) returns, so itemView is already set when
         * findViewById runs; each lookup happens once per inflated row.
         */
        private final AppCompatTextView nameView = ((AppCompatTextView) this.itemView.findViewById(R.id.name));
        private final ParallaxImageView photoView = ((ParallaxImageView) this.itemView.findViewById(R.id.photo));

        public final AppCompatTextView getNameView() {
            return this.nameView;
        }

        public final ParallaxImageView getPhotoView() {
            return this.photoView;
        }

        /**
         * ParallaxViewHolder uses this id to find its parallax image, so it points at the same
         * view as photoView.
         */
        @Override
        public int getParallaxImageId() {
            return R.id.photo;
        }

        public CategoryViewHolder(View v) {
            super(v);
        }
    }
}
