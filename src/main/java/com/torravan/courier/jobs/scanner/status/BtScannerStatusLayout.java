/*
 * A status strip that shows whether a Bluetooth scanner is connected and what the latest event
 * from the event engine was, fading itself in on connect and out on disconnect. registerBTService
 * subscribes this view to a BTServiceManager and to the current AEventEngine, then refreshes once;
 * unregisteredBTService, also run on detach, removes both subscriptions. Each event notification
 * hides the connection message for ten seconds while the event's title, state and priority colour
 * are shown, and a ticker counter stops older restores from firing. Tapping the view opens a popup
 * with the event history. The two static flags are shared by every instance of this layout.
 */
package com.torravan.courier.jobs.scanner.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.bluetoothspp.BluetoothState;
import com.torravan.common.bluetoothspp.actions.AScannerAction;
import com.torravan.courier.R;
import com.torravan.courier.context.events.AEventEngine;
import com.torravan.courier.context.events.AEventInfo;

public class BtScannerStatusLayout extends RelativeLayout
        implements BTServiceManager.BTServiceConnectionListener, BTServiceManager.BTScannerActionChangeListener, ScannerActionsPopup.ScannerActionListener, AEventEngine.AEventNotificationListener {


    private TextView actionTitle;
    private TextView actionInfo;
    private RelativeLayout btStatus;
    private RelativeLayout parent;
    private ImageView scannerIcon;
    private LayoutInflater layoutInflater;

    private BTServiceManager currBTService;

    /**
     * Static, so shared by every instance: true means the next showStatus shows the connection
     * message with a fade-in; hideStatus sets it back to true.
     */
    private static boolean showConnectInfo = true;
    /**
     * True while the ten-second window after an event is open; during it showStatus keeps the
     * connection message hidden.
     */
    private static boolean showLastAction = false;

    private ScannerActionsHistory actionHistoryPopUp;

    /**
     * Incremented by each hideConnectionMessage call; every delayed restore remembers the value it
     * saw and acts only if no later call has changed it.
     */
    private int showMsgTicker;

    public BtScannerStatusLayout(Context context) {
        super(context);
        initialization(context);
    }

    public BtScannerStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context);
    }

    public BtScannerStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialization(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisteredBTService();
        // actionHistoryPopUp is created during construction, so it is set by the time the view
        // detaches.
        if (actionHistoryPopUp.isShowing())
            actionHistoryPopUp.dismiss();
    }

    private void initialization(Context context) {
        showMsgTicker = 0;
        setupUIComponenets();
        initializeListeners();
    }

    private void setupUIComponenets() {
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.btscanner_info_layout, this, true);

        parent = (RelativeLayout) findViewById(R.id.scanner_content);
        btStatus = (RelativeLayout) findViewById(R.id.info_content);
        actionTitle = (TextView) findViewById(R.id.scanner_action_title);
        actionInfo = (TextView) findViewById(R.id.scanner_action_info);
        scannerIcon = (ImageView) findViewById(R.id.scanner_icon);

        // The popup is built with a null listener, so a click inside it only dismisses it.
        actionHistoryPopUp = new ScannerActionsHistory(getContext(), null);
    }


    private void initializeListeners() {
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHistoryPopUp.show(v);
            }
        });
    }

    public boolean isConnected() {
        // Returns false while no service is registered.
        return (currBTService != null) ? currBTService.getServiceState() == BluetoothState.ConnectionState.STATE_CONNECTED : false;
    }

    private void updateEventInfoUI(AEventInfo eventInfo) {
        actionTitle.setText(eventInfo.getTitle());
        actionInfo.setText(eventInfo.getState());
        parent.setBackgroundColor(eventInfo.priorityColor);
    }

    public void refreshConnectionStatus() {
        if (isConnected()) {
            showStatus();
        } else {
            hideStatus();
        }
    }

    private void showStatus() {
        // On the first showStatus after a connect, the view shows the connection message and fades
        // in, then clears the flag so later calls take the other branch.
        if (showConnectInfo) {
            showMessage();
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            showConnectInfo = false;
        } else {
            // On later calls the last event, if there is one, is shown again, and the hide window
            // is respected.
            AEventEngine evntEngine = AEventEngine.getCurrentEventEngine();

            if (evntEngine.getLastEventInfo() != null) {
                updateEventInfoUI(evntEngine.getLastEventInfo());
            }

            if (showLastAction) {
                hideMessage();
                hideConnectionMessage();
            } else {
                showMessage();
            }
        }

        this.setVisibility(VISIBLE);
    }

    private void hideStatus() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        // Re-arms the flag so the next connection fades in with the connection message.
        showConnectInfo = true;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after the 400 ms fade-out and checks the connection again, so a reconnect
                // within that delay keeps the view visible.
                if (!isConnected()) {
                    setVisibility(GONE);
                    if (actionHistoryPopUp.isShowing())
                        actionHistoryPopUp.dismiss();
                }
            }
        }, 400);
    }

    /**
     * A null service is ignored. A non-null one becomes currBTService, and the view is hooked to
     * its connection and action callbacks and to event notifications.
     */
    public void registerBTService(BTServiceManager btService) {
        if (btService != null) {
            currBTService = btService;
            currBTService.registerBluetoothConnectionListener(this);
            currBTService.registerScannerActionChangedListener(this);
            AEventEngine.getCurrentEventEngine().registerToEventNotifier(this);
            refreshConnectionStatus();
        }
    }

    public void unregisteredBTService() {
        if (currBTService != null) {
            currBTService.removeBluetoothConnectionListener(this);
            currBTService.removeScannerActionChangedListener(this);
            AEventEngine.getCurrentEventEngine().unregisterFromEventNotifier(this);
            currBTService = null;
        }
    }

    public void hideConnectionMessage() {
        // Example: an event at 0 s sets the ticker to 1 and another at 4 s sets it to 2. The first
        // restore, at 10 s, sees 1 ≠ 2 and does nothing. The second, at 14 s, brings the message
        // back.
        showMsgTicker++;
        hideMessageWithAnimation();
        showLastAction = true;

        btStatus.postDelayed(new Runnable() {

            // The field initializer runs when the Runnable is created, so it captures the ticker
            // value at posting time, not at run time.
            int currTicker = showMsgTicker;

            @Override
            public void run() {
                if (currTicker == showMsgTicker) {
                    showMessageWithAnimation();
                    showLastAction = false;

                }
            }
        }, 10000);
    }

    private void showMessageWithAnimation() {
        showMessage();
        btStatus.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    }

    private void showMessage() {
        btStatus.setVisibility(VISIBLE);
    }

    private void hideMessageWithAnimation() {
        // Animates only when the message is visible; it becomes GONE 400 ms later, after the
        // fade-out.
        if (btStatus.getVisibility() == VISIBLE) {
            btStatus.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            btStatus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideMessage();
                }
            }, 400);
        }
    }

    private void hideMessage() {
        btStatus.setVisibility(GONE);
    }

    @Override
    public void onDeviceConnected(String name, String address) {
        // Connect and disconnect callbacks call showStatus and hideStatus directly, without the
        // isConnected check in refreshConnectionStatus.
        showStatus();
    }

    @Override
    public void onDeviceDisconnected(String deviceName, String reason) {
        hideStatus();
    }

    @Override
    public void onDeviceConnectionFailed(String deviceName, String reason) {
    }

    @Override
    public void onDeviceConnecting(String name, String address) {
    }

    @Override
    public void onDataReceived(byte[] buffer, String message) {
    }

    @Override
    public void onActionChanged(AScannerAction newAction, AScannerAction oldAction) {
    }

    @Override
    public void onActionSelected(AScannerAction action) {
        // Without a registered service the chosen action is dropped.
        if (currBTService != null)
            currBTService.setScannerAction(action);
    }

    @Override
    public void eventNotification(AEventInfo eventInfo) {
        // The message is hidden before the new event text is set, which starts a new ten-second
        // window.
        hideConnectionMessage();
        updateEventInfoUI(eventInfo);
    }
}
