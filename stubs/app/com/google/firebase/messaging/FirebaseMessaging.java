// Stand-in for the push-messaging client library's token API, which cannot be had here. Only what
// the app calls: getInstance(), getToken() and deleteToken(). The token is made on the device at
// random and kept in SharedPreferences until deleted; nothing is sent anywhere.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final SharedPreferences preferences;

    private FirebaseMessaging(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Needs FirebaseApp.initializeApp first, as the real one does.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored token, or a new random one that is stored first.
     */
    public synchronized Task<String> getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(token);
    }

    /**
     * The next getToken() makes a new token.
     */
    public synchronized Task<Void> deleteToken() {
        preferences.edit().remove(KEY_TOKEN).commit();
        return Tasks.forResult(null);
    }
}
