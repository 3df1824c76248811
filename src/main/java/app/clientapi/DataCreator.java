/*
 * Rebuilds a Snapshot from a safe-parcel Parcel by reading fields by number until the data
 * position reaches size, keeping the defaults (false, 0, 0) for any field that never appears.
 */
package app.clientapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DataCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		int size = SafeParcelReader.C(in);
		boolean isComplete = false;
		long remainingSizeBytes = 0;
		long dataSize = 0;
		while (in.dataPosition() < size) {
			int fieldId = SafeParcelReader.u(in);
			switch (SafeParcelReader.m(fieldId)) {
				case 1: { isComplete  = SafeParcelReader.n(in, fieldId);   break; }
				case 2: { dataSize 	  = SafeParcelReader.y(in, fieldId) ;  break; }
				case 3: { remainingSizeBytes = SafeParcelReader.y(in, fieldId);    break; }
				default: { SafeParcelReader.B(in, fieldId); break; }
			}
		}
		SafeParcelReader.l(in, size);

		// Field 3 goes in second and field 2 third, so the constructor order differs from the
		// field numbers.
		return new Snapshot(isComplete, remainingSizeBytes, dataSize);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Snapshot[size];
	}
}
