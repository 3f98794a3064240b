/*
 * Handles a scanner read as a queued event: the scanned value is resolved to a task through
 * TaskContextManager.scanTask, checked against several conditions, and either rejected with a
 * status and sound or passed to the listener as a parcel selection or a task detail request. Every
 * state change goes through notification(), which records the state in eventInfo, then plays a raw
 * sound and refreshes the in-app display when the app is in front, or posts a system notification
 * under this event's fixed ID when it is in the background. validate fills bundleUpdate and
 * supportedAction, which processEvent, performEvent and the notification card builders read
 * afterwards. processEvent flags an incoming scan of a task that is already queued.
 */
package com.torravan.courier.tasksys.context.event;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.torravan.common.model.job.actions.PriorityType;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.APoint;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.AudioPlayer;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.context.events.AEvent;
import com.torravan.courier.context.events.AEventInfo;
import com.torravan.courier.push.PushIntentService;
import com.torravan.courier.tasksys.context.TaskContextManager;
import com.torravan.courier.tasksys.context.updates.ABundleUpdate;
import com.torravan.courier.tasksys.tasks.actions.map.courier.CourierTaskActionMap;
import com.torravan.courier.tasksys.tasks.info.TSTaskInfoFragment;

import java.util.ArrayList;

public class BTScannerTSEvent extends AEvent {

    /**
     * Returned by getEventPriority; MAX_QUOTA is returned by getEventMaxQuota and checked by the
     * inherited quota test.
     */
    public static final Integer PRIORITY = 4;
    public static final int MAX_QUOTA = 1;
    private ABundleUpdate bundleUpdate;
    private BTScannerTSEventListener listener;
    private String customProperty;
    private AudioPlayer player;
    private ATaskAction supportedAction;
    /**
     * Taken once per event, so each later system notification for this event replaces the earlier
     * one in the tray instead of adding a new entry.
     */
    private int notificationID;

    public BTScannerTSEvent(Context context, String customProperty, BTScannerTSEventListener listener) {
        super(context);
        this.listener = listener;
        player = new AudioPlayer();
        this.customProperty = customProperty;
        notificationID = PushIntentService.getNotificationID();
        eventInfo = new AEventInfo(context.getString(R.string.task_details), customProperty, null, PriorityType.Info.getColor(context));
        // The event announces the "searching" state as soon as it is built, before any validation.
        notification(context.getString(R.string.searching));
    }

    @Override
    public Integer getEventPriority() {
        return PRIORITY;
    }

    @Override
    public int getEventMaxQuota() {
        return MAX_QUOTA;
    }

    @Override
    public boolean isQuotaValid(int currQuota) {
        // The quota decision is left to AEvent; a rejection is announced here with the queue_full
        // sound.
        boolean status = super.isQuotaValid(currQuota);
        if (!status) {
            notification(context.getString(R.string.failed_to_process), R.raw.queue_full);
        }
        return status;
    }

    @Override
    protected boolean validate() {
        boolean status = false;
        bundleUpdate = TaskContextManager.getInstance().scanTask(customProperty);
        if (bundleUpdate == null) {
            notification(context.getString(R.string.task_not_found), R.raw.task_not_found);
        } else if (CourierTaskActionMap.isActionInProcess()) {
            notification(context.getString(R.string.already_in_process_action), R.raw.action_in_process);
        } else {
            // The quick reference ID is set before the remaining checks so that every later
            // notification shows which task was scanned.
            eventInfo.ID = bundleUpdate.getTask().quickReferenceId;
            supportedAction = bundleUpdate.getTask().getScannerSupportedAction();
            if (supportedAction != null) {
                eventInfo.name = supportedAction.title;
                eventInfo.priorityColor = supportedAction.priorityColor;
                if (bundleUpdate.getTask().isProcessing()) {
                    notification(context.getString(R.string.task_already_in_process), R.raw.task_in_process);
                } else if (Utils.isApplicationSentToBackground(context)){
                    notification(context.getString(R.string.open_app_to_use_scanner), R.raw.open_app);
                } else if (!listener.isCurrentParcelSelPossible(bundleUpdate.getTask())){
                    notification(context.getString(R.string.not_belong_to_current_group_task), R.raw.not_belong_curr_task);
                } else {
                    performScannerAction();
                }
            } else if (!Utils.isApplicationSentToBackground(context) && !listener.isCurrentParcelSelPossible(bundleUpdate.getTask())) {
                notification(context.getString(R.string.not_belong_to_current_group_task), R.raw.not_belong_curr_task);
            } else {
                showDetailNotification(true);
            }
        }
        return status;
    }

    @Override
    public boolean processEvent(AEvent event) {
        boolean status = false;
        if (event instanceof BTScannerTSEvent) {
            BTScannerTSEvent scannerEvent = (BTScannerTSEvent) event;
            if (scannerEvent.bundleUpdate.getTask().equals(bundleUpdate.getTask())) {
                scannerEvent.notification(context.getString(R.string.task_already_in_queue), R.raw.task_in_queue);
                status = true;
            }
        }
        return status;
    }

    @Override
    protected void eventQueued() {
        notification(context.getString(R.string.processing_dots));
    }

    @Override
    protected void eventForceRejected() {

    }

    @Override
    protected void eventExpiring() {

    }

    @Override
    public boolean performEvent(EventListener listener) {
        boolean status = super.performEvent(listener);
        try {
            performScannerAction();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At performEvent(...) of BtScannerJobEvent");
            notifyEventExpired(true);
        }
        return status;
    }

    private synchronized void showDetailNotification(boolean notify) {
        // Nothing happens without a listener. In the background only a system notification with
        // the detail pages is posted; in the foreground the listener opens the detail view and the
        // success sound plays.
        if (listener != null) {
            if (Utils.isApplicationSentToBackground(context)) {
                if (notify)
                    notification(context.getString(R.string.succeeded), R.raw.succeeded, true);
            } else {
                listener.showDetail(bundleUpdate.getBundle(), bundleUpdate.getTask());
                if (notify)
                    notification(context.getString(R.string.succeeded), R.raw.succeeded);
            }
        }
    }

    private synchronized boolean performScannerAction() {
        // Scans the bundle's points in order for the first one whose taskIds holds the task's id,
        // and within it the first combined task containing the task. For example, with points [A,
        // B] where only B lists the id, and B's combined tasks [c1, c2] where c2 holds the task,
        // c2 is chosen and the outer loop stops. Without a supported action, or without a match,
        // it falls back to the detail view. It returns false in every case.
        ATSCombinedTask combinedTask = null;
        if (supportedAction != null) {
            ArrayList<APoint> points = bundleUpdate.getBundle().points;
            ATSTask task = bundleUpdate.getTask();
            for (int i=0; i<points.size(); i++) {
                    APoint point = points.get(i);
                    if (point.taskIds.contains(task.id)) {
                        ArrayList<ATSCombinedTask> combinedTasks = point.getCombinedTasks();
                        for (int j=0; j<combinedTasks.size(); j++) {
                            if (combinedTasks.get(j).getTasks().contains(task)) {
                                combinedTask = combinedTasks.get(j);
                                break;
                            }
                        }
                        // Leaves the point loop once a match is found, so later points are not
                        // scanned.
                        if (combinedTask != null) break;
                }
            }
        }
        if (combinedTask == null) {
            showDetailNotification(true);
        } else if (listener != null) {
            listener.showParcelSelection(combinedTask, bundleUpdate.getTask(), supportedAction);
            notification(context.getString(R.string.succeeded), R.raw.succeeded);
        }
        return false;
    }

    /**
     * Logs the state and uses -1, which means no sound.
     */
    private void notification(String message) {
        Log.d("dev_event", message);
        notification(message, -1);
    }

    private void notification(String message, int rawResId) {
        notification(message, rawResId, false);
    }

    private void notification(String message, int rawResId, boolean addDetails) {
        // The state is stored first, so both the in-app display and the system notification read
        // the new text from eventInfo. A sound URI is built only when a raw resource is given.
        eventInfo.setState(message);
        Uri alarmSound = null;
        if (rawResId != -1) {
            alarmSound = Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + rawResId);
            if (alarmSound == null)
                alarmSound = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (Utils.isApplicationSentToBackground(context)) {
            backgroundNotification(alarmSound, addDetails);
        } else {
            foregroundNotification(rawResId);
        }
    }

    /**
     * Refreshes the in-app event display through AEvent and plays the raw sound, unless it is -1.
     */
    private void foregroundNotification(int rawresId) {
        notifyEventNotification();
        if (rawresId != -1) {
            AudioPlayer.singleStreamPlay(context, rawresId);
        }
    }

    /**
     * Builds the same high-priority system notification as backgroundNotification, but never adds
     * the detail style or wearable pages.
     */
    private void foregroundBackgroundStyleNotification(Uri soundUri) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setContentTitle(eventInfo.getTitle());
        notification.setContentText(eventInfo.getState());
        notification.setContentInfo(context.getString(R.string.app_name));
        notification.setAutoCancel(true);
        notification.setDefaults(Notification.DEFAULT_LIGHTS
                | Notification.DEFAULT_VIBRATE);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (soundUri != null) {
            notification.setSound(soundUri);
        }
        mNotificationManager.notify(notificationID, notification.build());
    }

    /**
     * The notification auto-cancels when tapped, uses the default lights and vibration, and uses
     * the sound only when one was resolved. Detail style and wearable pages are added only when
     * the caller asks for them and a scan result exists.
     */
    private void backgroundNotification(Uri soundUri, boolean addDetails) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setContentTitle(eventInfo.getTitle());
        notification.setContentText(eventInfo.getState());
        notification.setContentInfo(context.getString(R.string.app_name));
        notification.setAutoCancel(true);
        notification.setDefaults(Notification.DEFAULT_LIGHTS
                | Notification.DEFAULT_VIBRATE);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        if (soundUri != null) {
            notification.setSound(soundUri);
        }
        if (addDetails && bundleUpdate != null) {
            notification.setStyle(getJobInfoCard());
            embedWearableInfo(notification);
        }
        mNotificationManager.notify(notificationID, notification.build());
    }

    /**
     * Adds the pickup and delivery pages to the notification through a wearable extender.
     */
    private void embedWearableInfo(NotificationCompat.Builder notification) {
        NotificationCompat.WearableExtender wearable = new NotificationCompat.WearableExtender();
        addJobInfo(wearable);
        notification.extend(wearable);
    }

    private void addJobInfo(NotificationCompat.WearableExtender wearable) {
        if (bundleUpdate != null) {
            // The fragment is never shown; it is only used to split the task into pickup and
            // dropoff tasks, and just the first of each becomes a page, pickup before delivery.
            TSTaskInfoFragment fragment = new TSTaskInfoFragment();
            fragment.setupPickupDropOff(bundleUpdate.getBundle(), bundleUpdate.getTask());
            if (!fragment.getPickupTasks().isEmpty()) {
                NotificationCompat.BigTextStyle pageStyle = getPickupInfoCard(fragment.getPickupTasks().get(0));
                if (pageStyle != null) {
                    Notification secondPageNotification = new NotificationCompat.Builder(context).setStyle(pageStyle).build();
                    wearable.addPage(secondPageNotification);
                }
            }
            if (!fragment.getDropoffTasks().isEmpty()) {
                NotificationCompat.BigTextStyle pageStyle = getDeliveryInfoCard(fragment.getDropoffTasks().get(0));
                if (pageStyle != null) {
                    Notification thirdPageNotification = new NotificationCompat.Builder(context).setStyle(pageStyle).build();
                    wearable.addPage(thirdPageNotification);
                }
            }
        }
    }

    private NotificationCompat.BigTextStyle getJobInfoCard() {
        // The main card holds the quick reference, task id, name and creator, one per line, with
        // the current state as summary.
        String normalContent = bundleUpdate.getTask().quickReferenceId + "\n" +
                bundleUpdate.getTask().id + "\n" +
                bundleUpdate.getTask().name + "\n" +
                context.getString(R.string.order_by) +
                bundleUpdate.getTask().createdBy.name;
        NotificationCompat.BigTextStyle secondPageStyle = new NotificationCompat.BigTextStyle();
        secondPageStyle
                .bigText(normalContent)
                .setSummaryText(eventInfo.getState());
        return secondPageStyle;
    }

    /**
     * The pickup page lists the date, the time window as "h:mm a - h:mm a", the company, the
     * target resource name, the street and unit, and the postal code.
     */
    private NotificationCompat.BigTextStyle getPickupInfoCard(ATSTask task) {
        StringBuilder content = new StringBuilder(context.getString(R.string.pickup) + "\n" +
                Utils.formattedDateStringWithoutTime(task.timeRange.from) + "\n" +
                Utils.DateToString("h:mm a", task.timeRange.from) + " - " +
                Utils.DateToString("h:mm a", task.timeRange.to));
        content.append("\n" +
                task.point.company + "\n" +
                task.targetResource.name + "\n" +
                task.point.street + " " + task.point.unit + "\n" +
                task.point.postalCode);
        NotificationCompat.BigTextStyle refPageStyle = new NotificationCompat.BigTextStyle();
        refPageStyle
                .setBigContentTitle(eventInfo.getTitle())
                .bigText(content.toString());
        return refPageStyle;
    }

    private NotificationCompat.BigTextStyle getDeliveryInfoCard(ATSTask task) {
        NotificationCompat.BigTextStyle refPageStyle = null;
        // Returns null for an empty task, and addJobInfo then leaves out the delivery page.
        if (!task.isEmpty()) {
            StringBuilder normalContent = new StringBuilder(context.getString(R.string.delivery) + "\n" +
                    Utils.formattedDateStringWithoutTime(task.timeRange.from) + "\n" +
                    Utils.DateToString("h:mm a", task.timeRange.from) + " - " +
                    Utils.DateToString("h:mm a", task.timeRange.to));
            normalContent.append("\n" +
                    task.point.company + "\n" +
                    task.targetResource.name + "\n" +
                    task.point.street + " " + task.point.unit + "\n" +
                    task.point.postalCode);
            refPageStyle = new NotificationCompat.BigTextStyle();
            refPageStyle
                    .setBigContentTitle(eventInfo.getTitle())
                    .bigText(normalContent.toString());
        }
        return refPageStyle;
    }

    /**
     * showDetail and showParcelSelection receive the scan outcome; isCurrentParcelSelPossible
     * decides whether a scanned task belongs to the group currently being worked on.
     */
    public interface BTScannerTSEventListener {
        void showDetail(ABundle bundle, ATSTask task);
        boolean isCurrentParcelSelPossible(ATSTask task);
        void showParcelSelection(ATSCombinedTask task, ATSTask taskDetail, ATaskAction actionDetail);
    }
}
