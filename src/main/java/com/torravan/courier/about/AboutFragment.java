/*
 * Shows the About page inside HomeActivity: the shared header with its settings button shown and
 * sync hidden, the About title, and the installed app's version name read from the package
 * manager. onCreateView looks up the header and version views into fields first, because
 * setupUIComponents and initializeListeners both use them.
 */
package com.torravan.courier.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torravan.common.manager.FragmentX;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

/**
 * About screen of the drawer: the shared header and the app's name and version.
 */
public class AboutFragment extends FragmentX {

    private ImageButton settingBtn;
    private TextView titleTxt, versionTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        settingBtn = (ImageButton) rootView.findViewById(R.id.settings);
        titleTxt = (TextView) rootView.findViewById(R.id.title);
        versionTxt = (TextView) rootView.findViewById(R.id.version_info);
        setupUIComponents(rootView);
        initializeListeners();
        return rootView;
    }

    private void setupUIComponents(View v) {
        ImageButton syncBtn = (ImageButton) v.findViewById(R.id.sync);
        settingBtn.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the sync button's space in the header.
        syncBtn.setVisibility(View.INVISIBLE);
        titleTxt.setText(getString(R.string.about));
        // Stays empty if the package lookup fails, so the version line still renders with a blank
        // version.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At setupUIComponents() of AboutFragment");
        }
        // about_version is a format string that takes the version name as its argument.
        versionTxt.setText(getString(R.string.about_version, version));
    }

    private void initializeListeners() {
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is HomeActivity, whose drawer lists this screen.
                HomeActivity activity = (HomeActivity) getActivity();
                // The settings button calls the host's openSlider instead of navigating anywhere
                // itself.
                activity.openSlider();
            }
        });
    }
}
