/*
 * Shows a full-screen, swipeable gallery of linked images passed in the launching intent, with
 * toolbar actions that share the current image's link and save the current image to the public
 * Pictures directory. onCreate stores the list in the static imagesInLink, which the pager
 * adapter, doShareUpdate and downloadImage all index by the pager's current position. The share
 * intent is refreshed on each page selection and once after the menu is built, because the share
 * provider exists only after onCreateOptionsMenu. Saving first passes a storage-permission check,
 * then Universal Image Loader fetches the bitmap and saveImage writes it as a PNG.
 */
package lk.bhasha.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.views.ImageItemFragment;

public class ImageViewActivity extends AppCompatActivity {

    /**
     * Intent extra holding the zero-based index of the page to open first; when it is absent the
     * gallery opens at page 0.
     */
    public static final String EXTRA_SELECTED_IMAGE = "selected_image_pos";
    /**
     * Intent extra holding a Serializable List of LinkedImage; any other value leaves the gallery
     * empty.
     */
    public static final String EXTRA_IMAGE_LINKS = "images";
    /**
     * Static list read by the adapter, by sharing and by download; each onCreate replaces it.
     */
    static List<LinkedImage> imagesInLink;

    private static final String TAG = ImageViewActivity.class.getSimpleName();
    private ViewPager mPager;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Null until onCreateOptionsMenu runs, which is why doShareUpdate checks it before use.
     */
    private ShareActionProvider provider;
    private static final String SHARE_LINK_TYPE = "text/plain";
    /**
     * Request code that onRequestPermissionsResult matches in order to resume a download after the
     * user answers the prompt.
     */
    private static final int PERMISSION_TO_WRITE_EXTERNAL = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_slideshow_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is blanked so that only the up arrow and the menu actions show over the
            // images.
            toolbar.setTitle("");
        }
        toolbar.setVisibility(View.VISIBLE);

        initImageView();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int img_pos = getIntent().getIntExtra(EXTRA_SELECTED_IMAGE, 0);

        Object object = getIntent().getSerializableExtra(EXTRA_IMAGE_LINKS);
        // The extra is accepted only when it is a non-empty List whose first element is a
        // LinkedImage; later elements are not checked. Otherwise an empty list gives a pager with
        // zero pages, and download and share then return early.
        if (object instanceof List && ((List) object).size() > 0 && ((List) object).get(0) instanceof LinkedImage) {
            imagesInLink = (List<LinkedImage>) object;
        } else {
            imagesInLink = new ArrayList<>();
        }

        NewsImageViewAdapter mAdapter = new NewsImageViewAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.pager);

        if (mPager != null) {
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(img_pos);
        }

        // onPageSelected fires only when the page changes, so the first page's share intent is set
        // from onCreateOptionsMenu instead.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                doShareUpdate(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * initialize the Universal Image Loader
     */
    private void initImageView() {
        // ImageLoader is a process-wide singleton, so the configuration below is applied only by
        // the first init and later activities reuse it.
        imageLoader = ImageLoader.getInstance();

        // These options are used by downloadImage: images are cached in memory and on disk, scaled
        // exactly, and decoded as full 32-bit ARGB_8888 bitmaps.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        if (!imageLoader.isInited()) {
            // Weak references let the memory cache be reclaimed under memory pressure, ten threads
            // load in parallel, and only one decoded size per URI is kept in memory.
            ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(this)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .build();

            imageLoader.init(imageConfig);
        }
    }

    /**
     * Initializes menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_imageview, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        // The provider is kept so that doShareUpdate can swap the share intent as pages change.
        provider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        provider.setShareHistoryFileName("share_history.xml");

        // Sets the initial share intent for whichever page is showing when the menu is first
        // created.
        doShareUpdate(mPager.getCurrentItem());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_download) {
            // Writing to the shared Pictures directory needs WRITE_EXTERNAL_STORAGE; when it is
            // not yet granted, the download waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadImage();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_TO_WRITE_EXTERNAL);
            }
        }
        // Every item, including the ones handled above, is still passed to super, and super's
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_TO_WRITE_EXTERNAL) {
            // Downloads only when AppHandler.verifyPermissions accepts grantResults; a denial does
            // nothing further.
            if (AppHandler.verifyPermissions(grantResults)) {
                downloadImage();
            }
        } else {
            // Other request codes go to super.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Downloads the current image
     */
    private void downloadImage() {
        // Guards an empty gallery, where reading the current item from the list would throw
        // IndexOutOfBoundsException.
        if (imagesInLink.isEmpty()) {
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(ImageViewActivity.this);
        dialog.setMessage("Downloading Image...");
        dialog.show();
        // A throwaway ImageView target makes the loader fetch and decode the current page's image
        // source, and the listener receives the bitmap. The progress dialog is dismissed in the
        // failure, completion and cancellation callbacks.
        imageLoader.displayImage(imagesInLink.get(mPager.getCurrentItem()).getImgSrc(), new ImageView(ImageViewActivity.this), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dialog.dismiss();
                Toast.makeText(ImageViewActivity.this, "Image Download failed!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dialog.dismiss();
                // Passes the URI along as well, because saveImage names the file from it.
                saveImage(loadedImage, imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dialog.dismiss();
                Toast.makeText(ImageViewActivity.this, "Image Download failed!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the downloaded image
     */
    private void saveImage(Bitmap bmp, String link) {
        // The file name is the text after the last slash: "a/b/photo.jpg" gives "photo.jpg".
        // Because split drops trailing empty strings, "a/b/" gives "b".
        String name = link.split("/")[link.split("/").length - 1];
        // Saves to the public Pictures directory; a file that already has the same name is
        // overwritten, since FileOutputStream truncates it.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

        File file = new File(path, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Always encodes as PNG, whatever extension the name carries; PNG is lossless, so the
            // quality value of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(ImageViewActivity.this, "Image Download Successful!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ImageViewActivity.this, "Image Download failed!", Toast.LENGTH_LONG).show();
        } finally {
            // The stream is closed whether or not compression succeeded; a failure to close is
            // only logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the 'share intent' according to the position.
     */

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void doShareUpdate(int pos) {
        // Ignores positions outside the list, which covers every position when the gallery is
        // empty.
        if (pos < 0 || pos >= imagesInLink.size()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(SHARE_LINK_TYPE);
        String link = imagesInLink.get(pos).getImgSrc();
        intent.putExtra(Intent.EXTRA_TEXT, link);

        // Before the menu exists there is no provider; onCreateOptionsMenu repeats this update
        // once the provider is available.
        if (provider != null) {
            provider.setShareIntent(intent);
        }
    }

    /**
     * Pager adapter that creates one ImageItemFragment per position from the static list; its page
     * count follows the list size.
     */
    class NewsImageViewAdapter extends FragmentPagerAdapter {

        private NewsImageViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageItemFragment.newInstance(imagesInLink.get(position).getImgSrc());
        }

        @Override
        public int getCount() {
            return imagesInLink.size();
        }
    }
}
