package cz.dorvezo.common.viewmvx;

/**
 * A view that tells its listeners about the user's actions.
 */
public interface ObservableViewMvx<ListenerType> extends ViewMvx {
    void registerListener(ListenerType listener);
}
