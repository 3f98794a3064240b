/*
 * Shows an account-under-review screen with a contact line, a logout button and a refresh button.
 * onCreateView inflates the layout, looks up the views, configures them and wires the buttons, in
 * that order, because each later step uses the fields set by the earlier ones. Refresh refetches
 * the logged-in user on a background thread and stores the result in StaticContext. It then
 * reports the outcome through the inherited listener with onSuccessEvent or onLogoutEvent, or
 * shows an alert on failure. A progress dialog covers the request and is dismissed on each
 * reported outcome.
 */
package com.torravan.courier.verification.review;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.UserServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.verification.AVBaseFragment;

import java.util.Date;

public class AccountReviewFragment extends AVBaseFragment {

    private TextView title, contactInfo;
    private ImageButton logoutBtn;
    private Button refreshBtn;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        final View v = inflater.inflate(R.layout.fragment_account_review, container, false);

        title = v.findViewById(R.id.title);
        contactInfo = v.findViewById(R.id.contact_label);
        logoutBtn = v.findViewById(R.id.settings);
        refreshBtn = v.findViewById(R.id.refresh);

        //UI
        setUIComponents(v);

        //Listeners
        addListeners();
        return v;
    }

    private void setUIComponents(View v){

        ImageButton syncBtn = v.findViewById(R.id.sync);
        Utils.SoftKeyBoard(getActivity(),false);
        title.setText(getString(R.string.account));
        logoutBtn.setImageResource(R.drawable.logout);

        //Visibilities
        logoutBtn.setVisibility(View.VISIBLE);
        // INVISIBLE hides the sync button but keeps its place in the header layout.
        syncBtn.setVisibility(View.INVISIBLE);

        String contactEmail = "";
        // If the user detail or its homeNetwork is null, the NullPointerException is logged and
        // the method returns. The finally block still runs first, so the contact label is filled
        // with contactEmail at its initial value.
        try {
            contactEmail = StaticContext.getLoggedInUserDetail().homeNetwork.networkContactEmail;
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.e(e.getMessage() + " At setUIComponents(...) of AccountReviewFragment");
            return;
        }finally {
            contactInfo.setText(getString(R.string.contact_us, contactEmail));
        }
    }

    private void addListeners(){

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPostLoginProcess();
            }
        });
    }

    /*************************************************************************************************************************************************************************
     * Background Processing
     *
     ************************************************************************************************************************************************************************/
    private void doPostLoginProcess(){

        // The dialog is created here on the calling thread, before the background work begins.
        final ProgressDialog progress = Utils.getProgress(getActivity(), getString(R.string.verifying_account));

        // The user request runs off the main thread. Callbacks that touch the UI therefore use
        // main-thread helpers such as showAlertOnMainThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean callStatus;

                //Fetch Logged In User Details
                UserServices userServ = new UserServices();
                // callStatus is the service call's own return value, separate from which callback
                // fires.
                callStatus = userServ.getLoggedInUserDetails(getActivity(), new UserServices.UserServiceListeners() {
                    @Override
                    public void onSuccess(JsonObj model) {

                        AUserDetail user = (AUserDetail) model;
                        // The change listener decides what happens after the new details are
                        // stored. Timestamp changes are ignored, a locale change resets the
                        // activity locale, and only an unchanged user reports success.
                        StaticContext.setLoggedInUserDetail(user, new StaticContext.AUserDetailChangeListener() {
                            @Override
                            public boolean onTimestampUpdated(Date updatedTime) {
                                // Returning false means a timestamp change triggers nothing here.
                                return false;
                            }

                            @Override
                            public boolean onLocaleUpdated(AUserLocale locale) {
                                //Reset User Locale
                                MainActivity.resetLocale(getActivity(), locale);
                                // Returns true after applying the new locale.
                                return true;
                            }

                            @Override
                            public void onNothingChanged() {
                                // listener can be null if no host registered one, so each event is
                                // guarded.
                                if (listener != null) {
                                    listener.onSuccessEvent();
                                }
                            }
                        });
                        // Dismissed after the new details are stored and any listener callbacks
                        // from setLoggedInUserDetail have run.
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout(Exception error) {
                        Log.e(error.getMessage() + " At doPostLoginProcess() of MainActivity Class");
                        if (listener != null) {
                            // A forced logout is passed to the host with its exception.
                            listener.onLogoutEvent(error);
                        }
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Log.e(error.getMessage() + " At doPostLoginProcess() of MainActivity Class");
                        // The alert shows the exception message and is posted to the main thread
                        // because this runs on the worker thread.
                        Utils.showAlertOnMainThread(getActivity(), error.getMessage());
                        progress.dismiss();
                    }
                });
                // When the call reports false, the dialog is dismissed here.
                if (!callStatus) {
                    progress.dismiss();
                }
            }
        }).start();
    }
}
