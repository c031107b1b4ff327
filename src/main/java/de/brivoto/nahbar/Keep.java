/*
 * Stores in the "keep" preferences whether the user switched the service off. MainActivity checks
 * this flag on create and starts the service automatically only while it is false.
 */
package de.brivoto.nahbar;

import android.content.Context;

/** Merkt sich ein "Aus" des Nutzers. */
final class Keep {

    private Keep() {
    }

    static void setStopped(Context c, boolean on) {
        c.getSharedPreferences("keep", 0).edit().putBoolean("aus", on).apply();
    }

    static boolean stopped(Context c) {
        return c.getSharedPreferences("keep", 0).getBoolean("aus", false);
    }
}
