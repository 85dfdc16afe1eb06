/*
 * Stand-in for LitePal (org.litepal), which is not served: App calls initialize(Context) at start;
 * it keeps the application context for later use, as LitePal does.
 */
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
