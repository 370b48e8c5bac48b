package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google's app-indexing Action (a Google service, not served here): the type, name
 * and addresses of a view that the app reports.
 */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String description;

    private Action(String description) {
        this.description = description;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type + " " + name + " " + webUrl + " " + appUri);
    }

    @Override
    public String toString() {
        return description;
    }
}
