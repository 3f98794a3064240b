package com.torravan.courier.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.events.PushJobsEvent;

/**
 * This {@link IntentService} is used to handle push notifications for
 * {@link MainActivity}.
 *
 */
public class PushIntentService extends IntentService {
	/**
	 * A static counter shared by every instance in the process. It starts at 1 and
	 * clearNotifcations resets it to 1.
	 */
	private static int NOTIFICATION_ID = 1;
	public static final String TAG = "ash_GCM";

	NotificationCompat.Builder builder;
	private Handler handler;

	public PushIntentService() {
		super("PushIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);
			Log.d(TAG, "Message Type ==>> " + messageType);

			// Only intents with extras are handled. Of those, only MESSAGE_TYPE_MESSAGE leads to a
			// notification decision, and send errors and deletions are just logged.
			if (!extras.isEmpty()) {
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					Log.i(TAG, "Received: " + extras.toString());
					takeNotificationDecision(intent.getExtras());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					Log.e("Send error: " + extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
					Log.e("Deleted messages on server: " + extras.toString());
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At onHandleIntent of " + this.getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At onHandleIntent of " + this.getClass().getSimpleName());
		} finally {
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			PushBroadcastReceiver.completeWakefulIntent(intent);
		}

	}


	/**
	 * This method is used to check and take decision for the message is to be notified or not.
	 * @param data - The containing all push data.
	 */
	private void takeNotificationDecision(Bundle data) {
		String msg= data.getString("alert");
		Uri sound = getSound(data.getString("sound"));
		boolean notificationHandled = false;
		// In the background the message becomes a system notification. In the foreground it goes
		// to JobContextManager, and only if an instance exists.
		boolean showNotification = Utils.isApplicationSentToBackground(this);
		Log.d("Is app in background ===>> " + showNotification);
		//Show the notification if message is not null and application is in background.
		if (msg != null && !msg.isEmpty()) {
			if (showNotification) {
				sendNotification(msg ,sound);
				
			} else {
				if(JobContextManager.isStaticInstanceExist()){
					JobContextManager.context().requestEvent(new PushJobsEvent(getApplicationContext(),handler, msg,sound));
				}
			}
			// Set for any non-empty message, whichever branch ran.
			notificationHandled = true;
		}
		Log.i("Push Notification Handled ===>>> " + notificationHandled);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so this Handler is bound to the main looper. It is
		// set before the intent is queued, as onHandleIntent passes it to PushJobsEvent on the worker thread.
		handler = new Handler();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is used to Clear User Notification Data
	 * @param context
	 */
	public static void clearNotifcations(Context context)
	{
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancelAll();
		// After every notification is cancelled, numbering restarts at 1.
		NOTIFICATION_ID = 1;
	}

	/**
	 * This method is used to post notification to application notification bar.
	 * @param msg - The message to be shows over notification bar.
	 * @param sound - The tone of sound is to be played while showing notification message.
	 */
	private void sendNotification(String msg,Uri sound) {
		NotificationManager mNotificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);


		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, and each one opens MainActivity with CLEAR_TOP.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notification=  new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(msg))
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
		.setSound(sound == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : sound)
		.setContentText(msg);

		notification.setContentIntent(contentIntent);
		mNotificationManager.notify(getNotificationID(), notification.build());

	}


    /**
     * This method is used to release notification Id that will be used to show notification simultaneously
     * i.e., it is used to show more than one notification on notification bar.
     * @return - Notification ID {integer}
     */
    public static int getNotificationID() {
    	// Post-increment returns the current value and then advances it: 1, then 2, and so on.
    	// Each notification gets its own id instead of replacing the previous one.
    	return NOTIFICATION_ID++;
    }

    /**
     * Get notification sound from given sound file name
     * @param sound - The name of alert file with extension.
     * @return the sound resource uri, or null if the name is unknown.
     */
    private Uri getSound(String sound) {
    	Uri soundUri =null;
    	// Only the two names below map to raw resources. Any other name returns null.
    	if(sound!=null && !sound.isEmpty()){
    		if(sound.equals("job_match.wav")){
    			soundUri =Uri.parse("android.resource://" + getPackageName() + "/"
    					+ R.raw.job_match);
 
    		}else if(sound.equals("new_job.wav")){
    			soundUri =Uri.parse("android.resource://" + getPackageName() + "/"
    					+ R.raw.new_job);

    		}
    	}
    	return soundUri;
    }
}
