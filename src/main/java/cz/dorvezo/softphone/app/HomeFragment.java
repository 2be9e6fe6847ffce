package cz.dorvezo.softphone.app;

import android.view.Window;

import cz.dorvezo.app.Fragment;

/**
 * A fragment the home screen shows; its soft-input mode applies to the window while it is shown.
 */
public abstract class HomeFragment extends Fragment {
    private int mPreviousSoftInputMode;

    /**
     * @return the window's soft-input mode, a WindowManager.LayoutParams.SOFT_INPUT_* value
     */
    protected abstract int getSoftInputMode();

    @Override
    public void onResume() {
        super.onResume();
        Window window = requireActivity().getWindow();
        mPreviousSoftInputMode = window.getAttributes().softInputMode;
        window.setSoftInputMode(getSoftInputMode());
    }

    @Override
    public void onPause() {
        super.onPause();
        requireActivity().getWindow().setSoftInputMode(mPreviousSoftInputMode);
    }
}
