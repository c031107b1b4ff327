package de.brivoto.nahbar;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final /* synthetic */ class MeetPane$$ExternalSyntheticLambda21 implements Runnable {
    public final /* synthetic */ MeetPane f$0;
    public final /* synthetic */ LinearLayout f$1;
    public final /* synthetic */ String f$10;
    public final /* synthetic */ TextView f$11;
    public final /* synthetic */ int f$12;
    public final /* synthetic */ TextView f$13;
    public final /* synthetic */ int f$2;
    public final /* synthetic */ List f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ int f$6;
    public final /* synthetic */ boolean f$7;
    public final /* synthetic */ String f$8;
    public final /* synthetic */ boolean f$9;

    public /* synthetic */ MeetPane$$ExternalSyntheticLambda21(MeetPane meetPane, LinearLayout linearLayout, int i, List list, String str, String str2, int i2, boolean z, String str3, boolean z2, String str4, TextView textView, int i4, TextView textView2) {
        this.f$0 = meetPane;
        this.f$1 = linearLayout;
        this.f$2 = i;
        this.f$3 = list;
        this.f$4 = str;
        this.f$5 = str2;
        this.f$6 = i2;
        this.f$7 = z;
        this.f$8 = str3;
        this.f$9 = z2;
        this.f$10 = str4;
        this.f$11 = textView;
        this.f$12 = i4;
        this.f$13 = textView2;
    }

    /**
     * Fields are declared out of numeric order, but the call passes them by number, f$1 through
     * f$13. That order must stay aligned with the parameters of
     * drawTerms. The list is the same reference given to the
     * constructor, so later changes to it are seen when this runs.
     */
    public final void run() {
        this.f$0.drawTerms(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13);
    }
}
