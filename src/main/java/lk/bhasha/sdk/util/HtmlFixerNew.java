/*
 * Turns an HTML description into an ordered list of content chunks: text carrying custom bracket
 * markers, images, and embedded scripts. getAllTheTags first decodes entities and simple tags with
 * convertHtmlToString, then repeatedly takes the first "<", names it with getTagName and
 * classifies it with setTagObject, and either rewrites it in place or cuts out the whole element.
 * Images, scripts, iframes and embeds flush the text gathered so far through addToList and become
 * their own chunks, while formatting tags are swapped for markers such as {-BOLD-} that stay
 * inside the text. The leftover text is then cleaned and added as the last chunk, and
 * replaceDefaultLinks splits or marks bare URLs using a pattern from the app's string resources.
 */
package lk.bhasha.sdk.util;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.sdk.model.XmlImageContent;
import lk.bhasha.sdk.model.XmlParentContent;
import lk.bhasha.sdk.model.XmlScriptContent;
import lk.bhasha.sdk.model.XmlStringContent;

/**
 * Splits HTML descriptions into xml content chunks with custom markup tags.
 */

public class HtmlFixerNew {

    private static final String TAG = HtmlFixerNew.class.getSimpleName();

    /**
     * Wraps a bare media URL found by replaceDefaultLinks; the src value is left unquoted.
     */
    private static final String IFRAME_MP3_START = "<iframe src=";
    private static final String IFRAME_MP3_END = "></iframe>";
    /**
     * Marker formats whose %s slots take attribute or style values read from the source tag; a
     * missing value leaves the slot empty.
     */
    private static final String MARK_PARAM_STRING = "[-MARK background=%s -]";
    private static final String FONT_PARAM_STRING = "[-FONT_PARA size=%s color=%s -]";
    private static final String PARAGRAPH_PARAM_STRING = "[-PARA margin=%s align=%s -]";
    /**
     * Renders an integer as a double-quoted attribute value, so 55 becomes "55".
     */
    private static final String QUOTES_INT = "\"%d\"";


    /**
     * This method is used to divide HTML string into chunks of xml components.
     *
     * This list contains XmlImageContent, XmlScriptContent and XmlStringContent
     *
     * @return <code>List<XmlParentContent></code> List of XML Contents
     **/
    public static List<XmlParentContent> getAllTheTags(Context context, String desc) {
        // Entities and attribute-free block tags are resolved first, so the loop below only meets
        // tags that need parsing; for example "<p>" is already gone and "</p>" is already a blank
        // line.
        String text = convertHtmlToString(desc);

        List<XmlParentContent> xmlContents = new ArrayList<>();

        String tempDesc;
        // Prepended to the tag name by readImage; the shown code only ever assigns it the empty
        // string.
        String tempType = "";



        if (text != null && !text.isEmpty()) {

            // Collects the text and reference link of the chunk being built; it is replaced by a
            // fresh object each time addToList flushes it.
            XmlStringContent stringContent = new XmlStringContent();

            // Each pass handles the first "<": setTagObject either rewrites it directly (line
            // breaks, paragraphs, marks, unknown tags, or a lone "<" masked as [-LESSER-]) or
            // returns a tag whose whole element is cut out below. The loop ends once no "<"
            // remains.
            while (text.contains("<") || text.indexOf("</") > 0) {
                TagObject object = setTagObject(text, getTagName(text.indexOf("<"), text));
                text = object.desc;

                // An empty tag means setTagObject already rewrote the text, so the next pass
                // starts on the new text.
                if (!object.tag.equals("")) {
                    int tagStartIndex = text.indexOf(object.tagStart);
                    // For a self-closing tag (tagEnd ">") the end is the first ">" after the
                    // opening; otherwise it is the first occurrence of the closing tag anywhere in
                    // the text, or -1.
                    int tagEndIndex = getEndOfTagPos(object, text, tagStartIndex);

                    // Taken when a closing tag exists after the opening. tempDesc is then the
                    // whole element with both tags, e.g. "<b>x</b>" out of "a<b>x</b>c".
                    if (tagEndIndex != -1 && tagStartIndex < object.tagEnd.length() + tagEndIndex) {
                        tempDesc = text.substring(tagStartIndex, object.tagEnd.length() + tagEndIndex);

                        // Text before the element; it is only kept if this element flushes the
                        // chunk, and otherwise is overwritten later by a longer prefix or by the
                        // final text.
                        stringContent.setXmlString(text.substring(0, tagStartIndex));

                        // Image elements become their own chunk; clearing object.tag afterwards
                        // sends replaceWithCustomTag to its default branch, which deletes the img
                        // markup from the text.
                        if (tempDesc.contains("<img ") && tempDesc.contains("src")) {
                            stringContent = addToList(xmlContents, readImage(object, tempDesc, tempType), stringContent);
                            // Drops the prefix just flushed so it is not emitted again. The old
                            // indexes are not reused after this, because an empty tag takes the
                            // default branch, which finds tempDesc by content.
                            text = text.substring(text.indexOf(tempDesc));
                            object.tag = "";
                            tempType = "";
                        }

                        // An href that URLUtil rejects is blanked before the element is stored as
                        // a script or link.
                        String refLink = validateRefLinks(tempDesc);

                        switch (object.tag) {
                            case "[-SCRIPT-]":
                                // Scripts, iframes and embeds are resized and centered by
                                // setWebViewParams, emitted as a chunk after the flushed text, and
                                // then deleted from the text in the same way as images.
                                stringContent = addToList(xmlContents, new XmlScriptContent().setScriptContent(setWebViewParams(refLink)), stringContent);
                                text = text.substring(text.indexOf(tempDesc));
                                object.tag = "";
                                break;

                            case "[-LINK-]":
                                // The anchor itself becomes a [-LINK-] marker through the default
                                // replacement below; its markup goes on the chunk being built,
                                // with &amp; unescaped.
                                stringContent.setRefLinks(refLink.replaceAll("&amp;", "&"));
                                break;
                        }

                        text = replaceWithCustomTag(object, text, tempDesc, tagStartIndex, tagEndIndex);

                    } else if (tagEndIndex != -1) {
                        // A closing tag found before its opening is removed on its own and the
                        // loop tries again.
                        text = text.substring(0, tagEndIndex) + text.substring(tagEndIndex + object.tagEnd.length());

                    } else {
                        // No closing tag: only the opening tag, from "<" through its first ">", is
                        // removed and the inner text is kept; if no ">" follows, everything from
                        // "<" on is dropped.
                        String temp = text.substring(tagStartIndex + 1);
                        text = text.substring(0, tagStartIndex);
                        if (temp.contains(">"))
                            text += temp.substring(temp.indexOf(">") + 1);
                    }

                }
            }

            // Restores the lone "<" characters that setTagObject masked so the loop could finish.
            while (text.contains("[-LESSER-]")) {
                text = text.replace("[-LESSER-]", "<");
            }

            // Removes stray "Â" characters, object replacement characters and tabs, reduces any
            // run of two or more newlines to exactly one blank line, and squeezes repeated spaces.
            text = text.replaceAll("Â", "");
            text = text.replaceAll("\ufffc", "");
            text = text.replaceAll("\t", "");
            text = text.replaceAll("(\n){2,}", "\n\n");
            text = text.replaceAll("( )+", " ");

            stringContent.setXmlString(text);
            // The last chunk holds whatever text follows the final cut-out element.
            xmlContents.add(new XmlStringContent(stringContent));

            // Bare URLs are handled only after all chunks exist, because a media URL can split one
            // text chunk into three.
            xmlContents = replaceDefaultLinks(context, xmlContents);


        } else {
            Log.e(TAG, "No value for Description found to process in HTML fixer");
        }

        return xmlContents;
    }

    /**
     * Appends the current text chunk and then the new content, and returns a fresh empty chunk;
     * callers assign the result back so later text goes into a new chunk.
     */
    private static XmlStringContent addToList(List<XmlParentContent> xmlContents, XmlParentContent content, XmlStringContent stringContent) {
        xmlContents.add(new XmlStringContent(stringContent));
        xmlContents.add(content);
        stringContent = new XmlStringContent();
        return stringContent;
    }

    /**
     * Returns where tagEnd starts, or -1 when a paired closing tag is absent. Example: for "<img
     * src=x>" at index s, getFinishPoint sees "img src=x>" and returns 10, so the end is s+10 and,
     * with tagEnd one character long, the element spans s to s+11.
     */
    private static int getEndOfTagPos(TagObject object, String text, int tagStartIndex) {
        int tagEndIndex;
        if (object.tagEnd.equals(">")) {
            String temp = text.substring(tagStartIndex + 1);
            tagEndIndex = tagStartIndex + getFinishPoint(temp);
        } else {
            tagEndIndex = text.indexOf(object.tagEnd);
        }
        return tagEndIndex;
    }

    /**
     * Reads an img tag into an image content, or into a script content when it links to a youtube video
     */
    private static XmlParentContent readImage(TagObject object, String tempDesc, String tempType) {
        // Both attributes may use any quoting style that getTagVariableValue reads; a missing one
        // yields an empty string.
        LinkedImage image = new LinkedImage(getSrcLink(tempDesc), getHrefLink(tempDesc));
        XmlParentContent content;
        // When the element's href mentions youtube, as for an anchor wrapping an img, but is not a
        // thumbnail from img.youtube, the raw markup becomes a script chunk instead of an image.
        if (image.getImgHref().contains("youtube") && !image.getImgHref().contains("img.youtube")) {
            content = new XmlScriptContent().setScriptContent(tempDesc);
        } else {
            // A missing or non-numeric height or width falls back to 300 through getIntValue.
            image.setHeight(getIntValue(getTagVariableValue(tempDesc, "height=")));
            image.setWidth(getIntValue(getTagVariableValue(tempDesc, "width=")));
            object.tag = "[-IMAGE-]";
            content = new XmlImageContent().setImage(image);
        }
        object.tag = tempType + object.tag;
        return content;
    }

    /**
     * Paired formatting and list tags keep their inner text between two copies of the marker:
     * "a<b>x</b>c" with start 1 and end 5 becomes "a{-BOLD-}x{-BOLD-}c". Other tags, including the
     * empty one, replace the whole element with the marker.
     */
    private static String replaceWithCustomTag(TagObject object, String text, String tempDesc, int tagStartIndex, int tagEndIndex) {
        String result;
        switch (object.tag) {
            case "{-BOLD-}":
            case "[-ORD_BULLET-]":
            case "[-BULLET-]":
            case "[-UN_BULLET-]":
            case "{-ITALIC-}":
            case "{-UNDERLINE-}":
            case "{-STRIKE-}":
                result = text.substring(0, tagStartIndex)
                        + object.tag
                        + text.substring(tagStartIndex + object.tagStart.length(), tagEndIndex) + object.tag
                        + text.substring(tagEndIndex + object.tagEnd.length());
                break;
            case "[-FONT-]":
                // The full opening tag, attributes included, is skipped so only inner text sits
                // between the markers; its size and color go into a [-FONT_PARA ...-] marker right
                // after the first [-FONT-].
                String tag = getTag(tempDesc);
                tagStartIndex = tagStartIndex + tag.length();
                result = text.substring(0, tagStartIndex - tag.length())
                        + object.tag
                        + String.format(Locale.getDefault(), FONT_PARAM_STRING, getTagVariableValue(tempDesc, "size="), getTagVariableValue(tempDesc, "color="))
                        + text.substring(tagStartIndex, tagEndIndex)
                        + object.tag
                        + text.substring(tagEndIndex + object.tagEnd.length());
                break;
            default:
                // Used for links, horizontal lines, and the emptied image and script tags.
                result = replace(text, tempDesc, object.tag);
                break;
        }
        return result;
    }

    /**
     * Convert html tags into General string
     *
     * @param desc HTML String
     * @return String of General style
     */
    public static String convertHtmlToString(String desc) {
        // Order matters: &amp; is decoded after the other entities, so "&amp;lt;" ends as the
        // literal text "&lt;" rather than "<". A doubled &zwj; collapses to one joiner, and only
        // the exact attribute-free forms of br, p, div and span are handled here.
        String convertedString = desc;

        convertedString = convertedString.replaceAll("&quot;", "\"");
        convertedString = convertedString.replaceAll("&apos;", "'");
        convertedString = convertedString.replaceAll("&lt;", "<");
        convertedString = convertedString.replaceAll("&gt;", ">");
        convertedString = convertedString.replaceAll("&gt;", ">");
        convertedString = convertedString.replaceAll("&nbsp;", " ");
        convertedString = convertedString.replaceAll("&zwj;&zwj;", "\u200D");
        convertedString = convertedString.replaceAll("&zwj;", "\u200D");
        convertedString = convertedString.replaceAll("&amp;", "&");
        convertedString = convertedString.replaceAll("<br>", "\n");
        convertedString = convertedString.replaceAll("<br/>", "\n");
        convertedString = convertedString.replaceAll("<br />", "\n");
        convertedString = convertedString.replaceAll("</br>", "\n");
        convertedString = convertedString.replaceAll("<p>", "");
        convertedString = convertedString.replaceAll("</p>", "\n\n");
        convertedString = convertedString.replaceAll("<div>", "\n");
        convertedString = convertedString.replaceAll("</div>", "\n");
        convertedString = convertedString.replaceAll("<span>", "");
        convertedString = convertedString.replaceAll("</span>", "");

        return convertedString;
    }

    /**
     * Used to create tag object
     *
     * @param description html tag string
     * @param tagName     tagname
     * @return TagObject
     */
    private static TagObject setTagObject(String description, String tagName) {
        // desc starts as the input and is replaced only in branches that rewrite the text
        // themselves; tag stays empty there, which tells getAllTheTags there is no element to cut.
        TagObject object = new TagObject();
        object.desc = description;

        // Only a "<" followed somewhere by ">" is treated as a tag; the else branch masks a lone
        // "<".
        if (description.contains("<") && description.indexOf(">", description.indexOf("<")) != -1) {

            switch (tagName) {
                case "<script":
                    object.tagStart = "<script ";
                    object.tagEnd = "</script>";
                    object.tag = "[-SCRIPT-]";
                    break;
                case "<iframe":
                    object.tagStart = "<iframe ";
                    object.tagEnd = "</iframe>";
                    object.tag = "[-SCRIPT-]";
                    break;
                case "<embed":
                    object.tagStart = "<embed ";
                    object.tagEnd = "</embed>";
                    object.tag = "[-SCRIPT-]";
                    break;
                case "<a":
                    object.tagStart = "<a ";
                    object.tagEnd = "</a>";
                    object.tag = "[-LINK-]";
                    break;
                case "<ul>":
                    object.tagStart = "<ul>";
                    object.tagEnd = "</ul>";
                    object.tag = "[-UN_BULLET-]";
                    break;
                case "<ol>":
                    object.tagStart = "<ol>";
                    object.tagEnd = "</ol>";
                    object.tag = "[-ORD_BULLET-]";
                    break;
                case "<li>":
                    object.tagStart = "<li>";
                    object.tagEnd = "</li>";
                    object.tag = "[-BULLET-]";
                    break;
                case "<img":
                    object.tagStart = "<img ";
                    object.tagEnd = ">";
                    object.tag = "[-IMAGE-]";
                    break;
                case "<br":
                    // Inserts a newline before the tag, then deletes the tag text, so "a<br
                    // class=x>b" becomes "a\nb".
                    String temp = description.substring(description.indexOf("<"));
                    description = description.substring(0, description.indexOf("<")) + "\n" + temp;
                    temp = temp.substring(0, temp.indexOf(">") + 1);
                    object.desc = removeString(description, temp);
                    break;
                case "<p":
                case "<p>":
                    // A paragraph opening tag is preceded by a newline and replaced by a [-PARA
                    // ...-] marker built from its attributes.
                    String temp2 = description.substring(description.indexOf("<"));
                    description = description.substring(0, description.indexOf("<")) + "\n" + temp2;
                    temp2 = temp2.substring(0, temp2.indexOf(">") + 1);
                    object.desc = replace(description, temp2, readParagraphParams(temp2));
                    break;
                case "</p>":
                    object.desc = replace(description, "</p>", "{-PARA-}");
                    break;
                case "<mark":
                    // Like paragraphs: a newline, then the opening tag becomes a [-MARK ...-]
                    // marker with its background color; the later "</mark>" reaches the default
                    // branch and is deleted.
                    String temp3 = description.substring(description.indexOf("<"));
                    description = description.substring(0, description.indexOf("<")) + "\n" + temp3;
                    temp3 = temp3.substring(0, temp3.indexOf(">") + 1);
                    object.desc = replace(description, temp3, readMarkParams(temp3));
                    break;
                case "<hr>":
                    // Treated as self-closing: tagEnd ">" makes the element end at the first ">",
                    // so "<hr>" becomes "[-LINE-]".
                    object.tagStart = "<hr>";
                    object.tagEnd = ">";
                    object.tag = "[-LINE-]";
                    break;
                case "<font":
                    object.tagStart = "<font";
                    object.tagEnd = "</font>";
                    object.tag = "[-FONT-]";
                    break;
                case "<strong>":
                case "<b>":
                case "<B>":
                    switch (tagName) {
                        case "<strong>":
                            object.tagStart = "<strong>";
                            object.tagEnd = "</strong>";
                            object.tag = "{-BOLD-}";
                            break;
                        case "<b>":
                            object.tagStart = "<b>";
                            object.tagEnd = "</b>";
                            object.tag = "{-BOLD-}";
                            break;
                        default:
                            object.tagStart = "<B>";
                            object.tagEnd = "</B>";
                            object.tag = "{-BOLD-}";
                    }
                    break;
                case "<i>":
                    object.tagStart = "<i>";
                    object.tagEnd = "</i>";
                    object.tag = "{-ITALIC-}";
                    break;
                case "<u>":
                    object.tagStart = "<u>";
                    object.tagEnd = "</u>";
                    object.tag = "{-UNDERLINE-}";
                    break;
                case "<strike>":
                    object.tagStart = "<strike>";
                    object.tagEnd = "</strike>";
                    object.tag = "{-STRIKE-}";
                    break;
                default:
                    // Any other tag, such as a closing tag left behind or an unrecognised opening
                    // tag, is deleted while the surrounding text stays.
                    String temp4 = description.substring(description.indexOf("<"));
                    temp4 = temp4.substring(0, temp4.indexOf(">") + 1);
                    object.desc = removeString(description, temp4);
                    break;
            }
        } else {
            // A "<" with no later ">" becomes [-LESSER-] so the loop condition no longer sees it;
            // getAllTheTags turns it back afterwards.
            String temp = description.substring(description.indexOf("<"));
            description = description.substring(0, description.indexOf("<")) + "[-LESSER-]" + temp.substring(1);
            object.desc = description;
        }

        return object;
    }

    /**
     * margin is the whole style value, narrowed to margin-left when that property is present;
     * align defaults to left. Example: <p style="margin-left: 20px;" align="center"> gives style
     * "margin-left: 20px;", margin "20px", and "[-PARA margin=20px align=center -]".
     */
    private static String readParagraphParams(String temp) {
        String margin = "";
        if (temp.contains("style")) {
            margin = getTagVariableValue(temp, "style=");
            if (margin.contains("margin-left"))
                margin = getStyleVariableValue(margin, "margin-left");

        }
        String align = "left";
        if (temp.contains("align=")) {
            align = getTagVariableValue(temp, "align=");
        }
        return String.format(Locale.getDefault(), PARAGRAPH_PARAM_STRING, margin, align);
    }

    /**
     * Without a background-color in the style, the marker carries an empty value.
     */
    private static String readMarkParams(String temp) {
        String style = getTagVariableValue(temp, "style=");
        String background = getStyleVariableValue(style, "background-color");
        return String.format(Locale.getDefault(), MARK_PARAM_STRING, background);
    }

    /**
     * Sets width to 80 and height to 55 (880 / 16) and frameborder to 0, then wraps the markup in
     * a centered div; width="560" height="315" becomes width="80" height="55".
     */
    private static String setWebViewParams(String tempDesc) {
        int width = 80;
        int height = (440 * 2) / 16;
        tempDesc = setTagVariableValue(tempDesc, "width", String.format(Locale.getDefault(), QUOTES_INT, width));
        tempDesc = setTagVariableValue(tempDesc, "height", String.format(Locale.getDefault(), QUOTES_INT, height));
        tempDesc = setTagVariableValue(tempDesc, "frameborder", String.format(Locale.getDefault(), QUOTES_INT, 0));
        tempDesc = "<div align=\"center\"> " + tempDesc;
        tempDesc += " </div>";
        return tempDesc;
    }

    /**
     * Used to find start index of string and replace with a new string
     *
     * @param oldSourceString String to be replaced
     * @param newString       string to replace
     * @return new string, or null when the old string is not found
     */
    private static String replace(String source, String oldSourceString, String newString) {
        String newSource = null;
        int pos = source.indexOf(oldSourceString);
        int size = oldSourceString.length();
        if (pos != -1) {
            newSource = source.substring(0, pos) + newString + source.substring(pos + size);
        }
        return newSource;
    }

    /**
     * Used to remove invalid strings in href tag
     *
     * @param description Reference link
     * @return New Reference link
     */
    private static String validateRefLinks(String description) {
        // The href value is read up to the next double quote; if URLUtil.isValidUrl rejects it,
        // the value is removed but the quotes stay, so <a href="page.html"> becomes <a href="">.
        String token = "href=\"";
        if (description.contains(token)) {
            String checkLink = description.substring(description.indexOf(token) + token.length());
            if (!URLUtil.isValidUrl(checkLink.substring(0, checkLink.indexOf("\"")))) {
                checkLink = description.substring(description.indexOf(token) + token.length());
                checkLink = checkLink.substring(checkLink.indexOf("\"") + 1);
                description = description.substring(0, description.indexOf(token) + token.length());
                description += "\"" + checkLink;
            }
        }
        return description;
    }

    /**
     * Used to get the href value
     *
     * @param link Reference string with href tag
     * @return string inside href quotes
     */
    private static String getHrefLink(String link) {
        return getTagVariableValue(link, "href=");
    }

    /**
     * Used to get src value in image tag
     *
     * @param link Image string with src tag
     * @return string inside src quotes
     */
    private static String getSrcLink(String link) {
        return getTagVariableValue(link, "src=");
    }


    /**
     * Reads a value written with double quotes, single quotes or none. For "<img width='200'>" and
     * "width=", the single-quote branch returns "200"; a missing attribute gives an empty string.
     */
    private static String getTagVariableValue(String link, String target) {
        String temp;
        if (link.contains(target + "\"")) {
            temp = getValueInsideQuotes(link, "\"", target);

        } else if (link.contains(target + "'")) {
            temp = getValueInsideQuotes(link, "'", target);

        } else {
            temp = getValueInsideQuotes(link, "", target);
        }
        return temp;
    }

    /**
     * The +1 skips the colon after the property name; the value stops at ";" and is trimmed, and
     * an absent property yields an empty string.
     */
    private static String getStyleVariableValue(String link, String target) {
        if (!link.contains(target)) return "";
        String value = link.substring(link.indexOf(target) + target.length() + 1);
        if (value.contains(";")) value = value.substring(0, value.indexOf(";"));
        value = value.trim();
        return value;
    }

    /**
     * Used to get the int value of a tag variable
     *
     * @param tagVariableValue value string
     * @return parsed value, or 300 when it is not a number
     */
    private static int getIntValue(String tagVariableValue) {
        int value = 300;
        try {
            value = Integer.parseInt(tagVariableValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * An empty separator means an unquoted value, which is cut at the first space; a value with no
     * terminator runs to the end of the string.
     */
    private static String getValueInsideQuotes(String link, String separator, String target) {
        String value = "";
        if (link.contains(target)) {
            value = link.substring(link.indexOf(target + separator) + (target + separator).length());
            if (separator.equals("")) separator = " ";
            if (value.contains(separator))
                value = value.substring(0, value.indexOf(separator));
        }
        return value;
    }

    /**
     * Rewrites the value of each occurrence of the bare attribute name target; from moves past
     * every match so the search advances. Names such as "width" are followed by "=" rather than a
     * quote, so the third branch does that work.
     */
    private static String setTagVariableValue(String link, String target, String value) {
        int from = 0;
        String temp = link;
        while (temp.length() > from) {

            if (temp.indexOf(target + "\"", from) != -1) {
                temp = setValueInsideQuotes(temp, "\"", target, value, from);
                from = temp.indexOf(target + "\"") + target.length() + 1;

            } else if (temp.indexOf(target + "'", from) != -1) {
                temp = setValueInsideQuotes(temp, "'", target, value, from);
                from = temp.indexOf(target + "'") + target.length() + 1;

            } else if (temp.indexOf(target, from) != -1) {
                temp = setValueInsideQuotes(temp, "", target, value, from);
                from = temp.indexOf("" + target, from) + target.length();
            } else {
                break;
            }
        }

        return temp;
    }

    /**
     * start keeps the text through the name, separator and one more character, which for an
     * unquoted match is the "="; the old value up to the next space is swapped for value, so
     * width="560" height becomes width="80" height. Nothing changes when no terminator follows.
     */
    private static String setValueInsideQuotes(String link, String separator, String target, String value, int from) {
        if (link.contains(target)) {

            String start = link.substring(0, link.indexOf(target + separator, from) + (target + separator).length() + 1);
            String temp = link.substring(link.indexOf(target + separator, from) + (target + separator).length());

            if (separator.equals("")) separator = " ";
            if (temp.contains(separator))
                link = start + value + temp.substring(temp.indexOf(separator));
        }
        return link;
    }

    /**
     * Returns the index just past the first ">" in description, which getEndOfTagPos adds to the
     * opening's position.
     */
    private static int getFinishPoint(String description) {
        int openPos = 0;
        int finishPos = description.indexOf(">") + 1;
        String temp = description.substring(openPos, finishPos);

        while (temp.indexOf("<", openPos) != -1) {
            openPos = description.indexOf(">") + 1;
            finishPos = description.indexOf(">", openPos);
            temp = description.substring(openPos, finishPos);

        }
        return finishPos;
    }

    /**
     * finds references inside XmlStringContent and replace as default links
     * then convert them into Xml Html content
     */
    private static List<XmlParentContent> replaceDefaultLinks(Context context, List<XmlParentContent> xmlContents) {

        // Each match of this resource pattern is treated either as a media URL or as an ordinary
        // link.
        String regex = context.getString(R.string.link_pattern);

        // indexed loop, since contents get inserted while iterating
        for (int i = 0; i < xmlContents.size(); i++) {
            XmlParentContent content = xmlContents.get(i);
            if (content instanceof XmlStringContent) {
                XmlStringContent item = (XmlStringContent) content;

                String desc = item.getXmlString();
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(desc);

                while (matcher.find()) {
                    String match = matcher.group(0);
                    // A match containing .mp3 or youtube splits the chunk: this one keeps the text
                    // before it, and an iframe script chunk and a new text chunk with the rest are
                    // inserted right after; the loop reaches that new chunk two steps later.
                    if (match.contains(".mp3") || match.contains("youtube")) {
                        String script = addIframeCode(match);
                        int xmlContentPos = xmlContents.indexOf(content);
                        item.setXmlString(desc.substring(0, desc.indexOf(match)));
                        xmlContents.add(xmlContentPos + 1, new XmlScriptContent().setScriptContent(script));
                        xmlContents.add(xmlContentPos + 2, new XmlStringContent().setXmlString(desc.substring(desc.indexOf(match) + match.length())));
                        // Only the text before the media URL is left to search in this chunk.
                        desc = desc.substring(0, desc.indexOf(match));
                    } else {
                        // Other URLs become a [-LINK-] marker at their first occurrence and are
                        // stored as the chunk's reference link.
                        item.setRefLinks(match);
                        desc = replace(desc, match, "[-LINK-]");
                        item.setXmlString(desc);
                    }

                    // A new matcher is needed because desc has changed.
                    matcher = pattern.matcher(desc);
                }
            }
        }
        return xmlContents;
    }

    /**
     * For a match "song.mp3" this gives <iframe src=song.mp3></iframe>.
     */
    private static String addIframeCode(String match) {
        String iFrame = IFRAME_MP3_START;
        iFrame += match;
        iFrame += IFRAME_MP3_END;
        return iFrame;
    }

    /**
     * Returns "<br" for any br form, the text before the first space for tags with attributes ("<a
     * href=...>" gives "<a"), or the whole tag with ">" for plain ones ("<ul>", "</b>"). With no
     * ">" at all, the rest of the string is returned.
     */
    private static String getTagName(int pos, String description) {
        String tag = description.substring(pos);

        if (tag.contains(">")) {
            String tag1 = tag.substring(0, tag.indexOf(">"));

            if (tag1.indexOf("<br") == 0) {
                tag = "<br";
            } else if (tag1.contains(" ")) {
                tag = tag1.substring(0, tag1.indexOf(" "));
            } else {
                if (tag.contains(" ")) {
                    tag = tag.substring(0, tag.indexOf(" "));
                }
                if (tag.contains(">")) {
                    tag = tag.substring(0, tag.indexOf(">") + 1);
                }
            }
        }

        return tag;
    }

    /**
     * Returns the first complete tag from "<" through ">", or an empty string when there is none;
     * used to skip a font opening tag.
     */
    private static String getTag(String tempDesc) {
        String tempTag = "";
        if (tempDesc.contains("<")) {
            tempTag = tempDesc.substring(tempDesc.indexOf("<"));
            if (tempTag.contains(">"))
                tempTag = tempTag.substring(0, tempTag.indexOf(">") + 1);
            else
                tempTag = "";

        }
        return tempTag;
    }

    /**
     * Removes only the first occurrence.
     */
    private static String removeString(String description, String temp) {
        if (description.contains(temp)) {
            int pos = description.indexOf(temp);
            if (pos != -1)
                description = description.substring(0, pos) + description.substring(pos + temp.length());
        }
        return description;
    }


    /**
     * small class to keep tags
     */
    private static class TagObject {
        /**
         * tagStart is the opening text searched for in the text; tagEnd is the closing text, or
         * ">" for tags treated as self-closing.
         */
        String tagStart;
        String tagEnd;
        /**
         * The marker that replaces the element; an empty value means there is nothing left to cut.
         */
        String tag = "";
        /**
         * The text after any rewrite setTagObject made, which getAllTheTags continues with.
         */
        String desc;
    }

}
