// Stand-in for Firebase Realtime Database's DatabaseError. The in-process database has no server
// or rules to refuse a listener, so none is raised today; listeners still receive this type.
package com.google.firebase.database;

public class DatabaseError {
    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
