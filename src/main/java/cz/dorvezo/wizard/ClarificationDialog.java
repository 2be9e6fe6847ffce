/*
 * Builds an alert dialog that says why a wizard step cannot go on and passes each button press to
 * a Listener. newInstance puts the message and the Continue flag into the fragment's arguments,
 * which the framework keeps when it recreates the fragment, but it holds the listener only in a
 * field. onCreateDialog reads the arguments back, and when that field is empty it uses the hosting
 * activity as the listener.
 */
package cz.dorvezo.wizard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.dorvezo.gui.R;

/**
 * Tells why the wizard can't go on; buttons Settings, Retry and, when asked, Continue.
 */
public class ClarificationDialog extends DialogFragment {
    /**
     * Argument keys. The Bundle that holds them survives recreation, so the message and the flag
     * must travel through it and not through fields.
     */
    private static final String ARG_CONTINUE = "continue";
    private static final String ARG_MESSAGE = "message";

    /**
     * Not kept across recreation: a fragment rebuilt by the framework starts with this field null,
     * and onCreateDialog deals with that.
     */
    private Listener mListener;

    public static ClarificationDialog newInstance(boolean continueButton, String message, Listener listener) {
        ClarificationDialog dialog = new ClarificationDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CONTINUE, continueButton);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the activity of a restored dialog does not
        // implement Listener.
        if (mListener == null) {
            // restored after recreation: the activity listens
            mListener = (Listener) requireActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.wizard_retry, (dialog, which) -> mListener.onClarificationRetry())
                .setNeutralButton(R.string.wizard_settings, (dialog, which) -> mListener.onClarificationSettings());
        // Continue is added only when newInstance got true; without it the user can only retry or
        // open the settings.
        if (requireArguments().getBoolean(ARG_CONTINUE)) {
            builder.setNegativeButton(R.string.wizard_continue, (dialog, which) -> mListener.onClarificationContinue());
        }
        return builder.create();
    }

    public interface Listener {
        void onClarificationContinue();

        void onClarificationSettings();

        void onClarificationRetry();
    }
}
