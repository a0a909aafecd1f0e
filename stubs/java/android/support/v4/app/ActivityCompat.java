// Stand-in for the Android support library's android.support.v4.app.ActivityCompat: delegates to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23 here, unlike the support library.
        activity.requestPermissions(permissions, requestCode);
    }
}
