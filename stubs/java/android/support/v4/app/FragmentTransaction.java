// Stand-in for the Android support library's android.support.v4.app.FragmentTransaction: add, replace, remove and
// the back stack; commit() runs it on the main thread a little later, as the real one does.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final List<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final List<Op> mOps = new ArrayList<>();
    private boolean mAddToBackStack;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return addOp(OP_ADD, containerViewId, fragment);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return addOp(OP_REPLACE, containerViewId, fragment);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        // The name is dropped here; the support library keeps it as the entry's name, so the stack
        // can be popped back to it.
        mAddToBackStack = true;
        return this;
    }

    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                runOps();
            }
        });
        return mAddToBackStack ? mManager.getBackStackEntryCount() : -1;
    }

    /** Runs the transaction at once (the pager adapters' commit). */
    void commitNow() {
        // A second commit passes here, and so does a transaction marked for the back stack; the
        // support library's commitNow throws IllegalStateException for both.
        mCommitted = true;
        runOps();
    }

    private FragmentTransaction addOp(int cmd, int containerViewId, Fragment fragment) {
        fragment.mContainerId = containerViewId;
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    private void runOps() {
        for (Op op : mOps) {
            switch (op.cmd) {
                case OP_ADD:
                    mManager.addFragment(op.fragment);
                    break;
                case OP_REPLACE:
                    for (Fragment old : mManager.addedFragments()) {
                        if (old != op.fragment && old.mContainerId == op.fragment.mContainerId) {
                            op.removed.add(old);
                            if (mAddToBackStack) {
                                old.mBackStackNesting++;
                            }
                            mManager.removeFragment(old);
                        }
                    }
                    mManager.addFragment(op.fragment);
                    break;
                case OP_REMOVE:
                    if (mAddToBackStack) {
                        op.fragment.mBackStackNesting++;
                    }
                    mManager.removeFragment(op.fragment);
                    break;
            }
        }
        if (mAddToBackStack) {
            mManager.addToBackStack(this);
        }
    }

    /** Undoes the transaction, last operation first (back stack pop). */
    void popFromBackStack() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            switch (op.cmd) {
                case OP_ADD:
                    mManager.removeFragment(op.fragment);
                    break;
                case OP_REPLACE:
                    mManager.removeFragment(op.fragment);
                    for (Fragment old : op.removed) {
                        old.mBackStackNesting--;
                        mManager.addFragment(old);
                    }
                    break;
                case OP_REMOVE:
                    op.fragment.mBackStackNesting--;
                    mManager.addFragment(op.fragment);
                    break;
            }
        }
    }
}
