/*
 * Stand-in for Firebase Realtime Database: a value that can't be stored or read back.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
