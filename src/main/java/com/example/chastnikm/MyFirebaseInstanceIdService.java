/*
 * Sends the current Firebase instance token to the portal's push registration endpoint through
 * CallAPI.sendPOST, along with MainActivity.uId and the app value "3". MainActivity builds this
 * service directly and calls onTokenRefresh. I/O and JSON errors are rethrown as unchecked
 * exceptions.
 */
package com.example.chastnikm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private String domain = "https://portal.example";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("clog", " ---------------- " + "User = " + MainActivity.uId);
        try {
            sendRegistrationToServer(refreshedToken);
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Firebase регистрация
    private void sendRegistrationToServer(String refreshedToken) throws IOException, JSONException {
        CallAPI callAPI = new CallAPI();
        Map<String, String> postData = new HashMap<>();
        // The endpoint travels as the "url" entry of the same map as the form fields.
        postData.put("url", domain + "/ajax_push/addToken/");
        postData.put("token", refreshedToken);
        postData.put("app", "3");
        // Empty string until MainActivity.setWebView has read the uid cookie.
        postData.put("userId", MainActivity.uId);
        callAPI.sendPOST(postData);
    }
}
