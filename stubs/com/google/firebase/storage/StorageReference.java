// Stands in for Firebase Storage's StorageReference: a file under the app's files directory at the
// reference's path, whose download URL is a file: Uri.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import java.io.File;
import java.io.FileOutputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Stores the bytes later on the main thread, as an upload would finish later. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(Tasks.call(() -> {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask.TaskSnapshot();
        }));
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.call(() -> {
            // Fails with a plain FirebaseException, where Firebase gives a StorageException (a
            // FirebaseException subclass) with an object-not-found code.
            if (!file.isFile()) throw new FirebaseException("Object does not exist at location.");
            return Uri.fromFile(file);
        });
    }
}
