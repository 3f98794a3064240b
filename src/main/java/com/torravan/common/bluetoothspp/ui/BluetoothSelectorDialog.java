/*
 * Full-screen dialog that lists bonded Bluetooth devices plus unbonded ones found by discovery,
 * and passes the address of the tapped row to a listener. Showing it pauses the service manager's
 * auto-connect and subscribes to its connectivity and connection callbacks; dismiss undoes both
 * and unregisters the discovery receiver. The connection callbacks maintain btAddressInProcess,
 * and each row compares its address with it to show connecting or connected state before falling
 * back to bond state. Views, adapter and receiver are built in onCreate, which super.show()
 * triggers on first display, so they exist before any callback arrives.
 */
package com.torravan.common.bluetoothspp.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravan.common.R;
import com.torravan.common.bluetoothspp.BTDeviceInfo;
import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.bluetoothspp.BluetoothState;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothSelectorDialog extends Dialog implements BTServiceManager.BTConnectivityListener, BTServiceManager.BTServiceConnectionListener {
    private static final String TAG = "ash_bt";

    private BluetoothAdapter mBtAdapter;
    private BluetoothDialogAdapter mPairedDevicesArrayAdapter;
    private BroadcastReceiver mReceiver;
    private Context context;
    private TextView title;
    private ProgressBar scanProgress;
    private Button scanButton, backButton;
    private ListView pairedListView;
    private BluetoothSelectorDialogListener listener;
    /**
     * Address of the device the service manager is connecting to or is connected with. It is null
     * when there is none, and getConnectionString compares each row against it.
     */
    private String btAddressInProcess;

    public BluetoothSelectorDialog(Context context, BluetoothSelectorDialogListener listener) {
        // The translucent, title-less theme leaves only the inflated layout visible.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_device_list);
        getWindow().getAttributes().windowAnimations = R.style.Slide_Up_Down_Anim;
        setupUIComponents();
        // initializeListener creates mReceiver, and initializeOtherComponents then registers it,
        // so this order must stay.
        initializeListener();
        initializeOtherComponents();
    }

    @Override
    public void show() {
        super.show();
        BTServiceManager btSerivceManager = BTServiceManager.getInstance(context);
        // Auto-connect stays paused while the user chooses a device and resumes in dismiss.
        btSerivceManager.pauseAutoConnect(this);

        btSerivceManager.registerBluetoothConnectivityListener(this, true);
        btSerivceManager.registerBluetoothConnectionListener(this);
        // If the manager already has a device in operation, its address is remembered so that row
        // shows connection state, and no scan starts. Otherwise discovery begins at once.
        BTDeviceInfo btDeviceInfo = btSerivceManager.getOperatingDevice();
        if (btDeviceInfo != null)
            btAddressInProcess = btDeviceInfo.getDeviceAddress();
        else
            doDiscovery();
    }

    @Override
    public void dismiss() {
        // Teardown mirrors show: cancel any scan, unregister the receiver from
        // initializeOtherComponents, remove both manager listeners, then resume auto-connect.
        super.dismiss();
        stopDiscovery();
        context.unregisterReceiver(mReceiver);
        BTServiceManager btSerivceManager = BTServiceManager.getInstance(context);
        btSerivceManager.removeBluetoothConnectivityListener(this);
        btSerivceManager.removeBluetoothConnectionListener(this);
        btSerivceManager.resumeAutoConnect(this);
    }

    /**
     * true hides the scan button, shows the progress bar and the scanning title; false reverses
     * all three. The work is posted to the button's queue so that broadcast and manager callbacks
     * can call it and the views still change on the UI thread.
     */
    private void enableDisableScanUI(final boolean show) {
        scanButton.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    scanButton.setVisibility(View.INVISIBLE);
                    scanProgress.setVisibility(View.VISIBLE);
                    title.setText(context.getString(R.string.scanning_device));
                } else {
                    scanButton.setVisibility(View.VISIBLE);
                    scanProgress.setVisibility(View.INVISIBLE);
                    title.setText(context.getString(R.string.select_device));
                }
            }
        });
    }


    private void setupUIComponents() {
        scanButton = (Button) findViewById(R.id.done);
        backButton = (Button) findViewById(R.id.cancel);
        title = (TextView) findViewById(R.id.title);
        scanProgress = (ProgressBar) findViewById(R.id.scan_progress);
        pairedListView = (ListView) findViewById(R.id.device_list);
        // The layout's done button is relabelled and used as the scan trigger.
        scanButton.setText(context.getString(R.string.scan));
        backButton.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        // Starts idle; the discovery-started broadcast switches to scanning mode.
        enableDisableScanUI(false);
    }

    private void initializeListener() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cancels any running scan before handing the tapped address to the listener. The
                // dialog stays open until a connection succeeds.
                stopDiscovery();
                if (listener != null)
                    listener.onDeviceSelceted(mPairedDevicesArrayAdapter.getItem(position).getAddress());
            }
        });

        // Discovery broadcasts drive the scan UI and feed found devices into the list.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    enableDisableScanUI(true);
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only unbonded devices are added here, because bonded ones were already
                    // loaded from getBondedDevices.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        mPairedDevicesArrayAdapter.add(device);
                        Log.d(TAG, "Device Found =>" + device.getName() + "-" + device.getAddress());
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    enableDisableScanUI(false);
                }
            }
        };
    }

    private void initializeOtherComponents() {
        // Subscribes to the three discovery broadcasts that the receiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mReceiver, filter);

        // One adapter holds both paired and newly discovered devices
        mPairedDevicesArrayAdapter = new BluetoothDialogAdapter(context);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // Bonded devices appear first, in the set's iteration order; devices found later by
        // discovery follow them.
        for (BluetoothDevice pairedDevice : pairedDevices) {
            mPairedDevicesArrayAdapter.add(pairedDevice);
        }

        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
    }

    /**
     * Reports the local adapter's discovery state. It depends on mBtAdapter, which is set only in
     * onCreate.
     */
    public boolean isDiscovering() {
        return mBtAdapter.isDiscovering();
    }

    /**
     * Starts discovery only when none is running. The scanning UI is switched by the
     * ACTION_DISCOVERY_STARTED broadcast, not here.
     */
    private void doDiscovery() {
        Log.d(TAG, "doDiscovery()");
        if (!mBtAdapter.isDiscovering()) {
            mBtAdapter.startDiscovery();
        }

    }

    /**
     * Cancels only an active scan; ACTION_DISCOVERY_FINISHED then restores the idle UI.
     */
    private void stopDiscovery() {
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
    }

    /**
     * Holds devices in insertion order, with a parallel list of addresses used to reject repeats.
     */
    private class BluetoothDialogAdapter extends BaseAdapter {

        private ArrayList<BluetoothDevice> deviceList = new ArrayList<>();
        private ArrayList<String> deviceAddress = new ArrayList<>();
        /**
         * Main-looper handler, so notifyDataSetChanged runs on the UI thread wherever add is
         * called from.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * The argument is not stored; getView inflates with the enclosing dialog's context.
         */
        public BluetoothDialogAdapter(Context context) {

        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public BluetoothDevice getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, because the rows have no other stable key.
            return position;
        }

        /**
         * Adds the device to the list unless its address is already present
         *
         * @param device the device to add
         */
        public void add(BluetoothDevice device) {
            // Example: adding the same address twice leaves one row with the first device object.
            if (!deviceAddress.contains(device.getAddress())) {
                deviceAddress.add(device.getAddress());
                deviceList.add(device);
            }
            // A refresh is posted even when the address was a repeat and nothing changed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates a two-line row only
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_list_item_2,
                        parent, false);
            }

            BluetoothDevice device = getItem(position);
            TextView title = (TextView) convertView.findViewById(android.R.id.text1);
            TextView info = (TextView) convertView.findViewById(android.R.id.text2);

            title.setTextColor(Color.BLACK);
            info.setTextColor(Color.BLACK);

            String deviceName = device.getName();

            // Devices with no name or an empty name are titled by their address.
            if (deviceName == null || deviceName.isEmpty())
                deviceName = device.getAddress();

            title.setText(deviceName);
            // Connection state takes precedence. Rows other than the in-process device, or that
            // device in any other service state, show pairing, paired or an empty line.
            String connMessage = getConnectionString(device);
            if (connMessage == null)
                connMessage = getBondString(device);

            info.setText(connMessage);

            convertView.setBackgroundColor(Color.WHITE);

            return convertView;
        }
    }

    /**
     * Returns text only for the row whose address equals btAddressInProcess, and only in the
     * CONNECTING or CONNECTED service states. Every other case gives null, which makes getView
     * fall back to bond text.
     */
    private String getConnectionString(BluetoothDevice device) {
        String message = null;
        if (device.getAddress().equals(btAddressInProcess)) {
            BTServiceManager btSerivceManager = BTServiceManager.getInstance(context);
            BluetoothState.ConnectionState state = btSerivceManager.getServiceState();
            switch (state) {
                case STATE_CONNECTING:
                    message = context.getString(R.string.connecting);
                    break;
                case STATE_CONNECTED:
                    message = context.getString(R.string.connected);
                    break;
            }
        }
        return message;

    }

    /**
     * BOND_BONDING gives the pairing text and BOND_BONDED the paired text. BOND_NONE or any other
     * value gives an empty string, which leaves the second line blank.
     */
    public String getBondString(BluetoothDevice bluetoothDevice) {
        String message = "";
        switch (bluetoothDevice.getBondState()) {
            case BluetoothDevice.BOND_BONDING:
                message = context.getString(R.string.pairing);
                break;
            case BluetoothDevice.BOND_BONDED:
                message = context.getString(R.string.paired);
                break;
        }

        return message;
    }


    /**
     * Receives the tapped row's address; the dialog itself starts no connection.
     */
    public interface BluetoothSelectorDialogListener {
        public void onDeviceSelceted(String deviceAddress);
    }


    @Override
    public void onDataReceived(byte[] data, String message) {

    }

    @Override
    public void onDeviceConnected(String deviceName, String deviceAddress) {
        // Once a connection succeeds, clicking back runs onBackPressed. Dialog's default back
        // handling cancels the dialog, which runs the teardown in dismiss.
        btAddressInProcess = deviceAddress;
        backButton.performClick();
    }

    @Override
    public void onDeviceDisconnected(String deviceName, String reason) {
        // Clearing the address and refreshing makes that row drop its connection label and show
        // bond state again.
        btAddressInProcess = null;
        mPairedDevicesArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceConnectionFailed(String deviceName, String reason) {
        // A failed attempt is handled like a disconnect: no device in process, so rows show bond
        // text.
        btAddressInProcess = null;
        mPairedDevicesArrayAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDeviceConnecting(String deviceName, String deviceAddress) {
        // Marks the device in process so that its row shows the connecting label on refresh.
        btAddressInProcess = deviceAddress;
        mPairedDevicesArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBluetoothTurnedOff(String message) {
        // The list is hidden rather than cleared, so its rows come back unchanged when Bluetooth
        // is turned on.
        pairedListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBluetoothTurnedOn() {
        pairedListView.setVisibility(View.VISIBLE);

    }


}
