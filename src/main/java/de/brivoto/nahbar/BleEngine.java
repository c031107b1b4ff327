/*
 * Keeps one Bluetooth LE radio per application context. It advertises the own mood as service data
 * and scans for other devices under the same service UUID. start fetches the advertiser and the
 * scanner, advertises, then scans. Each scan result flows through add into the peers map, and from
 * there into the notification text that statusLine builds. scan doubles as the running flag: start
 * refuses while it is set, stop clears it along with adv and the peers, and onProfileChanged
 * re-advertises only while adv exists.
 */
package de.brivoto.nahbar;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.*;
import android.content.Context;
import android.os.ParcelUuid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.*;

/** Funkmaschine: sendet die eigene Stimmung per Bluetooth LE und zaehlt, wer in der Naehe sendet. */
final class BleEngine {

    /** 16-Bit-Dienstkennung der App. */
    static final ParcelUuid ID = ParcelUuid.fromString("0000fe7a-0000-1000-8000-00805f9b34fb");

    /**
     * Replaced when a different application context asks, so each app context gets a fresh engine.
     */
    private static BleEngine one;
    private final Context app;
    /**
     * Keyed by device address in first-seen order; a device counts once until stop clears the map.
     */
    private final Map<String, Peer> peers = new LinkedHashMap<>();
    private BluetoothLeAdvertiser adv;
    private BluetoothLeScanner scan;
    /**
     * Passed to both start and stop advertising, so both calls must use this same instance.
     */
    private final AdvertiseCallback sent = new AdvertiseCallback() {
    };
    private final ScanCallback seen = new ScanCallback() {
        @Override
        public void onScanResult(int type, ScanResult r) {
            add(r);
        }
    };

    private BleEngine(Context app) {
        this.app = app;
    }

    static synchronized BleEngine get(Context c) {
        if (one == null || one.app != c.getApplicationContext()) one = new BleEngine(c.getApplicationContext());
        return one;
    }

    void start() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        // Already scanning, adapter missing or off, or radio rights missing: start returns
        // quietly, and statusLine then reports which case holds.
        if (scan != null || a == null || !a.isEnabled() || !Perms.ok(app)) return;
        adv = a.getBluetoothLeAdvertiser();
        scan = a.getBluetoothLeScanner();
        advertise();
        scan.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceUuid(ID).build()),
            new ScanSettings.Builder().build(), seen);
    }

    /** Dienstdaten "k,w"; ohne Flags passt das in eine Legacy-Werbung. */
    private void advertise() {
        JSONObject m = Identity.get(app).mood();
        // A mood {k: "party"} with no w gives "party,", since optString yields "" for the missing
        // key.
        String d = m == null ? "" : m.optString("k") + "," + m.optString("w");
        adv.startAdvertising(new AdvertiseSettings.Builder().setConnectable(false).build(),
            new AdvertiseData.Builder().addServiceUuid(ID).addServiceData(ID, d.getBytes(UTF_8)).build(), sent);
    }

    void onProfileChanged() {
        if (adv == null) return;
        // Advertised data is fixed once advertising starts, so a new profile needs a stop and a
        // restart.
        adv.stopAdvertising(sent);
        advertise();
    }

    void stop() {
        if (scan != null) {
            adv.stopAdvertising(sent);
            scan.stopScan(seen);
        }
        // Cleared even when nothing ran, so a later start begins from scratch.
        adv = null;
        scan = null;
        peers.clear();
    }

    private void add(ScanResult r) {
        String id = r.getDevice().getAddress();
        // Later packets from a known address are ignored, so a changed mood from that device is
        // not picked up.
        if (peers.containsKey(id)) return;
        byte[] d = r.getScanRecord() == null ? null : r.getScanRecord().getServiceData(ID);
        // The appended comma guarantees two fields: "party," becomes "party,," and splits with
        // limit -1 to ["party", "", ""]; missing data gives ["", ""].
        String[] kw = ((d == null ? "" : new String(d, UTF_8)) + ",").split(",", -1);
        JSONObject ext = new JSONObject();
        try {
            // The received mood gets a fresh expiry one TTL after first sighting. putOpt leaves
            // "mo" out when clean returns null, and the device still counts.
            ext.putOpt("mo", Mood.clean(new JSONObject().put("k", kw[0]).put("w", kw[1])
                .put("u", System.currentTimeMillis() + Mood.TTL)));
        } catch (JSONException e) {
            // zaehlt ohne Stimmung
        }
        peers.put(id, new Peer(id, ext.toString()));
        Notif.updateService(app, statusLine());
    }

    /** Wer in der Naehe ist, sonst warum der Funk ruht. */
    String statusLine() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        // scan is null whenever the radio is not running; an off adapter is checked first, then
        // missing rights.
        if (scan == null && (a == null || !a.isEnabled())) return L.t("Bluetooth ist aus");
        if (scan == null) return L.t(Perms.ok(app) ? "Funk ruht" : "Funkrecht fehlt");
        StringBuilder em = new StringBuilder();
        // Devices without a usable mood add to the count but contribute no emoji.
        for (Peer p : peers.values()) if (Mood.emoji(p) != null) em.append(Mood.emoji(p));
        return L.t("Sichtbar") + " \u00b7 " + peers.size() + " " + L.t("in der Nähe")
            + (em.length() > 0 ? " " + em : "");
    }
}
