/*
 * Microphone permission page; it is not optional, so after a denial the clarification dialog
 * offers only Retry and Settings.
 */
package cz.dorvezo.wizard.fragment;

import cz.dorvezo.gui.R;
import cz.dorvezo.util.Permissions;

public class MicrophonePermissionFragment extends PermissionFragmentBase {
    public MicrophonePermissionFragment() {
        super(R.string.wizard_microphone_title, R.string.wizard_microphone_text, Permissions.MICROPHONE, false);
    }
}
