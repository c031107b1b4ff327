/*
 * Builds and refreshes the service's ongoing notification, with id 1, on the low-importance
 * "dienst" channel. Tapping it opens MainActivity, and its "Aus" action sends ACTION_STOP to
 * NearbyService. updateService posts only while the service runs and the text has changed.
 * resetService forgets the last text, so the next update is always posted.
 */
package de.brivoto.nahbar;

import android.app.*;
import android.content.Context;
import android.content.Intent;

/** Die dauerhafte Benachrichtigung des Dienstes. */
final class Notif {

    private Notif() {
    }

    /**
     * Shared by all callers; updateService compares against it to skip repeated texts.
     */
    private static String last;

    static Notification service(Context c, String text) {
        // Creating an existing channel again is harmless, so every build may call this.
        c.getSystemService(NotificationManager.class).createNotificationChannel(
            new NotificationChannel("dienst", L.t("Dienst"), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(c, "dienst")
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle(L.t("Nahbar"))
            .setContentText(text)
            .setContentIntent(PendingIntent.getActivity(c, 0, new Intent(c, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE))
            .addAction(new Notification.Action.Builder(null, L.t("Aus"),
                PendingIntent.getService(c, 1, new Intent(c, NearbyService.class)
                    .setAction(NearbyService.ACTION_STOP), PendingIntent.FLAG_IMMUTABLE)).build())
            .build();
    }

    static void resetService() {
        last = null;
    }

    /** Nur solange der Dienst laeuft und nur bei neuem Text. */
    static void updateService(Context c, String text) {
        if (!NearbyService.running || text.equals(last)) return;
        last = text;
        c.getSystemService(NotificationManager.class).notify(1, service(c, text));
    }
}
