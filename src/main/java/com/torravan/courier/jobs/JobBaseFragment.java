/*
 * Abstract base for job-list screens that builds the shared list UI from the tab description in
 * the fragment arguments and tracks which job set is on screen. In normal mode subclasses work on
 * filteredJobs; requestSearchMode points searchedJobs at that list, and removeSearchMode hands
 * searchedJobs back to filteredJobs. One AJobFilterManager holds a category base filter, added
 * once, plus the search filters, and every filtering call goes through
 * AJobFilterEngine.applyFilters. In search mode the delegate callbacks (updatedJobs, updatedJob,
 * jobRemoved) change searchedJobs and return true; otherwise they return false. UI changes are
 * posted to views or the main looper, so the helpers can be called from any thread.
 */
package com.torravan.courier.jobs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.customwidget.HeaderListAdapter;
import com.torravan.common.customwidget.SwipeRefreshLayoutX;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.group.AGroupBy;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.PriorityType;
import com.torravan.common.model.job.filter.AJobCategoryFilter;
import com.torravan.common.model.job.filter.AJobFilter;
import com.torravan.common.model.job.filter.AJobFilterEngine;
import com.torravan.common.model.job.filter.AJobFilterManager;
import com.torravan.common.model.job.filter.AJobIAResourceFilter;
import com.torravan.common.model.job.filter.AJobPickupDateFilter;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserTab;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManagerDelegate;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.jobs.dashboard.DashboardFragment;
import com.torravan.courier.jobs.filter.JobFilterDialog;
import com.torravan.courier.jobs.scanner.status.BtScannerStatusLayout;
import com.torravan.courier.jobs.search.SearchDialogFragment;
import com.torravan.courier.tutorialvideo.VideoTutorialDialog;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JobBaseFragment extends FragmentX implements JobContextManagerDelegate, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Set by updatedJobs when jobs arrive while the fragment is not resumed; onResume then pops
	 * the child back stack once and clears it.
	 */
	private boolean childRemoveReq = false;
	protected AUserTab tabInfo;
	private ProgressDialog progress;
	private RelativeLayout connLayout;
	protected ImageButton menu, filter;
	protected ListView jobList;
	protected HeaderListAdapter adapter;
	protected View.OnClickListener menuListener;
	private View.OnClickListener videoLinkListener;
	protected SwipeRefreshLayoutX refreshView;
	protected TextView emptyText;
	protected BtScannerStatusLayout scannerStatusView;
	private RelativeLayout progressBarLayout;
	private ProgressBar progressBar;
	private TextView progressBarStatus;
	protected View searchView; 
	/**
	 * Search-mode flag: isInSearchMode returns it, and it decides whether searchedJobs or the
	 * caller's list is used.
	 */
	private boolean isInFilterMode;
	protected ArrayList<AJobResponse> filteredJobs;
	/**
	 * While in search mode, the job set that search filters and delegate callbacks work on;
	 * outside search mode it is only read back by removeSearchMode.
	 */
	private ArrayList<AJobResponse> searchedJobs; 
	/**
	 * Holds the base filters (the tab category) and the search filters; it is also handed to
	 * JobFilterDialog, so both share the same filter state.
	 */
	private AJobFilterManager filterManager = new AJobFilterManager();
	private boolean isFilterModeAvailable;
	private JobFilterDialog filterDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v  = inflater.inflate(R.layout.jobs_list, container,false);
		// Initialize all the UI parts
		JSONObject map = null;
		// If the argument is not valid JSON the error is logged and map stays null, and that null
		// is still passed to AUserTab.
		try {
			map = new JSONObject(getArguments().getString(DashboardFragment.BundleKeys.user_tab.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At updateAllTabBadges() of JobListFragment");
		}
		tabInfo = new AUserTab(map);
		menu = (ImageButton) v.findViewById(R.id.settings);
		filter = (ImageButton)v.findViewById(R.id.sync); 

		jobList = (ListView) v.findViewById(R.id.job_list);
		refreshView = (SwipeRefreshLayoutX) v.findViewById(R.id.list_refresh);
		emptyText = (TextView) v.findViewById(R.id.empty_text);
		connLayout = (RelativeLayout) v.findViewById(R.id.internet_info);
		scannerStatusView = (BtScannerStatusLayout) v.findViewById(R.id.btscanner_info);

		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		progressBarLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
		progressBarStatus = (TextView) v.findViewById(R.id.progress_status);
		
		// The search header is added as a list header, so it sits at list position 0;
		// hideSearchView relies on this by selecting position 1.
		searchView = LayoutInflater.from(getActivity())
				.inflate(R.layout.search_header, null, false);
		jobList.addHeaderView(searchView);

		menu.setVisibility(View.VISIBLE);
		filter.setVisibility(View.VISIBLE);
		initializeListeners();
		refreshView.setOnRefreshListener(this);
		refreshView.setColorSchemeColors(PriorityType.Info.getColor(getActivity()), 
				PriorityType.Success.getColor(getActivity()), 
				PriorityType.Warning.getColor(getActivity()),
				PriorityType.Danger.getColor(getActivity()));
		emptyText.setText(getEmptyText());
		emptyText.setVisibility(View.GONE);
		
 			// Assumes the host is HomeActivity; a different host fails this cast. It clears the
 			// pending badge for this tab's index.
 			HomeActivity activity = (HomeActivity) getActivity();
		activity.removePendingBadge(tabInfo.index);
		
		// The category filter is added only when no base filter exists yet, so building the view
		// again on the same instance does not stack duplicate category filters.
		if(filterManager.isBaseFilterEmpty()){

			isInFilterMode = false;
			filterManager.addBaseFilter(new AJobCategoryFilter(tabInfo.category));
		}

		// Also sets the filter button's visibility through updateFilterModeUI, so filter must
		// already be found in the layout.
		setFilterModeAvailable(true);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("JobBaseFragment OnResume Module Called ===>> ");

		// Restores the menu icon for the current mode, passing true to mark that the call comes
		// from onResume.
		if(isInSearchMode()){
			setSearchModeUI(true);
		} else{
			setNormalModeUI(true);
		}
		// Child fragments are removed here rather than in updatedJobs because the update may have
		// arrived while the fragment was not resumed.
		if (childRemoveReq) {
			removeChildFragments();
			childRemoveReq = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("JobBaseFragment onPause Module Called ===>> ");
	}
	
	@Override
	public void onNetConnected(boolean isRegistrationCall) {
		super.onNetConnected(isRegistrationCall);
		// The banner is hidden 300 ms later, on the banner view's own queue.
		connLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				connLayout.setVisibility(View.GONE);
			}
		}, 300);
	}

	@Override
	public void onNetDisconnected(boolean isRegistrationCall) {
		super.onNetDisconnected(isRegistrationCall);
		connLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				connLayout.setVisibility(View.VISIBLE);
			}
		}, 300);
	}

	protected void showSearchDialog(SearchDialogFragment.SDFContentProvider contentProvider) {
		if (HomeActivity.getInstance() != null) {
			HomeActivity.getInstance().openSearchRequest(contentProvider);
		} else {
			Log.e("Error in finding the activity to open search dialog At showSearchDialog(...) of JobListFramgment");
		}
	}

	private void initializeListeners() {
		// Opens the HomeActivity slider; the cast assumes the host activity type, as in
		// onCreateView.
		menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity homeAct = (HomeActivity) getActivity();
				homeAct.openSlider();
			}
		};
		menu.setOnClickListener(menuListener);
		
		videoLinkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AUserDetail detail = StaticContext.getLoggedInUserDetail();
				String videoUrl = "http://player.vimeo.com/video/97711867";
				// The second tutorial video is chosen only when user details exist and
				// showPublicQueue is set; a null detail keeps the first one.
				if (detail != null && detail.showPublicQueue) {
					videoUrl = "http://player.vimeo.com/video/97711870";
				}
				new VideoTutorialDialog(getActivity(), videoUrl).show();
			}
		};
	}
	
	/**
	 * Maps a grouping to its filter: pickupTime to a pickup-date filter, drivers to a resource
	 * filter, and any other value to null.
	 */
	private AJobFilter getGroupSearchFilter(AGroupBy group){
		
		AJobFilter filter = null;
		switch(group){
		case pickupTime:
			filter = new AJobPickupDateFilter();
			break;
		case drivers:
			filter = new AJobIAResourceFilter();
			break;
		}
		return filter;
	}
	
	protected void requestGroupFilterDialog(AGroupBy group, JobFilterDialog.JobFilterDialogListener listener){

		// The dialog gets the job set currently on screen and the shared filterManager; it is kept
		// in a field so requestUpdateFilterDialog can push later changes to it.
		filterDialog = new JobFilterDialog(getActivity(), group, 
				getOrignalJobSet(), filterManager, listener);
		filterDialog.show();
	}
	
	protected void requestUpdateFilterDialog(AJobResponse oldJob, AJobResponse newJob){
		
		// Job changes are forwarded only while the dialog is open; otherwise they are dropped.
		if(filterDialog != null && filterDialog.isShowing()){

			filterDialog.updateJobs(getOrignalJobSet(), oldJob, newJob);
		}
	}
	
	public boolean isFilterModeAvailable() {
		return isFilterModeAvailable;
	}

	public void setFilterModeAvailable(boolean isFilterModeAvailable) {
		this.isFilterModeAvailable = isFilterModeAvailable;
		updateFilterModeUI();
	}
	
	private void updateFilterModeUI(){
		// INVISIBLE rather than GONE, so hiding the button does not change the header layout.
		filter.setVisibility(isFilterModeAvailable ? View.VISIBLE : View.INVISIBLE);
	}
	
	protected void requestSearchMode(ArrayList<AJobFilter> filters){
		
		// Search filters are reset before searchedJobs is pointed at filteredJobs; after this both
		// fields refer to the same list object until one of them is reassigned.
		isInFilterMode = true;
		filterManager.resetSearchFilters(filters);
		searchedJobs = filteredJobs;
		// The UI switch is skipped when the fragment is detached, but the mode flag and filters
		// are still changed.
		if(getActivity() != null){
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					setSearchModeUI(false);
				}
			});
		}
	}
	
	protected void setSearchModeUI(final boolean callOnResume){
		menu.post(new Runnable() {

			@Override
			public void run() {
				menu.setImageResource(R.drawable.back);
			}
		});
	}
	

	protected void filterAnimation(boolean isEnter){
		// Animates the default filter button.
		filterAnimation(isEnter, filter);
	}
	
	protected void filterAnimation(boolean isEnter, final ImageButton imageBtn){

		try{

			BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.filter_button1);
			BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.filter_button2);
			BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.filter_button3);
			
			final AnimationDrawable changeImageAnim = new AnimationDrawable();
			final Animation animation;

			// Entering plays frames 1 to 3 with a clockwise rotation, and leaving plays 3 to 1
			// anticlockwise; three 200 ms frames give a one-shot animation of 600 ms.
			if(isEnter){

				changeImageAnim.addFrame(frame1, 200);
				changeImageAnim.addFrame(frame2, 200);
				changeImageAnim.addFrame(frame3, 200);
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clockwise);
			} else{

				changeImageAnim.addFrame(frame3, 200);
				changeImageAnim.addFrame(frame2, 200);
				changeImageAnim.addFrame(frame1, 200);
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anti_clockwise);
			}

			changeImageAnim.setOneShot(true);
			// The drawable is set and both animations start inside a post on the button, so they
			// run on the button's UI thread.
			imageBtn.post(new Runnable() {

				@Override
				public void run() {
					
					imageBtn.setImageDrawable(changeImageAnim);
					imageBtn.startAnimation(animation);
					changeImageAnim.start();
				}
			});
		} catch(Exception e){
			e.printStackTrace();
			Log.e(e.getMessage() + "At fillAnimation of JobBaseFragment");
		}

	}
	
	protected void removeSearchMode(){
		
		isInFilterMode = false;
		// Hands the search-mode set back as the normal list, so jobs that were updated during
		// search stay visible after leaving it.
		filteredJobs = searchedJobs;
		filterManager.clearSearchFilter();
		setNormalModeUI(false);
	}
	
	protected void setNormalModeUI(final boolean callOnResume){
		menu.post(new Runnable() {
			@Override
			public void run() {
				menu.setImageResource(R.drawable.slider_menu_icon);
			}
		});
	}

	protected boolean isInSearchMode(){
		return isInFilterMode;
	}
	
	/**
	 * Hook for subclasses: when it returns true, updatedJobs appends the filtered jobs to
	 * searchedJobs instead of replacing it.
	 */
	protected boolean appendStatusOnUpdateJobs(){
		return false;
	}
	
	/** Remove all the child fragments from the current list fragment **/
	protected void removeChildFragments() {
		// The count is read once, because popBackStack is asynchronous and the live count would
		// not drop inside the loop; one pop is queued for each entry.
		int childStackCount = getChildFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < childStackCount; i++) {
			getChildFragmentManager().popBackStack();
		}
	}
	
	public boolean shouldBelongToCurrentCategory(String category) {
		// Throws NullPointerException for a null category, but a null tabInfo.category simply
		// gives false.
		return category.equals(tabInfo.category);
	}
	
	protected ArrayList<AJobResponse> getOrignalJobSet(){
		// In search mode returns searchedJobs; otherwise returns filteredJobs, which may still be
		// null.
		return isInSearchMode() ? searchedJobs : filteredJobs;
	}
	
	protected ArrayList<AJobResponse> updateSearchFilterOperation(AJobFilter...searchFilters){
		
		// Only the search filters are applied, to searchedJobs; the base filters are not applied
		// again here.
		filterManager.resetSearchFilters(searchFilters);
		return updateJobsOperation(searchedJobs, filterManager.getSearchFilters());
	}
	
	protected ArrayList<AJobResponse> updateSearchFilterOperation(ArrayList<AJobFilter> searchFilters){
		
		filterManager.resetSearchFilters(searchFilters);
		return updateJobsOperation(searchedJobs, filterManager.getSearchFilters());
	}
	
	protected ArrayList<AJobResponse> updateJobsOperation(ArrayList<AJobResponse> jobList){
		// In search mode the caller's list is ignored and searchedJobs is filtered with every
		// filter from getAllFilters.
		return updateJobsOperation(isInSearchMode() ? searchedJobs : jobList, 
				filterManager.getAllFilters());
	}

	private ArrayList<AJobResponse> updateJobsOperation(ArrayList<AJobResponse> jobList, ArrayList<AJobFilter> filters){
		return AJobFilterEngine.applyFilters(filters, jobList);
	}
	
	protected void updateJobOperation(ArrayList<AJobResponse> jobList, AJobResponse job){
		
		updateJobOperation(jobList, job, filterManager.getAllFilters(), null);
	}
	
	protected void updateJobOperation(ArrayList<AJobResponse> jobList, AJobResponse job, 
			JobUpdationListeners listener){
		
		updateJobOperation(jobList, job, filterManager.getAllFilters(), listener);
	}
	
	protected void updateJobOperation(ArrayList<AJobResponse> jobList, AJobResponse job, 
			ArrayList<AJobFilter> filters){
		
		updateJobOperation(jobList, job, filters, null);
	}
	
	private void updateJobOperation(ArrayList<AJobResponse> jobList, AJobResponse job, 
			ArrayList<AJobFilter> filters, JobUpdationListeners listener){
		
		boolean status = false;
		// The job is matched by id, so a new object for the same job replaces the old one in
		// place.
		AJobResponse oldJob = getFilteredJobByID(jobList, job.id);

		// Example: a job already in the list that still matches is replaced at its index and one
		// that no longer matches is removed, both giving onUpdated(old, new); a new matching job
		// is appended and reported with a null old job; a new job that does not match gives
		// onNothing.
		if(oldJob != null){

			int index = jobList.indexOf(oldJob);
			if(filterManager.jobBelongToFilters(filters, job)) jobList.set(index, job);
			else jobList.remove(index);
			status = true;
		} else if(filterManager.jobBelongToFilters(filters, job)){

			jobList.add(job);
			status = true;
		}
		
		if(listener != null){
			if(status) listener.onUpdated(oldJob, job);
			else listener.onNothing();
		}
	}
	
	protected void removeJobOperation(ArrayList<AJobResponse> jobList, AJobResponse job){
		removeJobOperation(jobList, job, null);
	}
	
	protected void removeJobOperation(ArrayList<AJobResponse> jobList, AJobResponse job, 
			JobRemovalListeners listener){
		
		boolean status = false;
		AJobResponse oldJob = getFilteredJobByID(jobList, job.id);

		// status follows List.remove, so onRemoved fires only when a job with the same id was
		// found and removed.
		if(oldJob != null) status = jobList.remove(oldJob);
		if(listener != null){
			if(status) listener.onRemoved(oldJob);
			else listener.onNothing();
		}
	}
	
	protected void showHideEmptyView(final int count){
		emptyText.post(new Runnable() {
			@Override
			public void run() {
				// A count of 0 or less shows the empty text, and any positive count hides it.
				emptyText.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	protected void hideSearchView(){
		
		Log.i("Header View Count => "+jobList.getHeaderViewsCount() + " Visisble Position => "+jobList.getFirstVisiblePosition());
		// Only when the list is scrolled to the top, with the header at position 0 visible, does
		// selecting position 1 scroll past the header.
		if(jobList.getHeaderViewsCount() > 0 && 
				jobList.getFirstVisiblePosition() == 0) jobList.setSelection(1);
	}
	
	protected String getScreenTitle(Context context){
		
		String title;
		// In search mode the title is the filter string resource; otherwise it is the tab's own
		// title.
		if(isInSearchMode()) title = context.getString(R.string.filter);
		else title = tabInfo.title;
		return title;
	}
	
	protected AJobResponse getFilteredJobByID(ArrayList<AJobResponse> jobs, String jobID){
		
		// The loop stops at the first id match, so this list holds at most one job and the method
		// returns the first match or null.
		ArrayList<AJobResponse> filteredJobs = new ArrayList<AJobResponse>();
		for (AJobResponse aJobResponse : jobs) {
			if(aJobResponse.id.equals(jobID)) {
				filteredJobs.add(aJobResponse);
				break;
			}
		}
		return filteredJobs.size() > 0 ? filteredJobs.get(filteredJobs.size() - 1) : null;
	}


	protected String getEmptyText(){
		
		return "No Jobs Available in " + tabInfo.title;
	}

	@Override
	public boolean updatedJobs(ArrayList<AJobResponse> jobs) {

		 // Recorded on every update, whatever the mode, so a background update leads onResume to
		 // clear child fragments.
		 childRemoveReq = !isResumed();
		 boolean status = false;
		 
		 if(isInSearchMode()){
			 
			 // Incoming jobs are filtered by the base filters only; the search filters are not
			 // applied here.
			 if(appendStatusOnUpdateJobs()) searchedJobs.addAll(updateJobsOperation(jobs, filterManager.getBaseFilters()));
			 else searchedJobs = updateJobsOperation(jobs, filterManager.getBaseFilters());
			 // true tells the subclass the update was handled in search mode; false leaves
			 // normal-mode handling to it.
			 status = true;
		 }
		return status;
	}
	
	@Override
	public boolean updatedJob(AJobResponse job) {

	 	boolean status = false;

		 if(isInSearchMode()){
			 
			 // Base filters decide whether the job is kept, replaced, added or removed in
			 // searchedJobs.
			 updateJobOperation(searchedJobs, job, filterManager.getBaseFilters());
			 status = true;
		 }
		 return status;
	}

	@Override
	public void refreshUI() {
		
	}
	
	@Override
	public boolean jobRemoved(AJobResponse job) {

		boolean status = false;
		if(isInSearchMode()) {
			
			removeJobOperation(searchedJobs, job);
			status = true;
		}
		
		return status;
	}

	@Override
	public void onBackButtonPressed() {

		// In search mode back only leaves search; otherwise the map is removed before the back
		// event goes to the activity.
		if(isInSearchMode()){
			
			removeSearchMode();
		} else{
			removeMapOperation();
			requestActivityBackEvent();
		}
	}

	protected void hideMapOperation() {
		HomeActivity act = (HomeActivity) getActivity();
		act.closeMapRequest();
	}

	protected void removeMapOperation() {
		HomeActivity act = (HomeActivity) getActivity();
		act.removeMapRequest();
	}
	
	@Override
	public void onRefresh() {

	}

	protected void stopRefreshProgress(){
		refreshView.post(new Runnable() {
			
			@Override
			public void run() {

				// Checking the current state first avoids setting a refresh state that is already
				// in place.
				if(refreshView.isRefreshing()) refreshView.setRefreshing(false);
			}
		});
	}
	
	protected void startRefreshProgress(){
		refreshView.post(new Runnable() {
			
			@Override
			public void run() {

				if(!refreshView.isRefreshing()) refreshView.setRefreshing(true);
			}
		});
	}
	
	protected void showProgressBar(){
		
		progressBarLayout.post(new Runnable() {
			
			@Override
			public void run() {

				// Progress and status text are reset to 0 of 0 only when the bar was hidden, so
				// calling it again while shown keeps the current progress.
				if(progressBarLayout.getVisibility() == View.GONE){
					
					progressBarLayout.setVisibility(View.VISIBLE);
					progressBar.post(new Runnable() {

						@Override
						public void run() {

							progressBar.setProgress(0);
						}
					});
					progressBarStatus.post(new Runnable() {

						@Override
						public void run() {

							progressBarStatus.setText(getString(R.string.syncing_jobs, 0, 0));
						}
					});
				}
			}
		});
	}
	
	protected void updateProgressBar(final int progress, final int max){
		
		progressBar.post(new Runnable() {

			@Override
			public void run() {

				// The maximum is set before the progress, so the value is measured against the new
				// range.
				progressBar.setMax(max);
				progressBar.setProgress(progress);
			}
		});
		
		progressBarStatus.post(new Runnable() {

			@Override
			public void run() {

				progressBarStatus.setText(getString(R.string.syncing_jobs, progress, max));
			}
		});

	}
	
	protected void hideProgressBar(){
		
		progressBarLayout.post(new Runnable() {
			@Override
			public void run() {
				
				if(progressBarLayout.getVisibility() == View.VISIBLE) 
					progressBarLayout.setVisibility(View.GONE);
			}
		});
	}

	protected void startDialogProgress(){
	
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@SuppressLint("NewApi")
			@Override
			public void run() {
				try{
					// The first call only creates and configures the dialog in indeterminate mode
					// with the percent label off; show() is called only on a later call when it is
					// not showing.
					if(progress == null){
						progress = Utils.getHorizontalProgress(getActivity(), null, getString(R.string.downloading_jobs));
						progress.setIndeterminate(true);
						progress.setMax(0);
						// setProgressPercentFormat exists from API 11, so older versions skip it.
						if(Build.VERSION.SDK_INT >= 11) progress.setProgressPercentFormat(null);
					} else if(!progress.isShowing())  progress.show();
				
				} catch(Exception e){
					e.printStackTrace();
					Log.e(e.getMessage() + " At startDialogProgress() of " + getClass().getSimpleName());
				}
			}
		});
	}

	protected void updateDialogProgress(final int progressVal, final int maxVal, final String message){

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				try{
					if(progress != null){
						progress.setProgress(progressVal);
						// A maxVal of -1 keeps the current maximum, and a null message keeps the
						// current text.
						if(maxVal != -1) progress.setMax(maxVal);
						// The first update switches the dialog to determinate and turns the
						// percent label on.
						if(progress.isIndeterminate()) {
							progress.setIndeterminate(false);
							if(Build.VERSION.SDK_INT >= 11) progress.setProgressPercentFormat(NumberFormat.getPercentInstance()); 
						}
						if(message != null) progress.setMessage(message);
					}
				} catch(Exception e){
					e.printStackTrace();
					Log.e(e.getMessage() + " At startDialogProgress() of " + getClass().getSimpleName());
				}
			}
		});
	}

	protected void stopDialogProgress(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(progress != null){
						// The dialog stays in the field after dismissal, so a later
						// startDialogProgress shows it again instead of creating a new one.
						if(progress.isShowing()) progress.dismiss();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Log.e(e.getMessage() + " At stopDialogProgress() of " + getClass().getSimpleName());
				}
			}
		});
	}

	/**
	 * Results of updateJobOperation: onUpdated for a replace, remove or add, with a null old job
	 * for an add, and onNothing when the list is unchanged.
	 */
	public interface JobUpdationListeners{

		public void onUpdated(AJobResponse oldJob, AJobResponse newJob);
		public void onNothing();
	}
	
	/**
	 * Results of removeJobOperation: onRemoved with the job taken out, or onNothing when no job
	 * with that id was removed.
	 */
	public interface JobRemovalListeners{
		
		public void onRemoved(AJobResponse job);
		public void onNothing();
	}
}
