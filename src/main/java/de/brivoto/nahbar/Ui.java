/*
 * Provides small factory helpers for views built without layout files, along with shared colors
 * and typefaces and the conversion from dp to pixels.
 */
package de.brivoto.nahbar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.*;

/** Bausteine fuer Ansichten aus Code. */
final class Ui {

    private Ui() {
    }

    /**
     * ARGB values with full opacity.
     */
    static final int TEXT = 0xFF1C2B2E;
    static final int TEXT2 = 0xFF5E6E72;
    static final int PETROL = 0xFF00707A;
    static final Typeface REGULAR = Typeface.DEFAULT;
    static final Typeface MEDIUM = Typeface.create("sans-serif-medium", 0);
    static final Typeface BOLD = Typeface.DEFAULT_BOLD;

    static LinearLayout column(Context c) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    static int dp(Context c, int v) {
        // Scales by display density and rounds: 16 dp is 32 px at density 2.0 and 24 px at 1.5.
        return Math.round(v * c.getResources().getDisplayMetrics().density);
    }

    static TextView text(Context c, String s, int sp, int color, Typeface font) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setTypeface(font);
        return t;
    }

    static Button button(Context c, String s, View.OnClickListener l) {
        Button b = new Button(c);
        b.setText(s);
        // With a null listener the button has no action until one is set later, as MeetPane does
        // for its save button.
        b.setOnClickListener(l);
        return b;
    }

    static LinearLayout.LayoutParams lp(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    static LinearLayout.LayoutParams margins(LinearLayout.LayoutParams p, int l, int t, int r, int b) {
        p.setMargins(l, t, r, b);
        return p;
    }

    static GradientDrawable rounded(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    /** Dieselbe Farbe mit Deckkraft a (0 bis 255). */
    static int alpha(int color, int a) {
        // Shifts bind tighter than & and |, so this is (color & 0xFFFFFF) | (a << 24). PETROL with
        // 0x66 gives 0x6600707A.
        return color & 0xFFFFFF | a << 24;
    }
}
