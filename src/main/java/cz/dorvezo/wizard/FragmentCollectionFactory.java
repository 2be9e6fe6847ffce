package cz.dorvezo.wizard;

import cz.dorvezo.wizard.fragment.WizardFragment;

import java.util.Collection;

/**
 * Builds the wizard's pages in their order.
 */
public interface FragmentCollectionFactory {
    Collection<WizardFragment> buildFragmentCollection();
}
