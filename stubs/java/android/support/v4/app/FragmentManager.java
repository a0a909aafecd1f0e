// Stand-in for the Android support library's android.support.v4.app.FragmentManager: keeps the fragments of an
// activity (or of a parent fragment), runs committed transactions on the main thread and keeps the back stack.
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity mHostActivity;
    private final Fragment mParent;
    int mCurState = Fragment.INITIALIZING;
    private final List<Fragment> mActive = new ArrayList<>();
    private final List<FragmentTransaction> mBackStack = new ArrayList<>();
    private final List<Runnable> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity hostActivity, Fragment parent) {
        mHostActivity = hostActivity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public boolean popBackStackImmediate() {
        execPendingActions();
        return popBackStackState();
    }

    // ---- used by the transactions, the host activity and the fragments ----

    FragmentActivity getActivity() {
        return mHostActivity != null ? mHostActivity : mParent.mActivity;
    }

    ViewGroup findContainer(int containerId) {
        if (containerId == 0) {
            return null;
        }
        View view = null;
        if (mHostActivity != null) {
            view = mHostActivity.findViewById(containerId);
        } else if (mParent.mView != null) {
            view = mParent.mView.findViewById(containerId);
        }
        if (!(view instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId)
                    + " for fragment manager of " + (mHostActivity != null ? mHostActivity : mParent));
        }
        return (ViewGroup) view;
    }

    void enqueue(Runnable action) {
        mPending.add(action);
        if (mPending.size() == 1) {
            mHandler.post(mExecCommit);
        }
    }

    boolean execPendingActions() {
        boolean didSomething = false;
        while (!mPending.isEmpty()) {
            List<Runnable> actions = new ArrayList<>(mPending);
            mPending.clear();
            mHandler.removeCallbacks(mExecCommit);
            for (Runnable action : actions) {
                action.run();
            }
            didSomething = true;
        }
        return didSomething;
    }

    void addToBackStack(FragmentTransaction transaction) {
        mBackStack.add(transaction);
    }

    private boolean popBackStackState() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        mBackStack.remove(mBackStack.size() - 1).popFromBackStack();
        return true;
    }

    List<Fragment> addedFragments() {
        List<Fragment> added = new ArrayList<>();
        for (Fragment f : mActive) {
            if (f.mAdded) {
                added.add(f);
            }
        }
        return added;
    }

    void addFragment(Fragment f) {
        f.mFragmentManager = this;
        // Adding a fragment that is already added passes silently here; the support library throws
        // IllegalStateException.
        f.mAdded = true;
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        moveToState(f);
    }

    void removeFragment(Fragment f) {
        f.mAdded = false;
        moveToState(f);
    }

    Bundle saveFragmentInstanceState(Fragment f) {
        if (f.mState == Fragment.INITIALIZING) {
            return null;
        }
        Bundle state = new Bundle();
        // Only onSaveInstanceState fills the bundle here; the support library also saves the view
        // hierarchy and the child fragments, and wraps the result in Fragment.SavedState.
        f.onSaveInstanceState(state);
        return state.isEmpty() ? null : state;
    }

    /** The host moved to a new state: every fragment follows it as far as it may. */
    void moveToState(int newState) {
        mCurState = newState;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveToState(f);
        }
    }

    private void moveToState(Fragment f) {
        int target;
        if (f.mAdded) {
            target = mCurState;
        } else if (f.mBackStackNesting > 0) {
            // removed by a transaction that is on the back stack: kept created, without a view
            target = Math.min(mCurState, Fragment.CREATED);
        } else {
            target = Fragment.INITIALIZING;
        }
        while (f.mState < target) {
            f.performStepUp();
        }
        while (f.mState > target) {
            f.performStepDown();
        }
        if (target == Fragment.INITIALIZING && !f.mAdded) {
            mActive.remove(f);
            f.mFragmentManager = null;
        }
    }
}
