/*
 * Asks the courier to tick every package of the job's last destination before running a job
 * action. When both job and action are present, onCreateView fills the header from them and builds
 * a confirmation-mode adapter. The pickup button checks the adapter, hands this fragment to the
 * action as its iJobVisitor, then leaves the screen. Of the visit callbacks, only pickup and
 * signed pickup do anything: they forward the action to the listener. Network callbacks show or
 * hide the connection banner, and info taps open a package detail screen as a child fragment.
 */
package com.torravan.courier.jobs.confirmparcel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.ADestinationResponse;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.iJobVisitor;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.jobs.detail.PackageDetailFragment;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ConfirmPackageFragment extends FragmentX implements iJobVisitor
{
    private ImageButton backBtn;
    private TextView title;
    private TextView trackingId;
    private ListView packageList;
    private Button pickupBtn;
    private RelativeLayout connLayout;
    private ConfirmPackageAdapter adapter;
    private ConfirmPackageListener listener;
    private AJobAction action;
    private AJobResponse job;

    /**
     * Leaves job and action null, so onCreateView only binds views and wires no listeners.
     */
    public ConfirmPackageFragment() { }

    /**
     * The values live only in fields. A fragment recreated through the no-arg constructor shows an
     * empty screen.
     */
    public ConfirmPackageFragment(AJobResponse job, AJobAction action, ConfirmPackageListener listener) {
        this.job = job;
        this.listener = listener;
        this.action = action;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cnfrm_pkg_view, container, false);
        // Views are always bound. Content and listeners are set up only when job and action are
        // present.
        backBtn = (ImageButton) v.findViewById(R.id.settings);
        title = (TextView) v.findViewById(R.id.title);
        trackingId = (TextView) v.findViewById(R.id.tracking_id);
        packageList = (ListView) v.findViewById(R.id.package_detail_list);
        pickupBtn = (Button) v.findViewById(R.id.pickup);
        connLayout = (RelativeLayout) v.findViewById(R.id.internet_info);
        if (job != null && action != null) {
            setUIComponents(v);
            initializeListeners();
        }
        return v;
    }

    @Override public void onNetConnected(boolean isRegistrationCall) {
        super.onNetConnected(isRegistrationCall);
        // Posting to the view runs the visibility change on the UI thread, whichever thread
        // delivers the callback.
        connLayout.post(new Runnable() {
            @Override public void run() {
                connLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override public void onNetDisconnected(boolean isRegistrationCall) {
        super.onNetDisconnected(isRegistrationCall);
        connLayout.post(new Runnable() {
            @Override public void run() {
                connLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initializeListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackButtonPressed();
            }
        });

        pickupBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The adapter is null when job or action was missing, and that case falls through
                // to the alert.
                if (adapter != null && adapter.allItemsChecked()) {
                    // Passes this fragment to the action as the visitor. Only
                    // visitWithPickupAction and visitWithSignedPickupAction here forward anything
                    // to the listener.
                    action.iJobActionVisit(ConfirmPackageFragment.this);
                    // The screen closes right after the dispatch, whichever visit method ran.
                    onBackButtonPressed();
                } else {
                    // Any unticked package keeps the user on this screen with an alert.
                    Utils.alert(getActivity(), getString(R.string.confirm_parcel_alert));
                }
            }
        });
        adapter = new ConfirmPackageAdapter(getActivity(), allpackages(), ConfirmPackageAdapter.ConfirmPackageType.confirmation) {
            @Override public void onInfoClickListener(ApackageResponse packageInfo) {
                openPackageInfoFragment(packageInfo);
            }
        };
        packageList.setAdapter(adapter);
    }

    // Packages of the job's last destination
    private ArrayList<ApackageResponse> allpackages() {
        // Takes the last index, so three destinations give index 2. A job with no destinations
        // throws an index exception here.
        ADestinationResponse destination = job.destinations.get(job.destinations.size() - 1);
        return destination.packages;
    }

    private void openPackageInfoFragment(ApackageResponse jobPackage) {
        // Whether the detail fragment was actually added is only logged; a false result changes
        // nothing else.
        boolean status = requestAddChildFragment(R.id.contents, new PackageDetailFragment(jobPackage));
        Log.d("Add Detail Fragment Called With Status ==>> "+status);
    }

    private void setUIComponents(View v) {
        // INVISIBLE hides the sync control but keeps its space in the layout.
        v.findViewById(R.id.sync).setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        trackingId.setText(job.quickReference);
        backBtn.setImageResource(R.drawable.back);
        title.setText(getString(R.string.confirm_pickup));
        // The button's label and background come from the action being confirmed.
        pickupBtn.setText(action.displayName);
        pickupBtn.setBackgroundDrawable(action.getPriorityDrawable(getActivity()));
    }
    
    /**
     * Callbacks to the host: one for a plain pickup and one for a signed pickup, each given the
     * action that was run.
     */
    public interface ConfirmPackageListener {
        public void onParcelConfirmed(AJobAction action);
        public void onSignedParcelConfirmed(AJobAction action);
    }

    /**
     * Visit methods with empty bodies ignore those action kinds on this screen.
     */
    @Override public void visitWithAssignAction(AJobAction action) {

    }

    @Override public void visitWithAssignNetworkAction(AJobAction action) {

    }

    @Override public void visitWithBoostAction(AJobAction action) {

    }

    @Override public void visitWithCancelAction(AJobAction action) {

    }

    @Override public void visitWithCompleteAction(AJobAction action) {

    }

    @Override public void visitWithForceCompleteAction(AJobAction action) {

    }

    @Override public void visitWithIgnoreAction(AJobAction action) {

    }

    @Override public void visitWithPickupAction(AJobAction action) {
        // With no listener, the pickup is dropped silently, though the screen still closes.
        if (listener != null) {
            listener.onParcelConfirmed(action);
        }
    }

    @Override public void visitWithRevertPickupAction(AJobAction action) {

    }

    @Override public void visitWithRejectAction(AJobAction action) {

    }

    @Override public void visitWithRedeliveryAction(AJobAction action) {

    }

    @Override public void visitWithRouteAction(AJobAction action) {

    }

    @Override public void visitWithSignedPickupAction(AJobAction action) {
        // Same null guard as the plain pickup, but routed to the signed-pickup callback.
        if (listener != null) {
            listener.onSignedParcelConfirmed(action);
        }
    }

    @Override public void visitWithTakeAction(AJobAction action) {

    }

    @Override public void visitWithTakeOverAction(AJobAction action) {

    }

    @Override public void visitWithForcePickupAction(AJobAction action) {

    }

    @Override public void visitWithMakePaymentAction(AJobAction jobAction) {

    }
}
