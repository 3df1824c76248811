/*
 * Grid version of the package screen, showing the same controller-driven query in a
 * StaggeredGridView. The flow matches the list fragment: newInstance stores TYPE and TITLE,
 * onCreate builds the controller, onCreateView finds the grid, onViewCreated attaches an adapter
 * with no cursor and the click listener, and onActivityCreated starts loader 0, whose cursor the
 * controller swaps in. Both visible-position callbacks always return -1.
 */
package br.com.melvovo.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import br.com.melvovo.android.R;
import br.com.melvovo.android.data.adapter.PackageCursorAdapter;

import com.origamilabs.library.views.StaggeredGridView;

/**
 * Fragment to hold the GridView and interact with the cursor
 *
 * LoaderManager Callbacks implementation go here
 * ListView Callback implementation go here
 *
 */
public class PackagesGridFragment extends Fragment implements PackagesControler.IPackageControler,
        LoaderManager.LoaderCallbacks<Cursor>, PackageCursorAdapter.ListPositionCallback {

    /* GRID */
    StaggeredGridView grid;
    private PackageCursorAdapter adapter;

    /* DATA */
    private int type;
    private String title;

    /* CONTROLER */
    PackagesControler controler;
    
	/**
	 * Default constructor
	 */
    public PackagesGridFragment() {}

	/**
	 * Use this to create new instance, and aswell set the type of data perform on view
	 */
	public static PackagesGridFragment newInstance(String tabTag, int type) {

		PackagesGridFragment fragment = new PackagesGridFragment();

		Bundle args = new Bundle();
		args.putInt("TYPE", type);
		args.putString("TITLE", tabTag);
		fragment.setArguments(args);

		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
		type = getArguments().getInt("TYPE");
		title = getArguments().getString("TITLE");
		
		controler = new PackagesControler(this, type);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.package_grid, container, false);

        // Get GridView
        grid = (StaggeredGridView) v.findViewById(R.id.grid);
      	// The grid always uses the holo dark selector, with no API level check.
      	grid.setSelector(R.drawable.list_selector_holo_dark);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Setup Adapter
    	adapter = new PackageCursorAdapter(getActivity(), null, 0, this);
    	// Rows appear only after the controller swaps in the loaded cursor.
    	grid.setAdapter(adapter);
        // clickListener is a field initializer, so it is already set by the time this runs.
        grid.setOnItemClickListener(clickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }


    /**
     *  Adapter implementation
     */

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public ListAdapter getAdapter() {
        // Returns the field directly; the controller casts it to CursorAdapter when a load
        // finishes.
        return adapter;
    }


    /**
     * LoaderCallbacks section
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return controler.createLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Unlike the list fragment, nothing here changes visibility; only the adapter's cursor is
        // replaced.
        controler.loaderFinished(loader, data);
    }


    @SuppressLint("NewApi")
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it stops reading from the cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }


    /**
     * GRID callbaks
     */
    StaggeredGridView.OnItemClickListener clickListener = new StaggeredGridView.OnItemClickListener() {

        @Override
        public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
            // Same path as a list tap: the controller moves the adapter's cursor to this position
            // and opens the viewer.
            controler.onItemClicked(view, adapter.getCursor(), position);
        }
    };


    /* CALLBACKS */

    @Override
    public int getLastVisiblePosition() {
        // Always -1, so no visible position is reported for the grid.
        return -1;
    }

    @Override
    public int getFirstVisiblePosition() {
        return -1;
    }

    @Override
    public void scrollToTop() {
        // Jumps straight to the top, with no smooth-scroll threshold like the list fragment's.
        grid.setSelectionToTop();
    }


}
