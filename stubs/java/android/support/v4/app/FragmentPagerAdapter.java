// Stand-in for the Android support library's android.support.v4.app.FragmentPagerAdapter: its pages are kept as
// FragmentStatePagerAdapter keeps them (a page the pager drops is removed, and made again when it comes back).
package android.support.v4.app;

/**
 * The support library detaches pages and keeps them instead.
 */
public abstract class FragmentPagerAdapter extends FragmentStatePagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
