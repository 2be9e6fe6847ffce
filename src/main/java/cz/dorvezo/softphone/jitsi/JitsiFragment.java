package cz.dorvezo.softphone.jitsi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.HomeFragment;

/**
 * Generic class to create the jitsi fragment that asks for user details and edit texts to enter credentials.
 * This is **NOT** a complete class: {@link #mConferenceJoiner} has to be set to handle the join button click.
 */

public class JitsiFragment extends HomeFragment
{
	private static final Log LOG = new Log(JitsiFragment.class);

	protected EditText        mDisplayNameView;
	protected EditText        mEmailVeiw;
	protected EditText        mConferenceView;
	public    ConferenceJoiner mConferenceJoiner;
	private   Button          mJoinButton;
	private   boolean         mIsInConference;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.jitsi_fragment, container, false);

		mDisplayNameView = root.findViewById(R.id.display_name_view);
		mEmailVeiw = root.findViewById(R.id.email_view);
		mConferenceView = root.findViewById(R.id.conference_view);
		mJoinButton = root.findViewById(R.id.join_conference_btn);

		mJoinButton.setOnClickListener(v -> {join();});
		return root;
	}

	/**
	 * it checks if the elements are not empty and pass it to {@link #mConferenceJoiner} implementation
	 * to handle join any conference
	 */
	private void join()
	{
		String displayName = mDisplayNameView.getText().toString();
		String email = mEmailVeiw.getText().toString();
		String conference = mConferenceView.getText().toString();

		// Only the first empty field is reported, in the order display name, email, conference.
		// Nothing is cleared or joined then.
		if (TextUtils.isEmpty(displayName))
			Toast.makeText(getActivity(), R.string.please_enter_display_name, Toast.LENGTH_LONG).show();
		else if (TextUtils.isEmpty(email))
			Toast.makeText(getActivity(), R.string.please_enter_email_address, Toast.LENGTH_LONG).show();
		else if (TextUtils.isEmpty(conference))
			Toast.makeText(getActivity(), R.string.please_enter_conference_name, Toast.LENGTH_LONG).show();
		else
		{
			// The fields are cleared before the callback. The values passed on were read before
			// clearing.
			mDisplayNameView.setText("");
			mEmailVeiw.setText("");
			mConferenceView.setText("");

			mConferenceJoiner.join(displayName, email, conference);
		}
	}

	/**
	 * The window resizes for the soft keyboard, so the lower fields and the join button stay
	 * reachable.
	 */
	@Override
	protected int getSoftInputMode()
	{
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}
}
