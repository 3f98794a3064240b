/*
 * Base for the pages shown inside the profile screen's child fragment stack. On view creation it
 * finds the parent ProfileFragment and builds a back listener that forwards to it. While resumed
 * it is registered with NetConnectivityManager and shows or hides the internet_info banner in its
 * own view on disconnect and connect. Subclasses call super.onCreateView first so that
 * rootFragment is set before they use it.
 */
package com.torravan.courier.update.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.courier.R;

public abstract class ProfileBaseFragment extends Fragment implements NetConnectivityManager.NetConnectivityListener
{
    protected View.OnClickListener backListener;
    protected ProfileFragment rootFragment;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base Fragment creates no view here, so subclasses inflate their own layout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Valid only when this fragment was added through a ProfileFragment's child manager; any
        // other parent makes the cast throw.
        rootFragment = (ProfileFragment)getParentFragment();
        backListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rootFragment.onBackButtonPressed();
            }
        };
        return v;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Registering here and removing in onPause limits callbacks to the time the page is
        // resumed.
        NetConnectivityManager.getInstance(getActivity()).registerNetConnectionListener(this);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        NetConnectivityManager.getInstance(getActivity()).removeNetConnectionListener(this);
    }
    
    @Override
    public void onNetConnected(boolean isRegistrationCall)
    {
        // The banner is looked up on each call, and layouts without internet_info skip the update.
        final RelativeLayout connLayout = (RelativeLayout)getView().findViewById(R.id.internet_info);
        if(connLayout!=null)
        {
            // post runs the visibility change on the UI thread, whichever thread delivered the
            // callback.
            connLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    connLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    
    @Override
    public void onNetDisconnected(boolean isRegistrationCall)
    {
        final RelativeLayout connLayout = (RelativeLayout)getView().findViewById(R.id.internet_info);
        if(connLayout!=null)
        {
            connLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    connLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    protected int getChildStackCount()
    {
        // Counts the parent's back stack rather than this fragment's own, so a page can tell
        // whether another page lies under it.
        return rootFragment.getChildFragmentManager().getBackStackEntryCount();
    }
    
}
