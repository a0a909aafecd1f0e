// Stand-in for the Android support library's android.support.v7.widget.ShareActionProvider: an action provider
// that shares its intent through the system chooser when its menu item is chosen. (The platform
// android.widget.ShareActionProvider cannot be used here: it needs a package monitor Robolectric does not have.)
// A menu names it with android:actionProviderClass (the platform menu inflater reads only that attribute).
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;

public class ShareActionProvider extends ActionProvider {

    private final Context mContext;
    private Intent mShareIntent;

    public ShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    /** The real one keeps the chosen share targets in this file; no history is kept here. */
    public void setShareHistoryFileName(String shareHistoryFile) {
    }

    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
    }

    @Override
    public View onCreateActionView() {
        // no own view: the menu item shows as a plain item
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        if (mShareIntent == null) {
            return false;
        }
        mContext.startActivity(Intent.createChooser(mShareIntent, null));
        return true;
    }
}
