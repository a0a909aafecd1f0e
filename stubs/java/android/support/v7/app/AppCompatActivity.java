// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity: a FragmentActivity whose
// support action bar is the platform action bar of the Toolbar it is given.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mActionBar = new ActionBar(getActionBar());
    }

    /** The bar of the Toolbar given to setSupportActionBar; null before that. */
    public ActionBar getSupportActionBar() {
        // The real one also returns the theme's own bar.
        return mActionBar;
    }
}
