/*
 * Gathers compile-time settings: resource names looked up at runtime, service endpoint URLs built
 * from one versioned base path, credential and project identifiers, a platform code, the history
 * file name, a resource URI pattern and text size limits. Callers read these fields directly;
 * nothing here is computed beyond string concatenation.
 */
package lk.bhasha.sdk.configs;

import android.content.ContentResolver;

public class AppConfig {

    /**
     * Names of resources looked up by name at runtime, e.g. APP_NAME supplies the app name for the
     * support welcome text.
     */
    public static final String ACCENT_COLOR = "colorAccent";
    public static final String PRIMARY_COLOR = "colorPrimary";
    public static final String APP_NAME = "app_name";
    public static final String IC_LAUNCHER = "ic_launcher";
    private static final String URL_BHAHSA_BASIC = "https://sdkhost.example/api/core/2.1";
    /**
     * Concatenates the shared base path with the support posting path.
     */
    public static final String URL_SUPPORT_SEND = URL_BHAHSA_BASIC + "/support/PostMsg";
    /**
     * Folded into one fixed URL at compile time, so it does not follow URL_BHAHSA_BASIC if that
     * changes.
     */
    public static final String URL_ANALYTICS_ACKNOWLEDGEMENT = "https://sdkhost.example/api/core/2.1/stats/" + "Push" + "Notification";

    public static final String BHAHSA_AUTHENTICATION_KEY = "YOUR_AUTHENTICATION_KEY";

    // Fragments of the authentication and update-check endpoint URLs
    public static final String PART_1 = "ht";
    public static final String PART_2 = "tp:/";
    public static final String PART_3 = "/s";
    public static final String PART_4 = "dkh";
    public static final String PART_5 = "ost.exam";
    public static final String PART_6 = "ple/ap";
    public static final String PART_7 = "i/c";
    public static final String PART_8 = "ore/2.";
    public static final String PART_9 = "1/a";
    public static final String PART_10 = "uth/Ap";
    public static final String PART_11 = "pAu";
    public static final String PART_12 = "the";
    public static final String PART_13 = "ntic";
    public static final String PART_14 = "ati";
    public static final String PART_15 = "on";
    public static final String PART_16 = "uth/Ch";
    public static final String PART_17 = "eck";
    public static final String PART_18 = "Upd";
    public static final String PART_19 = "ates";

    public static final String GOOGLE_ID_BHASHA = "YOUR_GOOGLE_PROJECT_ID";
    public static final String GOOGLE_ID_ENTERPRISE = "YOUR_ENTERPRISE_PROJECT_ID";

    /**
     * Numeric code identifying this platform.
     */
    public static final int PLATFORM_ANDROID = 1;
    private static final String URL_ANALYTICS_BASIC = "https://sdkhost.example/api/core/2.1/stats";
    public static final String SUPPORT_HISTORY_FILE_NAME = "support_history";
    /**
     * A format pattern: String.format fills the %s with a resource authority to get an
     * android.resource URI prefix ending in a slash.
     */
    public static final String RESOURCE_BASE = ContentResolver.SCHEME_ANDROID_RESOURCE + "://%s/";

    /**
     * Text size bounds in the same unit as the default, with the default of 16 inside the 12 to 64
     * range.
     */
    public static final int FONT_SIZE_MIN = 12;
    public static final int FONT_SIZE_MAX = 64;
    public static final int DEFAULT_TEXT_SIZE = 16;
}
