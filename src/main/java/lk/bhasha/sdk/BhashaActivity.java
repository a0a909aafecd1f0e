package lk.bhasha.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import lk.bhasha.sdk.util.BhashaNotificationManager;
import lk.bhasha.sdk.util.ContextWrapper;

/**
 * Parent class for all activities created using Bhasha SDK.
 * This class will take care of Sinhala/Tamil language handling.
 * 
 * In order to use the Bhasha SDK help, please create your activity by extending this class.
 */
public class BhashaActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendStatsForNotification(getIntent().getExtras());
    }

    /**
     * If notification info is included in the intent extras, send acknowledgement to the server.
     */
    private void sendStatsForNotification(Bundle extras) {
        // Extras are null when the activity is started without any, so the null check comes before
        // the key lookup.
        if (extras != null && extras.containsKey("notification_push_id")) {
            new BhashaNotificationManager().sendClickAcknowledgementToServer(this, extras.getInt("notification_push_id"));
        }
    }

    /**
     * Handle the Sinhala/Tamil languages.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale;
        // The language defaults to sinhala when none is stored. Any language other than sinhala or
        // tamil uses the "en" locale.
        if (SettRenderingEngine.getDefaultLanguage(newBase) == SettRenderingEngine.Language.sinhala) {
            locale = new Locale("si");
        } else if (SettRenderingEngine.getDefaultLanguage(newBase) == SettRenderingEngine.Language.tamil) {
            locale = new Locale("ta");
        } else {
            locale = new Locale("en");
        }
        // The wrapped context is passed to super so that resources resolve in the chosen locale
        // from the start.
        Context context = ContextWrapper.wrap(newBase, locale);
        super.attachBaseContext(context);
    }

}
