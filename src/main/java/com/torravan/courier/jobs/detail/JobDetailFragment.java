/*
 * Shows one job: its details through JobDetailAdapter, action buttons built from the job's
 * actions, and a Detail/Map segmented control whose Map segment asks HomeActivity to open a map of
 * just this job. While alive the fragment is a JobContextManager delegate, and its update
 * callbacks either swap in the newer copy of the same job or, if the job vanished or lost its
 * category, close the screen on the UI thread; refreshUI then redraws list, actions and map.
 * Opening a Queue job the courier has not yet viewed sends one courier-looked call, guarded by
 * flags on the job. backOperation unregisters, clears the job and goes back when resumed; a null
 * job on resume triggers the same exit.
 */
package com.torravan.courier.jobs.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.customwidget.SegmentedButton;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobActionManager;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.JobContextManagerDelegate;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.jobs.actions.courier.CourierJobActionFilter;
import com.torravan.courier.jobs.actions.courier.CourierJobActionMap;
import com.torravan.courier.jobs.adapter.JobDetailAdapter;
import com.torravan.courier.jobs.adapter.JobListAdapter;
import com.torravan.courier.jobs.map.JobMapFragment;
import com.torravan.courier.jobs.scanner.status.BtScannerStatusLayout;

import java.util.ArrayList;

/**
 * Fragment showing the details and actions of a single job.
 * */
@SuppressLint("ValidFragment")
public class JobDetailFragment extends FragmentX implements JobContextManagerDelegate, JobMapFragment.JobMapFragmentListener{
	/**
	 * Margin passed to renderActionButtons when laying out the action buttons.
	 */
	private static final int SCREEN_MARGIN = 10;
	//Models
	public AJobResponse job;
	private AJobActionManager jobActionManager;
	
	//UI Components
	private ImageButton backBtn;
	private ImageButton syncBtn;
	private SegmentedButton segmentBtn;
	private ListView jobDetailList;
	private RelativeLayout connLayout;
	private RelativeLayout actionHolderLayout;
	
	//Adapter
	private JobDetailAdapter adapter;
	/**
	 * Constructor used to instantiate the fragment
	 * */
	public JobDetailFragment(AJobResponse job){
		this.job = job;
	}
	public JobDetailFragment(){
		
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.job_detail_view, container, false);
		Log.d("OnCreateView JobDetailFragment called???");
		// When restored from saved state or created without a job, no views are bound, no delegate
		// is registered and the view fields stay null.
		if(savedInstanceState==null && job!=null){
			backBtn = (ImageButton) v.findViewById(R.id.settings);
			syncBtn = (ImageButton) v.findViewById(R.id.sync);
			segmentBtn = (SegmentedButton) v.findViewById(R.id.segmented);
			jobDetailList = (ListView) v.findViewById(R.id.job_detail_list);
			connLayout = (RelativeLayout) v.findViewById(R.id.internet_info);
			actionHolderLayout = (RelativeLayout) v.findViewById(R.id.action_info);
			
			setUIComponents(v);
			initializeListeners(v);
			setJobActions();
			
			// Registered only after initializeListeners has built the adapter, because delegate
			// callbacks end in refreshUI, which uses it.
			JobContextManager.context().registerForDelegate(this, false);
			sendCourierLookedForJob(job);
		}
			
		return v;
	}
	
	@Override
    public void onResume(){
        super.onResume();
        // Covers both construction without a job and a job cleared by backOperation while paused,
        // since backOperation only navigates back when resumed and leaves that step to this check.
        if(this.job==null){
        	backOperation();
        }
          
    }
	
	public void onNetConnected(boolean isRegisterCall){
        super.onNetConnected(isRegisterCall);
        connLayout.post(new Runnable() {
            @Override
            public void run() {
                connLayout.setVisibility(View.GONE);
            }
        });
        // A registration call only updates the banner; any other connectivity change also redraws
        // list, actions and map.
        if(!isRegisterCall){
        	refreshUI();
        }
    }
    
    public void onNetDisconnected(boolean isRegisterCall){
        super.onNetDisconnected(isRegisterCall);
        connLayout.post(new Runnable() {
            @Override
            public void run() {
                connLayout.setVisibility(connLayout.VISIBLE);
            }
        });
        if(!isRegisterCall){
        	refreshUI();
        }
    }
	private void initializeListeners(View v){
		segmentBtn.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton(){
            @Override
            public void onClick(int index) {
                // Index 1 is Map: after opening the map the control is pushed back to Detail, so
                // tapping Map again fires again.
                switch (index) {
                	case 1:
                		showMap();
                		segmentBtn.setPushedButtonIndex(0);
                		break;
                    default:
                        break;
                }
            }
        });
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backOperation();
			}
		});
		
		getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Log.d(" Fragment back Button Pressed ===>>> ");
				
			}
		});
		
		// Consume touches so they don't reach views underneath
        v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Created here rather than in refreshUI, which only feeds it the current job.
		adapter = new JobDetailAdapter(getActivity(), this, job);
		jobDetailList.setAdapter(adapter);
	}
	
	private void setUIComponents(View v){
		//Button
		syncBtn.setVisibility(View.INVISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.back);
		
		//Segmented Buttons
		segmentBtn.clearButtons();
		segmentBtn.addButtons(getActivity().getResources().getString(R.string.detail), 
							getActivity().getResources().getString(
								R.string.map));
		segmentBtn.setPushedButtonIndex(0);
		segmentBtn.setVisibility(View.VISIBLE);
		
		BtScannerStatusLayout  scannerStatusView = (BtScannerStatusLayout)v.findViewById(R.id.btscanner_info);
		// Ties the scanner status strip to the shared Bluetooth service manager.
		scannerStatusView.registerBTService(BTServiceManager.getInstance());
	}
	/**
	 * This fragment is passed both as the requester and as the map listener, so the map's left and
	 * detail buttons call back here.
	 */
	private void showMap(){
		HomeActivity homeAct = (HomeActivity)getActivity();
		if(homeAct!=null){
			ArrayList<AJobResponse> jobs = new ArrayList<AJobResponse>();
			jobs.add(job);
			homeAct.openMapRequest(this, jobs, this);
		}
	}
	private void updateMap(){
		HomeActivity homeAct = (HomeActivity)getActivity();
		if(homeAct!=null){
			ArrayList<AJobResponse> jobs = new ArrayList<AJobResponse>();
			jobs.add(job);
			// Sends the same single-job list after a refresh so the open map shows the updated
			// job.
			homeAct.updateMapRequest(this, jobs);
		}
	}

    private void sendCourierLookedForJob(AJobResponse job){
        // Only Queue jobs are reported; setting courierLookInProcess before the call skips any
        // re-entry while the call runs, and courierLooked skips it for good after success, so
        // reopening an already looked job sends nothing.
        if (job.state.equals(AJobResponse.JobStates.Queue.toString())){
            if(!job.courierLooked && !job.courierLookInProcess){
                job.courierLookInProcess = true;
                courierWatchApiCall(job);
            }
        }
    }


    /**
     * Force logout, failure and a false return all clear the in-process flag so a later opening
     * can retry; only the no-argument onSuccess marks the job as looked.
     */
    private void courierWatchApiCall(final AJobResponse job){
        Log.d("Courier Looked Api Called ===>> ");
        JobServices courierService = new JobServices(false);
        boolean status = courierService.courierLookingForJobId(getActivity(), job, new JobServices.JobServiceListeners() {
            @Override
            public void onSuccess(AJobResponse response) {


            }

            @Override
            public void onSuccess() {
                Log.d("Courier Looked Api Succeed ===>> ");
                job.courierLookInProcess = false;
                job.courierLooked = true;


            }

            @Override
            public void onSuccess(JQueryResults results) {
            }

            @Override
            public void onForceLogout(Exception e) {
                MainActivity.sendLogoutRequest(getActivity(),e);
                job.courierLookInProcess = false;
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("Courier Looked Api Failed ===>> " + e.getMessage());
                job.courierLookInProcess = false;

            }
        });

        if(!status){
            job.courierLookInProcess = false;
        }
    }
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregisters here in case the fragment is destroyed without going through
        // backOperation.
        JobContextManager.context().removeFromDelegate(this);
    }
     
     
	/**
	 * Rebuilt on every refresh with a fresh action map bound to the current job and tagged with
	 * this screen's name.
	 */
	private void setJobActions(){
		CourierJobActionMap actionMap = new CourierJobActionMap(getActivity(),this,"JobDetailScreen");
        actionMap.jobResponse = job;

        CourierJobActionFilter filter = new CourierJobActionFilter();

        jobActionManager = new AJobActionManager(getActivity(), job.actions, actionMap,filter);
        JobListAdapter.renderActionButtons(getActivity(), jobActionManager, job, actionHolderLayout, SCREEN_MARGIN);
	}
	
	/**
	 * Delegate callbacks may run off the UI thread, so navigation is moved onto it; nothing
	 * happens once the fragment is detached.
	 */
	private void backOperationInMainThread(){
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						backOperation();
					}catch(Exception e){
						e.printStackTrace();
						Log.e(e.getMessage() + " At backOperationInMainThread() of JobDetailFragment");
					}
				}
			});
		}
	}
	/**
	 * Unregisters first so no further updates arrive, then clears the job; the back navigation and
	 * map close only happen when resumed, otherwise onResume performs the exit later.
	 */
	private void backOperation(){
		JobContextManager.context().removeFromDelegate(this);
		this.job = null;
		if(this.isResumed()){
            if(HomeActivity.getInstance()!=null){
                HomeActivity.getInstance().closeMapRequest();
            }
            super.onBackButtonPressed();
        }
	}
	@Override
	public void onBackButtonPressed() {
		backOperation();
	}
	@Override
	public String getRequestScreenTitle(Context context) {
		return context.getString(R.string.detail);
	}
	@Override
	public void configureLeftRightButton(boolean isOpenedFromBar,
			ImageButton leftBtn, ImageButton rightBtn) {
		leftBtn.setImageResource(R.drawable.back);
		// Mirrors the in-view back button's visibility; backBtn is null if the views were never
		// bound.
		leftBtn.setVisibility(backBtn.getVisibility());
	}
	@Override
	public void onLeftButtonClick(JobMapFragment fragment) {
		backOperation();
	}
	@Override
	public void onRightButtonClick(JobMapFragment fragment) {
		
	}
	/**
	 * The map's detail button only closes the map, leaving this detail screen in front.
	 */
	@Override
	public void onDetailButtonClick(JobMapFragment fragment,
			int tappedMarkerIndexToZoomIn) {
		if(HomeActivity.getInstance()!=null){
			HomeActivity.getInstance().closeMapRequest();
        }
	}


	/**
	 * Looks for the current job's id in the new batch: with job "A" and a batch of B and C the
	 * screen closes, while a match goes through updatedJob. Returns false on every path.
	 */
	@Override
	public boolean updatedJobs(ArrayList<AJobResponse> jobs) {
		if(job!=null){
			AJobResponse newJob = null;
			for(AJobResponse aNewJob:jobs){
				if(job.id.equals(aNewJob.id)){
					newJob = aNewJob;
					break;
				}
			}
			if(newJob==null){
				backOperationInMainThread();
				return false;
			}else{
				updatedJob(newJob);
			}
		}
		return false;
	}
	@Override
	public boolean updatedJob(AJobResponse newJob) {
		boolean status = false;
		if(job!=null){
			Log.i("ash_context","Detail Old Job Id: "+job.id+" New Job ID: " + newJob.id);
	        Log.i("ash_context","Detail Old Job Category: " + job.category+" New Job Category: "+newJob.category);
		}
		if(job!=null && job.id.equals(newJob.id)){
			if(newJob.haveCategory(job.category)){
				job = newJob;
                status = true;
			}else{
                backOperationInMainThread();
			}
		}
        return status;

	}
	@Override
	public boolean jobRemoved(AJobResponse newJob) {
		// Closes the screen when the removed job is the one shown; always returns false.
		if(job!=null && job.id.equals(newJob.id)){
			backOperationInMainThread();
        }
        return false;
	}

	/**
	 * Runs on the UI thread and redraws list, actions and map from the current job; once
	 * backOperation has cleared the job, the refresh ends in an exception that is caught and
	 * logged.
	 */
	@Override
	public void refreshUI() {
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						adapter.updateJob(job);
						setJobActions();
						updateMap();
					}catch(Exception e){
						e.printStackTrace();
						Log.e(e.getMessage() + " At refreshUI of JobDetailFragment");
					}
				}
			});
		}
	}  
}
