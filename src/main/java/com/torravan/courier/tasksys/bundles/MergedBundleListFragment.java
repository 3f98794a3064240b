/*
 * Loads a set of bundles by ID from the bundle web service and shows them in a pull-to-refresh
 * list, letting the courier run a task action on one bundle. setBundleIDs has to be called before
 * the view is created, because onCreateView leads through setupComponents into requestBundleList,
 * which reads bundleIDs. The fetch runs on its own thread; on success, setupList builds a new
 * adapter on the UI thread, and the spinner is stopped after both success and failure. A chosen
 * action goes to a CourierTaskActionMap that gets this fragment as its listener; onActionCompleted
 * then closes the screen, and requestOpenFragment decides where any screen it opens is placed.
 */
package com.torravan.courier.tasksys.bundles;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torravan.common.context.StaticContext;
import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.BundleCollection;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.tasksys.BundleServices;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.home.TSHomeActivity;
import com.torravan.courier.tasksys.tasks.actions.map.courier.CourierTaskActionMap;

import java.util.ArrayList;

import org.json.JSONArray;

public class MergedBundleListFragment extends FragmentX implements CourierTaskActionMap.CourierTaskActionMapListener {
    private RecyclerViewX bundleList;
    private BundleListAdapter adapter;
    private View emptyView;
    private LinearLayoutManager bundleLayoutManager;
    private SwipeRefreshLayout bundleRefreshView;
    private ImageButton closeBtn;

    /**
     * IDs sent to getBundlesByIds on every load; stays null unless setBundleIDs was called first.
     */
    private ArrayList<String> bundleIDs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_merged_bundle, container, false);

        emptyView = view.findViewById(R.id.ts_empty_view);
        bundleList = (RecyclerViewX) view.findViewById(R.id.bundle_list);
        bundleRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.bundle_refresh_view);
        closeBtn = (ImageButton) view.findViewById(R.id.close_bundle_list);

        // setupComponents already starts the first request, so the refresh listener is attached
        // only after the first load has begun.
        setupComponents();
        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupComponents() {
        bundleLayoutManager = new LinearLayoutManager(getActivity());
        bundleList.setLayoutManager(bundleLayoutManager);
        requestBundleList();
    }

    private void setupListeners() {
        bundleRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestBundleList();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonPressed();
            }
        });
    }

    /**
     * Called from the service callback, off the UI thread, so the adapter is built inside
     * runOnUiThread; when the fragment is detached (getActivity() is null), the result is dropped.
     * Each load replaces the adapter rather than updating the old one.
     */
    private void setupList(final ArrayList<ABundle> bundles) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Selecting a bundle does nothing; only action selection has an effect.
                    adapter = new BundleListAdapter(getActivity(), bundles) {
                        @Override
                        public void onBundleSelected(ABundle bundle) {

                        }

                        @Override
                        public void onActionSelected(ATaskAction action, ABundle bundle) {
                            // The action is sent for this one bundle only, wrapped as a
                            // one-element JSONArray holding its bundleId.
                            JSONArray ids = new JSONArray();
                            ids.put(bundle.bundleId);
                            new CourierTaskActionMap(getActivity(), getParentFragment(), 0, ids, null, MergedBundleListFragment.this).request(action);
                        }
                    };
                    bundleList.setAdapter(adapter);
                    // Rerun after each load, so the empty view is configured again on every
                    // refresh.
                    setupEmptyView();
                }
            });
        }
    }

    /**
     * post() queues the change on the view's own thread, so this and stopRefreshing can be called
     * from the worker thread's callbacks.
     */
    private void startRefreshing() {
        bundleRefreshView.post(new Runnable() {
            @Override
            public void run() {
                bundleRefreshView.setRefreshing(true);
            }
        });
    }

    private void stopRefreshing() {
        bundleRefreshView.post(new Runnable() {
            @Override
            public void run() {
                bundleRefreshView.setRefreshing(false);
            }
        });
    }

    private void requestBundleList() {
        startRefreshing();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BundleServices service = new BundleServices();
                service.getBundlesByIds(getActivity(), bundleIDs, StaticContext.getUserId(), new BundleServices.BundleServicesListener() {
                    @Override
                    public void onSuccess(BundleCollection bundleCollection) {
                        setupList(bundleCollection.bundles);
                        stopRefreshing();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // On failure an alert with the exception message is shown, and whatever
                        // list was loaded before stays on screen.
                        Utils.showAlertOnMainThread(getActivity(), error.getMessage());
                        stopRefreshing();
                    }

                    // A forced logout takes no action here.
                    @Override
                    public void onForceLogout(Exception error) {

                    }


                });
            }
        }).start();
    }

    private void setupEmptyView() {
        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_text);
        TextView tutorialTxt = (TextView) emptyView.findViewById(R.id.tutorial_text);
        // The empty message is no_mission_msg with the "merged" string filled in.
        emptyTxt.setText(getString(R.string.no_mission_msg, getString(R.string.merged)));
        tutorialTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToast(getActivity(), getString(R.string.construction_msg), Toast.LENGTH_SHORT);
            }
        });
        bundleList.setEmptyView(emptyView);
    }

    @Override
    public boolean requestOpenFragment(Fragment fragment) {
        boolean result = false;
        if (getActivity() instanceof TSHomeActivity) {
            TSHomeActivity activity = (TSHomeActivity) getActivity();
            activity.requestAddOnTopFragment(fragment);
            result = true;
        } else {
            result = requestAddChildFragment(R.id.contents, fragment);
        }
        return result;
    }

    @Override
    public void onActionCompleted() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackButtonPressed();
                }
            });
        }
    }

    public void setBundleIDs(ArrayList<String> bundleIDs) {
        this.bundleIDs = bundleIDs;
    }
}
