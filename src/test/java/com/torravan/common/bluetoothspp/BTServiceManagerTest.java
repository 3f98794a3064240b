/*
 * Drives the scanner link end to end under Robolectric. setUp enables the shadow adapter and
 * registers one bonded device as the scanner, and each test signs in through Host to reach
 * HomeActivity. One test picks that device in the drawer's selector, then feeds bytes into the
 * shadow socket and checks that BTServiceManager hands complete lines to a registered listener.
 * The other stores the device in the keychain first and checks that home reconnects it. Host is
 * closed after each test.
 */
package com.torravan.common.bluetoothspp;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.bluetoothspp.BluetoothState.ConnectionState;
import com.torravan.common.bluetoothspp.ui.BluetoothSelectorDialog;
import com.torravan.common.keychain.KeychainManager;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth barcode scanner link, with Robolectric's Bluetooth shadows as the device. */
@RunWith(RobolectricTestRunner.class)
public class BTServiceManagerTest {

    /**
     * The tests compare this against the address that the keychain and the manager report.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private Host host;
    private BluetoothDevice scanner;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Granted before sign-in, so the Bluetooth code reached from home has both permissions.
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("00:AA:BB:CC:DD:01");
        // Name and bond state set on this shadow device are what the selector and the manager read
        // back.
        scanner = adapter.getRemoteDevice(ADDRESS);
        shadowOf(scanner).setName("Scanner 1");
        shadowOf(scanner).setBondState(BluetoothDevice.BOND_BONDED);
        // It is the only bonded device, so it is row 0 of the selector, the row the first test
        // clicks.
        shadowOf(adapter).setBondedDevices(Collections.singleton(scanner));
        // Every source gets a length of 300 ms and no preparation delay, so the player has media
        // info for whatever it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the scan tones play
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The courier picks the paired scanner in the drawer; each scanned line reaches the manager's listeners. */
    @Test
    public void scannedLinesReachTheListenersOfThePickedScanner() throws Exception {
        // The cast holds only if sign-in lands on the home screen.
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");
        home.findViewById(R.id.bt_option).performClick();
        host.step();
        Dialog selector = ShadowDialog.getLatestDialog();
        assertEquals(BluetoothSelectorDialog.class, selector.getClass());
        ListView devices = selector.findViewById(R.id.device_list);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);

        BTServiceManager manager = BTServiceManager.getInstance();
        // Connecting happens after the click returns, so the test polls until both the manager
        // state and the stored scanner address match.
        host.waitFor("the scanner connected", () -> manager.getServiceState() == ConnectionState.STATE_CONNECTED
                && ADDRESS.equals(KeychainManager.storedBtScannerInfo(host.app).getDeviceAddress()));
        assertEquals("Scanner 1", manager.getOperatingDevice().getDeviceName());

        final List<String> scans = new ArrayList<>();
        // Registered only after the link is up, so only the data fed below is recorded.
        manager.registerBluetoothConnectionListener(new Recorder(scans));
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(UUID.randomUUID()); // the one socket the shadow hands out
        // The data comes in two writes that split the second code: "Q-1004\r\n" ends the first
        // line with CRLF, and "Q-10" plus "05\n" join into "Q-1005", ended by a bare LF. The two
        // asserted entries show that a partial line is held until its end arrives, that the line
        // ending is dropped and that both CRLF and LF end a line.
        shadowOf(socket).getInputStreamFeeder().write("Q-1004\r\nQ-10".getBytes(StandardCharsets.US_ASCII));
        shadowOf(socket).getInputStreamFeeder().write("05\n".getBytes(StandardCharsets.US_ASCII));
        host.waitFor("two scans", () -> scans.size() == 2);
        assertEquals("Q-1004", scans.get(0));
        assertEquals("Q-1005", scans.get(1));
    }

    /** The scanner of an earlier session (kept in the keychain) is connected again, unasked, when the home screen opens. */
    @Test
    public void scannerOfTheLastSessionIsReconnectedOnHome() {
        // Stored before sign-in, so the scanner is already in the keychain when home starts.
        KeychainManager.storeBtScannerInfo(host.app, new BTDeviceInfo("Scanner 1", ADDRESS));
        HomeActivity home = (HomeActivity) host.signIn("alex@example.com", "courier1");

        TextView status = home.findViewById(R.id.bluetooth_status);
        // The drawer status is the device name, a newline and the connected string; contentEquals
        // compares it against the CharSequence the TextView holds.
        host.waitFor("the scanner connected", () -> ("Scanner 1\n" + home.getString(R.string.connected)).contentEquals(status.getText()));
        assertEquals(ConnectionState.STATE_CONNECTED, BTServiceManager.getInstance().getServiceState());
        assertEquals(ADDRESS, BTServiceManager.getInstance().getOperatingDevice().getDeviceAddress());
    }

    /**
     * Keeps only the message argument of onDataReceived; the connection callbacks stay empty
     * because the test reads the connection state from the manager.
     */
    private static class Recorder implements BTServiceManager.BTServiceConnectionListener {
        private final List<String> scans;

        Recorder(List<String> scans) {
            this.scans = scans;
        }

        @Override
        public void onDataReceived(byte[] data, String message) {
            scans.add(message);
        }

        @Override
        public void onDeviceConnecting(String name, String address) {
        }

        @Override
        public void onDeviceConnected(String name, String address) {
        }

        @Override
        public void onDeviceDisconnected(String deviceName, String reason) {
        }

        @Override
        public void onDeviceConnectionFailed(String deviceName, String reason) {
        }
    }
}
