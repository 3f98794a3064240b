package com.torravan.courier.jobs.filter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravan.common.model.group.AGroupBy;
import com.torravan.common.model.group.empty.AEmptyGroup;
import com.torravan.common.model.group.empty.AEmptyGroupManager;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.filter.AJobFilter;
import com.torravan.common.model.job.filter.AJobFilterManager;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class consist the implementation of the Job Filter Dialog presented to the user when
 * By clicking on the menu, the user want to navigate to the filter option for
 * filtering jobs.
 * <p>
 */
public class JobFilterDialog extends Dialog{
  private final String TAG = "ash_filter";
  private Context context;
  private Button cancel, done, deselectBtn;
  private TextView title, emptyTxt;
  private ProgressBar loader;
  private ListView filterList;
  private JobFilterAdapter adapter;
  private JobFilterDialogListener listener;
  private AGroupBy requestingGroup;
  private AJobFilterManager filterManager;
  private ArrayList<AEmptyGroupManager> data;
  private ArrayList<AJobResponse> jobs;
  private Handler uiHandler;

  /*-------------------------------------------------------------------------------------------*/

  /** sole constructor for creating JobFilterDialog*/
  public JobFilterDialog(Context context, AGroupBy requestingGroup, ArrayList<AJobResponse> jobs,
                         AJobFilterManager filterManager, JobFilterDialogListener listener) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.context = context;
    this.requestingGroup = requestingGroup;
    this.listener = listener;
    this.filterManager = filterManager;
    this.jobs = jobs;
    this.data = new ArrayList<>();
    // Bound to the main looper, so runnables posted from worker threads touch views on the UI
    // thread.
    this.uiHandler = new Handler(Looper.getMainLooper());
  }

  /*-------------------------------------------------------------------------------------------*/

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.filter_dialog);
    getWindow().getAttributes().windowAnimations = R.style.Slide_Up_Down_Anim;

    cancel = (Button)findViewById(R.id.cancel);
    done = (Button)findViewById(R.id.done);
    deselectBtn = (Button)findViewById(R.id.deselect_btn);
    title = (TextView)findViewById(R.id.title);
    emptyTxt = (TextView)findViewById(R.id.empty_text);
    loader = (ProgressBar)findViewById(R.id.loader);
    filterList = (ListView)findViewById(R.id.filter_list);

    setupUIComponents();
    initializeListeners();

    // Initializing and assigning adapter
    adapter = new JobFilterAdapter(context, data) {
      @Override
      public void onItemClick(AEmptyGroup group) {
        AEmptyGroupManager manager = (AEmptyGroupManager)group.getGroupManager();
        // The clicked manager toggles its own filter first. It is then passed as the requesting
        // manager so the background update rebuilds only the other managers.
        manager.toggleFilterGroup(group);
        updateJobGroupsInBackground(manager);
      }

      @Override
      public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Deselect is enabled only when rows exist and at least one filter entry is selected.
        enableDisableSelection(getCount() > 0 && getCheckedCnt(data) > 0);
        showEmptyText(getCount() == 0);
      }
    };
    filterList.setAdapter(adapter);

    // set button state
    enableDisableSelection( adapter.getCheckedCnt(data) > 0 );
    // Keeps the empty caption hidden while the groups are still loading.
    showEmptyText(false);

    // intializing the Job Filter Groups Asynchronously;
    initalizeGroupsInBackground(jobs);
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * enables or disables the de-select button
   * depending on the argument provided
   * @param status -> TRUE to enable the button
   *            FALSE otherwise
   */
  private void enableDisableSelection(boolean status){
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        try{deselectBtn.setEnabled(status);}
        catch (Exception e){
          e.printStackTrace();
          Log.e(e.getMessage() + " At enableDisableSelection(...) of JobFilterDialog");
        }
      }
    });
  }

  /*-------------------------------------------------------------------------------------------*/

  @Override
  public void dismiss() {
    // Dismissal is ignored while cancel is disabled, which is while the loader is shown. Cancel
    // and Done both call dismiss, so neither can close the dialog during loading.
    if (cancel.isEnabled()) super.dismiss();
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * Displays or hides the empty text caption
   * of the filter list
   * the argument informs whether the filter list is empty or not
   * @param status -> TRUE if list is empty
   *            FALSE otherwise
   */
  private void showEmptyText(boolean status){
    emptyTxt.post(new Runnable() {
      @Override
      public void run() { emptyTxt.setVisibility(status ? View.VISIBLE : View.GONE);
      }
    });
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * Initialize the filter groups asynchronously
   * Distributes the operation to the separate threads
   * and sets data to the the adapter once all the groups are ready
   * @param jobs the list of jobs currently fetched and displayed
   */
  private synchronized void initalizeGroupsInBackground(ArrayList<AJobResponse> jobs) {
    enableDisableLoader(true);
    createGroups(jobs, new JobFilterGroupListener() {
      @Override
      public void onGroupsCreated(ArrayList<AEmptyGroupManager> groups) {
        Log.i("On Group Completed!!!");
        // This runs on whichever worker thread added the last manager, while it still holds that
        // list's lock. data's contents are replaced by the new sorted list while holding data.
        synchronized (data) {
          data.clear();
          data.addAll(groups);
          adapter.updateFilterAdapter(data);
        }
        enableDisableLoader(false);
      }
    });
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * Enable or disables the loader, cancel and done button
   * TRUE then enables the loader
   * and disables the cancel and done button
   * FALSE then display all the view normally
   * @param status the loading status
   */
  private void enableDisableLoader(boolean status){
    Log.e("Loader Handled Posted With Status => " + status);

    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        Log.e("Loader Handled Called With Status => " + status);
        try{
          if (status){
            loader.setVisibility(View.VISIBLE);
            cancel.setEnabled(false);
            done.setEnabled(false);
          }
          else{
            loader.setVisibility(View.GONE);
            cancel.setEnabled(true);
            done.setEnabled(true);
          }
        }
        catch (Exception e){
          e.printStackTrace();
          Log.e(e.getMessage() + " At enableDisableLoader(...) of JobFilterDialog");
        }
      }
    });
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * unchecks all the group filters from the adapter list
   * and updates the groups in the background
   */
  private void uncheckAllGroups(){
    Log.i("unchecking the Filters!!!!");
    synchronized (data) {
      // Clears every manager's selection. Passing null as the requesting manager makes the
      // background update rebuild every manager.
      for (int i = 0; i < data.size(); i++) data.get(i).clearAllFilterContent();
      updateJobGroupsInBackground(null);
    }
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * Creates the filter group Asynchronously
   * by delegating work to the separate thread
   * and wait till all such task are fulfilled
   * once all such thread make a callback
   * triggers for the creation finihsed callback
   * @param jobs the list of jobs to create group upon
   * @param listener the callback to be invoked once all filter groups created
   */
  private void createGroups(final ArrayList<AJobResponse> jobs, final JobFilterGroupListener listener){
    // Must equal the number of threads started below. Otherwise the list never reaches capacity,
    // and the callback never fires.
    int groupCount = requestingGroup == AGroupBy.drivers ? 3 : 2;
    final ArrayList<AEmptyGroupManager> groupManager = new ArrayList<>();
    final int capacity = groupCount;

    // Each manager is built on its own thread, so they can finish in any order.
    new Thread(new Runnable() {
      @Override
      public void run() {
        AEmptyGroupManager manager = AGroupBy.pickupTime.createEmptyGroupManager(context, jobs, filterManager.getSearchFilters());
        // the worker threads share the list, so adding and checking for completion must not interleave
        synchronized (groupManager) {
          groupManager.add(manager);
          finalizeGroupCreationOperation(groupManager, capacity, listener);
        }
      }
    }).start();

    new Thread(new Runnable() {
      @Override
      public void run() {
        AEmptyGroupManager manager = AGroupBy.serviceName.createEmptyGroupManager(context, jobs, filterManager.getSearchFilters());
        synchronized (groupManager) {
          groupManager.add(manager);
          finalizeGroupCreationOperation(groupManager, capacity, listener);
        }
      }
    }).start();

    if (requestingGroup == AGroupBy.drivers){
      new Thread(new Runnable() {
        @Override
        public void run() {
          AEmptyGroupManager manager = AGroupBy.drivers.createEmptyGroupManager(context, jobs, filterManager.getSearchFilters());
          synchronized (groupManager) {
            groupManager.add(manager);
            finalizeGroupCreationOperation(groupManager, capacity, listener);
          }
        }
      }).start();
    }
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * This method is called when any Async task created above
   * is finished with the group formation.
   * List of groups formed by each tasks are returned as the group paramter
   * @param groups the list of groups formed for each group managers
   * @param capacity an int indicating the current capacity of the filter
   *                 which is based upon the current group managers to be initialized
   *                 ( differs when grouped by drivers )
   * @param listener the listener to be invoked once all groups are formed
   */
  private void finalizeGroupCreationOperation(final ArrayList<AEmptyGroupManager> groups,
                                              final int capacity,
                                              final JobFilterGroupListener listener){
    Log.d(TAG, "Finalize Group Creation status => " + groups.size() + "Capaccity => " + capacity + " Listener => " + listener.toString());
    // The size reaches capacity only when the last manager is added, so the callback fires once,
    // after all managers exist.
    if (listener != null && groups.size() == capacity){
      // Sorting by group index gives a fixed header order, whatever order the threads finished in.
      Collections.sort(groups, new Comparator<AEmptyGroupManager>() {
        @Override
        public int compare(AEmptyGroupManager groupManager1, AEmptyGroupManager groupManager2) {
          return groupManager1.getGroupIndex().compareTo(groupManager2.getGroupIndex());
        }
      });
      listener.onGroupsCreated(groups);
    }
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * This method is called when new updates are found in the job data list
   * @param jobs the current list of jobs
   * @param oldJob the job which was updated
   *               ( if this argument is null there
   *                 is no such job to be updated by this call )
   * @param newJob the update for the old job provided as argument
   */
  public void updateJobs(ArrayList<AJobResponse> jobs, final AJobResponse oldJob, final AJobResponse newJob){
    this.jobs = jobs;
    // A null requesting manager means every manager is rebuilt against the new job list.
    updateJobGroupsInBackground(null, oldJob, newJob);
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * Updates the groups of all the group managers in the background
   * @param reqManager the group manager which called this function
   *                   ( if the group which request for the update
   *                     if provided then we do not need to update it
   *                     as it is already the latest and updated  )
   */
  private void updateJobGroupsInBackground(final AEmptyGroupManager reqManager){
    updateJobGroupsInBackground(reqManager, null, null);
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * Updates the groups of all the group managers in the background
   * @param reqManager the group manager which called this function
   *                   ( if the group which request for the update
   *                     if provided then we do not need to update it
   *                     as it is already the latest and updated  )
   * @param oldJob the job which was updated
   * @param newJob the update for the old job provided as argument
   */
  private void updateJobGroupsInBackground(final AEmptyGroupManager reqManager,
                                           final AJobResponse oldJob,
                                           final AJobResponse newJob){
    new Thread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "Requesting filters !!!!");
        // Holding data serializes background updates with each other and with uncheckAllGroups.
        synchronized (data) {
          try{
            Log.i(TAG, "Updating the Filters Started!!!!");

            ArrayList<AJobFilter> filters = new ArrayList<>();
            AEmptyGroupManager manager;
            int i;

            // First pass: apply the job change and collect every manager's filter before any list
            // is rebuilt. Each rebuild can then use the complete set of current filters.
            for (i=0; i<data.size(); i++){
              manager = data.get(i);
              manager.updateGroupsJob(oldJob, newJob);
              filters.add(manager.getValidGroupFilter());
            }

            for (i=0; i<data.size(); i++){
              AEmptyGroupManager currManager = data.get(i);
              // The requesting manager is skipped because its list already reflects the toggle. A
              // null reqManager never equals a manager, so all are rebuilt.
              if (!currManager.equals(reqManager))
                currManager.updateGroupList(filters, jobs);
            }

            // Refreshes the adapter from this worker thread; the adapter posts the notify to the
            // UI thread.
            adapter.updateFilterAdapter(data);
            Log.e(TAG, "Updating the Filters Ended!!!!");
          }
          catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " At updateJobGroups(...) of JobFilterDialog");
          }
        }
      }
    }).start();
  }

  /*-------------------------------------------------------------------------------------------*/

  /** initializing and setting UI components*/
  private void setupUIComponents() {
    cancel.setVisibility(View.VISIBLE);
    done.setVisibility(View.VISIBLE);

    title.setText(context.getString(R.string.filters));
    title.setVisibility(View.VISIBLE);
    // The ListView shows empty_text by itself whenever the adapter is empty.
    filterList.setEmptyView(findViewById(R.id.empty_text));

    done.setText(context.getString(R.string.apply));
  }

  /*-------------------------------------------------------------------------------------------*/

  /** initializing the listeners for the UI elements*/
  private void initializeListeners() {
    deselectBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uncheckAllGroups();
      }
    });

    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) listener.onCancel();
        dismiss();
      }
    });

    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null){
          ArrayList<AJobFilter> filters = adapter.getFilters(data);
          // With no active filter, listeners get removeFilters rather than an empty list in
          // applyFilters.
          if (filters.size() == 0) listener.removeFilters();
          else listener.applyFilters(filters);
        }
        dismiss();
      }
    });
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * This interface is the kind of listener for the callback
   * to be invoked once the filter group is created
   */
  private interface JobFilterGroupListener {
    /**
     * triggered when all the filter groups have been created.
     */
    public void onGroupsCreated(ArrayList<AEmptyGroupManager> groups);
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * This interface is the kind of listener for the callbacks invoked during the filter operation by the user.
   */
  public interface JobFilterDialogListener {
    /** triggered when the filter content is applied */
    public void applyFilters(ArrayList<AJobFilter> filters);

    /** triggered when the filter content is removed */
    public void removeFilters();

    /** triggered when the filter content is cancelled */
    public void onCancel();
  }

  /*-------------------------------------------------------------------------------------------*/
}
