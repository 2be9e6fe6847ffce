/*
 * Base of observable views: it keeps the root view that a subclass sets and the listeners added by
 * registerListener. Subclasses read the listeners through an unmodifiable view to notify them.
 */
package cz.dorvezo.common.viewmvx;

import android.view.View;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the root view and the listeners of an {@link ObservableViewMvx}.
 */
public abstract class BaseObservableViewMvx<ListenerType> implements ObservableViewMvx<ListenerType> {
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and the notification
     * order is undefined.
     */
    private final Set<ListenerType> mListeners = new HashSet<>();
    private View mRootView;

    @Override
    public View getRootView() {
        return mRootView;
    }

    protected void setRootView(View rootView) {
        mRootView = rootView;
    }

    /**
     * Needs setRootView first; until then mRootView is null.
     */
    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public void registerListener(ListenerType listener) {
        mListeners.add(listener);
    }

    protected Set<ListenerType> getListeners() {
        return Collections.unmodifiableSet(mListeners);
    }
}
