/*
 * Turns the stored text of the profile's ext field into a JSONObject. Null or unparsable input
 * falls back to an empty object, so callers can read and write keys without checks.
 */
package de.brivoto.nahbar;

import org.json.JSONObject;

/** Das Ext-Feld eines Profils. */
final class Extras {

    private Extras() {
    }

    /** Nie null. */
    static JSONObject parse(String ext) {
        try {
            return new JSONObject(ext);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
