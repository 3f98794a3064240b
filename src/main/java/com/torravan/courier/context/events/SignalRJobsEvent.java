/*
 * Applies a single-job change, named by job id and by add, update or remove, to the
 * JobContextManager job store. Add and update fetch the job's details through JobServices and
 * merge or insert them in the success callback. Remove deletes the job locally with no server
 * call. A later event for the same job id replaces the queued type through processEvent, so the
 * newest change for that job is the one that runs.
 */
package com.torravan.courier.context.events;

import android.content.Context;

import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.context.JobContextManager;

public class SignalRJobsEvent extends AEvent {

	public static final Integer PRIORITY = 3;

	private static final String TAG = "ash_signalr";

	public static enum SignalRJobsEventType {
		add, update, remove
	}

	private String jobId;
	private SignalRJobsEventType evntType;

	public SignalRJobsEvent(Context context, String jobId, SignalRJobsEventType evntType) {
		super(context);
		this.jobId = jobId;
		this.evntType = evntType;
	}

	@Override
	public boolean processEvent(AEvent event) {
		boolean status = false;
		if (event instanceof SignalRJobsEvent) {
			SignalRJobsEvent signalREvent = (SignalRJobsEvent) event;
			// Only the type is replaced; for example, a queued add followed by remove for the same
			// id becomes a remove, and events for other ids return false.
			if (signalREvent.jobId.equals(jobId)) {
				evntType = signalREvent.evntType;
				status = true;
			}
		}
		return status;
	}

	@Override
	public Integer getEventPriority() {
		return PRIORITY;
	}

	@Override
	protected boolean validate() {
		return true;
	}

	@Override
	protected void eventExpiring() {
	}

	@Override
	protected void eventQueued() {
	}

	@Override
	protected void eventForceRejected() {
	}

	@Override
	public boolean performEvent(EventListener listener) {
		boolean status = super.performEvent(listener);
		try {
			// A null type throws inside the try and takes the logged expiry path.
			switch (evntType) {
			case add: {
				status = addUpdateJobEvent(true);
				break;
			}
			case update: {
				status = addUpdateJobEvent(false);
				break;
			}
			case remove: {
				status = removeJobEvent();
				break;
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(ex.getMessage() + " At performEvent(...) of SignalRJobsEvent");
			notifyEventExpired(true);
		}
		return status;
	}

	private synchronized boolean addUpdateJobEvent(final boolean isAddRequest) {
		boolean status = false;
		Log.d(TAG, "<<<=====Update Job Event Called====>>");
		// JobServices is built with false here, as for the auto refresh type.
		JobServices courierService = new JobServices(false);
		status = courierService.getJobDetailsForJobId(context, jobId, new JobServices.JobServiceListeners() {

			@Override
			public void onSuccess(JQueryResults queryResults) {
			}

			@Override
			public void onSuccess(AJobResponse updatedJob) {
				Log.d(TAG, "Job Category On Update ==>>> " + updatedJob.category);
				if (!isExpired()) {
					// -1 means the job is not in the store: an add inserts the fetched job, and an
					// update for an unknown job is dropped and only completes the event. An add
					// for a job already present is merged like an update and logged.
					int jobIndex = JobContextManager.context().getJobIndex(jobId);
					if (jobIndex != -1) {
						AJobResponse job = JobContextManager.context().getJobs().get(jobIndex);
						JobContextManager.context().updateJob(job, updatedJob);
						if (isAddRequest) {
							Log.e(TAG, "Ooops!!! ListJob Called Again On Existing Job.");
						}
					} else if (isAddRequest) {
						JobContextManager.context().addJob(updatedJob);
					}
					notifyEventCompleted();
				}
			}

			@Override
			public void onSuccess() {
			}

			@Override
			public void onForceLogout(Exception error) {
				Log.e(error.getMessage()
						+ " At addUpdateJobEvent(...) of SignalRJobsEvent");
				if (!isExpired()) {
					notifyEventCompleted();
				}
			}

			@Override
			public void onFailure(Exception error) {
				Log.e(error.getMessage()
						+ " At addUpdateJobEvent(...) of SignalRJobsEvent");
				if (!isExpired()) {
					notifyEventCompleted();
				}
			}

		});
		// A false start result completes the event here; the method returns the inverse of that
		// result.
		if (!status) {
			notifyEventCompleted();
		}
		return !status;
	}

	private synchronized boolean removeJobEvent() {
		boolean status = false;
		// Runs synchronously, so the event is completed and true returned before the method exits.
		JobContextManager.context().removeJob(jobId);
		notifyEventCompleted();
		status = true;
		return status;
	}

}
