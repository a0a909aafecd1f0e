/*
 * Sends comments, likes and page views through AddPostComment, SetPostLike and SetPageViewCount to
 * the NewsServer from Wait.server(), then checks what the server counted and what the comment task
 * handed back. Each execute(...).get() blocks until that task's background work ends, while
 * comment replies arrive as Messages to a main-looper Handler that collects their Bundles in
 * received. The second test clears the active network and checks that nothing reaches the server
 * or the handler.
 */
package lk.bhasha.lakbima.si.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.Wait;
import lk.bhasha.stubs.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AddPostComment, SetPostLike and SetPageViewCount against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reply bundles in arrival order; the handler runs on the main looper, so entries appear only
     * when that looper processes its messages.
     */
    private final List<Bundle> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(msg.getData());
        }
    };

    @Test
    public void commentsLikesAndViewsReachTheServer() throws Exception {
        NewsServer server = Wait.server();

        // get() waits for each background step, so the second comment is stored after the first;
        // the replies still come later, hence the wait for two bundles.
        new AddPostComment(handler, context).execute("7", "3", "First comment").get();
        new AddPostComment(handler, context).execute("8", "3", "Second comment").get();
        Wait.until(() -> received.size() == 2);
        // the handler gets the post's comments, newest first, the new one among them
        List<String> comments = new ArrayList<>();
        // The second reply is read because it came after both comments were stored, so it lists
        // both.
        for (JsonElement comment : commentsOf(received.get(1))) {
            JsonObject object = comment.getAsJsonObject();
            comments.add(object.get("user").getAsString() + ": " + object.get("comment").getAsString()
                    + " @" + object.get("post").getAsInt());
        }
        assertEquals(List.of("8: Second comment @3", "7: First comment @3"), comments);

        // The first argument is the post: post 3 gets likes with 7 and 8 and post 4 with 7, giving
        // counts 2 and 1.
        new SetPostLike(context).execute("3", "7").get();
        new SetPostLike(context).execute("3", "8").get();
        new SetPostLike(context).execute("4", "7").get();
        assertEquals(2, server.likes(3));
        assertEquals(1, server.likes(4));

        // The post id goes to the constructor and execute takes no arguments; only post 5's count
        // rises, post 3's stays 0.
        new SetPageViewCount(5, context).execute().get();
        assertEquals(1, server.views(5));
        assertEquals(0, server.views(3));
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        NewsServer server = Wait.server();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new AddPostComment(handler, context).execute("7", "3", "A comment").get();
        new SetPostLike(context).execute("3", "7").get();
        new SetPageViewCount(3, context).execute().get();
        // Idling the main looper delivers any message the comment task could have posted, so an
        // empty list means none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        assertEquals(0, server.likes(3));
        assertEquals(0, server.views(3));
    }

    private static Iterable<JsonElement> commentsOf(Bundle data) {
        // The extra is a Serializable model; Gson turns it to JSON and back into a JsonObject so
        // its comments array can be read field by field.
        String json = new Gson().toJson(data.getSerializable(AddPostComment.EXTRA_COMMENT_KEY));
        return new Gson().fromJson(json, JsonObject.class).getAsJsonArray("comments");
    }
}
