// Stand-in for CommonsWare's cwac-endless com.commonsware.cwac.endless.EndlessAdapter: wraps a ListAdapter and
// adds a pending row at the end while more data may come. When that row is asked for, cacheInBackground() runs off
// the main thread, then appendCachedData() on it; once cacheInBackground() has returned false the row goes away.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter mWrapped;
    private View mPendingView;
    private boolean mKeepOnAppending = true;

    public EndlessAdapter(ListAdapter wrapped) {
        mWrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** Fetches more data; runs on a background thread. Returns whether there may be still more after it. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds the fetched data to the wrapped adapter; runs on the main thread after cacheInBackground(). */
    protected abstract void appendCachedData();

    /** The row shown at the end while more data may come. */
    protected View getPendingView(ViewGroup parent) {
        return new ProgressBar(parent.getContext());
    }

    protected ListAdapter getWrappedAdapter() {
        return mWrapped;
    }

    private boolean isPendingRow(int position) {
        return mKeepOnAppending && position == mWrapped.getCount();
    }

    @Override
    public int getCount() {
        return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : mWrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingRow(position)) {
            if (mPendingView == null) {
                mPendingView = getPendingView(parent);
                new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return mPendingView;
        }
        return mWrapped.getView(position, convertView, parent);
    }

    private class AppendTask extends AsyncTask<Void, Void, Exception> {

        private boolean mMore;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                mMore = cacheInBackground();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e == null) {
                mKeepOnAppending = mMore;
                appendCachedData();
            } else {
                e.printStackTrace();
                mKeepOnAppending = false;
            }
            mPendingView = null;
            notifyDataSetChanged();
        }
    }
}
