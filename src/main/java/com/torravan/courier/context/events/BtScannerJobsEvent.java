/*
 * Turns one Bluetooth scanner read of a tracking ID into a queued event that looks up the job,
 * picks its pickup-type action and runs it through BarcodeActionMap. validate finds the job and
 * refuses jobs with several packages or already processing, eventQueued marks the job as
 * processing, and performEvent rechecks network and location before starting the action, whose
 * callbacks clear the flag and complete the event. Each state change goes through notification,
 * which records the message on eventInfo and either plays a tone in the foreground or posts a
 * system notification with job cards in the background. A job with no matching action only has its
 * detail shown.
 */
package com.torravan.courier.context.events;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.torravan.common.bluetoothspp.actions.AScannerAction;
import com.torravan.common.location.LocationValidator;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.PriorityType;
import com.torravan.common.model.job.spot.AJobSpotBasic;
import com.torravan.common.model.job.spot.AJobSpotDetail;
import com.torravan.common.model.job.spot.iJobSpotVisitor;
import com.torravan.common.utility.AudioPlayer;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.jobs.actions.barcode.BarcodeActionMap;
import com.torravan.courier.push.PushIntentService;

import java.util.ArrayList;

public class BtScannerJobsEvent extends AEvent
{
	public static final Integer PRIORITY = 4;
	public static final int MAX_QUOTA = 1;
	private String trackingId;
	/**
	 * Set by validate from the scanned tracking ID and left null when no job matches, which makes
	 * eventExpiring and the background job cards skip their work.
	 */
	private AJobResponse job = null;
	/**
	 * Taken once in the constructor, so each later background notification for this event replaces
	 * the same system notification instead of adding a new one.
	 */
	private int notificationID;
	private AudioPlayer player ;
    /**
     * First PICKUP, TAKEOVER or SIGNPICKUP action of the job, or null; null means the scan only
     * shows the job detail.
     */
    private AJobAction supportedAction = null;
    private BtScannerJobsEventListener listener;

	public BtScannerJobsEvent(Context context, String trackingId, AScannerAction performAction, BtScannerJobsEventListener listener)
	{
		super(context);
		this.listener = listener;
		player = new AudioPlayer();
		this.trackingId = trackingId;
		this.notificationID = PushIntentService.getNotificationID();
		// The tracking ID serves as the event ID until validate replaces it with the job's quick
		// reference.
		this.eventInfo = new AEventInfo(context.getString(R.string.job_detail), trackingId, null, PriorityType.Info.getColor(context));
		// The searching message and start tone are issued at construction, before the event is
		// validated or queued.
		this.notification(context.getString(R.string.searching), R.raw.btscan_start);
	}
	
	@Override
	public Integer getEventPriority()
	{
		return PRIORITY;
	}

	@Override
	public int getEventMaxQuota()
	{
		return MAX_QUOTA;
	}
	
	@Override
	public boolean isQuotaValid(int currQuota)
	{
		// A refused quota is reported with the failure message and error tone; the base result is
		// returned unchanged.
		boolean status = super.isQuotaValid(currQuota);

		if(status==false)
			notification(context.getString(R.string.failed_to_process), R.raw.btscan_error);
		
		return status;
	}
	
	@Override
	protected boolean validate()
	{
		boolean status = false;
		
		// validate returns true in two cases: a job with no supported action, so only its detail
		// is shown later, or a single-package job not already processing that also passes the
		// network and location checks. Every refusal is reported through notification before false
		// is returned.
		this.job = JobContextManager.context().scanJob(trackingId);
		if(this.job == null)
			notification(context.getString(R.string.job_not_found), R.raw.btscan_error);
		else
		{
			// update ID
			eventInfo.ID = job.quickReference;
            this.supportedAction = findAction(job);

			if(this.supportedAction != null)
			{
				// update event title here
				eventInfo.name = supportedAction.displayName;
				eventInfo.priorityColor = supportedAction.getPriorityColor();

                // A drop-off carrying more than one package, for example two, is refused, but its
                // detail is still shown without the success tone.
                if(job.lastDropOff.packages.size() > 1)
                {
                    notification(context.getString(R.string.multiple_packages_found), R.raw.btscan_error);
                    showDetailNotification(false);
                }
				else if(job.processing == true)
                {
                    notification(context.getString(R.string.job_already_in_process), R.raw.btscan_error);
                    showDetailNotification(false);
                }
                else
                    status = performActionValidator();
			}
			else
                status = true;
		}
		
		return status;
	}
	
	/**
	 * Needs both a network connection and a passing location check; the first that fails is
	 * reported with the error tone. It runs in validate and again just before the action starts,
	 * so the checks reflect the moment of execution.
	 */
	private boolean performActionValidator()
	{
		boolean status = false;
		
		if(Utils.isNetworkConnected(this.context, false))
		{
			if(LocationValidator.validate(this.context))
				status = true;
			else
				notification(LocationValidator.getMessage(this.context), R.raw.btscan_error);
		}
		else
			notification(context.getString(R.string.no_internet), R.raw.btscan_error);
		
		return status;
	}
	
	private AJobAction findAction(AJobResponse job)
	{
		AJobAction supportedAction = null;
		ArrayList<AJobAction> actions = job.actions.keyAction;
		// The loop stops at the first action whose key is PICKUP, TAKEOVER or SIGNPICKUP, so list
		// order decides between them; keys DELIVER, TAKEOVER, PICKUP give the TAKEOVER action.
		for (int i = 0; i < actions.size() ; i++)
		{
            String actionKey = actions.get(i).actionString;
            if(actionKey.equals("PICKUP"))
            {
                supportedAction = actions.get(i);
                break;
            } else if(actionKey.equals("TAKEOVER"))
            {
                supportedAction = actions.get(i);
                break;
            } else if(actionKey.equals("SIGNPICKUP"))
            {
                supportedAction = actions.get(i);
                break;
            }
		}
		return supportedAction;
	}
	
	@Override
	public boolean processEvent(AEvent event)
	{
		boolean status = false;
		
		// Another scan of the same tracking ID is told this job is already queued and true is
		// returned; other event types or tracking IDs give false.
		if(event instanceof BtScannerJobsEvent)
		{
			BtScannerJobsEvent scannerEvent = (BtScannerJobsEvent)event;
			if(scannerEvent.trackingId.equals(this.trackingId))
			{
				scannerEvent.notification(this.context.getString(R.string.job_is_in_queue), R.raw.btscan_error);
				status = true;
			}
		}
		
		return status;
	}

	@Override
	protected void eventExpiring() 
	{
        // Only a job found by validate is touched: its processing flag is cleared so it can be
        // scanned again, the UI is refreshed and the timeout is reported.
        if(job!=null)
        {
            job.processing = false;
            JobContextManager.context().refreshUI();
            notification(context.getString(R.string.operation_timeout), R.raw.btscan_error);
        }
	}

	@Override
	protected void eventForceRejected() {}
    @Override
    protected void eventQueued()
    {
        // The processing flag is set only when an action will run, so validate refuses another
        // scan of the same job until a callback, a failed recheck or expiry clears it.
        if(supportedAction != null)
        {
            job.processing = true;
            JobContextManager.context().refreshUI();
            showDetailNotification(false);
        }
        // The single-argument form passes -1, so no tone plays and a background notification
        // carries no sound.
        notification("Processing...");
    }

	@Override
	public boolean performEvent(EventListener listener)
	{
		// The base result is replaced by the scanner result; an exception is logged and expires
		// the event with true passed.
		boolean status = super.performEvent(listener);
		try 
		{
			status = recieveBtBarcodeScannerAction();
		}
		catch (Exception e)
		{
        	e.printStackTrace();
			Log.e(e.getMessage() + " At performEvent(...) of BtScannerJobEvent");
			notifyEventExpired(true);
		}
		
		return status;
	}

    /**
     * Does nothing without a listener. In the foreground the listener receives the job before the
     * optional success message; in the background only the message is sent.
     */
    private synchronized void showDetailNotification(boolean notify)
    {
        if(listener != null)
        {
            if(Utils.isApplicationSentToBackground(context) == true)
            {
                if(notify)
                    this.notification(context.getString(R.string.succeeded), R.raw.btscan_end);
            }
            else
            {
                this.listener.showDetail(this.job);
                if(notify)
                    this.notification(context.getString(R.string.succeeded), R.raw.btscan_end);
            }
        }
    }
	
	private synchronized boolean recieveBtBarcodeScannerAction()
	{
		boolean status = false;
		
		if(this.supportedAction != null && performActionValidator())
			status = true;
		
		if (status == true)
            performBarcodeScannerAction(job, supportedAction);
		else if(this.supportedAction != null)
        {
            // A recheck failed and its error was already reported. The processing flag is cleared
            // and the event completes.
            job.processing = false;
            JobContextManager.context().refreshUI();
            notifyEventCompleted();
        }
		else
        {
            // There was no supported action. The detail is shown with the success tone and the
            // event completes.
            showDetailNotification(true);
            notifyEventCompleted();
        }
		
		// Returns false when the barcode action was started and true when the event was already
		// completed here, the opposite of status.
		return !status;
	}
	
	private void performBarcodeScannerAction(AJobResponse job, AJobAction action)
	{
		// The delegate callbacks run later; each acts only if the event has not expired, because
		// after expiry eventExpiring has already cleared the flag and reported the timeout.
		new BarcodeActionMap(this.context, "BarCode Scanner").performAction(job, action, new BarcodeActionMap.BarcodeActionMapDelegate()
		{
			@Override
			public void onSuccess(AJobResponse newJob, AJobResponse oldJob)
			{
				if(!isExpired())
				{
					oldJob.processing = false;
					// The old job's flag is cleared before updateJob receives both the old and the
					// new job.
					JobContextManager.context().updateJob(oldJob, newJob);
					notification(context.getString(R.string.succeeded), R.raw.btscan_end);
					notifyEventCompleted();
				}
			}

            @Override
            public void onOfflineProcess()
            {
                // Offline processing is reported as success but leaves the processing flag and the
                // stored job unchanged.
                if(!isExpired())
                {
                    notification(context.getString(R.string.succeeded), R.raw.btscan_end);
                    notifyEventCompleted();
                }
            }

            @Override
			public void onFailure(AJobResponse oldJob, Exception e)
			{
				if(!isExpired())
				{
					oldJob.processing = false;
                    JobContextManager.context().refreshUI();
					notification(context.getString(R.string.failed), R.raw.btscan_error);
					notifyEventCompleted();
				}
			}
		});
	}
	
	private void notification(String message)
	{
		notification(message, -1);
	}
	
	private void notification(String message, int rawResId)
	{
		this.eventInfo.setState(message);
		Uri soundUri = null;
		if(rawResId != -1)
		{
			soundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/" + rawResId);

            if(soundUri == null)
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
			
		// The route is chosen on each call, so one event can mix in-app tones and system
		// notifications as the app moves between foreground and background.
		if (Utils.isApplicationSentToBackground(context) == true)
			backgroundNotification(soundUri);
		else
			foregroundNotification(soundUri);
	}
	
	private void foregroundNotification(Uri soundUri)
	{
		// In the foreground the event's state change is announced and the tone is played directly.
		notifyEventNotification();
		if(soundUri != null)
			player.playTone(this.context, soundUri);
	}

	private void backgroundNotification(Uri soundUri)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this.context);
		
		notification.setSmallIcon(R.drawable.ic_launcher);
		notification.setContentTitle(eventInfo.getTitle());
		notification.setContentText(eventInfo.getState());

		notification.setContentInfo(context.getString(R.string.app_name));

		notification.setAutoCancel(true);
		// Lights and vibration use system defaults, while sound is set only when a tone was
		// chosen.
		notification.setDefaults(Notification.DEFAULT_LIGHTS |  Notification.DEFAULT_VIBRATE);
		
		if(soundUri != null)
			notification.setSound(soundUri);

        // Job cards are added only after validate found a job; before that the notification shows
        // just title and state.
        if(job != null)
        {
            notification.setStyle(getJobInfoCard());
            embedWearableInfo(notification);
        }

		mNotificationManager.notify(notificationID, notification.build());
	}

    private void embedWearableInfo(NotificationCompat.Builder notification)
    {
        // add wear device support.
        NotificationCompat.WearableExtender wearable = new NotificationCompat.WearableExtender();
        addJobInfo(wearable);
        notification.extend(wearable);
    }

    /**
     * Adds up to two wearable pages, pickup then delivery; the delivery page is left out when
     * getDeliveryInfoCard returns null.
     */
    private void addJobInfo(NotificationCompat.WearableExtender wearable)
    {
        if(job != null)
        {
            {
                NotificationCompat.BigTextStyle pageStyle = getPickupInfoCard();
                if(pageStyle != null)
                {
                    Notification secondPageNotification = new NotificationCompat.Builder(context).setStyle(pageStyle).build();
                    wearable.addPage(secondPageNotification);
                }
            }
            // add third page
            {
                NotificationCompat.BigTextStyle pageStyle = getDeliveryInfoCard();
                if(pageStyle != null)
                {
                    Notification thirdPageNotification = new NotificationCompat.Builder(context).setStyle(pageStyle).build();
                    wearable.addPage(thirdPageNotification);
                }
            }
        }
    }

    private NotificationCompat.BigTextStyle getJobInfoCard()
    {
        // The main card lists quick reference, tracking ID, service, state and orderer one per
        // line, with the current state as summary.
        String normalContent = job.quickReference + "\n" + job.trackingId + "\n" +job.serviceName+"\n" + job.state + "\nOrderBy:" + job.orderBy.getCompleteName();
        NotificationCompat.BigTextStyle secondPageStyle = new NotificationCompat.BigTextStyle();
        secondPageStyle.bigText(normalContent).setSummaryText(eventInfo.getState());
        return secondPageStyle;
    }

    private NotificationCompat.BigTextStyle getPickupInfoCard()
    {
        // Starts with the pickup label, date and time window in the h:mm a pattern, such as 9:00
        // AM - 11:30 AM. The visitor appends company, contact, address and postal code only for a
        // detail spot; a basic spot adds nothing.
        final StringBuilder normalContent = new StringBuilder(context.getString(R.string.pickup) + "\n" +Utils.formattedDateStringWithoutTime(job.pickupCalculatedSchedule.from) + "\n" + Utils.DateToString("h:mm a", job.pickupCalculatedSchedule.from) + " - " + Utils.DateToString("h:mm a", job.pickupCalculatedSchedule.to));

        job.pickup.iJobSpotVisit(new iJobSpotVisitor()
        {
            @Override
            public void visit(AJobSpotBasic jobSpot)
            {

            }

            @Override
            public void visit(AJobSpotDetail jobSpot)
            {
                normalContent.append("\n" + jobSpot.companyName + "\n" + jobSpot.contactName + "\n" + jobSpot.place.address + " " + jobSpot.place.getAddress2() + "\n" + jobSpot.place.postalCode);
            }
        });

        NotificationCompat.BigTextStyle refPageStyle = new NotificationCompat.BigTextStyle();
        refPageStyle.setBigContentTitle(eventInfo.getTitle()).bigText(normalContent.toString());
        return refPageStyle;
    }

    private NotificationCompat.BigTextStyle getDeliveryInfoCard()
    {
        ADestinationResponse destination = job.lastDropOff;
        // Returns null for an empty last drop-off so addJobInfo skips the delivery page; otherwise
        // the card is built like the pickup card from the drop-off schedule and spot.
        if(!destination.isEmpty())
        {
            final StringBuilder normalContent = new StringBuilder(context.getString(R.string.delivery) +"\n"+ Utils.formattedDateStringWithoutTime(destination.dropOffCalculatedSchedule.from) + "\n" + Utils.DateToString("h:mm a", destination.dropOffCalculatedSchedule.from) + " - " + Utils.DateToString("h:mm a", destination.dropOffCalculatedSchedule.to));
            destination.dropOff.iJobSpotVisit(new iJobSpotVisitor()
            {
                @Override
                public void visit(AJobSpotBasic jobSpot)
                {

                }

                @Override
                public void visit(AJobSpotDetail jobSpot)
                {
                    normalContent.append("\n" + jobSpot.companyName + "\n" + jobSpot.contactName + "\n" + jobSpot.place.address + " " + jobSpot.place.getAddress2() + "\n" + jobSpot.place.postalCode);
                }
            });

            NotificationCompat.BigTextStyle refPageStyle = new NotificationCompat.BigTextStyle();
            refPageStyle.setBigContentTitle(eventInfo.getTitle()).bigText(normalContent.toString());
            return refPageStyle;
        }
        return null;
    }

    /**
     * Receives the job whose detail should be shown; showDetailNotification calls it only while
     * the app is in the foreground.
     */
    public interface BtScannerJobsEventListener
    {
        void showDetail(AJobResponse job);
    }
}
