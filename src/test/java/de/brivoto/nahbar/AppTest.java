/*
 * Robolectric tests that drive the real screen and service through Start.launch. They then check
 * the stored profile, the advertised service data, the notification text and uploads to a local
 * HTTP server. Views are found by text suffix in the shared root. Clicks idle the main looper so
 * posted work finishes before the asserts run.
 */
package de.brivoto.nahbar;

import static android.Manifest.permission.*;
import static de.brivoto.nahbar.Start.*;
import static java.nio.charset.StandardCharsets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    final Identity id = Identity.get(app);
    /**
     * Taken once per test; expiry checks compare against it with a tolerance.
     */
    final long now = System.currentTimeMillis();

    JSONObject mo(String k, String w, long in) throws Exception {
        return new JSONObject().put("k", k).put("w", w).put("u", now + in);
    }

    static void click(View v) {
        v.performClick();
        // Runs posted main-thread work so the effects of the click are visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String sent() {
        // Reads the service data of the last advertisement as UTF-8, which is the "k,w" text.
        return new String(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
            .getLastAdvertisingData().getServiceData().get(BleEngine.ID), UTF_8);
    }

    @Test
    public void pickSavesForADayAndSendsCancelKeeps() {
        launch();
        // The first round picks and saves a mood. The second picks another mood and cancels, which
        // must leave the first in place.
        for (String[] p : new String[][]{{"Party", "Erst kennenlernen", "Speichern"}, {"Müde", "Abbrechen"}}) {
            click(find(root, "Stimmung wählen"));
            View d = ShadowAlertDialog.getLatestDialog().getWindow().getDecorView();
            // Each label is clicked through its parent view; afterwards the last label is clicked
            // once more directly.
            for (String s : p) click((View) find(d, s).getParent());
            click(find(d, p[p.length - 1]));
        }
        assertNotNull(find(root, "\uD83E\uDD73 Party \u00b7 \u2615 Erst kennenlernen"));
        // Expiry is set one TTL after the pick, allowing 5 s of drift.
        assertEquals(now + Mood.TTL, id.mood().optLong("u"), 5000);
        // "Erst kennenlernen" is advertised as w "langsam".
        assertEquals("party,langsam", sent());
    }

    @Test
    public void moodIsCleanedAndShownUntilExpiry() throws Exception {
        assertNull(Mood.clean(new JSONObject().put("k", "party")));
        assertNull(Mood.clean(mo("party", "", -1)));
        // An expiry two hours beyond TTL from now is rejected as well.
        assertNull(Mood.clean(mo("party", "", Mood.TTL + 7_200_000)));
        // An unknown k is dropped while a valid w and u survive.
        assertEquals("{\"u\":" + (now + 9999) + ",\"w\":\"langsam\"}", Mood.clean(mo("B4d", "langsam", 9999)) + "");
        // An unknown k still yields the label of w as display text.
        assertEquals("\u2615 Erst kennenlernen", Mood.of(mo("gibtsnicht", "langsam", 9999))[1]);
        assertNull(Mood.of(mo("party", "", -1)));
    }

    @Test
    public void meetUpNeedsPlaceAndTimeThenIsStoredAndShown() throws Exception {
        launch();
        click(find(root, "Bar"));
        click(find(root, "Treffen speichern"));
        // A venue alone saves nothing.
        assertFalse(id.ext().has("tr"));
        List<TextView> all = texts(root, new ArrayList<>());
        // The first TextView after the "Wann?" label is the first time slot, since the row is
        // added right after that label.
        TextView first = all.get(all.indexOf(find(root, "Wann?")) + 1);
        click(first);
        click(find(root, "Treffen speichern"));
        JSONObject tr = id.ext().getJSONObject("tr");
        assertEquals("bar", tr.getString("v"));
        assertEquals(tr.getLong("t") + MeetPane.SPAN, tr.getLong("u"));
        // The fake fix at 52.5163 is stored rounded to two decimals.
        assertEquals(52.52, tr.getDouble("la"), 0);
        assertNotNull(find(root, "Bar \u00b7 " + first.getText() + " \uD83D\uDCCD"));
    }

    @Test
    public void serviceRunsAndStopsFromNotificationAndMain() {
        ServiceController<NearbyService> sc = launch();
        assertEquals("Sichtbar \u00b7 0 in der Nähe", notice());
        // Sends the saved intent of the notification's "Aus" action to the service, then destroys
        // the service.
        sc.withIntent(shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
            .getNotification(1).actions[0].actionIntent).getSavedIntent()).startCommand(0, 2).destroy();
        assertNull(notice());
        // The radio has stopped while Bluetooth and rights are still fine, so the status reads
        // "Funk ruht".
        assertEquals("Funk ruht", BleEngine.get(app).statusLine());
        click(find(root, "Aus"));
        assertNotNull(shadowOf(app).getNextStoppedService());
        // After "Aus", a fresh screen must not start the service again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    int type() {
        // Runs a whole create, start and destroy cycle and reads the foreground type the service
        // chose.
        return Robolectric.buildService(NearbyService.class).create().startCommand(0, 1).destroy().get()
            .getForegroundServiceType();
    }

    @Test
    public void foregroundTypeFollowsRightsAndOnline() {
        id.setOnline(true);
        // Each step adds rights, switches Bluetooth on or turns online off, then checks the
        // resulting foreground type and status line.
        assertEquals(0x200, type());
        assertEquals("Bluetooth ist aus", BleEngine.get(app).statusLine());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        assertEquals(0x208, type());
        assertEquals("Funkrecht fehlt", BleEngine.get(app).statusLine());
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT);
        id.setOnline(false);
        assertEquals(16, type());
    }

    @Test
    public void radioSendsMoodAndCountsEachDeviceOnce() {
        id.setMood("party", null, now + Mood.TTL);
        launch();
        assertEquals("party,", sent());
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        // The first character picks the device address suffix and the rest is carried as service
        // data. Device 1 sends twice, so its second mood is ignored.
        for (String f : new String[]{"1party,", "1muede,", "2!!"}) {
            byte[] r = ("\3\3\u007a\u00fe" + (char) (2 + f.length()) + "\26\u007a\u00fe" + f.substring(1))
                .getBytes(ISO_8859_1);
            shadowOf(a.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanResult(1,
                new ScanResult(a.getRemoteDevice("00:11:22:33:44:0" + f.charAt(0)), ScanRecord.parseFromBytes(r), 0, 0));
        }
        // Two devices are counted, but only the party mood yields an emoji; "!!" contributes none.
        assertEquals("Sichtbar \u00b7 2 in der Nähe \uD83E\uDD73", notice());
    }

    @Test
    public void onlineUploadsProfileWithPlaceAndAgainOnKick() throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back for the server setting.
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/profile", x -> {
            got.add(new String(x.getRequestBody().readAllBytes(), UTF_8));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        srv.start();
        app.getSharedPreferences("profil", 0).edit().putString("server", "http://127.0.0.1:"
            + srv.getAddress().getPort()).commit();
        launch();
        // Checking Online while the service runs starts NetEngine, whose first round uploads at
        // once.
        click(find(root, "Online"));
        // Waits up to 20 s because the upload runs on its own thread.
        JSONObject b = new JSONObject(got.poll(20, TimeUnit.SECONDS));
        assertEquals(id.id(), b.getString("id"));
        assertEquals(52.52, b.getDouble("la"), 0);
        id.setMood("chill", null, now + Mood.TTL);
        NetEngine.get(app).kick();
        // The upload triggered by kick carries the mood set just before it.
        assertTrue(got.poll(20, TimeUnit.SECONDS).contains("\"k\":\"chill\""));
        // Stops the upload thread so it cannot outlive the test.
        NetEngine.get(app).stop();
        srv.stop(0);
    }
}
