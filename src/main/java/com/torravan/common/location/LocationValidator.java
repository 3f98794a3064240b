/*
 * Checks whether location must be on for the logged-in user and, when it is needed but switched
 * off, shows a non-cancelable alert. The instance path stores the listener and runs the check. It
 * then either calls onSuccedded at once or posts the alert to the activity's UI thread, where the
 * type decides which alert appears. The static validate and getMessage give the same check and
 * message without any prompt.
 */
package com.torravan.common.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.torravan.common.R;
import com.torravan.common.context.StaticContext;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

public class LocationValidator 
{
	
	private Activity activity;
	private LocationValidationType type;
	private LocationValidatorListener listener;
	
	public enum LocationValidationType{
		OnOff,
		forceOnOff
	}
	
	public LocationValidator(Activity activity, LocationValidationType type)
	{
		this.activity 	= activity;
		this.type 		= type;
	}
	
	public void validate(LocationValidatorListener listener)
	{
		this.listener 	= listener;
		validateWithPrompt();
	}
	
	public static boolean validate(Context context)
	{
		return doLocationVerification(context);
	}
	
	public static String getMessage(Context context)
	{
		return context.getString(R.string.loc_disabled_app_alert_msg);
	}
	
	private void validateWithPrompt()
	{
		// On success the listener is called on the current thread, while the alert and its
		// callbacks run on the UI thread.
		if(doLocationVerification(activity))
			validated();
		else
			locationVerificationAlertOnMainThread();	
	}
	
	private void validated()
	{
		if(listener != null)
			listener.onSuccedded();
	}
	
	/**
	 * The device setting is consulted only when a user is logged in and requiredLocation is true;
	 * in every other case the result is true.
	 */
	private static boolean doLocationVerification(Context context)
	{
		boolean status 			= true;
		AUserDetail user 		= StaticContext.getLoggedInUserDetail();
		if(user != null && user.requiredLocation){
			status 				= Utils.isLocationEnabled(context);
		}
		return status;
	}
	
	private void locationVerificationAlertOnMainThread() 
	{
		// With no activity nothing is shown and the listener is not called.
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					locationVerificationAlert();
				}
			});
		}
	}
	
	private void locationVerificationAlert()
	{
		try
		{
			// A null type throws here, and the catch below reports that as a failure.
			switch (type) 
			{
				case OnOff:
					onOffAlert();
					break;
				case forceOnOff:
					forceOnOffAlert();
					break;
			}
		
		}catch(Exception e) {
			// Any error while building or showing the alert ends validation as failed.
			e.printStackTrace();
			Log.e(e.getMessage() + " At locationVerificationAlert() of LocationValidator");
			if(listener != null) 
				listener.onFailed();
		}
	}
	
	private void forceOnOffAlert()
	{
		// Because setCancelable is false, back presses and outside taps do not close the alert, so
		// the outcome is decided by one of the three buttons.
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.loc_disabled_alert_title))
				.setMessage(getMessage(activity))
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {                            	
                	@Override
					public void onClick(DialogInterface dialog,int which)
					{	
                		// Nothing here re-checks the setting when the user returns, so the caller
                		// has to run validate again.
                		if(listener != null) 
        					listener.onConfiguring();
                		
						// SETTINGS
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivity(intent); 
   					} 
				})
				.setNeutralButton(activity.getString(R.string.retry),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Retry repeats the whole check and shows a new alert if location is still
						// off.
						validateWithPrompt();
                	} 
				} )
				.setNegativeButton(activity.getString(R.string.quit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which)
					{	
						if(listener != null) 
							listener.onFailed();
						
					} 
				})
				.show();
	}
	
	private void onOffAlert()
	{
		// Matches forceOnOffAlert except that the negative button is labeled cancel instead of
		// quit; both labels call onFailed.
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.loc_disabled_alert_title))
				.setMessage(getMessage(activity))
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {                            	
                	@Override
					public void onClick(DialogInterface dialog,int which)
					{	
                		if(listener != null) 
        					listener.onConfiguring();
                		
						// SETTINGS
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivity(intent); 
   					} 
				})
				.setNeutralButton(activity.getString(R.string.retry),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						validateWithPrompt();
                	} 
				} )
				.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which)
					{	
						if(listener != null) 
							listener.onFailed();
						
					}
				}
				)
				.show();
	}
	
	/**
	 * onSuccedded and onFailed report the result. onConfiguring marks that the user opened
	 * location settings, after which neither result is sent until validation runs again.
	 */
	public interface LocationValidatorListener 
	{
		public void onSuccedded();
		public void onConfiguring();
		public void onFailed();
		
	}
	
}
