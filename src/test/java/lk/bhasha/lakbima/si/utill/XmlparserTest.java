/*
 * Writes a feed as UTF-8 to a temporary file and runs Xmlparser's doInBackground on its file URI,
 * then reads the parsed posts from the private field rss. An Atom feed checks that comments are
 * removed from titles, that CDATA content is kept, and that published and updated dates are
 * formatted. An RSS feed checks items that lack a title or a description.
 */
package lk.bhasha.lakbima.si.utill;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lk.bhasha.lakbima.si.model.NewsObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Xmlparser on feeds read from a file: the posts it makes of their entries and items. */
@RunWith(RobolectricTestRunner.class)
public class XmlparserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entriesAndItemsBecomePosts() throws Exception {
        String text = "ලංකාව".repeat(700); // Sinhala text over several 4096-byte reads
        List<NewsObject.Post> posts = parse("<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry>"
                + "<title>Lakbima <!-- breaking -->news today</title><published>2026-12-10T09:30:00+05:30</published>"
                + "<content>\n<![CDATA[<p>" + text + "</p>]]>\n</content></entry>"
                + "<entry><title>Second</title><updated>2026-12-10T04:00:00.250Z</updated><content>x</content></entry></feed>");
        // Both entries must give this same text: 09:30 at +05:30 and 04:00 UTC are one instant,
        // and the pattern has no fraction, so the .250 seconds is dropped.
        String time = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z").format(new Date(1796875200000L));
        assertEquals("Lakbima news today", posts.get(0).getTitle());
        // The CDATA markers are removed, but the newlines around the section stay in the content.
        assertEquals("\n<p>" + text + "</p>\n", posts.get(0).getContent());
        assertEquals(time, posts.get(0).getPublished());
        assertEquals(time, posts.get(1).getPublished());
        // RSS items without a date, one without a title (left out), one without a description
        posts = parse("<rss><channel><item><description>Text</description></item>"
                + "<item><title>Only a title</title></item></channel></rss>");
        // The item with no title is dropped, while the one with no description is kept, leaving
        // one post.
        assertEquals(1, posts.size());
        assertEquals("Only a title", posts.get(0).getTitle());
    }

    private List<NewsObject.Post> parse(String feed) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), feed.getBytes(StandardCharsets.UTF_8));
        Xmlparser parser = new Xmlparser(file.toURI().toString(), RuntimeEnvironment.getApplication(), null);
        // Calling doInBackground directly parses on the test thread, so the result is ready on
        // return.
        parser.doInBackground();
        // The parsed list is private, so it is read by reflection.
        return ReflectionHelpers.getField(parser, "rss");
    }
}
