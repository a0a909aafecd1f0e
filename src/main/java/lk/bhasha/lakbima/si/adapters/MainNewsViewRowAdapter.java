/*
 * Binds a list of Post items to ListView rows of two layouts: a news row with a thumbnail, title
 * and elapsed time, and a row that carries a banner ad. getItemViewType picks the layout from the
 * row's position. getView reuses a recycled row only when its tag holds the matching holder, and
 * otherwise inflates a fresh one. The image loader singleton is configured on the first bind if
 * nothing has set it up yet. A static last-position counter, shared by every instance, makes a row
 * slide in only the first time the list reaches it.
 */
package lk.bhasha.lakbima.si.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.model.NewsObject.Post;
import lk.bhasha.lakbima.si.utill.AppHandler;
import lk.bhasha.lakbima.si.utill.DownloadData;
import lk.bhasha.lakbima.si.utill.TimeFormatter;
import lk.bhasha.lakbima.si.views.ImageViewPlusPlus;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * USED  : ListView ROW Adapter.
 */


//
// Main Row Adapter who is responsible for handle two kinds of View(Normal News Feed List, with Banner) [We have created View Holders to improve the performance].
//

@SuppressWarnings("deprecation")
public class MainNewsViewRowAdapter extends ArrayAdapter<Post> {
    // remembering the last Postion
    private static int mLastPosition = -1;

    /**
     * Created on the first bind from the context's layout inflater service, then kept for every
     * later inflation.
     */
    private LayoutInflater inflater = null;
    /**
     * Holds the most recent row animation; each row that animates gets a new instance.
     */
    private TranslateAnimation animation = null;
    /**
     * Read by getCount and getView; setData replaces this reference but not the list held by the
     * ArrayAdapter superclass.
     */
    protected List<Post> listNewsItems;

    private Context mContext;

    /**
     * Ad container of the ad row being bound; it is only read within the same getView call.
     */
    private LinearLayout layoutAd;

    private SharedPreferences sharedPref;

    /**
     * Slide-in offsets as fractions of the row's own size: the row starts one full height below
     * its place (1.0) and ends at its place (0.0).
     */
    private static final float Y_X_VALUE = 1.0f;
    private static final float X_Y_VALUE = 0.0f;
    /**
     * Slide-in duration in milliseconds.
     */
    private static final int ANIMATION_DURATION = 600;

    /**
     * Display rules for thumbnails: the later showImageOnFail call wins, so the large placeholder
     * shows for an empty URI or a failed load; bitmaps are cached in memory and on disk, unscaled,
     * as ARGB_8888.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Built only when a row is bound and the loader singleton is not yet initialised.
     */
    private ImageLoaderConfiguration imageConfig;

    /**
     * Row types returned by getItemViewType start at 1, so 0 is never used; TYPE_NEWS_IMAGE and
     * TYPE_NEWS_ITEM share the same row layout in getView.
     */
    private static final int TYPE_NEWS_IMAGE = 1;
    private static final int TYPE_NEWS_ITEM = 2;
    private static final int TYPE_AD_VIEW = 3;

    /**
     * @param context               Context
     * @param resource              Resource
     * @param objects               List Of News Files Parsed
     */
    public MainNewsViewRowAdapter(Context context, int resource, List<Post> objects) {
        // The same list goes to ArrayAdapter and into listNewsItems, so both start out on one
        // list.
        super(context, resource, objects);
        this.listNewsItems = objects;
        this.mContext = context;

        // shared preference usage
        sharedPref = this.mContext.getSharedPreferences("Dinamina", Context.MODE_PRIVATE);

        // Only fetches the singleton; getView initialises it before any image is displayed.
        imageLoader = ImageLoader.getInstance();

        // option for image loading
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_launcher1)
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.place_holder_lakbima_large).showImageOnFail(R.drawable.place_holder_lakbima_large)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
                .build();

    }

    /**
     * Swaps the backing list and makes the ListView rebind; the list must not be null, because
     * getCount reads its size.
     */
    public void setData(List<Post> list) {
        listNewsItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listNewsItems.size();
    }

    /**
     * Shifts the 0-based position to 1-based before choosing. Position 0 gives TYPE_NEWS_IMAGE and
     * 1 gives TYPE_NEWS_ITEM. Position 5 gives TYPE_AD_VIEW when the network is up, else
     * TYPE_NEWS_ITEM. After that, a 1-based value with remainder 2 modulo 5 keeps TYPE_NEWS_IMAGE:
     * 0-based 6 becomes 7, and 7 % 5 is 2. Every other position is TYPE_NEWS_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NEWS_IMAGE;
        ++position;



        if (position == 1) {

            type =  TYPE_NEWS_IMAGE;

        } else if (position == 2) {

            type = TYPE_NEWS_ITEM;

        } else if (position == 6) {

            // This is the only position that can become an ad row, and only while a network
            // connection is reported.
            type = DownloadData.isNetworkAvailable(mContext) ? TYPE_AD_VIEW : TYPE_NEWS_ITEM;

        } else if (position % 5 != 2) {

            type = TYPE_NEWS_ITEM;

        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // view types are numbered from 1, so the highest one must still fit
        return TYPE_AD_VIEW + 1;
    }

    /**
     * The Post at the position is fetched for every type, so an ad row occupies that list index
     * and its Post is not displayed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Post newsObject = listNewsItems.get(position);
        View view = null;

        // The loader is a process-wide singleton, so this runs once: a weak memory cache, ten
        // loading threads and one cached size per image.
        if (!imageLoader.isInited()) {
            this.imageConfig = new ImageLoaderConfiguration.Builder(mContext)
                    .memoryCache(new WeakMemoryCache()).threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory().build();
            imageLoader.init(this.imageConfig);
        }

        // Created here because inflateNewsView and inflateAdView both rely on it.
        if (this.inflater == null)
            this.inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (type) {
            case TYPE_NEWS_IMAGE:
            case TYPE_NEWS_ITEM:

                // A recycled ad row carries a ViewHolderAd tag, so it is dropped and a news row is
                // inflated instead.
                if (null != convertView && !(convertView.getTag() instanceof ViewHolderItem))
                    convertView = null;

                ViewHolderItem holderItem;

                if (convertView == null) {
                    holderItem = new ViewHolderItem();
                    convertView = inflateNewsView(holderItem);
                    convertView.setTag(holderItem);

                } else {
                    holderItem = (ViewHolderItem) convertView.getTag();
                }

                // image loading
                if (AppHandler.loadImages(mContext)) {
                    // Set back to visible because a recycled row may have been hidden while images
                    // were off.
                    holderItem.imgNewsImage.setVisibility(View.VISIBLE);
                    // The size is reapplied on every bind; see setNewsItemImageWidthAndHight for
                    // the arithmetic.
                    setNewsItemImageWidthAndHight(holderItem);

                    try {
                        // The small placeholder goes in first, so a recycled row does not keep the
                        // previous post's picture while the thumbnail loads.
                        holderItem.imgNewsImage.setImageDrawable(lk.bhasha.sdk.util.AppHandler.getDrawable(mContext, R.drawable.place_holder_lakbima_small));

                        ImageViewAware imgViewAware = new ImageViewAware(holderItem.imgNewsImage);
                        // Loads the thumbnail asynchronously into this view, using the display
                        // options built in the constructor.
                        imageLoader.displayImage(newsObject.getThumb(),imgViewAware,options);

                    } catch (Exception e) {
                        // A failure here is only logged; the row still shows its title and time.
                        e.printStackTrace();
                    }
                } else {
                    holderItem.imgNewsImage.setVisibility(View.GONE);
                }

                // News Title
                holderItem.txtNewsTitle.setText(newsObject.getTitle());

                // Published Time
                if(newsObject.getPublished() != null){
                    // Milliseconds since publishing, which TimeFormatter turns into text; a post
                    // published 90 seconds ago gives 90000.
                    long pub =  TimeFormatter.convertStringToDate(newsObject.getPublished()).getTime();
                    long timeLapsedInMillis = System.currentTimeMillis() - pub;
                    String date = TimeFormatter.millisToLong(timeLapsedInMillis);
                    holderItem.txtNewsDateTime.setText(date);
                }else {
                    // Cleared so that a recycled row does not keep another post's time.
                    holderItem.txtNewsDateTime.setText("");
                }


                // Applying animation to row.
                if (position > mLastPosition) {
                    // Runs only for positions past the furthest one animated so far, so scrolling
                    // back up shows rows without motion. Because mLastPosition is static, a new
                    // adapter skips animating positions up to the previous maximum.
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, X_Y_VALUE,
                            Animation.RELATIVE_TO_SELF, X_Y_VALUE,
                            Animation.RELATIVE_TO_SELF, Y_X_VALUE,
                            Animation.RELATIVE_TO_SELF, X_Y_VALUE
                    );
                    animation.setDuration(ANIMATION_DURATION);
                    convertView.startAnimation(animation);
                    // Recorded here so the same position never animates twice.
                    mLastPosition = position;
                }

                view = convertView;
                break;

            case TYPE_AD_VIEW:
                // A recycled news row carries a ViewHolderItem tag, so it is dropped and an ad row
                // is inflated instead.
                if (null != convertView && !(convertView.getTag() instanceof ViewHolderAd))
                    convertView = null;

                ViewHolderAd holderAd;


                if (convertView == null) {
                    holderAd = new ViewHolderAd();
                    convertView = inflateAdView(holderAd);
                    convertView.setTag(holderAd);


                } else {
                    holderAd = (ViewHolderAd) convertView.getTag();
                }

                MobileAds.initialize(mContext, mContext.getString(R.string.banner_ad_id_list_view));

                // Load ads into Banner Views
                AdRequest adRequest = new AdRequest.Builder().build();

                // Looked up from the row rather than taken from holderAd.adLayout; both resolve
                // R.id.ad_layout on the same view.
                layoutAd = (LinearLayout) convertView.findViewById(R.id.ad_layout);

                // Create the banner and add it to the row layout, once: a recycled row keeps its banner.
                if (layoutAd.getChildCount() == 0) {
                    AdView ad = new AdView(mContext);
                    ad.setAdSize(AdSize.SMART_BANNER);
                    ad.setAdUnitId(mContext.getString(R.string.banner_ad_id_list_view));
                    layoutAd.addView(ad);
                    // The ad request is loaded only when the banner is first created; a recycled
                    // ad row keeps the ad it already has.
                    ad.loadAd(adRequest);
                }
                layoutAd.requestLayout();

                view = convertView;
                break;
        }
        // getItemViewType returns only the three handled types, so this is a bound row view.
        return view;
    }

    /*--------------------------------------------------------------------------------------------------------
     * News item view holder and its methods
     */
    static class ViewHolderItem {
        /**
         * Views of one news row, found once at inflation and reused on every bind.
         */
        TextViewPlus txtNewsTitle;
        TextViewPlus txtNewsDateTime;
        ImageView imgNewsImage;
        LinearLayout main;
    }

    /**
     * Inflates a news row without a parent, fills the holder and tags the view with it; getView
     * then sets the same tag again.
     */
    private View inflateNewsView(ViewHolderItem viewHolder) {
        View view = inflater.inflate(R.layout.component_mainview_row, null);

        setViewHolderAttributes(view, viewHolder);

        view.setTag(viewHolder);
        return view;
    }

    private void setViewHolderAttributes(View convertView,
                                         ViewHolderItem viewHolder) {
        viewHolder.main = (LinearLayout) convertView.findViewById(R.id.main);
        viewHolder.txtNewsTitle = (TextViewPlus) convertView.findViewById(R.id.txt_news_title);
        viewHolder.txtNewsDateTime = (TextViewPlus) convertView.findViewById(R.id.txt_news_date_time);
        viewHolder.imgNewsImage = (ImageView) convertView.findViewById(R.id.img_news_source_image);
    }

    /**
     * Width is a third of the display width and height is 16:9. The division happens before the
     * multiply, so a 1080 px display gives width 360 and height 360 / 16 = 22, times 9 = 198.
     */
    private void setNewsItemImageWidthAndHight(ViewHolderItem viewHolder) {
        viewHolder.imgNewsImage.getLayoutParams().width = AppHandler.getDisplayWidth(mContext) / 3;
        viewHolder.imgNewsImage.requestLayout();
        viewHolder.imgNewsImage.getLayoutParams().height = (AppHandler.getDisplayWidth(mContext) / 3 / 16) * 9;
        viewHolder.imgNewsImage.requestLayout();
    }



    /*--------------------------------------------------------------------------------------------------------
     * News Item Image View Holder
     */
    static class ViewHolderNewsImage {
        /**
         * Views of the component_news_item_image layout, filled in by inflateNewsImageView.
         */
        ImageViewPlusPlus imgNewsItemImage;
        TextViewPlus tvNewsTitle;
        TextViewPlus tvNewsDateTime;
    }


    /**
     * Follows the same pattern as inflateNewsView, but for the news item image layout.
     */
    private View inflateNewsImageView(ViewHolderNewsImage viewHolder) {
        View view = inflater.inflate(R.layout.component_news_item_image, null);

        setItemImageViewHolderAttributes(view, viewHolder);

        view.setTag(viewHolder);
        return view;
    }

    private void setItemImageViewHolderAttributes(View convertView,
                                         ViewHolderNewsImage viewHolder) {

        viewHolder.imgNewsItemImage = (ImageViewPlusPlus) convertView.findViewById(R.id.img_news_item_image);
        viewHolder.tvNewsTitle = (TextViewPlus) convertView.findViewById(R.id.txt_news_title);
        viewHolder.tvNewsDateTime = (TextViewPlus) convertView.findViewById(R.id.txt_news_date_time);
    }



    /*--------------------------------------------------------------------------------------------------------
     * Ad Item View Holder
     */
    static class ViewHolderAd {
         /**
          * Banner container R.id.ad_layout inside an ad row.
          */
         LinearLayout adLayout;
    }


    /**
     * Inflates the ad row and tags it with its holder; getView adds the banner itself later.
     */
    private View inflateAdView(ViewHolderAd viewHolder) {
        View view = inflater.inflate(R.layout.component_ad_layout, null);

        setItemAdViewHolderAttributes(view, viewHolder);

        view.setTag(viewHolder);
        return view;
    }

    private void setItemAdViewHolderAttributes(View convertView,
                                                        ViewHolderAd viewHolder) {

        viewHolder.adLayout = (LinearLayout) convertView.findViewById(R.id.ad_layout);
    }
}
