package lk.bhasha.lakbima.si;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import lk.bhasha.stubs.server.NewsServer;

/** Posts a test makes, written to a data file that the stand-in server (the one of Wait.server()) answers from. */
public final class Posts {

    /**
     * All durations are in milliseconds, matching System.currentTimeMillis().
     */
    public static final long MINUTE = 60000L;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    private final JsonArray posts = new JsonArray();

    /** A post published ageMillis ago, in the data file's "yyyy-MM-dd HH:mm" of this JVM's time zone. */
    public Posts add(int id, int category, String title, String content, long ageMillis, boolean featured) {
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("category", category);
        post.addProperty("title", title);
        post.addProperty("content", content);
        // Every post gets the same thumbnail address.
        post.addProperty("thumb", "https://news.example/files/thumb.png");
        // Minute precision drops the seconds. For example, 3 * HOUR before 14:25:40 gives "11:25"
        // on that day.
        post.addProperty("published",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - ageMillis)));
        post.addProperty("featured", featured);
        posts.add(post);
        return this;
    }

    /** The "published" of the post with this id. */
    public String published(int id) {
        for (int i = 0; i < posts.size(); i++) {
            JsonObject post = posts.get(i).getAsJsonObject();
            if (post.get("id").getAsInt() == id) {
                return post.get("published").getAsString();
            }
        }
        // Asking for an id that was never added is a test mistake, so it throws.
        throw new IllegalArgumentException("no post " + id);
    }

    /** The stand-in server answering from these posts, its counters and comments cleared. */
    public NewsServer serve() {
        try {
            // Each serve() writes a new file, so earlier data files stay untouched. Each file is
            // removed when the JVM exits.
            File file = File.createTempFile("posts", ".json");
            file.deleteOnExit();
            Files.writeString(file.toPath(), new Gson().toJson(posts));
            return NewsServer.start(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
