/*
 * Runs the news home screen. On creation it fills the category table from a bundled JSON file when
 * the database reports no data, and it lists the categories in a side panel. It also shows the
 * application's stored headers under a featured-post header view. A DownloadFeatureNewsTask, given
 * this activity and the swipe layout, is started once at creation and again on each
 * pull-to-refresh; the public setters are how downloaded posts and the featured post reach the
 * screen. Picking a category hides the dashboard behind a RecentFragment, and back brings it back.
 * The static getters hand out fixed Sinhala month names and time-unit words.
 */
package lk.bhasha.lakbima.si.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.adapters.DashBoardAdapter;
import lk.bhasha.lakbima.si.adapters.SideNavigationListViewAdapter;
import lk.bhasha.lakbima.si.configs.PuvathController;
import lk.bhasha.lakbima.si.fragments.RecentFragment;
import lk.bhasha.lakbima.si.model.Header;
import lk.bhasha.lakbima.si.model.HeaderCategory;
import lk.bhasha.lakbima.si.model.HeaderCategoryItem;
import lk.bhasha.lakbima.si.model.NewsCategorie;
import lk.bhasha.lakbima.si.model.NewsObject;
import lk.bhasha.lakbima.si.utill.AppHandler;
import lk.bhasha.lakbima.si.utill.DatabaseHandler;
import lk.bhasha.lakbima.si.utill.DownloadFeatureNewsTask;
import lk.bhasha.sdk.BhashaActivity;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * The launcher: the featured post and the latest posts by category, pull-to-refresh,
 * and the category panel (the home button shows and hides it).
 */
public class DashboardActivity extends BhashaActivity {

    /**
     * Twelve Sinhala month names with January at index 0, so a zero-based month number indexes it
     * directly. getRenderedMonthArray returns this array itself, so a caller that writes into it
     * changes it for every later caller.
     */
    private static final String[] MONTHS = {"ජනවාරි", "පෙබරවාරි", "මාර්තු", "අප්\u200Dරේල්", "මැයි", "ජූනි",
            "ජූලි", "අගෝස්තු", "සැප්තැම්බර්", "ඔක්තෝබර්", "නොවැම්බර්", "දෙසැම්බර්"};

    private PuvathController aController;
    private SwipeRefreshLayout swipeLayout;
    private ListView listDashboard;
    private ListView listCategories;
    private View layoutFeatured;
    private ImageView imgFeatured;
    private TextViewPlus txtFeaturedTitle;
    private DashBoardAdapter dashBoardAdapter;
    /**
     * The dashboard adapter was built on this list object, so setNewsObject clears and refills it
     * in place rather than replacing it. It starts as a copy of the controller's headers.
     */
    private final ArrayList<Header> headers = new ArrayList<Header>();
    private NewsObject newsObject;
    private NewsObject newsObjectFeatureNews;
    /**
     * Read inside the UI-thread runnable of setFeathuredPost, so it holds whichever post was set
     * last by the time that runnable runs.
     */
    private NewsObject.Post featuredPost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The cast only succeeds when the running Application object is a PuvathController.
        aController = (PuvathController) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dashboard);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DatabaseHandler db = DatabaseHandler.getInstance(this);
        // The bundled categories are inserted only when getHasData is false, and this happens
        // before getAllNewsCategories reads them back for the side panel.
        if (!db.getHasData()) {
            loadBundledCategories(db);
        }
        final List<NewsCategorie.Categorie> categories = db.getAllNewsCategories();
        listCategories = (ListView) findViewById(R.id.list_categories);
        listCategories.setAdapter(new SideNavigationListViewAdapter(this, R.layout.component_expandable_listview_item, categories));
        listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the same list the adapter was given, so it maps
                // straight to a category. RecentFragment also uses the position as the key for its
                // saved page number.
                showCategory(categories.get(position).getId(), position);
            }
        });

        listDashboard = (ListView) findViewById(R.id.list_dashboard);
        View featuredView = getLayoutInflater().inflate(R.layout.component_featured_news, listDashboard, false);
        layoutFeatured = featuredView.findViewById(R.id.layout_featured_news);
        imgFeatured = (ImageView) featuredView.findViewById(R.id.img_featured_news);
        txtFeaturedTitle = (TextViewPlus) featuredView.findViewById(R.id.txt_featured_news_title);
        // The header view is added before setAdapter and is marked not selectable. List positions
        // then count this one header first, and the click handler subtracts it.
        listDashboard.addHeaderView(featuredView, null, false);
        headers.addAll(aController.getHeaders());
        dashBoardAdapter = new DashBoardAdapter(this, headers);
        listDashboard.setAdapter(dashBoardAdapter);
        listDashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the one featured header, a tap on list position 3 gives index 2, which is
                // the third header row. A tap on the featured view gives -1 and is ignored, as is
                // a tap on a section row.
                int index = position - listDashboard.getHeaderViewsCount();
                if (index >= 0 && index < headers.size() && !headers.get(index).isSection()) {
                    Intent intent = new Intent(DashboardActivity.this, DetailNewsActivity.class);
                    intent.putExtra(DetailNewsActivity.EXTRA_TYPE, DetailNewsActivity.TYPE_DASHBOARD);
                    // DetailNewsActivity pages over the controller's headers, not this list. The
                    // index points at the same row only while both lists hold the same rows in the
                    // same order.
                    intent.putExtra(DetailNewsActivity.EXTRA_POSITION, index);
                    startActivity(intent);
                }
            }
        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_dashboard);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new download task and hands it the swipe layout.
                new DownloadFeatureNewsTask(DashboardActivity.this, swipeLayout).execute();
            }
        });
        // The first load runs at creation, without waiting for a pull.
        new DownloadFeatureNewsTask(this, swipeLayout).execute();
    }

    /**
     * Gson parses res/raw/news_categories.json as a JSON array of categories, and each one is
     * inserted. An IOException is only printed, which leaves the table unchanged. Gson's parse
     * errors are unchecked and are not caught here.
     */
    private void loadBundledCategories(DatabaseHandler db) {
        try {
            Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.news_categories), "UTF-8");
            for (NewsCategorie.Categorie categorie : new Gson().fromJson(reader, NewsCategorie.Categorie[].class)) {
                db.addNewsCategory(categorie);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showCategory(int categoryId, int position) {
        listCategories.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping the earlier category first keeps the back stack at one entry, so a single back
        // press returns to the dashboard.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
        fragmentManager.beginTransaction()
                .replace(R.id.frame_category_news, RecentFragment.newInstance(categoryId, position))
                .addToBackStack(null)
                .commit();
        // The swipe layout holds the dashboard, so it is hidden while a category shows;
        // onBackPressed makes it visible again.
        swipeLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the category panel between VISIBLE and GONE.
            listCategories.setVisibility(listCategories.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The dashboard is shown again only when a category fragment is on the back stack. The
        // default handling then pops that fragment, or finishes the activity if the stack is
        // empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            swipeLayout.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
    }

    public PuvathController getaController() {
        return aController;
    }

    // called from DownloadDataTask's background thread just before it hands the same rows to the controller, so
    // the rows are made here from the posts (headers by category, as the task makes them), not read from it
    public void setNewsObject(final NewsObject newsObject) {
        this.newsObject = newsObject;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The work runs on the UI thread because it changes the adapter's list. A category
                // header is added the first time its category appears, and each post row follows.
                // For example, posts in categories 5, 5, 7 give [category 5, post, post, category
                // 7, post], as long as HeaderCategory objects for the same category compare equal.
                headers.clear();
                for (NewsObject.Post post : newsObject.getPosts()) {
                    if (!headers.contains(new HeaderCategory(post.getCategory()))) {
                        headers.add(new HeaderCategory(post.getCategory()));
                    }
                    headers.add(new HeaderCategoryItem(post));
                }
                dashBoardAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setNewsObjectFeatureNews(NewsObject newsObject) {
        this.newsObjectFeatureNews = newsObject;
    }

    public void setFeathuredPost(NewsObject.Post post) {
        this.featuredPost = post;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title passes through the SDK's AppHandler.getString before it is shown. The
                // thumbnail loads only when loadImages allows it, which the app's AppHandler does
                // for any context. The featured view is then made visible.
                txtFeaturedTitle.setText(lk.bhasha.sdk.util.AppHandler.getString(DashboardActivity.this, featuredPost.getTitle()));
                if (AppHandler.loadImages(DashboardActivity.this)) {
                    ImageLoader.getInstance().displayImage(featuredPost.getThumb(), imgFeatured);
                }
                layoutFeatured.setVisibility(View.VISIBLE);
            }
        });
    }

    public static String[] getRenderedMonthArray() {
        return MONTHS;
    }

    /**
     * These getters return fixed Sinhala unit words for relative times. getToInSinhala starts with
     * a space so it can be appended directly after a word.
     */
    public static String getDateInSinhala() {
        return "දින";
    }

    public static String getHourInSinhala() {
        return "පැය";
    }

    public static String getMinuteInSinhala() {
        return "මිනිත්තු";
    }

    public static String getSecondInSinhala() {
        return "තත්පර";
    }

    public static String getToInSinhala() {
        return " කිහිපයකට පෙර";
    }

    public static String getBeforeInSinhala() {
        return "කට පෙර";
    }
}
