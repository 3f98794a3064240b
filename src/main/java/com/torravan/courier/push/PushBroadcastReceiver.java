package com.torravan.courier.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.torravan.common.utility.Log;

/**
 * Receives GCM messages and hands them to PushIntentService while holding a wake lock; the service
 * releases it with completeWakefulIntent.
 */
public class PushBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(PushIntentService.TAG, "Push message received ===>>> " + intent.getExtras());
		ComponentName service = new ComponentName(context.getPackageName(), PushIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
	}
}
