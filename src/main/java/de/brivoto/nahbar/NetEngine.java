/*
 * Uploads the own profile to the configured server from a background HandlerThread. It uploads
 * once right after start, then every EVERY milliseconds, and also on demand through kick. h is
 * both the work queue and the running flag. start does nothing while h is set or while online is
 * off. stop quits the looper and clears h, so a later start creates a new thread.
 */
package de.brivoto.nahbar;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.os.*;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.*;

/** Online-Maschine: laedt das eigene Profil zum Profilserver hoch, solange online. */
final class NetEngine {

    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms between rounds.
     */
    static final long EVERY = 5 * 60 * 1000L;

    private static NetEngine one;
    private final Context app;
    private Handler h;

    private NetEngine(Context app) {
        this.app = app;
    }

    static synchronized NetEngine get(Context c) {
        if (one == null || one.app != c.getApplicationContext()) one = new NetEngine(c.getApplicationContext());
        return one;
    }

    void start() {
        if (h != null || !Identity.get(app).online()) return;
        HandlerThread t = new HandlerThread("Rangr");
        t.start();
        // The loop reposts on its own handler. Once stop quits that looper, the repost is dropped
        // and the loop ends, even if a new thread has started since.
        Handler mine = h = new Handler(t.getLooper());
        mine.post(new Runnable() {
            @Override
            public void run() {
                upload();
                mine.postDelayed(this, EVERY);
            }
        });
    }

    void kick() {
        // Runs on the same thread as the timed loop, so uploads never overlap.
        if (h != null) h.post(this::upload);
    }

    void stop() {
        if (h != null) h.getLooper().quitSafely();
        h = null;
    }

    /** Ein Fehler wird geloggt, die naechste Runde versucht es neu. */
    private void upload() {
        Identity id = Identity.get(app);
        try {
            // The body is {id, ext}, plus la and lo when a location fix is available.
            JSONObject b = new JSONObject().put("id", id.id()).put("ext", id.ext());
            Perms.addPlace(b, Perms.where(app));
            HttpURLConnection c = (HttpURLConnection) new URL(id.server() + "/profile").openConnection();
            // Requesting output turns the request into a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(b.toString().getBytes(UTF_8));
            }
            // Any status other than 200 is only logged; nothing retries before the next round.
            if (c.getResponseCode() != 200) Log.w("Rangr", "Upload: " + c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            Log.w("Rangr", "Upload", e);
        }
    }
}
