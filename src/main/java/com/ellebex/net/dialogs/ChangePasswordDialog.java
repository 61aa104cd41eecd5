/*
 * Shows a screen that asks for a new password twice and hands it to a callback supplied by the
 * caller. On Save, three checks run in order: both fields are non-empty, both values are equal,
 * and the Validator password rules pass. Only when all three pass does it call onSave and dismiss.
 * Each failed check shows a localized alert and leaves the screen open. The current-password field
 * is filled with a fixed mask, and all visible text comes from LanguageManager keys.
 */
package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.Validator;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {
	private Context ctx;
	private StartPasswordSaveCallback saveCallback;
	/********** Ui referances **********/
	private TextView currentPassword;
	private EditText newPass;
	private EditText repeatPass;
	private Button saveBt;
	
	public ChangePasswordDialog(Context context,
			StartPasswordSaveCallback callback) {
		// Theme_NoTitleBar is a window theme without a title bar rather than a dialog theme.
		super(context, android.R.style.Theme_NoTitleBar);
		ctx = context;
		saveCallback = callback;
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.change_password_dialog_layout);

		currentPassword = (TextView) findViewById(R.id.currPassView1);
		
		TextView currentPasswordTitle = (TextView) findViewById(R.id.currentPasswordTitle);
		currentPasswordTitle.setText(LanguageManager
				.getLanguageStringValue("currentPassword"));
		TextView changePassTitleView = (TextView) findViewById(R.id.changePassTitleView1);
		changePassTitleView.setText(LanguageManager
				.getLanguageStringValue("changePassword"));
		newPass = (EditText) findViewById(R.id.passView1);
		newPass.setHint(LanguageManager.getLanguageStringValue("newPassword"));
		repeatPass = (EditText) findViewById(R.id.repeatPassView1);
		repeatPass.setHint(LanguageManager
				.getLanguageStringValue("repeatNewPassword"));

		saveBt = (Button) findViewById(R.id.saveChangeBt);
		saveBt.setText(LanguageManager.getLanguageStringValue("saveChanges"));
		saveBt.setOnClickListener(this);
		
		// This is only a mask. The dialog is never given the current password.
		currentPassword.setText("********");
	}

	@Override
	public void onClick(View button) {
		if (button == saveBt) {
			// The order of the checks decides which alert appears. Empty fields are reported
			// first, then a mismatch, and only matching values reach the password rules. For
			// example, "abc" and "abd" fail at isSameValues.
			if (isAllFieldsSet()) {
				if (Validator.isSameValues(newPass.getEditableText()
						.toString(), repeatPass.getEditableText().toString())) {
					if (Validator.isPasswordValid(newPass.getEditableText()
							.toString())) {
						// The dialog saves nothing itself. It passes the raw text to the callback
						// and closes as soon as onSave returns, whatever the save later does.
						saveCallback.onSave(newPass.getEditableText()
								.toString());
						dismiss();
					} else {
						showAlertDialog(
								LanguageManager
										.getLanguageStringValue("changePassword"),
								LanguageManager
										.getLanguageStringValue("invalidPassword"));
					}
				} else {
					// A mismatch reuses the "repeatNewPassword" text as the alert message.
					showAlertDialog(
							LanguageManager
									.getLanguageStringValue("changePassword"),
							LanguageManager
									.getLanguageStringValue("repeatNewPassword"));
				}
			} else {
				showAlertDialog(
						LanguageManager
								.getLanguageStringValue("changePassword"),
						LanguageManager
								.getLanguageStringValue("loginMissingFieldsTitle"));
			}
		}
	}

	/**
	 * Only an exactly empty string counts as missing. A field holding just spaces passes here and
	 * is left to the later checks.
	 */
	private boolean isAllFieldsSet() {
		return !newPass.getEditableText().toString().equals("")
				&& !repeatPass.getEditableText().toString().equals("");
	}

	private void showAlertDialog(String title, String message) {
		AlertDialogBuilder dialog = new AlertDialogBuilder(ctx, title, message,
				-1);
		dialog.setNeutralButton(
				LanguageManager.getLanguageStringValue("ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Here dialog is the local AlertDialogBuilder captured from
						// showAlertDialog, not this ChangePasswordDialog, so OK closes only the
						// alert.
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * The implementer performs the actual password change with the value that passed all three
	 * checks.
	 */
	public interface StartPasswordSaveCallback {
		void onSave(String password);
	}
}
