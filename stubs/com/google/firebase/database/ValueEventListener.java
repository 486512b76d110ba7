// Stand-in for Firebase Realtime Database's ValueEventListener: told a path's value at once and
// after every change of it, on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
