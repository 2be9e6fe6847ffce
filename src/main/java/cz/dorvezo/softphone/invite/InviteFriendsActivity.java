/*
 * Collects invite recipients and a message, sends them with Instance.Contacts.Smart.invite and
 * handles the asynchronous reply. onCreate prepares the address view, pre-filled with any
 * PHONE_NUMBER extra, along with the message view and a non-cancellable progress dialog.
 * onInviteButtonClicked validates the input, shows the dialog and starts the request.
 * onInviteResponse dismisses the dialog, then either passes the accepted invitees to the SMS app
 * ("sms" invitation mode) or shows a confirmation toast, and finishes.
 */
package cz.dorvezo.softphone.invite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Json;
import cz.dorvezo.contact.ContactFilterHelper;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.callback.InviteCallback;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.softphone.app.SoftphoneActivity;
import cz.dorvezo.softphone.contact.ContactLoader;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.invite.mvxview.InviteFriendsBottomViewMvx;
import cz.dorvezo.softphone.invite.mvxview.InviteFriendsBottomViewMvxImpl;
import cz.dorvezo.softphone.message.mvxview.AddressViewMvx;
import cz.dorvezo.softphone.message.mvxview.AddressViewMvxImpl;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.util.Util;

/**
 * Activity to invite friends
 */

public class InviteFriendsActivity extends SoftphoneActivity implements AddressViewMvx.Listener, InviteFriendsBottomViewMvx.Listener, InviteCallback
{
	public  static final String  PHONE_NUMBER           = "phone_number";
	private AddressViewMvxImpl mAddressView;
	private InviteFriendsBottomViewMvx mMessageTextView;
	private ProgressDialog mProgressDialog;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invite_friends);

		// Suggestions in the address view come from this loader, restricted by the currently
		// selected contact filter.
		ContactLoader loader = new ContactLoader(false,  ContactFilterHelper.getCurrentContactFilter());

		mAddressView = new AddressViewMvxImpl(this, findViewById(R.id.addressView), loader, new ImageLoader(Glide.with(this)));
		mAddressView.registerListener(this);

		String phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
		// getStringExtra returns null when PHONE_NUMBER is absent; that value is passed on
		// unchanged.
		mAddressView.addNumberToRecipientsList(phoneNumber, null);

		mMessageTextView = new InviteFriendsBottomViewMvxImpl(this, findViewById(R.id.bottom_container));
		mMessageTextView.registerListener(this);

		//check the visibility of the message text view
		String invitationMode = SoftphoneGuiContext.instance().invitationMode.get();
		// In mode "none" the message input is hidden, and focus moving down from the address view
		// stays on the address input rather than reaching the hidden field.
		if (invitationMode.equals("none"))
		{
			mMessageTextView.setTextInputVisibility(View.GONE);
			//override the next focus
			mAddressView.setNextFocusDown(R.id.address_input);
		}
		else
		{
			mAddressView.setNextFocusDown(R.id.invite_message_text);
		}

		// Created once and reused for every send; the user cannot cancel it, so only the dismiss()
		// calls in this class close it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(Util.getFontSpannableString(getString(R.string.sending_invite)));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
	}

	@Override
	public void onAddressClicked()
	{
	}

	@Override
	public void onInviteButtonClicked()
	{
		// Recipients, message text and connectivity are checked in that order; the first failure
		// shows a toast and nothing is sent.
		if (mAddressView.getRecipientsList().size() == 0)
		{
			Toast.makeText(this, getString(R.string.add_invite_contacts), Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(mMessageTextView.getTextInputText()))
		{
			Toast.makeText(this, getString(R.string.enter_invite_message), Toast.LENGTH_LONG).show();
			return;
		}

		if (Instance.Network.get() == Network.None)
		{
			Toast.makeText(this, getString(R.string.no_connectivity_message), Toast.LENGTH_LONG).show();
			return;
		}

		mProgressDialog.show();
		//invite the selected recipients
		String request = Instance.Contacts.Smart.invite(
				mAddressView.getRecipientsList().toArray(new String[0]),
				mMessageTextView.getTextInputText(),
				this);
		// A null request id is treated as a failed send; otherwise the dialog stays until
		// onInviteResponse dismisses it.
		if (request == null)
		{
			//invite failed
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onInviteResponse(@NonNull String requestId, Json.Array inviteStatuses)
	{
		mProgressDialog.dismiss();

		//check the invitation mode
		if (SoftphoneGuiContext.instance().invitationMode.get().equals("sms"))
		{
			// Collects invitees whose status is WAITING_FOR_SENDING, SENT or SENT_JUST_VIA_MOBILE,
			// compared case-insensitively, into one comma-separated list for an smsto: URI; e.g.
			// invitees A and B give "A,B," before trimming.
			StringBuilder sb = new StringBuilder();
			for (Json object : inviteStatuses)
			{
				Json.Dict rec = object.asDict();
				String status = rec.get("status").asString();
				if (status.equalsIgnoreCase("WAITING_FOR_SENDING") || status.equalsIgnoreCase("SENT")
						|| status.equalsIgnoreCase("SENT_JUST_VIA_MOBILE"))
				{
					//add it to send sms
					sb.append(rec.get("invitee").asString()).append(",");
				}
			}
			// Only a list holding at least one invitee opens the SMS app; with none, the activity
			// still finishes below.
			if (sb.length() > 1)
			{
				//remove the trailing `,` character
				sb.delete(sb.length() - 1, sb.length());
				openSmsWindow(sb.toString());
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.invitation_sent), Toast.LENGTH_LONG).show();
		}

		finish();
	}

	/**
	 * Opens the default sms app with the specified number
	 * @param number number in string format
	 */
	private void openSmsWindow(String number)
	{
		if (Utils.canSendSms())
		{
			// ACTION_SENDTO with an smsto: URI goes to messaging apps, and sms_body pre-fills the
			// same text that was sent with the invite.
			Uri uri = Uri.parse("smsto:" + number);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			//set the message body
			intent.putExtra("sms_body", mMessageTextView.getTextInputText());
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, getString(R.string.device_donot_support_sms), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts from AndroidUtil.getContext() rather than from a calling activity, so as a new task.
	 * The number is pre-filled as a recipient by onCreate.
	 */
	public static void startInviteActivity(String phoneNumber)
	{
		final Context context = AndroidUtil.getContext();
		Intent intent = new Intent(context, InviteFriendsActivity.class);
		intent.putExtra(PHONE_NUMBER, phoneNumber);
		// A non-activity Context can only start an activity when FLAG_ACTIVITY_NEW_TASK is set.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onBackClick()
	{
		finish();
	}
}
