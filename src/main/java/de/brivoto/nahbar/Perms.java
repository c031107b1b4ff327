/*
 * Checks and requests runtime rights and reads a coarse position. ok gates the radio, and location
 * gates reading the position. where and addPlace together attach a rounded fix to outgoing JSON.
 */
package de.brivoto.nahbar;

import static android.Manifest.permission.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** Laufzeitrechte fuer Funk, Standort und Benachrichtigung. */
final class Perms {

    private Perms() {
    }

    static boolean ok(Context c) {
        // Below Android 12 the three Bluetooth rights are not runtime rights, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
            || has(c, BLUETOOTH_SCAN) && has(c, BLUETOOTH_ADVERTISE) && has(c, BLUETOOTH_CONNECT);
    }

    static boolean location(Context c) {
        return has(c, ACCESS_FINE_LOCATION) || has(c, ACCESS_COARSE_LOCATION);
    }

    static void ask(Activity a) {
        a.requestPermissions(new String[]{BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT,
            ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS}, 1);
    }

    /** null ohne Recht oder Fix. */
    static Location where(Context c) {
        LocationManager m = c.getSystemService(LocationManager.class);
        Location l = null;
        // Takes the first enabled provider with a cached fix; once one is found, later providers
        // are skipped.
        if (location(c)) for (String p : m.getProviders(true)) if (l == null) l = m.getLastKnownLocation(p);
        return l;
    }

    static void addPlace(JSONObject o, Location l) throws JSONException {
        // Rounds to two decimals: 52.5163 becomes round(5251.63) / 100 = 52.52.
        if (l != null) o.put("la", Math.round(l.getLatitude() * 100) / 100.0)
            .put("lo", Math.round(l.getLongitude() * 100) / 100.0);
    }

    private static boolean has(Context c, String p) {
        return c.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }
}
