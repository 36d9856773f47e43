/*
 * Sends a form-encoded POST without making the caller wait. sendPOST starts a new thread that runs
 * post. post builds the body from every map entry except the "url" key, sends it to the address
 * under that key and logs the response code. An IOException only reaches the log.
 */
package com.example.chastnikm;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/* POST-запрос: поля карты, кроме "url", уходят формой на адрес "url" в фоновом потоке */
public class CallAPI {

    /**
     * Returns at once with no result, and the map is read later on the new thread.
     */
    public void sendPOST(Map<String, String> postData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(postData);
                } catch (IOException e) {
                    Log.e("CallAPI", "POST " + postData.get("url") + " failed", e);
                }
            }
        }).start();
    }

    private static void post(Map<String, String> postData) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : postData.entrySet()) {
            if (field.getKey().equals("url")) {
                continue;
            }
            // '&' goes only between pairs, so url plus a=1 and b="x y" gives the body a=1&b=x+y,
            // in the map's iteration order.
            if (form.length() > 0) {
                form.append('&');
            }
            // String.valueOf turns a null value into the text "null" instead of throwing.
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(postData.get("url")).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the stream ends the request body before getResponseCode reads the server's
            // reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            Log.i("CallAPI", "POST " + postData.get("url") + ": " + connection.getResponseCode());
        } finally {
            // disconnect runs in finally, so the connection is released even when writing the body
            // or reading the code throws.
            connection.disconnect();
        }
    }
}
