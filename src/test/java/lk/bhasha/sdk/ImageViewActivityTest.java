/*
 * Drives ImageViewActivity under Robolectric with a two-image list and checks its pager, its share
 * menu item and its download menu item. open builds the launch intent and the activity, menu
 * reaches the toolbar's menu, shared fires the share item and unwraps the chooser intent it
 * starts, and loaded tells whether a page has finished showing its image. Both tests call
 * Wait.server() before opening the activity.
 */
package lk.bhasha.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.Wait;
import lk.bhasha.sdk.model.LinkedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ImageViewActivity with ImageItemFragment: paging, sharing and saving the images of an article. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    private static final String IMAGE = "https://news.example/files/image.png";
    private static final String THUMB = "https://news.example/files/thumb.png";

    private static ImageViewActivity open(int selected) {
        // Copied into an ArrayList so the extra has a Serializable static type for putExtra; index
        // 0 is IMAGE and index 1 is THUMB, and the selected extra picks one of these indexes.
        ArrayList<LinkedImage> images = new ArrayList<>(List.of(new LinkedImage(IMAGE, ""), new LinkedImage(THUMB, "")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra(ImageViewActivity.EXTRA_IMAGE_LINKS, images)
                .putExtra(ImageViewActivity.EXTRA_SELECTED_IMAGE, selected);
        // setup() takes the activity through create, start and resume, so the pager and toolbar
        // exist when the tests look them up.
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        Wait.until(() -> true);
        return activity;
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The link the share item offers (through the system chooser). */
    private static String shared(Activity activity) {
        menu(activity).performIdentifierAction(R.id.action_share, 0);
        // getNextStartedActivity removes the intent it returns from the queue, so each call of
        // shared reads the share started by its own menu action.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * True once the page's progress bar is GONE and its ImageView holds a drawable.
     */
    private static boolean loaded(View page) {
        return page.findViewById(R.id.prg_progress_content).getVisibility() == View.GONE
                && ((ImageView) page.findViewById(R.id.img_image_content)).getDrawable() != null;
    }

    @Test
    public void pagesThroughTheImagesAndSharesTheCurrentOne() {
        Wait.server();
        ImageViewActivity activity = open(1);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The adapter has one page per image passed in, and the pager starts on the selected
        // index, 1 here.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // each page (ImageItemFragment) loads its image from the server, its progress bar then hides
        Wait.until(() -> pager.getChildCount() == 2 && loaded(pager.getChildAt(0)) && loaded(pager.getChildAt(1)));
        // opened on the second image, it shares that one before any page change
        assertEquals(THUMB, shared(activity));

        // After moving to page 0 the share item offers IMAGE, so it follows the pager's current
        // page rather than the opening index.
        pager.setCurrentItem(0);
        assertEquals(IMAGE, shared(activity));
    }

    @Test
    public void savesTheCurrentImageOnceAllowed() throws Exception {
        Wait.server();
        ImageViewActivity activity = open(0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 shows THUMB, and the saved file is expected in the public Pictures folder under
        // the last path segment of that link.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "thumb.png");

        // not allowed yet: the permission is asked for, nothing is saved
        menu(activity).performIdentifierAction(R.id.action_download, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved.exists());

        // Granting through the application shadow lets the second tap of the same item go ahead
        // without another prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(activity).performIdentifierAction(R.id.action_download, 0);
        // Saving finishes after the menu action returns, so the test waits for the success toast
        // before checking the file.
        Wait.until(() -> "Image Download Successful!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);

        // opened without images: download has nothing to save
        ImageViewActivity empty = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        // Nothing is asserted: the test passes as long as this tap on an activity launched with no
        // extras does not throw.
        menu(empty).performIdentifierAction(R.id.action_download, 0);
    }
}
