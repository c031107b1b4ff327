/*
 * Holds the own profile in the "profil" preferences: a lazily created id, the ext JSON with mood
 * "mo" and meeting "tr", the online flag and the server base. Writers read ext, change one key and
 * store the whole text back, so the other keys survive.
 */
package de.brivoto.nahbar;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** Das eigene Profil in den SharedPreferences, eine Instanz je App. */
final class Identity {

    private static Identity one;
    private final Context app;
    private final SharedPreferences sp;

    private Identity(Context app) {
        this.app = app;
        sp = app.getSharedPreferences("profil", 0);
    }

    static synchronized Identity get(Context c) {
        if (one == null || one.app != c.getApplicationContext()) one = new Identity(c.getApplicationContext());
        return one;
    }

    synchronized String id() {
        // commit rather than apply puts the id on disk before getString reads it. synchronized
        // keeps two first calls from storing two different ids.
        if (!sp.contains("id")) sp.edit().putString("id", UUID.randomUUID().toString()).commit();
        return sp.getString("id", null);
    }

    JSONObject ext() {
        return Extras.parse(sp.getString("ext", null));
    }

    void put(String key, JSONObject v) throws JSONException {
        // Replaces only this key; the other keys already in ext are kept.
        sp.edit().putString("ext", ext().put(key, v).toString()).apply();
    }

    JSONObject mood() {
        // Returns null when "mo" is missing or clean rejects it, for example once u has passed.
        return Mood.clean(ext().optJSONObject("mo"));
    }

    void setMood(String k, String w, long u) {
        try {
            // putOpt drops a null k or w, so setMood("party", null, u) stores only k and u.
            put("mo", new JSONObject().putOpt("k", k).putOpt("w", w).put("u", u));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    boolean online() {
        return sp.getBoolean("online", false);
    }

    void setOnline(boolean on) {
        sp.edit().putBoolean("online", on).apply();
    }

    String server() {
        return sp.getString("server", "http://localhost:8808");
    }
}
