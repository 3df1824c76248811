/*
 * Static helpers for the packages content provider. They close a cursor that may be null, build a
 * per-package URI by appending the code to the packages content URI, join a package's tags into
 * one string, and flag a package for deletion through a content resolver update.
 */
package br.com.melvovo.android.data.provider.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import br.com.melvovo.android.data.PackageInfo;
import br.com.melvovo.android.data.provider.MelvovoContent;

public class DbUtils {
    private DbUtils() {}

    public static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    public static Uri packageUri(String code) {
        return MelvovoContent.MelvovoPackages.CONTENT_URI
                .buildUpon().appendPath(code).build();
    }

    public static String getTags(PackageInfo pack) {
        StringBuilder sb = new StringBuilder("");
        int length = pack.getTags().length;
        for(int i=0;i < length; i++) {
            sb.append(pack.getTags()[i]);
            // A comma goes only between tags, so {"a","b"} gives "a,b", one tag gives just that
            // tag, and an empty array gives "".
            if(i < length-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static void markDelete(Context context, String code) {
        ContentResolver cr = context.getContentResolver();
        ContentValues val = new ContentValues();
        val.put(MelvovoContent.MelvovoPackages.Columns.MARK_DELETE.getName(), true);
        // The row is not removed here, only flagged; the list queries in PackagesControler require
        // this flag to be 0, so flagged rows drop out of every category.
        cr.update(MelvovoContent.MelvovoPackages.packageUri(code), val, null, null);
    }
}
