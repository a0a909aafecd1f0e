/*
 * Turns a marked-up article string into a column of Android views appended to a given
 * LinearLayout. run parses the string on the worker thread through HtmlFixer, keeps only the
 * text-type reference links, and posts the result to a Handler created on the constructing thread.
 * That Handler calls setTheDescription, which walks the "[-...-]" tags in order. It gathers text
 * into formatted PrintingText blocks and flushes them as TextViews whenever a separator, image,
 * script or the end of the text is reached, so views appear in source order. Link and script
 * counters and the list state in bulletPos are shared between these methods across one pass.
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import lk.bhasha.sdk.views.ImageViewPlus;
import lk.bhasha.sdk.views.TextViewPlus;

public class NeutralizeXml extends Thread
{

    /**
     * Message.what value that tells the Handler the parsed content is in msg.obj.
     */
    private static final int REQUEST_CODE_NEUTRALIZED = 100;
    /**
     * Thumbnail URL pattern whose single %s receives the video ID extracted in setYoutubePlayer.
     */
    private static final String YOUTUBE_COVER_URL = "http://img.youtube.com/vi/%s/hqdefault.jpg";
    private static final String NEW_LINE_CHARACTER = "\n";
    private Handler handleSetViews;
    private String xmlData;
    private Context context;
    /**
     * List state toggled by getBulletString: -1 means no list is open, 0 means an unordered list,
     * and a positive value is the next number of an ordered list. It is not reset at the end of
     * setTheDescription.
     */
    private int bulletPos = -1;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Defaults used until setTextPadding or setImagePadding replace them; they are read only when
     * views are built, so set them before start.
     */
    private PaddingValues textPadding = new PaddingValues();
    private PaddingValues imagePadding = new PaddingValues();
    /**
     * Index of the next filtered reference link to attach to a "[-LINK-]" placeholder.
     * setLinksOnText advances it, so placeholders spread over several text blocks take links in
     * document order. setTheDescription resets it to 0 at the end.
     */
    private int textLinkCounter = 0;
    /**
     * Index into the content's script list for the next "[-SCRIPT-]" tag; reset at the end of
     * setTheDescription.
     */
    private int scriptLinkCounter = 0;

    /**
     * new Handler(callback) binds to the Looper of the calling thread, so the object must be built
     * on a thread with a Looper, normally the main thread, for views to be added there. mainLayout
     * is captured by the callback and receives every generated view.
     */
    public NeutralizeXml(final Context context, String xmlData, final LinearLayout mainLayout)
    {
        this.xmlData = xmlData;
        this.context = context;

        handleSetViews = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case REQUEST_CODE_NEUTRALIZED:
                        HtmlFixer.ViewContent obj = (HtmlFixer.ViewContent) msg.obj;
                        setTheDescription(mainLayout, obj);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
        imageLoader = ImageLoader.getInstance();
        // Shared by every showImage call: memory and disk caching, a 500 ms fade-in, and the
        // launcher icon shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(500))
                .showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
                .considerExifParams(true)
                .build();

        // ImageLoader is a process-wide singleton, so only the first instance configures it and
        // later instances reuse that configuration.
        if (!imageLoader.isInited())
        {
            final ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(mainLayout.getContext()).memoryCache(new WeakMemoryCache()).threadPoolSize(10).denyCacheImageMultipleSizesInMemory().build();
            imageLoader.init(imageConfig);
        }
    }

    /**
     * Replaces the whole padding object; only views built after this call see it.
     */
    public void setTextPadding(PaddingValues values)
    {
        this.textPadding = values;
    }

    public void setImagePadding(PaddingValues values)
    {
        this.imagePadding = values;
    }

    @Override
    public void run()
    {
        // Only parsing runs on this worker thread; no view is touched here.
        HtmlFixer.ViewContent content = HtmlFixer.getAllTheTags(context, xmlData);
        // The "[-LINK-]" placeholders are later matched by position against this filtered list, so
        // filtering must happen before the content reaches the UI thread.
        content.setRefLinks(readTextLinks(content.getRefLinks()));

        // Handing the content to the Handler moves all view building onto the Handler's thread.
        Message msg = new Message();
        msg.what = REQUEST_CODE_NEUTRALIZED;
        msg.obj = content;
        handleSetViews.sendMessage(msg);
    }

    /**
     * Keeps, in their original order, only links whose Link type is "default" or "youtube_src" and
     * drops those with a null type. Example: types [default, image, youtube_src] keep the first
     * and third entries.
     */
    private ArrayList<String> readTextLinks(ArrayList<String> refLinks)
    {
        ArrayList<String> textLinks = new ArrayList<>();

        for (int i = 0; i < refLinks.size(); i++)
        {
            String type = getLinkType(refLinks.get(i));
            if (type == null)
                continue;

            if (type.equals("default") || type.equals("youtube_src"))
                textLinks.add(refLinks.get(i));
        }
        return textLinks;
    }

    /**
     * The type string comes entirely from Link.getType after parsing the raw entry.
     */
    private String getLinkType(String desc)
    {
        Link link = new Link();
        link.setLink(desc);
        return link.getType();
    }

    /**
     * Each loop pass finds the first "[-" tag, takes the text before it as subDesc, handles the
     * tag by name, then cuts the description past the tag. Text gathers in linkedStrings, where
     * plain text is appended to the last block. Separators, images and scripts first flush the
     * pending blocks so they land after the text that preceded them.
     */
    private void setTheDescription(LinearLayout view, HtmlFixer.ViewContent viewContent)
    {
        String description = viewContent.getDescription();
        List<PrintingText> linkedStrings = new ArrayList<>();
        int imageIndex = 0;
        while (description.contains("[-"))
        {
            int index = description.indexOf("[-");
            // The name is the whole tag cut at its first space, e.g. "[-PARA align=center -]"
            // gives "[-PARA", so parameterised tags are matched by their prefix.
            String tagName = getTagName(description);
            String subDesc = description.substring(0, index);

            String remainder;
            switch (tagName)
            {
                case "{-PARA-}":
                    linkedStrings.add(createNewTextBlock(tagName));
                    break;
                // The full tag text is needed to read its attributes, and replacing tagName with
                // it makes the cut at the loop end skip the whole tag.
                case "[-PARA":
                case "[-MARK":
                    tagName = getWholeTag(description);
                    addToStringArray(linkedStrings, subDesc);
                    // Inside a list the attributes restyle the current bullet block instead of
                    // opening a new one.
                    if (bulletPos != -1)
                        updateTextModifications(linkedStrings.get(linkedStrings.size() - 1), tagName);
                    else
                        addOrUpdateTextBlock(linkedStrings, tagName);
                    break;
                // A "[-FONT-]" immediately followed by a "[-FONT_PARA ...]" tag takes its
                // attributes from the second tag. index and tagName are moved so the final cut
                // skips both, which holds only when the two tags are adjacent.
                case "[-FONT-]":
                    addToStringArray(linkedStrings, subDesc);

                    remainder = description.substring(tagName.length() + index);
                    int tempIndex = index + tagName.length();

                    String tempTagName = getWholeTag(remainder);
                    // Without FONT_PARA parameters a new block with default formatting is opened,
                    // since "[-FONT-]" contains no attribute names.
                    if (!tempTagName.contains("[-FONT_PARA"))
                    {
                        linkedStrings.add(createNewTextBlock(tagName));
                        break;
                    }
                    else
                    {
                        index = tempIndex;
                        tagName = tempTagName;

                        if (bulletPos != -1)
                            updateTextModifications(linkedStrings.get(linkedStrings.size() - 1), tagName);
                        else
                            addOrUpdateTextBlock(linkedStrings, tagName);
                    }
                    break;
                case "[-UN_BULLET-]":
                case "[-BULLET-]":
                case "[-ORD_BULLET-]":
                    // getBulletString both updates the list state and returns the text for this
                    // new block: a marker, an item line, or the preceding text unchanged for the
                    // list start and stop tags.
                    PrintingText text = new PrintingText();
                    text.text = getBulletString(tagName, subDesc);
                    linkedStrings.add(text);
                    break;
                // These markers stay in the text, attached to the preceding text, so that
                // setLinksOnText and replaceCustomTags can act on them later.
                case "[-LINK-]":
                case "{-UNDERLINE-}":
                case "{-STRIKE-}":
                case "{-ITALIC-}":
                    addToStringArray(linkedStrings, subDesc + tagName);
                    break;
                // Flushes the pending blocks, draws a separator line, and starts a fresh block
                // list for the text after it.
                case "[-LINE-]":
                    addToStringArray(linkedStrings, subDesc);
                    setTextViewers(view, linkedStrings, viewContent.getRefLinks());
                    linkedStrings = new ArrayList<>();
                    setSeparator(view);
                    break;
                // Every other tag, including images and scripts, flushes the pending text first;
                // tags with no branch below are simply cut out.
                default:
                    addToStringArray(linkedStrings, subDesc);
                    setTextViewers(view, linkedStrings, viewContent.getRefLinks());
                    linkedStrings = new ArrayList<>();

                    if (tagName.equals("[-IMAGE-]"))
                    {
                        // Images are taken from getImagesInLink in tag order through imageIndex; a
                        // tag with no matching non-null entry is only logged.
                        if (viewContent.getImagesInLink().size() > imageIndex && viewContent.getImagesInLink().get(imageIndex) != null)
                        {
                            setImageViewer(view, viewContent.getImagesInLink().get(imageIndex), imageIndex, viewContent.getImagesInLink());
                            imageIndex++;
                        }
                        else Log.e("Bhasha Puvath - Images", "Images tag doesn't had reference");
                    }
                    else if (tagName.equals("[-SCRIPT-]"))
                    {
                        // Scripts are taken in tag order. A URL containing "youtube.com" becomes a
                        // thumbnail, other entries are rendered as HTML in a WebView, and an entry
                        // whose URL is null adds nothing but still advances the counter.
                        if (scriptLinkCounter < viewContent.getScripts().size())
                        {
                            Link scriptLink = new Link();
                            scriptLink.setLink(viewContent.getScripts().get(scriptLinkCounter));
                            if (scriptLink.getUrl() != null)
                            {
                                if (scriptLink.getUrl().contains("youtube.com"))
                                    setYoutubePlayer(view, scriptLink.getUrl());
                                else
                                    setScript(view, viewContent.getScripts().get(scriptLinkCounter));
                            }
                            scriptLinkCounter++;
                        }
                        else Log.e("Bhasha Puvath - Scripts", "scripts tag doesn't had reference");

                    }
                    break;
            }

            // Cuts past the handled tag; the length check keeps substring within range.
            if (description.length() >= tagName.length() + index)
                description = description.substring(tagName.length() + index);
        }
        // Text after the last tag joins the last pending block before the final flush.
        addToStringArray(linkedStrings, description);

        setTextViewers(view, linkedStrings, viewContent.getRefLinks());
        // Ad setup errors are caught and printed so the article views already added stay intact.
        try
        {
            AdManager adManager = new AdManager();
            if (adManager.isShowAd(view.getContext(), AdManager.AD_MEDIUM))
                setAdLayout(view);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Resetting the counters lets a later call start again from the first link and script.
        textLinkCounter = 0;
        scriptLinkCounter = 0;
    }

    /**
     * Reuses the last block for the new attributes if its text is blank, otherwise opens a new
     * block. The list must be non-empty; both callers add text through addToStringArray first,
     * which guarantees one block.
     */
    private void addOrUpdateTextBlock(List<PrintingText> linkedStrings, String tagName)
    {
        if (linkedStrings.get(linkedStrings.size() - 1).text.trim().equals(""))
            updateTextModifications(linkedStrings.get(linkedStrings.size() - 1), tagName);
        else
            linkedStrings.add(createNewTextBlock(tagName));
    }

    /**
     * Starts from PrintingText defaults, applies any attributes found in params, and leaves the
     * text empty.
     */
    private PrintingText createNewTextBlock(String params)
    {
        PrintingText printingText = new PrintingText();
        printingText = updateTextModifications(printingText, params);
        printingText.text = "";
        return printingText;
    }

    /**
     * Each attribute is found by substring and read up to the next space. Example: "[-PARA size=3
     * color=#ff0000 -]" gives fontSize 3*52/6 = 26 and color "#ff0000". A non-numeric size throws
     * NumberFormatException.
     */
    private PrintingText updateTextModifications(PrintingText printingText, String params)
    {
        if (params.contains("size"))
        {
            printingText.fontSize = getTextSize(Integer.parseInt(readFontParams(params, "size")));
        }
        if (params.contains("color"))
        {
            printingText.color = readFontParams(params, "color");
        }

        if (params.contains("align"))
        {
            printingText.align = readFontParams(params, "align");
        }

        if (params.contains("background"))
        {
            printingText.background = readFontParams(params, "background");
        }

        if (params.contains("margin"))
        {
            String temp = readFontParams(params, "margin");
            if (!temp.equals(""))
            {
                // Drops the last two characters as a unit suffix, e.g. "20px" gives 20.
                printingText.leftMargin = Integer.parseInt(temp.substring(0, temp.length() - 2));
            }
        }
        return printingText;
    }

    private int getTextSize(int htmlSize)
    {
        // Integer arithmetic maps the HTML size to a text size: 1 gives 8, 3 gives 26, 7 gives 60.
        return htmlSize * 52 / 6;
    }

    /**
     * Returns the text between "param=" and the next space. If no space follows the value, indexOf
     * returns -1 and substring throws, so each value must be followed by a space.
     */
    private String readFontParams(String tag, String param)
    {
        String variable = String.format(Locale.getDefault(), "%s=", param);
        String temp = tag.substring(tag.indexOf(variable) + variable.length());
        return temp.substring(0, temp.indexOf(" "));
    }

    /**
     * Appending to the last block keeps consecutive text without attribute tags in one TextView;
     * on an empty list the first block is created.
     */
    private void addToStringArray(List<PrintingText> textArray, String text)
    {
        PrintingText printingText;
        if (textArray.size() > 0)
        {
            printingText = textArray.get(textArray.size() - 1);
            printingText.text += text;
        }
        else
        {
            printingText = new PrintingText();
            printingText.text = text;
            textArray.add(printingText);
        }
    }

    /**
     * Counts non-overlapping occurrences by cutting past each match, e.g. "aaa" with "aa" gives 1.
     */
    private int countOccurrences(String source, String pattern)
    {
        int count = 0;
        while (source.contains(pattern))
        {
            source = source.substring(source.indexOf(pattern) + pattern.length());
            count++;
        }
        return count;
    }

    /**
     * Bullet tags form a small state machine over bulletPos; the returned string becomes the text
     * of a new block.
     */
    private String getBulletString(String tagName, String subDesc)
    {
        switch (tagName)
        {
            case "[-BULLET-]":
                // In an ordered list an empty subDesc gives the next number, e.g. "1. " and
                // bulletPos becomes 2. Non-empty text is an item line with its newlines removed
                // and one newline added.
                if (bulletPos > 0)
                {
                    if (subDesc.equals(""))
                        subDesc = String.format(Locale.getDefault(), "%d. ", bulletPos++);
                    else subDesc = subDesc.replaceAll(NEW_LINE_CHARACTER, "") + NEW_LINE_CHARACTER;
                }
                else
                {
                    // Outside an ordered list the marker is a black circle followed by a space.
                    if (subDesc.equals(""))
                        subDesc = "\u25CF ";
                    else
                        subDesc = subDesc.replaceAll(NEW_LINE_CHARACTER, "") + NEW_LINE_CHARACTER;
                }
                break;
            // Each list tag toggles: the first opens the list, the next of either kind closes it.
            // Ordered lists start numbering at 1.
            case "[-UN_BULLET-]":
                if (bulletPos == -1)
                    bulletPos = 0;
                else bulletPos = -1;
                break;
            case "[-ORD_BULLET-]":
                if (bulletPos == -1)
                    bulletPos = 1;
                else bulletPos = -1;
                break;
        }
        return subDesc;
    }

    /**
     * Returns the text from the first "[-" through the first "-]" after it, or "" when there is no
     * "[-". Example: "ab[-LINE-]cd" gives "[-LINE-]".
     */
    private static String getWholeTag(String desc)
    {
        String tag, temp;
        int index = desc.indexOf("[-");
        if (desc.length() >= index && index > -1)
        {
            temp = desc.substring(index);
            tag = temp.substring(0, temp.indexOf("-]") + 2);
        }
        else tag = "";
        return tag;
    }

    private static String getTagName(String desc)
    {
        String tag = getWholeTag(desc);
        if (tag.contains(" "))
            tag = tag.substring(0, tag.indexOf(" "));
        return tag;
    }

    /**
     * Values must match the align attribute text exactly, since setTextViewer converts it with
     * Align.valueOf.
     */
    private enum Align
    {
        left, right, center
    }

    /**
     * One TextView's text plus formatting; "default" for color or background means the description
     * colour resource or no background.
     */
    private class PrintingText
    {
        String text = "";
        String color = "default";
        String background = "default";
        String align = Align.left.name();
        /**
         * Passed to setTextSize(float), so it is in scaled pixels.
         */
        int fontSize = 16;
        /**
         * Extra left padding in pixels, added to textPadding.left.
         */
        int leftMargin = 0;
    }


    ///////////////////////////////////////////// View Setters ////////////////////////////////////////////////

    private void setTextViewers(LinearLayout view, List<PrintingText> linkedStrings, ArrayList<String> textLinks)
    {
        // Adds one TextView per block in list order; blank blocks are skipped inside
        // setTextViewer.
        for (PrintingText text : linkedStrings)
        {
            setTextViewer(view, text, textLinks);
        }
    }

    /**
     * The block text is cleaned, converted from custom markers to HTML, styled from the block's
     * fields, and added as a TextView at the end of the layout.
     */
    private void setTextViewer(LinearLayout view, PrintingText text, ArrayList<String> textLinks)
    {
        String desc = text.text;
        // Blocks made only of newlines produce no view.
        if (desc.replaceAll(NEW_LINE_CHARACTER, "").isEmpty() || desc.equals(""))
            return;
        // removeNewLines normalises whitespace before the first letter; replaceCustomTags turns
        // marker pairs such as "{-BOLD-}" into HTML tags.
        desc = removeNewLines(view, desc);
        desc = replaceCustomTags(desc);
        final TextViewPlus txtView = new TextViewPlus(view.getContext());

        txtView.setText(AppHandler.getHtmlString(desc));

        // With no explicit colour the description colour resource is used; otherwise the colour
        // string is passed to AppHandler.getColor together with that resource.
        if (text.color.equals("default") || text.color.equals(""))
            txtView.setTextColor(AppHandler.getColor(view.getContext(), R.color.news_description_font_colour));
        else
            txtView.setTextColor(AppHandler.getColor(context, text.color, R.color.news_description_font_colour));


        // Align.valueOf throws IllegalArgumentException for any align value other than left, right
        // or center.
        switch (Align.valueOf(text.align))
        {
            case left:
                txtView.setGravity(Gravity.START);
                break;
            case right:
                txtView.setGravity(Gravity.END);
                break;
            case center:
                txtView.setGravity(Gravity.CENTER);
                break;
            default:
                txtView.setGravity(Gravity.START);
                break;
        }


        txtView.setTextSize(text.fontSize);
        txtView.setLineSpacing(0, 1.1f);
        // The left padding combines the shared text padding with the block's own margin.
        txtView.setPadding(textPadding.left + text.leftMargin, textPadding.top, textPadding.right, textPadding.bottom);
        // LinkMovementMethod is what lets ClickableSpan regions receive taps.
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb;
        // Text with link placeholders gets link and bold spans from setLinksOnText; other text is
        // rendered as HTML.
        if (desc.contains("[-LINK-]"))
        {
            ssb = setLinksOnText(desc, textLinks);
            desc = removeMyTags(desc);
        }
        else
        {
            ssb = new SpannableStringBuilder(AppHandler.getHtmlString(desc));
        }
        if (!text.background.equals("default") && !text.background.equals(""))
        {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            ssb.setSpan(new BackgroundColorSpan(Color.parseColor(text.background)), 0, ssb.length(), 0);
        }
        txtView.setText(ssb, TextView.BufferType.SPANNABLE);
        view.addView(txtView);
    }

    /**
     * Adds an image view and a spinner; showImage's callbacks switch between them. A position of
     * -1 adds no click handler; otherwise the image index is used to open the viewer at this
     * image.
     */
    private void setImageViewer(LinearLayout view, final LinkedImage image, final int position, final ArrayList<LinkedImage> imagesInLink)
    {
        ImageViewPlus imgView = new ImageViewPlus(view.getContext());
        ProgressBar progress = new ProgressBar(view.getContext(), null, android.R.attr.progressBarStyleSmall);
        // One LayoutParams object is shared by the image and the spinner, so both are centred and
        // get the image padding as margins.
        LinearLayout.LayoutParams layoutPara = getLayoutParameters(true, false);
        layoutPara.gravity = Gravity.CENTER_HORIZONTAL;
        layoutPara.setMargins(imagePadding.left, imagePadding.top, imagePadding.right, imagePadding.bottom);

        imgView.setVisibility(View.INVISIBLE);
        imgView.setPreference(ImageViewPlus.FULL_WIDTH);
        imgView.setMinimumHeight(100);
        imgView.setMinimumWidth(100);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setLayoutParams(layoutPara);
        // Placeholder shown until the loader replaces it.
        imgView.setImageResource(R.drawable.rounded_corners);
        if (position != -1)
            setImageViewClickListener(imgView, position, imagesInLink);

        progress.setIndeterminate(true);
        progress.setLayoutParams(layoutPara);
        view.addView(imgView);
        view.addView(progress);

        showImage(image.getImgSrc(), imgView, progress);
    }


    /**
     * Extracts the video ID from "watch?v=", "/v/" or "/embed/" URLs and returns without adding a
     * view for any other form. Examples: ".../embed/abc123?rel=0" gives "abc123"; ".../v/abc&x=1"
     * gives "abc".
     */
    private void setYoutubePlayer(LinearLayout view, String desc)
    {
        String videoId;
        if (desc.contains("watch?v="))
        {
            videoId = desc.substring(desc.indexOf("watch?v=") + "watch?v=".length());
        }
        else if (desc.contains(".com/v/"))
        {
            String videoPath = desc.substring(desc.indexOf(".com/v/") + ".com/v/".length());
            videoId = videoPath.contains("&") ? videoPath.substring(0, videoPath.indexOf("&")) : videoPath;
        }
        else if (desc.contains(".com/embed/"))
        {
            videoId = desc.substring(desc.indexOf(".com/embed/") + ".com/embed/".length());
        }
        else return;

        if (videoId.contains("?"))
            videoId = videoId.substring(0, videoId.indexOf("?"));

        RelativeLayout relativeLayout = new RelativeLayout(view.getContext());
        LinearLayout.LayoutParams layoutPara = getLayoutParameters(true, false);
        relativeLayout.setLayoutParams(layoutPara);

        // The thumbnail URL is built from the video ID with an empty href.
        LinkedImage image = new LinkedImage(String.format(YOUTUBE_COVER_URL, videoId), "");
        setYoutubeThumb(relativeLayout, image, videoId);
        view.addView(relativeLayout);
    }

    /**
     * A 2 px tall, full-width black line with 30 px margins on every side.
     */
    private void setSeparator(LinearLayout view)
    {
        RelativeLayout separatorLine = new RelativeLayout(view.getContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        layoutParam.topMargin = 30;
        layoutParam.bottomMargin = 30;
        layoutParam.leftMargin = 30;
        layoutParam.rightMargin = 30;

        separatorLine.setLayoutParams(layoutParam);
        separatorLine.setBackgroundColor(AppHandler.getColor(context, android.R.color.black));

        view.addView(separatorLine);
    }

    /**
     * Wraps the script HTML in a page with a device-width viewport and loads it into a
     * JavaScript-enabled WebView with zoom controls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setScript(LinearLayout view, String desc)
    {
        final String mimeType = "text/html";
        final String encoding = "UTF-8";
        final String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><body>\n " + desc + "\n </body></html>";

        RelativeLayout webViewHolder = new RelativeLayout(view.getContext());
        LinearLayout.LayoutParams layoutParam = getLayoutParameters(true, false);
        webViewHolder.setLayoutParams(layoutParam);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        WebView web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The fixed http base URL gives the page an origin, so relative URLs and embeds in the
        // script resolve against that host.
        web.loadDataWithBaseURL("http://vimeo.com", html, mimeType, encoding, null);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setLayoutParams(getLayoutParameters(true, false));

        webViewHolder.addView(web);
        view.addView(webViewHolder);
    }

    /**
     * The ad sits in a vertical container that blocks focus for its descendants, with 30 px above
     * it.
     */
    private void setAdLayout(LinearLayout view)
    {
        LinearLayout linearLayout = new LinearLayout(view.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout.LayoutParams layoutParam = getLayoutParameters(true, false);
        layoutParam.topMargin = 30;
        linearLayout.setLayoutParams(layoutParam);
        AdView adView = setAdView(context);
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // any existing parent is detached first.
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        linearLayout.addView(adView);
        view.addView(linearLayout);
    }

    /**
     * The ad starts GONE and becomes visible only in onAdLoaded, so a request that never loads
     * leaves no empty space.
     */
    private AdView setAdView(Context context)
    {
        final AdView ad = new AdView(context);
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad.setFocusable(false);
        ad.setVisibility(View.GONE);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        ad.loadAd(request);
        ad.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                ad.setVisibility(View.VISIBLE);
            }
        });
        return ad;
    }

    /**
     * Each marker type is converted separately, bold first, with alternating occurrences becoming
     * opening and closing HTML tags.
     */
    private String replaceCustomTags(String baseText)
    {
        baseText = replaceTags(baseText, "<b>", "</b>", "{-BOLD-}");
        baseText = replaceTags(baseText, "<i>", "</i>", "{-ITALIC-}");
        baseText = replaceTags(baseText, "<strike>", "</strike>", "{-STRIKE-}");
        baseText = replaceTags(baseText, "<u>", "</u>", "{-UNDERLINE-}");
        return baseText;
    }

    /**
     * Alternate occurrences become start and end tags; an unmatched last start is closed at the
     * end. Example: "a{-BOLD-}b{-BOLD-}c{-BOLD-}d" gives "a<b>b</b>c<b>d</b>".
     */
    private String replaceTags(String baseText, String startTag, String endTag, String tag)
    {
        while (baseText.contains(tag))
        {
            baseText = baseText.substring(0, baseText.indexOf(tag)) + startTag + baseText.substring(baseText.indexOf(tag) + tag.length());
            if (baseText.contains(tag))
            {
                baseText = baseText.substring(0, baseText.indexOf(tag)) + endTag + baseText.substring(baseText.indexOf(tag) + tag.length());
            }
            else baseText += endTag;
        }
        return baseText;
    }

    /**
     * Two passes. The first replaces each "[-LINK-]" with its link's text, using a local copy of
     * textLinkCounter and recording where each inserted text starts; placeholders with no link
     * left are just removed. The second pass reads the same links again through textLinkCounter
     * and makes each recorded range clickable. Example: "See [-LINK-] now" with link text "here"
     * gives "See here now" with a span over 4 to 8.
     */
    private SpannableStringBuilder setLinksOnText(String desc, ArrayList<String> textLinks)
    {
        int idx1, idx2 = 0;
        int prevEnd = 0;

        Link reflink = new Link();
        Vector<Integer> positions = new Vector<>();
        int counter = textLinkCounter;
        while (desc.contains("[-LINK-]"))
        {
            int index = desc.indexOf("[-LINK-]");
            if (textLinks.size() > counter)
            {
                reflink.setLink(textLinks.get(counter));
                desc = desc.substring(0, index) + reflink.getText() + desc.substring(index + "[-LINK-]".length());
                positions.add(index);
                counter++;
            }
            else
            {
                desc = desc.substring(0, index) + desc.substring(index + "[-LINK-]".length());
            }
        }
        final SpannableStringBuilder ssb = new SpannableStringBuilder(desc);

        for (int loop = 0; loop < positions.size(); loop++)
        {
            idx1 = positions.get(loop);
            // Stops adding spans once the filtered link list runs out.
            if (!(textLinks.size() > textLinkCounter))
            {
                return ssb;
            }

            reflink.setLink(textLinks.get(textLinkCounter));

            idx2 = idx1 + reflink.getText().length();
            final String textLink = reflink.getUrl();
            ssb.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // An empty or null URL shows a toast instead of starting an activity.
                    if (textLink != null && textLink.length() != 0)
                    {
                        intent.setData(Uri.parse(textLink));
                        context.startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(context, "Link Unavailable", Toast.LENGTH_SHORT).show();
                    }
                }
            }, idx1, idx2, 0);
            // Colours the plain text between the previous link and this one; the span after the
            // loop colours from the last link to the end.
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), prevEnd, idx1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            prevEnd = idx2;
            textLinkCounter++;
        }

        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), idx2, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bolds from each "<b>" to the next "</b>" after it, or to the end when the text has no
        // "</b>". Indexes still match the builder because desc and ssb hold the same text here.
        for (int start = desc.indexOf("<b>"); start <= desc.length() && start != -1; start = desc.indexOf("<b>", start + "<b>".length()))
        {
            int end;
            if (desc.contains("</b>"))
                end = desc.indexOf("</b>", start);
            else end = desc.length();

            ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Deleting the tag text afterwards is safe for the bold ranges because
        // SpannableStringBuilder shifts spans as characters are removed.
        while (ssb.toString().contains("<b>"))
        {
            ssb.delete(ssb.toString().indexOf("<b>"), ssb.toString().indexOf("<b>") + "<b>".length());
        }

        while (ssb.toString().contains("</b>"))
        {
            ssb.delete(ssb.toString().indexOf("</b>"), ssb.toString().indexOf("</b>") + "</b>".length());
        }
        return ssb;
    }

    /**
     * Removes every "[-LINK-]", "[-COMBINE-]" and "[-SCRIPT-]" placeholder by repeated search and
     * cut.
     */
    private String removeMyTags(String desc)
    {
        int index = desc.indexOf("[-LINK-]");
        while (index != -1)
        {
            desc = desc.substring(0, index) + desc.substring(index + "[-LINK-]".length());
            index = desc.indexOf("[-LINK-]");
        }

        index = desc.indexOf("[-COMBINE-]");
        while (index != -1)
        {
            desc = desc.substring(0, index) + desc.substring(index + "[-COMBINE-]".length());
            index = desc.indexOf("[-COMBINE-]");
        }

        index = desc.indexOf("[-SCRIPT-]");
        while (index != -1)
        {
            desc = desc.substring(0, index) + desc.substring(index + "[-SCRIPT-]".length());
            index = desc.indexOf("[-SCRIPT-]");
        }
        return desc;
    }

    /**
     * Both branches map true to MATCH_PARENT and false to WRAP_CONTENT; callers here pass full
     * width and wrapped height.
     */
    private LinearLayout.LayoutParams getLayoutParameters(boolean width_matchParent, boolean height_matchParent)
    {
        int width, height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            width = getLayoutParameters(width_matchParent);
            height = getLayoutParameters(height_matchParent);
        }
        else
        {
            width = getLayoutParametersForOlderVersions(width_matchParent);
            height = getLayoutParametersForOlderVersions(height_matchParent);
        }

        return new LinearLayout.LayoutParams(width, height);
    }

    private int getLayoutParametersForOlderVersions(boolean isMatchParent)
    {
        return isMatchParent ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private int getLayoutParameters(boolean isMatchParent)
    {
        return isMatchParent ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * An image with no href, or whose href equals its src, opens ImageViewActivity with the whole
     * list and the selected position; otherwise its href opens through an ACTION_VIEW intent.
     */
    private void setImageViewClickListener(ImageView imgView, final int position, final ArrayList<LinkedImage> imagesInLink)
    {
        imgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (imagesInLink.size() > 0)
                {
                    String ref_link = imagesInLink.get(position).getImgHref();
                    String src_link = imagesInLink.get(position).getImgSrc();

                    if (ref_link.equals("") || ref_link.equals(src_link))
                    {
                        Intent intent = new Intent(context, ImageViewActivity.class);
                        intent.putExtra("images", imagesInLink);
                        intent.putExtra("selected_image_pos", position);
                        context.startActivity(intent);
                    }
                    else
                    {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ref_link));
                        context.startActivity(browserIntent);
                    }
                }
            }
        });
    }

    /**
     * Hides the image and shows the spinner while loading, then shows the image after success or
     * failure; on failure the loader shows the fail placeholder from options. progress may be
     * null, as for video thumbnails, and the URL is trimmed first.
     */
    private void showImage(String imageURL, final ImageViewPlus imgView, final ProgressBar progress)
    {
        ImageAware imgAware = new ImageViewAware(imgView, true);
        imageLoader.displayImage(imageURL.trim(), imgAware, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                if (progress != null)
                    progress.setVisibility(View.VISIBLE);
                imgView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                if (progress != null)
                    progress.setVisibility(View.GONE);
                imgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                if (progress != null)
                    progress.setVisibility(View.GONE);
                imgView.setVisibility(View.VISIBLE);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {

            }
        });
    }

    /**
     * Builds the video thumbnail with the launcher icon centred over it as an overlay and loads
     * the thumbnail without a spinner.
     */
    private void setYoutubeThumb(RelativeLayout view, LinkedImage image, final String url)
    {
        LinearLayout.LayoutParams layoutPara = getLayoutParameters(true, false);
        RelativeLayout.LayoutParams thumbImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams overlayImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout mainLayout = new RelativeLayout(view.getContext());

        ImageViewPlus imgView = new ImageViewPlus(view.getContext());
        imgView.setVisibility(View.INVISIBLE);
        imgView.setPadding(0, 15, 0, 15);
        imgView.setLayoutParams(thumbImageParams);

        imgView.setImageResource(R.drawable.ic_launcher);
        ImageView overlay = new ImageView(context);
        overlay.setImageDrawable(AppHandler.getDrawable(context, R.drawable.ic_launcher));
        overlay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        overlayImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        overlay.setLayoutParams(overlayImageParams);

        imgView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }

        });

        mainLayout.addView(imgView);
        mainLayout.addView(overlay);
        mainLayout.setLayoutParams(layoutPara);

        view.addView(mainLayout);
        showImage(image.getImgSrc(), imgView, null);
    }

    /**
     * Only the run before the first letter is changed; the rest is kept as is. When the layout
     * already holds exactly two children, tabs, newlines and carriage returns in that run are
     * removed, otherwise each becomes "\n". Example: "\n\tHi" gives "Hi" or "\n\nHi". Text with no
     * letter is treated entirely as that run.
     */
    private String removeNewLines(LinearLayout view, String desc)
    {
        int end = desc.length();
        for (int i = 0; i < desc.length(); i++)
        {
            char character = desc.charAt(i);
            if (Character.isLetter(character))
            {
                end = i;
                break;
            }
        }
        String subStr;
        if (view.getChildCount() == 2)
            subStr = desc.substring(0, end).replaceAll("[\t\n\r]", "");
        else
            subStr = desc.substring(0, end).replaceAll("[\t\n\r]", NEW_LINE_CHARACTER);
        return subStr + desc.substring(end);
    }
}
