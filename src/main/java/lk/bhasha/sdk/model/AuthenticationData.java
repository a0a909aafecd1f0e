/*
 * Plain data holder for an authentication result: a key and mode string plus three nested groups
 * for application versions and license, advertisement switches and a promotional notification.
 * Every member is a bare getter and setter with no checks, so unset strings and objects stay null,
 * ints 0 and booleans false. The nested classes are non-static inner classes, so each instance is
 * created through an enclosing AuthenticationData object.
 */
package lk.bhasha.sdk.model;

public class AuthenticationData {
    private String AuthKey;
    private ApplicationData AppData;
    private AdvertisementData AdData;
    /**
     * Exposed through getNotificationData and setNotificationData, not under its own name.
     */
    private NotificationData PromoData;
    private String AuthMode;

    public String getAuthKey() {
        return AuthKey;
    }

    /**
     * Capitalized field names differ from the camel-case parameters, so plain assignment needs no
     * this.
     */
    public void setAuthKey(String authKey) {
        AuthKey = authKey;
    }

    public ApplicationData getAppData() {
        return AppData;
    }

    public void setAppData(ApplicationData appData) {
        AppData = appData;
    }

    public AdvertisementData getAdData() {
        return AdData;
    }

    public void setAdData(AdvertisementData adData) {
        AdData = adData;
    }

    public NotificationData getNotificationData() {
        return PromoData;
    }

    public void setNotificationData(NotificationData data) {
        PromoData = data;
    }

    public String getAuthMode() {
        return AuthMode;
    }

    /**
     * Stored as free text; no set of allowed modes is enforced here.
     */
    public void setAuthMode(String mode) {
        AuthMode = mode;
    }

    /**
     * Holds three separate version numbers and a license string; none is derived from another.
     */
    public class ApplicationData {
        private int AppVersion;
        private int AppVersionAndroid;
        private int AppVersionIos;
        private String License;

        public int getAppVersion() {
            return AppVersion;
        }

        public void setAppVersion(int appVersion) {
            AppVersion = appVersion;
        }

        public String getLicense() {
            return License;
        }

        public void setLicense(String license) {
            License = license;
        }

        public int getAppVersionAndroid() {
            return AppVersionAndroid;
        }

        public void setAppVersionAndroid(int appVersionAndroid) {
            AppVersionAndroid = appVersionAndroid;
        }

        public int getAppVersionIos() {
            return AppVersionIos;
        }

        public void setAppVersionIos(int appVersionIos) {
            AppVersionIos = appVersionIos;
        }
    }

    /**
     * Notification content as strings plus an int Id; every field is independent and unvalidated.
     */
    public class NotificationData {
        private String URL;
        private String Title;
        private String Description;
        private String Icon;
        private String Cover;
        private String Button;
        private String ButtonColor;
        /**
         * Kept as a string, not a class reference; nothing here resolves it.
         */
        private String ShowActivity;
        /**
         * Stays 0 until set, since it is a primitive.
         */
        private int Id;

        public String getButtonColor() {
            return ButtonColor;
        }

        public void setButtonColor(String buttonColor) {
            ButtonColor = buttonColor;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String icon) {
            Icon = icon;
        }

        public String getCover() {
            return Cover;
        }

        public void setCover(String cover) {
            Cover = cover;
        }

        public String getURL() {
            return URL;
        }

        /**
         * Uses this.URL because the parameter shadows the field of the same name.
         */
        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getButton() {
            return Button;
        }

        public void setButton(String button) {
            Button = button;
        }

        public String getShowActivity() {
            return ShowActivity;
        }

        public void setShowActivity(String showActivity) {
            ShowActivity = showActivity;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }
    }


    /**
     * Three independent flags with no rule tying them together; each is false until set.
     */
    public class AdvertisementData {
        private boolean AdBanner;
        private boolean AdInterstitial;
        private boolean AdMedium;

        public boolean isAdBanner() {
            return AdBanner;
        }

        public void setAdBanner(boolean adBanner) {
            AdBanner = adBanner;
        }

        public boolean isAdInterstitial() {
            return AdInterstitial;
        }

        public void setAdInterstitial(boolean adInterstitial) {
            AdInterstitial = adInterstitial;
        }

        public boolean isAdMedium() {
            return AdMedium;
        }

        public void setAdMedium(boolean adMedium) {
            AdMedium = adMedium;
        }
    }
}
