// Stand-in for Firebase Crashlytics, whose served package needs Firebase set up and a server.
// The real client sends each recorded throwable to the Crashlytics server; this one logs it.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "Recorded exception", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * Returns one fixed instance with no setup check, unlike the real getInstance, which
         * throws IllegalStateException when the default FirebaseApp is not initialized.
         */
        fun getInstance() = instance
    }
}
