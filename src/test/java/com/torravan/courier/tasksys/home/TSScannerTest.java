/*
 * Prepares two tasks in host.backend with parcel ids in their custom properties, and gives the
 * second an action that asks for item selection. It then pairs a shadow Bluetooth scanner, signs
 * in, and connects the scanner through the drawer. Each scan writes an id and a newline into the
 * socket's input feeder. The test then waits for the matching fragment or dialog, and for the
 * success tone. The tone check reads, by reflection, the SoundPool held by AudioPlayer's shared
 * instance, and scan clears that pool's played record first so each check sees only its own scan.
 */
package com.torravan.courier.tasksys.home;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.bluetoothspp.BluetoothState;
import com.torravan.common.utility.AudioPlayer;
import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.tasks.actions.dialog.TaskConfirmPackageDialog;
import com.torravan.courier.tasksys.tasks.info.TSTaskInfoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A parcel id read by the connected scanner opens, in the task system, the task it belongs
 * to, or the parcel dialog of its stop when the task's action selects parcels (BTScannerTSEvent),
 * each with the success tone.
 */
@RunWith(RobolectricTestRunner.class)
public class TSScannerTest {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void scannedParcelIdsOpenTheTaskOrItsParcelDialog() throws Exception {
        host = new Host();
        // customProperties becomes a one-entry array holding PKG-2, which ties that parcel id to
        // t-2.
        host.backend.putTask(host.backend.task("t-2").put("customProperties", parcel("PKG-2")));
        // Takes t-4's first action and turns on showItemSelection. The next line makes it t-4's
        // only action, so scanning PKG-4 should lead to the parcel dialog rather than to the task.
        JSONObject sign = host.backend.task("t-4").getJSONArray("actions").getJSONObject(0).put("actionSettings", new JSONObject().put("showItemSelection", true));
        host.backend.putTask(host.backend.task("t-4").put("customProperties", parcel("PKG-4")).put("actions", new JSONArray().put(sign)));
        BluetoothDevice scanner = pairScanner();
        TSHomeActivity home = (TSHomeActivity) host.signIn("bea@example.com", "courier2");
        host.waitFor("the buckets", () -> Host.visibleTexts(home).contains("B-1"));
        BluetoothSocket link = connect(scanner);

        scan(link, "PKG-2");
        host.waitFor("the task opened", () -> shown(home, TSTaskInfoFragment.class) != null);
        assertEquals("t-2", ((TSTaskInfoFragment) shown(home, TSTaskInfoFragment.class)).getTask().id);
        host.waitFor("the success tone", () -> tonePlayed(R.raw.succeeded));

        scan(link, "PKG-4");
        host.waitFor("the parcel dialog", () -> shown(home, TaskConfirmPackageDialog.class) != null);
        host.waitFor("the task closed", () -> shown(home, TSTaskInfoFragment.class) == null);
        host.waitFor("the success tone", () -> tonePlayed(R.raw.succeeded));
    }

    private static JSONArray parcel(String id) throws Exception {
        return new JSONArray().put(new JSONObject().put("type", 50).put("title", "Parcel").put("value", id));
    }

    private BluetoothDevice pairScanner() {
        // Grants the Bluetooth connect and scan permissions to the app under test.
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("00:AA:BB:CC:DD:01");
        BluetoothDevice scanner = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(scanner).setName("Scanner 1");
        shadowOf(scanner).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set holds only this scanner, so connect can pick row 0 of the selector's
        // device list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(scanner));
        return scanner;
    }

    /** Picks the paired scanner from the drawer's Bluetooth option, as the courier does. */
    private BluetoothSocket connect(BluetoothDevice scanner) throws Exception {
        host.current().findViewById(R.id.bt_option).performClick();
        host.step();
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView devices = selector.findViewById(R.id.device_list);
        // Clicks the first row through performItemClick with a row view from the adapter, as a tap
        // on the list would.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        host.waitFor("the scanner connected", () -> BTServiceManager.getInstance().getServiceState() == BluetoothState.ConnectionState.STATE_CONNECTED);
        // scan writes into this socket's input feeder. The random UUID only serves as the service
        // record argument.
        return scanner.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private void scan(BluetoothSocket link, String id) throws Exception {
        soundPool(true);
        // Each id is written as US-ASCII bytes followed by a newline.
        shadowOf(link).getInputStreamFeeder().write((id + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Returns the first fragment of the class that is added and not being removed, so a fragment
     * on its way out counts as closed.
     */
    private static Fragment shown(TSHomeActivity home, Class<? extends Fragment> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && f.isAdded() && !f.isRemoving()) return f;
        return null;
    }

    /** The app's tones go through one SoundPool, which plays the last asked-for sound once loaded. */
    private static boolean tonePlayed(int raw) {
        SoundPool pool = soundPool(false);
        if (pool == null) return false;
        // Reports the sound as loaded on every poll, then asks the shadow whether it was played.
        shadowOf(pool).notifyResourceLoaded(raw, true);
        return shadowOf(pool).wasResourcePlayed(raw);
    }

    /**
     * Reaches AudioPlayer's shared instance and its soundPlayer field by reflection. It returns
     * null while no pool exists, and with clear set it empties the pool's played record before a
     * scan.
     */
    private static SoundPool soundPool(boolean clear) {
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AudioPlayer.class, "sharedInstance"), "soundPlayer");
        if (pool != null && clear) shadowOf(pool).clearPlayed();
        return pool;
    }
}
