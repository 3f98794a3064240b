/*
 * Watches connectivity broadcasts and reports only real changes. onReceive compares the current
 * connection state with the last one stored in Preferences under one key. When they differ it
 * stores the new state and then tells the NetConnectivityManager singleton, if one exists. Each
 * private helper opens its own Preferences on the given context.
 */
package com.torravan.common.manager.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torravan.common.preferences.Preferences;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

public class NetConnectivityReciever extends WakefulBroadcastReceiver {
	
	private static final String LAST_NETWORK_STATUS = "last_network_status";
	public static final String TAG = "ash_NCR";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean lastNetworkStatus = false;
		
		NetConnectivityManager instance = NetConnectivityManager.getInstance();
		boolean currNetworkStatus = Utils.isNetworkConnected(context, false);
		
		if (isNetworkStatusExist(context)) {
			// getLastNetworkStatus is only reached after the key is found, so its default value
			// never decides anything.
			lastNetworkStatus = getLastNetworkStatus(context);
		} else {
			// With nothing stored, last is set to the opposite of current: current false gives
			// last true, and current true leaves last false. So the first broadcast always stores
			// a value and notifies.
			if (!currNetworkStatus) lastNetworkStatus = true;
		}
		
		Log.i(TAG, "Connectivity Status Last : " + lastNetworkStatus + " Curr : " + currNetworkStatus + " App Instance !!! " + instance);
		if (currNetworkStatus != lastNetworkStatus) {
			setLastNetworkStatus(context, currNetworkStatus);
			// The status is stored even when no manager instance exists, so that change is not
			// reported by a later broadcast.
			if (instance != null) instance.informNetworkConnectivityChanged(currNetworkStatus);
		}
	}
	
	private boolean isNetworkStatusExist(Context context) {
		return new Preferences(context).contains(LAST_NETWORK_STATUS);
	}
	
	private boolean getLastNetworkStatus(Context context) {
		return new Preferences(context).getBoolean(LAST_NETWORK_STATUS);
	}
	
	private void setLastNetworkStatus(Context context, boolean status) {
		Preferences pref = new Preferences(context);
		pref.setBoolean(LAST_NETWORK_STATUS, status);
		pref.commit();
	}
}
