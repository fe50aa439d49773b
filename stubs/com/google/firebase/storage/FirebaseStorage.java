// Stands in for Firebase Storage's FirebaseStorage: the bucket is the app's files directory.
package com.google.firebase.storage;

import android.app.ActivityThread;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(ActivityThread.currentApplication().getFilesDir());
    }
}
