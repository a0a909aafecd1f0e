// Stand-in for the Android support library's android.support.v7.app.ActionBar: wraps the platform
// android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mActionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mActionBar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void setTitle(int resId) {
        mActionBar.setTitle(resId);
    }

    public void show() {
        mActionBar.show();
    }

    public void hide() {
        mActionBar.hide();
    }

    public boolean isShowing() {
        return mActionBar.isShowing();
    }
}
