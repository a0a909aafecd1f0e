/*
 * Feeds a RecyclerView from a list of parsed content items, picking a row layout from each item's
 * class. String items get a text row and image items an image row. Script items get a web-view
 * row, or the image row when the script's link points to youtube.com. getItemViewType decides the
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only text
 * rows. Binding a text row runs the string through leading-whitespace trimming, marker-to-tag
 * substitution and HTML parsing, in that order.
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.XmlImageContent;
import lk.bhasha.sdk.model.XmlParentContent;
import lk.bhasha.sdk.model.XmlScriptContent;
import lk.bhasha.sdk.model.XmlStringContent;
import lk.bhasha.sdk.views.ImageViewPlus;
import lk.bhasha.sdk.views.TextViewPlus;

public class XmlContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, held by reference; a null list is reported as zero items.
     */
    private List<XmlParentContent> viewContents;

    /**
     * View type codes; getItemViewType returns one of these, or 0 for an item of any other class.
     */
    private static final int XML_TEXT_VIEW = 1;
    private static final int XML_IMAGE_VIEW = 2;
    private static final int XML_SCRIPT_VIEW = 3;
    private static final int XML_YOUTUBE_VIEW = 4;

    XmlContentAdapter(List<XmlParentContent> viewContents) {
        this.viewContents = viewContents;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type not matched below, such as 0.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case XML_TEXT_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_string_content_row, parent, false);
                holder = new TextViewHolder(view);
                break;
            case XML_IMAGE_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_image_content_row, parent, false);
                holder = new ImageViewHolder(view);
                break;
            case XML_SCRIPT_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_script_content_row, parent, false);
                holder = new ScriptViewHolder(view);
                break;
            case XML_YOUTUBE_VIEW:
                // YouTube content is shown with the image row layout
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_image_content_row, parent, false);
                holder = new ImageViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only text rows get data here; image, script and YouTube rows keep what their layouts
        // define.
        switch (getItemViewType(position)) {
            case XML_TEXT_VIEW:
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                XmlStringContent content = (XmlStringContent) viewContents.get(position);
                textViewHolder.txtText.setText(getFormattedText(content, textViewHolder), TextView.BufferType.SPANNABLE);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return viewContents != null ? viewContents.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = 0;
        // The type is recomputed from the item's class on every call, and script items build a new
        // Link each time.
        XmlParentContent item = viewContents.get(position);
        if (item instanceof XmlStringContent) {
            viewType = XML_TEXT_VIEW;
        } else if (item instanceof XmlImageContent) {
            viewType = XML_IMAGE_VIEW;
        } else if (item instanceof XmlScriptContent) {
            XmlScriptContent scriptContent = (XmlScriptContent) item;
            // A script counts as YouTube when the URL read back from a Link set to its content
            // contains youtube.com; every other script gets the web-view row.
            Link link = new Link();
            link.setLink(scriptContent.getScriptContent());
            if (link.getUrl().contains("youtube.com")) {
                viewType = XML_YOUTUBE_VIEW;
            } else {
                viewType = XML_SCRIPT_VIEW;
            }
        }
        return viewType;
    }


    /**
     * Returns null when the string is empty or holds only newlines; for example, "\n\n" becomes ""
     * after stripping. Otherwise the leading whitespace is fixed and marker tags become HTML. The
     * result is then parsed by AppHandler.getHtmlString. Markers must become real tags before that
     * parse, hence the order.
     */
    private SpannableStringBuilder getFormattedText(XmlStringContent content, TextViewHolder viewHolder) {
        String settDesc = content.getXmlString();
        SpannableStringBuilder ssbDesc = null;
        if (!settDesc.replaceAll("\n", "").isEmpty() && !settDesc.equals("")) {
            settDesc = removeNewLines((ViewGroup) viewHolder.itemView, settDesc);
            settDesc = replaceCustomTags(settDesc);
            ssbDesc = new SpannableStringBuilder(AppHandler.getHtmlString(settDesc));
        }
        return ssbDesc;
    }

    /**
     * Rewrites only the run before the first letter and leaves the rest untouched; with no letter
     * at all, the whole string is that run. If the row view has exactly two children, tabs,
     * newlines and carriage returns in that run are dropped; otherwise each one becomes a newline.
     * Example: "\n\tHi" has its first letter at index 2, giving "Hi" or "\n\nHi".
     */
    private String removeNewLines(ViewGroup parent, String settDesc) {
        String newWord;
        int position = settDesc.length();
        for (int i = 0; i < settDesc.length(); i++) {
            if (Character.isLetter(settDesc.charAt(i))) {
                position = i;
                break;
            }
        }
        if (parent.getChildCount() == 2) {
            newWord = settDesc.substring(0, position).replaceAll("[\t\n\r]", "");
        } else {
            newWord = settDesc.substring(0, position).replaceAll("[\t\n\r]", "\n");
        }

        settDesc = newWord + settDesc.substring(position);
        return settDesc;
    }

    /**
     * Each marker kind is handled on its own, in the order bold, italic, strike, underline.
     */
    private String replaceCustomTags(String text) {
        text = replaceTags(text, "<b>", "</b>", "{-BOLD-}");
        text = replaceTags(text, "<i>", "</i>", "{-ITALIC-}");
        text = replaceTags(text, "<strike>", "</strike>", "{-STRIKE-}");
        text = replaceTags(text, "<u>", "</u>", "{-UNDERLINE-}");
        return text;
    }

    /**
     * Turns markers into tag pairs by alternation: the first marker becomes the start tag, the
     * next the end tag, and so on. An odd count leaves the last start tag open, so an end tag is
     * appended to the text. Example: "{-BOLD-}a{-BOLD-}b{-BOLD-}c" becomes "<b>a</b>b<b>c</b>".
     * Each pass removes one or two markers, so the loop ends.
     */
    private String replaceTags(String text, String startTag, String endTag, String customTag) {
        while (text.contains(customTag)) {
            text = text.substring(0, text.indexOf(customTag)) + startTag + text.substring(text.indexOf(customTag) + customTag.length());
            if (text.contains(customTag)) {
                text = text.substring(0, text.indexOf(customTag)) + endTag + text.substring(text.indexOf(customTag) + customTag.length());
            } else
                text += endTag;
        }
        return text;
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        TextViewPlus txtText;

        TextViewHolder(View itemView) {
            super(itemView);
            txtText = (TextViewPlus) itemView.findViewById(R.id.txt_string_content);
        }
    }

    /**
     * Used for both image items and YouTube scripts.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageViewPlus imgImage;
        ProgressBar prgProgress;

        ImageViewHolder(View itemView) {
            super(itemView);
            imgImage = (ImageViewPlus) itemView.findViewById(R.id.img_image_content);
            prgProgress = (ProgressBar) itemView.findViewById(R.id.prg_progress_content);

        }
    }

    class ScriptViewHolder extends RecyclerView.ViewHolder {
        WebView webView;

        /**
         * Turns on JavaScript, zoom controls, file access and plugins. Wide viewport together with
         * overview mode lays the page out at its own width and zooms it out to fit the view.
         */
        @SuppressLint("SetJavaScriptEnabled")
        ScriptViewHolder(View itemView) {
            super(itemView);
            webView = (WebView) itemView.findViewById(R.id.web_content);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }

    }

    private enum Align {left, right, center}

    private class PrintingText {
        String text = "";
        String color = "default";
        String background = "default";
        String align = Align.left.name();
        int fontSize = 16;
        int leftMargin = 0;
    }

}
