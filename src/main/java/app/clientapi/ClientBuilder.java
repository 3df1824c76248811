/*
 * Creates the client for a connection by handing the context, looper, sign-in options and both
 * connection listeners to a new j4_2; the optional argument is not passed on.
 */
package app.clientapi;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.clearcut.j4_2;

public final class ClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {

	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, z4.d_2 signInOptions, Object optional, com.google.android.gms.common.api.c_2.a_2 connectedListener, com.google.android.gms.common.api.c_2.b_2 failedListener) {
		return new j4_2(context, looper, signInOptions, connectedListener, failedListener);
	}
}
