/*
 * Profile edit screen for the signed-in account. onCreate reads the user type, photo URL, name,
 * phone and email from the intent extras and fills the views. Tapping the photo opens a square
 * cropper if storage read permission is granted, and asks for it otherwise. A cropped image is
 * shown at once, re-encoded, uploaded to Firebase Storage, and its download URL is written to the
 * database. The save button is handled by SaveClickListener, which reaches the private database
 * and user type through the static accessors here. Both Firebase references are fixed in the
 * constructor.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import br.com.garreza.a4one.beauty.controller.ChangePasswordActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import unnamed.PhoneMaskWatcher;
import br.com.garreza.a4one.beauty.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import kotlin.jvm.internal.Intrinsics;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import com.bumptech.glide.Glide;

/**
 * Client can edit his name, phone, email and photo
 */
public final class EditClientActivity
        extends AppCompatActivity {
    // Request for storage permissions
    private final int permissionRequestCode = 2;
    /**
     * Used only by savePhotoUrl to pick users over clients. SaveClickListener picks its branch by
     * PreferencesHelper's client type instead, so the photo and the name may take their node from
     * different tests.
     */
    private final int saloonUserType = 1;
    // File Firebase storage reference
    private final StorageReference storage;
    // Database remote reference
    private final DatabaseReference database;
    // User type
    private Integer userType;

    /**
     * Static bridges let the anonymous listeners and the package's listener classes call private
     * members of this activity.
     */
    public static final void saveUserPhoto(EditClientActivity activity, String uid, Uri uri) {
        activity.savePhotoUrl(uid, uri);
    }

    public static final boolean isPhotoPermissionGranted(EditClientActivity activity) {
        return activity.checkStoragePermission();
    }

    public static final void requestStoragePermission(EditClientActivity activity) {
        activity.requestStoragePermissionInternal();
    }

    /**
     * Read by SaveClickListener and both name listeners. It is the root reference taken in the
     * constructor.
     */
    public static final DatabaseReference getDatabase(EditClientActivity activity) {
        return activity.database;
    }

    /**
     * Null until onCreate has run. After that it is never null, since getInt yields 0 when the
     * "type_user" extra is absent.
     */
    public static final Integer getUserType(EditClientActivity activity) {
        return activity.userType;
    }

    private boolean checkStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        // Any value other than PERMISSION_GRANTED counts as not granted.
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses request code 2. Each photo tap checks the permission again, so once it is granted the
     * next tap opens the cropper.
     */
    private void requestStoragePermissionInternal() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, this.permissionRequestCode);
    }

    /**
     * Requires intent extras: getExtras() is dereferenced for every field without a null check.
     * Listeners are attached only after the fields are filled.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ================================================ View ===========================================

        setContentView(R.layout.activity_profile_edit);

        // ======================================== Method Variables =======================================

        this.userType = getIntent().getExtras().getInt("type_user");
        // A missing or empty photo URL hides the photo view and shows the add-photo button.
        // Otherwise Glide loads the URL into the photo view. In both cases the loading spinner is
        // hidden.
        String photo = getIntent().getExtras().getString("photo");
        if (photo != null) {

            boolean photoEmpty;
            if (photo.length() == 0) {
                photoEmpty = true;
            } else {
                photoEmpty = false;
            }

            if (photoEmpty) {
                this.findCachedViewById(R.id.loading_image).setVisibility(View.GONE);
                this.findCachedViewById(R.id.photo).setVisibility(View.GONE);
                this.findCachedViewById(R.id.add_photo).setVisibility(View.VISIBLE);
            } else {
                Glide.with(this).load(photo).into((AppCompatImageView) this.findCachedViewById(R.id.photo));
                this.findCachedViewById(R.id.loading_image).setVisibility(View.GONE);
                this.findCachedViewById(R.id.photo).setVisibility(View.VISIBLE);
                this.findCachedViewById(R.id.add_photo).setVisibility(View.GONE);
            }
        } else {
            this.findCachedViewById(R.id.loading_image).setVisibility(View.GONE);
            this.findCachedViewById(R.id.photo).setVisibility(View.GONE);
            this.findCachedViewById(R.id.add_photo).setVisibility(View.VISIBLE);
        }

        // A missing name, phone or email leaves that view as the layout defines it. Email goes to
        // a text view that SaveClickListener never reads, so it is shown but not saved from here.
        String name = getIntent().getExtras().getString("name");
        if (name != null) {

            ((AppCompatEditText) this.findCachedViewById(R.id.name)).setText(name);
        }

        String phone = getIntent().getExtras().getString("phone");
        if (phone != null) {
            ((AppCompatEditText) this.findCachedViewById(R.id.phone)).setText(phone);
        }

        String email = getIntent().getExtras().getString("email");
        if (email != null) {
            ((AppCompatTextView) this.findCachedViewById(R.id.email)).setText(email);
        }

        // Runs after setText, so the phone mask watcher does not see the preset phone text being
        // inserted.
        setupListeners();
    }

    /**
     * PhoneMaskWatcher gets the phone field through a WeakReference, so the watcher itself does
     * not keep the field strongly reachable.
     */
    private void setupListeners() {
        ((AppCompatEditText) findCachedViewById(R.id.phone))
                .addTextChangedListener(new PhoneMaskWatcher(new WeakReference<>((AppCompatEditText) findCachedViewById(R.id.phone))));

        findCachedViewById(R.id.password).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                startActivity(new Intent(EditClientActivity.this, ChangePasswordActivity.class));
            }
        });

        // The add-photo button and the photo itself both start the same 4:4 cropper for a result
        // on this activity, so the crop comes back through onActivityResult.
        findCachedViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (EditClientActivity.isPhotoPermissionGranted(EditClientActivity.this)) {
                    CropImage.activity().setAspectRatio(4, 4).setGuidelines(CropImageView.Guidelines.ON).start(EditClientActivity.this);

                } else {
                    EditClientActivity.requestStoragePermission(EditClientActivity.this);
                }
            }
        });

        findCachedViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (EditClientActivity.isPhotoPermissionGranted(EditClientActivity.this)) {
                    CropImage.activity().setAspectRatio(4, 4).setGuidelines(CropImageView.Guidelines.ON).start(EditClientActivity.this);

                } else {
                    EditClientActivity.requestStoragePermission(EditClientActivity.this);
                }
            }
        });

        // SaveClickListener reads the name and phone fields only when the button is tapped, so any
        // edits made before then are saved.
        findCachedViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
    }

    /**
     * Other request codes pass through to super only. The crop result is read before resultCode is
     * checked, but it is used only on RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled pick keeps the previous photo on screen and uploads nothing.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image is shown before any upload, so it stays on screen even if the
                // upload later fails.
                Glide.with(this).load(resultUri).into((AppCompatImageView) this.findCachedViewById(R.id.photo));

                this.findCachedViewById(R.id.loading_image).setVisibility(View.GONE);
                this.findCachedViewById(R.id.photo).setVisibility(View.VISIBLE);
                this.findCachedViewById(R.id.add_photo).setVisibility(View.GONE);

                // Throws if the cropper returned no URI, before any upload starts.
                Intrinsics.checkExpressionValueIsNotNull(resultUri, "resultUri");
                this.uploadPhoto(resultUri);
            }
        }

    }

    /**
     * Re-encodes the image as JPEG at quality 100 and stores it as clients/<uid>/<millis>.jpg. For
     * example, uid "abc" at 1500000000000 ms gives "abc/1500000000000.jpg" under "clients". Each
     * upload gets a new name, so earlier files remain. When the upload or the URL step fails, it
     * shows an error toast.
     */
    private void uploadPhoto(Uri fileUri) {
        try {
            // Loads the whole cropped image as a Bitmap, then compresses it to JPEG in memory. The
            // bytes are uploaded in one putBytes call.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), fileUri);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            final byte[] imageBytes = stream.toByteArray();
            // With no storage reference or no signed-in user, the method returns without uploading
            // and shows no message.
            if (this.storage != null) {

                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null) {
                    final StorageReference fileRef = this.storage.child("clients").child(firebaseUser.getUid() + "/" + (new Date()).getTime() + ".jpg");

                    fileRef.putBytes(imageBytes).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        public final void onComplete(Task<UploadTask.TaskSnapshot> uploadTask) {
                            Intrinsics.checkParameterIsNotNull(uploadTask, "it");
                            if (uploadTask.isSuccessful()) {

                                // The public download URL, not the storage path, is what
                                // savePhotoUrl stores in the database.
                                fileRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    public final void onComplete(Task<Uri> urlTask) {
                                        Intrinsics.checkParameterIsNotNull(urlTask, "it");
                                        if (urlTask.isSuccessful()) {

                                            String uid = firebaseUser.getUid();
                                            Intrinsics.checkExpressionValueIsNotNull(uid, "firebaseUser.uid");
                                            // Usar Task Google para chamar o método auxiliar
                                            EditClientActivity.saveUserPhoto(EditClientActivity.this, uid, urlTask.getResult());
                                        } else {
                                            Toast.makeText(EditClientActivity.this, "Ocorreu um erro inesperado, tente novamente", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            } else {
                                Toast.makeText(EditClientActivity.this, "Ocorreu um erro inesperado, tente novamente", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        } catch (Throwable throwable) {
            // Checked exceptions from reading or encoding, such as IOException from getBitmap,
            // leave this method unchanged through rethrow, without being declared or wrapped.
            throw rethrow(throwable);
        }

    }

    /**
     * userType equal to saloonUserType (1) writes users/<uid>/photo. Any other value, including
     * null, writes clients/<uid>/photo. A null uri writes nothing. Only a successful write shows
     * the toast.
     */
    private void savePhotoUrl(String uid, Uri uri) {
        if (this.database != null && uri != null) {

            // userType is an Integer, so the null test must come first; the != that follows
            // unboxes it. For example, userType 0 writes under clients, and 1 writes under users.
            if (this.userType == null || this.userType != this.saloonUserType) {
                this.database.child("clients").child(uid).child("photo").setValue(uri.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    public final void onComplete(Task<Void> task) {
                        Intrinsics.checkParameterIsNotNull(task, "task");
                        if (task.isSuccessful()) {
                            Toast.makeText(EditClientActivity.this, "Foto enviada com sucesso", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {
                this.database.child("users").child(uid).child("photo").setValue(uri.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    public final void onComplete(Task<Void> task) {
                        Intrinsics.checkParameterIsNotNull(task, "task");
                        if (task.isSuccessful()) {
                            Toast.makeText(EditClientActivity.this, "Foto enviada com sucesso", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }

        }
    }

    // Looks up a view by id once and caches it
    public View findCachedViewById(int viewId) {
        // The cache is created on the first call. Keys are boxed view ids.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            // A lookup that returns null is cached as null, and because a null hit reads as a
            // miss, it is looked up again on the next call.
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * Both references are taken when the object is constructed, before onCreate, and are never
     * reassigned.
     */
    public EditClientActivity() {
        this.storage = FirebaseStorage.getInstance().getReference();
        this.database = FirebaseDatabase.getInstance().getReference();
    }

    // Rethrows any throwable unchanged, without declaring or wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked ones included, is
        // thrown as it is. The RuntimeException return type exists only so callers can write
        // "throw rethrow(t)" and satisfy the compiler.
        throw (T) thrown;
    }

    /**
     * Raw map from view id to View, shared by every findCachedViewById call.
     */
    private HashMap viewCache;
}
