package com.torravan.courier.jobs.filter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torravan.common.customwidget.HeaderListAdapter;
import com.torravan.common.model.group.empty.AEmptyGroup;
import com.torravan.common.model.group.empty.AEmptyGroupManager;
import com.torravan.common.model.job.filter.AJobFilter;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.util.ArrayList;

/**
 * This adapter is responsible for displaying the JobFilters in a list.
 * It is a custom HeaderListAdapter which has been overwritten to hold Filter
 * specific layout based functionality.
 * Check base class for implementation details.
 * <p>
 *
 * @See HeaderListAdapter
 */
public abstract class JobFilterAdapter extends HeaderListAdapter {

  private View.OnClickListener itemListener;
  private Context context;

  /*-------------------------------------------------------------------------------------------*/

  public JobFilterAdapter(Context context, ArrayList<AEmptyGroupManager> listData) {
    super();
    this.context = context;
    initialize(listData);
    initializeListeners();
  }

  /*-------------------------------------------------------------------------------------------*/

  /** fetches the headers and items data into the List inside base class */
  private synchronized void initialize(ArrayList<AEmptyGroupManager> listData) {
    // Clearing first makes repeated calls replace the rows instead of appending to them.
    clear();
    for (int i = 0; i < listData.size(); i++) {
      AEmptyGroupManager manager = listData.get(i);
      ArrayList<AEmptyGroup> groupList = manager.getGroupList();
      // A manager with no groups is skipped entirely, so a header never appears without items
      // beneath it.
      if (groupList.size() > 0) {
        addHeader(manager);
        for (int j = 0; j < groupList.size(); j++) addItem(groupList.get(j));
      }
    }
  }

  /** this method re-initialize the List and re frshes it*/
  public void updateFilterAdapter(ArrayList<AEmptyGroupManager> listData){
    initialize(listData);
    updateListRequest();
  }

  /*---------------------------------------
   re-freshing of listView and triggering
   notifyDataSetChanged on Adapter
   wrt different threads
   --------------------------------------*/

  /*-------------------------------------------------------------------------------------------*/

  /** to be called when an attempt to re-fresh the listview is made*/
  private void updateListRequest(){
    try{
      ((Activity)context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          notifyDataSetChanged();
        }
      });
    }
    catch (Exception e){
      e.printStackTrace();
      Log.e(e.getMessage() + " At updateListRequest() of JobFilterAdapter");
    }
  }

  /*-------------------------------------------------------------------------------------------*/

  /** initializing all the listeners*/
  private void initializeListeners(){
    itemListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // getItemView sets each row's tag to its AEmptyGroup. Only item rows get this listener, so
        // the cast always sees a group.
        AEmptyGroup group = (AEmptyGroup)v.getTag();
        onItemClick(group);
      }
    };
  }

  /*-------------------------------------------------------------------------------------------*/

  /** for consumer to be invoked when an item is clicked in the listview*/
  public abstract void onItemClick(AEmptyGroup group);

  /*-------------------------------------------------------------------------------------------*/

  /** returns the total filter contents that are filtered*/
  public int getCheckedCnt(ArrayList<AEmptyGroupManager> listData){
    int checkedCount = 0;
    // Sums the search content entries of every manager's valid filter, e.g. 2 selected in one
    // manager and 1 in another gives 3.
    for (AEmptyGroupManager groupManager : listData) checkedCount+= groupManager.getValidGroupFilter().getSearchContent().size();
    return checkedCount;
  }

  /*-------------------------------------------------------------------------------------------*/

  /**
   * returns valid filters found in the content and only valid can be applied
   */
  public ArrayList<AJobFilter> getFilters(ArrayList<AEmptyGroupManager> listData){
    ArrayList<AJobFilter> filterList = new ArrayList<>();
    for (int i=0; i<listData.size(); i++){
      AEmptyGroupManager manager = listData.get(i);
      // Managers whose filter is empty add nothing, so an empty result means no filter is active.
      if (!manager.getGroupFilter().isEmpty())  filterList.add(manager.getValidGroupFilter());
    }
    Log.d("Filters Found => " + filterList.size());
    return filterList;
  }

  /*-------------------------------------------------------------------------------------------*/

  @Override
  public View getHeaderView(int position, View convertView, ViewGroup parent, Object item, int count) {
    // Inflates only when no recycled view is supplied.
    if (convertView == null) { convertView = LayoutInflater.from(context).inflate(R.layout.job_list_header_view, parent, false); }

    AEmptyGroupManager manager = (AEmptyGroupManager)item;
    TextView headerText = (TextView)convertView.findViewById(R.id.header_text);
    headerText.setText(manager.getGroupName());
    return convertView;
  }

  /*-------------------------------------------------------------------------------------------*/

  @Override
  public View getItemView(int position, View convertView, ViewGroup parent, Object item) {
    if (convertView == null) { convertView = LayoutInflater.from(context).inflate(R.layout.select_group_row_view, parent, false); }

    AEmptyGroup group = (AEmptyGroup)item;
    AJobFilter groupFilter = group.getGroupManager().getGroupFilter();

    TextView groupName = (TextView)convertView.findViewById(R.id.group_name),
             groupJobsCnt = (TextView)convertView.findViewById(R.id.group_jobs_count);
    CheckBox check = (CheckBox)convertView.findViewById(R.id.group_check);
    // The checkbox is not clickable, so taps reach the row listener and the check state comes only
    // from the filter.
    check.setClickable(false);

    groupName.setText(group.getGroupName());
    // Only counts above 1 use the plural string; 0 and 1 both use the singular one.
    groupJobsCnt.setText(group.getJobsCount() + " " + context.getString(group.getJobsCount() > 1 ? R.string.jobs : R.string.job));

    // The check state is recomputed from the group filter on every bind, so recycled rows never
    // keep a stale state.
    check.setChecked(groupFilter.jobBelongToFilter(group.getGroupIdentifierJob()));

    // The tag and listener are reset on every bind because convertView may be a recycled row from
    // another group.
    convertView.setTag(item);
    convertView.setOnClickListener(itemListener);
    return convertView;
  }

  /*-------------------------------------------------------------------------------------------*/
}
