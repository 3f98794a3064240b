package com.torravan.courier.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torravan.common.preferences.Preferences;
import com.torravan.common.utility.Log;
import com.torravan.courier.MainActivity;

public class RestartBroadcastReceiver extends  WakefulBroadcastReceiver{
	
	public static final String RESTART_APP ="restart";
		
	
	private static final String TIMER_STATUS ="timer_status";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("RestartBroadcastReceiver onReceive module called ===>>>");
		// The receiver only records the flag. restrart clears it after launching MainActivity, and
		// isRestart reads it.
		setRestartStatus(context,true);// Mark the app as pending restart

	}
	
	/**
	 * This method is used to restart the application after this is killed with timer.
	 * @param activity
	 */
	public static void restrart(Activity activity) {
		Intent intent =  new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// The flag is cleared after startActivity, so a later isRestart returns false until the
		// receiver fires again.
		setRestartStatus(activity,false);
	}
	
	/**
	 * This method is used to check whether the app is pending restart.
	 * @param context
	 * @return {true} if the restart status is set and {false} otherwise.
	 */
	public static boolean isRestart(Context context){
		return  new Preferences(context).getBoolean(TIMER_STATUS);
	}
	
	/**
	 * This method is used to store the application restart status.
	 * @param context
	 * @param status - {true} if application is pending restart and {false} otherwise.
	 */
	private static void setRestartStatus(Context context ,boolean status ){
		Preferences pref = new Preferences(context);
		pref.setBoolean(TIMER_STATUS,status);
		// commit is needed for the new value to be stored.
		pref.commit();
	}

}
