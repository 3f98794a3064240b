/*
 * Replays one stored pending job action through OfflineJobActionMap and acts as its listener. A
 * success, or a server state-changed error, deletes the pending row for the job and user and
 * clears the in-memory job's processing flag; other errors and logout leave the row in place. Each
 * outcome completes the event unless it has already expired.
 */
package com.torravan.courier.context.events;

import android.content.Context;

import com.torravan.common.constants.Constants;
import com.torravan.common.model.JResponseError;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;
import com.torravan.courier.context.DBContextManager;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.database.PendingAction;
import com.torravan.courier.database.PendingActionsTable;
import com.torravan.courier.jobs.actions.offline.OfflineJobActionMap;

public class OfflineActionEvent extends AEvent implements OfflineJobActionMap.OfflineActionsListener
{
    private static String TAG = "ash_signalr";
	public static final Integer PRIORITY = 2;
	private OfflineJobActionMap actionMap;
	private PendingAction actionInfo;
	
	public OfflineActionEvent(Context context, PendingAction actionInfo)
	{
		super(context);
		this.actionInfo = actionInfo;
	}

	@Override
	public boolean processEvent(AEvent event)
	{
		boolean status = false;
		// True is returned only for another OfflineActionEvent with the same job ID.
		if(event instanceof OfflineActionEvent)
		{
			OfflineActionEvent offlineEvent = (OfflineActionEvent)event;
			if(offlineEvent.actionInfo.jobId.equals(this.actionInfo.jobId))
				status = true;
		}
		return status;
	}

	@Override
	public Integer getEventPriority()
	{
		return PRIORITY;
	}

	@Override
	protected boolean validate()
	{
		return true;
	}

	@Override
	protected void eventExpiring() {}

	@Override
	protected void eventForceRejected() {}
    @Override
    protected void eventQueued() {}

	@Override
	public boolean performEvent(EventListener listener)
	{
		boolean status = super.performEvent(listener);
		try 
		{
			// A new action map is made on each run with this event as listener; the returned
			// status is the base class result.
			actionMap = new OfflineJobActionMap(this.context, this.actionInfo, this);
			actionMap.execute();
		}
		catch (Exception e)
		{
        	e.printStackTrace();
			Log.e(e.getMessage() + " At performEvent(...) of OfflineActionEvent");
			notifyEventExpired(true);
		}

		return status;
	}

	@Override
	public void onActionSuccess(AJobResponse job)
	{
		// The job store is updated even when the event has already expired; only completion
		// depends on expiry.
		AJobResponse oldJob = successOperationOnOldJob();
		JobContextManager.context().addUpdateJob(oldJob, job);
		if(!isExpired())
			notifyEventCompleted();
	}

	@Override
	public void onActionError(Exception e)
	{
        if(e instanceof JResponseError)
        {
            JResponseError error = (JResponseError)e;
            // A state-changed error gets the same cleanup as success: the pending row is deleted
            // and the flag cleared, with a UI refresh only when the job is in memory.
            if(error.getCode() == Constants.STATE_CHANGED_ERROR)
            {
                AJobResponse oldJob = successOperationOnOldJob();
                if(oldJob != null)
                    JobContextManager.context().refreshUI();
            }
        }

        if(!isExpired())
		{
			Log.e(e.getMessage() + " At onActionError(...) of OfflineAction Event.");
			notifyEventCompleted();
		}
	}

    @Override
    public boolean onActionLogout(Exception e)
    {
        if(!isExpired())
        {
            Log.e(e.getMessage() + " At onActionLogout(...) of OfflineAction Event.");
            notifyEventCompleted();
        }

        return false;
    }

    /**
     * The delete matches both job ID and user ID. Returns the in-memory job with processing
     * cleared, or null when no job has that ID.
     */
    private AJobResponse successOperationOnOldJob()
    {
        // delete action info from table.
        {
            PendingActionsTable table = new PendingActionsTable();
            DBContextManager.getContext().remove(table.getTableName(), table.getWhereClause(this.actionInfo.jobId, this.actionInfo.userId));
        }

        AJobResponse oldJob = JobContextManager.context().getJob(this.actionInfo.jobId);
        if(oldJob != null)
            oldJob.processing = false;

        return oldJob;
    }

}
