/*
 * Registers the app instance with a remote authentication service and keeps the outcome in the
 * "my_preference" shared preferences. The init entry points store the instance token, build a JSON
 * description of the device and app, and compare its MD5 with the one last saved. When the digest
 * is unchanged and an auth key exists, only a CheckUpdates request is sent; otherwise a full
 * AppAuthentication request is sent. A successful response stores credentials and ad data, may
 * show an update or promotion alert, notifies every registered listener and joins messaging
 * topics. Failure codes 400, 403 and 404 store an "Unauthorized" marker, and later init and
 * checkAuth calls then show a blocking alert that ends the process.
 */
package lk.bhasha.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.service.DownloadData;
import lk.bhasha.sdk.util.AdManager;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.views.WelcomeNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {

    /**
     * Status codes as delivered to the download listeners; each failure handler reacts only to the
     * codes it names.
     */
    private static final int API_CODE_INVALID_AUTHENTICATION = 401;
    private static final int API_CODE_UNAUTHORIZED = 403;
    private static final int API_CODE_INVALID_APPLICATION = 404;
    private static final int API_CODE_INVALID_ARGUMENTS = 400;
    private static final int API_CODE_VALID = 200;
    /**
     * Failures with this code show no dialog in checkUpdates.
     */
    private static final int API_CODE_UNKNOWN = 0;

    /**
     * Wait before System.exit when the block message can only be shown as a toast.
     */
    private static final int LONG_DELAY = 3500; // 3.5 seconds

    /**
     * Appended to the package name to form the extra topic that only development mode joins.
     */
    private static final String SUBSCRIBE_TOPIC_DEVELOPMENT = ".test";

    /**
     * Static, so a listener registered through any AuthManager instance hears results from every
     * instance. The key lets a caller replace or remove its own entry.
     */
    private static ConcurrentHashMap<String, OnAuthListener> listeners = new ConcurrentHashMap<>();
    private int launcherIconId;

    public interface OnAuthListener {

        void onAuthSuccess();

        void onAuthFailed();
    }

    public void init(Activity activity, int launcherIconId) {
        this.launcherIconId = launcherIconId;
        init(activity);
    }

    /**
     * Proceeds only when a token was stored earlier by init(Context, String). An empty or "0"
     * token does nothing, so on a fresh install the token overload must run first.
     */
    public void init(Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences("my_preference", Context.MODE_PRIVATE);

        String iidToken = prefs.getString("pref_instant_token", "");

        if (!iidToken.equals("") && !iidToken.equals("0")) {
            init(activity, iidToken);
        }
    }

    /**
     * Saves the token before anything else, so that a later getAuthParams(context) reads this same
     * value. The rest runs on the caller's thread, and building the parameters blocks while the
     * advertising ID is looked up.
     */
    public void init(Context context, String iidToken) {

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);

        String auth_key = prefs.getString("pref_auth_key", "");

        prefs.edit().putString("pref_instant_token", iidToken).apply();

        String appData = getAuthParams(context, iidToken);
        String appDataMd5 = md5(appData);

        if (!auth_key.equals("Unauthorized")) {

            if (AppHandler.isConnected(context)) {

                // A full authentication runs when the parameter digest differs from the saved one
                // or when no key exists. For example, an app update changes APP_VER and therefore
                // the MD5, which forces re-authentication. Otherwise the lighter update check
                // reuses the existing registration.
                if (!checkIfAppDataChanged(context, appDataMd5) && !auth_key.equals("")) {

                    checkUpdates(context, getCheckNotificationParams(context));

                } else authenticate(context, appData);

            }

        } else showAlertForBlockedApp(context);
    }

    /**
     * Makes the same decision as init(Context, String), but on a new thread so the advertising-ID
     * wait stays off the UI thread. Connectivity is not checked here; checkUpdates and
     * authenticate each check it before sending.
     */
    private void init(final Activity activity, final String iidToken) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences prefs = activity.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
                String auth_key = prefs.getString("pref_auth_key", "");
                String appData = getAuthParams(activity, iidToken);
                String appDataMd5 = md5(appData);

                if (!auth_key.equals("Unauthorized")) {

                    if (!checkIfAppDataChanged(activity, appDataMd5) && !auth_key.equals("")) {
                        checkUpdates(activity, getCheckNotificationParams(activity));
                    } else authenticate(activity, appData);

                } else showAlertForBlockedApp(activity);
            }
        }).start();


    }

    /**
     * The parameters are built in doInBackground because that step waits for the advertising ID;
     * onPostExecute then sends the request. Offline, nothing happens.
     */
    public void authenticate(final Context context) {

        if (AppHandler.isConnected(context)) {

            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {

                    return getAuthParams(context);
                }

                @Override
                protected void onPostExecute(String appData) {

                    super.onPostExecute(appData);

                    authenticate(context, appData);
                }
            };

            task.execute();
        }
    }

    /**
     * Returns true only when a real key is stored. With no key, it starts authentication when
     * online and returns false. With the "Unauthorized" marker, it notifies listeners of failure,
     * shows the block alert and returns false.
     */
    public boolean checkAuth(Context context) {

        boolean isAuthorized = false;

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);

        String auth = prefs.getString("pref_auth_key", "");

        if (auth.equals("")) {

            if (AppHandler.isConnected(context)) {
                authenticate(context);
            }

        } else if (auth.equals("Unauthorized")) {

            notifyOnAuthFailed();
            showAlertForBlockedApp(context);

        } else isAuthorized = true;

        return isAuthorized;
    }

    /**
     * Sends the update check only for an authorized, connected app; checkAuth may itself start an
     * authentication as a side effect.
     */
    public void checkUpdates(Context context) {

        if (checkAuth(context) && AppHandler.isConnected(context)) {
            checkUpdates(context, getCheckNotificationParams(context));
        }
    }

    /**
     * Posts the short parameter set. A success goes through the same handler as authentication but
     * with isAuth false, so the stored key is kept and the mode is read from preferences.
     */
    private void checkUpdates(final Context context, final String appData) {

        if (AppHandler.isConnected(context)) {

            new DownloadData(context, new DownloadDataBuilder()
                    .init("https://sdk-auth.example/api/core/2.1/auth/CheckUpdates", 0, "POST")
                    .setRawData(appData))
                    .setOnDownloadListener(AuthManager.class.getSimpleName(), new DownloadData.DownloadListener() {
                        @Override
                        public void onDownloadSuccess(String result, int what, int code) {

                            onServerRespondSuccess(context, result, code, appData, false);
                        }

                        @Override
                        public void onDownloadFailed(String data, int what, int code) {

                            // Listeners hear of the failure first. A 401 then starts a fresh
                            // authentication, code 0 stays silent, and any other code shows an OK
                            // dialog with the server's text.
                            notifyOnAuthFailed();

                            if (code == API_CODE_INVALID_AUTHENTICATION) {
                                authenticate(context);
                            } else if (code != API_CODE_UNKNOWN) {
                                showAlertDialog(context, "Server Error " + code, data);
                            }
                        }
                    }).execute();
        }
    }

    /**
     * Replaces any listener already registered under the same key.
     */
    public void setAuthListener(String key, OnAuthListener onAuthListener) {

        listeners.put(key, onAuthListener);
    }

    private void notifyOnAuthSuccess() {

        for (OnAuthListener listener : listeners.values()) {
            listener.onAuthSuccess();
        }
    }

    private void notifyOnAuthFailed() {

        for (OnAuthListener listener : listeners.values()) {
            listener.onAuthFailed();
        }
    }

    public void removeAuthListener(String key) {

        listeners.remove(key);
    }

    /**
     * Posts the full parameter set. Only 400, 403 and 404 store the blocked state; other failures
     * just notify listeners. Because the MD5 is saved only on success, a later init tries again.
     */
    private void authenticate(final Context context, final String appData) {

        if (AppHandler.isConnected(context)) {

            new DownloadData(context, new DownloadDataBuilder()
                    .init("https://sdk-auth.example/api/core/2.1/auth/AppAuthentication", 0, "POST")
                    .setRawData(appData))
                    .setOnDownloadListener(AuthManager.class.getSimpleName(), new DownloadData.DownloadListener() {
                        @Override
                        public void onDownloadSuccess(String result, int what, int code) {

                            onServerRespondSuccess(context, result, code, appData, true);
                        }

                        @Override
                        public void onDownloadFailed(String data, int what, int code) {

                            notifyOnAuthFailed();

                            if (code == API_CODE_UNAUTHORIZED ||
                                    code == API_CODE_INVALID_APPLICATION ||
                                    code == API_CODE_INVALID_ARGUMENTS) {

                                onAuthenticationFailed(context, "Unauthorized Version", code);
                            }
                        }
                    }).execute();
        }
    }


    /**
     * Stores the key, mode and code, then saves the MD5 of the exact parameters sent. That saved
     * digest is what lets the next init skip re-authentication while the parameters stay the same.
     */
    private void onAuthenticationSuccess(Context context, AuthenticationData authenticationData, int code, String appData) {

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("pref_auth_key", authenticationData.getAuthKey());
        editor.putString("pref_auth_mode", authenticationData.getAuthMode());
        editor.putInt("pref_auth_code", code);
        editor.apply();

        saveAppDate(context, md5(appData));
    }

    /**
     * Reads the response's "Data" object into AuthenticationData, then works in a fixed order:
     * credentials, ad data, version check, listeners, topics. A JSONException, such as a missing
     * "Data" object, stops all of it, so nothing is stored and no listener is called.
     */
    private void onServerRespondSuccess(Context context, String result, int code, String appData, boolean isAuth) {

        try {

            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("Data");

            Gson gson = new Gson();
            AuthenticationData authenticationData = gson.fromJson(jsonObject.toString(), AuthenticationData.class);

            String mode;
            if (isAuth) {

                onAuthenticationSuccess(context, authenticationData, code, appData);

                mode = authenticationData.getAuthMode();

            } else {

                SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
                mode = prefs.getString("pref_auth_mode", "");
            }

            // AdData
            AdManager adManager = new AdManager();
            adManager.saveAdData(context, authenticationData.getAdData());

            // check for newer version
            if (checkForNewerVersion(context, authenticationData.getAppData().getAppVersion())) {

                AuthenticationData.NotificationData notificationData = authenticationData.getNotificationData();
                new WelcomeNotification().createCustomPromotionAlert(context, notificationData);
            }

            notifyOnAuthSuccess();

            // Development mode joins an extra topic, the package name plus ".test"; every device
            // also joins the plain package-name topic.
            if (mode.equals("development")) {

                Toast.makeText(context, "Development Build", Toast.LENGTH_SHORT).show();

                FirebaseMessaging.getInstance().subscribeToTopic(context.getApplicationContext().getPackageName() + SUBSCRIBE_TOPIC_DEVELOPMENT);
            }

            // for all devices
            FirebaseMessaging.getInstance().subscribeToTopic(context.getApplicationContext().getPackageName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An equal version code counts as current; only a strictly higher server version shows the
     * stored update alert.
     */
    private boolean checkForNewerVersion(Context context, int appVersion) {

        if (appVersion > getAppVersion(context)) {

            AuthenticationData.NotificationData notificationData = AppHandler.getUpdateAlertDataObject(context);
            new WelcomeNotification().createCustomPromotionAlert(context, notificationData, false);
            return false;
        }

        return true;
    }

    /**
     * Writes the "Unauthorized" marker that init and checkAuth test on each later call, together
     * with the code that selects the block message.
     */
    private void onAuthenticationFailed(Context context, String title, int code) {

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_auth_key", "Unauthorized");
        editor.putInt("pref_auth_code", code);
        editor.apply();

        createAlertForBlockApp(context, title, code);
    }

    /**
     * Returns true only for the "Unauthorized" marker, after notifying failure and showing the
     * alert for the stored code.
     */
    private boolean isAppBlocked(Context context, String title, String auth) {

        boolean isBlocked = false;

        if (auth.equals("Unauthorized")) {

            SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
            int code = prefs.getInt("pref_auth_code", API_CODE_VALID);

            notifyOnAuthFailed();
            createAlertForBlockApp(context, title, code);

            isBlocked = true;
        }

        return isBlocked;
    }

    private void showAlertForBlockedApp(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        // The code defaults to 200 when none was saved. createAlertForBlockApp has no case for
        // 200, so in that case listeners are notified but no alert is shown.
        int code = prefs.getInt("pref_auth_code", API_CODE_VALID);

        notifyOnAuthFailed();
        createAlertForBlockApp(context, "Unauthorized Version", code);
    }

    /**
     * Maps the code to a block message; any code other than 404, 400 or 403 shows nothing.
     */
    private void createAlertForBlockApp(Context context, String title, int code) {

        switch (code) {

            case API_CODE_INVALID_APPLICATION:
                showAppBlockAlert(context, title,
                        "Unable to authenticate app instance due to invalid package name.");
                break;

            case API_CODE_INVALID_ARGUMENTS:
                showAppBlockAlert(context, title,
                        "Unable to authenticate app instance due to invalid parameters.");

                break;

            case API_CODE_UNAUTHORIZED:
                showAppBlockAlert(context, title,
                        "You are using an unauthorized version of this app. Please uninstall this version " +
                                "" +
                                "& get the official version from Google Play Store.");
                break;
        }
    }

    /**
     * Uses the token saved by init(Context, String), or "" when none has been stored.
     */
    private String getAuthParams(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        String iidToken = prefs.getString("pref_instant_token", "");

        return getAuthParams(context, iidToken);
    }

    /**
     * Serializes the device and app identity: advertising ID ("" when unavailable), version code,
     * model, the secure Android ID, instance token and id, platform, OS release and package name.
     * Its MD5 is init's change detector, so a change to any of these fields forces a full
     * authentication.
     */
    private String getAuthParams(Context context, String iidToken) {

        AppData appData = new AppData();

        String adid = getAdvertisementId(context);
        if (adid != null) appData.setADID(adid);
        else appData.setADID("");

        appData.setAPP_VER(String.valueOf(getAppVersion(context)));
        appData.setDEV_MOD(Build.MODEL);

        String did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appData.setDID(did);

        InstanceID instanceID = InstanceID.getInstance(context);

        appData.setIID_TOKEN(iidToken);
        appData.setIID(instanceID.getId());
        appData.setPLATFORM(String.valueOf(1));
        appData.setPLATFORM_VER(String.valueOf(Build.VERSION.RELEASE));
        appData.setAPP(context.getApplicationContext().getPackageName());

        return getAppDataString(appData);
    }

    /**
     * A missing own package surfaces as an unchecked exception rather than a default value.
     */
    private static int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get app version: " + e);
        }
    }

    /**
     * The smaller set sent to CheckUpdates: instance id, package name, version code and platform
     * only.
     */
    private String getCheckNotificationParams(Context context) {

        AppData appData = new AppData();

        InstanceID iid = InstanceID.getInstance(context);

        appData.setIID(iid.getId());
        appData.setAPP(context.getApplicationContext().getPackageName());
        appData.setAPP_VER(String.valueOf(getAppVersion(context)));
        appData.setPLATFORM(String.valueOf(1));

        return getAppDataString(appData);
    }

    /**
     * Nests the Gson form of AppData under an "AppData" key. With Gson's default settings, fields
     * left null, such as ADID in the check-updates set, are left out.
     */
    private String getAppDataString(AppData appData) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("AppData", new JSONObject(new Gson().toJson(appData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Runs the lookup on a pool thread, because it cannot run on the main thread, and blocks the
     * caller until it finishes. Returns null when the lookup fails and "" when the wait is
     * interrupted or the task throws.
     */
    private String getAdvertisementId(final Context context) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                AdvertisingIdClient.Info adInfo = null;

                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    e.printStackTrace();
                }

                try {
                    return (adInfo != null) ? adInfo.getId() : null;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {

            }
        };

        String adId;

        try {
            // run on the pool so that waiting from inside another AsyncTask cannot deadlock the serial executor
            adId = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            adId = "";
        }

        return adId;
    }

    private void saveAppDate(Context context, String md5) {

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_app_data", md5);
        editor.apply();
    }

    /**
     * On first run nothing is stored, so any non-empty digest counts as a change and forces the
     * first authentication.
     */
    private boolean checkIfAppDataChanged(Context context, String md5) {

        SharedPreferences prefs = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        String md5String = prefs.getString("pref_app_data", "");

        return !md5String.equals(md5);
    }

    /**
     * Hex-encodes the MD5 of the string's bytes in the platform default charset, two digits per
     * byte, giving 32 characters. For example, byte 0x0A becomes "0a", not "a". Returns "" when
     * MD5 is unavailable.
     */
    private static String md5(String s) {

        String signature;

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {

                String stringBuilder = Integer.toHexString(0xFF & aMessageDigest);

                while (stringBuilder.length() < 2) stringBuilder = "0" + stringBuilder;

                hexString.append(stringBuilder);
            }

            signature = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            signature = "";
        }

        return signature;
    }

    /**
     * The field names are the JSON keys Gson writes, so renaming a field changes the request body
     * and its MD5.
     */
    private class AppData {

        private String ADID;
        private String IID;
        private String IID_TOKEN;
        private String APP;
        private String DID;
        private String APP_VER;
        private String PLATFORM;
        private String PLATFORM_VER;
        private String DEV_MOD;

        void setADID(String ADID) {
            this.ADID = ADID;
        }

        void setIID(String IID) {
            this.IID = IID;
        }

        void setIID_TOKEN(String IID_TOKEN) {
            this.IID_TOKEN = IID_TOKEN;
        }

        void setDID(String DID) {
            this.DID = DID;
        }

        void setPLATFORM(String PLATFORM) {
            this.PLATFORM = PLATFORM;
        }

        void setPLATFORM_VER(String PLATFORM_VER) {
            this.PLATFORM_VER = PLATFORM_VER;
        }

        void setAPP_VER(String APP_VER) {
            this.APP_VER = APP_VER;
        }

        void setDEV_MOD(String DEV_MOD) {
            this.DEV_MOD = DEV_MOD;
        }

        void setAPP(String APP) {
            this.APP = APP;
        }
    }

    /**
     * From an Activity, shows a dialog whose EXIT button ends the process. If showing the dialog
     * throws, or the context is not an Activity, it shows a toast and ends the process after
     * LONG_DELAY.
     */
    private void showAppBlockAlert(final Context context, final String title, final String message) {

        if (context instanceof Activity) {

            try {

                showAlertDialog(context, title, message, "EXIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });

            } catch (Exception ex) {

                Toast.makeText(context, title, Toast.LENGTH_LONG).show();
                ex.printStackTrace();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, LONG_DELAY);
            }

        } else {

            Toast.makeText(context, title, Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, LONG_DELAY);
        }
    }

    /**
     * Only an Activity context gets the dismissible OK dialog; any other context gets nothing.
     */
    private void showAlertDialog(Context context, String title, String message) {

        if (context instanceof Activity) {

            try {

                showAlertDialog(context, title, message, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } catch (Exception ex) {

                Toast.makeText(context, title, Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Casts to Activity, so callers must check the context type first, as both callers do.
     * runOnUiThread lets the background init thread show dialogs.
     */
    private void showAlertDialog(final Context context, final String title, final String message,
                                 final String btnMessage, final DialogInterface.OnClickListener listener) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Non-cancelable, so the user must press the button; for block alerts, that button
                // ends the process.
                builder.setCancelable(false);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(btnMessage, listener);
                builder.create().show();
            }
        });
    }
}
