/*
 * Builds the ordered list of welcome wizard pages: an optional EULA page first, then microphone,
 * phone, contacts and location permission pages, battery optimization and the OEM page. The wizard
 * activity filters this list afterwards with each page's shouldBeShown, so every page is always
 * created here.
 */
package cz.dorvezo.wizard;

import cz.dorvezo.wizard.fragment.ContactsPermissionFragment;
import cz.dorvezo.wizard.fragment.EulaFragmentBase;
import cz.dorvezo.wizard.fragment.IgnoreBatteryOptimizationFragment;
import cz.dorvezo.wizard.fragment.LocationPermissionFragment;
import cz.dorvezo.wizard.fragment.MicrophonePermissionFragment;
import cz.dorvezo.wizard.fragment.OEMFragment;
import cz.dorvezo.wizard.fragment.PhonePermissionFragment;
import cz.dorvezo.wizard.fragment.WizardFragment;

import java.util.ArrayList;
import java.util.Collection;

public class SoftphoneWizardFragmentCollectionFactory implements FragmentCollectionFactory {
	
	@Override
	public Collection<WizardFragment> buildFragmentCollection() {
		ArrayList<WizardFragment> fragments = new ArrayList<>();
		
		EulaFragmentBase eulaFragment = newEulaFragmentInstance();
		// Subclasses can return null from newEulaFragmentInstance to leave the EULA page out of
		// the list.
		if (eulaFragment != null)
		{
			fragments.add(eulaFragment);
		}
		
		fragments.add(new MicrophonePermissionFragment());
		fragments.add(new PhonePermissionFragment());
		fragments.add(new ContactsPermissionFragment());
		fragments.add(new LocationPermissionFragment());
		fragments.add(new IgnoreBatteryOptimizationFragment());
		fragments.add(new OEMFragment());

		return fragments;
	}
	
	/**
	 * Override point for a different EULA page; the default builds a plain EulaFragmentBase.
	 */
	protected EulaFragmentBase newEulaFragmentInstance()
	{
		return new EulaFragmentBase();
	}
}
