/*
 * Chooses the font asset, converts text between Unicode and the SETT encoding for Sinhala and
 * Tamil, and stores the user's default language in shared preferences. Font names and conversion
 * are provided only when the package name starts with "lk.bhasha."; other packages get an alert
 * dialog from showError, and their text comes back unchanged. Below API 21, text is mapped by
 * UnicodeMapping and getFontName names the .dat asset; from API 21, text passes through unchanged
 * and the TrueType asset is named. BhashaActivity reads the static language helpers to pick a
 * locale.
 */
package lk.bhasha.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import lk.bhasha.sdk.util.UnicodeMapping;
import lk.bhasha.sdk.views.TextViewPlus;

public class SettRenderingEngine {

    public enum Language {
        english,
        sinhala,
        tamil
    }

    /**
     * Font asset path for this instance. It takes getFontName's result for allowed packages, stays
     * "Default.dat" after showError, and becomes the .dat asset if the lookup or the dialog
     * throws.
     */
    public String SINHALATAMIL = "Default.dat";
    public final Context context;

    public SettRenderingEngine(Context context) {
        this.context = context;
        try {
            String fontName = getFontName(context);
            if (fontName != null) {
                SINHALATAMIL = fontName;
            } else {
                showError(this.context.getPackageName());
            }
        } catch (Exception e) {
            SINHALATAMIL = "fonts/BhashaSETTSinhalaTamil.dat";
            e.printStackTrace();
        }
    }

    /**
     * Returns null for packages outside the prefix; callers such as SettUtil.getCustomFont pass
     * the result straight on to asset loading.
     */
    public static String getFontName(Context context) {
        if(context.getPackageName().startsWith("lk.bhasha.")) {
            // Bindumathi font is used from Android API level 21 onwards.
            return Build.VERSION.SDK_INT >= 21 ? "fonts/bindumathi.ttf" : "fonts/BhashaSETTSinhalaTamil.dat";
        }
        return null;
    }

    public static void setDefaultLanguage(Context context, Language language) {
        context.getSharedPreferences("my_preference", Context.MODE_PRIVATE).edit()
                .putString("pref_default_language", language.name())
                .apply();
    }

    public static Language getDefaultLanguage(Context context) {

        // An unset preference yields sinhala; a stored value that is not an exact constant name
        // makes Language.valueOf throw IllegalArgumentException.
        return Language.valueOf(context.getSharedPreferences("my_preference", Context.MODE_PRIVATE)
                .getString("pref_default_language", Language.sinhala.name()));
    }

    /**
     * SettUtil compares the result with the input to decide whether text is non-English; from API
     * 21 the two are always equal.
     */
    public String getSettString(String input) {
        if (Build.VERSION.SDK_INT < 21) { // no changes needed for SDK 21+
            if(context.getPackageName().startsWith("lk.bhasha.")) {
                return UnicodeMapping.getSettString(input);
            } else {
                // Other packages see the alert and get their input back unconverted.
                showError(context.getPackageName());
            }
        }
        return input;
    }

    public String getReverseSettString(String sETT) {
        String unicodeString = sETT;
        if (Build.VERSION.SDK_INT < 21) { // no changes needed for SDK 21+
            if(context.getPackageName().startsWith("lk.bhasha.")) {
                unicodeString = UnicodeMapping.getReverseSettString(sETT);
            } else {
                showError(context.getPackageName());
            }
        }
        return unicodeString;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize(); //not necessary if extending Object.
    }

    /**
     * Builds the alert on the engine's context and shows it; the OK button only closes it.
     */
    private void showError(String packageName) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setTitle("No license for SETT Rendering!");
        alertbox.setMessage("Sorry! This app (" + packageName + ") does not have a valid license to use SETT Rendering SDK.\n\nPlease contact support@sdk-vendor.example to get a license.\n");
        alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alertbox.show();
    }

    /**
     * Returns, without showing it, a non-cancelable dialog whose message is a TextViewPlus with 25
     * px side padding and 40 px top and bottom padding; only OK dismisses it.
     */
    public static Dialog createDialog(Context thisContext, String message) {
        TextViewPlus textViewMessage = new TextViewPlus(thisContext);
        textViewMessage.setText(message);
        textViewMessage.setTextSize(16f);
        int lrpadding = 25;
        int tbPadding = 40;
        textViewMessage.setPadding(lrpadding, tbPadding, lrpadding, tbPadding);

        AlertDialog.Builder builder = new AlertDialog.Builder(thisContext);
        // Add the buttons
        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setView(textViewMessage);
        // Create the AlertDialog
        AlertDialog alert = builder.create();
        return alert;
    }
}
