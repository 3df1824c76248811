package com.daldebex.severino.util;

import android.os.AsyncTask;

/**
 * AsyncTask that allows your app to sort data in the background and know
 * when it's done. Use the SortResponseListener.
 * 
 * It lets you run the sorting again where you need it.
 * 
 * Don't need to override any methods.
 * 
 * Implement the interface and override onListSorted() for your needs.
 * 
 * @param <T> initial parameter
 * @param <K> return parameter
 */
public class SortListTask<T, K> extends AsyncTask<T, Void, K> {
    public interface SortResponseListener<T, K> {
        K sortListBackground(T themObject);
        void onListSorted(K array);
    }
    
    SortResponseListener<T, K> listener;
    
    public SortListTask(SortResponseListener sortListener) {
        this.listener = sortListener;
    }

    @Override
    protected K doInBackground(T... params) {
        // Only the first argument is used; executing with no arguments hands the listener null.
        // Runs on a background thread.
        return listener.sortListBackground(params.length > 0 ? params[0] : null);
    }
    
    @Override
    protected void onPostExecute(K result) {
        // Runs on the UI thread after doInBackground returns.
        if (listener != null) {
            listener.onListSorted(result);
        }
    }
}
