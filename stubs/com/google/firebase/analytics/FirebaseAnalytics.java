// Stand-in for the unserved Firebase Analytics library: the type only (MainActivity declares a field of it).
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
    private FirebaseAnalytics() {
    }
}
