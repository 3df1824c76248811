/*
 * Carries a start-muted flag and an optional custom-controls binder across a Parcel as fields 1
 * and 2, the ids VideoOptionsParcelCreator reads back. The binder is kept raw and wrapped only
 * when getCustomControls is called.
 */
package ads.nativeads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.bw;
import com.google.android.gms.internal.ads.cw;

public final class VideoOptionsParcel extends a5.a_2 {
    public static final Parcelable.Creator<VideoOptionsParcel> CREATOR = new VideoOptionsParcelCreator();

    public final boolean startMuted;

    public final IBinder customControlsBinder;

    public VideoOptionsParcel(boolean startMuted, IBinder customControlsBinder) {
        this.startMuted = startMuted;
        this.customControlsBinder = customControlsBinder;
    }

    public boolean getStartMuted() {
        return startMuted;
    }


    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        final int start = a5.b_2.a(parcel);
        a5.b_2.c(parcel, 1, getStartMuted());
        a5.b_2.m(parcel, 2, customControlsBinder, false);
        a5.b_2.b(parcel, start);
    }

    /**
     * Wraps the binder anew on each call; with no binder it returns null.
     */
    public final cw getCustomControls() {
        IBinder binder = this.customControlsBinder;
        if (binder == null) {
            return null;
        } else {
            return bw.k6(binder);
        }
    }
}
