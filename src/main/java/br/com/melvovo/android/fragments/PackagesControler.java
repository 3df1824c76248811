/*
 * Holds the query and navigation logic shared by the list and grid package screens, which pass
 * themselves in as callbacks. The constructor picks a selection from the type; createLoader builds
 * a CursorLoader with it, loaderFinished hands the resulting cursor to the host's adapter, and
 * onItemClicked opens the viewer for the tapped row. The host must return an Activity as its
 * context and a CursorAdapter as its adapter, since both are cast.
 */
package br.com.melvovo.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListAdapter;

import br.com.melvovo.android.data.provider.MelvovoContent;
import br.com.melvovo.android.ui.PackageViewer;
import br.com.melvovo.android.ui.PackageViewerHC;
import br.com.melvovo.android.util.Util;

import com.jakewharton.activitycompat2.ActivityCompat2;
import com.jakewharton.activitycompat2.ActivityOptionsCompat2;

public class PackagesControler {

    private IPackageControler callbacks;
    private String where = null;
    private String[] whereArgs = null;


    public PackagesControler(IPackageControler callbacks, int type) {

        this.callbacks = callbacks;

        // Any type other than 0, 1 or 2 leaves where and whereArgs null, so the loader returns
        // every row, archived and flagged ones included.
        switch (type) {
            case 0: //Entregues
                where = "(" + MelvovoContent.MelvovoPackages.Columns.ENTREGUE.getName() + " = ? OR " +
                        MelvovoContent.MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getName() + " = ?) AND " +
                        MelvovoContent.MelvovoPackages.Columns.ARQUIVADO.getName() + " = ? AND " +
                        MelvovoContent.MelvovoPackages.Columns.MARK_DELETE.getName() + " = ?";
                // Delivered means either delivery flag is 1; the parentheses keep the OR from
                // absorbing the archived and delete checks that follow.
                whereArgs = new String[] {"1", "1", "0", "0"};
                break;
            case 1: //Pendentes
                where = MelvovoContent.MelvovoPackages.Columns.ENTREGUE.getName() + " = ? AND " +
                        MelvovoContent.MelvovoPackages.Columns.MARCADO_COMO_ENTREGUE.getName() + " = ? AND " +
                        MelvovoContent.MelvovoPackages.Columns.ARQUIVADO.getName() + " = ?" +
                        " AND " +
                        MelvovoContent.MelvovoPackages.Columns.MARK_DELETE.getName() + " = ?";
                // Pending needs both delivery flags at 0, so a package marked delivered by hand
                // leaves this list even if ENTREGUE is still 0.
                whereArgs = new String[] {"0", "0", "0", "0"};
                break;
            case 2: //Arquivados
                where = MelvovoContent.MelvovoPackages.Columns.ARQUIVADO.getName() + " = ?" +
                        " AND " +
                        MelvovoContent.MelvovoPackages.Columns.MARK_DELETE.getName() + " = ?";
                // Archived rows show whatever their delivery state, as long as they are not
                // flagged for deletion.
                whereArgs = new String[] {"1", "0"};

                break;
        }

    }

    public Loader<Cursor> createLoader() {

        // Rows come back sorted by ULTIMO_DATAHORA descending, so the most recent one is first.
        return new CursorLoader(callbacks.getContext(),
                                MelvovoContent.MelvovoPackages.CONTENT_URI,
                                MelvovoContent.MelvovoPackages.PROJECTION,
                                where,
                                whereArgs,
                                MelvovoContent.MelvovoPackages.Columns.ULTIMO_DATAHORA.getName() + " DESC");
    }


    /**
     * Uses swapCursor, so the adapter hands back the old cursor without closing it and the loader
     * stays its owner. Throws ClassCastException if the host's adapter is not a CursorAdapter.
     */
    public void loaderFinished(Loader<Cursor> loader, Cursor data) {
        ((CursorAdapter) callbacks.getAdapter()).swapCursor(data);
    }


    public void onItemClicked(View v, Cursor cursor, int position) {
        // Moves the same cursor the adapter reads from onto the tapped row, so the code column
        // below belongs to that row.
        cursor.moveToPosition(position);

        Intent intent;
        // Honeycomb and later open PackageViewerHC; older versions open PackageViewer.
        if (Util.isHoneycomb()){
            intent = new Intent(callbacks.getContext(), PackageViewerHC.class);
        } else {
            intent = new Intent(callbacks.getContext(), PackageViewer.class);
        }
        intent.putExtra("PACKAGE", cursor.getString(MelvovoContent.MelvovoPackages.Columns.CODIGO.getIndex()));

        // The scale-up animation grows from the tapped view's full bounds, from (0,0) to its width
        // and height.
        ActivityOptionsCompat2 options = ActivityOptionsCompat2.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
        ActivityCompat2.startActivity((Activity) callbacks.getContext(), intent, options.toBundle());
    }


    public interface IPackageControler {
        Context getContext();
        ListAdapter getAdapter();
    }

}
