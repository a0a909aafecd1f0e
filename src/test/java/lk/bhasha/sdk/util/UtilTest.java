/*
 * Robolectric tests for the SDK's utility classes. They cover the Sinhala relative-time phrases of
 * TimeFormatter, the header, language, colour, permission, image and connectivity helpers of
 * AppHandler, how AdManager stores and reads ad flags, and how Link classifies anchors, iframes,
 * scripts and bare URLs. Times are built as offsets back from the current clock, and network-bound
 * calls go to the stub news server.
 */
package lk.bhasha.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lk.bhasha.Wait;
import lk.bhasha.sdk.BhashaActivity;
import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

/** the SDK's TimeFormatter; AppHandler, AdManager, Link. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Millisecond units, so that offsets such as DAY + MINUTE read plainly and multiply without
     * int overflow.
     */
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * This gives a timestamp the given number of milliseconds before now. The formatter then
     * measures from its own "now", which is a few milliseconds later.
     */
    private static long ago(long millis) {
        return System.currentTimeMillis() - millis;
    }

    @Test
    public void relativeTimesInSinhala() {
        // the app's screens are BhashaActivities: Sinhala by default, which sets the locale
        Activity activity = Robolectric.buildActivity(BhashaActivity.class).setup().get();
        assertEquals("si", Locale.getDefault().getLanguage());

        List<String> shortTimes = new ArrayList<>();
        // Each offset maps, in order, to one expected phrase below. Offsets sit just past a
        // boundary (MINUTE + SECOND, DAY + MINUTE), so the milliseconds that pass before the call
        // cannot push a value across into the next unit.
        for (long millis : new long[]{0, 30 * SECOND, MINUTE + SECOND, 5 * MINUTE, HOUR, 3 * HOUR, DAY + MINUTE, 3 * DAY,
                45 * DAY, 100 * DAY, 400 * DAY, 800 * DAY}) {
            shortTimes.add(TimeFormatter.getRelativeShort(activity, ago(millis)));
        }
        assertEquals(List.of("දැන්", "තත්පර 30", "මිනිත්තුවකට පෙර", "මිනිත්තු 5", "පැයකට පෙර", "පැය 3කට පෙර", "ඊයේ",
                "දින 3කට පෙර", "මාසයකට පෙර", "මාස 3කට පෙර", "වසරකට පෙර", "වසර 2කට පෙර"), shortTimes);

        List<String> days = new ArrayList<>();
        for (long millis : new long[]{0, DAY, 2 * DAY, 10 * DAY}) {
            days.add(TimeFormatter.getDayInRelative(activity, ago(millis)));
        }
        assertEquals(List.of("අද", "ඊයේ", "පෙරේදා", "දින 10කට පෙර"), days);
        Calendar fourDaysAgo = Calendar.getInstance();
        fourDaysAgo.setTimeInMillis(ago(4 * DAY));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes days_full from 0. A date
        // four days back is named by its weekday rather than as a count of days.
        assertEquals(activity.getResources().getStringArray(R.array.days_full)[fourDaysAgo.get(Calendar.DAY_OF_WEEK) - 1],
                TimeFormatter.getDayInRelative(activity, fourDaysAgo.getTimeInMillis()));

        assertEquals("පැය 1, මිනිත්තු 5 සහ තත්පර 10කට පෙර",
                TimeFormatter.getRelativeFull(activity, ago(HOUR + 5 * MINUTE + 10 * SECOND + 500)));
        assertEquals("දැන්", TimeFormatter.getRelativeFull(activity, ago(0)));
    }

    @Test
    public void appHandlerCalls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The auth-key header comes from "pref_auth_key" in the "my_preference" file. apply() is
        // enough because Robolectric's preferences are read back in the same process.
        activity.getSharedPreferences("my_preference", 0).edit().putString("pref_auth_key", "key-1").apply();
        assertEquals("key-1", AppHandler.getHeaders(activity).get("auth-key"));
        assertEquals("YOUR_API_KEY", AppHandler.getHeaders(activity).get("api-key"));

        assertTrue(AppHandler.checkIfSinhala("ශ්‍රී ලංකා"));
        assertFalse(AppHandler.checkIfSinhala("Sri Lanka"));
        // null is treated as not Sinhala instead of throwing.
        assertFalse(AppHandler.checkIfSinhala(null));

        assertEquals(0xFFC62828, AppHandler.getResourceColor(activity, "colorPrimary"));
        // An unknown colour name falls back to the same value that the unparsable "blue-ish" gets
        // from updateAlertButtonColor below.
        assertEquals(0xFF2196F3, AppHandler.getResourceColor(activity, "noSuchColour"));
        assertEquals(0xFF123456, AppHandler.getColor(activity, "#123456", R.color.updateAlertButtonColor));
        assertEquals(0xFF2196F3, AppHandler.getColor(activity, "blue-ish", R.color.updateAlertButtonColor));

        // An empty result array counts as not granted. Otherwise every entry must be
        // PERMISSION_GRANTED, so one denial fails the check.
        assertFalse(AppHandler.verifyPermissions(new int[0]));
        assertTrue(AppHandler.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(AppHandler.verifyPermissions(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void imagesAndMessagesNeedTheNetwork() {
        NewsServer server = Wait.server();
        // The image is downloaded from the stub server. Its 320-pixel width shows the real file
        // was decoded.
        Bitmap image = AppHandler.getImageBitmap(app, "https://news.example/files/image.png");
        assertNotNull(image);
        assertEquals(320, image.getWidth());

        assertTrue(AppHandler.isConnected(app));
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        assertFalse(AppHandler.isConnected(app));
        // a network that went away between listing the networks and asking for its state
        shadowOf(app.getSystemService(ConnectivityManager.class)).addNetwork(ShadowNetwork.newInstance(7), null);
        assertFalse(AppHandler.isConnected(app));
        // Offline, sending a support message only shows the toast, and the server receives
        // nothing.
        AppHandler.sendNewMessage(app, "ආයුබෝවන්");
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> true);
        assertEquals(List.of(), server.supportMessages());
    }

    @Test
    public void adsShowWhereTheSavedAdDataSays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = new AdManager();
        // Before any ad data is saved, every ad type is off.
        assertFalse(ads.isShowAd(activity, AdManager.AD_BANNER));

        AuthenticationData.AdvertisementData data = new AuthenticationData().new AdvertisementData();
        data.setAdBanner(true);
        data.setAdMedium(true);
        ads.saveAdData(activity, data);
        assertTrue(ads.isShowAd(activity, AdManager.AD_BANNER));
        assertFalse(ads.isShowAd(activity, AdManager.AD_INTERSTITIAL));
        assertTrue(ads.isShowAd(activity, AdManager.AD_MEDIUM));

        // an article then ends with a medium ad
        LinearLayout body = new LinearLayout(activity);
        activity.setContentView(body);
        // Rendering article HTML appends a second child to the body, a group whose first child is
        // the medium AdView, because the medium flag is now saved.
        new NeutralizeXml(activity, "<p>පුවත</p>", body).start();
        Wait.until(() -> body.getChildCount() == 2);
        assertTrue(((ViewGroup) body.getChildAt(1)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void linksKnowTheirKind() {
        List<String> links = new ArrayList<>();
        for (String html : new String[]{
                "<a href=\"https://news.example/post/3\" title=\"පුවත\">වැඩි විස්තර</a>",
                "<a href='https://news.example/post/23' title='බස් වර්ජනය'>\"බස් වර්ජනය\"</a>",
                "<iframe src='https://www.youtube.com/embed/xyz789'></iframe>",
                "https://news.example/post/4",
                "https://news.example/files/image.png",
                "<a href=\"https://www.youtube.com/watch?v=abc123\">වීඩියෝව</a>",
                "<iframe src=\"https://www.youtube.com/embed/abc123\"></iframe>",
                "<script src=\"https://news.example/files/poll.js\"></script>",
                "<a href=\"https://news.example/gift-shop\">තෑගි</a>",
                "<img src=https://news.example/files/image.png"}) {
            Link link = new Link();
            link.setLink(html);
            // Fields are joined with spaces, so a missing title prints as "null" and an empty text
            // leaves two spaces between the URL and the title.
            links.add(link.getType() + " " + link.getUrl() + " " + link.getText() + " " + link.getTitle());
        }
        // Double- and single-quoted attributes both parse. A bare URL is its own text, and a URL
        // ending in an image file is of type image. Embed iframes become youtube_src, watch links
        // youtube, script tags script. Even an unclosed img tag yields the image URL.
        assertEquals(List.of(
                "default https://news.example/post/3 වැඩි විස්තර පුවත",
                "default https://news.example/post/23 \"බස් වර්ජනය\" බස් වර්ජනය",
                "youtube_src https://www.youtube.com/embed/xyz789  null",
                "default https://news.example/post/4 https://news.example/post/4 null",
                "image https://news.example/files/image.png https://news.example/files/image.png null",
                "youtube https://www.youtube.com/watch?v=abc123 වීඩියෝව null",
                "youtube_src https://www.youtube.com/embed/abc123  null",
                "script https://news.example/files/poll.js  null",
                "default https://news.example/gift-shop තෑගි null",
                "image https://news.example/files/image.png  null"), links);
    }
}
