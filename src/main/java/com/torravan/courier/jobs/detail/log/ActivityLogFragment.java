/*
 * Shows a job's activity log in a pull-to-refresh list and lets the user open a log entry's
 * coordinates in a maps app. onCreateView binds the views, setUIComponents creates the shared
 * actLogs list and its adapter, and loadActivityInBackground then fetches the logs for job.id on a
 * new thread. The results are sorted before a Handler posts them back, where they refill actLogs
 * in place and notify the adapter. The first load and each swipe refresh take the same path, with
 * showProgress and hideProgress toggling the spinner through posts to the refresh view. The public
 * job field must be assigned before the view is created, since the load reads job.id.
 */
package com.torravan.courier.jobs.detail.log;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.customwidget.SwipeRefreshLayoutX;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.PriorityType;
import com.torravan.common.model.job.acvititylog.ActivityLog;
import com.torravan.common.model.job.acvititylog.adapter.ActivityLogAdapter;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ActivityLogFragment extends FragmentX
{

    /**
     * The caller sets this before the fragment's view is created; the background load reads its
     * id.
     */
    public AJobResponse job;

    private ImageButton backBtn;
    private ListView actList;
    /**
     * This is the one list instance the adapter is built on. Loads only clear and refill it and
     * never replace it, so notifyDataSetChanged picks up the new data.
     */
    private ArrayList<ActivityLog> actLogs;
    private ActivityLogAdapter adapter;

    private TextView title;
    protected SwipeRefreshLayoutX refreshView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.job_activity_log, container, false);

        backBtn = (ImageButton) v.findViewById(R.id.settings);
        actList = (ListView) v.findViewById(R.id.activity_list);
        title = (TextView) v.findViewById(R.id.title);

        refreshView = (SwipeRefreshLayoutX) v.findViewById(R.id.list_refresh);


        setUIComponents(v);

        initializeListeners();

        // Starts the first load as soon as the view exists, so the list fills without the user
        // having to swipe.
        loadActivityInBackground();

        return v;
    }

    // INITIALIZE LISTENERS
    private void initializeListeners()
    {
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackButtonPressed();
            }
        });

        // A swipe runs the same load as the first one.
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadActivityInBackground();
            }
        });
    }


    private void setUIComponents(View v)
    {

        ImageButton syncBtn = (ImageButton) v.findViewById(R.id.sync);
        syncBtn.setVisibility(View.INVISIBLE);

        backBtn.setVisibility(View.VISIBLE);

        // The refresh spinner cycles through the four priority colors in this order.
        refreshView.setColorSchemeColors(PriorityType.Info.getColor(getActivity()),
                PriorityType.Success.getColor(getActivity()),
                PriorityType.Warning.getColor(getActivity()),
                PriorityType.Danger.getColor(getActivity()));


        backBtn.setImageResource(R.drawable.back);

        title.setText(getString(R.string.activity_logs));

        actLogs = new ArrayList<ActivityLog>();

        // The anonymous subclass sends a tapped entry to a dialog with a single option.
        adapter = new ActivityLogAdapter(getActivity(), actLogs)
        {
            @Override
            public void onItemClick(final ActivityLog log)
            {
                createMenuAlertDialog(log, new String[]{getString(R.string.open_in_maps)});
            }
        };

        actList.setAdapter(adapter);
    }

    private void createMenuAlertDialog(final ActivityLog log, String[] items)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.choose_opiton)).setItems(items,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // item is the index into the items array. Index 0 is the only option
                        // passed in (open in maps), and any other index does nothing.
                        switch (item)
                        {
                            case 0:
                                openInMaps(log);
                                break;
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    private void openInMaps(ActivityLog log)
    {
        try
        {
            // Locale.ENGLISH keeps a dot as the decimal separator, so latitude 51.5 becomes
            // 51.500000 rather than 51,500000, which the geo URI would not read as one number. The
            // geo:0,0?q=lat,lng(label) form places a pin at the coordinates, labelled with the log
            // message.
            String uri = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)", log.cordinates.latitude,
                    log.cordinates.longitude, log.message);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            // Targets the maps app's activity by name; if that app is missing, startActivity
            // throws ActivityNotFoundException, which is caught below and shown as an alert.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            getActivity().startActivity(intent);
        }

        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            Utils.alert(getActivity(), "Google map application is not available.");
        }
    }

    private void loadActivityInBackground()
    {
        // The Handler is created on the calling thread, which is the UI thread from onCreateView
        // or the refresh listener, so anything posted to it runs back on that thread.
        final Handler handler = new Handler();

        showProgress();
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                // Skips the request when the fragment is no longer attached, since the service
                // call and its callbacks need the activity.
                if (getActivity() != null)
                {
                    JobServices service = new JobServices();

                    service.getActivityLogs(getActivity(), job.id, new JobServices.JobServiceListeners()
                    {
                        @Override
                        public void onSuccess(JQueryResults logs)
                        {
                            // Sorting happens here, before the post, so the UI thread only has to
                            // copy the ready list.
                            final ArrayList<ActivityLog> logsList = logs.getActivityLogCollection();
                            Collections.sort(logsList, ActivityLog.getTimeComparator());

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // The list is refilled in place on the UI thread because
                                        // the adapter holds this same instance.
                                        actLogs.clear();
                                        actLogs.addAll(logsList);
                                        // getView() is null once the fragment's view has been
                                        // destroyed; the resulting NullPointerException is caught
                                        // below and logged rather than crashing the post.
                                        View vu = getView().findViewById(R.id.empty_text);
                                        // The empty view is attached only once a result arrives,
                                        // so its text does not appear as the empty state during
                                        // the first load.
                                        actList.setEmptyView(vu);
                                        vu.setVisibility(View.VISIBLE);
                                        adapter.notifyDataSetChanged();
                                    } catch (NullPointerException e)
                                    {
                                        e.printStackTrace();
                                        Log.e(e.getMessage() + " At loadActivityInBackground() of ActivityLogFragment");
                                    }
                                }
                            });
                            // Stops the spinner through its own post to the refresh view, separate
                            // from the handler post above.
                            hideProgress();
                        }

                        // The other success callbacks are left empty; only the JQueryResults
                        // callback above updates the list.
                        @Override
                        public void onSuccess(AJobResponse job)
                        {

                        }

                        @Override
                        public void onSuccess()
                        {

                        }

                        @Override
                        public void onFailure(Exception error)
                        {
                            Log.e(error.getMessage() + " At loadActivityInBackground(...) of ActivityLogFragment");

                            // The alert is routed to the main thread because this callback may run
                            // on another thread.
                            Utils.showAlertOnMainThread(getActivity(), error.getMessage());
                            hideProgress();
                        }

                        @Override
                        public void onForceLogout(Exception error)
                        {
                            Log.e(error.getMessage() + " At loadActivityInBackground(...) of ActivityLogFragment");
                            // A forced logout is handed to MainActivity together with the error.
                            MainActivity.sendLogoutRequest(getActivity(), error);
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void hideProgress()
    {
        // Posting to the refresh view lets these helpers be called from any thread, because the
        // change then runs on the UI thread.
        refreshView.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshView.setRefreshing(false);
            }
        });
    }

    private void showProgress()
    {
        refreshView.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshView.setRefreshing(true);
            }
        });
    }
}
