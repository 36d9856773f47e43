/*
 * Stand-in for AppMetrica (an analytics service not rebuilt here): activate() keeps the config
 * it was given, and sends nothing.
 */
package io.appmetrica.analytics;

import android.content.Context;

public final class AppMetrica {

    private static AppMetricaConfig activeConfig;

    public static void activate(Context context, AppMetricaConfig config) {
        activeConfig = config;
    }
}
