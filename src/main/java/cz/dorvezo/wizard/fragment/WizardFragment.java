package cz.dorvezo.wizard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;

/**
 * A page of the welcome wizard: a title, a text and what Next does.
 */
public abstract class WizardFragment extends Fragment {
    private final int mTitleId;
    private final int mTextId;
    protected Listener mListener;

    protected WizardFragment(int titleId, int textId) {
        mTitleId = titleId;
        mTextId = textId;
    }

    /**
     * @return whether the page is needed now
     */
    public abstract boolean shouldBeShown();

    /**
     * Next was pressed.
     *
     * @return true to go on now; false when the page goes on by itself later through
     * {@link Listener#onFragmentFlowFinished} (or stays)
     */
    public abstract boolean onAgree();

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * @return the page's id, the same across recreation
     */
    public String getHiveID() {
        return getClass().getName();
    }

    public String getNextButtonText() {
        return AndroidUtil.getString(R.string.wizard_next);
    }

    public void onSelected() {
    }

    public void onDeselected() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wizard_page, container, false);
        ((TextView) root.findViewById(R.id.title)).setText(mTitleId);
        ((TextView) root.findViewById(R.id.text)).setText(mTextId);
        return root;
    }

    public interface Listener {
        /**
         * Tells why the page can't go on; the dialog offers Settings, Retry and, when asked, Continue.
         */
        void showClarificationDialog(@NonNull WizardFragment fragment, @NonNull String message, boolean continueButton);

        boolean shouldAskPermissionFromSdk();

        /**
         * The page whose {@link #onAgree()} returned false is done.
         */
        void onFragmentFlowFinished(@NonNull WizardFragment fragment);
    }
}
