/*
 * Base of call-screen dialogs that list actions. A subclass supplies the adapter and handles the
 * chosen item, and the dialog closes after each choice.
 */
package cz.dorvezo.softphone.call.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.dorvezo.softphone.call.adapter.CallActionItemAdapter;

/**
 * A dialog of the call screen that lists actions; a choice is passed on and closes it.
 */
public abstract class CallActionDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        list.setAdapter(getAdapter());
        // onItemClick runs before dismiss, so the subclass handles the choice while the dialog is
        // still shown.
        list.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
            dismiss();
        });
        // The dialog has no title or buttons, only the list, so it ends by a choice or by being
        // cancelled.
        return new AlertDialog.Builder(requireContext()).setView(list).create();
    }

    protected abstract CallActionItemAdapter getAdapter();

    protected abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
