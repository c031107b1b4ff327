package de.brivoto.nahbar;

import android.app.Activity;
import android.location.Location;
import android.text.format.*;
import android.view.*;
import android.widget.*;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.*;

/** Treffen planen und wie die Stimmung aussenden: im Ext-Feld "tr" = {v: Ort, t: Zeit, u: t + 2 h}. */
final class MeetPane extends LinearLayout {

    static final long HOUR = 3_600_000;
    static final long SPAN = 2 * HOUR;

    /** {code, emoji, label} fuer Orte. */
    static final String[][] VENUES = {
        {"cafe", "\u2615", "Café"},
        {"bar", "\uD83C\uDF7A", "Bar"},
        {"park", "\uD83C\uDF33", "Park"},
    };

    private final Activity act;
    /** {Ort, Zeit in ms}. */
    private final String[] pick = new String[2];
    private final TextView where;
    private final TextView when;
    private Runnable redraw;

    MeetPane(Activity act) {
        super(act);
        this.act = act;
        setOrientation(VERTICAL);
        addView(Ui.text(act, L.t("Treffen"), 16, Ui.TEXT, Ui.BOLD),
            Ui.margins(Ui.lp(-2, -2), 0, Ui.dp(act, 14), 0, Ui.dp(act, 4)));
        addView(where = Ui.text(act, L.t("Wo?"), 13, Ui.TEXT2, Ui.REGULAR));
        venues();
        addView(when = Ui.text(act, L.t("Wann?"), 13, Ui.TEXT2, Ui.REGULAR));
        terms();
    }

    private void venues() {
        LinearLayout row = new LinearLayout(act);
        for (String[] v : VENUES) {
            TextView c = Ui.text(act, v[1] + "\n" + L.t(v[2]), 13, Ui.TEXT, Ui.MEDIUM);
            c.setGravity(Gravity.CENTER);
            c.setOnClickListener(new MeetPane$$ExternalSyntheticLambda66(this, pick, v[0], v[1], v[2]));
            row.addView(c, new LayoutParams(0, -2, 1f));
        }
        addView(row);
    }

    private void terms() {
        LinearLayout row = new LinearLayout(act);
        Button save = Ui.button(act, L.t("Treffen speichern"), null);
        TextView line = Ui.text(act, "", 14, Ui.TEXT, Ui.REGULAR);
        addView(row);
        addView(save);
        addView(line);
        redraw = new MeetPane$$ExternalSyntheticLambda21(this, row, 6, new ArrayList<Long>(), "HH:mm",
            L.t("Kein Treffen geplant"), Ui.alpha(Ui.PETROL, 0x66), DateFormat.is24HourFormat(act), "h:mm a",
            Perms.location(act), "\uD83D\uDCCD", line, Ui.dp(act, 6), save);
        redraw.run();
    }

    /** Die naechsten vollen Stunden, die gewaehlte leuchtet. */
    void drawTerms(LinearLayout row, int hours, List<Long> slots, String fmt24, String none, int lit,
            boolean h24, String fmt12, boolean share, String pin, TextView line, int pad, TextView save) {
        String f = h24 ? fmt24 : fmt12;
        slots.clear();
        for (long i = 1; i <= hours; i++) slots.add((System.currentTimeMillis() / HOUR + i) * HOUR);
        row.removeAllViews();
        for (long t : slots) {
            String ms = String.valueOf(t);
            TextView b = Ui.text(act, DateFormat.format(f, t).toString(), 13, Ui.TEXT, Ui.MEDIUM);
            b.setGravity(Gravity.CENTER);
            b.setPadding(0, pad, 0, pad);
            if (ms.equals(pick[1])) b.setBackground(Ui.rounded(lit, pad));
            b.setOnClickListener(new MeetPane$$ExternalSyntheticLambda28(this, ms, b.getText().toString(),
                L.t(DateUtils.isToday(t) ? "heute" : "morgen"), 1));
            row.addView(b, new LayoutParams(0, -2, 1f));
        }
        save.setOnClickListener(new MeetPane$$ExternalSyntheticLambda15(this,
            share ? Perms.where(act) : null, share, pick[0], pick[1]));
        JSONObject tr = Identity.get(act).ext().optJSONObject("tr");
        String[] v = tr == null || tr.optLong("u") <= System.currentTimeMillis()
            ? null : Mood.find(VENUES, tr.optString("v"));
        line.setText(v == null ? none : v[1] + " " + L.t(v[2]) + " \u00b7 "
            + DateFormat.format(f, tr.optLong("t")) + (tr.has("la") ? " " + pin : ""));
    }

    /** Zeit waehlen wie in Mood.grid; die Frage zeigt die Wahl. */
    void pickTime(String ms, String label, String day, int index, View v) {
        pick[index] = ms;
        when.setText(L.t("Wann?") + " " + label + " " + day);
        redraw.run();
    }

    /** Ohne Ort oder Zeit geschieht nichts. */
    void save(Location at, boolean share, String place, String time, View v) {
        if (place == null || time == null) return;
        long t = Long.parseLong(time);
        try {
            JSONObject tr = new JSONObject().put("v", place).put("t", t).put("u", t + SPAN);
            if (share) Perms.addPlace(tr, at);
            Identity.get(act).put("tr", tr);
        } catch (JSONException e) {
            return;
        }
        BleEngine.get(act).onProfileChanged();
        NetEngine.get(act).kick();
        redraw.run();
    }

    /** Ort waehlen wie in Mood.grid; die Frage zeigt die Wahl. */
    void pickVenue(String[] pick, String code, String emoji, String label, View v) {
        pick[0] = code;
        where.setText(L.t("Wo?") + " " + emoji + " " + L.t(label));
        redraw.run();
    }
}
