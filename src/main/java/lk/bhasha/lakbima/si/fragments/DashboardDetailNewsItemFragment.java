/*
 * Builds the article screen for one news post. It also builds a standalone ad view when the item
 * is a category header. onCreateView fills the title, time and header thumbnail, then passes the
 * post body through HtmlFixer. setTheDescription walks the resulting text marker by marker, adding
 * text, image, video and script views to layoutParent one after another; each new view gets the
 * next integer id and is placed below the previous one. The counters textLinkCounter and
 * scriptLinkCounter are shared with setLinksOnText and are reset after each pass. The remaining
 * members handle link clicks, app-install prompts and a background comment download.
 */
package lk.bhasha.lakbima.si.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.activities.DashboardActivity;
import lk.bhasha.sdk.ImageViewActivity;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.lakbima.si.model.HeaderCategory;
import lk.bhasha.lakbima.si.model.HeaderCategoryItem;
import lk.bhasha.lakbima.si.model.NewsCommentObject;
import lk.bhasha.lakbima.si.model.NewsObject;
import lk.bhasha.lakbima.si.utill.BhashaLog;
import lk.bhasha.lakbima.si.utill.DownloadData;
import lk.bhasha.sdk.util.HtmlFixer;
import lk.bhasha.lakbima.si.utill.Link;
import lk.bhasha.lakbima.si.utill.TextPassRefference;
import lk.bhasha.sdk.views.ImageViewPlus;
import lk.bhasha.lakbima.si.views.ImageViewPlusPlus;
import lk.bhasha.lakbima.si.views.ParallaxScrollView;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.views.TextViewPlus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DashboardDetailNewsItemFragment extends Fragment {

    /**
     * Request code constant; no method in this class reads it.
     */
    private static final int REQUEST_CODE = 1001;

    private LinearLayout layoutParent;

    private LinearLayout layoutCommentView;
    /**
     * Placeholder markers embedded in the parsed description; setTheDescription splits the text on
     * "[-" and compares each marker found against these values.
     */
    private static final String scriptTag = "[-SCRIPT-]";
    private static final String combTag = "[-COMBINE-]";
    private static final String linkTag = "[-LINK-]";
    private static final String myImageTag = "[-IMAGE-]";
    /**
     * Bold marker, paired up by raplceBoldTag: odd occurrences become an opening bold tag and even
     * ones a closing tag.
     */
    private static final String boldTag = "{-BOLD-}";
    /**
     * Package names checked with PackageManager before offering a store install, in gotoSite and
     * appInstalledOrNot.
     */
    private static final String SETT_BROWSER = "lk.bhasha.sett";
    private static final String HELAKURU = "lk.bhasha.helakuru";
    private static final String TAG = DashboardDetailNewsItemFragment.class.getSimpleName();
    /**
     * textLinks holds only the reference links whose type is "default" or "youtube_src", in
     * document order; setLinksOnText consumes them in order, one per link marker, indexed by
     * textLinkCounter.
     */
    private ArrayList<String> textLinks = new ArrayList<String>();
    /**
     * Every reference link from the parsed content; getLinkType searches this list, so it must be
     * assigned before any type lookup.
     */
    private ArrayList<String> Refflinks = new ArrayList<String>();
    /**
     * Text size in sp for body text; initFontSize maps the preference value onto 12, 16 or 20.
     */
    private float textSize = 16;
    /**
     * Set to true here and not reassigned anywhere in this class, so the viewer and player methods
     * always take their main branch.
     */
    private boolean imageLoadPermission = true;
    private ArrayList<String> scripts;
    private ArrayList<String> imagesInLink;
    private ArrayList<LinkedImage> linkedImages;
    private boolean youtubeLoadPermission = true;
    /**
     * Shared cursors into textLinks and scripts; they advance across several text views within one
     * setTheDescription pass and are reset to 0 when it ends.
     */
    private int textLinkCounter = 0;
    private int scriptLinkCounter = 0;
    public NewsObject.Post postItem;


    private ImageLoader imageLoader;
    private ImageLoaderConfiguration imageConfig;
    private SharedPreferences sharedPref;
    private ProgressBar commentProgress;
    /**
     * User preferences read in onCreateView before any view is built; they gate the header
     * thumbnail, inline images and YouTube players.
     */
    private boolean loadImage = true;
    private boolean loadYoutube = true;
    private ImageViewPlusPlus backgrundImage;
    private ParallaxScrollView scrollView;

    /**
     * Bundle key under which the Header is saved and restored across recreation.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    public Header item;
    private Handler mHandler;
    private int possition;

    /**
     * Fixed paging values sent with the comment request: page 1 with up to 1000 comments.
     */
    private static final int COMMENT_PAGE = 1;
    private static final int COMMENT_LENGTH = 1000;

    /**
     * Used when the framework recreates the fragment; item is then restored in onCreate from the
     * saved bundle instead of being passed in.
     */
    public DashboardDetailNewsItemFragment() {
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Stores the header and its position; newInstance delegates here, so neither value goes
     * through setArguments.
     */
    public DashboardDetailNewsItemFragment(Header item, int possition) {
        this.item = item;
        this.possition = possition;

        imageLoader = ImageLoader.getInstance();
    }

    public static DashboardDetailNewsItemFragment newInstance(Header item, int possition) {
        DashboardDetailNewsItemFragment fragment = new DashboardDetailNewsItemFragment(item, possition);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the header only when a saved state contains KEY_CONTENT; otherwise the value
        // set by the constructor is kept.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            item = (Header) savedInstanceState.getSerializable(KEY_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current header before super so a recreated fragment can read it back in
        // onCreate.
        outState.putSerializable(KEY_CONTENT, item);
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Preferences are read first because the later steps check textSize, loadImage and
        // loadYoutube.
        initFontSize();
        iniLoadImage();
        initLoadYoutube();
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_detailed_news, null);
        scrollView = (ParallaxScrollView) layout.findViewById(R.id.fragment_detailed_news);
        // The scroll view receives the activity's support action bar, so the host must be an
        // AppCompatActivity or this cast throws.
        scrollView.init(((AppCompatActivity) getActivity()).getSupportActionBar());
        layoutParent = (LinearLayout) layout.findViewById(R.id.linearlayout_all);
        layoutCommentView = (LinearLayout) layout
                .findViewById(R.id.linearlayout_whole);
        // Image loader configured with a weak-reference memory cache and a single cached size per
        // image, then passed to the shared ImageLoader through init below.
        imageConfig = new ImageLoaderConfiguration.Builder(layoutParent.getContext())
                .memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
                .build();

        TextViewPlus textViewTitle = (TextViewPlus) layoutParent.findViewById(R.id.news_item_title);
        TextViewPlus textViewTime = (TextViewPlus) layoutParent.findViewById(R.id.news_item_time) ;
        sharedPref = getActivity().getSharedPreferences("Dinamina", Context.MODE_PRIVATE);

        ImageView source = (ImageView) layoutParent.findViewById(R.id.img_news_source_image);

        backgrundImage = (ImageViewPlusPlus) scrollView.findViewById(R.id.backgroundImage);

        try {
            // A category header has no article; the fragment's whole view is then just an ad, and
            // none of the article code below runs.
            if (item instanceof HeaderCategory) {
                layoutParent.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);

                return setAdView(layout.getContext());
            } else {
                layoutParent.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure while checking the header type, the dashboard activity is started and
            // the method then carries on.
            startActivity(new Intent(layoutParent.getContext(), DashboardActivity.class));
        }

        // From here on item must be a HeaderCategoryItem, since the cast throws for any other
        // Header subtype.
        postItem = ((HeaderCategoryItem) item).getNewsObject();

        if (imageLoader != null) {
            imageLoader.init(imageConfig);
            if (loadImage) {
                try {
                    imageLoader.displayImage(postItem.getThumb(), backgrundImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                backgrundImage.setVisibility(View.GONE);
            }
        }

        try {
            // The title is wrapped in bold tags before AppHandler.getString, so Html.fromHtml
            // renders it bold.
            String rss_title = AppHandler.getString(getContext(), "<b>" + postItem.getTitle() + "</b>");
            textViewTitle.setText(Html.fromHtml(rss_title));
        } catch (Exception e) {
            startActivity(new Intent(layoutParent.getContext(), DashboardActivity.class));
        }

        textViewTitle.setPadding(30, 30, 30, 30);

        // A null publish time, or one that fails to convert, leaves the time view empty.
        if (postItem.getPublished() != null) {
            try {
                String time = postItem.getPublished();
                textViewTime.setText(AppHandler.getString(getContext(), time));
            } catch (Exception ex) {
                ex.printStackTrace();
                textViewTime.setText("");
            }
        } else {
            textViewTime.setText("");
        }

        String text = postItem.getContent();
        if (text != null) {
            // The paragraph count is only logged; nothing else uses it.
            Log.d("P tag Count", (getptagcount(text)) + "");
            text = HtmlFixer.convertHtmlToString(text);

            // The reference object starts with the raw text; setText then replaces it with the
            // parsed description, and getText reads that description back further down.
            TextPassRefference reffernce = new TextPassRefference(text);
            HtmlFixer.ViewContent content = HtmlFixer.getAllTheTags(getContext(), text);
            reffernce.setText(content.getDescription());
            scripts = content.getScripts();
            imagesInLink = new ArrayList<String>();
            linkedImages = content.getImagesInLink();

            HashMap<String, String> image_urls = new HashMap<String, String>();
            // Each linked image's source is keyed by its position as a string: with two images the
            // keys are "0" and "1". The loop below then reads them back in the same order into
            // imageUrls.
            for (LinkedImage image : linkedImages) {
                image_urls.put(String.valueOf(imagesInLink.size()), image.getImgSrc());
                imagesInLink.add(image.getImgSrc());
            }
            ArrayList<String> reff_links = new ArrayList<String>();
            for (int i = 0; i < content.getRefLinks().size(); i++) {
                reff_links.add(content.getRefLinks().get(i));
            }

            Refflinks = reff_links;

            text = reffernce.getText();
            // Only links of type "default" or "youtube_src" become inline text links; other
            // reference links stay only in Refflinks.
            for (int i = 0; i < reff_links.size(); i++) {
                String type = getLinkType(reff_links.get(i));
                if (type.equals("default") || type.equals("youtube_src"))
                    textLinks.add(reff_links.get(i));
            }
            ArrayList<String> imageUrls = new ArrayList<String>();


            for (int i = 0; i < image_urls.size(); i++) {
                imageUrls.add(image_urls.get(String.valueOf(i)));


            }
            try {
                // Any failure while laying out the body is only printed, so the title and header
                // still show.
                setTheDescription(text, layout, imageUrls);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }



        layout.setBackgroundColor(Color.WHITE);

        return layout;
    }

    private void scrollToComments(ParallaxScrollView scrollView) {
    }

    private void initLoadYoutube() {
        // Reads the YouTube preference through the app's own AppHandler, not the SDK one imported
        // above.
        this.loadYoutube = lk.bhasha.lakbima.si.utill.AppHandler.loadYouTube(getActivity().getApplicationContext());
    }

    private void iniLoadImage() {
        this.loadImage = lk.bhasha.lakbima.si.utill.AppHandler.loadImages(getActivity().getApplicationContext());
    }

    private void initFontSize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The preference stores "1", "2" or "3" and defaults to "2"; any other value leaves
        // textSize at its current value, which starts at 16.
        String fontSize = preferences.getString(getActivity().getApplicationContext().getResources().getString(R.string.preferenceFontkey), "2");
        if (fontSize.equals("1"))
            textSize = 12;
        else if (fontSize.equals("2"))
            textSize = 16;
        else if (fontSize.equals("3"))
            textSize = 20;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds one text view for a chunk of description and returns the last view id used. Empty text
     * or a lone newline adds nothing and returns prevID unchanged, so the next view still stacks
     * below the previous one.
     */
    private int setTextViewer(String desc, View view, int prevID) {
        if ((desc.equals("\n") || desc.equals(""))) {
            return prevID;
        }
        TextViewPlus txtView = new TextViewPlus(view.getContext());
        RelativeLayout.LayoutParams layoutPara = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPara.addRule(RelativeLayout.BELOW, prevID);
        // The new view takes id prevID+1 and sits below prevID; the caller passes the returned id
        // on so every block chains below the one before.
        txtView.setId(++prevID);
        String s = raplceBoldTag(desc);
        String string = (AppHandler.getString(getContext(),s));
        txtView.setText(Html.fromHtml(string).toString());
        txtView.setTextColor(getResources().getColor(R.color.news_description_font_colour));
        txtView.setTextSize(textSize);

        txtView.setLayoutParams(layoutPara);
        txtView.setLineSpacing(0, 1.3f);
        txtView.setPadding(30, 20, 30, 20);

        // Text holding link markers is turned into clickable spans, using up entries of textLinks
        // from textLinkCounter onward. If building the spans throws, the text is shown with the
        // markers stripped and no links.
        if (string.contains(linkTag)) {
            SpannableStringBuilder ssb = null;
            txtView.setMovementMethod(LinkMovementMethod.getInstance());
            try {
                ssb = setLinksOnText(txtView, view, string);
            } catch (Exception ex) {

            }
            desc = removeMyTags(string);
            txtView.setText(ssb != null ? ssb : Html.fromHtml(desc), TextView.BufferType.SPANNABLE);
        } else {
            // Plain text keeps its line breaks by turning each newline into a br tag before HTML
            // parsing.
            string = string.replaceAll("\n", "<br />");
            txtView.setText(Html.fromHtml(AppHandler.getString(getContext(), string)));
        }

        layoutParent.addView(txtView);
        return prevID;
    }

    /**
     * Looks for the first entry of links that occurs inside desc, then parses desc itself with
     * Link and returns its URL. Returns null when no entry matches.
     */
    private String getLinkURL(String desc, ArrayList<String> links) {
        int size = links.size();
        for (int i = 0; i < size; i++) {
            String linkString = links.get(i);
            if (desc.indexOf(linkString) != (-1)) {
                Link link = new Link();
                link.setLink(desc);
                return link.getUrl();

            }
        }
        return null;
    }


    /**
     * Pulls a video id from a watch, /v/ or embed URL and hosts a VideoFragment in a new container
     * below prevID. For example, ".../embed/abc123?rel=0" gives "abc123". A URL without any of
     * these forms adds nothing and returns prevID.
     */
    private int setYoutubePlayer(String desc, View view, int prevID) {
        String videoId = "";
        if (youtubeLoadPermission) {
            if (desc.indexOf("watch?v=") != -1) {
                videoId = desc.substring(desc.indexOf("watch?v=") + "watch?v=".length());
            } else if (desc.indexOf(".com/v/") != -1) {
                videoId = desc.substring(desc.indexOf(".com/v/") + ".com/v/".length());
                // For the /v/ form the id is also cut at the first "&"; every form is then cut at
                // the first "?".
                if (videoId.indexOf("&") != -1)
                    videoId = videoId.substring(0, videoId.indexOf("&"));
            } else if (desc.indexOf(".com/embed/") != -1) {
                videoId = desc.substring(desc.indexOf(".com/embed/") + ".com/embed/".length());
            } else {
                return prevID;
            }
            if (videoId.indexOf("?") != -1) {
                videoId = videoId.substring(0, videoId.indexOf("?"));
            }
            RelativeLayout relativeLayout = new RelativeLayout(view.getContext());
            RelativeLayout.LayoutParams layoutPara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutPara.addRule(RelativeLayout.BELOW, prevID);
            relativeLayout.setId(++prevID);

            relativeLayout.setLayoutParams(layoutPara);
            VideoFragment fragment = VideoFragment.newInstance();
            // The child fragment manager ties the player to this fragment's lifecycle. commit only
            // schedules the transaction, so the container added to layoutParent just after is in
            // place when the transaction runs.
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment.setVideoId(videoId);

            fragmentTransaction.add(relativeLayout.getId(), fragment);
            fragmentTransaction.commit();
            layoutParent.addView(relativeLayout);
        }
        return prevID;
    }

    /**
     * Wraps an ad in a vertical layout with a 30px top margin and adds it to the end of the
     * article body.
     */
    private void setAdLayout(View view) {

        LinearLayout linearLayout = new LinearLayout(view.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.topMargin = 30;
        linearLayout.setLayoutParams(layoutParam);
        linearLayout.addView(setAdView(view.getContext()));
        layoutParent.addView(linearLayout);
    }

    /**
     * Builds a medium-rectangle banner and starts loading it straight away; the caller only has to
     * add the returned view to a parent.
     */
    private AdView setAdView(Context context) {
        AdView ad = new AdView(context);
        ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);
        return ad;
    }

    /**
     * Adds an image view and a small spinner below prevID and starts loading url into the image.
     * The returned id is the image's id; the spinner uses that id plus 100, so it stays outside
     * the chain of ids.
     */
    private int setImageViewer(final String url, View view, int prevID, final String imageLink, final int index) {
        if (imageLoadPermission) {
            ImageViewPlus imgView = new ImageViewPlus(view.getContext());
            ProgressBar progress = new ProgressBar(view.getContext(), null, android.R.attr.progressBarStyleSmall);

            RelativeLayout.LayoutParams layoutPara = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutPara.addRule(RelativeLayout.BELOW, prevID);
            layoutPara.addRule(RelativeLayout.CENTER_IN_PARENT, 0);


            imgView.setId(++prevID);
            imgView.setVisibility(View.INVISIBLE);
            imgView.setPadding(40, 20, 40, 20);
            imgView.setLayoutParams(layoutPara);

            // The broken-image drawable stays as the placeholder, so a failed load still shows it
            // once showImage makes the view visible.
            imgView.setImageResource(R.drawable.ic_broken);

            // A null link leaves the image with no click action; an empty link shows a toast;
            // otherwise the image viewer opens with all linked images, starting at this image's
            // index.
            if (imageLink != null) {
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageLink.isEmpty()) {
                            Toast.makeText(getActivity(), "Link Unavailable", Toast.LENGTH_SHORT).show();

                        } else {
                            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                            intent.putExtra(ImageViewActivity.EXTRA_IMAGE_LINKS, linkedImages);
                            intent.putExtra(ImageViewActivity.EXTRA_SELECTED_IMAGE, index);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    }
                });
            }
            progress.setId(prevID + 100);
            progress.setIndeterminate(true);
            progress.setLayoutParams(layoutPara);
            layoutParent.addView(imgView);
            layoutParent.addView(progress);

            showImage(url, imgView, progress);

        }
        return prevID;
    }

    /**
     * Strips every link, combine and script marker from the text, but not image or bold markers.
     * For example, "a[-LINK-]b[-COMBINE-]c" becomes "abc".
     */
    private String removeMyTags(String desc) {
        int index = desc.indexOf(linkTag);
        while (index != -1) {
            desc = desc.substring(0, index) + desc.substring(index + linkTag.length());
            index = desc.indexOf(linkTag);
        }

        index = desc.indexOf(combTag);
        while (index != -1) {
            desc = desc.substring(0, index) + desc.substring(index + combTag.length());
            index = desc.indexOf(combTag);
        }

        index = desc.indexOf(scriptTag);
        while (index != -1) {
            desc = desc.substring(0, index) + desc.substring(index + scriptTag.length());
            index = desc.indexOf(scriptTag);
        }
        return desc;

    }


    /**
     * Loads the image with disc caching and RGB_565 bitmaps. The spinner shows while loading; when
     * loading finishes or fails, the spinner hides and the image view shows, either the picture or
     * the placeholder.
     */
    private void showImage(String imageURL, final ImageView imgView, final ProgressBar progressBar) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(imageURL.trim(), imgView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        imgView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        imgView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        imgView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Returns the Link type of the first reference link that contains desc, or null if none does.
     * The result of setLink is not checked before getType is read.
     */
    private String getLinkType(String desc) {
        int size = Refflinks.size();
        for (int i = 0; i < size; i++) {
            String linkString = Refflinks.get(i);
            if (linkString.indexOf(desc) != (-1)) {
                Link link = new Link();
                if (link.setLink(linkString)) {

                }
                return link.getType();

            }
        }
        return null;
    }

    /**
     * Shows a script snippet inside a minimal HTML page in a WebView with JavaScript and plugins
     * on and file access off. It is loaded against a fixed video-site base URL so relative
     * references in the snippet resolve there.
     */
    private int setScript(String desc, View view, int prevID) {
        String html = "<html><body>\n " + desc + "\n </body></html>";
        RelativeLayout relativeLayout = new RelativeLayout(view.getContext());
        RelativeLayout.LayoutParams layoutPara = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPara.addRule(RelativeLayout.BELOW, prevID);
        WebView web = new WebView(getActivity());
        web.setId(++prevID);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.loadDataWithBaseURL("http://vimeo.com", html, "text/html", "UTF-8", null);

        relativeLayout.addView(web);
        layoutParent.addView(relativeLayout);

        return prevID;

    }

    /**
     * Splits the description at each "[-" marker: the text before a marker becomes a text view,
     * then the marker's media or link handling runs. The loop ends when no "[-" is left, and the
     * remaining text becomes the last text view.
     */
    private void setTheDescription(String desc, View view, final ArrayList<String> imageUrls) {
        // Removes object replacement characters, the placeholder character for embedded objects,
        // before the marker scan starts.
        String descrip = desc.replaceAll("\ufffc", "");
        int prevID = 0;
        int imageIndex = 0;
        while (descrip.indexOf("[-") != -1) {
            int index = descrip.indexOf("[-");
            String tagName = getTagName(descrip.indexOf("[-"), descrip);
            // Image marker: the matching entry in imageUrls is resolved to a link. A YouTube link
            // becomes a player, gated by loadYoutube; anything else becomes an image viewer, but
            // only when loadImage is set and the index is not 0. The index advances either way.
            if (tagName.equals(myImageTag)) {

                if ((imageUrls.size() > imageIndex) && (imagesInLink.get(imageIndex) != null)) {
                    String link = getLinkURL(imageUrls.get(imageIndex), imagesInLink);
                    String subDesc = descrip.substring(0, index);
                    prevID = setTextViewer(subDesc, view, prevID);
                    if (link.indexOf("youtube") != -1) {
                        if (loadYoutube) {
                            prevID = setYoutubePlayer(link, view, prevID);
                        }
                    } else {
                        if (loadImage && imageIndex != 0) {
                            prevID = setImageViewer(imagesInLink.get(imageIndex), view, prevID, link, imageIndex);
                        }
                    }
                    imageIndex++;
                    descrip = descrip.substring(index + myImageTag.length());


                } else {
                    Log.d("Bhasha Puvath - Images", "Images tag doesn't have reference");
                    descrip = descrip.substring(index + myImageTag.length());
                }
            } else if (tagName.equals(linkTag)) {
                String subDesc = "";

                String tag = tagName;
                int i = index;
                while (tagName.equals(linkTag)) {

                    subDesc = subDesc + descrip.substring(0, i);
                    if (textLinks.size() > textLinkCounter)
                        subDesc = subDesc + ((linkTag));
                    descrip = descrip.substring(i + linkTag.length());
                    tagName = getTagName(descrip.indexOf("[-"), descrip);

                    i = descrip.indexOf("[-");
                    // With no later marker, the rest of the text joins the chunk and getTagName
                    // has returned "", which ends the inner loop.
                    if (i == -1) {
                        subDesc = subDesc + (descrip);
                    }
                }
                if (!tagName.equals(linkTag) && i != -1) {
                    subDesc = subDesc + descrip.substring(0, i);
                }
                prevID = setTextViewer(subDesc, view, prevID);
                tag = getTagName(descrip.indexOf("[-"), descrip);
                // An empty tag means all text was used in the chunk; otherwise descrip resumes at
                // the next marker, which the outer loop handles.
                if (tag.equals("")) {
                    descrip = "";
                } else {
                    int pos = descrip.indexOf(tag);
                    descrip = descrip.substring(pos);
                }


            } else if (tagName.equals(scriptTag)) {
                // Script marker: each one takes the next entry of scripts. A URL containing
                // youtube.com becomes a player; any other script with a URL is rendered in a
                // WebView; a script whose Link has no URL adds no view.
                if (scriptLinkCounter < scripts.size()) {
                    Link scriptLink = new Link();
                    scriptLink.setLink(scripts.get(scriptLinkCounter));

                    String subDesc = descrip.substring(0, index);
                    prevID = setTextViewer(subDesc, view, prevID);

                    if (scriptLink.getUrl() != null) {
                        if (scriptLink.getUrl().indexOf("youtube.com") != -1) {
                            if (loadYoutube) {
                                prevID = setYoutubePlayer(scriptLink.getUrl(), view, prevID);
                            }
                        } else {
                            prevID = setScript(scripts.get(scriptLinkCounter), view, prevID);
                        }


                    }
                    scriptLinkCounter++;
                    descrip = descrip.substring(index + scriptTag.length());
                } else {
                    Log.d("Bhasha Puvath - Scripts", "scripts tag doesn't had refference");
                    descrip = descrip.substring(index + scriptTag.length());
                }

            } else {
                String subDesc = descrip.substring(0, index);
                prevID = setTextViewer(subDesc, view, prevID);
                int end = descrip.indexOf("]", index);
                if (end != -1) {
                    descrip = descrip.substring(end + 1);
                } else {
                    // No closing bracket: drop the opening marker so the loop can advance
                    descrip = descrip.substring(index + 2);
                }

            }

        }
        // Resetting the shared counters after the final text view lets a later call start from the
        // first link and the first script again.
        setTextViewer(descrip, view, prevID);
        textLinkCounter = 0;
        scriptLinkCounter = 0;

    }

    /**
     * Returns the marker starting at index, up to and including "-]". For example, index 4 in "abc
     * [-LINK-] d" gives "[-LINK-]". A negative index gives "". With no "-]" after the index,
     * indexOf gives -1, so only the single "[" is returned.
     */
    private static String getTagName(int index, String desc) {
        String tagName = "";
        if ((desc.length() >= index) && (index > -1)) {
            tagName = desc.substring(index);
            tagName = tagName.substring(0, tagName.indexOf("-]") + 2);
        }
        return tagName;
    }

    /**
     * First pass: each link marker is replaced by its link's display text, starting from
     * textLinkCounter, and the insert positions are recorded; markers beyond the last link are
     * deleted. For example, "See [-LINK-] now" with link text "here" gives "See here now" and
     * position 4.
     */
    private SpannableStringBuilder setLinksOnText(TextViewPlus txtView, View view, String desc) {
        Link reflink = new Link();
        int prevEnd = 0;
        Vector<Integer> positions = new Vector<Integer>();
        int counter = textLinkCounter;
        while (desc.contains(linkTag)) {
            int index = desc.indexOf(linkTag);
            if (textLinks.size() > counter) {
                reflink.setLink(textLinks.get(counter));

                desc = desc.substring(0, index) + AppHandler.getString(getContext(), reflink.getText()) + desc.substring(index + linkTag.length());
                positions.add(index);
                counter++;
            } else {
                desc = desc.substring(0, index) + desc.substring(index + linkTag.length());
            }

        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(desc);

        // Second pass: from each recorded position the link text length sets the span end, so
        // "here" at 4 spans 4 to 8. The text between links is colored, and textLinkCounter
        // advances so the next text view continues with the next link.
        int idx2 = 0;
        for (int loop = 0; loop < positions.size(); loop++) {
            int idx1 = positions.get(loop);
            if (textLinks.size() > textLinkCounter) {
                reflink.setLink(textLinks.get(textLinkCounter));
                idx2 = idx1 + reflink.getText().length();
                final String textLink = reflink.getUrl();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    public void onClick(View widget) {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        if (textLink != null && textLink.length() != 0)
                            if (!textLink.contains("http://") && !textLink.contains("https://")) {
                                intent.setData(Uri.parse("http://" + textLink));
                                startActivity(intent);
                            } else {
                                intent.setData(Uri.parse(textLink));
                                startActivity(intent);
                            }

                        else {
                            Toast.makeText(getActivity(), "Link unavailable!", Toast.LENGTH_SHORT).show();
                        }
                    }
                };


                ssb.setSpan(clickableSpan, idx1, idx2, 0);

                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.news_description_font_colour)), prevEnd, idx1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                prevEnd = idx2;
                textLinkCounter++;

            } else {
                return ssb;
            }
        }
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.news_description_font_colour)), idx2, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold runs are spanned from each opening bold tag to the next closing one, or to the end
        // of the text when no closing tag exists. The tag characters are then deleted, and the
        // builder shifts the existing spans to match.
        int start = desc.indexOf("<b>");
        while (start <= desc.length() && start != -1) {
            int end = 0;
            if (desc.contains("</b>")) {
                end = desc.indexOf("</b>", start);
            } else {
                end = desc.length();
            }

            ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = desc.indexOf("<b>", start + "<b>".length());

        }
        while (ssb.toString().contains("<b>")) {
            ssb.delete(ssb.toString().indexOf("<b>"), ssb.toString().indexOf("<b>") + "<b>".length());
        }
        while (ssb.toString().contains("</b>")) {
            ssb.delete(ssb.toString().indexOf("</b>"), ssb.toString().indexOf("</b>") + "</b>".length());
        }
        return ssb;
    }

    /**
     * Pairs bold markers in order, first to an opening tag and second to a closing tag, and adds
     * one more closing tag at the end for each pair. For example, "a{-BOLD-}b{-BOLD-}c" gives
     * "a<b>b</b>c</b>"; a lone marker becomes only an opening tag.
     */
    private String raplceBoldTag(String basetext) {
        String boldStart = "<b>";
        String boldEnd = "</b>";
        while (basetext.contains(boldTag)) {
            basetext = basetext.substring(0, basetext.indexOf(boldTag)) + boldStart + basetext.substring(basetext.indexOf(boldTag) + boldTag.length());
            if (basetext.contains(boldTag)) {
                basetext = basetext.substring(0, basetext.indexOf(boldTag)) + boldEnd + basetext.substring(basetext.indexOf(boldTag) + boldTag.length());
                basetext += boldEnd ;
            }
        }
        return basetext;

    }

    // Counts the <p> tags in the given HTML
    private static int getptagcount(String desc) {
        int counter = 0;
        // The pattern matches any tag whose name starts with p, such as <p> or <p class="x">.
        String regex_script = "<p[^>]*>";
        Pattern p = Pattern.compile(regex_script);
        Matcher m = p.matcher(desc);
        while (m.find()) {
            counter++;
        }
        return (counter);
    }

    /**
     * Opens url in the SETT_BROWSER package when it is installed. If the package lookup fails, a
     * non-cancelable dialog offers either the store page for that package or the same url in any
     * browser.
     */
    private void gotoSite(final Context context, final String url) {
        PackageManager manager;
        try {
            manager = context.getPackageManager();
            manager.getPackageInfo(SETT_BROWSER, PackageManager.GET_SIGNATURES);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri siteUri = Uri.parse(url);
            intent.setData(siteUri);
            intent.setPackage(SETT_BROWSER);
            startActivity(intent);

        } catch (PackageManager.NameNotFoundException e1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);
            builder.setTitle("Install SETT Browser").setCancelable(false)
                    .setMessage(
                            "SETT Sinhala/Tamil Browser is required to read this properly. Install it now?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            Toast.makeText(context, "Install SETT Browser app from Google Play.", Toast.LENGTH_LONG).show();
                            Intent localIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + SETT_BROWSER));
                            startActivity(localIntent);
                        }

                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                    });
            builder.show();
        }
    }

    /**
     * Shows the install prompt only when HELAKURU is not installed; the prompt itself then checks
     * the never-ask-again flag.
     */
    private void appInstalledOrNot(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(HELAKURU, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        if (app_installed == false) {
            installHelakuru(context);
        }

    }

    private void installHelakuru(Context context) {
        // The checkbox writes the never-ask-again flag as soon as it is toggled, so the choice is
        // stored even if the dialog is then dismissed with either button.
        sharedPref = context.getSharedPreferences("Dinamina", Context.MODE_PRIVATE);
        Boolean neverAskAgain = sharedPref.getBoolean("neverAskAgain", false);
        View checkBoxView = View.inflate(context, R.layout.component_install_app_alert_dialog, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        TextViewPlus title = (TextViewPlus) checkBoxView.findViewById(R.id.txt_title);
        title.setText(AppHandler.getString(context, context.getResources().getString(R.string.installHelakuru)));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    prefEditor.putBoolean("neverAskAgain", true);
                    prefEditor.commit();
                } else {
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    prefEditor.putBoolean("neverAskAgain", false);
                    prefEditor.commit();
                }
            }
        });
        checkBox.setText("Never ask again");
        // The dialog appears only while the stored flag is false. The later setCancelable(false)
        // call overrides the earlier true, so only the buttons close it.
        if (neverAskAgain == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context);

            builder.setTitle(
                    "Comment in Sinhala").setCancelable(true) ;
            builder.setView(checkBoxView).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent localIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + HELAKURU));
                    startActivity(localIntent);
                }
            })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }

    }

    /**
     * Fetches the comments for one post id off the main thread and parses the JSON reply into a
     * NewsCommentObject.
     */
    private class GetCommentFromServer extends AsyncTask<Integer, String, NewsCommentObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewsCommentObject doInBackground(Integer... integers) {
            NewsCommentObject object = null;
            int postid = integers[0];

            try {
                if (DownloadData.isNetworkAvailable(getActivity().getApplicationContext())) {
                    List<NameValuePair> setCommnetNameValuePairs = new ArrayList<NameValuePair>();
                    setCommnetNameValuePairs.add(new BasicNameValuePair("page", String.valueOf(COMMENT_PAGE)));
                    setCommnetNameValuePairs.add(new BasicNameValuePair("length", String.valueOf(COMMENT_LENGTH)));
                    setCommnetNameValuePairs.add(new BasicNameValuePair("id", String.valueOf(postid)));
                    String data = DownloadData.postDataOnGet("https://news.example/api/index.php/comment/GetCommentsByPost", setCommnetNameValuePairs, getActivity());
                    BhashaLog.d(TAG, data);
                    Gson gson = new GsonBuilder().create();
                    object = gson.fromJson(data, NewsCommentObject.class);
                    scrollToComments(scrollView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(NewsCommentObject result) {
            super.onPostExecute(result);
        }
    }
}
