/*
 * Turns a markup string into on-screen content. The thread's run() parses the text with
 * HtmlFixerNew off the calling thread, then posts the parsed list back through a Handler bound to
 * the constructing thread. That Handler's callback builds a RecyclerView inside the given
 * LinearLayout and may append a medium ad. The private helpers build single pieces (images loaded
 * through the shared ImageLoader, YouTube thumbnails, web content, separators, bullets and
 * clickable link spans) and share the padding values and two counters, textLinkCounter and
 * bulletPos, which persist across calls, so call order matters. Construct on a thread with a
 * Looper, apply the padding setters, then call start().
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import lk.bhasha.sdk.ImageViewActivity;
import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.sdk.model.PaddingValues;
import lk.bhasha.sdk.model.XmlParentContent;
import lk.bhasha.sdk.views.ImageViewPlus;

public class NeutralizeXmlNew extends Thread {

    /**
     * Identifies the message run() sends; the handler ignores any other what value.
     */
    private final static int REQUEST_CODE_NEUTRALIZED = 100;
    /**
     * Format pattern for a thumbnail address; the single %s receives the video ID extracted in
     * setYoutubePlayer.
     */
    private final static String YOUTUBE_COVER_URL = "http://img.youtube.com/vi/%s/hqdefault.jpg";
    private final static String NEW_LINE_CHARACTER = "\n";
    private String xmlData;
    private Handler handleSetViews;
    private Context context;
    private PaddingValues textPadding = new PaddingValues();
    /**
     * Used as the margins of every image built in setImageViewer; the setter stores the given
     * object itself, so later changes to it are seen too.
     */
    private PaddingValues imagePadding = new PaddingValues();
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Index into the link list of the next link setLinksOnText will consume; it is never reset
     * here, so each call continues where the previous one stopped.
     */
    private int textLinkCounter = 0;
    private int scriptLinkCounter = 0;
    /**
     * List state for getBulletString: -1 means no list, 0 an unordered list, and 1 or more an
     * ordered list whose value is the next number to print.
     */
    private int bulletPos = -1;

    public NeutralizeXmlNew(final Context context, final String xmlData, final LinearLayout mainLayout) {
        this.xmlData = xmlData;
        this.context = context;

        // A Handler built with only a Callback binds to the Looper of the thread running the
        // constructor, so setTheDescription runs there and not on this worker thread; the
        // constructor therefore needs a thread with a Looper, normally the UI thread.
        handleSetViews = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_CODE_NEUTRALIZED:
                        // Unchecked cast; run() is the only sender and always puts a
                        // List<XmlParentContent> here.
                        List<XmlParentContent> obj = (List<XmlParentContent>) msg.obj;
                        setTheDescription(mainLayout, obj);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run afterwards as well.
                return false;
            }
        });
        // ImageLoader is a process-wide singleton, so these options belong to this instance while
        // the configuration below is shared.
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, scaled exactly to the target, decoded as
        // ARGB_8888, faded in over 500 ms, honour EXIF orientation, and show the launcher icon
        // while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500)).showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
                .considerExifParams(true).build();
        // Initialisation happens once per process; if other code has already initialised the
        // loader, its configuration is kept and this one is never built.
        if (!imageLoader.isInited()) {
            // Weak-reference memory cache, ten loader threads, and only one decoded size per image
            // URI kept in memory.
            ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(mainLayout.getContext())
                    .memoryCache(new WeakMemoryCache()).threadPoolSize(10).denyCacheImageMultipleSizesInMemory()
                    .build();
            imageLoader.init(imageConfig);
        }
    }

    public void setTextPadding(PaddingValues textPadding) {
        this.textPadding = textPadding;
    }

    public void setImagePadding(PaddingValues imagePadding) {
        this.imagePadding = imagePadding;
    }

    @Override
    public void run() {
        // Parsing runs on this worker thread; views must not be touched here, so the result is
        // handed to the handler instead.
        List<XmlParentContent> xmlContents = HtmlFixerNew.getAllTheTags(context, xmlData);
        Message msg = new Message();
        msg.what = REQUEST_CODE_NEUTRALIZED;
        msg.obj = xmlContents;
        handleSetViews.sendMessage(msg);
    }

    private String getLinkType(String desc) {
        Link link = new Link();
        link.setLink(desc);
        return link.getType();
    }

    /**
     * @param xmlContentList Parsed content which should be displayed
     */
    private void setTheDescription(final LinearLayout mainLayout, List<XmlParentContent> xmlContentList) {

        // All parsed content is rendered through XmlContentAdapter rather than being added to
        // mainLayout directly.
        RecyclerView recyclerView = new RecyclerView(mainLayout.getContext());
        mainLayout.addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainLayout.getContext()));
        recyclerView.setAdapter(new XmlContentAdapter(xmlContentList));

        try {
            // Any exception from the ad check or from building the ad is printed and swallowed, so
            // the content already added stays on screen.
            if (new AdManager().isShowAd(mainLayout.getContext(), AdManager.AD_MEDIUM))
                setAdLayout(mainLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int getTextSize(int size) {
        // Multiplies before dividing so integer truncation happens once: size 3 gives 156 / 6 =
        // 26, size 1 gives 52 / 6 = 8.
        return ((size * 52) / 6);
    }

    private String readFontParams(String decodedText, String paramName) {
        // Returns the text after "name=" up to the next space: for "[-FONT- size=3 color=red -]"
        // and "size" this yields "3". The value must be followed by a space, because the end index
        // comes from indexOf(" ").
        String variable = String.format(Locale.getDefault(), "%s=", paramName);
        String temp = decodedText.substring(decodedText.indexOf(variable) + variable.length());
        return temp.substring(0, temp.indexOf(" "));
    }

    private int countOccurrences(String str, String subStr) {
        int count = 0;
        // Counts non-overlapping matches by cutting the string just past each one: "aaaa" with
        // "aa" gives 2, "aaa" with "aa" gives 1.
        while (str.contains(subStr)) {
            str = str.substring(str.indexOf(subStr) + subStr.length());
            count++;
        }
        return count;
    }

    private String getBulletString(String tag, String description) {
        switch (tag) {
            case "[-BULLET-]":
                // Inside an ordered list an empty description becomes the next number, e.g. "1. "
                // then "2. "; a non-empty one loses its newlines and gets exactly one appended, so
                // it ends one line.
                if (bulletPos > 0) {
                    if (description.equals(""))
                        description = String.format(Locale.getDefault(), "%d. ", bulletPos++);
                    else
                        description = description.replaceAll(NEW_LINE_CHARACTER, "") + NEW_LINE_CHARACTER;
                    break;
                }

                // Outside an ordered list an empty description becomes a filled-circle bullet plus
                // a space; text is normalised to one trailing newline the same way.
                if (description.equals(""))
                    description = "\u25CF ";
                else
                    description = description.replaceAll(NEW_LINE_CHARACTER, "") + NEW_LINE_CHARACTER;
                break;
            case "[-UN_BULLET-]":
                // Toggles unordered mode: -1 becomes 0, and any other value, including an active
                // ordered list, becomes -1.
                if (bulletPos == -1)
                    bulletPos = 0;
                else
                    bulletPos = -1;
                break;
            case "[-ORD_BULLET-]":
                // Toggles ordered mode: -1 restarts numbering at 1, any other value ends the list.
                // Trace: ORD_BULLET, BULLET "", BULLET "Tea\n", BULLET "" gives "1. ", "Tea\n",
                // "2. ", and a second ORD_BULLET returns bulletPos to -1.
                if (bulletPos == -1)
                    bulletPos = 1;
                else
                    bulletPos = -1;
                break;
        }
        // Tags other than the three list tags fall through and return the description unchanged.
        return description;
    }

    /**
     * @param rawData raw text String
     * @return tag starts with "[-" and ends with "-]"
     */
    private static String getWholeTag(String rawData) {
        int startPos = rawData.indexOf("[-");
        // The length test always holds once startPos is non-negative; the tag runs from the first
        // "[-" through the first "-]" after it, so "ab[-FONT- size=3 -]cd" gives "[-FONT- size=3
        // -]", and text without "[-" gives "".
        String wholeTag = rawData.length() >= startPos && startPos > -1 ?
                rawData.substring(startPos).substring(0, rawData.substring(startPos).indexOf("-]") + 2)
                :
                "";

        return wholeTag;
    }

    /**
     * @param rawText raw text string
     * @return whole tag, cut at the first space if it has one
     */
    private static String getTagName(String rawText) {
        String wholeTag = getWholeTag(rawText);

        // For example "[-FONT- size=3 -]" gives "[-FONT-", while "[-LINK-]" has no space and comes
        // back whole.
        if (wholeTag.contains(" ")) {
            return wholeTag.substring(0, wholeTag.indexOf(" "));
        } else {
            return wholeTag;
        }
    }

    /**
     * This method should be called if image is available in the XML
     * This will set the image view in the screen when referred from the Adapter
     *
     * @param layout  Layout to which the image view needs to be added
     * @param img     Image data which is read from XML
     * @param pos     Position of the image in the list, or -1 for no click action
     * @param imagesInLink Images which are opened on click
     */
    private void setImageViewer(LinearLayout layout, LinkedImage img, int pos, ArrayList<LinkedImage> imagesInLink) {
        ImageViewPlus imgView = new ImageViewPlus(layout.getContext());
        /**
         * Progress is used to show a loading progress when the image is being downloaded
         */
        ProgressBar progress = new ProgressBar(layout.getContext(), null, android.R.attr.progressBarStyleSmall);

        /**
         * LayoutParams are set to the image which is used to render the image on the screen
         */
        LayoutParams layoutPara = getLayoutParameters(true, false);
        // The same LayoutParams object is given to both the image and the progress bar, so both
        // are centred and share the image margins.
        layoutPara.gravity = Gravity.CENTER_HORIZONTAL;
        layoutPara.setMargins(imagePadding.left, imagePadding.top, imagePadding.right,
                imagePadding.bottom);

        // Starts hidden with a placeholder; showImage's listener later switches between the image
        // and the progress bar as loading proceeds.
        imgView.setVisibility(View.INVISIBLE);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setLayoutParams(layoutPara);
        imgView.setImageResource(R.drawable.rounded_corners);

        if (pos != -1)
            setImageViewClickListener(imgView, pos, imagesInLink);
        progress.setIndeterminate(true);
        progress.setLayoutParams(layoutPara);

        layout.addView(imgView);
        // The progress bar is added right after the image in the same layout; once loading starts
        // only one of the two is visible.
        layout.addView(progress);
        showImage(img.getImgSrc(), imgView, progress);
    }

    /**
     * This method should be called when video link is available in the XML
     * This will set the YouTube video thumbnail in the screen
     *
     * @param mainLayout Layout to which the video needs to be set
     * @param decoded    Video data which is read from XML
     */
    private void setYoutubePlayer(LinearLayout mainLayout, String decoded) {
        String videoID = "";
        // Three URL forms are recognised and anything else returns without adding a view; the
        // "watch?v=" form keeps everything after the marker, and the "/v/" form also stops at the
        // first "&".
        if (decoded.contains("watch?v=")) {
            videoID = decoded.substring(decoded.indexOf("watch?v=") + "watch?v=".length());
        } else {
            if (decoded.contains(".com/v/")) {
                videoID = decoded.substring(decoded.indexOf(".com/v/") + ".com/v/".length());
                if (videoID.contains("&")) videoID = videoID.substring(0, videoID.indexOf("&"));
            } else if (decoded.contains(".com/embed/")) {
                videoID = decoded.substring(decoded.indexOf(".com/embed/") + ".com/embed/".length());
            } else
                return;
        }

        // A query suffix is cut off for every form, e.g. ".com/embed/abc?rel=0" gives "abc".
        if (videoID.contains("?"))
            videoID = videoID.substring(0, videoID.indexOf("?"));

        RelativeLayout main = new RelativeLayout(mainLayout.getContext());
        LayoutParams layoutPara = getLayoutParameters(true, false);
        main.setLayoutParams(layoutPara);
        // The ID is substituted into YOUTUBE_COVER_URL to form the cover image address that
        // setYoutubeThumb loads.
        LinkedImage image = new LinkedImage(String.format(YOUTUBE_COVER_URL, videoID), "");
        setYoutubeThumb(main, image, videoID);
        mainLayout.addView(main);
    }

    /**
     * This method will add a separating line to differentiate the video from the text
     *
     * @param mainLayout Layout to which the line is added
     */
    private void setSeparator(LinearLayout mainLayout) {
        RelativeLayout separatorLine = new RelativeLayout(mainLayout.getContext());
        // Full width and 2 high; this height and the 30 margins below are raw pixel values, not
        // density-scaled.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        layoutParam.topMargin = 30;
        layoutParam.bottomMargin = 30;
        layoutParam.leftMargin = 30;
        layoutParam.rightMargin = 30;
        separatorLine.setLayoutParams(layoutParam);

        separatorLine.setBackgroundColor(AppHandler.getColor(context, android.R.color.black));
        mainLayout.addView(separatorLine);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setScript(LinearLayout mainLayout, String decoded) {
        // The fragment is wrapped in a minimal page whose viewport meta tag fits it to the device
        // width and allows zooming.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width," +
                " user-scalable=yes\" /></head><body>\n " + decoded + "\n </body></html>";
        RelativeLayout webViewHolder = new RelativeLayout(mainLayout.getContext());
        webViewHolder.setLayoutParams(getLayoutParameters(true, false));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(android.view
                .ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        WebView web = new WebView(context);
        // JavaScript and plugins are on, while file and content access are off, so the page cannot
        // read local files or content providers.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setAllowContentAccess(false);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Loaded with a fixed base URL, so relative references in the markup resolve against that
        // host; no history URL is recorded.
        web.loadDataWithBaseURL("http://vimeo.com", html, "text/html", "UTF-8", null);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setLayoutParams(getLayoutParameters(true, false));

        webViewHolder.addView(web);
        mainLayout.addView(webViewHolder);
    }

    private void setAdLayout(LinearLayout mainLayout) {
        LinearLayout linearLayout_main = new LinearLayout(mainLayout.getContext());
        linearLayout_main.setOrientation(LinearLayout.VERTICAL);
        // Blocking descendant focus keeps the ad from taking focus inside the content.
        linearLayout_main.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams layoutParam = getLayoutParameters(true, false);
        layoutParam.topMargin = 30;
        linearLayout_main.setLayoutParams(layoutParam);
        AdView adView = setAdView(context);

        // A view can have only one parent and addView throws if it already has one, so any
        // existing parent is detached first.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        linearLayout_main.addView(adView);
        mainLayout.addView(linearLayout_main);
    }

    private AdView setAdView(Context context) {
        final AdView ad = new AdView(context);
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad.setFocusable(false);
        // Stays GONE until onAdLoaded fires, so a failed or unfilled request takes no space on
        // screen.
        ad.setVisibility(View.GONE);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        ad.loadAd(request);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ad.setVisibility(View.VISIBLE);
            }
        });
        return ad;
    }

    private String replaceCustomTags(String decodedText) {
        // Turns paired markers into HTML-like tags, e.g. "{-BOLD-}x{-BOLD-}" becomes "<b>x</b>";
        // the four styles are handled one after another and independently.
        decodedText = replaceTags(decodedText, "<b>", "</b>", "{-BOLD-}");
        decodedText = replaceTags(decodedText, "<i>", "</i>", "{-ITALIC-}");
        decodedText = replaceTags(decodedText, "<strike>", "</strike>", "{-STRIKE-}");
        decodedText = replaceTags(decodedText, "<u>", "</u>", "{-UNDERLINE-}");

        return decodedText;
    }

    private String replaceTags(String decodedText, String tag, String closeTag, String customTag) {
        // Each pass turns the first remaining marker into the opening tag and the next into the
        // closing tag; an unpaired last marker gets its closing tag appended at the very end.
        // Example: "a{-BOLD-}b{-BOLD-}c{-BOLD-}d" becomes "a<b>b</b>c<b>d</b>".
        while (decodedText.contains(customTag)) {
            decodedText = decodedText.substring(0, decodedText.indexOf(
                    customTag)) + tag + decodedText.substring(decodedText.indexOf(customTag) + customTag.length());

            if (decodedText.contains(customTag)) {
                decodedText = decodedText.substring(0, decodedText.indexOf(
                        customTag)) + closeTag + decodedText.substring(decodedText.indexOf(customTag) +
                        customTag.length());
            } else
                decodedText = decodedText + closeTag;
        }
        return decodedText;
    }

    private SpannableStringBuilder setLinksOnText(String text, ArrayList<String> textLinks) {
        int idx1;
        Link reflink = new Link();
        Vector<Integer> positions = new Vector<>();
        /**
         * This will be the position from where the counter is points to.
         * And increment for each loop
         */
        int linkPositionCounter = textLinkCounter;

        // First pass: each "[-LINK-]" is replaced by the display text of the next link, and
        // markers beyond the end of the list are simply dropped. indexOf always finds the leftmost
        // remaining marker and replacements only change text after it, so each recorded position
        // stays valid in the final text.
        while (text.contains("[-LINK-]")) {
            idx1 = text.indexOf("[-LINK-]");
            if (textLinks.size() > linkPositionCounter) {
                reflink.setLink(textLinks.get(linkPositionCounter));
                text = text.substring(0, idx1) + reflink.getText() + text.substring((idx1 + "[-LINK-]".length()));
                positions.add(idx1);
                linkPositionCounter++;
            } else {
                text = text.substring(0, idx1) + text.substring((idx1 + "[-LINK-]".length()));
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        int idx2 = 0;
        int prev_idx2 = 0;
        // Second pass walks the same links again from textLinkCounter, so link i here is the one
        // whose text was inserted at positions[i]; each gets a clickable span over its text and a
        // colour span over the plain text since the previous link.
        for (int i = 0; i < positions.size(); i++) {
            idx1 = positions.get(i);
            if (textLinks.size() > textLinkCounter) {
                reflink.setLink(textLinks.get(textLinkCounter));
                idx2 = idx1 + reflink.getText().length();
                final String textLink = reflink.getUrl();

                ssb.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Links with no URL show a short toast instead of firing an intent.
                        if (textLink == null || textLink.length() == 0) {
                            Toast.makeText(context, "Link Unavailable", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The intent asks for any ACTION_VIEW handler in the BROWSABLE category to
                        // open the URL.
                        intent.setData(Uri.parse(textLink));
                        context.startActivity(intent);
                    }
                }, idx1, idx2, 0);
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), prev_idx2, idx1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                prev_idx2 = idx2;
                // Advancing the field, not the local counter, is what carries the position over to
                // the next call.
                textLinkCounter++;
            } else {
                return ssb;
            }
        }
        // Colours the tail after the last link, or the whole text when there were no links, since
        // idx2 then stays 0.
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), idx2, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each "<b>" starts a bold span that ends at the next "</b>" after it, or at the end of
        // the text when the text has no "</b>" at all; indices refer to the string that still
        // contains the tags.
        int bold_start_pos = text.indexOf("<b>");
        while (bold_start_pos <= text.length()) {
            bold_start_pos = text.indexOf("<b>", bold_start_pos);


            if (bold_start_pos != -1) {
                int end = text.length();
                if (text.contains("</b>"))
                    end = text.indexOf("</b>", bold_start_pos);


                StyleSpan span = new StyleSpan(Typeface.BOLD);
                ssb.setSpan(span, bold_start_pos, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                bold_start_pos += "<b>".length();
            } else
                break;
        }
        // Tags are deleted only after the spans are set; SpannableStringBuilder shifts span
        // boundaries on deletion, so the bold ranges still cover the same characters.
        while (ssb.toString().contains("<b>")) {
            ssb.delete(ssb.toString().indexOf("<b>"), ssb.toString().indexOf("<b>") + "<b>".length());
        }

        while (ssb.toString().contains("</b>")) {
            ssb.delete(ssb.toString().indexOf("</b>"), ssb.toString().indexOf("</b>") + "</b>".length());
        }

        return ssb;
    }

    /**
     * This will remove the [-LINK-], [-COMBINE-], [-SCRIPT-] tags from the XML doc.
     * This should be called first in the string operation if above tags are available
     *
     * @param description old description string
     * @return modified description string
     */
    private String removeMyTags(String description) {
        // Each search restarts from the beginning, so a marker formed by joining the text around a
        // removed one is removed too: "[-LI[-LINK-]NK-]" ends up empty.
        int tag_start = description.indexOf("[-LINK-]");
        while (tag_start != -1) {
            description = description.substring(0, tag_start) + description.substring((tag_start + "[-LINK-]"
                    .length()));

            tag_start = description.indexOf("[-LINK-]");
        }

        tag_start = description.indexOf("[-COMBINE-]");
        while (tag_start != -1) {
            description = description.substring(0, tag_start) + description.substring((tag_start +
                    "[-COMBINE-]".length())
            );

            tag_start = description.indexOf("[-COMBINE-]");
        }

        tag_start = description.indexOf("[-SCRIPT-]");
        while (tag_start != -1) {
            description = description.substring(0, tag_start) + description.substring(
                    (tag_start + "[-SCRIPT-]".length())
            );

            tag_start = description.indexOf("[-SCRIPT-]");
        }

        return description;
    }

    private LayoutParams getLayoutParameters(boolean width_matchParent, boolean height_matchParent) {
        int width, height;
        // Both branches give MATCH_PARENT for true and WRAP_CONTENT for false, so the result is
        // the same on every API level; width and height are chosen independently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            width = getLayoutParameters(width_matchParent);
            height = getLayoutParameters(height_matchParent);
        } else {
            width = getLayoutParametersForOlderVersions(width_matchParent);
            height = getLayoutParametersForOlderVersions(height_matchParent);
        }
        return new LayoutParams(width, height);
    }

    private int getLayoutParametersForOlderVersions(boolean isMatchParent) {
        return isMatchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private int getLayoutParameters(boolean isMatchParent) {
        return isMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void setImageViewClickListener(ImageView imgView, final int position, final ArrayList<LinkedImage> imagesInLink) {
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list the click does nothing; otherwise position must be a valid
                // index into imagesInLink.
                if (imagesInLink.size() > 0) {
                    String ref_link = imagesInLink.get(position).getImgHref();
                    String src_link = imagesInLink.get(position).getImgSrc();

                    // An image whose link is empty or points to its own source opens the full
                    // gallery at this image; any other link is opened with an ACTION_VIEW intent.
                    if (ref_link.equals("") || ref_link.equals(src_link)) {
                        Intent intent = new Intent(context, ImageViewActivity.class);
                        intent.putExtra("images", imagesInLink);
                        intent.putExtra("selected_image_pos", position);
                        context.startActivity(intent);
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ref_link));
                        context.startActivity(browserIntent);
                    }
                }
            }
        });
    }

    private void showImage(String sequentialImageUrl, final ImageViewPlus imgView, final ProgressBar progress) {

        // The true flag makes the loader use the view's actual measured size when sizing the
        // decoded bitmap.
        ImageAware imgAware = new ImageViewAware(imgView, true);

            // The URL is trimmed, so surrounding whitespace from the parsed text does not produce
            // a different address or cache key.
            imageLoader.displayImage(sequentialImageUrl.trim(), imgAware, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // progress may be null, as setYoutubeThumb passes; the image is hidden while
                    // loading and shown again on both success and failure, failure showing the
                    // failure drawable set in options.
                    if (progress != null)
                        progress.setVisibility(View.VISIBLE);
                    imgView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    imgView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
    }

    private void setYoutubeThumb(RelativeLayout mainLayout, LinkedImage image, String videoID) {
        LinearLayout.LayoutParams layoutPara = getLayoutParameters(true, false);
        RelativeLayout.LayoutParams thumbImageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams overlayImageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        RelativeLayout relativeLayout = new RelativeLayout(mainLayout.getContext());
        final ImageViewPlus imgView = new ImageViewPlus(mainLayout.getContext());

        imgView.setVisibility(View.INVISIBLE);
        // 15 pixels of vertical padding separate the thumbnail from neighbouring content.
        imgView.setPadding(0, 15, 0, 15);
        imgView.setLayoutParams(thumbImageParams);
        imgView.setImageResource(R.drawable.ic_launcher);

        // The overlay is added after the thumbnail, so the RelativeLayout draws it on top, centred
        // by CENTER_IN_PARENT.
        ImageView overlay = new ImageView(context);
        overlay.setImageDrawable(AppHandler.getDrawable(context, R.drawable.ic_launcher));
        overlay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        overlayImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        overlay.setLayoutParams(overlayImageParams);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        relativeLayout.addView(imgView);
        relativeLayout.addView(overlay);
        relativeLayout.setLayoutParams(layoutPara);
        mainLayout.addView(relativeLayout);
        // No progress bar is passed, so showImage only toggles the thumbnail's own visibility.
        showImage(image.getImgSrc(), imgView, null);
    }
}
