/*
 * Abstract receiver for a list of T results, handed over whole through onData.
 */
package br.com.melvovo.android.model.util;

import java.util.List;

public abstract class MelvovoDatabaseCallback<T> {

    public abstract void onData(List<T> value);

}
