/*
 * Backs a sectioned news list in which each Header is either a category heading or a news row, and
 * picks the row kind from isSection(). getView reuses a recycled row only when its tag holds the
 * holder for the needed kind. Headings show a category name looked up in the database in the
 * selected language. News rows show a title converted once and cached on the news object, a
 * relative age and, when image loading is on, a thumbnail from the shared ImageLoader. A static
 * Handler set in the constructor lets refreshDashBoad() from elsewhere make the latest adapter
 * call notifyDataSetChanged.
 */
package lk.bhasha.lakbima.si.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.lakbima.si.model.HeaderCategory;
import lk.bhasha.lakbima.si.model.HeaderCategoryItem;
import lk.bhasha.lakbima.si.model.NewsCategorie;
import lk.bhasha.lakbima.si.utill.AppHandler;
import lk.bhasha.lakbima.si.utill.DatabaseHandler;
import lk.bhasha.lakbima.si.utill.TimeFormatter;
import lk.bhasha.sdk.views.TextViewPlus;

public class DashBoardAdapter extends ArrayAdapter<Header> {

    /**
     * Duration in milliseconds of the slide-in started by setAnimation.
     */
    private static final int ANIMATION_DURATION = 600;
    /**
     * Both values are fractions of the view's own size, so the slide runs from one full height
     * below (1.0) to the final place (0.0).
     */
    private static final float X_Y_VALUE = 0.0f;
    private static final float Y_X_VALUE = 1.0f;
    /**
     * Returned by getItemViewType and switched on in getView to choose between the heading and
     * news layouts.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Static so refreshDashBoad can reach it without an adapter reference; each constructor
     * replaces it, so only the most recently built adapter is refreshed.
     */
    private static Handler handler;
    /**
     * Highest position animated so far, shared by all instances because it is static; -1 lets
     * position 0 animate first.
     */
    private static int mLastPosition = -1;
    /**
     * Message code sent by refreshDashBoad; the callback ignores it and always refreshes.
     */
    private static int WHAT = 0;
    private TranslateAnimation animation = null;
    private Context context;
    private boolean isLiked = false;
    /**
     * getCount and getView read this field, so after setData they follow the new list.
     */
    private List<Header> headers;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration imageConfig;
    private SharedPreferences sharedPref;
    private LayoutInflater inflater;
    private DatabaseHandler db;
    private DisplayImageOptions options;

    /**
     * The resource id passed to ArrayAdapter is 0 because getView inflates its own layouts.
     */
    public DashBoardAdapter(Context context, List<Header> resource) {

        super(context, 0, resource);

        this.context = context;
        headers = resource;
        db = DatabaseHandler.getInstance(context);
        sharedPref = context.getSharedPreferences("Dinamina", Context.MODE_PRIVATE);

        // Get singleton instance of ImageLoader
        imageLoader = ImageLoader.getInstance();

        // Memory and disc caching with exact scaling and ARGB_8888 bitmaps; these options go to
        // every displayImage call.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // configure imageLoader
        if (!imageLoader.isInited()) {
            // The ImageLoader singleton is shared, so only the first adapter configures it; later
            // adapters reuse that configuration and leave imageConfig null.
            imageConfig = new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .build();
            imageLoader.init(imageConfig);
        }
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one (normally the UI thread), where the refresh then
        // happens.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                notifyDataSetChanged();
                return true;
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // getView casts by this result, so a section Header must be a HeaderCategory and any other
        // a HeaderCategoryItem, or the cast throws ClassCastException.
        return (headers.get(position).isSection() ? TYPE_HEADER : TYPE_ITEM);
    }

    public void setData(List<Header> resource) {
        this.headers = resource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return headers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderHeader viewHolderHeader;
        ViewHolderItem viewHolderItem;
        int type = getItemViewType(position);
        Header object = headers.get(position);
        View resultView = null;

        switch (type) {
            case (TYPE_HEADER):
                HeaderCategory category = (HeaderCategory) object;
                // A recycled view tagged with an item holder cannot show a heading, so it is
                // dropped and a fresh heading row is inflated; the check for items below mirrors
                // this.
                if (convertView != null && !(convertView.getTag() instanceof ViewHolderHeader)) {
                    convertView = null;
                }
                if (convertView == null) {
                    viewHolderHeader = new ViewHolderHeader();
                    resultView = inflateHeader(viewHolderHeader);
                    resultView.setTag(viewHolderHeader);
                } else {
                    viewHolderHeader = (ViewHolderHeader) convertView.getTag();
                    resultView = convertView;
                }
                // The category name field holds the key used to fetch the Categorie record.
                NewsCategorie.Categorie c = db.getNewsCategorieById(category.getCagetgoryName());
                String lan = AppHandler.getSelelctedLanguage(context);
                // "si" shows the Sinhala name and "en" the English one; any other code falls to
                // the Tamil name, and if that throws, a recycled row keeps its old heading text.
                if (lan.equals("si")) {
                    viewHolderHeader.txtHeader.setText(lk.bhasha.sdk.util.AppHandler.getString(context, c.getNameSi()));
                } else if (lan.equals("en")) {
                    viewHolderHeader.txtHeader.setText(lk.bhasha.sdk.util.AppHandler.getString(context, c.getNameEn()));
                } else {
                    try {
                        viewHolderHeader.txtHeader.setText(lk.bhasha.sdk.util.AppHandler.getString(context, c.getNameTa()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
            case (TYPE_ITEM):

                HeaderCategoryItem item = (HeaderCategoryItem) object;
                if (convertView != null && !(convertView.getTag() instanceof ViewHolderItem)) {
                    convertView = null;
                }
                if (convertView == null) {
                    viewHolderItem = new ViewHolderItem();
                    resultView = inflateItem(viewHolderItem);
                    resultView.setTag(viewHolderItem);
                } else {
                    viewHolderItem = (ViewHolderItem) convertView.getTag();
                    resultView = convertView;
                }
                if (viewHolderItem.title != null) {
                    // The flag makes AppHandler.getString run once per news object: the converted
                    // title is stored back and reused on later bindings.
                    if (!item.getNewsObject()._getTitleConverted()) {
                        String title = lk.bhasha.sdk.util.AppHandler.getString(context, item.getNewsObject().getTitle());
                        item.getNewsObject().setTitle(title);
                        item.getNewsObject()._setTitleConverted(true);
                    }
                    viewHolderItem.title.setText(item.getNewsObject().getTitle());
                }
                String date;
                // The age is computed only when getPublished is non-null, as now minus the parsed
                // getActualtime; a post dated 90000 ms ago passes 90000 to millisToLong.
                if (item.getNewsObject().getPublished() != null) {
                    try {
                        date = TimeFormatter.millisToLong(System.currentTimeMillis() -
                                TimeFormatter.convertStringToDate(item.getNewsObject().getActualtime()).getTime());
                        viewHolderItem.txtNewsDateTime.setText(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the text here and in the else branch stops a recycled row from
                        // showing the previous post's age.
                        viewHolderItem.txtNewsDateTime.setText("");
                    }

                } else {
                    viewHolderItem.txtNewsDateTime.setText("");
                }
                // When images are off the view is GONE so it takes no space, and no load is
                // started.
                if (AppHandler.loadImages(context)) {
                    viewHolderItem.imgNewsImage.setVisibility(View.VISIBLE);
                    try {
                        imageLoader.displayImage(item.getNewsObject().getThumb(), viewHolderItem.imgNewsImage, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    viewHolderItem.imgNewsImage.setVisibility(View.GONE);
                }
                break;

        }
        return resultView;
    }

    /**
     * Slides the view up from one height below over 600 ms, only for positions past the highest
     * already animated, so scrolling back does not replay it.
     */
    private void setAnimation(int position, View convertView) {
        if (position > mLastPosition) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, X_Y_VALUE,
                    Animation.RELATIVE_TO_SELF, X_Y_VALUE,
                    Animation.RELATIVE_TO_SELF, Y_X_VALUE,
                    Animation.RELATIVE_TO_SELF, X_Y_VALUE);
            animation.setDuration(ANIMATION_DURATION);
            convertView.startAnimation(animation);
            mLastPosition = position;
        }
    }

    /**
     * The holder becomes the view's tag so getView can recognise the row's kind when it is
     * recycled.
     */
    private View inflateHeader(ViewHolderHeader tag) {

        View view = inflater.inflate(R.layout.component_dashboard_row_header, null);
        setViewHolderAttributesHeader(view, tag);
        view.setTag(tag);
        return view;
    }

    private View inflateItem(ViewHolderItem tag) {

        View view = inflater.inflate(R.layout.component_mainview_row, null);
        setViewHolderAttributesItem(view, tag);
        view.setTag(tag);
        return view;
    }

    private void setViewHolderAttributesHeader(View view, final ViewHolderHeader viewHolderHeader) {
        viewHolderHeader.txtHeader = (TextViewPlus) view.findViewById(R.id.txt_category_name);
    }

    /**
     * The casts assume these ids have these view types in component_mainview_row.
     */
    private void setViewHolderAttributesItem(View view, final ViewHolderItem viewHolderItem) {
        viewHolderItem.title = (TextViewPlus) view.findViewById(R.id.txt_news_title);
        viewHolderItem.imgNewsImage = (ImageView) view.findViewById(R.id.img_news_source_image);
        viewHolderItem.txtNewsDateTime = (TextView) view.findViewById(R.id.txt_news_date_time);
    }

    /**
     * Posts to the static handler, so a caller on any thread triggers the refresh on the handler's
     * thread; handler is assigned only in the constructor, so calling this before any adapter
     * exists throws NullPointerException.
     */
    public static void refreshDashBoad() {
        handler.sendEmptyMessage(WHAT);
    }

    /**
     * Holders cache findViewById results so recycled rows are rebound without new lookups.
     */
    private class ViewHolderHeader {
        private TextViewPlus txtHeader;
    }

    private class ViewHolderItem {
        private TextViewPlus title;
        private ImageView imgNewsImage;
        private TextView txtNewsDateTime;
    }

}
