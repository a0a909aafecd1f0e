/*
 * Supplies the rows of a home-screen collection widget from a list of recent posts. On each data
 * refresh, onDataSetChanged clears the shared list and blocks on a background task that downloads
 * the posts as JSON and keeps each title and thumbnail address as a list item. getCount and
 * getViewAt then read that same list. When a row is built, its title is drawn into a bitmap in the
 * app's custom font and its thumbnail is fetched over the network.
 */
package lk.bhasha.lakbima.si.widget;

import android.app.LauncherActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.model.NewsObject;
import lk.bhasha.lakbima.si.utill.AppHandler;
import lk.bhasha.lakbima.si.utill.DownloadData;
import lk.bhasha.sdk.SettUtil;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Filled by DataDownloadTask and read by getCount and getViewAt; each item keeps the post
     * title in label and the thumbnail address in extras under EXTRA_IMAGE.
     */
    private ArrayList<LauncherActivity.ListItem> listItemList = new ArrayList<LauncherActivity.ListItem>();
    private Context context = null;
    private int appWidgetId;
    private static final String EXTRA_IMAGE = "image";

    public ListProvider(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    private void populateListItem() {

        // Asks for page 1 with up to 20 posts in the language that AppHandler reports as selected.
        String downloadLink = "https://news-portal.example/api/index.php/post/GetRecentPosts/page/1/length/20/format/json/language/"
                + AppHandler.getSelelctedLanguage(context) + "/platform/android/";

        Log.d("URL", downloadLink);

        try {
            // get() blocks until doInBackground returns, so the list is complete before
            // onDataSetChanged returns and the host asks for the count; if the wait is interrupted
            // or the task fails, the list keeps only the items added so far.
            new DataDownloadTask().execute(downloadLink).get();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
    }

    private class DataDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... linkJS) {
            try {

                // Offline, nothing is added, so after the clear in onDataSetChanged the widget
                // shows zero rows.
                if (DownloadData.isNetworkAvailable(context)) {

                    String jsonString = DownloadData.downloadDataOnJS(linkJS[0]);

                    Gson gson = new GsonBuilder().create();

                    // Any parsing or iteration error is caught below and stops the loop, leaving
                    // only the rows already added.
                    final NewsObject newsObject = gson.fromJson(jsonString, NewsObject.class);

                    for (NewsObject.Post post : newsObject.getPosts()) {

                        LauncherActivity.ListItem rowItem = new LauncherActivity.ListItem();
                        Bundle extras = new Bundle();

                        rowItem.label = post.getTitle();
                        extras.putString(EXTRA_IMAGE, post.getThumb());
                        rowItem.extras = extras;
                        listItemList.add(rowItem);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The caller waits on get() only for completion; the rows reach the widget through
            // listItemList, not through this result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onCreate() {
    }

    // the host calls this after onCreate and on each refresh, off its main thread: the download may take long here
    @Override
    public void onDataSetChanged() {
        // Clearing first means an offline or failed download leaves an empty list rather than the
        // previous rows.
        listItemList.clear();
        populateListItem();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews remoteView = null;

        // Guards against a position past the end of the list; getLoadingView returns null here.
        if (position >= getCount()) {
            remoteView = getLoadingView();
        } else {

            remoteView = new RemoteViews(
                    context.getPackageName(), R.layout.component_widget_row);

            LauncherActivity.ListItem news = listItemList.get(position);
            // The title goes in as an image rather than as text, so that the custom font from
            // buildUpdate can be used.
            remoteView.setImageViewBitmap(R.id.img_text, buildUpdate(news.label.toString()));

            try {
                Bundle extra = news.extras;
                // The thumbnail is downloaded on the calling thread every time a row is built; a
                // missing address, a bad URL or a network error is caught, and the row then shows
                // only its title image.
                URL newurl = new URL(extra.getString(EXTRA_IMAGE));

                InputStream in = newurl.openConnection().getInputStream();
                Bitmap image =
                        BitmapFactory.decodeStream(in);
                in.close();

                remoteView.setImageViewBitmap(R.id.img_news_image, image);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private android.graphics.Bitmap buildUpdate(String title) {
        String renderedTitle = lk.bhasha.sdk.util.AppHandler.getString(context, title);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        // The bitmap is 1.5 times the text size in height: 16sp at a scaled density of 2 gives
        // 32px text and a 48px-high bitmap.
        int height = (int) Math.round(textSize * 1.5);

        // The width is the screen width less 64px, e.g. 1080 becomes 1016. Text longer than this
        // is clipped, not wrapped.
        Bitmap myBitmap = Bitmap.createBitmap(width - 64, height, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);

        Typeface custom_font = SettUtil.getCustomFont(context);

        myCanvas.drawColor(Color.TRANSPARENT);

        TextPaint paint = new TextPaint();

        paint.setTypeface(custom_font);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // The baseline sits at y = textSize, leaving the lower third of the bitmap for descenders.
        myCanvas.drawText(renderedTitle, 0, textSize, paint);

        return myBitmap;
    }
}
