/*
 * Lets the user plan a meeting from a fixed venue list and one of the next six full hours, then
 * stores it under "tr" in the profile ext. Venue and time clicks write into the shared pick array.
 * Every change calls redraw, which rebuilds the time row and rebinds the save button with the
 * current pick values. Saving writes {v, t, u = t + SPAN}, plus a rounded place when location
 * rights were granted at construction. It then re-advertises over Bluetooth and pushes an upload.
 */
package de.brivoto.nahbar;

import android.app.Activity;
import android.location.Location;
import android.text.format.*;
import android.view.*;
import android.widget.*;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.*;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/** Treffen planen und wie die Stimmung aussenden: im Ext-Feld "tr" = {v: Ort, t: Zeit, u: t + 2 h}. */
final class MeetPane extends LinearLayout {

    static final long HOUR = DateUtils.HOUR_IN_MILLIS;
    /**
     * A saved meeting shows for two hours after its start time; after that, drawTerms treats it as
     * gone.
     */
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
    /**
     * Set once in terms, then called after every pick and every save.
     */
    private Runnable redraw;

    MeetPane(Activity act) {
        super(act);
        this.act = act;
        setOrientation(VERTICAL);
        addView(Ui.text(act, L.t("Treffen"), 16, Ui.TEXT, Ui.BOLD),
            Ui.margins(Ui.lp(WRAP_CONTENT, WRAP_CONTENT), 0, Ui.dp(act, 14), 0, Ui.dp(act, 4)));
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
            c.setOnClickListener(new VenueClick(this, pick, v[0], v[1], v[2]));
            row.addView(c, new LayoutParams(0, WRAP_CONTENT, 1f));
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
        // share is evaluated once here, so location rights granted later only take effect in a new
        // pane.
        redraw = new Redraw(this, row, 6, new ArrayList<Long>(), "HH:mm",
            L.t("Kein Treffen geplant"), Ui.alpha(Ui.PETROL, 0x66), DateFormat.is24HourFormat(act), "h:mm a",
            Perms.location(act), "\uD83D\uDCCD", line, Ui.dp(act, 6), save);
        // The first draw fills the time row and binds the save button.
        redraw.run();
    }

    /** Die naechsten vollen Stunden, die gewaehlte leuchtet. */
    void drawTerms(LinearLayout row, int hours, List<Long> slots, String fmt24, String none, int lit,
            boolean h24, String fmt12, boolean share, String pin, TextView line, int pad, TextView save) {
        // 12-hour clocks get "h:mm a", all others "HH:mm".
        String f = h24 ? fmt24 : fmt12;
        slots.clear();
        // Slots are full hours since the epoch: at 10:20 with six hours they run from 11:00
        // through 16:00. In a zone with a half-hour offset they show at half past.
        for (long i = 1; i <= hours; i++) slots.add((System.currentTimeMillis() / HOUR + i) * HOUR);
        row.removeAllViews();
        for (long t : slots) {
            String ms = String.valueOf(t);
            TextView b = Ui.text(act, DateFormat.format(f, t).toString(), 13, Ui.TEXT, Ui.MEDIUM);
            b.setGravity(Gravity.CENTER);
            b.setPadding(0, pad, 0, pad);
            // The chosen slot is matched by its millisecond string, so it stays lit only while
            // that hour is still among the next six.
            if (ms.equals(pick[1])) b.setBackground(Ui.rounded(lit, pad));
            b.setOnClickListener(new TimeClick(this, ms, b.getText().toString(),
                L.t(DateUtils.isToday(t) ? "heute" : "morgen"), 1));
            row.addView(b, new LayoutParams(0, WRAP_CONTENT, 1f));
        }
        // The listener copies pick and the location at draw time, which is why every pick calls
        // redraw before save can see it.
        save.setOnClickListener(new SaveClick(this,
            share ? Perms.where(act) : null, share, pick[0], pick[1]));
        JSONObject tr = Identity.get(act).ext().optJSONObject("tr");
        // Nothing is shown when there is no "tr", its u has passed, or its code is not found in
        // VENUES.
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
        // A null place or time, meaning no pick yet, leaves the profile untouched.
        if (place == null || time == null) return;
        long t = Long.parseLong(time);
        try {
            // A pick at 18:00 stores t for 18:00 and u for 20:00.
            JSONObject tr = new JSONObject().put("v", place).put("t", t).put("u", t + SPAN);
            // Adds la and lo only for a non-null location.
            if (share) Perms.addPlace(tr, at);
            Identity.get(act).put("tr", tr);
        } catch (JSONException e) {
            return;
        }
        // Re-advertises and uploads so that nearby devices and the server get the new ext; a JSON
        // error returns before this point.
        BleEngine.get(act).onProfileChanged();
        NetEngine.get(act).kick();
        redraw.run();
    }

    /** Ort waehlen wie in Mood.grid; die Frage zeigt die Wahl. */
    void pickVenue(String[] pick, String code, String emoji, String label, View v) {
        // Writes into the array the listener carries, which is the pane's own pick.
        pick[0] = code;
        where.setText(L.t("Wo?") + " " + emoji + " " + L.t(label));
        redraw.run();
    }

    /**
     * Holds the values bound at the last redraw; each draw replaces it with a new instance.
     */
    static final class SaveClick implements View.OnClickListener {
        final MeetPane pane;
        final Location at;
        final boolean share;
        final String place;
        final String time;

        SaveClick(MeetPane pane, Location at, boolean share, String place, String time) {
            this.pane = pane;
            this.at = at;
            this.share = share;
            this.place = place;
            this.time = time;
        }

        /**
         * Passes the captured location, flag and two strings, in constructor order and then the
         * clicked view, to MeetPane's save.
         */
        public final void onClick(View view) {
            this.pane.save(this.at, this.share, this.place, this.time, view);
        }
    }

    /**
     * Keeps all drawTerms arguments so any click can redraw with one call.
     */
    static final class Redraw implements Runnable {
        final MeetPane pane;
        final LinearLayout row;
        final String pin;
        final TextView line;
        final int pad;
        final TextView save;
        final int hours;
        final List<Long> slots;
        final String fmt24;
        final String none;
        final int lit;
        final boolean h24;
        final String fmt12;
        final boolean share;

        Redraw(MeetPane pane, LinearLayout row, int hours, List<Long> slots, String fmt24, String none, int lit,
                boolean h24, String fmt12, boolean share, String pin, TextView line, int pad,
                TextView save) {
            this.pane = pane;
            this.row = row;
            this.hours = hours;
            this.slots = slots;
            this.fmt24 = fmt24;
            this.none = none;
            this.lit = lit;
            this.h24 = h24;
            this.fmt12 = fmt12;
            this.share = share;
            this.pin = pin;
            this.line = line;
            this.pad = pad;
            this.save = save;
        }

        /**
         * The call passes the fields in constructor order, which must stay aligned with the
         * parameters of drawTerms. The list is the same reference given to the constructor, so
         * later changes to it are seen when this runs.
         */
        public final void run() {
            this.pane.drawTerms(this.row, this.hours, this.slots, this.fmt24, this.none, this.lit, this.h24,
                this.fmt12, this.share, this.pin, this.line, this.pad, this.save);
        }
    }

    /**
     * Bound per slot with its millisecond string, display text and day word.
     */
    static final class TimeClick implements View.OnClickListener {
        final MeetPane pane;
        final String ms;
        final String label;
        final String day;
        final int index;

        TimeClick(MeetPane pane, String ms, String label, String day, int index) {
            this.pane = pane;
            this.ms = ms;
            this.label = label;
            this.day = day;
            this.index = index;
        }

        /**
         * Each click hands the same three captured strings and int to pickTime, followed by the
         * view that was clicked.
         */
        public final void onClick(View view) {
            this.pane.pickTime(this.ms, this.label, this.day, this.index, view);
        }
    }

    /**
     * Bound per venue chip with its code, emoji and label.
     */
    static final class VenueClick implements View.OnClickListener {
        final MeetPane pane;
        final String[] pick;
        final String code;
        final String emoji;
        final String label;

        VenueClick(MeetPane pane, String[] pick, String code, String emoji, String label) {
            this.pane = pane;
            this.pick = pick;
            this.code = code;
            this.emoji = emoji;
            this.label = label;
        }

        /**
         * The array reference is kept, not copied, so element changes made after construction are
         * visible to pickVenue on click.
         */
        public final void onClick(View view) {
            this.pane.pickVenue(this.pick, this.code, this.emoji, this.label, view);
        }
    }
}
