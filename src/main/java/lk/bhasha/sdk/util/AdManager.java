/*
 * Keeps advertisement settings as JSON under "pref_ad_object" in the private "my_preference"
 * SharedPreferences and answers whether a given ad type should be shown. saveAdData has to run
 * before isShowAd can return true. With nothing saved, or for a code other than the three
 * constants, isShowAd returns false.
 */
package lk.bhasha.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import lk.bhasha.sdk.model.AuthenticationData;

public class AdManager {
    public static final int AD_BANNER = 101;
    public static final int AD_INTERSTITIAL = 102;
    public static final int AD_MEDIUM = 103;

    public void saveAdData(Context context, AuthenticationData.AdvertisementData data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("pref_ad_object", new Gson().toJson(data)).apply();
    }

    private AuthenticationData.AdvertisementData getSavedAdData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("pref_ad_object", "");
        // An empty string means nothing has been saved yet, so null is returned instead of
        // parsing.
        return !data.equals("") ? new Gson().fromJson(data, AuthenticationData.AdvertisementData.class) : null;
    }

    public boolean isShowAd(Context context, int code) {
        AuthenticationData.AdvertisementData adData = getSavedAdData(context);
        boolean isShow = false;
        if(adData != null) {
            // Codes other than AD_BANNER, AD_INTERSTITIAL and AD_MEDIUM match no case and leave
            // isShow false.
            switch (code) {
                case AD_BANNER:
                    isShow = adData.isAdBanner();
                    break;

                case AD_INTERSTITIAL:
                    isShow = adData.isAdInterstitial();
                    break;

                case AD_MEDIUM:
                    isShow = adData.isAdMedium();
                    break;
            }
        }

        return isShow;
    }
}
