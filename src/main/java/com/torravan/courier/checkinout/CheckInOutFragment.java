/*
 * Shows a check-out screen with a contact line, a settings button that opens the HomeActivity
 * slider, a connectivity banner, and a refresh button that asks the server whether the user is
 * checked in. The banner follows NetConnectivityManager callbacks only while the fragment is
 * resumed, because it registers in onResume and unregisters in onPause. Refresh runs
 * UserServices.requestCheckIn on a background thread behind a progress dialog. A returned user
 * detail is stored in StaticContext, whose change callbacks either reset the locale or, when
 * nothing changed and the user is not checked out, ask HomeActivity to show the dashboard.
 */
package com.torravan.courier.checkinout;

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
 * Must be hosted by HomeActivity, because both the settings button and the dashboard reset cast
 * getActivity() to it.
 */
public class CheckInOutFragment extends Fragment implements NetConnectivityManager.NetConnectivityListener
{

    // Fields
    // ===========================================================
    private ImageButton settingBtn;
    private Button refreshBtn;
    private TextView titleTxt;
    private TextView contactInfo;
    /**
     * Banner shown while the network is reported as disconnected and hidden once it reconnects.
     */
    private RelativeLayout connLayout;

    // Methods implementing interface, extending abstract class or overriding super class methods
    // ===========================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_checkinout, container, false);

        this.titleTxt = (TextView)rootView.findViewById(R.id.title);
        this.contactInfo = (TextView)rootView.findViewById(R.id.contact_label);
        this.settingBtn = (ImageButton)rootView.findViewById(R.id.settings);
        this.refreshBtn = (Button)rootView.findViewById(R.id.refresh);
        this.connLayout = (RelativeLayout)rootView.findViewById(R.id.internet_info);

        this.setupUIComponent(rootView);
        this.setupListener();

        return rootView;
    }

    // Other Methods
    // ===========================================================

    private void setupUIComponent(View view)
    {
        // The sync button is not kept in a field; this screen only hides it.
        ImageButton syncBtn = (ImageButton)view.findViewById(R.id.sync);

        this.settingBtn.setVisibility(View.VISIBLE);
        syncBtn.setVisibility(View.INVISIBLE);

        this.titleTxt.setText(this.getString(R.string.checkout));

        String contactEmail = "";

        try
        {
            // A null anywhere in this chain throws the NullPointerException caught below.
            contactEmail = StaticContext.getLoggedInUserDetail().homeNetwork.networkContactEmail;
        }
        catch (NullPointerException exception)
        {
            exception.printStackTrace();

            Log.e(exception.getMessage() + " At setUIComponents(...) of CheckInOutFragment");
            // The finally block still runs after this return, so with no home network the contact
            // line is formatted with the empty email "".
            return;
        }
        finally
        {
            this.contactInfo.setText(this.getString(R.string.contact_us, contactEmail));
        }
    }

    private void setupListener()
    {
        this.settingBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HomeActivity activity = (HomeActivity)CheckInOutFragment.this.getActivity();

                activity.openSlider();
            }
        });

        this.refreshBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap starts its own thread and its own progress dialog.
                requestCheckInProcess();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registering only while resumed keeps callbacks away from a paused fragment; onPause
        // removes this same instance.
        NetConnectivityManager.getInstance(this.getActivity()).registerNetConnectionListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        NetConnectivityManager.getInstance(this.getActivity()).removeNetConnectionListener(this);
    }

    @Override
    public void onNetConnected(boolean isRegistrationCall)
    {
        // Posting to the banner's message queue applies the visibility change on the UI thread,
        // whatever thread the callback arrives on.
        this.connLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                connLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onNetDisconnected(boolean isRegistrationCall)
    {
        this.connLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                connLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks the server whether the user is checked in again; if so, the dashboard is restored.
     */
    private void requestCheckInProcess()
    {
        // Created before the thread starts; each listener callback below dismisses it, and the
        // check after the call covers a false return.
        final ProgressDialog progress = Utils.getProgress(this.getActivity(), this.getString(R.string.verifying_account));

        (new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                UserServices userServ = new UserServices();
                boolean callStatus = userServ.requestCheckIn(CheckInOutFragment.this.getActivity(), new UserServices.UserServiceListeners()
                {
                    @Override
                    public void onSuccess(final JsonObj object)
                    {
                        // Assumes the service hands back an AUserDetail; any other JsonObj would
                        // fail this cast.
                        final AUserDetail user = (AUserDetail)object;
                        StaticContext.setLoggedInUserDetail(user, new StaticContext.AUserDetailChangeListener()
                        {
                            @Override
                            public boolean onTimestampUpdated(Date date)
                            {
                                // A timestamp change alone triggers nothing on this screen.
                                return false;
                            }

                            @Override
                            public boolean onLocaleUpdated(AUserLocale userLocale)
                            {
                                // A locale change is applied through MainActivity instead of
                                // restoring the dashboard.
                                MainActivity.resetLocale(CheckInOutFragment.this.getActivity(), userLocale);

                                return true;
                            }

                            @Override
                            public void onNothingChanged()
                            {
                                // The dashboard is requested only for a user no longer marked
                                // checked out; with checkedOut true the check-out view stays and
                                // only the progress closes.
                                if(!user.checkedOut)
                                    resetDashboardRequest();
                            }
                        });

                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception exception)
                    {
                        Log.e(exception.getMessage() + " At doPostLoginProcess() of CheckInOutFragment Class");

                        progress.dismiss();
                        // The progress dialog is dismissed before the logout flow starts.
                        MainActivity.sendLogoutRequest(CheckInOutFragment.this.getActivity(), exception);
                    }

                    @Override
                    public void onFailure(Exception exception)
                    {
                        Log.e(exception.getMessage() + " At doPostLoginProcess() of CheckInOutFragment Class");

                        // The exception message is shown as an alert before the progress closes.
                        Utils.showAlertOnMainThread(CheckInOutFragment.this.getActivity(), exception.getMessage());

                        progress.dismiss();
                    }
                });

                // When requestCheckIn returns false the dialog is dismissed here, since otherwise
                // only the listener callbacks close it.
                if(!callStatus)
                    progress.dismiss();
            }
        })).start();
    }

    private void resetDashboardRequest()
    {
        final HomeActivity activity = (HomeActivity)this.getActivity();
        // Hands the switch to the dashboard fragment over to HomeActivity.
        activity.requestResetFragment(HomeActivity.HomeFragmentTags.DASHBOARD);
    }
}
