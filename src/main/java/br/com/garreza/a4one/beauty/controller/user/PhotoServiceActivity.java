/*
 * Lists photo-service categories read once from the "service-photos" database node, and relays a
 * photo chosen on a follow-up screen back to this activity's caller. onCreate starts a
 * single-value read whose callback fills categoryList and only then builds the recycler view, so
 * the list appears after the data arrives. Tapping a category opens PhotoSelectActivity with that
 * category's urls. An OK reply carrying a "photo" extra is copied into this activity's own result
 * before it finishes. Views are found through a lazily created id-to-view cache.
 */
package br.com.garreza.a4one.beauty.controller.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;

import br.com.garreza.a4one.beauty.models.Category;

import com.yayandroid.parallaxrecyclerview.ParallaxRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.CategoryAdapter;
import br.com.garreza.a4one.beauty.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import android.support.v7.app.AppCompatActivity;

public final class PhotoServiceActivity extends AppCompatActivity {

    /**
     * Tags the PhotoSelectActivity request; onActivityResult ignores replies that carry any other
     * code.
     */
    private final int requestCode = 1;

    /**
     * Filled only by the database callback. Its order is the order handed to the adapter, so a
     * tapped index maps straight back to its Category.
     */
    private final ArrayList<Category> categoryList = new ArrayList<>();

    /**
     * Id-to-view map, created on first use by findCachedViewById.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_photo_service);
        FirebaseDatabase.getInstance().getReference()
                .child("service-photos")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            // A child with no value yields null and is skipped rather than added.
                            Category category = postSnapshot.getValue(Category.class);
                            if (category != null) {
                                PhotoServiceActivity.getCategoryList(PhotoServiceActivity.this).add(category);
                            }
                        }
                        // Runs after the loop, so the adapter is built once with every category
                        // instead of once per child.
                        PhotoServiceActivity.refreshCategories(PhotoServiceActivity.this);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Load errors are ignored.
                    }
                });
        setupBackButton();
    }

    private void setupBackButton() {
        this.findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
    }

    private void setupCategoryList() {
        // With no categories the recycler gets neither a layout manager nor an adapter, so nothing
        // is drawn.
        if(!this.categoryList.isEmpty()) {
            Context context = this;
            ((ParallaxRecyclerView) this.findCachedViewById(R.id.categories)).setLayoutManager(new LinearLayoutManager(context));
            ((ParallaxRecyclerView) this.findCachedViewById(R.id.categories)).setAdapter(new CategoryAdapter(context, this.categoryList, new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    Intent intent = new Intent(PhotoServiceActivity.this, PhotoSelectActivity.class);
                    // The index is used as a position in categoryList, the same list passed to the
                    // adapter, so it selects the tapped category's urls.
                    intent.putExtra("urls", PhotoServiceActivity.getCategoryList(PhotoServiceActivity.this).get(index).getUrls());
                    startActivityForResult(intent, PhotoServiceActivity.getRequestCode(PhotoServiceActivity.this));
                }
            }));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data, sent for this screen's own request, is passed on.
        // Any other reply leaves this screen open.
        if (data != null && resultCode == RESULT_OK && requestCode == this.requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            // Reads the chosen photo under the "photo" key.
            String photo = data.getStringExtra("photo");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("photo", photo);
            // Returned under the same "photo" key, so this screen's caller reads it just as this
            // screen read it from PhotoSelectActivity.
            this.setResult(RESULT_OK, returnIntent);
            this.finish();
        }
    }

    /**
     * Calls findViewById once per id and caches the view. A null lookup is stored too, but because
     * get then returns null it counts as a miss and is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * These static accessors let the anonymous listeners reach private members through the
     * activity instance.
     */
    public static final ArrayList<Category> getCategoryList(PhotoServiceActivity activity) {
        return activity.categoryList;
    }

    public static final void refreshCategories(PhotoServiceActivity activity) {
        activity.setupCategoryList();
    }

    public static final int getRequestCode(PhotoServiceActivity activity) {
        return activity.requestCode;
    }
}
