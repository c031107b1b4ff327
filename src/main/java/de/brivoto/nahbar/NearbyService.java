package de.brivoto.nahbar;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import static android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
import static android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
import static android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING;

/**
 * Dauerbetrieb im Hintergrund als Vordergrunddienst mit dauerhafter Benachrichtigung.
 */
public class NearbyService extends Service {

    static final String ACTION_STOP = "de.brivoto.nahbar.STOP";

    /** Zeigt, ob die Funkmaschine tatsaechlich laeuft. Greifbar ohne Bindung. */
    static volatile boolean running;

    static void start(Context c) {
        // Ein ausdruecklicher Neustart hebt fruehere "Aus" Entscheidungen auf.
        Keep.setStopped(c, false);
        try {
            c.startForegroundService(new Intent(c, NearbyService.class));
        } catch (RuntimeException e) {
            // Ein abgelehnter Start darf hier keine Ausnahme weiterreichen.
            Log.w("Rangr", "Dienst nicht gestartet", e);
        }
    }

    static void stop(Context c) {
        // Unlike start, this does not touch Keep's stopped flag.
        c.stopService(new Intent(c, NearbyService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request returns NOT_STICKY so the system does not recreate the service.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Vordergrund zuerst anmelden, die Funkmaschine startet danach.
        // Scheitert das, nicht abstuerzen, sondern sauber wieder schliessen.
        try {
            Notification n = Notif.service(this, L.t("Startet …"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startTyped(n);
            else startForeground(1, n);
        } catch (RuntimeException e) {
            Log.w("Rangr", "startForeground", e);
            stopSelf();
            return START_NOT_STICKY;
        }
        // This is set only after the foreground start succeeded. A failed start leaves it
        // unchanged.
        running = true;

        Notif.resetService();
        BleEngine e = BleEngine.get(this);
        e.start();
        NetEngine.get(this).start();
        Notif.updateService(this, e.statusLine());
        return START_STICKY;   // Nach Systemabbau wieder einsetzen.
    }

    @Override
    public void onDestroy() {
        running = false;
        BleEngine.get(this).stop();
        NetEngine.get(this).stop();
        super.onDestroy();
    }

    /** Typ je nach vorhandenem Recht eintragen, sonst lehnt Android den Start ab. */
    private void startTyped(Notification n) {
        int t = Perms.ok(this) ? FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE : 0;   // nur mit Funkrecht
        if (Perms.location(this) && Identity.get(this).online()) t |= FOREGROUND_SERVICE_TYPE_LOCATION;
        if (Identity.get(this).online()) t |= FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING;
        // With neither the radio right nor online mode, connectedDevice is still requested.
        if (t == 0) t = FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
        try {
            startForeground(1, n, t);
        } catch (RuntimeException e) {
            Log.w("Rangr", "startForeground mit Typ " + t, e);
            // For example, 0x218 is retried as 0x210. If the retry throws, the exception reaches
            // the catch in onStartCommand, which stops the service.
            int fallback = t & ~FOREGROUND_SERVICE_TYPE_LOCATION;   // location entfernen und erneut versuchen
            startForeground(1, n, fallback != 0 ? fallback : FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers read running instead.
        return null;
    }
}
