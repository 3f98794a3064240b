/*
 * Shows the activity-log page of the task-info pager. Creating the view and each swipe-to-refresh
 * both call requestActivityList, which shows the refresh indicator and then waits on a new
 * background thread. After the wait it fills and shows the empty view with a no-activity message
 * on the UI thread, then hides the indicator. Tapping the tutorial text in the empty view shows a
 * toast with the construction_msg string.
 */
package com.torravan.courier.tasksys.tasks.info.activitylog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.bundles.BundleListAdapter;

public class TSActivityLogFragment extends Fragment {
    private LinearLayoutManager activityLayoutManager;
    private BundleListAdapter adapter;

    private View emptyView;
    private RecyclerViewX activityList;
    private SwipeRefreshLayout activityRefreshView;

    public TSActivityLogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_info_actlog, container, false);
        emptyView = view.findViewById(R.id.ts_empty_view);
        activityList = (RecyclerViewX) view.findViewById(R.id.actlog_list);
        activityRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.actlog_refresh_view);

        setupComponents();
        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupComponents() {
        activityLayoutManager = new LinearLayoutManager(getActivity());
        activityList.setLayoutManager(activityLayoutManager);
        // setupComponents runs from onCreateView, so the first load starts as soon as the view
        // exists.
        requestActivityList();
    }

    private void setupListeners() {
        activityRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestActivityList();
            }
        });
    }

    private void setupList() {
        // Skipped when the fragment has lost its activity during the wait; runOnUiThread is needed
        // because this is called from the background thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupEmptyView();
                }
            });
        }
    }

    /**
     * Posted through the view so the change is queued on the UI thread; this lets both the
     * view-creation path and the background thread toggle the indicator.
     */
    private void startRefreshing() {
        activityRefreshView.post(new Runnable() {
            @Override
            public void run() {
                activityRefreshView.setRefreshing(true);
            }
        });
    }

    private void stopRefreshing() {
        activityRefreshView.post(new Runnable() {
            @Override
            public void run() {
                activityRefreshView.setRefreshing(false);
            }
        });
    }

    /**
     * Each call starts its own thread, so overlapping refreshes each re-show the empty view and
     * clear the indicator. setupEmptyView only sets text, a listener and visibility, so repeating
     * it leaves the same result.
     */
    private void requestActivityList() {
        startRefreshing();

        // Waits briefly on a background thread, then shows the empty view
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interruption only cuts the wait short; the empty view is still shown and
                    // the indicator cleared.
                    e.printStackTrace();
                }

                setupList();
                stopRefreshing();
            }
        }).start();
    }

    /**
     * Changes views, so it must run on the UI thread; setupList arranges that.
     */
    private void setupEmptyView() {
        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_text);
        TextView tutorialTxt = (TextView) emptyView.findViewById(R.id.tutorial_text);
        emptyTxt.setText(R.string.no_activity_available_for_task);

        tutorialTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToast(getActivity(), getString(R.string.construction_msg), Toast.LENGTH_SHORT);
            }
        });

        emptyView.setVisibility(View.VISIBLE);
    }
}
