package de.brivoto.nahbar;

import android.view.View;

public final /* synthetic */ class MeetPane$$ExternalSyntheticLambda28 implements View.OnClickListener {
    public final /* synthetic */ MeetPane f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ int f$4;

    public /* synthetic */ MeetPane$$ExternalSyntheticLambda28(MeetPane meetPane, String str, String str2, String str3, int i) {
        this.f$0 = meetPane;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = i;
    }

    /**
     * Each click hands the same three captured strings and int to
     * pickTime, followed by the view that was clicked.
     */
    public final void onClick(View view) {
        this.f$0.pickTime(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
