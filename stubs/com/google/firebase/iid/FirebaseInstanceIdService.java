/*
 * Stand-in for Firebase's FirebaseInstanceIdService (no served firebase-iid still has it, and
 * real tokens come from Google Play services): a plain Service whose onTokenRefresh() does
 * nothing; subclasses read the token from FirebaseInstanceId.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
