/*
 * Phone permission page; it is required, so the clarification dialog after a denial has no
 * Continue button.
 */
package cz.dorvezo.wizard.fragment;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.Permissions;

public class PhonePermissionFragment extends PermissionFragmentBase {
    public PhonePermissionFragment() {
        super(R.string.wizard_phone_title, R.string.wizard_phone_text, Permissions.PHONE, false);
    }
}
