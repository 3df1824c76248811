/*
 * Carries an enabled flag and two binders across a Parcel as fields 1, 2 and 3, the same ids
 * AdMediaParcelCreator reads to call the constructor again. The media binder is wrapped once at
 * construction, while the content binder is kept raw and wrapped on each getContentInterface call.
 */
package ads.nativeads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import c4.a1_2;
import c4.z0_2;

import com.google.android.gms.internal.ads.bw;
import com.google.android.gms.internal.ads.cw;

public final class AdMediaParcel extends a5.a_2 {
    public static final Parcelable.Creator<AdMediaParcel> CREATOR = new AdMediaParcelCreator();

    public final boolean enabled;

    public final a1_2 mediaStub;

    public final IBinder contentBinder;

    public AdMediaParcel(boolean enabled, IBinder mediaBinder, IBinder contentBinder) {
        this.enabled = enabled;
        // A null media binder leaves mediaStub null, so getMediaStub can return null.
        this.mediaStub = mediaBinder != null ? z0_2.k6(mediaBinder) : null;
        this.contentBinder = contentBinder;
    }

    public final a1_2 getMediaStub() {
        return this.mediaStub;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        final int n = a5.b_2.a(parcel);
        a5.b_2.c(parcel, 1, this.enabled);
        // Writes the stub's binder back out, so a round trip hands the same kind of binder to the
        // constructor, which wraps it again; null stays null.
        a5.b_2.m(parcel, 2, this.mediaStub == null ? null : this.mediaStub.asBinder(), false);
        a5.b_2.m(parcel, 3, this.contentBinder, false);
        a5.b_2.b(parcel, n);
    }

    public final cw getContentInterface() {
        return this.contentBinder == null ? null : bw.k6(this.contentBinder);
    }
}
