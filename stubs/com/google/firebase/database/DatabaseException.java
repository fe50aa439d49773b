// Stands in for Firebase Realtime Database's DatabaseException (e.g. data that does not map to a class).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
