/*
 * Shows a frameless dialog that searches tasks as the user types and lists the results grouped,
 * with a horizontal row of groups above a vertical list of the selected group's tasks. Each query
 * change starts a thread that stores the text in the static lastSrchTxt, runs TSGlobalSearch over
 * the buckets from TaskContextManager, groups the results and posts them to the group adapter on
 * the UI thread. The group adapter then picks a group and calls back to refresh the status label
 * and the task adapter. Picking a task notifies the listener and closes the dialog.
 */
package com.torravan.courier.tasksys.search.global;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.model.group.tasksys.ATSGroup;
import com.torravan.common.model.group.tasksys.ATSSearchedTaskGroup;
import com.torravan.common.model.tasksys.search.global.TSGlobalSearch;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.context.TaskContextManager;

import java.util.ArrayList;

/**
 * Class for GlobalSearchFragment
 */

public class TSGlobalSearchFragment extends DialogFragment {

	public static final String TAG = "ash_global_search";

	/**
	 * Static, so the last query is shared by all instances and outlives a dismissed dialog. Search
	 * threads write it, and the UI thread reads it in setSearchStatus and the adapter callbacks.
	 */
	private static String lastSrchTxt = new String();
	private SearchView searchView;
	private RecyclerViewX searchList;
	private RecyclerViewX searchGroupList;
	private TextView searchStatus;
	private TextView title;
	private ImageButton backBtn;

	private TSGlobalSearchAdapter adapter;
	private TSGlobalSearchGroupAdapter groupAdapter;
	private TSGlobalSearchFragmentListener listener;

	private TSGlobalSearch globalSearch;
	private ArrayList<? extends ATSGroup> content;
	private ArrayList<ATSSearchedTask> searchContent;

	public TSGlobalSearchFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-frame style with a translucent, title-less theme lets the layout draw the whole
		// dialog itself.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ts_fragment_global_search, container, false);

		searchView = (SearchView) rootView.findViewById(R.id.srch_view);
		searchList = (RecyclerViewX) rootView.findViewById(R.id.search_list);
		searchGroupList = (RecyclerViewX) rootView.findViewById(R.id.search_group_list);
		searchStatus = (TextView) rootView.findViewById(R.id.search_status_lbl);
		title = (TextView) rootView.findViewById(R.id.title);
		backBtn = (ImageButton)rootView.findViewById(R.id.back);
		// The search state must exist before the listeners are attached, because typing can
		// trigger a search as soon as they are set.
		initializeResources();
		setUIComponents();
		initializeListeners();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Puts the previous query back into the field when the dialog reopens, and the query
		// listener set in onCreateView can then run that search again.
		searchView.setQuery(lastSrchTxt, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A UI-thread update still pending after this sees content as null and skips the adapter
		// update.
		clearResources();
	}

	/**
	 * Set the Global search fragment Listener
	 *
	 * @param listener the listener to be set
	 */
	public void setListener(TSGlobalSearchFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Initialize resources for Global search Fragment
	 */
	private void initializeResources() {
		globalSearch = new TSGlobalSearch();
		content = new ArrayList<>();
	}

	/**
	 * Clear all the variables
	 */
	private void clearResources() {
		if (content != null) {
			content.clear();
			content = null;
		}

		if (searchContent != null) {
			searchContent.clear();
			searchContent = null;
		}
	}
	/**
	 * Set all the UI Components for the global search fragmet
	 */
	private void setUIComponents() {
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		// The searchable configuration comes from the host activity's component, so the activity
		// must declare one.
		SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
		searchView.setSearchableInfo(info);
		// Not iconified means the query field opens already expanded.
		searchView.setIconified(false);
		title.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set with the result the user is in searching state
	 * @param count number of results found
	 */
	public void setSearchStatus(final int count) {
		// Changing the label based if the user is searching or searched
		try {
			// Posting to the label's thread lets search threads and adapter callbacks call this
			// from anywhere. With text typed, a count of 1 uses the result string and 3 uses the
			// results string, while an empty query shows the prompt whatever the count is.
			searchStatus.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (lastSrchTxt.isEmpty()) {
							searchStatus.setText(R.string.global_search_text);
						} else {
							if(count <= 0) {
								searchStatus.setText(getString(R.string.no_jobs_found));
							}else{
								searchStatus.setText(getString(R.string.search_status, count, count > 1 ? getString(R.string.results) : getString(R.string.result)));
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						Log.e(e.getMessage() + " At setSearchStatus of SearchDialogFragment");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At setSearchStatus of SearchDialogFragment");
		}
	}

	/**
	 * Initialize the listeners for the global search fragment
	 */
	private void initializeListeners() {
		// Search View listener
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					title.setVisibility(View.INVISIBLE);
				}
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				// Returning false leaves the default submit handling to the SearchView, after
				// focus is cleared to hide the keyboard.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				searchTasks(newText);
				return false;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				title.setVisibility(View.VISIBLE);
				// Returning false lets the SearchView carry out its normal close as well.
				return false;
			}
		});
		
		// Search list listener
		searchList.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Hides the keyboard when the user starts dragging the result list.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					searchView.clearFocus();
				}
			}
		});
		// Back Button listener
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.clearFocus();
				dismiss();
			}
		});

		// Task Adapter
		adapter = new TSGlobalSearchAdapter(getContext(), new String(), new ArrayList<ATSSearchedTask>()){
			@Override
			void onItemSelected(ATSSearchedTask searchedTask) {
				if(listener != null) {
					searchView.clearFocus();
					listener.onItemSelected(searchedTask);
				}
				// Dismisses the dialog even when no listener is set.
				backBtn.performClick();
			}
		};

		// Task Group Adapter
		groupAdapter = new TSGlobalSearchGroupAdapter(getContext(), new ArrayList<ATSSearchedTaskGroup>()) {
			@Override
			void onNoItemFound() {
				setSearchStatus(0);
				// Keeps the task list empty when no groups exist, so old results are not left on
				// screen.
				adapter.updateItems(lastSrchTxt, new ArrayList<ATSSearchedTask>());
			}

			@Override
			void onItemSelected(ATSSearchedTaskGroup searchedTaskGroup) {
				ArrayList<ATSSearchedTask> searchedTaskList = searchedTaskGroup.getElements();
				setSearchStatus(searchedTaskList.size());
				// Shows the tasks of the selected group and uses their count as the result count.
				adapter.updateItems(lastSrchTxt, searchedTaskList);
			}
		};

		// Groups scroll horizontally, tasks vertically
		searchGroupList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		searchGroupList.setAdapter(groupAdapter);

		searchList.setLayoutManager(new LinearLayoutManager(getActivity()));
		searchList.setAdapter(adapter);

		// The task adapter starts empty, so this shows the initial label.
		setSearchStatus(adapter.getItemCount());
	}

	/**
	 * Called when ever user types in the search view
	 *
	 * @param searchTxt the query text from searchview
	 */
	private void searchTasks(final String searchTxt) {

		// A new thread is started for each text change. The class-wide lock stops the write,
		// search and post steps of two threads from interleaving.
		final Thread searchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (TSGlobalSearchFragment.class) {
					Log.d("Searching Txt <<<< " + searchTxt + " >>>>>");
					lastSrchTxt = searchTxt;
					// Drops the previous result list before the new search replaces it.
					clearListReferences();
					mainSearchOperation(searchTxt);
					requestAdapterToUpdateTasks(searchTxt);
				}
			}
		});
		searchThread.start();
	}

	/**
	 * Clear the search result list reference
	 */
	private void clearListReferences() {
		searchContent = null;
	}

	/**
	 * Main search operation of global search fragment
	 */
	private void mainSearchOperation(String srchtxt) {
		// Groups the flat result list into ATSSearchedTaskGroup instances for the horizontal group
		// row.
		content = ATSGroup.createGroups(getSearchTxtTasks(srchtxt), ATSSearchedTaskGroup.class);
	}

	/**
	 * MainSearchOperation for retrieving the tasks after the updated search criteria
	 *
	 * @param text user input in the search view
	 * @return array of tasks
	 */
	private ArrayList<ATSSearchedTask> getSearchTxtTasks(String text) {
		// Searches the task buckets currently held by the TaskContextManager singleton and keeps
		// the result in searchContent.
		searchContent = globalSearch.searchContent(text, TaskContextManager.getInstance().getBuckets().buckets);
		return searchContent;
	}

	/**
	 * Request adapter to update the tasks
	 *
	 * @param searchTxt the search view string
	 */
	@SuppressWarnings("unchecked")
	private void requestAdapterToUpdateTasks(String searchTxt) {
		// The thread can finish after the fragment is detached, when getActivity has no activity
		// to post to.
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Asking Adapter to update the elements for recyclerview
					if (content == null) {
						return;
					}
					synchronized (content) {
						// The cast is unchecked because content is declared with a wildcard type,
						// while mainSearchOperation builds it from ATSSearchedTaskGroup.class.
						// updateItems makes the adapter choose a group and call back into
						// onItemSelected or onNoItemFound.
						groupAdapter.updateItems((ArrayList<ATSSearchedTaskGroup>) content);
					}
				}
			});
		}
	}

	/**
	 * Interface for getting the task from the fragment
	 */
	public interface TSGlobalSearchFragmentListener {
		/**
		 * Receives the task the user picked, just before the dialog dismisses itself.
		 */
		void onItemSelected(ATSSearchedTask searchedTask);
	}
}
