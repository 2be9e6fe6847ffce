/*
 * Wizard page for the contacts permission group; it is not optional, so the wizard cannot skip
 * past it.
 */
package cz.dorvezo.wizard.fragment;

import cz.dorvezo.contact.ContactFilterHelper;
import cz.dorvezo.gui.R;
import cz.dorvezo.util.Permissions;

/**
 * Shown only while the address book is enabled.
 */
public class ContactsPermissionFragment extends PermissionFragmentBase {
    public ContactsPermissionFragment() {
        super(R.string.wizard_contacts_title, R.string.wizard_contacts_text, Permissions.CONTACT, false);
    }

    @Override
    public boolean shouldBeShown() {
        // The address book check runs first, so when the book is disabled the base class never
        // looks up permissions and the page stays hidden.
        return ContactFilterHelper.isAddressBookEnabled() && super.shouldBeShown();
    }
}
