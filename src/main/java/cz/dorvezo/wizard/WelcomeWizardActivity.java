/*
 * Runs the first-start wizard, showing one page at a time from the factory's list, filtered by
 * shouldBeShown. The shown page is found by its fragment tag, not kept as an index, and position
 * changes go through moveToPosition, which replaces the fragment and then calls onSelected or
 * onDeselected on each page. Next asks the current page's onAgree before moving on, and a page can
 * also advance the wizard through onFragmentFlowFinished or the clarification dialog. Going past
 * the last page writes a marker file holding WIZARD_DONE_VERSION and opens the home alias. Later
 * starts skip the wizard while the marker matches and no required permission is missing.
 */
package cz.dorvezo.wizard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.contact.ContactFilterHelper;
import cz.dorvezo.forms.activity.Activity;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.util.FileUtil;
import cz.dorvezo.util.Permissions;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;
import cz.dorvezo.wizard.fragment.WizardFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WelcomeWizardActivity extends Activity implements ClarificationDialog.Listener, WizardFragment.Listener {
	private static final Log LOG = new Log(WelcomeWizardActivity.class);

	/**
	 * isWizardDone only accepts a marker that starts with this string, so changing it makes every
	 * existing marker stale and the wizard shows again.
	 */
	public static final String WIZARD_DONE_VERSION = "20180926";
	private static final String WIZARD_DONE_FILE_NAME = "welcome_wizard_done";
	private static final String FRAGMENT_TAG_CURRENT = "current_ww_fragment";
	private static final String FRAGMENT_TAG_CLARIFICATION_DIALOG = "clarification";
	private static final String STATE_FRAGMENT_ID = "fragment_id";

	public static final String ALIAS_HOME = "cz.dorvezo.HomeAlias";

	/**
	 * Read only by initFragments during onCreate, so a replacement factory must be set before
	 * then.
	 */
	public FragmentCollectionFactory mFragmentFactory = new SoftphoneWizardFragmentCollectionFactory();
	private FrameLayout mFragmentContainer;
	private Button mButtonNext;
	private ArrayList<WizardFragment> mFragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// checkPermissions returns true when a permission is still missing, so a finished wizard
		// is skipped only when everything needed is granted.
		if (isWizardDone() && !checkPermissions()) {
			finishWizard();
			return;
		}

		setContentView(R.layout.wizard_activity);
		mFragmentContainer = findViewById(R.id.fragment_container);
		mButtonNext = findViewById(R.id.next);
		mButtonNext.setOnClickListener(view -> onNextPressed());

		initFragments();

		if(mFragments.isEmpty()) {
			finishWizard();
			return;
		}

		// After recreation the saved page ID is looked up in the freshly filtered list; when it is
		// unknown or no longer shown, -1 falls back to the first page.
		int desiredFragmentPosition = -1;
		if(savedInstanceState != null) {
			final String desiredFragmentId = savedInstanceState.getString(STATE_FRAGMENT_ID, null);
			if(desiredFragmentId != null) {
				desiredFragmentPosition = getFragmentIndexForId(desiredFragmentId);
			}
		}
		moveToPosition(desiredFragmentPosition == -1 ? 0 : desiredFragmentPosition, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// A page can stop needing to be shown while the user is away, for example after granting a
		// permission in system settings.
		refreshFragmentsList();
		if(mFragments.size() == 0) {
			finishWizard();
		}
	}

	private void initFragments() {
		mFragments.clear();
		mFragments.addAll(mFragmentFactory.buildFragmentCollection());

		List<WizardFragment> toDelete = new ArrayList<>();
		for (WizardFragment fragment : mFragments) {
			if(fragment.shouldBeShown()) {
				fragment.setListener(this);
			} else {
				toDelete.add(fragment);
			}
		}

		mFragments.removeAll(toDelete);
	}

	/**
	 * Moves past the current fragment if it should no longer be shown.
	 */
	private void refreshFragmentsList() {
		boolean anyRemoved = false;
		int currentIndex = getCurrentFragmentIndex();
		int maxIdx = mFragments.size()-1;
		// Only the current page can trigger a move: if pages are [Mic, Phone, Contacts] with Phone
		// current and its shouldBeShown is now false, any open dialog is dismissed and next()
		// shows Contacts. Nothing is taken out of mFragments.
		for(int i = maxIdx; i >= 0; i--) {
			WizardFragment fragment = mFragments.get(i);
			if(fragment.shouldBeShown() || currentIndex != i) {
				continue;
			}
			anyRemoved = true;
			break;
		}

		if(anyRemoved) {
			ClarificationDialog dialog = getClarificationDialog();
			if(dialog != null) {
				dialog.dismiss();
			}
			next();
		}
	}

	private void finishWizard() {
		createWizardDoneTag();

		Intent intent = new Intent();
		intent.setClassName(getPackageName(), ALIAS_HOME);
		intent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	private int getCurrentFragmentIndex() {
		WizardFragment currentFragment = getCurrentFragment();
		for (int i = 0; i < mFragments.size(); i++) {
			// Matches by identity; -1 means no tagged fragment is a page in the list, as before
			// the first transaction.
			if(mFragments.get(i) == currentFragment) {
				return i;
			}
		}
		return -1;
	}

	private int getFragmentIndexForId(@NonNull final String id) {
		for (int i = 0; i < mFragments.size(); i++) {
			if(mFragments.get(i).getHiveID().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	@Nullable
	private WizardFragment getCurrentFragment() {
		return (WizardFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CURRENT);
	}

	private void onFragmentTransactionFinished() {
		WizardFragment currentFragment = getCurrentFragment();
		for (WizardFragment fragment : mFragments) {
			if(fragment == currentFragment) {
				fragment.onSelected();
			}else {
				fragment.onDeselected();
			}
		}
	}

	@Override
	public void onBackPressed() {
		int currentIndex = getCurrentFragmentIndex();
		// At the first page back does nothing, and super is never called, so back never closes the
		// wizard.
		if(currentIndex > 0) {
			moveToPosition(currentIndex - 1);
		}
	}

	private void onNextPressed() {
		WizardFragment currentFragment = getCurrentFragment();
		if(currentFragment != null && currentFragment.onAgree()) {
			next();
		}
	}

	private void next() {
		int currentIndex = getCurrentFragmentIndex();
		// With no current page, -1 leads to position 0; from the last page the wizard finishes.
		if(currentIndex < mFragments.size() - 1) {
			moveToPosition(currentIndex + 1);
		} else {
			finishWizard();
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		WizardFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			// The hive ID is saved instead of the index because the filtered list can differ after
			// recreation.
			outState.putString(STATE_FRAGMENT_ID, currentFragment.getHiveID());
		}
	}

	private void moveToPosition(int position) {
		moveToPosition(position,true);
	}
	public void moveToPosition(int position, boolean animate) {
		// Read before the replace so the direction compares old and new positions; from -1 every
		// move counts as forward.
		int currentIdx = getCurrentFragmentIndex();
		WizardFragment fragment = mFragments.get(position);
		mButtonNext.setText(mFragments.get(position).getNextButtonText());

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if(animate) {
			boolean forward = position > currentIdx;
			boolean rtl = ViewUtil.API.isRtl(mFragmentContainer);
			int in;
			int out;
			// Forward in left-to-right layouts, or backward in right-to-left ones, slides right to
			// left; the other two cases slide left to right.
			if ((rtl && !forward) || (!rtl && forward)) {
				in = R.anim.enter_right_to_left;
				out = R.anim.exit_right_to_left;
			} else {
				in = R.anim.enter_left_to_right;
				out = R.anim.exit_left_to_right;
			}

			transaction.setCustomAnimations(in, out);
		}

		transaction.replace(R.id.fragment_container, fragment, FRAGMENT_TAG_CURRENT);
		// runOnCommit throws if the transaction is added to the back stack, so the back stack is
		// kept out and back is handled in onBackPressed.
		transaction.disallowAddToBackStack();
		transaction.runOnCommit(this::onFragmentTransactionFinished);
		transaction.commit();
	}

	@Override
	public void showClarificationDialog(@NonNull WizardFragment fragment, @NonNull String message, boolean continueButton) {
		// Requests from pages that are not on screen are ignored, so a page in the background
		// cannot open a dialog.
		if(fragment != getCurrentFragment()) {
			LOG.warning("Won't show clarification dialog for unselected fragment!");
			return;
		}

		ClarificationDialog.newInstance(continueButton, message, this)
				.show(getSupportFragmentManager(), FRAGMENT_TAG_CLARIFICATION_DIALOG);
	}

	@Override
	public boolean shouldAskPermissionFromSdk() {
		return false;
	}

	@Override
	public void onClarificationContinue() {
		next();
	}

	@Override
	public void onClarificationSettings() {
		Util.showAppSettings();
	}

	@Override
	public void onClarificationRetry() {
		// No operation
	}

	@Nullable
	public ClarificationDialog getClarificationDialog()
	{
		return (ClarificationDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CLARIFICATION_DIALOG);
	}

	/**
	 * @return true if the wizard needs to be shown
	 */
	public static boolean checkPermissions() {

		List<String> manifestPermissions = Permission.getManifestPermissions();

		final List<String> perms2check = new ArrayList<>();
		perms2check.addAll(Arrays.asList(Permissions.MICROPHONE.getPermissionStrings()));
		perms2check.addAll(Arrays.asList(Permissions.PHONE.getPermissionStrings()));
		// Microphone and phone permissions are always checked; contacts only when the address book
		// is enabled.
		if (ContactFilterHelper.isAddressBookEnabled())
			perms2check.addAll(Arrays.asList(Permissions.CONTACT.getPermissionStrings()));

		for (String perm : perms2check) {
			// A permission counts only when the manifest declares it, so an undeclared one can
			// never keep the wizard showing.
			if(manifestPermissions.contains(perm) && ContextCompat.checkSelfPermission(AndroidUtil.getApplicationContext(), perm) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}

		return false;
	}

	public static File getWizardDoneFile() {
		// File is in app private data directory
		return new File(AndroidUtil.getContext().getDir("data", Context.MODE_PRIVATE), WIZARD_DONE_FILE_NAME);
	}

	public void createWizardDoneTag() {
		File wizardDone = getWizardDoneFile();

		try {
			// If the marker cannot be created the failure is only logged, and the wizard shows
			// again on the next start.
			wizardDone.createNewFile();
		} catch (IOException e) {
			LOG.warning("Failed to create wizard done tag file: %s", e);
			return;
		}

		// PrintWriter overwrites any older marker, leaving only the current version string.
		try (PrintWriter out = new PrintWriter(wizardDone)) {
			out.write(WIZARD_DONE_VERSION);
		} catch (FileNotFoundException e) {
			LOG.warning("Wizard done tag file not found!");
		}
	}

	public static boolean isWizardDone() {
		File wizardDoneFile = getWizardDoneFile();
		if (!wizardDoneFile.exists())
			return false;

		String content = FileUtil.readFile(wizardDoneFile);

		// readFile appends a newline to each line, so the file reads as "20180926\n"; startsWith
		// accepts it where equals would not.
		return !TextUtils.isEmpty(content) && content.startsWith(WIZARD_DONE_VERSION);
	}



	@Override
	public void onFragmentFlowFinished(@NonNull WizardFragment fragment) {
		// Only the page on screen can advance the wizard, so a late callback from another page is
		// ignored.
		if(fragment == getCurrentFragment()) {
			next();
		}
	}
}
