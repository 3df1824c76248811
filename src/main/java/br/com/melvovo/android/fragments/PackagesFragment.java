/*
 * List screen for one category of packages, driven by a PackagesControler built from the TYPE
 * argument. Instances must come from newInstance so the TYPE and TITLE arguments exist. onCreate
 * reads them, onCreateView puts the title into the empty message, onViewCreated attaches an
 * adapter with no cursor, and onActivityCreated starts loader 0, whose results the controller
 * swaps into that adapter. Taps go to the controller along with the adapter's cursor, and a few
 * list-position helpers serve the adapter's position callback.
 */
package br.com.melvovo.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.melvovo.android.R;
import br.com.melvovo.android.data.adapter.PackageCursorAdapter;

import com.google.analytics.tracking.android.EasyTracker;

public final class PackagesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        PackagesControler.IPackageControler, PackageCursorAdapter.ListPositionCallback {


    /* LISTVIEW */
    private PackageCursorAdapter adapter;

    /* DATA */
    private int type;
    private String title;

    /* UI */
    private View mEmptyView;
    protected ActionMode mActionMode;
    PackagesControler controler;


    public static PackagesFragment newInstance(String tabTag, int type) {

        PackagesFragment fragment = new PackagesFragment();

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
        View v = inflater.inflate(R.layout.list_content, container, false);

        mEmptyView = v.findViewById(android.R.id.empty);

        TextView t = (TextView) v.findViewById(R.id.empty);
        // Lowercases the title and drops its last character, so "Entregues" shows "Nenhum pacote
        // entregue"; a null title or an empty one would throw here.
        t.setText("Nenhum pacote " + title.toLowerCase().substring(0,title.length()-1));
        return v;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Setup Adapter
        adapter = new PackageCursorAdapter(getActivity(), null, 0, this);
        // The adapter starts with a null cursor and gets rows only once onLoadFinished swaps one
        // in.
        setListAdapter(adapter);

        getListView().setDivider(null);
        getListView().setEmptyView(mEmptyView);

        // Below API 12 the list is given the holo dark selector drawable explicitly.
        if (Build.VERSION.SDK_INT < 12) getListView().setSelector(R.drawable.list_selector_holo_dark);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader. initLoader reuses an existing loader with that id and
        // calls onCreateLoader only when none exists.
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * onCreateLoader called by Loader Callback
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return controler.createLoader();
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        controler.loaderFinished(loader, data);
        // Reveals the list once the loaded cursor has been handed to the adapter.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
        // Hides the list only while the fragment is added and visible, so a reset during teardown
        // leaves the views alone.
        if (isAdded() && isVisible()) {
            setListShown(false);
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
        Cursor c = adapter.getCursor();
        // Passes the adapter's live cursor; the controller moves it to the clicked position before
        // reading the code.
        controler.onItemClicked(v, c , position);
    }

    @Override
    public ListAdapter getAdapter() {
        // Returns the adapter set in onViewCreated; the controller casts it to CursorAdapter when
        // a load finishes.
        return getListAdapter();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }


    public void trackView() {

        EasyTracker.getInstance().setContext(getActivity());
        // Sends a page view event labelled with the tab title and a value of 0.
        EasyTracker.getTracker().sendEvent("ui_action", "page_view", title, Long.valueOf(0));
    }

    public int getLastVisiblePosition() {
        return getListView().getLastVisiblePosition();
    }


    public int getFirstVisiblePosition() {
        return getListView().getFirstVisiblePosition();
    }

    public void scrollToTop() {

        // Smooth scrolling is used only when the last visible row is below 20; further down, the
        // list jumps straight to the top.
        if (getListView().getLastVisiblePosition() < 20) {
            getListView().smoothScrollToPosition(0);
        } else {
            getListView().setSelection(0);
        }

    }



    /**
     * Multiple-choice action mode listener: it inflates the context menu when the mode starts and
     * keeps the subtitle in step with the checked count. Menu clicks are not consumed, because the
     * click handler returns false.
     */
    @SuppressLint("NewApi")
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);
            mode.setTitle("Select Items");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {}

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            final int checkedCount = getListView().getCheckedItemCount();
            // 0 clears the subtitle, 1 uses the singular wording, and 3 shows "3 items selected".
            switch (checkedCount) {
                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setSubtitle("One item selected");
                    break;
                default:
                    mode.setSubtitle("" + checkedCount + " items selected");
                    break;
            }
        }
    }




}
