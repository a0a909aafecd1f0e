/*
 * Holds one link read from a single HTML fragment: its visible text, target URL, title and a type
 * label. setLink fills these fields from the markup, while the constructors and setters let
 * callers build or adjust a link directly.
 */
package lk.bhasha.sdk.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link {

    private String title;
    private String url;
    private String text;
    /**
     * After setLink this is "youtube", "youtube_src", "script", "image" or "default".
     */
    private String type;

    /**
     * Reads desc in a fixed order in which later steps can override earlier ones, and returns
     * true. Example: an anchor with an href containing youtube.com, title "T" and content "Watch"
     * gives text "Watch", that href as url, title "T" and type "youtube".
     */
    public boolean setLink(String desc) {

        //getting text
        if (desc.length() >= desc.indexOf(">") + 1) {
            // Text lies between the first ">" and the next "<"; with no later "<", the whole desc
            // is taken as both text and url.
            String temp = desc.substring(desc.indexOf(">") + 1);
            if (temp.indexOf("<") != -1) {
                this.text = temp.substring(0, temp.indexOf("<"));
            } else {
                this.text = desc;
                this.url = desc;
            }
        }

        //getting href
        if ((desc.indexOf("href=\"") != -1 || desc.indexOf("href='") != -1)) {
            String quote = desc.indexOf("href=\"") != -1 ? "\"" : "'";
            // The length of "href=\"" serves both quote kinds, since both prefixes are six
            // characters long.
            String temp = desc.substring(desc.indexOf("href=" + quote) + "href=\"".length());
            this.url = temp.substring(0, temp.indexOf(quote));
            if (url.indexOf("youtube" + ".com") != -1) this.type = "youtube";
        }

        // getting src
        if ((desc.indexOf("src=\"") != -1 || desc.indexOf("src='") != -1)) {
            String quote = desc.indexOf("src=\"") != -1 ? "\"" : "'";
            String temp = desc.substring(desc.indexOf("src=" + quote) + "src=\"".length());
            temp = temp.substring(0, temp.indexOf(quote));
            // A url already set from the href or from desc above takes precedence over src.
            if (this.url == null) this.url = temp;
            if (temp.indexOf("youtube") != -1) this.type = "youtube_src";
        }

        // getting src
        if ((desc.indexOf("src=") != -1)) {
            // Repeats the src read for unquoted values, ending at a space or ">"; when url is
            // already set, only the type can still change here.
            String temp = desc.substring(desc.indexOf("src=") + "src=".length());
            if (temp.indexOf(" ") != -1) {
                temp = temp.substring(0, temp.indexOf(" "));
            } else if (temp.indexOf(">") != -1) {
                temp = temp.substring(0, temp.indexOf(">"));
            }
            if (this.url == null) this.url = temp;
            if (temp.indexOf("youtube") != -1) this.type = "youtube_src";
        }

        //getting title
        if ((desc.indexOf("title=\"") != -1) || desc.indexOf("title='") != -1) {
            String quote = desc.indexOf("title=\"") != -1 ? "\"" : "'";
            String temp = desc.substring(desc.indexOf("title=" + quote) + "title=\"".length());
            this.title = temp.substring(0, temp.indexOf(quote));
        }


        // A "<script " tag sets "script" over any earlier type, while an iframe does so only when
        // no type was found yet.
        if (desc.indexOf("<script ") != -1) {
            this.type = "script";
        }

        if (desc.indexOf("<iframe ") != -1) {
            if (this.type == null) this.type = "script";
        }


        // Falls back on a file extension anywhere in desc, ignoring case, so ".JPG" followed by a
        // word boundary gives "image".
        if (this.type == null) {
            Pattern pattern = Pattern.compile("\\.(jpg|png|gif|bmp|jpeg)\\b", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(desc);

            if (matcher.find()) {
                this.type = "image";
            } else {
                this.type = "default";
            }
        }

        Log.d("Bhahsha Puvath View", "link type " + this.type);
        return true;
    }

    public Link() {
    }

    public Link(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
