/*
 * Keeps a message's recipients. Numbers collect in mNumbers, and the recipients text view echoes
 * them, comma separated. A SimpleCursorAdapter supplies the input's suggestions: its filter
 * queries the ContactLoader with the typed text, and its view binder loads each contact photo
 * through the ImageLoader. Picking a suggestion and pressing the keyboard action both go through
 * addNumberToRecipientsList and then clear the input, which keeps the list and the text in step.
 */
package cz.dorvezo.softphone.message.mvxview;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cz.dorvezo.common.viewmvx.BaseObservableViewMvx;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.softphone.contact.ContactLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients field in a view holding {@code address_input} and {@code recipients}: the keyboard's
 * action adds the typed number, a suggestion of the {@link ContactLoader} adds its number and name.
 */
public class AddressViewMvxImpl extends BaseObservableViewMvx<AddressViewMvx.Listener> implements AddressViewMvx {
    /**
     * Kept in the order of adding, with duplicates kept; getRecipientsList returns this same list,
     * so callers see later additions.
     */
    private final List<String> mNumbers = new ArrayList<>();
    private final AutoCompleteTextView mInput;
    private final TextView mRecipients;

    public AddressViewMvxImpl(Activity activity, View root, ContactLoader loader, ImageLoader imageLoader) {
        setRootView(root);
        mInput = (AutoCompleteTextView) findViewById(R.id.address_input);
        mRecipients = (TextView) findViewById(R.id.recipients);
        mRecipients.setOnClickListener(v -> {
            for (Listener listener : getListeners()) {
                listener.onAddressClicked();
            }
        });

        // the loader's columns 1..3: name, number, photo
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.address_suggestion, null,
                new String[]{ContactLoader.PROJECTION[1], ContactLoader.PROJECTION[2], ContactLoader.PROJECTION[3]},
                new int[]{android.R.id.text1, android.R.id.text2, R.id.photo}, 0);
        // Runs for each typed text; the loader returns null for empty text, a disabled address
        // book or a missing contacts permission, and the adapter then has no rows to suggest.
        adapter.setFilterQueryProvider(loader::load);
        adapter.setViewBinder((view, cursor, column) -> {
            // Returning false leaves the name and number columns to the adapter's own text
            // binding; only the photo column is handled here.
            if (view.getId() != R.id.photo) {
                return false;
            }
            String photo = cursor.getString(column);
            // A contact without a thumbnail gets the default picture set directly, so a reused row
            // doesn't keep an earlier photo.
            if (photo == null) {
                ((ImageView) view).setImageResource(R.drawable.contact_photo);
            } else {
                imageLoader.asBitmap().load(Uri.parse(photo)).placeholder(R.drawable.contact_photo).into((ImageView) view);
            }
            return true;
        });
        mInput.setAdapter(adapter);
        mInput.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            // Columns 2 and 1 of PROJECTION are the number and the display name, so the recipient
            // shows as "Name (number)".
            addNumberToRecipientsList(cursor.getString(2), cursor.getString(1));
            mInput.setText(null);
        });
        mInput.setOnEditorActionListener((v, actionId, event) -> {
            // Empty input returns false, which leaves the action to its default handling; typed
            // text is then added as the number, as is, with no name and no check.
            if (TextUtils.isEmpty(mInput.getText())) {
                return false;
            }
            addNumberToRecipientsList(mInput.getText().toString(), null);
            mInput.setText(null);
            return true;
        });
    }

    @Override
    public void addNumberToRecipientsList(String number, String name) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        mNumbers.add(number);
        // The separator precedes every entry but the first: adding "123" with name "Ann" and then
        // "456" with no name gives "Ann (123), 456".
        mRecipients.append((mNumbers.size() > 1 ? ", " : "") + (name == null ? number : name + " (" + number + ")"));
    }

    @Override
    public List<String> getRecipientsList() {
        return mNumbers;
    }

    @Override
    public void setNextFocusDown(int id) {
        mInput.setNextFocusDownId(id);
    }
}
