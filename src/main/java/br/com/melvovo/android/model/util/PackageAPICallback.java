/*
 * ResponseCallback that also carries a package filter, in tipo, for its handler.
 */
package br.com.melvovo.android.model.util;

import app.network.ResponseCallback;

public abstract class PackageAPICallback extends ResponseCallback {

    public br.com.melvovo.android.model.Package.Filter tipo;

}
