/*
 * Robolectric tests for the SDK's custom views, driven through their public setters and through
 * measure passes with AT_MOST bounds. They check that SlideShow pages a ViewPager on a timer and
 * stops once its activity is destroyed, and that TextViewPlus and EditTextPlus apply the bundled
 * font. They also check that EditTextPlus mirrors its text into a companion view,
 * AutoScaleTextViewPlus fills its bounds, and ImageViewPlus keeps the image's aspect ratio. Time
 * is advanced by idling the main looper.
 */
package lk.bhasha.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

/** SlideShow, TextViewPlus, EditTextPlus, AutoScaleTextViewPlus, ImageViewPlus. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * This hosts the views of every test except the slide show, which needs its own controller so
     * its activity can be destroyed.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A shadow typeface loaded from an asset reports the asset path as its family name, which
     * identifies the bundled font.
     */
    private static String font(TextView view) {
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void slideShowMovesOnByItselfAndStartsAgain() {
        // Kept as a controller so that pause, stop and destroy can be run later in the test.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ViewPager pager = new ViewPager(screen.get());
        screen.get().setContentView(pager);
        SlideShow slideShow = new SlideShow(pager);
        // Pages change every 2000 ms, and each scroll takes 500 ms.
        slideShow.setChangeRate(2000);
        slideShow.setChangeAnimationTime(500);
        slideShow.setAdapter(new SlideShow.SlideShowAdapter() {
            @Override
            public ViewGroup initItems(ViewGroup collection, int position) {
                FrameLayout page = new FrameLayout(collection.getContext());
                TextView title = new TextView(collection.getContext());
                title.setText("පුවත " + position);
                page.addView(title);
                return page;
            }

            @Override
            public String getTitle() {
                return "ප්‍රධාන පුවත්";
            }
        }, List.of("a", "b", "c"));
        // A zero-length idle runs pending layout so the pager has a width. getPageTitle then
        // returns the adapter's single title for any position.
        idleFor(0);
        int width = pager.getWidth();
        assertTrue(width > 0);
        assertEquals("ප්‍රධාන පුවත්", pager.getAdapter().getPageTitle(1));

        List<Integer> pages = new java.util.ArrayList<>(List.of(pager.getCurrentItem()));
        idleFor(2000);
        pages.add(pager.getCurrentItem());
        // the change takes the slide show's animation time (500 ms), not the pager's own
        idleFor(300);
        assertTrue(pager.getScrollX() > 0 && pager.getScrollX() < width);
        idleFor(300);
        assertEquals(width, pager.getScrollX());
        for (int i = 0; i < 2; i++) {
            idleFor(2000);
            pages.add(pager.getCurrentItem());
        }
        // With three items, pages go 0, 1, 2 and then wrap to 0.
        assertEquals(List.of(0, 1, 2, 0), pages);

        // its screen closed, it moves no more
        screen.pause().stop().destroy();
        // After destroy, 4000 ms would be two more changes, but the item stays at 0.
        idleFor(4000);
        assertEquals(0, pager.getCurrentItem());

        ViewPager empty = new ViewPager(activity);
        // A null adapter with an empty item list hides the pager.
        new SlideShow(empty).setAdapter(null, List.of());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void textViewPlusUsesTheBundledFontForLicensedAppsOnly() {
        assertEquals("fonts/bindumathi.ttf", font(new TextViewPlus(activity)));
        // The bold textStyle attribute survives the custom font.
        TextViewPlus bold = new TextViewPlus(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build());
        assertEquals("fonts/bindumathi.ttf", font(bold));
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
        // a view from a layout takes a font and style set later
        assertTrue(bold.setCustomFont("fonts/bindumathi.ttf", Typeface.ITALIC));
        assertEquals(Typeface.ITALIC, bold.getTypeface().getStyle());

        // A context reporting a different package name gets a font other than the bundled one.
        Context otherApp = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.example.news";
            }
        };
        assertNotEquals("fonts/bindumathi.ttf", font(new TextViewPlus(otherApp)));
    }

    @Test
    public void editTextPlusShowsWhatIsTypedInItsRenderingView() {
        FrameLayout box = new FrameLayout(activity);
        EditTextPlus edit = new EditTextPlus(activity);
        box.addView(edit);
        activity.setContentView(box);

        TextViewPlus shown = edit.getTextView();
        // Once attached, the EditTextPlus inserts its rendering TextViewPlus before itself in the
        // same parent, giving two children. The edit text's own colour is transparent, so only the
        // rendering view's text is seen.
        assertEquals(2, box.getChildCount());
        assertSame(shown, box.getChildAt(0));
        assertSame(edit, box.getChildAt(1));
        assertEquals(Color.TRANSPARENT, edit.getCurrentTextColor());
        assertEquals("fonts/bindumathi.ttf", font(edit));

        edit.setText("සිංහල");
        assertEquals("සිංහල", shown.getText().toString());
        assertEquals(Color.BLACK, shown.getCurrentTextColor());
        // Clicking the rendering view passes focus to the edit text underneath.
        shown.performClick();
        assertTrue(edit.hasFocus());
    }

    @Test
    public void autoScaleTextViewPlusTakesAllTheRoomItIsGiven() {
        AutoScaleTextViewPlus text = new AutoScaleTextViewPlus(activity);
        text.setText("පුවත්");
        text.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // With text, it grows to the full 300 by 100 bounds.
        assertEquals(300, text.getMeasuredWidth());
        assertEquals(100, text.getMeasuredHeight());
        // with no text yet, it keeps its size
        AutoScaleTextViewPlus empty = new AutoScaleTextViewPlus(activity);
        float size = empty.getTextSize();
        empty.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // Empty, measuring leaves the text size untouched.
        assertEquals(size, empty.getTextSize(), 0);
    }

    @Test
    public void imageViewPlusKeepsTheImageProportions() {
        ImageViewPlus image = new ImageViewPlus(activity);
        // With no drawable it measures 0 by 0.
        assertEquals(List.of(0, 0), measure(image, 400, 400));

        image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // By default the 200x100 image fits both bounds: 400 wide gives 400 * 100 / 200 = 200
        // high. FULL_HEIGHT fills the 300 height and lets the width follow at 600, beyond the 400
        // bound.
        assertEquals(List.of(400, 200), measure(image, 400, 1000));
        image.setPreference(ImageViewPlus.FULL_HEIGHT);
        assertEquals(List.of(600, 300), measure(image, 400, 300));
        image.setPreference(ImageViewPlus.FULL_WIDTH, 0.75f);
        // A ratio overrides the image's shape. At 0.75, a width of 400 gives a height of 300, and
        // a height of 300 gives a width of 300 / 0.75 = 400.
        assertEquals(List.of(400, 300), measure(image, 400, 1000));
        image.setPreference(ImageViewPlus.FULL_HEIGHT, 0.75f);
        assertEquals(List.of(400, 300), measure(image, 1000, 300));

        ImageViewPlus tall = new ImageViewPlus(activity);
        tall.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        // The 100x200 image at full width would be 800 high, so the default fits it to the 300
        // height, which makes it 150 wide.
        assertEquals(List.of(150, 300), measure(tall, 400, 300));
    }

    /**
     * This measures with both sizes as AT_MOST upper bounds and returns the result as [width,
     * height].
     */
    private static List<Integer> measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        return List.of(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
