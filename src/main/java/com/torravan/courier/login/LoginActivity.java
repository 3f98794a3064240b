/*
 * Login screen that checks the entered email and password, then signs in through AccountServices.
 * A successful sign-in stores the access token and email with KeychainManager, returns RESULT_OK
 * and closes the screen. A failed sign-in shows an alert on the UI thread. Other buttons open
 * password recovery or registration; a successful registration also closes this screen. A rapid
 * run of taps on the URL button opens the server-address dialog.
 */
package com.torravan.courier.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.manager.ActivityManager;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.utility.Validation;
import com.torravan.common.webservice.api.AccountServices;
import com.torravan.common.webservice.preferences.ApiServicePreferencesDialog;
import com.torravan.common.webservice.url.DeliverySystemUrl;
import com.torravan.common.webservice.url.ServerUrl;
import com.torravan.common.webservice.url.TaskSystemUrl;
import com.torravan.courier.R;
import com.torravan.courier.forgotpassword.ForgotPasswordActivity;
import com.torravan.courier.signup.RegistrationActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class LoginActivity extends ActivityManager {

	/**
	 * Intent extra key; when the starting intent carries a string under it, setupUIComponents
	 * shows that string as an alert on open.
	 */
	public static final String FORCE_LOGOUT_MSG = "force_msg";
	private Button regBtn, loginBtn, forgotBtn, appStoreBtn, urlBtn;
	private EditText email, password;
	private String forceLogoutMsg;
	/**
	 * Request code that onActivityResult matches to recognise the registration result.
	 */
	private static final int REGISTRATION_REQ = 129;
	/**
	 * Tap state shared across clicks of urlBtn; it persists between clicks so that their spacing
	 * can be measured.
	 */
	private int tapCount = 0;
	private long lastTapTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.login);
		forgotBtn = (Button) findViewById(R.id.forgot_password_btn);
		appStoreBtn = (Button) findViewById(R.id.app_store_btn);
		urlBtn = (Button) findViewById(R.id.url_address_btn);
		regBtn = (Button) findViewById(R.id.reg_btn);

		initializeListeners();
		setupUIComponents();

	}// End of onCreate Method

	/**
	 * Setup all UI components 
	 */
	private void setupUIComponents(){
		forgotBtn.setText(Utils.getUnderLineString(forgotBtn.getText()
                .toString()));
		regBtn.setText(Utils.getUnderLineString(regBtn.getText().toString()));

		// A null extra means a normal start, so no alert is shown.
		forceLogoutMsg = getIntent().getStringExtra(FORCE_LOGOUT_MSG);
		if(forceLogoutMsg != null){
			Utils.alert(this, forceLogoutMsg);
		}
		// The field is pre-filled with the last email saved by onSuccess; when it is non-empty,
		// focus moves to the password so the user only types that.
		email.setText(KeychainManager.storedLocalLoginEmail(LoginActivity.this));// Default populated email field
		if(email.getText().toString().length() > 0){
			password.requestFocus();
		}

	}
	
	/**
	 * All action listeners
	 */
	private void initializeListeners(){
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs before any network call; with alerts on, the first failing check
				// is reported and login is not attempted.
				if (isValidCredentials()) {
					loginOperation(email.getText().toString(), password.getText().toString());
				}
			}
		});
		
		forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ForgotPasswordActivity starts only if the connectivity check passes.
                if (Utils.isNetworkConnected(LoginActivity.this,true)){
                	startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                }
            }
        });
		
		regBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegistrationActivity.class), REGISTRATION_REQ);								
			}
		});
		
		appStoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showToast(LoginActivity.this, getString(R.string.construction_msg), Toast.LENGTH_SHORT);
			}
		});
		
		urlBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap within 500 ms of the previous one counts; a slower tap resets the count to
				// 0. The first tap after a reset sees lastTapTime 0, so its gap is large and the
				// count stays 0. Five taps, each under 500 ms apart, raise it 0→1→2→3→4 and open
				// the dialog.
				long currTapTime = Calendar.getInstance().getTimeInMillis();
				if ((currTapTime - lastTapTime) < 500)
				    tapCount++;
				else
				    tapCount = 0;
				lastTapTime = currTapTime;
				if (tapCount == 4) {
				    // Both values are reset so the next sequence again needs five fresh taps.
				    tapCount = 0;
				    lastTapTime = 0;
				   showUrlPopUp();
				}
			}
			
		});

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The method returns true only for a Done action with invalid input, which marks
				// the action consumed. A valid login or any other action returns false, so default
				// editor handling still runs.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (isValidCredentials()) {
						loginOperation(email.getText().toString(), password.getText().toString());
					} else {
						handled = true;
					}
				}
				return handled;    
		    }
		});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode){
    	
    	case REGISTRATION_REQ: 
    		// When registration reports success, the login screen is no longer needed and closes.
    		if(resultCode == Activity.RESULT_OK){
    			finish();
    		}
    		break;
    	
    	}
    }	

    
	@Override
	public void onBackPressed() {
		defaultBackOperation();
	}


	/**
	 * Launch Dialog to set location urls
	 */
	private void showUrlPopUp() {
		ArrayList<ServerUrl> urls = new ArrayList<ServerUrl>();
		urls.add(DeliverySystemUrl.getInstance());
		urls.add(TaskSystemUrl.getInstance());
		new ApiServicePreferencesDialog(this,urls,false).show();
	}

	/**
	 * This method is used to check valid login credentials.
	 * @return {true} if the email and password are valid.
	 */
	private boolean isValidCredentials() {
		Validation validation = new Validation(this);
		validation.ShowAlerts(true);
		// The && operators short-circuit, so the checks run in order: empty email, email format,
		// empty password. Only the first failure is checked and alerted.
		boolean isValid = !validation.checkIfEmpty(email, getString(R.string.email)) && validation.validEmailSimple(email, getString(R.string.email))
				&& !validation.checkIfEmpty(password, getString(R.string.password));
		Log.d("Valid Status ===>>> "+isValid);
		return isValid;
	}

	/**
	 * This method is used to authenticate login operation.
	 * @param email
	 * @param password
	 */
	private void loginOperation(final String email , final String password) {
		// The dialog is created before the call and must be dismissed on every path: in each
		// callback, or right away if the request was not issued.
		final ProgressDialog progress = Utils.getProgress(this, getString(R.string.signing_in),getString(R.string.wait));
		AccountServices accountServices =  new AccountServices(this);
		boolean callStatus =accountServices.doBasicLoginWithEmail(email,password, new AccountServices.AccountServiceListeners() {
			
			@Override
			public void onSuccess(AccessToken accessToken) {
				// The token and email are stored before finishing, so the caller receiving
				// RESULT_OK can read them.
				KeychainManager.storeAccessToken(LoginActivity.this, accessToken);
				KeychainManager.storeLocalLoginEmail(LoginActivity.this, email);
				progress.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
			}
			
			@Override
			public void onForceLogout(Exception e) {
				progress.dismiss();
				failureOperation(e);
			}
			
			@Override
			public void onFailure(Exception e) {
				progress.dismiss();
				failureOperation(e);
			}
		});
		// A false return means no request was made, so no callback will dismiss the dialog.
		// Otherwise the keyboard is hidden while the request runs.
		if(!callStatus){
			progress.dismiss();
		}else{
			Utils.SoftKeyboard(this,LoginActivity.this.email, false);
		}
	}

	/**
	 * This method is used to handle login failure scenarios.
	 * @param e
	 */
	private void failureOperation(final Exception e) {
		// The alert is posted with runOnUiThread because it touches views from inside a service
		// callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Utils.alert(LoginActivity.this, R.string.login_error, e.getMessage(), new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the alert reopens the keyboard and moves the cursor to the
						// end of the email so it can be corrected.
						Utils.SoftKeyboard(LoginActivity.this,LoginActivity.this.email, true);
						LoginActivity.this.email.setSelection(LoginActivity.this.email.getText().length());
					}
				});
				
			}
		});
		
	}

	
}
