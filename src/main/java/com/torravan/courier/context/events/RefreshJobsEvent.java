/*
 * Queues a job refresh that syncs the courier's jobs with the server through JobServices and
 * reports progress and outcome to every registered RefreshJobsEventListener. performEvent picks a
 * forced refresh or a first-sync-only refresh from the event type. refreshOperation then starts
 * the sync, and its callback applies updates and deletions to the JobContextManager store before
 * telling listeners and calling notifyEventCompleted. processEvent can fold listeners from a later
 * RefreshJobsEvent into this one, so several callers share one sync. Each end path hides progress
 * on the listeners; the expiry path does so through failureOperation.
 */
package com.torravan.courier.context.events;

import android.content.Context;

import com.torravan.common.model.JResponseError;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.jobs.actions.offline.OfflineActionEngine;

import java.util.ArrayList;

public class RefreshJobsEvent extends AEvent {

	public static final Integer PRIORITY = 1;

	private RefreshJobsEventType eventType;

	private ArrayList<RefreshJobsEventListener> refreshListeners;

	/**
	 * sync hits the server only until the first sync has completed, while async and auto always
	 * force a sync; auto alone builds JobServices with false.
	 */
	public static enum RefreshJobsEventType {
		sync, async, auto
	}

	public static interface RefreshJobsEventListener {
		public void onSuccess();

		public void onFailure(Exception error);

		public void onForceLogout(Exception error);

		public void onShowProgress();

		public void onHideProgress();

		public void updateProgress(int progress, int total, String message);
	}

	/**
	 * The listener goes through addRefreshListener, so a non-null one gets onShowProgress right
	 * away and null is ignored.
	 */
	public RefreshJobsEvent(Context context,
			RefreshJobsEventType eventType, RefreshJobsEventListener listener) {
		super(context);
		this.eventType = eventType;
		this.refreshListeners = new ArrayList<RefreshJobsEventListener>();
		addRefreshListener(listener);
	}

	@Override
	public Integer getEventPriority() {
		return PRIORITY;
	}

	@Override
	protected int getTrackerTimeout() {
		// Every type yields 10 * 60 * 1000 = 600000 ms, so the base timeout is always replaced.
		int timOut = super.getTrackerTimeout();
		switch (eventType) {
			case async:
			case sync: {
				timOut = 10 * 60 * 1000;
				break;
			}
			case auto: {
				timOut = 10 * 60 * 1000;
				break;
			}
		}
		return timOut;
	}

	@Override
	protected boolean validate() {
		return true;
	}

	@Override
	public ArrayList<Integer> removePriorities() {
		ArrayList<Integer> priorities = super.removePriorities();
		priorities.add(SignalRJobsEvent.PRIORITY);
		return priorities;
	}

	@Override
	public boolean processEvent(AEvent event) {
		boolean status = false;
		if (event instanceof RefreshJobsEvent) {
			RefreshJobsEvent refreshEvent = (RefreshJobsEvent) event;
			// Only the other event's first refresh listener is taken, and it is appended directly,
			// so it skips the duplicate check and gets no onShowProgress here; its base listeners
			// go through addListeners. True is returned for any RefreshJobsEvent, even one with no
			// refresh listeners.
			if (refreshEvent.refreshListeners.size() > 0) {
				refreshListeners.add(refreshEvent.refreshListeners.get(0));
				addListeners(refreshEvent.getListeners());
			}
			status = true;
		}
		return status;
	}

	@Override
	protected void eventQueued() {

	}

	@Override
	protected void eventExpiring() {
		// On expiry every listener gets onFailure with an operation-timeout error and then
		// onHideProgress, and the sync callbacks skip their work once isExpired is true.
		failureOperation(
				new JResponseError("Operation Timeout"));
	}

	@Override
	protected void eventForceRejected() {

	}

	public void addRefreshListener(RefreshJobsEventListener listener) {
		if (listener != null) {
			// Duplicates are ignored, so each listener is shown progress and called back once per
			// event.
			if (!refreshListeners.contains(listener)) {
				listener.onShowProgress();
				refreshListeners.add(listener);
			}
		}
	}

	public boolean removeRefreshListener(RefreshJobsEventListener listener) {
		return refreshListeners.remove(listener);
	}

	@Override
	public boolean performEvent(EventListener listener) {
		// The base result is overwritten by refreshOperation unless it throws; then the exception
		// is logged, notifyEventExpired(true) is called and the base result is returned.
		boolean status = super.performEvent(listener);
		try {
			switch (eventType) {
			case sync: {
				status = refreshOperation(false);
				break;
			}
			case async:
			case auto: {
				status = refreshOperation(true);
				break;
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(ex.getMessage() + " At PerformEvent(...) of RefreshJobsEvent");
			notifyEventExpired(true);
		}
		return status;
	}

	private synchronized boolean refreshOperation(boolean forceUpdate) {
		Log.d("Reload Data Called ==>> ");
		boolean status = false;
		if (forceUpdate
				|| !JobContextManager.context().isFirstSyncCompleted()) {
			JobServices courierService = new JobServices(
					eventType != RefreshJobsEventType.auto);
			status = courierService.syncCourierJobs(
					context,
					JobContextManager.context().getJobs(),
					new JobServices.JobServiceISListeners() {

						@Override
						public void onProgressUpdate(int completed,
								int totalJobs, String message) {
							for (RefreshJobsEventListener listener : refreshListeners) {
								listener.updateProgress(completed, totalJobs,
										message);
							}
						}

						@Override
						public void onForceLogout(Exception error) {
							// Each callback checks isExpired first, so nothing reaches listeners
							// or the job store once the event has expired.
							if (!isExpired()) {
								for (RefreshJobsEventListener listener : refreshListeners) {
									listener.onForceLogout(error);
									listener.onHideProgress();
								}
								notifyEventCompleted();
							}
						}

						@Override
						public void onFailure(Exception error) {
							if (!isExpired()) {
								failureOperation(error);
								notifyEventCompleted();
							}
						}

						@Override
						public void onSuccess() {
							if (!isExpired()) {
								for (RefreshJobsEventListener listener : refreshListeners) {
									listener.onSuccess();
									listener.onHideProgress();
								}
								// Queued offline actions run only after a successful sync, before
								// completion is signalled.
								OfflineActionEngine.getInstance().execute(context);
								notifyEventCompleted();
							}
						}

						@Override
						public void onUpdateRequest(ArrayList<AJobResponse> jobs) {
							if (!isExpired()) {
								JobContextManager.context().syncUpdatedJobs(jobs);
							}

						}

						@Override
						public void onDeleteRequest(ArrayList<String> deleteIds) {
							if (!isExpired()) {
								JobContextManager.context().syncDeletedJobs(deleteIds);
							}

						}
					});
			// A false start result hides progress and completes the event here, and status becomes
			// true so performEvent still returns true.
			if (!status) {
				localFailureOperation();
				status = true;
			}
		}
		else {
			localFailureOperation();
			status = true;
		}
		return status;
	}

	/**
	 * Ends the event without onSuccess or onFailure; listeners only see onHideProgress.
	 */
	private void localFailureOperation() {
		for (RefreshJobsEventListener listener : refreshListeners) {
			listener.onHideProgress();
		}
		notifyEventCompleted();
	}

	/**
	 * Does not complete the event itself: the onFailure callback follows it with
	 * notifyEventCompleted, while eventExpiring calls it alone.
	 */
	private void failureOperation(Exception error) {
		for (RefreshJobsEventListener listener : refreshListeners) {
			listener.onFailure(error);
			listener.onHideProgress();
		}
	}

}
