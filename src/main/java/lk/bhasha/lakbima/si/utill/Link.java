/*
 * Parses one HTML fragment, such as an anchor, img, script or iframe tag, into link details using
 * plain substring searches rather than an HTML parser. setLink fills text from the first tag body,
 * url from href or else src, title from a title attribute, and a type label that later checks may
 * overwrite; the second constructor and the setters set the same fields directly.
 */
package lk.bhasha.lakbima.si.utill;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link {

    private String url;
    private String type;
    private String text, title;

    public boolean setLink(String desc) {

        String ref = "href=\"";
        String ref_sub = "href='";
        // With no '>' in desc, indexOf gives -1, so the substring starts at 0 and the whole string
        // is scanned. The text between the first '>' and the next '<' becomes text, so <a
        // href="x">Hi</a> gives "Hi".
        if (desc.length() >= desc.indexOf(">") + 1) {
            String temp = desc.substring(desc.indexOf(">") + 1);

            if (temp.indexOf("<") != -1) {
                temp = temp.substring(0, temp.indexOf("<"));
                text = temp;
            } else {
                text = desc;
                url = text;
            }
        }

        if (desc.indexOf(ref) != -1 || desc.indexOf(ref_sub) != -1) {
            int pargEnd;
            pargEnd = desc.indexOf(ref);
            if (pargEnd == -1)
                pargEnd = desc.indexOf(ref_sub);
            // Both "href=\"" and "href='" are six characters long, so one length skips either
            // opener. The value ends at the first double quote, else at the first single quote, so
            // a closing quote must follow it.
            int size = ref.length();

            String temp = desc.substring(pargEnd + size);
            if (temp.indexOf("\"") != -1) {
                temp = temp.substring(0, temp.indexOf("\""));
            } else {
                temp = temp.substring(0, temp.indexOf("'"));
            }

            url = temp;

            if (temp.indexOf("youtube.com") != -1)
                type = "youtube";

        }
        ref = "src=\"";
        ref_sub = "src='";
        if (desc.indexOf(ref) != -1 || desc.indexOf(ref_sub) != -1) {
            int pargEnd;
            pargEnd = desc.indexOf(ref);
            if (pargEnd == -1)
                pargEnd = desc.indexOf(ref_sub);
            int size = ref.length();

            String temp = desc.substring(pargEnd + size);
            if (temp.indexOf("\"") != -1) {
                temp = temp.substring(0, temp.indexOf("\""));
            } else {
                temp = temp.substring(0, temp.indexOf("'"));
            }
            // href wins for url, so a quoted src fills url only when no href was found; a src
            // containing youtube still sets type to youtube_src.
            if (url == null)
                url = temp;
            if (temp.indexOf("youtube") != -1)
                type = "youtube_src";

        }
        ref = "src=";

        // This plain "src=" search also hits quoted values, whose cut would keep the quote. By
        // then the quoted step or href has already set url, so only unquoted values such as
        // src=v.jpg reach url; the value ends at the first space, else at '>'.
        if (desc.indexOf(ref) != -1) {
            int pargEnd;
            pargEnd = desc.indexOf(ref);
            int size = ref.length();

            String temp = desc.substring(pargEnd + size);

            if (temp.indexOf(" ") != -1) {
                temp = temp.substring(0, temp.indexOf(" "));
            } else if (temp.indexOf(">") != -1) {
                temp = temp.substring(0, temp.indexOf(">"));
            }
            if (url == null)
                url = temp;

            if (temp.indexOf("youtube") != -1)
                type = "youtube_src";

        }

        ref = "title=\"";
        ref_sub = "title='";

        if (desc.indexOf(ref) != -1 || desc.indexOf(ref_sub) != -1) {
            int pargEnd;
            pargEnd = desc.indexOf(ref);
            if (pargEnd == -1)
                pargEnd = desc.indexOf(ref_sub);
            int size = ref.length();

            String temp = desc.substring(pargEnd + size);
            if (temp.indexOf("\"") != -1)
                title = temp.substring(0, temp.indexOf("\""));
            else
                title = temp.substring(0, temp.indexOf("'"));

        }

        ref = "<script ";

        // A script tag overrides any type set above, while an iframe becomes script only when no
        // type is set yet, so a YouTube iframe keeps youtube_src.
        if (desc.indexOf(ref) != -1)
            type = "script";

        ref = "<iframe ";

        if (desc.indexOf(ref) != -1 && type == null)
            type = "script";

        // When no rule matched, an image extension followed by a word boundary anywhere in desc,
        // in any case (for example "a.PNG"), makes the type image.
        if (type == null) {
            Pattern p = Pattern.compile("\\.(jpg|png|gif|" + "bmp|jpeg)\\b", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(desc);
            if (m.find())
                type = "image";
            else
                type = "default";

        }

        Log.d("Sample Reader", "link type " + type);


        return true;
    }


    public Link() {
    }


    /**
     * Sets three fields directly; text stays null because only setLink fills it.
     */
    public Link(String title, String url, String type) {
        super();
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
