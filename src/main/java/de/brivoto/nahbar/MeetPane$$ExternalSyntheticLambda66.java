package de.brivoto.nahbar;

import android.view.View;

public final /* synthetic */ class MeetPane$$ExternalSyntheticLambda66 implements View.OnClickListener {
    public final /* synthetic */ MeetPane f$0;
    public final /* synthetic */ String[] f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;

    public /* synthetic */ MeetPane$$ExternalSyntheticLambda66(MeetPane meetPane, String[] strArr, String str, String str2, String str3) {
        this.f$0 = meetPane;
        this.f$1 = strArr;
        this.f$2 = str;
        this.f$3 = str2;
        this.f$4 = str3;
    }

    /**
     * The array reference is kept, not copied, so element changes made after construction are
     * visible to pickVenue on click.
     */
    public final void onClick(View view) {
        this.f$0.pickVenue(this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
