// Stand-in for the Android support library's android.support.v7.widget.RecyclerView: a vertical LinearLayout that
// creates and binds a view for every item of its adapter (no recycling of views off screen) and binds them again
// when the adapter's data changes.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(mObservers)) {
                // This rebinds at once, inside the notify call, whereas the real RecyclerView only
                // marks its items as changed and rebinds them in its next layout pass.
                recyclerView.bindAll();
            }
        }
    }

    private Adapter<?> mAdapter;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private int mScrollPosition = -1;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layoutManager.mRecyclerView = this;
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).apply();
        }
    }

    public void setAdapter(Adapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.mObservers.remove(this);
        }
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mObservers.add(this);
            // Items are created and bound here even when no layout manager has been set, while the
            // real RecyclerView lays out no items without one.
            bindAll();
        }
    }

    /** Scrolls so that the item at the position is in view. */
    public void scrollToPosition(int position) {
        mScrollPosition = position;
        requestLayout();
    }

    // Creates or reuses (same view type, same place) a holder for every item and binds it.
    @SuppressWarnings("unchecked")
    private void bindAll() {
        Adapter<ViewHolder> adapter = (Adapter<ViewHolder>) mAdapter;
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int viewType = adapter.getItemViewType(position);
            ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
            if (holder == null || holder.mItemViewType != viewType) {
                if (holder != null) {
                    removeView(holder.itemView);
                }
                holder = adapter.onCreateViewHolder(this, viewType);
                holder.mItemViewType = viewType;
                addView(holder.itemView, position);
                if (position < mHolders.size()) {
                    mHolders.set(position, holder);
                } else {
                    mHolders.add(holder);
                }
            }
            adapter.onBindViewHolder(holder, position);
        }
        while (mHolders.size() > count) {
            removeView(mHolders.remove(mHolders.size() - 1).itemView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollPosition >= 0 && mScrollPosition < getChildCount()) {
            View child = getChildAt(mScrollPosition);
            int y = getScrollY();
            if (child.getTop() < y) {
                y = child.getTop();
            } else if (child.getBottom() > y + getHeight()) {
                y = child.getBottom() - getHeight();
            }
            scrollTo(0, y);
        }
        mScrollPosition = -1;
    }
}
