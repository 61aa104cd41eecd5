/*
 * Full-window dialog that asks for an email and a captcha code and sends a password-reset request.
 * The constructor localizes every label, prefills the email with the saved login name when there
 * is one, and starts the first captcha download. Pressing the reset button validates the email
 * locally, shows a loading dialog and posts the request, and the reply is sorted by substring into
 * a success alert or an error alert. Only the success alert closes this dialog, once its OK is
 * pressed, and it also fires the optional OnSentResultCallback.
 */
package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellebex.net.BaseLoadingDialogActivity;
import com.ellebex.net.R;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.ImageAPImanager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.Validator;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Optional and may be null. It is called only after a reply containing "success".
	 */
	private OnSentResultCallback sentCallback;
	private EditText emailTextField,securityCapchaField;
	private CustomProgressBar captchaLoadingCircle;
	private ImageView captchaView;
	private Button sendBt;
	private ImageButton refreshCaptchaButton;
	private AccountAPIManager accountAPIManager;
	/**
	 * Created on the first send and reused for every later send.
	 */
	private LoadingCustomDialog customDialog;
	private Context ctx;
	public ForgotPasswordDialog(Context context,OnSentResultCallback onSentResultCallback)
	{
		
		super(context,android.R.style.Theme_NoTitleBar);
		// Keeps the soft keyboard hidden when the dialog opens, even though it has edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		this.ctx = context;
		this.sentCallback = onSentResultCallback;
		setContentView(R.layout.forgot_password_dialog_layout);
		TextView emailTitle = (TextView) findViewById(R.id.emailTitleView1);
		emailTitle.setText(LanguageManager.getLanguageStringValue("enterYourEmail"));
		TextView securityTitle = (TextView) findViewById(R.id.securityTitleView1);
		securityTitle.setText(LanguageManager.getLanguageStringValue("pleaseEnterCaptchaCode"));
		TextView changePassTitle = (TextView) findViewById(R.id.changePasswordTitleView2);
		changePassTitle.setText(LanguageManager.getLanguageStringValue("forgotPassword"));
		TextView instructionTitle = (TextView) findViewById(R.id.changePassTitleView1);
		instructionTitle.setText(LanguageManager.getLanguageStringValue("forgotPasswordInstructions"));
		emailTextField = (EditText) findViewById(R.id.forgotPassEmailBox);
		emailTextField.setHint(LanguageManager.getLanguageStringValue("email"));
		securityCapchaField = (EditText)findViewById(R.id.securityCaptchaCodeField2);	
		securityCapchaField.setHint(LanguageManager.getLanguageStringValue("securityCode"));
		captchaLoadingCircle = (CustomProgressBar) findViewById(R.id.capchaLoadingCircle2);
		captchaView = (ImageView) findViewById(R.id.capchaImageView2);
		sendBt = (Button)findViewById(R.id.restetPassBt);
		sendBt.setOnClickListener(this);
		sendBt.setText(LanguageManager.getLanguageStringValue("resetPassword"));
		refreshCaptchaButton =(ImageButton) findViewById(R.id.refreshCapchaButton2);
		refreshCaptchaButton.setOnClickListener(this);
		accountAPIManager = new AccountAPIManager(context);
		String userName =ValuesAndPreferencesManager.getCurrentUserLoginName();
		if(userName !=null)
		{
			emailTextField.setText(userName);
		}
		getCaptchaImage();
	
	}

	/**
	 * Shows and animates the spinner, then hides and stops it in the load callback. Each press of
	 * the refresh button calls this again, which restarts the spinner and requests the captcha
	 * again.
	 */
	private void getCaptchaImage()
	{
		captchaLoadingCircle.setVisibility(View.VISIBLE);
		captchaLoadingCircle.startLoadingAnimation();
		ImageAPImanager.loadCaptchaImage(captchaView, new ImageAPImanager.CaptchaLoadedCallback()
		{			
			@Override
			public void onLoad()
			{
				captchaLoadingCircle.setVisibility(View.GONE);
				captchaLoadingCircle.stopLoadingAnimation();
			}
		});
	}
	
	@Override
	public void onClick(View button)
	{
		if(button == sendBt)
		{
			// The checks run in order: empty email first, then email format, and only after both
			// comes the network call. The captcha field is not checked here and is sent as typed,
			// even when empty.
			if(emailTextField.getEditableText().length()!=0)
			{
				if(Validator.isValidEmail(emailTextField.getEditableText().toString()))
				{
					if(customDialog==null)
					{
						customDialog=BaseLoadingDialogActivity.createLocalLoadingDialogInstance(ctx,LanguageManager.getLanguageStringValue("processing"), false);
					}
					customDialog.show();
					// The request always goes out with the fixed language code "en", whatever
					// language the labels use.
					accountAPIManager.sendForgetPasswordRequestEmail(emailTextField.getEditableText().toString(), securityCapchaField.getEditableText().toString(),"en", new GeneralRestClient.DoneCallback()
					{					
						@Override
						public void onDone(RestResponse result)
						{
							// Dismissed before any branch runs, so the loading dialog never stays
							// up after a reply.
							customDialog.dismiss();
							if(result.isValidResponse())
							{
								if(result.getResponseString()!=null)
								{
									// Order matters here: a reply containing "success" counts as
									// success even if it also contains "haveErrors".
									if(result.getResponseString().contains("success"))
									{
										showAlertDialog(LanguageManager.getLanguageStringValue("resetPassword"),LanguageManager.getLanguageStringValue("confirmationMailSent"),true);
										if(sentCallback != null)
											sentCallback.onSent();
									}
									else if(result.getResponseString().contains("haveErrors"))
									{
										// Any reply that mentions the email or the captcha gets
										// the specific message. "emailNotExist" already contains
										// "email", so the last check alone covers both email
										// cases.
										if(result.getResponseString().contains("emailNotExist") || result.getResponseString().contains("captcha") || result.getResponseString().contains("email"))
										{
											showAlertDialog(LanguageManager.getLanguageStringValue("errorTitleUnableToReset"),LanguageManager.getLanguageStringValue("errorForgotPassword"),false);
										}
										else
										{
											showAlertDialog(LanguageManager.getLanguageStringValue("errorTitleUnableToReset"),LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"),false);
										}
										
									}
									else
									{
										showAlertDialog(LanguageManager.getLanguageStringValue("errorTitleUnableToReset"),LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"),false);
									}	
								}
								else
								{
									// A valid response with no body is handled the same way as an
									// unrecognized reply.
									showAlertDialog(LanguageManager.getLanguageStringValue("errorTitleUnableToReset"),LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"),false);
								}
							
							}
							else
							{
								// Responses that RestResponse judges invalid get a
								// communication-problem message instead of the operation-failed
								// one.
								showAlertDialog(LanguageManager.getLanguageStringValue("errorTitleUnableToReset"),LanguageManager.getLanguageStringValue("errorCommunicationProblem"),false);
							}	
						}
					});
				}
				else
				{
					showAlertDialog(LanguageManager.getLanguageStringValue("errorTitleUnableToReset"),LanguageManager.getLanguageStringValue("invalidEmail"),false);
				}
			}
			else
			{
				showAlertDialog(LanguageManager.getLanguageStringValue("errorTitleUnableToReset"),LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"),false);
			}
			
		}
		else if(button == refreshCaptchaButton)
		{
			getCaptchaImage();
		}
	}
	
	
	/**
	 * Shows a one-button alert. isSucces decides whether pressing OK also closes this dialog, so
	 * error alerts leave the form open for another try.
	 */
	private void showAlertDialog(String title,String message,final boolean isSucces)
	{
		final AlertDialogBuilder dialog = new AlertDialogBuilder(ctx,title,message,-1);
		dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialog.dismiss();
				if(isSucces)
				{
					ForgotPasswordDialog.this.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	
	public interface  OnSentResultCallback
	{
		public void onSent();
	}
}
