/*
 * Test host that prepares the Robolectric environment as a device would: all rights granted,
 * Bluetooth on and a last known GPS fix. It then starts MainActivity and the service that the
 * activity started. root holds the activity's decor view for later lookups, and texts, find and
 * notice read state back from it.
 */
package de.brivoto.nahbar;

import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.location.*;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

import java.util.*;

/** Der Wirt: Rechte, Bluetooth, Standort, dann MainActivity und der Dienst wie unter Android. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Static so the helper methods and AppTest can search the last launched screen.
     */
    static View root;

    static ServiceController<NearbyService> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT,
            ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Location l = new Location("gps");
        l.setLatitude(52.5163);
        // Only latitude is set; longitude stays at its default.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("gps", l);
        root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // MainActivity's onCreate started the service because no off choice is stored; this builds
        // the service from that very intent.
        return Robolectric.buildService(NearbyService.class, shadowOf(app).getNextStartedService()).create()
            .startCommand(0, 1);
    }

    static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        // Walks depth-first, parents before children, in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static TextView find(View v, String end) {
        // Matching on the end finds labels that are preceded by an emoji, such as a venue chip
        // ending in "Bar"; the first match wins.
        for (TextView t : texts(v, new ArrayList<>())) if (t.getText().toString().endsWith(end)) return t;
        return null;
    }

    static String notice() {
        Notification n = shadowOf(root.getContext().getSystemService(NotificationManager.class)).getNotification(1);
        // Reads notification id 1, the one the service posts, or returns null when none is shown.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void run() {
        // Prints every visible text and the notification text for a manual look.
        launch();
        for (TextView t : texts(root, new ArrayList<>())) System.out.println(t.getText());
        System.out.println("Benachrichtigung: " + notice());
    }
}
