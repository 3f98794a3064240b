package com.torravan.common.manager.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;

/**
 * Process-wide list of connectivity listeners. A new listener is told the current state at once
 * (isRegistrationCall true); later changes come from NetConnectivityReciever (isRegistrationCall false).
 */
public class NetConnectivityManager {

	public interface NetConnectivityListener {
		public void onNetConnected(boolean isRegistrationCall);
		public void onNetDisconnected(boolean isRegistrationCall);
	}

	private static NetConnectivityManager instance;

	private final Context context;
	private final ArrayList<NetConnectivityListener> listeners = new ArrayList<NetConnectivityListener>();

	/**
	 * Null until the first getInstance(Context) call.
	 */
	public static NetConnectivityManager getInstance() {
		return instance;
	}

	public static synchronized NetConnectivityManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetConnectivityManager(context.getApplicationContext());
		}
		return instance;
	}

	private NetConnectivityManager(Context context) {
		this.context = context;
		// Receivers declared only in the manifest get no connectivity broadcasts on newer platforms, so the
		// receiver is also registered here; it ignores broadcasts that repeat the stored state.
		context.registerReceiver(new NetConnectivityReciever(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void registerNetConnectionListener(NetConnectivityListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}
		notifyListener(listener, Utils.isNetworkConnected(context, false), true);
	}

	public boolean removeNetConnectionListener(NetConnectivityListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	public void informNetworkConnectivityChanged(boolean connected) {
		ArrayList<NetConnectivityListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<NetConnectivityListener>(listeners);
		}
		Log.i(NetConnectivityReciever.TAG, "Informing " + copy.size() + " listeners, connected : " + connected);
		for (NetConnectivityListener listener : copy) {
			notifyListener(listener, connected, false);
		}
	}

	private void notifyListener(NetConnectivityListener listener, boolean connected, boolean isRegistrationCall) {
		if (connected) {
			listener.onNetConnected(isRegistrationCall);
		} else {
			listener.onNetDisconnected(isRegistrationCall);
		}
	}
}
