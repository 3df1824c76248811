/*
 * Caches packages as Gson JSON in a private SharedPreferences file named after TAG, using a
 * filter's name as the key for a list and a package code as the key for a single package.
 * Single-package loads and list writes run on new threads, while list loads and single-package
 * saves run on the caller's thread. isWriting lets only one list write start until the running one
 * commits. The Gson here has no registered adapters, so it reads and writes Package in its
 * reflective field form.
 */
package br.com.melvovo.android.model.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.melvovo.android.model.Package;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PackageSharedPreferences {

    private static final String TAG = "PackageSharedPreferences";

    private final Gson gson;

    private final SharedPreferences sharedPreferences;

    /**
     * Volatile so the worker thread's reset to false is seen by the thread calling savePackages.
     */
    private volatile boolean isWriting;

    public PackageSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        gson = new GsonBuilder().create();
    }

    /**
     * listener.onLoaded runs on the new thread, not the caller's, and gets null when the code has
     * no entry or its JSON fails to parse.
     */
    public void loadPackage(String code, LoadListener listener) {
        new Thread(new LoadRunnable(code, listener)).start();
    }

    /**
     * Returns a new empty list when the filter has no entry or its JSON fails to parse.
     */
    public List<Package> loadPackages(Package.Filter filter) {
        String packagesJSON = sharedPreferences.getString(filter.getName(), null);
        if (packagesJSON != null) {
            try {
                return gson.fromJson(packagesJSON, Package.TYPE_LIST_PACKAGE);
            } catch (Exception ex) {
                // Falls back to an empty list.
            }
        }

        return new ArrayList<>();
    }

    /**
     * apply updates the in-memory value at once, so the next read sees it, and writes it to disk
     * later.
     */
    public void savePackage(Package aPackage) {
        String packageJSON = gson.toJson(aPackage);
        sharedPreferences.edit().putString(aPackage.getCode(), packageJSON).apply();
    }

    public void savePackages(Package.Filter filter, List<Package> packages) {
        if (!isWriting) {
            // Set by the caller, so a second call before the worker starts is dropped too.
            isWriting = true;
            Runnable runnable = new WriteRunnable(filter, packages);
            new Thread(runnable).start();
        }
    }

    public interface LoadListener {
        void onLoaded(Package aPackage);
    }

    public class LoadRunnable implements Runnable {

        private String code;

        private LoadListener listener;

        private LoadRunnable(String code, LoadListener listener) {
            this.code = code;
            this.listener = listener;
        }

        @Override
        public void run() {
            Package aPackage = null;
            try {
                String packageJSON = sharedPreferences.getString(code, null);
                if (packageJSON != null) {
                    aPackage = gson.fromJson(packageJSON, Package.class);
                }
            } catch (Exception ex) {
                // Reported as no package.
            }
            listener.onLoaded(aPackage);
        }

    }

    public class WriteRunnable implements Runnable {

        private final Package.Filter filter;

        private final List<Package> packages;

        private WriteRunnable(Package.Filter filter, List<Package> packages) {
            this.filter = filter;
            this.packages = packages;
        }

        /**
         * commit blocks until the write is done, here off the caller's thread, and isWriting is
         * cleared only after it returns; a null list or a serialization failure stores "[]".
         */
        @SuppressLint("ApplySharedPref")
        @Override
        public void run() {
            String packagesJSON = null;
            if (packages != null) {
                try {
                    packagesJSON = gson.toJson(packages);
                } catch (Exception ex) {
                    // Saved as an empty list below.
                }
            }

            if (packagesJSON == null) {
                packagesJSON = gson.toJson(new ArrayList<Package>());
            }

            sharedPreferences.edit().putString(filter.getName(), packagesJSON).commit();
            isWriting = false;
        }

    }

}
