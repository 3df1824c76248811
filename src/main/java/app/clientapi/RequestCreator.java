/*
 * Rebuilds a Request from a safe-parcel Parcel: fields 2 to 9 are read by number into locals, with
 * a nested r4_2 and an a6.a_2 array built through their own CREATORs, and every other number goes
 * to the default branch.
 */
package app.clientapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.clearcut.r4_2;

public final class RequestCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		int size = SafeParcelReader.C(in);
		r4_2 correlator = null;
		byte[] mosaicIdData = null;
		int[] dimensions = null;
		String[] heuristics = null;
		int[] inspectionArguments = null;
		byte[][] thumbnailsData = null;

		a6.a_2[]   entries = null;
		// Unlike the other locals, enabled starts true, so a parcel without field 8 yields an
		// enabled Request; absent array and object fields stay null.
		boolean    enabled = true;

		while (in.dataPosition() < size) {
			int fieldId = SafeParcelReader.u(in);
			switch(SafeParcelReader.m(fieldId)) {
				case 2: { correlator                = (r4_2) SafeParcelReader.f(in, fieldId, r4_2.CREATOR); break; }
				case 3: { mosaicIdData              = SafeParcelReader.b(in, fieldId); break; }
				case 4: { dimensions                = SafeParcelReader.d(in, fieldId); break; }
				case 5: { heuristics                = SafeParcelReader.h(in, fieldId); break; }
				// Fields 4 and 6 are both int arrays read the same way; only the field number
				// tells dimensions apart from inspectionArguments.
				case 6: { inspectionArguments       = SafeParcelReader.d(in, fieldId); break; }
				case 7: { thumbnailsData            = SafeParcelReader.c(in, fieldId); break; }
				case 8: { enabled                   = SafeParcelReader.n(in, fieldId); break; }
				case 9: { entries                   = (a6.a_2[]) SafeParcelReader.j(in, fieldId, a6.a_2.CREATOR);  break; }
				default: { SafeParcelReader.B(in, fieldId); break; }
			}
		}
		SafeParcelReader.l(in, size);

		return new Request(correlator, mosaicIdData, dimensions, heuristics, inspectionArguments, thumbnailsData, enabled, entries);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Request[size];
	}
}
