package cz.dorvezo.softphone.contact;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.contact.ContactFilterHelper;

/**
 * Finds the phone numbers of the device's address book whose contact name or number matches a text.
 */
public class ContactLoader {
    /** The columns of the loaded cursor. */
    public static final String[] PROJECTION = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI};

    private final boolean mStarredOnly;
    private final String mFilter;

    /**
     * @param starredOnly whether only the starred (favourite) contacts are loaded
     * @param filter a contact filter of {@link ContactFilterHelper#getCurrentContactFilter()}
     */
    public ContactLoader(boolean starredOnly, String filter) {
        mStarredOnly = starredOnly;
        mFilter = filter;
    }

    /**
     * @return the matching numbers (the {@link #PROJECTION} columns), null when the text is empty,
     * the address book is disabled or the contacts permission is missing
     */
    public Cursor load(CharSequence text) {
        if (TextUtils.isEmpty(text) || !ContactFilterHelper.isAddressBookEnabled()
                || !AndroidUtil.checkPermission(Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        String selection = "1";
        if (mStarredOnly) {
            selection += " AND " + Phone.STARRED + "=1";
        }
        if ("visible".equals(mFilter)) {
            selection += " AND " + Phone.IN_VISIBLE_GROUP + "=1";
        }
        Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(text.toString()));
        return AndroidUtil.getContext().getContentResolver().query(uri, PROJECTION, selection, null, null);
    }
}
