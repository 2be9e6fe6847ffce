/*
 * Location permission page; because it is optional, a denial offers Continue in the clarification
 * dialog.
 */
package cz.dorvezo.wizard.fragment;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.Permissions;

public class LocationPermissionFragment extends PermissionFragmentBase {
    public LocationPermissionFragment() {
        super(R.string.wizard_location_title, R.string.wizard_location_text, Permissions.LOCATION, true);
    }
}
