// Stand-in for Firebase Realtime Database's error type: the in-memory database never fails a
// write, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
