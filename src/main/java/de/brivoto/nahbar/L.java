/*
 * Returns every UI string unchanged; all visible texts pass through t.
 */
package de.brivoto.nahbar;

/** Der Ort fuer Uebersetzungen; die App spricht Deutsch. */
final class L {

    private L() {
    }

    static String t(String s) {
        return s;
    }
}
