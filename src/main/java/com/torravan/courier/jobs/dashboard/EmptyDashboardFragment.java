/*
 * Fallback dashboard offering a title, the home network's contact email, a settings button that
 * opens HomeActivity's slider, and a refresh button that re-checks the account. Refresh shows a
 * progress dialog and runs requestCheckIn on a new thread; on success the returned user detail is
 * stored in StaticContext, and if nothing else changed and the user now has tabs, HomeActivity is
 * asked to reset the dashboard fragment. Connectivity callbacks arrive only between onResume and
 * onPause and toggle the no-connection banner.
 */
package com.torravan.courier.jobs.dashboard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.UserServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

import java.util.Date;

/**
 * Dashboard shown when the user has no tabs; lets the user re-check the account.
 */
public class EmptyDashboardFragment extends Fragment implements NetConnectivityManager.NetConnectivityListener {
    /**
     * Banner made visible while the network is down and hidden when it returns.
     */
    private RelativeLayout connLayout;
    private TextView titleTxt;
    private TextView contactInfo;
    private ImageButton settingBtn;
    private Button refreshBtn;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public EmptyDashboardFragment(){

    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_empty_dashboard, container, false);
        titleTxt = (TextView) v.findViewById(R.id.title);
        contactInfo = (TextView) v.findViewById(R.id.contact_label);
        settingBtn = (ImageButton) v.findViewById(R.id.settings);
        refreshBtn = (Button) v.findViewById(R.id.refresh);
        connLayout = (RelativeLayout) v.findViewById(R.id.internet_info);
        setupUIComponent(v);
        setupListener();
        return v;

    }
    /**
     * Expects the views found in onCreateView to be set; sync is hidden and settings shown on this
     * screen.
     */
    private void setupUIComponent(View v){
        //Set button visibility
        ImageButton syncBtn = (ImageButton) v.findViewById(R.id.sync);
        settingBtn.setVisibility(View.VISIBLE);
        syncBtn.setVisibility(View.INVISIBLE);
        //Set screen title
        titleTxt.setText(getString(R.string.dashboard));

        //Set contact info.
        String networkEmail="";

        // A null anywhere along user detail, home network and email lands in the catch, and
        // finally still fills the contact label, falling back to the empty string; with no home
        // network the label is formatted with "".
        try{
            networkEmail = StaticContext.getLoggedInUserDetail().homeNetwork.networkContactEmail;
        }catch(NullPointerException e){
            e.printStackTrace();
            Log.e(e.getMessage() + " At setUIComponents(...) of EmptyDashboardFragment");
        }finally{
        	contactInfo.setText(getString(R.string.contact_us, networkEmail));
        }
    }
    private void setupListener(){
        settingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cast assumes the host is HomeActivity; any other host throws
                // ClassCastException on tap.
                HomeActivity activity = (HomeActivity) getActivity();
                activity.openSlider();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTabsProcess();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause limits callbacks to the visible period;
        // connLayout is already bound since onCreateView runs before onResume.
        NetConnectivityManager.getInstance(getActivity()).registerNetConnectionListener(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        NetConnectivityManager.getInstance(getActivity()).removeNetConnectionListener(this);
    }

    private void requestTabsProcess() {
        // Every tap starts its own worker thread and check-in request.
        final ProgressDialog progress = Utils.getProgress(getActivity(),
                getString(R.string.verifying_account));

        new Thread(new Runnable() {
            public void run() {
                UserServices userServ = new UserServices();
                boolean callStatus = userServ.requestCheckIn(getActivity(),
                    new UserServices.UserServiceListeners() {
                        @Override
                        public void onSuccess(JsonObj model) {
                            final AUserDetail user = (AUserDetail) model;
                            // The timestamp listener answers false and the locale listener resets
                            // the app locale and answers true.
                            StaticContext.setLoggedInUserDetail(user, new StaticContext.AUserDetailChangeListener() {
                                @Override
                                public boolean onTimestampUpdated(Date newUpdatedTimeStamp) {
                                    return false;
                                }

                                @Override
                                public boolean onLocaleUpdated(AUserLocale locale) {
                                    MainActivity.resetLocale(getActivity(), locale);
                                    return true;
                                }

                                @Override
                                public void onNothingChanged() {
                                    // The dashboard is rebuilt only when nothing else changed and
                                    // the refreshed user has at least one tab; with zero tabs this
                                    // empty screen stays.
                                    if(user.userTabs.size()>0) {
                                        resetDashboardRequest();
                                    }
                                }
                            });
                            // Runs after setLoggedInUserDetail returns, whichever listener method
                            // it called.
                            progress.dismiss();
                        }

                        @Override
                        public void onForceLogout(Exception e) {
                            Log.e(e.getMessage() + " At doPostLoginProcess() of EmptyDashboardFragment Class");
                            // The dialog is closed before the logout request so it does not
                            // outlive the session.
                            progress.dismiss();
                            MainActivity.sendLogoutRequest(getActivity(), e);
                        }


                        @Override
                        public void onFailure(Exception e) {
                            Log.e(e.getMessage() + " At doPostLoginProcess() of EmptyDashboardFragment Class");
                            Utils.showAlertOnMainThread(getActivity(),
                                    e.getMessage());
                            progress.dismiss();
                        }

                    });

                // A false return from requestCheckIn closes the dialog here; the listener methods
                // close it on the other paths.
                if (!callStatus) {
                    progress.dismiss();
                }
            }
        }).start();
    }
    private void resetDashboardRequest(){
    	HomeActivity activity = (HomeActivity)getActivity();
    	activity.requestResetFragment(HomeActivity.HomeFragmentTags.DASHBOARD);
    }
    @Override
    public void onNetConnected(boolean isRegistrationCall) {
        // Posting through the banner view runs the visibility change on the UI thread whichever
        // thread delivers the callback.
        connLayout.post(new Runnable() {
            @Override
            public void run() {
                connLayout.setVisibility(View.GONE);
            }
        });
    }
    @Override
    public void onNetDisconnected(boolean isRegistrationCall) {
        connLayout.post(new Runnable() {
            @Override
            public void run() {
                connLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
