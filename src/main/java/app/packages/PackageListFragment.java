/*
 * Shows one filtered tab of packages in a RecyclerView inside a ViewFlipper whose child 0 is the
 * list and child 1 an empty-state message, with swipe-to-refresh. The inner PackageRefresher loads
 * from the API, or from local storage after a non-401 failure. It then either fills the adapter
 * and shows child 0 or shows the message on child 1. Because the fragment is retained, the
 * refresher is created once but reads the outer refreshLayout, flipper and adapter fields at call
 * time, so it always drives the latest view's widgets. Detail-screen results come back under
 * request code 5.
 */
package app.packages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.PackageAdapter;


import app.base.AuthGateActivity;
import app.base.ToolbarActivity;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.Package.Filter;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.model.util.MelvovoDatabaseCallback;
import br.com.melvovo.android.model.util.PackageAPICallback;
import br.com.melvovo.android.model.util.PackageSharedPreferences;
import br.com.melvovo.android.ui.activity.DetailPackageActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;

import listing.PackageAdapterImpl;

import app.network.ApiClient;

import androidx.core.content.ContextCompat;

import retrofit2.Call;

import tabs.TabFragment;

import app.util.MessageUtils;

/**
 *
 * Lista de Pacotes
 */
public class PackageListFragment extends TabFragment
{
    /**
     * Replaced on every onCreateView; the retained refresher reads these fields each time rather
     * than holding its own references.
     */
    public SwipeRefreshLayout refreshLayout;
    public ViewFlipper flipper;
    public PackageAdapterImpl adapter;

    /**
     * Chooses which tab's data is loaded; restored by index from "FILTER" when the fragment is
     * recreated without it.
     */
    public Filter filter;
    public PositionListener listener;
    public PackageRefresher refreshHandler;

    public interface PositionListener
    {
        void onPositionChanged(int position);
    }

    /**
     * @param listener {@link PackageListFragment.PositionListener}
     */
    public static PackageListFragment newInstance(Filter filter, PackageListFragment.PositionListener listener)
    {
        // Instance retention keeps filter, listener and refreshHandler across activity recreation,
        // so only the views are rebuilt.
        PackageListFragment fragment = new PackageListFragment();
        fragment.setFilter(filter);
        fragment.setListener(listener);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public Filter getFilter()
    {
        return this.filter;
    }

    public String getTitle()
    {
        return getFilter().getName();
    }

    /**
     * Retorna a activity na qual o fragment está associado como uma instância de
     * {@link AuthGateActivity}
     */
    public final AuthGateActivity getHostActivity()
    {
        // Null while the fragment is detached; onFailure and onActivityResult check for that
        // before using it.
        return (AuthGateActivity) getActivity();
    }

    public void updateDisplay(boolean force)
    {
        // Leaves the empty-message child 1 so the list is the visible screen while a reload runs.
        if ((flipper != null) && (flipper.getDisplayedChild() == 1))
        {
            flipper.setDisplayedChild(0);
        }

        if ((adapter != null) && (refreshHandler != null))
        {
            // force marks the list stale. Without force, a server load happens only if the adapter
            // already reports outdated; otherwise nothing is loaded.
            if (force) adapter.setOutdated(true);

            if (adapter.isOutdated())
                refreshHandler.load(true);
        }
    }

    public void cancelRefresh()
    {
        PackageRefresher handler = this.refreshHandler;
        if (handler != null) handler.cancelRequest();
    }

    /**
     * Handler para atualização da lista
     */
    public class PackageRefresher implements SwipeRefreshLayout.OnRefreshListener
    {
        public PackageSharedPreferences prefs;
        public MelvovoDatabaseCallback dbCallback;
        public Call call;

        public PackageAPICallback apiCallback = new PackageAPICallback()
        {
            @Override
            public void onFinished()
            {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onHasBody(JsonObject body, int code, String message)
            {
                // Parses the "pacotes" array into packages. A non-empty list is shown and saved
                // under apiCallback.tipo; an empty one switches to the empty message.
                List<Package> packages = (List<Package>) ApiClient.gson.fromJson(body.get("pacotes"), Package.TYPE_LIST_PACKAGE);

                if (packages.size() > 0)
                {
                    display(packages);
                    prefs.savePackages(apiCallback.tipo, packages);
                }
                else
                {
                    showEmpty(R.string.nenhum_pacote, R.drawable.box_empty);
                }
            }

            @Override
            public void onFailure(String body, int code, String message, Throwable throwable)
            {
                // A detached fragment ignores the failure. A 401 clears the stored user and calls
                // the host's redirect. Any other code falls back to load(false), which reads saved
                // packages through prefs.
                AuthGateActivity host = getHostActivity();
                if (host == null) return;

                if (code != 401)
                {
                    load(false);
                }
                else
                {
                    User.setUser(null);
                    host.redirect();
                }
            }
        };

        public PackageRefresher()
        {
            // The application's context is captured once, so the retained handler keeps no activity.
            // If it is null, prefs stays null and the snackbar below is skipped.
            final Context appContext = PackageListFragment.this.getContext() == null ? null : PackageListFragment.this.getContext().getApplicationContext();
            this.dbCallback = new MelvovoDatabaseCallback()
            {
                @Override
                public void onData(List data)
                {
                    // Local data that comes back empty uses a different message and image from an
                    // empty server result, plus a snackbar when the application context was
                    // available.
                    if (data.size() > 0)
                    {
                        display((List<Package>) data);
                    }
                    else
                    {
                        showEmpty(R.string.nenhum_pacote_encontrado, R.drawable.box_empty_search);

                        if (appContext == null) return;

                        Snackbar.make(getHostActivity().getCoordinatorLayout(), R.string.nenhum_pacote_encontrado,
                                Snackbar.LENGTH_LONG)
                                .setActionTextColor(ContextCompat.getColor(appContext, R.color.refresh_progress_1))
                                .show();
                    }
                }
            };

            if (appContext != null)
                prefs = new PackageSharedPreferences(appContext);
        }

        public final void load(boolean fromServer)
        {
            // The spinner is shown for both sources. Only the server path keeps its Call, so
            // cancelRequest can stop it, and onFinished hides the spinner again.
            refreshLayout.setRefreshing(true);
            if (fromServer)
                this.call = Filter.getByTabPosition(filter.getIndex()).loadDataFromAPI(apiCallback);
            else
                Filter.getByTabPosition(filter.getIndex()).loadDataFromDatabase(prefs, dbCallback);
        }

        public final void cancelRequest()
        {
            // A call that has not been executed yet is not cancelled, and the spinner is not
            // cleared for it.
            if ((this.call != null) && (this.call.isExecuted()))
            {
                call.cancel();
                refreshLayout.setRefreshing(false);
            }
        }

        public final void display(List<Package> packages)
        {
            // Clearing first replaces rather than appends. The list is also marked current, so
            // updateDisplay(false) will not reload it. The caller's list is sorted in place by
            // Package's natural order.
            adapter.clear();
            adapter.setOutdated(false);
            Collections.sort(packages);
            adapter.addAll(packages);

            if (flipper.getDisplayedChild() != 0)
                flipper.setDisplayedChild(0);
        }

        public final void showEmpty(int res, int imageRes)
        {
            // If the message child is already shown, nothing changes, so a later call with another
            // text or image leaves the first one on screen.
            if (flipper.getDisplayedChild() != 1)
            {
                ((ImageView) flipper.findViewById(R.id.pacotes_msg_imagem))
                        .setImageResource(imageRes);
                flipper.setDisplayedChild(1);
                ((TextView) flipper.findViewById(R.id.pacotes_msg)).setText(res);
            }
        }

        @Override
        public void onRefresh()
        {
            // Cancels any executed server call before starting a new one, so this.call always
            // refers to the latest request.
            cancelRequest();
            this.load(true);
        }
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    public void setListener(PositionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Saved state is used only when retention did not keep filter; it reads the index stored
        // by onSaveInstanceState.
        if ((this.filter == null) && (savedInstanceState != null))
            this.filter = Filter.getByTabPosition(savedInstanceState.getInt("FILTER"));

        // The handler is created only once per fragment instance; each new view gets it.
        if (this.refreshHandler == null)
        {
            this.refreshHandler = new PackageRefresher();
        }
        // onCreateView has already assigned refreshLayout by this point, so each new layout gets
        // the same handler.
        this.refreshLayout.setOnRefreshListener(refreshHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        ToolbarActivity context = getHostActivity();

        // Only successful returns from the detail screen (request 5) that carry data are handled,
        // and only while attached. Example: PACKAGE_TITLE "Caixa" with DELETED true shows "Pacote
        // "Caixa" excluído com sucesso."; with DELETED false and ARCHIVED true the verb is
        // "arquivado".
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 5) && (data != null) &&
                (context != null))
        {
            if (data.hasExtra("PACKAGE_TITLE"))
            {
                String title = data.getStringExtra("PACKAGE_TITLE");

                MessageUtils.showMessage(data.getBooleanExtra("DELETED", false) ?
                            String.format("Pacote \"%s\" excluído com sucesso.", title) :
                            String.format("Pacote \"%s\" %s com sucesso.", title, data.getBooleanExtra("ARCHIVED", false) ?
                            "arquivado" : "desarquivado"),
                        context.getCoordinatorLayout(), getContext(), Toast.LENGTH_LONG);
            }
            else if (data.hasExtra("HAS_UPDATES_CHANGED"))
            {
                // openDetail sends PACKAGE_POSITION only for items with updates, so -1 means there
                // is no row to clear.
                int position = data.getIntExtra("PACKAGE_POSITION", -1);

                if (position != -1)
                    adapter.clearUpdates(position);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        Context context = getContext();

        View root = inflater.inflate(R.layout.container_lista_pacotes, container, false);
        Button btnRefresh = root.findViewById(R.id.recarregar);
        // When the empty message is showing, showNext moves the flipper on before reloading from
        // the server.
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                flipper.showNext();
                refreshHandler.load(true);
            }
        });

        this.flipper = root.findViewById(R.id.pacotes_flipper);
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        flipper.setOutAnimation(anim);
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

        this.refreshLayout = root.findViewById(R.id.pacotes_srefresh_layout);
        this.refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2);

        RecyclerView recycler = root.findViewById(R.id.pacotes_recycler);
        recycler.setItemAnimator(new DefaultItemAnimator());

        // A new adapter is made for each view, and the refresher reaches it through the outer
        // field.
        this.adapter = new PackageAdapterImpl(new PackageAdapter
                .ItemClickListener<Package>()
        {
            @Override
            public void onItemClick(View view, Package item, int position)
            {
                openDetail(view, item, position);
            }

            public void openDetail(View view, Package item, int position)
            {
                Intent intent = new Intent(view.getContext(), DetailPackageActivity.class);
                intent.putExtra("PACKAGE_CODE", item.getCode());
                intent.putExtra("PACKAGE_NAME", item.getName());
                intent.putExtra("PACKAGE_IS_ARCHIVED", item.getIsArchived());
                intent.putExtra("PACKAGE_IS_DELIVERED", item.getIsDelivered());
                // The position is sent only when the item has updates; onActivityResult uses it to
                // clear that row's updates.
                if (item.isHasUpdates())
                    intent.putExtra("PACKAGE_POSITION", position);
                // 5: requisição da tela de detalhes, tratada em onActivityResult
                startActivityForResult(intent, 5);
            }
        }, null);

        // The divider needs a context, so it is skipped when the fragment has none.
        if (context != null)
            recycler.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        recycler.setAdapter(adapter);

        Activity activity = getActivity();
        if (activity != null)
        {
            AppBarLayout toolbar = activity.findViewById(R.id.app_bar);
            toolbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
            {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
                {
                    // Pull-to-refresh works only with the app bar fully expanded. The exception is
                    // an outdated list, which keeps it enabled while scrolled.
                    if (verticalOffset == 0)
                        refreshLayout.setEnabled(true);
                    else if (!adapter.isOutdated())
                        refreshLayout.setEnabled(false);
                }
            });
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Read back in onActivityCreated when filter was not retained.
        outState.putInt("FILTER", filter.getIndex());
    }

    @Override
    public void handleReturnResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        if ((data != null) && (resultCode == Activity.RESULT_OK) && (requestCode == 5))
        {
            // Without RETURN_TAB, a WAS_UPDATED flag forces a server reload. With RETURN_TAB, the
            // listener is told to move to that tab unless the value is -1.
            if (!data.hasExtra("RETURN_TAB"))
            {
                if (data.getBooleanExtra("WAS_UPDATED", false))
                    updateDisplay(true);
            }
            else
            {
                int tabPosition = data.getIntExtra("RETURN_TAB", -1);
                if (tabPosition != -1)
                    this.listener.onPositionChanged(tabPosition);
            }
        }
    }
}
