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
}
