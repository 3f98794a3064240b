/*
 * Builds its own Bluetooth setup inside the test: an enabled shadow adapter, one bonded scanner
 * and one unbonded nearby device. It then signs in and opens the selector from home. The nearby
 * device only arrives through an ACTION_FOUND broadcast, and each check after the click polls with
 * waitFor, since the list, the connection and the drawer update later.
 */
package com.torravan.common.bluetoothspp.ui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.bluetoothspp.BluetoothState;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's Bluetooth option opens the selector with the paired scanner
 * and what discovery finds; choosing the scanner connects it through BluetoothService, after which
 * the selector closes, the drawer shows the link and the scanner is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSelectorDialogTest {

    /**
     * Created inside the test rather than in setup, so tearDown closes it only if it exists.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void choosingThePairedScannerConnectsItAndClosesTheSelector() throws Exception {
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("00:AA:BB:CC:DD:01");
        BluetoothDevice paired = device(adapter, "00:11:22:AA:BB:CC", "Scanner 1", BluetoothDevice.BOND_BONDED);
        // With BOND_NONE it is left out of the bonded set, so it can only show up through
        // discovery.
        BluetoothDevice nearby = device(adapter, "00:11:22:AA:BB:DD", "Scanner 2", BluetoothDevice.BOND_NONE);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        HomeActivity home = (HomeActivity) host.signIn("chen@example.com", "driver3");

        home.findViewById(R.id.bt_option).performClick();
        host.step();
        Dialog selector = ShadowDialog.getLatestDialog();
        assertTrue(selector instanceof BluetoothSelectorDialog && selector.isShowing());
        // Opening the selector has started discovery; the check after connecting shows it has
        // stopped.
        assertTrue(adapter.isDiscovering());
        // Hands the device to the app the way discovery reports one, as the EXTRA_DEVICE of an
        // ACTION_FOUND broadcast.
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nearby));
        host.step();
        ListView devices = selector.findViewById(R.id.device_list);
        // Two rows means the bonded scanner plus the discovered device.
        host.waitFor("both devices listed", () -> devices.getCount() == 2);
        List<String> rows = new ArrayList<>();
        // collect gathers the row's texts in order, so row 0 must show the name followed by the
        // paired label.
        Host.collect(devices.getAdapter().getView(0, null, devices), rows);
        assertEquals("[Scanner 1, " + host.app.getString(R.string.paired) + "]", rows.toString());

        // Clicking row 0 picks the bonded scanner, not the discovered device.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        host.waitFor("the scanner connected", () -> BTServiceManager.getInstance().getServiceState() == BluetoothState.ConnectionState.STATE_CONNECTED);
        host.waitFor("the selector closed", () -> !selector.isShowing());
        // Discovery has been cancelled by the time the selector is closed.
        assertFalse(adapter.isDiscovering());
        TextView status = (TextView) home.findViewById(R.id.bluetooth_status);
        host.waitFor("the drawer's status", () -> ("Scanner 1\n" + host.app.getString(R.string.connected)).contentEquals(status.getText()));
        // The chosen scanner's address is stored in the keychain once the link is up.
        assertEquals("00:11:22:AA:BB:CC", KeychainManager.storedBtScannerInfo(host.app).getDeviceAddress());
    }

    /**
     * Gets the shadow device for an address and sets the name and bond state that the selector's
     * rows and the bonded set depend on.
     */
    private static BluetoothDevice device(BluetoothAdapter adapter, String address, String name, int bond) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(bond);
        return d;
    }
}
