/*
 * Stand-in for the Adjust SDK's configuration (com.adjust.sdk.g under the SDK's short names: app
 * context, app token, environment, log level; not served by any registry).
 */
package com.adjust.sdk;

import android.content.Context;

public class g {
    public final Context context;
    public final String appToken;
    public final String environment;
    public z logLevel;

    public g(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    /** Sets the log level. */
    public void a(z logLevel) {
        this.logLevel = logLevel;
    }
}
