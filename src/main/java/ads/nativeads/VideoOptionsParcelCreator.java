/*
 * Rebuilds a VideoOptionsParcel by reading tagged fields until the data position reaches n,
 * keeping field 1 as the muted flag and field 2 as the binder.
 */
package ads.nativeads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class VideoOptionsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int n = SafeParcelReader.C(parcel);
        // Used when a field is absent: not muted and no binder, so getCustomControls then returns
        // null.
        boolean boo = false;
        IBinder binder = null;
        while (parcel.dataPosition() < n) {
            int i = SafeParcelReader.u(parcel);
            switch (SafeParcelReader.m(i)) {
                case 1:
                    boo = SafeParcelReader.n(parcel, i);
                break;
                case 2:
                    binder = SafeParcelReader.v(parcel, i);
                break;
                default:
                    // Any field id besides 1 and 2 goes to SafeParcelReader.B and sets no value.
                    SafeParcelReader.B(parcel, i);
                break;
            }
        }
        SafeParcelReader.l(parcel, n);
        return new VideoOptionsParcel(boo, binder);
    }

    @Override
    public final Object[] newArray(int i) {
        return new VideoOptionsParcel[i];
    }
}
