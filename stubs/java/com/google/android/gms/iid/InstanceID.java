// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID: one random id made on first use and
// kept for the install (in the app's SharedPreferences).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                byte[] bytes = new byte[8];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
