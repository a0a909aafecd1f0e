/*
 * Offers and runs an app update. update() checks the network and shows a confirmation dialog. Its
 * positive button deletes any earlier download and fetches appDownloadPath on an AsyncTask,
 * writing it to the app's external Downloads folder. A main-thread Handler then opens the file
 * with an ACTION_VIEW install intent. The file name is fixed in the constructor, so the delete,
 * download and install steps all use the same path, and pDialog shows download progress.
 */
package lk.bhasha.sdk.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.BhashaAlertDialog;

public class UpdateAPK {
    String apkPath;
    public String url;

    public String appDownloadPath;
    Handler download;
    ProgressDialog pDialog;
    String selectedLang;
    SettRenderingEngine sett;
    public String title, message, btnString;
    final String PROPERTY_APP_VERSION = "appver";
    Activity activity;

    public static final String applicationDownloader = "application/vnd.android.package-archive";

    public UpdateAPK(Activity context, String url, String title, String message, String btnString) {
        activity = context;
        // The file name comes from the app label, so a failed label lookup gives "(unknown).apk".
        apkPath = getAppName(context) + ".apk";
        // The url argument is stored in appDownloadPath, which is what the download reads.
        this.appDownloadPath = url;
        this.title = title;
        this.message = message;
        // An empty button text becomes "OK"; btnString must not be null because equals is called
        // on it.
        this.btnString = btnString.equals("") ? "OK" : btnString;
    }

    public void update() {
        // When there is no active network, nothing is shown and no download starts.
        if(isOnline()) createAlertConfirmation(title, message, btnString);
    }

    private void doTask() {
        // Created in doTask, which runs from the dialog click, so messages are handled on the main
        // thread; onPostExecute sends what 0 only after a successful download.
        final Handler install = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkPath);
                    final Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(path), applicationDownloader);
                    activity.startActivity(promptInstall);
                }
            }
        };

        deleteOldApp();

        downloadApp(install);
    }

    private void deleteOldApp() {
        // Any exception is swallowed, and delete() just returns false when no earlier file exists,
        // so this step never stops the download.
        try {
            File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkPath);
            path.delete();
        } catch (Exception ex) {

        }
    }

    private void downloadApp(final Handler install) {
        new AsyncTask<Object, String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(activity);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL url = new URL(appDownloadPath);
                    URLConnection conection = url.openConnection();
                    conection.connect();

                    // This is -1 when the server sends no length, which is why progress is
                    // published only for a positive length.
                    int lenghtOfFile = conection.getContentLength();

                    input = new BufferedInputStream(conection.getInputStream(), 8192);
                    output = new FileOutputStream(activity.getExternalFilesDir(
                            Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile() + "/" + apkPath);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The multiplication is done on the long total before dividing, so large
                        // files do not overflow int. For example, 512000 of 1024000 bytes gives
                        // 51200000 / 1024000 = 50, published as "50".
                        if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // A non-null result marks success; any exception falls through to return null,
                    // which skips the install.
                    return apkPath;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the streams again on the error path, where the close calls inside the
                    // try were never reached.
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                // Progress arrives as the decimal string built in doInBackground and is parsed
                // back for the bar.
                pDialog.setProgress(Integer.parseInt(progress[0]));
            }

            @Override
            protected void onPostExecute(Object file) {
                pDialog.dismiss();
                // The dialog is dismissed either way, but installation is requested only when the
                // download returned its path.
                if (file != null) install.sendEmptyMessage(0);
            }
        }.execute(null, "", null);
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    protected void createAlertConfirmation(String title, String message, String btnString) {
        BhashaAlertDialog.Builder alertDialogBuilder = new BhashaAlertDialog.Builder(activity);
        // With cancelling disabled, the user has to choose one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(btnString, new BhashaAlertDialog.DialogInterface.OnClickListener() {
            @Override
            public void onClick(final Dialog dialog) {
                // The download starts before the dialog closes; the progress dialog is opened from
                // onPreExecute.
                doTask();
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new BhashaAlertDialog.DialogInterface.OnClickListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.cancel();
            }
        });

        Dialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    protected String getAppName(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final Exception e) {

        }
        // The label is a CharSequence and is cast to String, falling back to "(unknown)" when the
        // package info lookup failed.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }
}
