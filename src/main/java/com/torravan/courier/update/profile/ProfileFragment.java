/*
 * Hosts the profile screen: a header bar plus a child fragment stack in profile_contents, whose
 * pages are built from a control structure supplied by the server. The first time the view is
 * created, the structure is fetched on a background thread. Once it arrives, and on any later view
 * creation while it is cached in profileStruct, ProfileControlRenderer walks it from the root
 * control and pushes the matching page. A regained connection retries the fetch if nothing has
 * loaded yet. The back action pops child pages until one is left and then passes the event to the
 * activity.
 */
package com.torravan.courier.update.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.user.profile.edit.DynamicUIControlStructure;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.ProfileServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

public class ProfileFragment extends FragmentX
{
    private RelativeLayout connLayout;
    private ImageButton settingBtn;
    private TextView titleTxt;
    private ProgressBar progress;
    /**
     * Cached result of the profile fetch; null means not loaded yet. It outlives view recreation
     * for as long as this fragment instance lives.
     */
    private DynamicUIControlStructure profileStruct;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        this.settingBtn = (ImageButton) rootView.findViewById(R.id.settings);
        this.titleTxt = (TextView) rootView.findViewById(R.id.title);
        this.progress = (ProgressBar) rootView.findViewById(R.id.progress);
        this.connLayout = (RelativeLayout) rootView.findViewById(R.id.internet_info);
        setupUIComponent(rootView);
        setupListener();
        loadProfileMetaData();
        return rootView;
    }

    private void setupUIComponent(View v)
    {
        ImageButton syncBtn = (ImageButton) v.findViewById(R.id.sync);
        settingBtn.setVisibility(View.VISIBLE);
        syncBtn.setVisibility(View.INVISIBLE);
        titleTxt.setText(getString(R.string.profile));
    }
    
    private void setupListener()
    {
        settingBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.openSlider();
            }
        });
    }
    
    private void loadProfileMetaData()
    {
        if(profileStruct==null)
        {
            fetchDynamicProfileFromServer();
        }
        else
        {
            renderProfile(profileStruct);
        }
    }
    
    private void fetchDynamicProfileFromServer()
    {
        // Shown on the calling thread. It is hidden later through hideProgress, which posts the
        // change.
        progress.setVisibility(View.VISIBLE);
        // The network call runs on a new thread so onCreateView is not blocked. Each call to this
        // method starts another thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ProfileServices profileServ = new ProfileServices(false);
                boolean callStatus = profileServ.getDynamicProfileForUser(HomeActivity.getInstance(), new ProfileServices.profileServiceListeners()
                {
                    @Override
                    public void onSuccess(DynamicUIControlStructure profileStructure)
                    {
                        // Cached before rendering so that later view creations and reconnects skip
                        // the fetch.
                        profileStruct = profileStructure;
                        renderProfile(profileStruct);
                        hideProgress();
                    }
                    
                    @Override
                    public void onForceLogout(Exception error)
                    {
                        Log.e(error.getMessage() + " At fetchDynamicProfileFromServer() of UpdateProfileFragment Class");
                        hideProgress();
                        MainActivity.sendLogoutRequest(HomeActivity.getInstance(), error);
                    }
                    
                    @Override
                    public void onFailure(Exception error)
                    {
                        Log.e(error.getMessage() + " At fetchDynamicProfileFromServer() of UpdateProfileFragment Class");
                        Utils.showAlertOnMainThread(HomeActivity.getInstance(), error.getMessage());
                        hideProgress();
                    }
                });
                // A false return from the service also hides the progress, so it does not stay
                // visible.
                if (!callStatus)
                {
                    hideProgress();
                }
            }
        }).start();
    }
    
    private void hideProgress()
    {
        // Posting keeps the visibility change on the UI thread, because the worker thread and the
        // network callbacks both call this method.
        progress.post(new Runnable()
        {
            @Override
            public void run()
            {
                progress.setVisibility(View.GONE);
            }
        });
    }
    
    private void renderProfile(DynamicUIControlStructure profileStructure)
    {
        ProfileControlRenderer controlRenderer = new ProfileControlRenderer(this);
        // visit dispatches to the renderer overload for the root control's type, and that overload
        // swaps the first page into profile_contents.
        profileStructure.rootControl.visit(controlRenderer);
    }
    
    @Override
    public void onBackButtonPressed()
    {
        backOperation();
    }
    
    @Override
    public void onNetConnected(boolean isRegistrationCall)
    {
        super.onNetConnected(isRegistrationCall);
        connLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                connLayout.setVisibility(View.GONE);
            }
        });
        // Refetches only on a real reconnect, not on the call made at registration, and only while
        // nothing is cached. For example, a screen opened offline fetches once the network
        // returns.
        if (!isRegistrationCall && profileStruct == null)
        {
            fetchDynamicProfileFromServer();
        }
    }
    
    @Override
    public void onNetDisconnected(boolean isRegistrationCall)
    {
        super.onNetDisconnected(isRegistrationCall);
        connLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                connLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    
    public void backOperation()
    {
        // Always keeps one child page. With 2 or more entries one page is popped; with 1 or 0 the
        // back event goes to the activity.
        if (getChildFragmentManager().getBackStackEntryCount() > 1)
        {
            getChildFragmentManager().popBackStack();
        }
        else
        {
            requestActivityBackEvent();
        }
    }
}
