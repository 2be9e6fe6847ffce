package cz.dorvezo.contact;

import cz.dorvezo.libsoftphone.Instance;

/**
 * Which contacts the app shows.
 */
public class ContactFilterHelper {
    /**
     * @return whether the device's address book is used (the "addressBookEnabled" setting, on by default)
     */
    public static boolean isAddressBookEnabled() {
        return Instance.preferences == null || Instance.preferences.getBoolean("addressBookEnabled", true);
    }

    /**
     * @return the contacts shown (the "contactFilter" setting): "all" (the default) or "visible",
     * those of the groups the device's contacts app shows
     */
    public static String getCurrentContactFilter() {
        return Instance.preferences == null ? "all" : Instance.preferences.getString("contactFilter", "all");
    }
}
