/*
 * Builds the main screen in code: a mood card, a mood picker, the online checkbox, on and off
 * buttons, and the meeting pane. It asks for rights first. On create it starts the service unless
 * the user's stored off choice forbids it. The card is refreshed on resume and after each pick.
 */
package de.brivoto.nahbar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.*;

/** Hauptbildschirm: eigene Stimmung, Online, Dienst an und aus, Treffen. */
public class MainActivity extends Activity {

    private TextView card;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Perms.ask(this);
        LinearLayout col = Ui.column(this);
        int pad = Ui.dp(this, 16);
        col.setPadding(pad, pad, pad, pad);
        col.addView(card = Ui.text(this, "", 18, Ui.TEXT, Ui.MEDIUM));
        col.addView(Ui.button(this, L.t("Stimmung wählen"), v -> Mood.pick(this, this::refresh)));
        CheckBox on = new CheckBox(this);
        on.setText(L.t("Online"));
        on.setChecked(Identity.get(this).online());
        // Stores the choice first, because NetEngine.start reads the online flag and returns early
        // while it is false.
        on.setOnCheckedChangeListener((v, c) -> {
            Identity.get(this).setOnline(c);
            // Die Online-Maschine laeuft nur im Dienst.
            if (!c) NetEngine.get(this).stop();
            else if (NearbyService.running) NetEngine.get(this).start();
        });
        col.addView(on);
        col.addView(Ui.button(this, L.t("An"), v -> NearbyService.start(this)));
        col.addView(Ui.button(this, L.t("Aus"), v -> {
            // Set before stopping, so the next onCreate does not start the service again.
            Keep.setStopped(this, true);
            NearbyService.stop(this);
        }));
        col.addView(new MeetPane(this));
        ScrollView sc = new ScrollView(this);
        sc.addView(col);
        setContentView(sc);
        if (!Keep.stopped(this)) NearbyService.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /** Eine abgelaufene Stimmung verschwindet von der Karte. */
    private void refresh() {
        // Mood.of returns null for an expired mood, which shows "Keine Stimmung"; otherwise index
        // 1 holds the display text.
        String[] m = Mood.of(Identity.get(this).mood());
        card.setText(m == null ? L.t("Keine Stimmung") : m[1]);
    }
}
