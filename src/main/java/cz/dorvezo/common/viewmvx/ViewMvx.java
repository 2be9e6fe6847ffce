package cz.dorvezo.common.viewmvx;

import android.view.View;

/**
 * A screen part's view: owns its root view.
 */
public interface ViewMvx {
    View getRootView();
}
