/*
 * Shows a job's last-destination packages as a full-screen, read-only list. The caller assigns job
 * before the view is created; if it is null, only the views are bound. The adapter runs in
 * information mode, so tapping a row adds a package detail fragment over the list in the child
 * fragment manager. The fragment listens for connectivity only while resumed and toggles an
 * offline banner. The back button dismisses the dialog.
 */
package com.torravan.courier.jobs.confirmparcel;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.courier.R;
import com.torravan.courier.jobs.detail.PackageDetailFragment;

import java.util.ArrayList;

public class PackagesInfoDialogFragment extends DialogFragment implements NetConnectivityManager.NetConnectivityListener
{
    private ImageButton backBtn;
    private TextView title;
    private TextView trackingId;
    private ListView packageList;
    private Button pickupBtn;
    private RelativeLayout connLayout;
    private ConfirmPackageAdapter adapter;
    /**
     * Public, so callers set it directly. It is read in onCreateView, so setting it after the view
     * exists has no effect.
     */
    public AJobResponse job;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a translucent, title-less theme let the dialog cover the screen like a
        // normal page.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cnfrm_pkg_view, container, false);
        backBtn = (ImageButton) v.findViewById(R.id.settings);
        title = (TextView) v.findViewById(R.id.title);
        trackingId = (TextView) v.findViewById(R.id.tracking_id);
        packageList = (ListView) v.findViewById(R.id.package_detail_list);
        pickupBtn = (Button) v.findViewById(R.id.pickup);
        connLayout = (RelativeLayout) v.findViewById(R.id.internet_info);
        if (job != null) {
            setUIComponents(v);
            initializeListeners();
        }
        return v;
    }

    @Override public void onResume() {
        super.onResume();
        // Registers here and unregisters in onPause, so callbacks reach connLayout only while the
        // view is resumed.
        NetConnectivityManager.getInstance(getActivity()).registerNetConnectionListener(this);
    }

    @Override public void onPause() {
        super.onPause();
        NetConnectivityManager.getInstance(getActivity()).removeNetConnectionListener(this);
    }

    @Override public void onNetConnected(boolean isRegistrationCall) {
        // Posts to the view so the change runs on the UI thread.
        connLayout.post(new Runnable() {
            @Override public void run() {
                connLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override public void onNetDisconnected(boolean isRegistrationCall) {
        connLayout.post(new Runnable() {
            @Override public void run() {
                connLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initializeListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        // Information mode keeps no check flags and makes each whole row open that package's
        // details.
        adapter = new ConfirmPackageAdapter(getActivity(), allpackages(), ConfirmPackageAdapter.ConfirmPackageType.information) {
            @Override public void onInfoClickListener(ApackageResponse packageInfo) {
                openPackageInfoFragment(packageInfo);
            }
        };
        packageList.setAdapter(adapter);
    }

    // Packages of the job's last destination
    private ArrayList<ApackageResponse> allpackages() {
        // Picks the last destination; an empty destinations list throws an index exception.
        ADestinationResponse destination = job.destinations.get(job.destinations.size() - 1);
        return destination.packages;
    }

    private void openPackageInfoFragment(ApackageResponse jobPackage) {
        PackageDetailFragment fragment = new PackageDetailFragment(jobPackage);
        // Adds the detail screen on the back stack so Back removes it again.
        // commitAllowingStateLoss lets the commit go through after state is saved, at the risk
        // that the transaction is lost on restore.
        getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.contents, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private void setUIComponents(View v) {
        v.findViewById(R.id.sync).setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        trackingId.setText(job.quickReference);
        backBtn.setImageResource(R.drawable.back);
        title.setText(getString(R.string.packages_information));
        // Hides the pickup button, because this view offers no confirmation step.
        pickupBtn.setVisibility(View.GONE);
    }
}
