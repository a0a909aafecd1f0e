// Stand-in for the Android support library's android.support.v4.app.Fragment: a small fragment whose lifecycle
// is driven by its FragmentManager, in step with the host activity (or the parent fragment for child fragments).
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    // lifecycle states, in the order a fragment goes up through them
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentManager mFragmentManager;
    FragmentActivity mActivity;
    FragmentManager mChildFragmentManager;
    int mContainerId;
    boolean mAdded;
    int mBackStackNesting;
    Bundle mSavedFragmentState;
    ViewGroup mContainer;
    View mView;
    private Bundle mArguments;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mActivity != null && mAdded;
    }

    public void startActivity(Intent intent) {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mActivity.startActivity(intent);
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.mCurState = mState;
        }
        return mChildFragmentManager;
    }

    /** The pager adapters tell a page whether it is the one shown; a subclass keeps what it needs of it. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    // ---- lifecycle, called by the FragmentManager ----

    public void onAttach(Context context) {
        if (mActivity != null) {
            onAttach((Activity) mActivity);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // One step up from mState.
    void performStepUp() {
        switch (mState) {
            case INITIALIZING:
                mActivity = mFragmentManager.getActivity();
                onAttach((Context) mActivity);
                onCreate(mSavedFragmentState);
                break;
            case CREATED:
                mContainer = mFragmentManager.findContainer(mContainerId);
                // Only the view is made here; the support library also calls onViewCreated and
                // onActivityCreated on this step, and this stub has neither callback.
                mView = onCreateView(mActivity.getLayoutInflater(), mContainer, mSavedFragmentState);
                if (mView != null) {
                    if (mContainer != null) {
                        mContainer.addView(mView);
                    }
                }
                break;
            case ACTIVITY_CREATED:
                onStart();
                break;
            case STARTED:
                onResume();
                mSavedFragmentState = null;
                break;
        }
        mState++;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(mState);
        }
    }

    // One step down from mState.
    void performStepDown() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(mState - 1);
        }
        switch (mState) {
            case RESUMED:
                onPause();
                break;
            case STARTED:
                onStop();
                break;
            case ACTIVITY_CREATED:
                if (mContainer != null && mView != null) {
                    // The view is taken away without a callback; the support library calls
                    // onDestroyView first.
                    mContainer.removeView(mView);
                }
                mContainer = null;
                mView = null;
                break;
            case CREATED:
                // After onDestroy the support library also calls onDetach; this stub has no such
                // callback.
                onDestroy();
                mActivity = null;
                mChildFragmentManager = null;
                break;
        }
        mState--;
    }
}
