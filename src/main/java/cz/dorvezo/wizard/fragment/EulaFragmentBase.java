/*
 * Licence page that stays in the wizard until the user presses its Agree button once. The
 * agreement is stored as a boolean in a private shared-preferences file, so later runs skip the
 * page.
 */
package cz.dorvezo.wizard.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;

/**
 * The licence agreement: shown until agreed; the agreement is kept.
 */
public class EulaFragmentBase extends WizardFragment {
    /**
     * Key in the "eula" preferences file; when it is absent the user has not yet agreed.
     */
    private static final String PREF_AGREED = "agreed";

    public EulaFragmentBase() {
        super(R.string.wizard_eula_title, R.string.wizard_eula_text);
    }

    private static SharedPreferences getPreferences() {
        return AndroidUtil.getContext().getSharedPreferences("eula", Context.MODE_PRIVATE);
    }

    @Override
    public boolean shouldBeShown() {
        return !getPreferences().getBoolean(PREF_AGREED, false);
    }

    @Override
    public String getNextButtonText() {
        return AndroidUtil.getString(R.string.wizard_agree);
    }

    @Override
    public boolean onAgree() {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so the
        // next shouldBeShown already returns false.
        getPreferences().edit().putBoolean(PREF_AGREED, true).apply();
        return true;
    }
}
