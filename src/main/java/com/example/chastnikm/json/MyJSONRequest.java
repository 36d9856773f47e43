package com.example.chastnikm.json;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/* Запрос JSON с сервера в фоновом потоке: возвращает тело ответа, пустое при ошибке */
public class MyJSONRequest extends AsyncTask<String, Void, String> {

    private static final int TIMEOUT_MILLIS = 2000;

    /**
     * The context is not kept.
     */
    public MyJSONRequest(Context context) {
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only urls[0] is fetched; any further arguments are ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Молчащий сервер не держит запрос вечно: следующие запросы ждут в очереди за ним
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // For an HTTP error status getInputStream throws, so a 404 or 500 also ends in the
            // empty answer.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The bytes are decoded only once the whole body is in, so a UTF-8 character split
                // across two 4096-byte reads stays whole.
                return body.toString(StandardCharsets.UTF_8.name());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Исключение из фонового потока закрыло бы приложение: пустой ответ вызывающий не разберёт
            Log.e("MyJSONRequest", "GET " + urls[0] + " failed", e);
            return "";
        }
    }
}
