package de.brivoto.nahbar;

import android.location.Location;
import android.view.View;

public final /* synthetic */ class MeetPane$$ExternalSyntheticLambda15 implements View.OnClickListener {
    public final /* synthetic */ MeetPane f$0;
    public final /* synthetic */ Location f$1;
    public final /* synthetic */ boolean f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;

    public /* synthetic */ MeetPane$$ExternalSyntheticLambda15(MeetPane meetPane, Location location, boolean z, String str, String str2) {
        this.f$0 = meetPane;
        this.f$1 = location;
        this.f$2 = z;
        this.f$3 = str;
        this.f$4 = str2;
    }

    /**
     * Passes the captured location, flag and two strings, in constructor order and then the
     * clicked view, to MeetPane's save.
     */
    public final void onClick(View view) {
        this.f$0.save(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
