/*
 * Runs a live text search over the jobs supplied by an SDFContentProvider and shows the matches
 * through a SearchDialogAdapter. The dashboard variant adds a two-segment control that can narrow
 * results to the provider's category. Query changes, segment taps and job-change callbacks each
 * queue work on one single-thread executor, so searches run one at a time, off the UI thread, in
 * submission order. Text matches are cached in searchJobs and category matches in filterJobs so a
 * segment switch can reuse them, and the current jobs list is then handed to the adapter, which
 * copies it on the UI thread. contentListener must be set before the view is created, because
 * onCreateView reads it at once.
 */
package com.torravan.courier.jobs.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.customwidget.SegmentedButton;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.filter.AJobCategoryFilter;
import com.torravan.common.model.job.filter.AJobFilterEngine;
import com.torravan.common.model.job.search.AJobSearch;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.context.JobContextManagerDelegate;
import com.torravan.courier.jobs.detail.JobDetailFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchDialogFragment extends Fragment implements JobContextManagerDelegate {

	public enum SDFIdentifierEnum {
		dashboard,
		completed
	}

	/**
	 * Supplies the jobs to search, the category for the second segment, that segment's label,
	 * which variant to build, and whether a job may be opened in detail.
	 */
	public interface SDFContentProvider {
		ArrayList<AJobResponse> getJobs();
		String getCategory();
		String getTabTitle();
		SDFIdentifierEnum getIdentifier();
		boolean detailAccessible(AJobResponse job);
	}

	/**
	 * Category-filtered results for the current query; null means not computed yet, and it is
	 * cleared together with searchJobs whenever the text changes.
	 */
	private ArrayList<AJobResponse> filterJobs;
	/**
	 * True while the second segment is pushed; mainSearchOperation then narrows text matches to
	 * the category.
	 */
	private boolean isCategorySelected;
	private AJobSearch search;
	private ArrayList<AJobResponse> jobs;
	/**
	 * Sorted text matches for lastSrchTxt; null makes the segment handlers search again.
	 */
	private ArrayList<AJobResponse> searchJobs;
	/**
	 * Set at the start of each search run and passed to setSearchStatus after each adapter update.
	 */
	private long searchBeginTime;
	/**
	 * Replayed on segment taps and job-change callbacks; while empty, the status label shows the
	 * search hint.
	 */
	private String lastSrchTxt;
	/**
	 * A single worker, so searches never overlap and each task sees the caches left by the tasks
	 * before it.
	 */
	private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

	private SearchDialogAdapter adapter;
	/**
	 * Read without null checks in onCreateView, setUIComponents, the adapter and onDestroy, so it
	 * must be assigned before the view is created.
	 */
	public SDFContentProvider contentListener;

	private SegmentedButton segmentBtn;
	private SearchView searchView;
	private ListView searchList;
	private TextView title;
	private ImageButton backBtn;
	private TextView searchStatus;

	public SearchDialogFragment() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);

		segmentBtn = (SegmentedButton)rootView.findViewById(R.id.segmented);
		searchView = (SearchView)rootView.findViewById(R.id.srch_view);
		searchList = (ListView)rootView.findViewById(R.id.search_list);
		searchStatus = (TextView)rootView.findViewById(R.id.search_status_lbl);
		title = (TextView)rootView.findViewById(R.id.title);
		backBtn = (ImageButton)rootView.findViewById(R.id.back);

		// The order matters: resources create the jobs list and search object before
		// initializeListeners builds the adapter over them.
		initializeResources();
		setUIComponents();
		initializeListeners();

		// Only the dashboard variant listens for job changes; onDestroy unregisters under the same
		// check, so the identifier must not change in between.
		if (contentListener.getIdentifier() == SDFIdentifierEnum.dashboard)
			JobContextManager.context().registerForDelegate(this, false);
		return rootView;
	}

    @Override
	public void onResume() {
        super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (contentListener.getIdentifier() == SDFIdentifierEnum.dashboard)
			JobContextManager.context().removeFromDelegate(this);
		// Tasks already queued may still run; requestAdapterToUpdateJobs skips the adapter once
		// the fragment is no longer added.
		searchExecutor.shutdown();
	}

	private void initializeResources() {
		jobs = new ArrayList<>();
		search = new AJobSearch();
		searchBeginTime = 0;
		isCategorySelected = false;
		lastSrchTxt = new String();
	}

	private void setUIComponents() {
		// The dashboard starts on the all-jobs segment to match isCategorySelected being false;
		// the completed variant hides the control.
		if (contentListener.getIdentifier() == SDFIdentifierEnum.dashboard) {
			segmentBtn.clearButtons();
			segmentBtn.addButtons(getString(R.string.all_jobs), contentListener.getTabTitle());
            segmentBtn.setPushedButtonIndex(0);
			segmentBtn.setVisibility(View.VISIBLE);
		}
		else
			segmentBtn.setVisibility(View.GONE);

		SearchManager manager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo info = manager.getSearchableInfo(getActivity().getComponentName());
		Log.i("Searchable Info ==>> " + info);
		searchView.setSearchableInfo(info);
		// Expanded so the query field shows at once; the title stays hidden until the search view
		// closes.
		searchView.setIconified(false);
		title.setVisibility(View.INVISIBLE);
	}

	private void setSearchStatus(final int jobCount, final long beginTimeInMillis, final long EndTimeInMillis) {
		float resultInSec = ((EndTimeInMillis - beginTimeInMillis) / 60f);

		try { 
			// The text is set in a runnable posted to the label; getString throws
			// IllegalStateException once the fragment is detached, and the inner catch logs it.
			searchStatus.post(new Runnable() {
				@Override
				public void run() {
					try {
						// An empty query shows the hint, zero matches shows no jobs found,
						// otherwise the count with its word, e.g. 1 gives result and 3 gives
						// results.
						if (lastSrchTxt.isEmpty())
							searchStatus.setText(getString(R.string.search_hint));
						else
							if (jobCount <= 0)
								searchStatus.setText(getString(R.string.no_jobs_found));
							else 
								searchStatus.setText(getString(R.string.search_status, jobCount, getString((jobCount > 1)? R.string.results : R.string.result)));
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

	private void initializeListeners() {

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus)
					title.setVisibility(View.INVISIBLE);
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String srchtxt) {
				// Submitting only drops focus, since the search already ran as the text changed.
				searchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String srchtxt) {
				// Each keystroke queues a fresh search.
				searchJobs(srchtxt);
				return false;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				title.setVisibility(View.VISIBLE);
				return false;
			}
		});

		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dragging the list drops focus from the query field.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					searchView.clearFocus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		segmentBtn.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
			@Override
			public void onClick(int index) {  
				// Both cases set the flag on the UI thread before the queued task reads it; each
				// reuses the caches and recomputes only what was cleared.
				switch (index) {
				case 0:
					isCategorySelected = false;
					applyTextSearch(lastSrchTxt);
					break;
				case 1:
					isCategorySelected = true;
					applyFilterSearch(lastSrchTxt);
					break;
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchView.clearFocus();
				getActivity().onBackPressed();
			}
		});

		// Taps open details only when the provider allows it, and every data change refreshes the
		// status label with the row count.
		adapter = new SearchDialogAdapter(getActivity(), jobs, contentListener) {

			@Override
			public void onItemClick(AJobResponse job) {
                if (contentListener.detailAccessible(job))
                    openDetailFragment(job);
            }

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();

				// This also runs for the adapter's initial empty update, so the hint appears when
				// the screen first shows.
				setSearchStatus(getCount(), searchBeginTime, Calendar.getInstance().getTimeInMillis());
			}
		};
		searchList.setAdapter(adapter);
	}

	private void openDetailFragment(AJobResponse job) {
		searchView.clearFocus();
		// The detail is added as a child fragment in R.id.contents; a false result shows a generic
		// error alert.
		boolean status = FragmentX.requestAddChildFragment(this, R.id.contents, new JobDetailFragment(job));
		if (!status)
			Utils.alert(getActivity(), getString(R.string.app_common_error_msg));	
	}

	private void applyFilterSearch(final String srchtxt) {
		// Run From Thread
		searchExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (srchtxt) {
					Log.d("Apply Toogle Filter Search <<<< " + srchtxt + " >>>>>");
					searchBeginTime = Calendar.getInstance().getTimeInMillis();		

					// Uses the category cache if present, else filters the cached text matches,
					// else searches in full. E.g. after typing on segment 0, filterJobs is null
					// and searchJobs is set, so only the category filter runs.
					if (filterJobs == null) {
						if (searchJobs == null)
							mainSearchOperation(srchtxt);
						else
							jobs = getCategoryFilteredJobs(searchJobs);
					} else
						jobs = filterJobs;

					requestAdapterToUpdateJobs();
				}
			}
		});
	}

	private void applyTextSearch(final String srchtxt) {
		// Run From Thread
		searchExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (srchtxt) {
					Log.d("Apply Toogle Text Search <<<< " + srchtxt + " >>>>>");
					searchBeginTime = Calendar.getInstance().getTimeInMillis();		

					// Text matches do not depend on the segment, so the cache is shown as it is.
					if (searchJobs == null)
						mainSearchOperation(srchtxt);
					else
						jobs = searchJobs;

					requestAdapterToUpdateJobs();
				}
			}
		});
	}

	private void searchJobs(final String searchTxt) {
		// Run From Thread
		searchExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (searchTxt) {
					Log.d("Searching Txt <<<< " + searchTxt + " >>>>>");
					// Recorded on the worker before searching, so later segment taps and job
					// updates replay this text.
					lastSrchTxt = searchTxt;
					searchBeginTime = Calendar.getInstance().getTimeInMillis();		

					// Both caches belong to the previous text and must be dropped before the new
					// search fills them.
					clearListReferences();
					mainSearchOperation(searchTxt);
					requestAdapterToUpdateJobs();
				}
			}
		});
	}

	private void clearListReferences() {
		searchJobs = null;
		filterJobs = null;
	}

	/**
	 * Always refills searchJobs, and also filterJobs when the category segment is active, leaving
	 * jobs on the narrower list.
	 */
	private void mainSearchOperation(String srchtxt) {
		jobs = getSearchTxtJobs(srchtxt);
		if (isCategorySelected)
			jobs = getCategoryFilteredJobs(jobs);
	}

	private ArrayList<AJobResponse> getSearchTxtJobs(String text) {
		// Calls getJobs() afresh on every run, so job updates appear on the next search; sorting
		// by tracking ID keeps the order stable.
		searchJobs = search.searchJobs(contentListener.getJobs(), text);
		Collections.sort(searchJobs, AJobResponse.getTrackingIDComparator());
		return searchJobs;
	}

	private ArrayList<AJobResponse> getCategoryFilteredJobs(ArrayList<AJobResponse> sourceJobs) {
		// Filters by the provider's category and sorts with the same comparator as the text
		// matches.
		filterJobs = AJobFilterEngine.applyFilter(new AJobCategoryFilter(contentListener.getCategory()), sourceJobs);
		Collections.sort(filterJobs, AJobResponse.getTrackingIDComparator());
		return filterJobs;
	}

	/**
	 * The adapter is only given the list while the fragment is added.
	 */
	private synchronized void requestAdapterToUpdateJobs() {
		if (isAdded())
			adapter.requestUpdateJobs(jobs);
	}

	@Override
	public boolean updatedJobs(ArrayList<AJobResponse> jobs) {
        // Any job change reruns the last query from scratch, clearing both caches, so no cached
        // result holds an older job list.
        if (isAdded())
            searchJobs(lastSrchTxt);

		return false;
	}

	@Override
	public boolean updatedJob(AJobResponse job) {
        if (isAdded())
		    searchJobs(lastSrchTxt);

		return false;
	}

	@Override
	public boolean jobRemoved(AJobResponse job) {
        if (isAdded())
            searchJobs(lastSrchTxt);

		return false;
	}

	@Override
	public void refreshUI() {
		// Reposts the current results without searching again.
		requestAdapterToUpdateJobs();
	}
}
