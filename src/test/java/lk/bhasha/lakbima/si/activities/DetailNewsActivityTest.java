/*
 * Robolectric tests of DetailNewsActivity, opened from a category's post list and from a dashboard
 * row. ARTICLE holds one of each content part the page renders: plain text, images, a link, an
 * iframe and a YouTube URL. The tests check how each part appears in the page body and what
 * activity or load a click on it starts. NewsServer.views shows that a view is counted only for
 * the page on screen. shownPage finds the pager page currently on screen, and text reads a
 * TextView by id.
 */
package lk.bhasha.lakbima.si.activities;

import static lk.bhasha.lakbima.si.Posts.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.Wait;
import lk.bhasha.lakbima.si.Posts;
import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.fragments.RecentFragment;
import lk.bhasha.sdk.ImageViewActivity;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DetailNewsActivityTest {

    /**
     * Two images, the first with the same URL as every post's thumb, so only image.png can be told
     * apart when it is clicked.
     */
    private static final String ARTICLE = "<p>Opening words.</p>"
            + "<p><img src=\"https://news.example/files/thumb.png\"></p>"
            + "<p>Read <a href=\"https://news.example/post/1\">the first post</a> too.</p>"
            + "<p><img src=\"https://news.example/files/image.png\"></p>"
            + "<p><iframe src=\"https://player.example/embed/7\"></iframe></p>"
            + "<p>Video: https://www.youtube.com/watch?v=abc123XYZ</p>";

    @Test
    public void aCategoryPostShowsItsTextLinkImageScriptAndVideoAndCountsAView() throws InterruptedException {
        NewsServer server = new Posts()
                .add(1, 2, "First post", "<p>First text.</p>", HOUR, false)
                .add(2, 2, "Second post", ARTICLE, 2 * HOUR, false)
                .add(3, 2, "Third post", "<p>Third text.</p>", 3 * HOUR, false).serve();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView categories = dashboard.findViewById(R.id.list_categories);
        // Selecting the home item opens the category list, just as the toolbar button does.
        dashboard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Wait.until(() -> categories.getChildCount() == 5);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        // RecentFragment.postsNewsList is static. It is checked together with the list's children,
        // so all three posts are both loaded and laid out.
        Wait.until(() -> RecentFragment.postsNewsList.size() == 3
                && ((ListView) dashboard.findViewById(R.id.list_recent)).getChildCount() == 3);
        ListView list = dashboard.findViewById(R.id.list_recent);
        // Position 1 is the second post, the one holding ARTICLE.
        list.performItemClick(list.getChildAt(1), 1, 1);

        // The intent recorded by the dashboard builds the detail activity.
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        View page = shownPage(detail);
        ViewGroup body = page.findViewById(R.id.linearlayout_all);
        // More than two body children means the content has been rendered. The test also waits for
        // the server to count exactly one view for post 2.
        Wait.until(() -> body.getChildCount() > 2 && server.views(2) == 1);
        assertEquals("Second post", text(page, R.id.news_item_title));
        assertEquals("පැය 2කට පෙර", text(page, R.id.news_item_time));
        List<String> texts = new ArrayList<>();
        TextView linked = null;
        ImageView image = null;
        View video = null;
        WebView script = null;
        // Starts at index 2, skipping the first two children. Each part is sorted by type:
        // non-empty text, text with a clickable span, a clickable image, a clickable
        // RelativeLayout for the video, and a RelativeLayout holding a WebView for the iframe.
        for (int i = 2; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            if (child instanceof TextView) {
                if (!((TextView) child).getText().toString().trim().isEmpty()) {
                    texts.add(((TextView) child).getText().toString().trim());
                }
                if (((TextView) child).getText() instanceof Spanned
                        && ((Spanned) ((TextView) child).getText()).getSpans(0, 1000, ClickableSpan.class).length > 0) {
                    linked = (TextView) child;
                }
            } else if (child instanceof ImageView && child.hasOnClickListeners()) {
                image = (ImageView) child;
            } else if (child instanceof RelativeLayout && child.hasOnClickListeners()) {
                video = child;
            } else if (child instanceof RelativeLayout && ((ViewGroup) child).getChildAt(0) instanceof WebView) {
                script = (WebView) ((ViewGroup) child).getChildAt(0);
            }
        }
        // The images, the iframe and the YouTube URL leave no text of their own; only "Video:" is
        // left of the last paragraph.
        assertEquals(List.of("Opening words.", "Read the first post too.", "Video:"), texts);

        // the link in the text opens its page
        Spanned linkText = (Spanned) linked.getText();
        ClickableSpan link = linkText.getSpans(0, linkText.length(), ClickableSpan.class)[0];
        assertEquals("the first post", linkText.subSequence(linkText.getSpanStart(link), linkText.getSpanEnd(link)).toString());
        // Clicking the span starts an ACTION_VIEW intent for the anchor's href.
        link.onClick(linked);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/post/1", browser.getDataString());

        // the image in the text opens the image viewer on that image
        image.performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets every image of the post plus the index of the clicked one. The entry at
        // that index must be image.png.
        int selected = viewer.getIntExtra(ImageViewActivity.EXTRA_SELECTED_IMAGE, -1);
        List<?> images = (List<?>) viewer.getSerializableExtra(ImageViewActivity.EXTRA_IMAGE_LINKS);
        assertEquals("https://news.example/files/image.png", ((LinkedImage) images.get(selected)).getImgSrc());

        // the embedded player (an iframe) is shown in a WebView
        assertEquals("<html><body>\n <div align=\"center\"> <iframe src=\"https://player.example/embed/7\"></iframe> </div>\n </body></html>",
                shadowOf(script).getLastLoadDataWithBaseURL().data);

        // the video thumbnail opens the player on the video's embed page
        video.performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The video id is the v parameter of the watch URL, and it is passed under the "id" extra.
        assertEquals("abc123XYZ", player.getStringExtra("id"));
        YoutubePlayerActivity youtube = Robolectric.buildActivity(YoutubePlayerActivity.class, player).setup().get();
        Wait.until(() -> ((ViewGroup) youtube.findViewById(R.id.frame_video)).getChildCount() == 1);
        WebView web = (WebView) ((ViewGroup) youtube.findViewById(R.id.frame_video)).getChildAt(0);
        // The player loads that id's embed URL into a WebView added to frame_video.
        assertEquals("https://www.youtube.com/embed/abc123XYZ", shadowOf(web).getLastLoadedUrl());

        // a view is counted for the post shown only, not for the pages made beside it
        assertEquals(0, server.views(1));
        assertEquals(0, server.views(3));
        // ...until one of them is swiped to
        ((ViewPager) detail.findViewById(R.id.pager_detail)).setCurrentItem(2);
        Wait.until(() -> server.views(3) == 1);

        // a page left before its text is ready does not fail when the text comes
        Intent again = new Intent(dashboard, DetailNewsActivity.class).putExtra("type", 2).putExtra("position", 1);
        // type 2 and position 1 match the intent sent from the category list. The activity is
        // destroyed at once, so its text arrives after the page is gone.
        Robolectric.buildActivity(DetailNewsActivity.class, again).create().start().resume().pause().stop().destroy();
        // Joins every thread whose class is named NeutralizeXml, then idles the main looper so
        // whatever they posted runs. The test passes if nothing throws.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("NeutralizeXml")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDashboardRowShowsItsPostAndACategoryEntryAnAd() {
        // Post 2 holds ARTICLE's parts from the first image up to the video paragraph, so it has
        // no video.
        Posts posts = new Posts()
                .add(1, 1, "Local news", "<p>Local text.</p>", HOUR, false)
                .add(2, 2, "Foreign news", "<p>Foreign text.</p>" + ARTICLE.substring(ARTICLE.indexOf("<p><img"), ARTICLE.indexOf("<p>Video")), 2 * HOUR, false);
        posts.serve();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = dashboard.findViewById(R.id.list_dashboard);
        // Five children: the featured post, two headings and two posts.
        Wait.until(() -> list.getChildCount() == 5);
        // rows: the featured post, [දේශීය], Local news, [විදෙස්], Foreign news
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Dashboard rows send type 1, while the category list's intent uses type 2.
        assertEquals(1, intent.getIntExtra("type", 0));

        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        View page = shownPage(detail);
        assertEquals("Foreign news", text(page, R.id.news_item_title));
        // From a dashboard row, the time is the raw published text, not the relative time shown
        // when opened from a category.
        assertEquals(posts.published(2), text(page, R.id.news_item_time));
        ViewGroup body = page.findViewById(R.id.linearlayout_all);
        // The body children by index, as these assertions use them: 2 is the plain text, 3 the
        // link text, 4 the clickable image, 7 the iframe's layout.
        assertEquals("Foreign text.", ((TextView) body.getChildAt(2)).getText().toString().trim());
        // its link, image and embedded player
        TextView linked = (TextView) body.getChildAt(3);
        // The link's click must still open the href's page when the post is opened from the
        // dashboard.
        assertEquals("Read the first post too.", linked.getText().toString().trim());
        ((Spanned) linked.getText()).getSpans(0, 100, ClickableSpan.class)[0].onClick(linked);
        assertEquals("https://news.example/post/1", shadowOf(detail).getNextStartedActivity().getDataString());
        // The image opens the viewer at the index of image.png.
        body.getChildAt(4).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        List<?> images = (List<?>) viewer.getSerializableExtra(ImageViewActivity.EXTRA_IMAGE_LINKS);
        assertEquals("https://news.example/files/image.png",
                ((LinkedImage) images.get(viewer.getIntExtra(ImageViewActivity.EXTRA_SELECTED_IMAGE, -1))).getImgSrc());
        // The iframe's HTML is loaded into the WebView that is the first child of that layout.
        WebView script = (WebView) ((ViewGroup) body.getChildAt(7)).getChildAt(0);
        assertTrue(shadowOf(script).getLastLoadDataWithBaseURL().data.contains("<iframe src=\"https://player.example/embed/7\">"));

        ((ViewPager) detail.findViewById(R.id.pager_detail)).setCurrentItem(2);
        // Waits until the pager has moved to a different page.
        Wait.until(() -> shownPage(detail) != page);
        // The third page is an ad page, not a post, so it has no title view.
        assertTrue(shownPage(detail) instanceof AdView);
        assertNull(shownPage(detail).findViewById(R.id.news_item_title));
    }

    /** The page of the pager that is on screen. */
    private static View shownPage(DetailNewsActivity detail) {
        ViewPager pager = detail.findViewById(R.id.pager_detail);
        // Waits until the pager has laid out pages with a width, because child positions mean
        // nothing before layout.
        Wait.until(() -> pager.getChildCount() > 0 && pager.getWidth() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's horizontal scroll
            // offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
