/*
 * Turns an HTML description into plain text carrying bracketed marker tokens, plus side lists of
 * the links, embed snippets and images those markers stand for. getAllTheTags first decodes
 * entities and simple tags with convertHtmlToString. It then keeps taking the leftmost '<',
 * classifies it with getTagName and setTagObject, and either rewrites it in place or cuts out the
 * whole element and hands it to replaceWithCustomTag. Anchors, iframes, embeds, scripts and images
 * are collected into the returned ViewContent as they are met, and replaceDefaultLinks collects
 * bare URLs left in the final text last. Attributes are read and rewritten by plain string
 * searching, not by an HTML parser.
 */
package lk.bhasha.sdk.util;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;

/**
 * Holds only static helpers and constants, so each call keeps its state in locals and in the
 * ViewContent it builds.
 */
public class HtmlFixer {
    private static final String TAG = HtmlFixer.class.getSimpleName();

    /**
     * Format templates for markers that carry attribute values; each %s receives the raw extracted
     * text, so an attribute that is absent yields an empty slot such as "background= ".
     */
    private static final String MARK_PARAM_STRING = "[-MARK background=%s -]";
    private static final String FONT_PARAM_STRING = "[-FONT_PARA size=%s color=%s -]";
    private static final String PARAGRAPH_PARAM_STRING = "[-PARA margin=%s align=%s -]";

    /**
     * A bare .mp3 or YouTube URL found in plain text is wrapped between these two pieces to form
     * an iframe snippet, with the URL unquoted.
     */
    private static final String IFRAME_MP3_START = "<iframe src=";
    private static final String IFRAME_MP3_END = "></iframe>";
    /**
     * Produces a double-quoted integer for attribute values, e.g. 80 becomes "80" with the quotes
     * included.
     */
    private static final String QUOTES_INT = "\"%d\"";

    /**
     * Returns the cleaned text with markers in the description, plus the collected lists; on empty
     * input the lists stay empty and the description stays null because setDescription is never
     * reached.
     */
    public static ViewContent getAllTheTags(Context context, String desc) {
        String text = convertHtmlToString(desc);
        String otherTag = "";
        ViewContent viewContent = new ViewContent();
        String temp = "";

        if (text == null || text.isEmpty()) {
            Log.e(TAG, "No value for Description found to process in HTML fixer");
            return viewContent;
        }

        // Each pass rewrites the text at its leftmost '<' by replacing it with a marker, removing
        // it, or escaping it as [-LESSER-], so the loop ends once no raw '<' remains.
        while (text.contains("<") || text.indexOf("</") > 0) {


            // getTagName and setTagObject both work from the first '<', so the name and the chosen
            // TagObject always describe the same tag.
            String tagName = getTagName(text.indexOf("<"), text);
            TagObject tagObject = setTagObject(text, tagName);
            // setTagObject may already have rewritten the text (line breaks, paragraph and mark
            // markers, stripped unknown tags); those cases leave tag empty and the block below is
            // skipped.
            text = tagObject.desc;

            if (!tagObject.tag.equals("")) {
                int start = text.indexOf(tagObject.tagStart);
                int end;
                // Void tags such as <hr> and <img> have no closing tag, so the end is the tag's
                // own '>'. Example: for "<hr>" at start s, temp is "hr>..." and getFinishPoint
                // returns 3, so end is s+3, the index of '>', and content spans s to s+4.
                if (tagObject.tagEnd.equals(">")) {
                    temp = text.substring(start + 1);
                    end = getFinishPoint(temp) + start;
                } else
                    end = text.indexOf(tagObject.tagEnd);

                // Only a closing marker found after the opening one yields an element to extract;
                // otherwise the else branch drops the stray piece.
                if (end != -1 && start < end + tagObject.tagEnd.length()) {

                    String content = text.substring(start, end + tagObject.tagEnd.length());
                    if (content.contains("<img ") && content.contains("src")) {
                        readImage(viewContent, tagObject, content, otherTag);
                        otherTag = "";
                    }
                    content = validateRefLinks(content);

                    switch (tagName) {
                        case "<a":
                            content = content.replaceAll("&amp;", "&");
                            viewContent.addRefLink(content);
                            break;

                        case "<iframe":
                        case "<embed":
                        case "<script":
                            // The sized and centred embed markup is stored both as a script and as
                            // a ref link.
                            String script = setWebViewParams(content);
                            viewContent.addScript(script);
                            viewContent.addRefLink(script);
                            break;
                    }

                    text = replaceWithCustomTag(tagObject, text, text.substring(start, end + tagObject.tagEnd.length()), start, end);
                } else {
                    // With a closing marker that lies before the opening one, only the closing
                    // marker is cut. With none at all, the opening tag is cut up to its '>' and
                    // the inner text is kept, e.g. "x<b>bold" becomes "xbold".
                    if (end != -1) {
                        text = text.substring(0, end) + text.substring(end + tagObject.tagEnd.length());
                    } else {
                        temp = text.substring(start + 1);
                        text = text.substring(0, start);
                        if (temp.contains(">"))
                            text = text + temp.substring(temp.indexOf(">") + 1);
                    }
                }
            }
        }

        // A literal '<' is restored only after the loop, since restoring it earlier would make the
        // loop treat it as a tag again.
        while (text.contains("[-LESSER-]"))
            text = text.replace("[-LESSER-]", "<");

        text = text.replaceAll("Â", "");  //remove stray character U+00C2
        text = text.replaceAll("\uFFFC", ""); //remove object replacement character
        text = text.replaceAll("\t", "");

        // Runs of three or more newlines collapse to one blank line, and runs of spaces (only the
        // space character) to a single space.
        text = text.replaceAll("(\n){2,}", "\n\n");
        text = text.replaceAll("( )+", " ");

        // Bare URLs are matched only after all tags are gone, so their entries are appended after
        // every entry taken from tags.
        text = replaceDefaultLinks(context, text, viewContent);
        viewContent.setDescription(text);
        return viewContent;
    }

    /**
     * Image URL and link come from the src= and href= attributes of the whole element. A link to
     * YouTube, but not to its img.youtube host, is kept as a raw script and ref link and the
     * marker is left unchanged; any other image gets its size and the [-IMAGE-] marker.
     */
    private static void readImage(ViewContent viewContent, TagObject tagObject, String content, String otherTag) {
        LinkedImage img;
        img = new LinkedImage(getSrcLink(content), getHrefLink(content));
        if (img.getImgHref().contains("youtube") && !img.getImgHref().contains("img.youtube")) {
            viewContent.addScript(content);
            viewContent.addRefLink(content);
        } else {
            // A missing or non-numeric height or width falls back to 300 through getIntValue.
            img.setHeight(getIntValue(getTagVariableValue(content, "height=")));
            img.setWidth(getIntValue(getTagVariableValue(content, "width=")));
            viewContent.addImageInLink(img);
            tagObject.tag = "[-IMAGE-]";
        }
        tagObject.tag = otherTag + tagObject.tag;
    }

    /**
     * Chooses, from the tag name, either the open/close strings and marker for an element to
     * extract later, or rewrites desc directly and leaves tag empty. The first branch requires a
     * '>' somewhere after the first '<'.
     */
    private static TagObject setTagObject(String desc, String tagName) {
        TagObject obj = new TagObject();
        obj.desc = desc;

        if (desc.contains("<") && desc.indexOf(">", desc.indexOf("<")) != -1) {
            String temp;
            switch (tagName) {
                case "<strong>":
                case "<b>":
                case "<B>":
                    switch (tagName) {
                        case "<strong>":
                            obj.tagStart = "<strong>";
                            obj.tagEnd = "</strong>";
                            obj.tag = "{-BOLD-}";
                            break;
                        case "<b>":
                            obj.tagStart = "<b>";
                            obj.tagEnd = "</b>";
                            obj.tag = "{-BOLD-}";
                            break;
                        default:
                            obj.tagStart = "<B>";
                            obj.tagEnd = "</B>";
                            obj.tag = "{-BOLD-}";
                            break;
                    }
                    break;

                case "<ul>":
                    obj.tagStart = "<ul>";
                    obj.tagEnd = "</ul>";
                    obj.tag = "[-UN_BULLET-]";
                    break;

                case "<ol>":
                    obj.tagStart = "<ol>";
                    obj.tagEnd = "</ol>";
                    obj.tag = "[-ORD_BULLET-]";
                    break;

                case "<li>":
                    obj.tagStart = "<li>";
                    obj.tagEnd = "</li>";
                    obj.tag = "[-BULLET-]";
                    break;

                case "<i>":
                    obj.tagStart = "<i>";
                    obj.tagEnd = "</i>";
                    obj.tag = "{-ITALIC-}";
                    break;

                case "<u>":
                    obj.tagStart = "<u>";
                    obj.tagEnd = "</u>";
                    obj.tag = "{-UNDERLINE-}";
                    break;

                case "<strike>":
                    obj.tagStart = "<strike>";
                    obj.tagEnd = "</strike>";
                    obj.tag = "{-STRIKE-}";
                    break;

                case "<font":
                    obj.tagStart = "<font";
                    obj.tagEnd = "</font>";
                    obj.tag = "[-FONT-]";
                    break;

                case "<hr>":
                    obj.tagStart = "<hr>";
                    obj.tagEnd = ">";
                    obj.tag = "[-LINE-]";
                    break;

                case "<img":
                    obj.tagStart = "<img ";
                    obj.tagEnd = ">";
                    obj.tag = "[-IMAGE-]";
                    break;

                case "<a":
                    obj.tagStart = "<a ";
                    obj.tagEnd = "</a>";
                    obj.tag = "[-LINK-]";
                    break;

                case "<script":
                    obj.tagStart = "<script ";
                    obj.tagEnd = "</script>";
                    obj.tag = "[-SCRIPT-]";
                    break;

                case "<embed":
                    obj.tagStart = "<embed ";
                    obj.tagEnd = "</embed>";
                    obj.tag = "[-SCRIPT-]";
                    break;

                case "<iframe":
                    obj.tagStart = "<iframe ";
                    obj.tagEnd = "</iframe>";
                    obj.tag = "[-SCRIPT-]";
                    break;

                // Puts a newline before the <br...> tag and then removes the tag itself, up to its
                // first '>'.
                case "<br":
                    temp = desc.substring(desc.indexOf("<"));
                    desc = desc.substring(0, desc.indexOf("<")) + "\n" + temp;
                    temp = temp.substring(0, temp.indexOf(">") + 1);
                    obj.desc = removeString(desc, temp);
                    break;

                case "</p>":
                    obj.desc = replace(desc, "</p>", "{-PARA-}");
                    break;

                // Puts a newline before the paragraph tag and swaps the tag for a [-PARA ...]
                // marker holding its margin and alignment; the </p> case marks paragraph ends with
                // {-PARA-}.
                case "<p":
                case "<p>":
                    temp = desc.substring(desc.indexOf("<"));
                    desc = desc.substring(0, desc.indexOf("<")) + "\n" + temp;
                    temp = temp.substring(0, temp.indexOf(">") + 1);
                    obj.desc = replace(desc, temp, readParagraphParams(temp));
                    break;


                case "<mark":
                    temp = desc.substring(desc.indexOf("<"));
                    desc = desc.substring(0, desc.indexOf("<")) + "\n" + temp;
                    temp = temp.substring(0, temp.indexOf(">") + 1);
                    obj.desc = replace(desc, temp, readMarkParams(temp));
                    break;


                // Any tag not listed above, closing tags included, is removed from the first '<'
                // through the next '>' and its inner text is kept.
                default:
                    temp = desc.substring(desc.indexOf("<"));
                    temp = temp.substring(0, temp.indexOf(">") + 1);
                    obj.desc = removeString(desc, temp);
            }

        } else {
            // A '<' with no later '>' cannot start a tag, so it is escaped as [-LESSER-] and
            // turned back into '<' after the loop.
            String temp = desc.substring(desc.indexOf("<"));
            obj.desc = desc.substring(0, desc.indexOf("<")) +
                    "[-LESSER-]" + temp.substring(1);
        }
        return obj;
    }


    /**
     * Example: <p style="margin-left: 20px;" align="center"> gives "[-PARA margin=20px
     * align=center -]". A style without margin-left is passed through whole, and align defaults to
     * left.
     */
    private static String readParagraphParams(String source) {
        String style = "";
        if (source.contains("style")) {
            style = getTagVariableValue(source, "style=");

            if (style.contains("margin-left"))
                style = getStyleVariableValue(style, "margin-left");
        }

        String align = "left";
        if (source.contains("align="))
            align = getTagVariableValue(source, "align=");

        return String.format(Locale.getDefault(), PARAGRAPH_PARAM_STRING, style, align);
    }

    /**
     * Example: <mark style="background-color: yellow"> gives "[-MARK background=yellow -]";
     * without that property the value is empty.
     */
    private static String readMarkParams(String source) {
        String style = getTagVariableValue(source, "style=");
        style = getStyleVariableValue(style, "background-color");

        return String.format(Locale.getDefault(), MARK_PARAM_STRING, style);
    }

    /**
     * Paired formatting tags are swapped for the same marker on both sides of their inner text,
     * e.g. "<b>hi</b>" becomes "{-BOLD-}hi{-BOLD-}". Other markers replace the first occurrence of
     * the whole element.
     */
    private static String replaceWithCustomTag(TagObject object, String desc, String content, int start, int end) {
        switch (object.tag) {
            case "{-BOLD-}":
            case "{-ITALIC-}":
            case "{-UNDERLINE-}":
            case "{-STRIKE-}":
            case "[-UN_BULLET-]":
            case "[-ORD_BULLET-]":
            case "[-BULLET-]":
                // tagStart equals the whole opening tag for these cases, so skipping its length
                // lands exactly on the inner text.
                desc = desc.substring(0, start) + object.tag + desc.substring(start + object.tagStart.length(), end) + object.tag + desc.substring(end + object.tagEnd.length());
                break;
            case "[-FONT-]":
                // The <font ...> opening tag has attributes of varying length, so its full text is
                // measured here. Example: <font size="3" color="red">x</font> becomes
                // "[-FONT-][-FONT_PARA size=3 color=red -]x[-FONT-]".
                String tagName = getTag(content);
                int startTag = start + tagName.length();
                desc = desc.substring(0, start) + object.tag +
                        String.format(Locale.getDefault(), FONT_PARAM_STRING, getTagVariableValue(content, "size="),
                                getTagVariableValue(content, "color=")) + desc.substring(startTag, end) +
                        object.tag + desc.substring(end + object.tagEnd.length());
                break;

            default:
                desc = replace(desc, content, object.tag);
                break;
        }
        return desc;
    }

    /**
     * Prefixes a centred div, then sets every width, height and frameborder attribute it finds to
     * "80", "55" (880/16) and "0"; attributes that are absent are not added.
     */
    private static String setWebViewParams(String source) {
        int width = 80;
        int height = 880 / 16;

        source = "<div align=\"center\"> " + source;
        source = setTagVariableValue(source, "width", String.format(Locale.getDefault(), QUOTES_INT, width));
        source = setTagVariableValue(source, "height", String.format(Locale.getDefault(), QUOTES_INT, height));
        source = setTagVariableValue(source, "frameborder", String.format(Locale.getDefault(), QUOTES_INT, 0));
        source = source + " </div>";
        return source;
    }

    /**
     * Replaces only the first occurrence and returns null when oldString is absent, so callers
     * must pass a string known to be present.
     */
    private static String replace(String source, String oldString, String newString) {
        int ind = source.indexOf(oldString);
        int size = oldString.length();
        if (ind != -1) {
            source = source.substring(0, ind) + newString + source.substring(ind + size);
        } else {
            source = null;

        }
        return source;
    }

    /**
     * Checks only the first href="..." value with URLUtil.isValidUrl. One that fails is emptied,
     * e.g. href="page.html" becomes href="", and the rest of the element is kept.
     */
    private static String validateRefLinks(String desc) {
        String token = "href=\"";
        if (desc.contains(token)) {
            String checkLink = desc.substring(desc.indexOf(token) + token.length());
            if (!URLUtil.isValidUrl(checkLink.substring(0, checkLink.indexOf("\"")))) {
                checkLink = desc.substring(desc.indexOf(token) + token.length());
                checkLink = checkLink.substring(checkLink.indexOf("\"") + 1);
                desc = desc.substring(0, desc.indexOf(token) + token.length());
                desc = desc + "\"" + checkLink;
            }
        }
        return desc;
    }

    private static String getHrefLink(String link) {
        return getTagVariableValue(link, "href=");
    }

    private static String getSrcLink(String link) {
        return getTagVariableValue(link, "src=");
    }

    /**
     * Picks the quoting style by looking for a double quote, then a single quote, after the name.
     * An unquoted value runs to the next space, and an absent attribute yields an empty string.
     */
    private static String getTagVariableValue(String link, String variable) {
        String temp;
        if (link.contains(variable + "\"")) {
            temp = getValueInsideQuotes(link, "\"", variable);
        } else if (link.contains(variable + "'")) {
            temp = getValueInsideQuotes(link, "'", variable);
        } else {
            temp = getValueInsideQuotes(link, "", variable);
        }
        return temp;
    }

    /**
     * Skips one character after the property name (the colon), cuts at the next ';' and trims.
     * Example: "background-color: red; x" gives "red"; an absent property gives an empty string.
     */
    private static String getStyleVariableValue(String link, String variable) {
        if (!link.contains(variable)) return "";
        String temp = link.substring(link.indexOf(variable) + variable.length() + 1);
        if (temp.contains(";")) temp = temp.substring(0, temp.indexOf(";"));
        return temp.trim();
    }


    /**
     * 300 is the fallback for any value Integer.parseInt rejects, including the empty string
     * returned for a missing attribute.
     */
    private static int getIntValue(String tagVariableValue) {
        int value = 300;
        try {
            value = Integer.parseInt(tagVariableValue);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * When the value is unquoted, a space is used as its end delimiter; if no delimiter follows,
     * everything after the name is returned.
     */
    private static String getValueInsideQuotes(String link, String tag, String variable) {
        String s = "";
        if (link.contains(variable)) {
            s = link.substring(link.indexOf(variable + tag) + (variable + tag).length());
            if (tag.equals("")) tag = " ";
            if (s.contains(tag)) s = s.substring(0, s.indexOf(tag));
        }
        return s;
    }

    /**
     * Rewrites every occurrence of the attribute, resuming the search just past the last one
     * rewritten. Example: with width and "\"80\"", width="560" height=... becomes width="80"
     * height=....
     */
    private static String setTagVariableValue(String link, String variable, String value) {
        String temp = link;
        int index = 0;
        while (temp.length() > index) {
            if (temp.indexOf(variable + "\"", index) != -1) {
                temp = setValueInsideQuotes(temp, "\"", variable, value, index);
                index = temp.indexOf(variable + "\"") + variable.length() + 1;
            } else if (temp.indexOf(variable + "'", index) != -1) {
                temp = setValueInsideQuotes(temp, "'", variable, value, index);
                index = temp.indexOf(variable + "'") + variable.length() + 1;
            } else if (temp.indexOf(variable, index) != -1) {
                temp = setValueInsideQuotes(temp, "", variable, value, index);
                index = temp.indexOf("" + variable, index) + variable.length();
            } else {
                break;
            }
        }
        return temp;
    }

    /**
     * The cut keeps one character after name plus quote (the '=' in the unquoted case) and
     * replaces the old value up to the next delimiter. If no delimiter follows, the text is
     * returned unchanged.
     */
    private static String setValueInsideQuotes(String link, String tag, String variable, String value, int from) {

        if (link.contains(variable)) {
            String startString = link.substring(0, link.indexOf(variable + tag, from) + (variable + tag).length() + 1);
            String temp = link.substring(link.indexOf(variable + tag, from) + (variable + tag).length());
            if (tag.equals("")) tag = " ";
            if (temp.contains(tag)) {
                link = startString + value + temp.substring(temp.indexOf(tag));
            }
        }
        return link;
    }

    /**
     * Called with text that begins just after a tag's '<'. In the usual case, where no '<' appears
     * before the first '>', it returns the index one past that '>', which the caller turns into
     * the absolute index of the '>'.
     */
    private static int getFinishPoint(String source) {
        int startPoint = 0;
        int pos = source.indexOf(">") + 1;
        String sub = source.substring(startPoint, pos);
        while (sub.indexOf("<", startPoint) != -1) {
            startPoint = source.indexOf(">") + 1;
            pos = source.indexOf(">", startPoint);
            sub = source.substring(startPoint, pos);
        }
        return pos;
    }

    /**
     * The URL pattern is read from a string resource. Each match is replaced by a marker and the
     * matcher is rebuilt on the new text, so the search restarts from the beginning until nothing
     * matches. Matches containing .mp3 or youtube become iframe scripts and the rest become ref
     * links.
     */
    private static String replaceDefaultLinks(Context context, String desc, ViewContent viewContent) {

        String linkRegex = context.getString(R.string.link_pattern);
        Pattern pattern = Pattern.compile(linkRegex);
        Matcher matcher = pattern.matcher(desc);

        while (matcher.find()) {
            String default_url = matcher.group(0);
            String temp;
            if (default_url.contains(".mp3") || default_url.contains("youtube")) {
                String script = addIframeCode(default_url);
                viewContent.addScript(script);
                temp = replace(desc, default_url, "[-SCRIPT-]");
            } else {
                viewContent.addRefLink(default_url);
                temp = replace(desc, default_url, "[-LINK-]");
            }
            desc = temp;
            matcher = pattern.matcher(desc);
        }
        return desc;
    }

    private static String addIframeCode(String default_url) {
        return IFRAME_MP3_START + default_url + IFRAME_MP3_END;
    }

    /**
     * Returns "<br" for any br form and, for tags with attributes, the text up to the first space
     * (e.g. "<img"). A bare tag keeps its '>' (e.g. "<b>"), and with no '>' the whole remainder is
     * returned.
     */
    private static String getTagName(int index, String desc) {
        String s = desc.substring(index);
        if (s.contains(">")) {
            String temp = s.substring(0, s.indexOf(">"));
            if (temp.indexOf("<br") == 0) {
                s = "<br";
            } else if (temp.contains(" "))
                s = temp.substring(0, temp.indexOf(" "));
            else {
                if (s.contains(" ")) s = s.substring(0, s.indexOf(" "));
                if (s.contains(">")) s = s.substring(0, s.indexOf(">") + 1);
            }
        }
        return s;
    }

    private static String getTag(String content) {
        if (content.contains("<")) {
            String temp = content.substring(content.indexOf("<"));
            if (temp.contains(">")) {
                return temp.substring(0, temp.indexOf(">") + 1);
            }
        }
        return "";
    }

    /**
     * Decodes a few entities and rewrites only exact lowercase, attribute-free forms of br, p, div
     * and span. &amp; is decoded last, so "&amp;lt;" ends as "&lt;" rather than "<".
     */
    public static String convertHtmlToString(String htmlString) {
        String noHTMLString = htmlString;

        noHTMLString = noHTMLString.replaceAll("&quot;", "\"");
        noHTMLString = noHTMLString.replaceAll("&apos;", "'");
        noHTMLString = noHTMLString.replaceAll("&lt;", "<");
        noHTMLString = noHTMLString.replaceAll("&gt;", ">");
        noHTMLString = noHTMLString.replaceAll("&gt;", ">");
        noHTMLString = noHTMLString.replaceAll("&nbsp;", " ");
        noHTMLString = noHTMLString.replaceAll("&zwj;&zwj;", "\u200D");
        noHTMLString = noHTMLString.replaceAll("&zwj;", "\u200D");
        noHTMLString = noHTMLString.replaceAll("&amp;", "&");

        noHTMLString = noHTMLString.replaceAll("<br>", "\n");
        noHTMLString = noHTMLString.replaceAll("<br/>", "\n");
        noHTMLString = noHTMLString.replaceAll("<br />", "\n");
        noHTMLString = noHTMLString.replaceAll("</br>", "\n");

        noHTMLString = noHTMLString.replaceAll("<p>", "");
        noHTMLString = noHTMLString.replaceAll("</p>", "\n\n");

        noHTMLString = noHTMLString.replaceAll("<div>", "\n");
        noHTMLString = noHTMLString.replaceAll("</div>", "\n");
        noHTMLString = noHTMLString.replaceAll("<span>", "");
        noHTMLString = noHTMLString.replaceAll("</span>", "");

        return noHTMLString;
    }

    /**
     * Removes only the first occurrence; a source without the string is returned unchanged.
     */
    private static String removeString(String source, String removeString) {
        if (source.contains(removeString)) {
            int index = source.indexOf(removeString);
            if (index != -1) {
                source = source.substring(0, index) + source.substring(index + removeString.length());
            }
        }
        return source;
    }

    /**
     * Per-tag work record: tag is the marker to write (empty means setTagObject already handled
     * the text), tagStart and tagEnd locate the element, and desc carries the possibly rewritten
     * text back to the loop.
     */
    private static class TagObject {
        String tag = "";
        String tagStart;
        String tagEnd;
        String desc;
    }

    /**
     * Result of getAllTheTags: the marked-up description and, for the tag pass, lists filled in
     * the order elements are met.
     */
    public static class ViewContent {
        private String description;
        private ArrayList<String> refLinks = new ArrayList<>();
        private ArrayList<String> scripts = new ArrayList<>();
        private ArrayList<LinkedImage> imagesInLink = new ArrayList<>();

        /**
         * Replaces the list reference itself; later additions go to the list passed in.
         */
        public void setRefLinks(ArrayList<String> refLinks) {
            this.refLinks = refLinks;
        }

        public ArrayList<String> getRefLinks() {
            return refLinks;
        }

        public void addRefLink(String refLink) {
            refLinks.add(refLink);
        }

        public ArrayList<String> getScripts() {
            return scripts;
        }

        public void addScript(String script) {
            scripts.add(script);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public ArrayList<LinkedImage> getImagesInLink() {
            return imagesInLink;
        }

        public void addImageInLink(LinkedImage imageInLink) {
            this.imagesInLink.add(imageInLink);
        }
    }
}
