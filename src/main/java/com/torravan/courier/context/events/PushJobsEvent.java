/*
 * Shows a push message as a short toast, or a default jobs-updated text when the message is null
 * or empty, and plays an optional tone, all on the thread of the given Handler. The event
 * completes inside the posted task, or at once when no handler was given.
 */
package com.torravan.courier.context.events;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.torravan.common.utility.AudioPlayer;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

public class PushJobsEvent extends AEvent
{
	public static final Integer PRIORITY = 5;
	private AudioPlayer player ;
	private Handler handler;
	private String message;
	private Uri soundUri;
	
	public PushJobsEvent(Context context, Handler handler, String message, Uri soundUri)
	{
		super(context);
		this.handler = handler;
		this.player = new AudioPlayer();
		this.message = message;
		this.soundUri = soundUri;
	}
	
	@Override
	public Integer getEventPriority()
	{
		return PRIORITY;
	}

	@Override
	protected int getTrackerTimeout()
	{
		return 10000;
	}
	
	@Override
	protected boolean validate()
	{
		return true;
	}

	@Override
	public boolean processEvent(AEvent event)
	{
		// Returns false for every event, so no push event is matched with another.
		return false;
	}
	
	@Override
	protected void eventExpiring()
	{
		// Stops a tone that is still playing when the event expires.
		this.player.forceStop();
	}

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
			status = this.foregroundNotification();
		}
		catch (Exception e)
		{
        	e.printStackTrace();
			Log.e(e.getMessage() + " At performEvent(...) of PushJobEvent");
			notifyEventExpired(true);
		}
		
		return status;
	}
	
	public boolean foregroundNotification()
	{
		boolean status = false;
		
		// Without a handler nothing is shown, the event completes at once and true is returned.
		// With one, false is returned and completion happens later in the posted task.
		if(this.handler==null)
		{
			this.notifyEventCompleted();
			status = true;
		}
		else
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
			        	if(message!=null && !message.isEmpty())
			        		Utils.showToast(context, message, Toast.LENGTH_SHORT);
			        	else
			        		Utils.showToast(context, context.getString(R.string.jobs_updated), Toast.LENGTH_SHORT);
			        	
						if(soundUri != null)
							player.playTone(context, soundUri);
					}
		        	catch (Exception e)
		        	{
		            	// A failing toast or tone is only logged, so the event still completes
		            	// below.
		            	e.printStackTrace();
		    			Log.e(e.getMessage() + " At foregroundNotification(...) of PushJobsEvent");
		        	}
					
					// Completion is skipped when the event expired before the task ran.
					if(!isExpired())
						notifyEventCompleted();
				}
			});
		}
		
		return status;	
	}
}
