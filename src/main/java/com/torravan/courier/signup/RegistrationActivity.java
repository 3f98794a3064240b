package com.torravan.courier.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torravan.common.keychain.KeychainManager;
import com.torravan.common.manager.ActivityManager;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.registration.ARegistrationModel;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.AccountServices;
import com.torravan.courier.R;

/**
 * Sign-up screen started by LoginActivity. The rows come from RegistrationRenderer; a successful
 * registration is stored like a login (token and email), then RESULT_OK closes the login screen
 * too and MainActivity goes on with the new session.
 */
public class RegistrationActivity extends ActivityManager {

	private LinearLayout fieldsLayout;
	private Button submitBtn, cancelBtn;
	private RegistrationRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		fieldsLayout = (LinearLayout) findViewById(R.id.reg_fields);
		submitBtn = (Button) findViewById(R.id.submit);
		cancelBtn = (Button) findViewById(R.id.cancel);

		renderer = new RegistrationRenderer(this, fieldsLayout);
		initializeListeners();
	}

	private void initializeListeners() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation alerts for the first invalid row; nothing is sent then.
				ARegistrationModel model = renderer.getRegistrationData();
				if (model != null) {
					registrationOperation(model);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * LoginActivity closes itself on RESULT_OK, so leaving without registering must answer
	 * RESULT_CANCELED rather than the base class's Back result.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void registrationOperation(final ARegistrationModel model) {
		final ProgressDialog progress = Utils.getProgress(this, getString(R.string.registering), getString(R.string.wait));
		AccountServices accountServices = new AccountServices(this);
		boolean callStatus = accountServices.doRegistration(model, new AccountServices.AccountServiceListeners() {

			@Override
			public void onSuccess(AccessToken accessToken) {
				KeychainManager.storeAccessToken(RegistrationActivity.this, accessToken);
				KeychainManager.storeLocalLoginEmail(RegistrationActivity.this, model.email);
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
		if (!callStatus) {
			progress.dismiss();
		}
	}

	private void failureOperation(final Exception e) {
		Log.e(e.getMessage() + " At registrationOperation() of RegistrationActivity");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.alert(RegistrationActivity.this, R.string.registration_error, e.getMessage());
			}
		});
	}
}
