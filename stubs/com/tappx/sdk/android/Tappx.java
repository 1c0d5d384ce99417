// Stand-in for the Tappx Android SDK, which can't be had here.
package com.tappx.sdk.android;

import android.content.Context;

public final class Tappx {
    private Tappx() {
    }

    public static TappxPrivacyManager getPrivacyManager(Context context) {
        return new TappxPrivacyManager(context.getApplicationContext());
    }

    /** @deprecated kept as the callers use it. */
    @Deprecated
    public static void setCoppaCompliance(Context context, boolean compliance) {
        prefs(context).edit().putBoolean("coppa", compliance).apply();
    }

    public static boolean isCoppaCompliance(Context context) {
        return prefs(context).getBoolean("coppa", false);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(TappxPrivacyManager.PREFS, Context.MODE_PRIVATE);
    }
}
