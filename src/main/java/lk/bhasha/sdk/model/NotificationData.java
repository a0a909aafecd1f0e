/*
 * Maps the keys of push data to fields that are read through getters only. Missing strings stay
 * null, push_id stays 0 and the flags stay false.
 */
package lk.bhasha.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Data of a push notification (the keys of the push data map)
 */
public class NotificationData {
    private String title;
    private String body;
    private String desc;
    private String thumb;
    private String cover;
    private String icon;
    private String url;
    private String activity;
    private String parameters;
    private int push_id;
    private boolean override;
    /**
     * The push key default cannot be a Java field name, so Gson's annotation maps it to isDefault.
     */
    @SerializedName("default")
    private boolean isDefault;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getActivity() {
        return activity;
    }

    public String getParameters() {
        return parameters;
    }

    public int getPush_id() {
        return push_id;
    }

    public boolean getOverride() {
        return override;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
