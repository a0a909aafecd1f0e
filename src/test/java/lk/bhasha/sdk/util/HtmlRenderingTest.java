/*
 * Turns news HTML into views through two parsers and checks the results. HtmlFixer flattens a page
 * into one description string with markers such as [-LINK-], [-IMAGE-] and [-SCRIPT-], plus lists
 * of links, scripts and images, and NeutralizeXml renders a page as child views of a layout.
 * HtmlFixerNew splits a page into typed parts (text, image, script), and NeutralizeXmlNew shows
 * them as rows of a list. Tests render into a fresh vertical layout set as the activity's content,
 * wait for the views, then read text, spans, started intents and view types.
 */
package lk.bhasha.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import lk.bhasha.Wait;
import lk.bhasha.sdk.ImageViewActivity;
import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.sdk.model.XmlImageContent;
import lk.bhasha.sdk.model.XmlParentContent;
import lk.bhasha.sdk.model.XmlScriptContent;
import lk.bhasha.sdk.model.XmlStringContent;
import lk.bhasha.sdk.views.ImageViewPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** NeutralizeXml, NeutralizeXmlNew + XmlContentAdapter + HtmlFixerNew, HtmlFixer: news HTML into views. */
@RunWith(RobolectricTestRunner.class)
public class HtmlRenderingTest {

    /**
     * Four paragraphs in order: text with an anchor, an image, text with two bare links, and a
     * bare YouTube watch link.
     */
    private static final String ARTICLE = "<p>පළමු ඡේදය <a href=\"https://news.example/post/3\">වැඩි විස්තර</a> අවසානය</p>"
            + "<p><img src=\"https://news.example/files/image.png\" /></p>"
            + "<p>දෙවන ඡේදය https://news.example/post/4 සහ https://news.example/post/5.</p>"
            + "<p>https://www.youtube.com/watch?v=abc123</p>";
    /**
     * A paragraph with text and an embedded YouTube iframe.
     */
    private static final String EMBED = "<p>වීඩියෝව: <iframe src=\"https://www.youtube.com/embed/xyz789\"></iframe></p>";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Setting the layout as content view attaches it to the activity, so views added to it are in
     * the shown hierarchy.
     */
    private LinearLayout body() {
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(body);
        return body;
    }

    /** Each link of the text as "link text -> what a tap opens". */
    private List<String> links(View view) {
        TextView text = (TextView) view;
        Spanned spanned = (Spanned) text.getText();
        List<String> links = new ArrayList<>();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Tapping a link starts an activity; taking the next started intent right after pairs
            // each span with its own target.
            span.onClick(text);
            links.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)) + " -> "
                    + shadowOf(activity).getNextStartedActivity().getDataString());
        }
        return links;
    }

    private static String text(View view) {
        // Trims, since rendered paragraphs may carry surrounding whitespace.
        return ((TextView) view).getText().toString().trim();
    }

    @Test
    public void neutralizeXmlShowsTextWithLinksImagesAndVideos() {
        Wait.server();
        LinearLayout body = body();
        new NeutralizeXml(activity, ARTICLE, body).start();
        // Waits for five children with child 2 hidden; the test then reads children 0 and 3 as
        // paragraphs, 1 as the image and 4 as the video.
        Wait.until(() -> body.getChildCount() == 5 && body.getChildAt(2).getVisibility() == View.GONE);

        assertEquals("පළමු ඡේදය වැඩි විස්තර අවසානය", text(body.getChildAt(0)));
        // The anchor keeps only its text in the view, and tapping it opens its href.
        assertEquals(List.of("වැඩි විස්තර -> https://news.example/post/3"), links(body.getChildAt(0)));
        assertEquals("දෙවන ඡේදය https://news.example/post/4 සහ https://news.example/post/5.", text(body.getChildAt(3)));
        // Bare links in text become links whose text is the address itself.
        assertEquals(List.of("https://news.example/post/4 -> https://news.example/post/4",
                "https://news.example/post/5 -> https://news.example/post/5"), links(body.getChildAt(3)));

        // the image (loaded, its progress bar hidden) opens the image viewer on it
        View image = body.getChildAt(1);
        assertTrue(image instanceof ImageViewPlus);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens on index 0, the article's only image.
        assertEquals(0, viewer.getIntExtra(ImageViewActivity.EXTRA_SELECTED_IMAGE, -1));
        List<?> images = (List<?>) viewer.getSerializableExtra(ImageViewActivity.EXTRA_IMAGE_LINKS);
        assertEquals("https://news.example/files/image.png", ((LinkedImage) images.get(0)).getImgSrc());

        // the YouTube link: a thumbnail in place of the link
        ViewGroup video = (ViewGroup) ((ViewGroup) body.getChildAt(4)).getChildAt(0);
        // The video view sits two levels inside child 4, with the thumbnail as its first child.
        assertTrue(video.getChildAt(0) instanceof ImageViewPlus);
    }

    @Test
    public void neutralizeXmlNewShowsARowPerPart() {
        List<String> parts = new ArrayList<>();
        // ARTICLE followed by EMBED, parsed directly without rendering.
        for (XmlParentContent part : HtmlFixerNew.getAllTheTags(activity, ARTICLE + EMBED)) {
            if (part instanceof XmlStringContent) {
                parts.add("text: " + ((XmlStringContent) part).getXmlString().trim() + " " + ((XmlStringContent) part).getRefLinks());
            } else if (part instanceof XmlImageContent) {
                parts.add("image: " + ((XmlImageContent) part).getImage().getImgSrc());
            } else {
                // Anything that is neither text nor image is treated as a script part; any other
                // part type would fail the cast.
                parts.add("script: " + ((XmlScriptContent) part).getScriptContent());
            }
        }
        // Only parts 0 to 3 and 5 are checked by content; the rendered rows below cover all seven.
        assertEquals(7, parts.size());
        // The anchor is replaced by [-LINK-] in the text and kept whole in the part's link list.
        assertEquals("text: පළමු ඡේදය [-LINK-] අවසානය [<a href=\"https://news.example/post/3\">වැඩි විස්තර</a>]", parts.get(0));
        assertEquals("image: https://news.example/files/image.png", parts.get(1));
        assertEquals("text: දෙවන ඡේදය [-LINK-] සහ [-LINK-]. [https://news.example/post/4, https://news.example/post/5]",
                parts.get(2));
        // The bare watch link becomes an iframe script whose src is the address itself, unquoted.
        assertEquals("script: <iframe src=https://www.youtube.com/watch?v=abc123></iframe>", parts.get(3));
        // EMBED's iframe comes back wrapped in a centred div, with the paragraph's text before it
        // as part 4.
        assertEquals("script: <div align=\"center\"> <iframe src=\"https://www.youtube.com/embed/xyz789\"></iframe> </div>",
                parts.get(5));

        LinearLayout body = body();
        new NeutralizeXmlNew(activity, ARTICLE + EMBED, body).start();
        Wait.until(() -> body.getChildCount() > 0);
        // Child 0 of the body holds one row per part.
        ViewGroup rows = (ViewGroup) body.getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View text = rows.getChildAt(i).findViewById(R.id.txt_string_content);
            // A row with no string-content text view counts as an image row.
            shown.add(text != null ? text(text) : "image");
        }
        // each text row shows its own text once (the adapter leaves the link markers in), the videos image rows
        assertEquals(List.of("පළමු ඡේදය [-LINK-] අවසානය", "image", "දෙවන ඡේදය [-LINK-] සහ [-LINK-].", "image", "වීඩියෝව:",
                "image", ""), shown);
    }

    @Test
    public void htmlFixerMarksTheArticleAndKeepsItsLinks() {
        // EMBED comes first here, so its script marker leads the description.
        HtmlFixer.ViewContent content = HtmlFixer.getAllTheTags(activity, EMBED + ARTICLE);
        // Each paragraph ends with a blank line, and every link, image and script is replaced in
        // place by its marker.
        assertEquals("වීඩියෝව: [-SCRIPT-]\n\nපළමු ඡේදය [-LINK-] අවසානය\n\n[-IMAGE-]\n\nදෙවන ඡේදය [-LINK-] සහ [-LINK-].\n\n[-SCRIPT-]\n\n",
                content.getDescription());
        String embed = "<div align=\"center\"> <iframe src=\"https://www.youtube.com/embed/xyz789\"></iframe> </div>";
        // Scripts in document order: the centred embed first, then the iframe made from the watch
        // link.
        assertEquals(List.of(embed, "<iframe src=https://www.youtube.com/watch?v=abc123></iframe>"), content.getScripts());
        // The link list also takes the embed, then the anchor whole, then each bare address as
        // text.
        assertEquals(List.of(embed, "<a href=\"https://news.example/post/3\">වැඩි විස්තර</a>", "https://news.example/post/4",
                "https://news.example/post/5"), content.getRefLinks());
        assertEquals("https://news.example/files/image.png", content.getImagesInLink().get(0).getImgSrc());
    }

    @Test
    public void formattingIsMarkedAndRendered() {
        String html = "<p><b>ප්‍රධාන</b> &amp; <i>අනෙක්</i></p><ul><li>එක</li><li>දෙක</li></ul>";
        // Worked mapping: <b> and <i> become paired {-BOLD-} and {-ITALIC-} markers, &amp; turns
        // into &, and the list is wrapped in [-UN_BULLET-] with each item between [-BULLET-]
        // markers.
        assertEquals("{-BOLD-}ප්‍රධාන{-BOLD-} & {-ITALIC-}අනෙක්{-ITALIC-}\n\n"
                + "[-UN_BULLET-][-BULLET-]එක[-BULLET-][-BULLET-]දෙක[-BULLET-][-UN_BULLET-]",
                HtmlFixer.getAllTheTags(activity, html).getDescription());

        LinearLayout body = body();
        new NeutralizeXml(activity, html, body).start();
        Wait.until(() -> body.getChildCount() > 0);
        // The rendered first paragraph drops the markers and keeps bold and italic as StyleSpans.
        Spanned first = (Spanned) ((TextView) body.getChildAt(0)).getText();
        assertEquals("ප්‍රධාන & අනෙක්", first.toString().trim());
        List<String> styles = new ArrayList<>();
        for (StyleSpan span : first.getSpans(0, first.length(), StyleSpan.class)) {
            // Any style other than bold is reported as italic, which covers the two spans this
            // input makes.
            styles.add(first.subSequence(first.getSpanStart(span), first.getSpanEnd(span)) + ":"
                    + (span.getStyle() == Typeface.BOLD ? "bold" : "italic"));
        }
        assertEquals(List.of("ප්‍රධාන:bold", "අනෙක්:italic"), styles);
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < body.getChildCount(); i++) {
            rest.add(text(body.getChildAt(i)));
        }
        // Each list item renders as a bullet view followed by a view with its text.
        assertEquals(List.of("●", "එක", "●", "දෙක"), rest);
    }

    /** Parses off the main thread, so that a parse that never ends fails the test instead of hanging it. */
    private static <T> T within10s(Callable<T> parse) throws Exception {
        FutureTask<T> task = new FutureTask<>(parse);
        Thread thread = new Thread(task);
        // A daemon thread does not keep the JVM alive if the parse never ends.
        thread.setDaemon(true);
        thread.start();
        // Throws TimeoutException after ten seconds, which fails the test instead of waiting on
        // the stuck thread.
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void oddHtmlIsReadWithoutLosingText() throws Exception {
        // unclosed tags at the start and later, a relative link, styles without ';' or colour, a '>' then a lone '<'
        String html = "<b>පළමු <a href=\"/post/3\">වැඩි විස්තර</a> <li>එක<i>දෙක</i>"
                + "<p style=\"margin-left: 20px\">ඡේදය <mark style=\"color: red\">ලකුණ</mark> 5 > 3 < 4";
        // From the input: the unclosed <b> adds no bold marker, the <li> adds no bullet marker,
        // "margin-left: 20px" gives margin=20px with left align, a colour of red gives an empty
        // background value, and "5 > 3 < 4" stays as text.
        String marked = "පළමු [-LINK-] එක{-ITALIC-}දෙක{-ITALIC-}\n[-PARA margin=20px align=left -]ඡේදය "
                + "\n[-MARK background= -]ලකුණ 5 > 3 < 4";
        HtmlFixer.ViewContent content = within10s(() -> HtmlFixer.getAllTheTags(activity, html));
        assertEquals(marked, content.getDescription());
        // The relative href "/post/3" comes back as an empty href, while the link text is kept.
        assertEquals(List.of("<a href=\"\">වැඩි විස්තර</a>"), content.getRefLinks());

        // and a video link, then a page link: each text part once
        List<String> parts = new ArrayList<>();
        // Appends a watch link and then a page link after the odd HTML.
        for (XmlParentContent part : within10s(() -> HtmlFixerNew.getAllTheTags(activity, html
                + " https://www.youtube.com/watch?v=abc123 සහ https://news.example/post/4"))) {
            parts.add(part instanceof XmlStringContent ? ((XmlStringContent) part).getXmlString() + " "
                    + ((XmlStringContent) part).getRefLinks() : "script");
        }
        // The first text part is the whole marked text plus its link list; the watch link splits
        // off a script part, and the page link becomes a [-LINK-] in the last text part.
        assertEquals(List.of(marked + "  [<a href=\"\">වැඩි විස්තර</a>]", "script", " සහ [-LINK-] [https://news.example/post/4]"),
                parts);

        // a YouTube link of the /v/ form shows its thumbnail
        LinearLayout body = body();
        // A bare iframe whose src uses the /v/ path.
        new NeutralizeXml(activity, "<iframe src=\"https://www.youtube.com/v/abc123\"></iframe>", body).start();
        Wait.until(() -> body.getChildCount() > 0);
        // Same nesting as the video in the first test: child 0, its child 0, then the thumbnail.
        assertTrue(((ViewGroup) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof ImageViewPlus);
    }
}
