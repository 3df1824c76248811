/*
 * Rebuilds an AdMediaParcel by reading tagged fields until the parcel's data position reaches the
 * end offset n, then passing what it found to the AdMediaParcel constructor.
 */
package ads.nativeads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdMediaParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int n = SafeParcelReader.C(parcel);

        // Values used when a field is absent: false and two null binders, so the media stub and
        // content interface then come back null.
        boolean boo = false;
        IBinder mediaBinder = null;
        IBinder contentBinder = null;
        while (parcel.dataPosition() < n) {
            int i = SafeParcelReader.u(parcel);
            switch (SafeParcelReader.m(i)) {
                case 1:
                    boo = SafeParcelReader.n(parcel, i);
                break;
                case 2:
                    mediaBinder = SafeParcelReader.v(parcel, i);
                break;
                case 3:
                    contentBinder = SafeParcelReader.v(parcel, i);
                break;
                // Any field id other than 1, 2 or 3 is passed to SafeParcelReader.B and sets no
                // constructor argument.
                default:
                    SafeParcelReader.B(parcel, i);
                break;
            }
        }
        SafeParcelReader.l(parcel, n);
        return new AdMediaParcel(boo, mediaBinder, contentBinder);
    }

    @Override
    public final Object[] newArray(int i) {
        // Every slot of the new array starts out null.
        return new AdMediaParcel[i];
    }
}
