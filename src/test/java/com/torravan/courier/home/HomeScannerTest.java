/*
 * Pairs a Bluetooth scanner on Robolectric's shadow adapter, connects to it through the drawer's
 * Bluetooth option, and writes tracking ids into a socket as if the scanner had read them. Each
 * scan must change the matching job on the server. The outcome is also judged by the tones the app
 * plays, which are recorded through the shadow media player. The first test prepares three jobs
 * with different state actions (pickup, signed pickup, takeover) and scans them in turn, clearing
 * the tones between scans. The second scans an id that matches no job.
 */
package com.torravan.courier.home;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.net.Uri;
import android.widget.ListView;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.bluetoothspp.BluetoothState;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.jobs.actions.JobsModeTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tracking id read by the connected scanner runs the job's pickup, signed
 * pickup or takeover (BtScannerJobsEvent and BarcodeActionMap), each closed with its tone.
 */
public class HomeScannerTest extends JobsModeTest {

    /**
     * A copy-on-write list, because it is filled as the app prepares each tone while the test
     * polls it.
     */
    private final List<DataSource> tones = new CopyOnWriteArrayList<>();
    private BluetoothDevice scanner;

    @Before
    public void pairScanner() {
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("00:AA:BB:CC:DD:01");
        // The remote device is marked bonded and is the adapter's only bonded device, so connect
        // can pick it as the first row.
        scanner = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(scanner).setName("Scanner 1");
        shadowOf(scanner).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(scanner));
        // Replaces the Host's provider: each tone still gets a 300 ms length, and its source is
        // now recorded for the checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            tones.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    @Test
    public void scannedTrackingIdsRunPickupSignedPickupAndTakeover() throws Exception {
        // job-3 gets its tracking id through the dispatcher, while job-24 and job-25 are copies of
        // existing jobs with their own ids, references and state actions.
        dispatcherSets("job-3", "{'trackingId': 'TRK-3003'}");
        // job-24 offers only the signed pickup action in its Assigned state.
        host.backend.putJob(serverJob("job-3").put("id", "job-24").put("quickReference", "Q-1024").put("trackingId", "TRK-3024")
                .put("stateActions", new JSONObject("{'Assigned': [{'Text': 'Signed pick up', 'Key': 'SIGNPICKUP', 'Order': 1, 'availableOffline': true}]}")));
        // job-25 belongs to another driver and offers Take over in its Dispatch state, so the scan
        // must move it to the signed-in courier, u-1.
        host.backend.putJob(serverJob("job-5").put("id", "job-25").put("quickReference", "Q-1025").put("trackingId", "TRK-3025")
                .put("driver", new JSONObject("{'userId': 'u-3', 'firstName': 'Chen', 'lastName': 'Wong'}"))
                .put("stateActions", new JSONObject("{'Dispatch': [{'Text': 'Take over', 'Key': 'TAKEOVER', 'Order': 1}]}")));
        signIn("alex@example.com", "courier1");
        BluetoothSocket link = connect();

        scan(link, "TRK-3003");
        // Pickup moves job-3 to InProcess on the server, and the end tone then closes the scan.
        waitForServerState("job-3", "InProcess");
        host.waitFor("the end tone", () -> tones.contains(tone(R.raw.btscan_end)));

        // Cleared so that the next wait sees only the tones from this scan.
        tones.clear();
        scan(link, "TRK-3024");
        waitForServerState("job-24", "InProcess");
        host.waitFor("the end tone", () -> tones.contains(tone(R.raw.btscan_end)));

        tones.clear();
        scan(link, "TRK-3025");
        host.waitFor("job-25 taken over", () -> "u-1".equals(serverJob("job-25").optJSONObject("driver").optString("userId")));
        host.waitFor("the end tone", () -> tones.contains(tone(R.raw.btscan_end)));
        // Because the tones were cleared before the takeover scan, this check covers only that
        // last scan.
        assertFalse(tones.contains(tone(R.raw.btscan_error)));
    }

    /** A rule the scan rests on: an id that matches no job changes nothing and sounds the error tone. */
    @Test
    public void anUnknownIdIsReportedNotFoundWithTheErrorTone() throws Exception {
        signIn("alex@example.com", "courier1");
        BluetoothSocket link = connect();
        scan(link, "NO-SUCH-ID");
        host.waitFor("the error tone", () -> tones.contains(tone(R.raw.btscan_error)));
        // The first entry of the event engine's history stack carries the not-found text as its
        // state.
        assertEquals(host.app.getString(R.string.job_not_found), JobContextManager.context().getEventEngine().getHistoryStack().get(0).getState());
        // job-3 stays Assigned, showing that the unknown id changed no job.
        assertEquals("Assigned", serverJob("job-3").optString("state"));
    }

    /** Picks the paired scanner from the drawer's Bluetooth option, as the courier does. */
    private BluetoothSocket connect() throws Exception {
        // A step lets the click open the device selector before it is read as the latest dialog.
        host.current().findViewById(R.id.bt_option).performClick();
        host.step();
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView devices = selector.findViewById(R.id.device_list);
        // Row 0 holds the only bonded device.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        host.waitFor("the scanner connected", () -> BTServiceManager.getInstance().getServiceState() == BluetoothState.ConnectionState.STATE_CONNECTED);
        // scan writes to this socket's input stream feeder.
        return scanner.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private void scan(BluetoothSocket link, String id) throws Exception {
        // Each id is sent as ASCII bytes ending in CR LF, forming one scanner line.
        shadowOf(link).getInputStreamFeeder().write((id + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    private DataSource tone(int raw) {
        // Tones are compared as DataSources built from the package's android.resource URI for the
        // raw id, so equal URIs identify the same tone.
        return DataSource.toDataSource(host.app, Uri.parse("android.resource://" + host.app.getPackageName() + "/" + raw));
    }
}
