/*
 * Lets the user set a short-lived mood and wish for their own profile, and turns a stored mood
 * into display text. Both lists hold rows of code, emoji and label. clean checks an incoming
 * object with keys k, w and u before it is kept. of and its wrappers turn a stored object into
 * emoji and label strings. pick builds a dialog with two tap grids that share one two-slot
 * selection array, and only the Save button writes it, with expiry now plus TTL.
 */
package de.brivoto.nahbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Kleine Stimmungs- und Absicht-Karte fuers eigene Profil.
 *
 * Eine Karte darf fuer 24 Stunden erscheinen und verschwindet dann von selbst.
 */
final class Mood {

    /**
     * Only static members; no instances are made.
     */
    private Mood() {
    }

    /** Ein Tag in Millisekunden. */
    static final long TTL = 24L * 3600 * 1000;

    /** {code, emoji, label}. */
    static final String[][] LIST = {
        {"froh", "\uD83D\uDE0A", "Gut drauf"},
        {"verliebt", "\uD83E\uDD70", "Verliebt"},
        {"chill", "\uD83D\uDE0C", "Entspannt"},
        {"party", "\uD83E\uDD73", "Party"},
        {"fest", "\uD83C\uDF84", "Festtagsstimmung"},
        {"flirt", "\uD83D\uDE0F", "Flirty"},
        {"abenteuer", "\uD83E\uDD29", "Abenteuerlust"},
        {"unterwegs", "\uD83D\uDEB6", "Unterwegs"},
        {"muede", "\uD83D\uDE34", "Müde"},
        {"denk", "\uD83E\uDD14", "Nachdenklich"},
        {"traurig", "\uD83D\uDE14", "Traurig"},
        {"deprimiert", "\uD83D\uDE1E", "Deprimiert"},
        {"stress", "\uD83D\uDE24", "Gestresst"},
        {"krank", "\uD83E\uDD12", "Krank"},
        {"hunger", "\uD83D\uDE0B", "Hungrig"},
    };
    /** {code, emoji, label} fuer Wuensche. */
    static final String[][] WISH = {
        {"aubergine", "\uD83C\uDF46", "Ich bin Top"},
        {"pfirsich", "\uD83C\uDF51", "Ich bin Bottom"},
        {"horny", "\uD83D\uDD25", "Ich bin horny"},
        {"tropfen", "\uD83D\uDCA6", "Ich will Sex"},
        {"nonudes", "\uD83D\uDE45", "Keine Nudes, bitte"},
        {"langsam", "\u2615", "Erst kennenlernen"},
    };

    /* ---------- Entpacken ---------- */

    /** Prueft eine Stimmung und baut eine bereinigte Kopie. null heisst: keine gueltige Stimmung. */
    static JSONObject clean(JSONObject p) {
        if (p == null) return null;
        String k = p.optString("k", "");
        String w = p.optString("w", "");
        long u = p.optLong("u", 0);
        long now = System.currentTimeMillis();
        boolean hasK = code(k);
        boolean hasW = code(w);
        // code only checks the format, not membership in LIST or WISH, so an unknown but
        // well-formed code passes here and is later dropped by of.
        if (!(hasK || hasW) || u <= now) return null;
        // Ablaufzeiten zu weit in der Zukunft verwerfen.
        if (u > now + TTL + DateUtils.HOUR_IN_MILLIS) return null;
        try {
            // Only the checked keys are copied, so any other fields in p are left out. Example:
            // with u at now plus 24.5 hours the object is kept, while now plus 26 hours is over
            // the 25-hour limit and was rejected above.
            JSONObject r = new JSONObject().put("u", u);
            if (hasK) r.put("k", k);
            if (hasW) r.put("w", w);
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    /** Ein Code besteht aus 2 bis 10 Kleinbuchstaben. */
    private static boolean code(String s) {
        // The pattern must match the whole string: "froh" passes, while "Froh", "a" and the empty
        // default from optString fail.
        return s != null && s.matches("[a-z]{2,10}");
    }

    /**
     * Returns the whole row, or null when no code matches; a null code equals no entry and also
     * gives null.
     */
    static String[] find(String[][] list, String code) {
        for (String[] e : list) if (e[0].equals(code)) return e;
        return null;
    }

    /**
     * Eine abgelaufene Stimmung ergibt null.
     * @return {emoji, sichtbarer Text fuer Karte, Text fuer Liste}, oder null.
     */
    static String[] of(JSONObject mo) {
        if (mo == null) return null;
        // Checked again here because a stored object can expire after it passed clean.
        if (mo.optLong("u", 0) <= System.currentTimeMillis()) return null;
        String[] a = find(LIST, mo.optString("k", ""));
        String[] b = find(WISH, mo.optString("w", ""));
        if (a == null && b == null) return null;
        StringBuilder em = new StringBuilder();
        StringBuilder full = new StringBuilder();
        StringBuilder line = new StringBuilder();
        // The mood row always comes before the wish row. Example: k froh and w langsam give the
        // full text "emoji Gut drauf · emoji Erst kennenlernen" and the line "Gut drauf · Erst
        // kennenlernen", with labels passed through L.t.
        for (String[] e : new String[][]{a, b}) {
            if (e == null) continue;
            em.append(e[1]);
            if (full.length() > 0) { full.append(" \u00b7 "); line.append(" \u00b7 "); }
            full.append(e[1]).append(' ').append(L.t(e[2]));
            line.append(L.t(e[2]));
        }
        return new String[]{em.toString(), full.toString(), line.toString()};
    }

    /** Direkt aus einem gespeicherten Ext-Feld. */
    static String[] ofExt(String ext) {
        // A missing "mo" object gives null from optJSONObject, which of turns into null.
        return of(Extras.parse(ext).optJSONObject("mo"));
    }

    /** Nur das Emoji. */
    static String emoji(Peer p) {
        // A null peer or no valid, unexpired mood gives null.
        String[] m = p == null ? null : ofExt(p.ext);
        return m == null ? null : m[0];
    }

    /* ---------- Auswahl ---------- */

    static void pick(Activity act, Runnable onDone) {
        Identity id = Identity.get(act);
        JSONObject cur = id.mood();
        String[] pick = {cur == null ? null : cur.optString("k", null),
            cur == null ? null : cur.optString("w", null)};
        // Codes no longer in the lists are reset, so the dialog never preselects an entry it
        // cannot show.
        if (find(LIST, pick[0]) == null) pick[0] = null;
        if (find(WISH, pick[1]) == null) pick[1] = null;

        LinearLayout col = Ui.column(act);
        int pad = Ui.dp(act, 16);
        col.setPadding(pad, Ui.dp(act, 4), pad, Ui.dp(act, 8));

        col.addView(Ui.text(act, L.t("Sichtbar für 24 Stunden"), 13, Ui.TEXT2, Ui.REGULAR));

        grid(act, col, L.t("Wie fühlst du dich?"), LIST, pick, 0);
        grid(act, col, L.t("Was ich heute will"), WISH, pick, 1);

        ScrollView sc = new ScrollView(act);
        sc.addView(col);
        // Both grids write into pick; Cancel just closes the dialog, so taps made before it are
        // not saved.
        new AlertDialog.Builder(act)
            .setView(sc)
            .setPositiveButton(L.t("Speichern"), (d, w) -> {
                // A null slot, from the "Keine Angabe" cell, is passed on as null. After saving,
                // both engines are notified and then onDone runs.
                id.setMood(pick[0], pick[1], System.currentTimeMillis() + TTL);
                BleEngine.get(act).onProfileChanged();
                NetEngine.get(act).kick();
                if (onDone != null) onDone.run();
            })
            .setNegativeButton(L.t("Abbrechen"), null)
            .show();
    }

    private static void grid(Activity act, LinearLayout col, String head, String[][] list,
                             String[] pick, int line) {
        col.addView(Ui.text(act, head, 16, Ui.TEXT, Ui.BOLD),
            Ui.margins(Ui.lp(WRAP_CONTENT, WRAP_CONTENT), 0, Ui.dp(act, 14), 0, Ui.dp(act, 4)));

        GridLayout g = new GridLayout(act);
        g.setColumnCount(4);
        col.addView(g, Ui.lp(MATCH_PARENT, WRAP_CONTENT));

        // One extra cell at the end stands for no choice and has a null code.
        View[] cells = new View[list.length + 1];
        Runnable highlight = () -> {
            for (int i = 0; i < cells.length; i++) {
                String code = i < list.length ? list[i][0] : null;
                // The no-choice cell lights up when the slot is null; any other cell lights up
                // only on an equal code.
                boolean on = code == null ? pick[line] == null : code.equals(pick[line]);
                cells[i].setBackground(on
                    ? Ui.rounded(Ui.alpha(Ui.PETROL, 0x66), Ui.dp(act, 12)) : null);
            }
        };

        for (int i = 0; i < cells.length; i++) {
            String code = i < list.length ? list[i][0] : null;
            LinearLayout c = Ui.column(act);
            c.setGravity(Gravity.CENTER);
            c.setPadding(Ui.dp(act, 2), Ui.dp(act, 6), Ui.dp(act, 2), Ui.dp(act, 6));
            TextView em = Ui.text(act, code == null ? "\u2298"
                : list[i][1], 26, Ui.TEXT, Ui.REGULAR);
            em.setGravity(Gravity.CENTER);
            c.addView(em);
            TextView lab = Ui.text(act, L.t(code == null ? "Keine Angabe" : list[i][2]),
                11, Ui.TEXT2, Ui.MEDIUM);
            lab.setGravity(Gravity.CENTER);
            lab.setMaxLines(2);
            c.addView(lab);
            // Each tap stores the cell's code in the shared slot and redraws every cell, so only
            // one cell per grid stays lit.
            c.setOnClickListener(v -> {
                pick[line] = code;
                highlight.run();
            });
            GridLayout.LayoutParams gp = new GridLayout.LayoutParams();
            // Width 0 with weight 1 shares the width equally over the 4 columns. LIST has 15
            // entries plus 1 cell, so it fills 4 full rows; WISH has 7 cells, so its second row
            // holds 3.
            gp.width = 0;
            gp.height = WRAP_CONTENT;
            gp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            g.addView(c, gp);
            cells[i] = c;
        }
        // Runs once at the start so the current selection is shown before any tap.
        highlight.run();
    }
}
