/*
 * Shows a full-screen search dialog that filters a list supplied by a content provider as the user
 * types into a SearchView. Each text change starts a background thread. Under a shared lock, that
 * thread runs the provider's predicate over the provider's full list through TSSearch, then posts
 * the result to the UI thread. There the provider is asked to take the new list and the status
 * label shows the hit count. The provider must be set on the field or be the parent fragment
 * before onCreateView finishes, because listener setup reads its adapter. A generation counter
 * makes a thread that reaches the lock after a newer keystroke return without searching.
 */
package com.torravan.courier.tasksys.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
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
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.search.TSSearch;
import com.torravan.common.model.tasksys.search.predicates.ATSPredicate;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.Calendar;

public class TSSearchFragment extends DialogFragment
{
    public static final String TAG = "ash_search";

    /**
     * Supplies the full list, the predicate for a query, the adapter and the hint text;
     * initializeListeners calls it, so it must be non-null by then.
     */
    public TSSearchContentProvider contentListener;

    private SearchView searchView;
    private TextView title;
    private TextView searchStatus;

    private ImageButton backBtn;
    private RecyclerViewX searchList;

    /**
     * Latest result list; each search replaces the reference rather than mutating the list, and
     * requestAdapterToUpdateJobs hands it to the provider.
     */
    private ArrayList<? extends JsonObj> content;
    /**
     * Query of the most recent search that ran; while it is empty the status label shows the
     * provider's hint instead of a count.
     */
    private String lastSrchTxt;

    private TSSearch search;
    /**
     * Result of the last predicate run; searchJobs clears it before each search, and
     * applyTextSearch reuses it when it is still set.
     */
    private ArrayList<? extends JsonObj> searchContent;

    private long searchBeginTime;

    private final Object searchLock = new Object();
    /**
     * Volatile so a worker thread comparing its own number sees the newest value written by the UI
     * thread.
     */
    private volatile int searchGeneration;

    public interface TSSearchContentProvider
    {
        ArrayList<? extends JsonObj> getContentList();

        ATSPredicate getPredicate(String srchTxt);

        RecyclerView.Adapter getAdapter();

        boolean requestUpdateContent(ArrayList contentList);

        String getHint();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.ts_fragment_search, container, false);

        // Setup runs on every creation, including recreation with saved state, where the
        // field set by the caller is gone and the parent fragment provides the content again.
        if (contentListener == null && getParentFragment() instanceof TSSearchContentProvider)
            contentListener = (TSSearchContentProvider) getParentFragment();
        searchView = (SearchView) rootView.findViewById(R.id.srch_view);
        searchList = (RecyclerViewX) rootView.findViewById(R.id.search_list);
        searchStatus = (TextView) rootView.findViewById(R.id.search_status_lbl);
        title = (TextView) rootView.findViewById(R.id.title);
        backBtn = (ImageButton) rootView.findViewById(R.id.back);

        // initializeResources must run first: setSearchStatus, called at the end of
        // initializeListeners, reads lastSrchTxt, which would otherwise still be null.
        initializeResources();
        setUIComponents();
        initializeListeners();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void initializeResources()
    {
        content = new ArrayList<>();
        search = new TSSearch();
        searchBeginTime = 0;
        // An empty query makes the first status show the provider's hint.
        lastSrchTxt = new String();
    }

    private void setUIComponents()
    {
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
        Log.i("Searchable Info ==>> " + info);
        searchView.setSearchableInfo(info);
        // Opens the search field expanded instead of as an icon.
        searchView.setIconified(false);
        title.setVisibility(View.INVISIBLE);
    }

    /**
     * May be called from a worker or the UI thread; the label is changed through post on its own
     * view. With count 0 the label reads "no jobs found", with 1 it uses the singular resource and
     * with 3 the plural one.
     */
    public void setSearchStatus(final int count)
    {
        try {
            float durationInSecond = (float) (Calendar.getInstance().getTimeInMillis() - searchBeginTime);
            durationInSecond /= 1000;

            searchStatus.post(new Runnable() {
                @Override
                public void run()
                {
                    try {
                        if (lastSrchTxt.isEmpty())
                            searchStatus.setText(contentListener.getHint());
                        else if (count <= 0)
                            searchStatus.setText(
                                getString(R.string.no_jobs_found)
                            );
                        else
                            searchStatus.setText(
                                getString(
                                    R.string.search_status,
                                    count,
                                    getString((count > 1) ? R.string.results : R.string.result)
                                )
                            );
                    }
                    catch (IllegalStateException e) {
                        // getString throws IllegalStateException once the fragment is detached,
                        // which can happen between posting and running; the label is then left as
                        // it was.
                        e.printStackTrace();
                        Log.e(e.getMessage() + " At setSearchStatus of SearchDialogFragment");
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At setSearchStatus of SearchDialogFragment");
        }
    }

    private void initializeListeners()
    {
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus)
            {
                if (hasFocus)
                    title.setVisibility(View.INVISIBLE);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting only hides the keyboard, since results already follow each keystroke;
                // returning false leaves SearchView's default handling in place.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Also runs when the text is cleared, so an empty query reruns the predicate and
                // brings back the hint.
                searchJobs(newText);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose()
            {
                // The title is shown while the search field is closed and hidden again when the
                // field regains focus.
                title.setVisibility(View.VISIBLE);

                return false;
            }
        });

        searchList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the results drops focus from the field, which hides the keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    searchView.clearFocus();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                searchView.clearFocus();

                dismiss();
            }
        });

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        searchList.setLayoutManager(linearLayoutManager);
        searchList.setAdapter(contentListener.getAdapter());
        // Before any search lastSrchTxt is empty, so this first status shows the hint whatever the
        // count.
        setSearchStatus(contentListener.getAdapter().getItemCount());
    }

    /**
     * Runs on a new thread and reuses the cached result when one exists; otherwise it runs the
     * predicate again before pushing the list to the provider.
     */
    private void applyTextSearch(final String srchtxt)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                synchronized(srchtxt) {
                    Log.d("Apply Toogle Text Search <<<< " + srchtxt + " >>>>>");

                    searchBeginTime = Calendar.getInstance().getTimeInMillis();

                    if (TSSearchFragment.this.searchContent == null)
                        mainSearchOperation(srchtxt);
                    else
                        content = searchContent;

                    requestAdapterToUpdateJobs();
                }
            }
        }).start();
    }

    private void searchJobs(final String searchTxt)
    {
        // Numbered on the calling thread before the worker starts, so each call gets its own
        // value. Typing "a", "ab", "abc" quickly gives 1, 2, 3. A worker for 1 or 2 that reaches
        // the lock after 3 was assigned returns, so only the newest waiting query is searched.
        final int generation = ++searchGeneration;
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // Serializes searches so lastSrchTxt, content and searchContent are written by one
                // worker at a time.
                synchronized(searchLock) {
                    if (generation != searchGeneration)
                        return;
                    Log.d("Searching Txt <<<< " + searchTxt + " >>>>>");

                    lastSrchTxt = searchTxt;

                    searchBeginTime = Calendar.getInstance().getTimeInMillis();

                    clearListReferences();

                    mainSearchOperation(searchTxt);

                    requestAdapterToUpdateJobs();
                }
            }
        }).start();
    }

    private void clearListReferences()
    {
        searchContent = null;
    }

    private void mainSearchOperation(String srchtxt)
    {
        content = getSearchTxtJobs(srchtxt);
    }

    private ArrayList getSearchTxtJobs(final String text)
    {
        // Every search filters the provider's full list, not the previous result, so deleting
        // characters widens the results again.
        searchContent = search.searchContent(contentListener.getContentList(), contentListener.getPredicate(text));

        return searchContent;
    }

    private void requestAdapterToUpdateJobs()
    {
        // If the dialog was dismissed while the worker ran, the result is dropped instead of being
        // posted to a missing activity.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    synchronized(content) {
                        setSearchStatus(content.size());

                        // A false return means the provider did not take the list itself;
                        // reattaching its adapter then makes the list rebind.
                        if (!contentListener.requestUpdateContent(content))
                            searchList.setAdapter(contentListener.getAdapter());
                    }
                }
            });
        }
    }
}
