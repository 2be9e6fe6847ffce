package cz.dorvezo.wizard.fragment;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.util.Permissions;

import java.util.ArrayList;
import java.util.List;

/**
 * A page shown while permissions of its group are declared in the manifest and not granted;
 * Next asks for them, a denial shows the clarification dialog.
 */
public abstract class PermissionFragmentBase extends WizardFragment {
    private final Permissions.Group mGroup;
    private final boolean mOptional;

    /**
     * @param optional whether the wizard may go on without the permissions
     */
    protected PermissionFragmentBase(int titleId, int textId, Permissions.Group group, boolean optional) {
        super(titleId, textId);
        mGroup = group;
        mOptional = optional;
    }

    @Override
    public boolean shouldBeShown() {
        return getMissingPermissions().length > 0;
    }

    @Override
    public boolean onAgree() {
        // not registerForActivityResult: the wizard adds a page again after Back, which a
        // registered launcher does not survive
        requestPermissions(getMissingPermissions(), 1);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!shouldBeShown()) {
            mListener.onFragmentFlowFinished(this);
        } else {
            mListener.showClarificationDialog(this, getString(mOptional
                    ? R.string.wizard_permission_optional : R.string.wizard_permission_required), mOptional);
        }
    }

    private String[] getMissingPermissions() {
        List<String> manifestPermissions = Permission.getManifestPermissions();
        List<String> missing = new ArrayList<>();
        for (String permission : mGroup.getPermissionStrings()) {
            if (manifestPermissions.contains(permission) && !AndroidUtil.checkPermission(permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
