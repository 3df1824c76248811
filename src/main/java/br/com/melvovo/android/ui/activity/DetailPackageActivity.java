/*
 * Shows one tracked package: its tracking events in a list, the place of the latest event on a
 * map, and menu actions to archive, delete, edit or share it. onCreate reads the launching extras
 * and wires the views. Once onSessionLoaded delivers the user, onUserLoaded applies the first
 * state and asks RefreshHandler to fetch the package from the API. On a non-404 failure it falls
 * back to the copy kept in PackageSharedPreferences; a successful response is saved there and then
 * rendered. applyState is the shared point that updates the flags, the toolbar and the menu, and
 * it hands a result back to the caller when an archive or delete succeeds. finishActivity builds
 * the result for the back and not-found exits.
 */
package br.com.melvovo.android.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.TrackingAdapter;


import base.BaseActivity;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.Tracking;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.model.util.PackageSharedPreferences;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dates.DateFormatter;

import dialogs.DialogUtils;

import java.util.List;

import map.MapUtils;

import app.util.MessageUtils;

import app.network.ApiClient;
import app.network.ResponseCallback;

import retrofit2.Call;

/**
 * Expects PACKAGE_CODE in the launching intent. PACKAGE_NAME, PACKAGE_IS_ARCHIVED and
 * PACKAGE_IS_DELIVERED only seed the first state. PACKAGE_POSITION and FROM_NOTIFICATION only
 * shape how finishActivity leaves the screen.
 */
public class DetailPackageActivity extends BaseActivity {

    //Localizacao padrao usada quando o endereco do rastreamento nao e encontrado
    private static final LatLng defaultLocation = new LatLng(-30.88973330, -54.0879737);

    /**
     * Child 0 holds the tracking list. Child 1 is shown when the last tracking has no map address,
     * when there is no tracking at all, or when no stored copy could be loaded.
     */
    private ViewFlipper viewFlipper;
    private FrameLayout mapLayout;
    /**
     * Hidden once a camera update has been applied. When maps are unavailable, onCreate writes its
     * message and hides the map container instead.
     */
    private FrameLayout mapErrorLayout;
    private ImageView categoryIcon;
    private View summaryView;
    private SwipeRefreshLayout refreshLayout;

    private TrackingAdapter adapter;
    private DefaultItemAnimator animator;
    // Row animations finished since renderPackage last replaced the rows.
    private int count;
    private RecyclerView recyclerView;
    private RefreshHandler refresher;
    private Package currentPackage;
    /**
     * Holds only the most recent forced API request, so cancelRequest can stop it in onPause.
     * Loads from the local store are never kept here.
     */
    private Call requestCall;
    /**
     * Stays null until the first time the row animations finish while a last tracking exists.
     * showTrackingOnMap does nothing while it is null.
     */
    private SupportMapFragment mapFragment;

    /**
     * After onCreate, only applyState changes archived, delivered and notFound. The archive and
     * delete callbacks read archived and delivered to word their messages and to choose the result
     * tab.
     */
    private boolean delivered;
    private boolean archived;
    private boolean notFound;
    /**
     * True only from a renderPackage call until the next loadPackage or a failed local load. The
     * options menu is inflated and relabelled only while it is true and notFound is false.
     */
    private boolean loaded;

    /**
     * Key for every API call and for the local store lookup. It is also the member name under
     * "pacote" in the package response.
     */
    private String packageCode;
    private String packageName;
    /**
     * Every renderPackage sets hasUpdates to true, and finishActivity sends it back as
     * HAS_UPDATES_CHANGED. wasUpdated turns true only after the edit screen returns RESULT_OK.
     */
    private boolean hasUpdates;
    private boolean wasUpdated;

    /**
     * Refere-se a quando o usuário confirma o arquivamento ou desarquivamento de um pacote
     */
    private class ArchiveCallback extends ResponseCallback {

        /**
         * The progress text is built from archived when the callback is created, before the
         * request runs. applyState only flips the flag on success, so the text matches the action
         * being requested.
         */
        public ArchiveCallback() {
            super(DialogUtils.progressWithMessage(DetailPackageActivity.this, (archived ? "Desarquivando" : "Arquivando") + " o seu pacote..."));
        }

        @Override
        public void onFailure(String error, int errorCode, String message, Throwable t) {
            // Failure never calls applyState, so archived still holds the value it had before the
            // request, and the wording names the action that failed.
            String text = "Não foi possível " + (archived ?  "desarquivar" : "arquivar") + " o seu pacote...";
            Snackbar.make(getSnackbarView(), text, Snackbar.LENGTH_LONG)
                .show();
        }

        @Override
        public void onHasBody(JsonObject object, int statusCode, String message) {
            // Passes the inverted flag with requestArchiveUpdate set to true, so applyState sees a
            // change, sets the result with ARCHIVED and finishes. For example, archiving a
            // delivered package sends ARCHIVED=true together with the index of the ARQUIVADOS tab.
            applyState(packageName, !archived, delivered, notFound, true);
        }
    }

    /**
     * Chooses the endpoint from the current flag: when archived is false it calls archivePackage,
     * and when it is true it calls unarchivePackage. It is reached only from the confirmation
     * dialog, which is offered only for delivered packages.
     */
    private void toggleArchive() {
        Call<JsonObject> request;
        if (!archived) {
            request = ApiClient.createApi(User.getUser()).archivePackage(packageCode);
        } else {
            request = ApiClient.createApi(User.getUser()).unarchivePackage(packageCode);
        }
        request.enqueue(new ArchiveCallback());
    }

    private void deletePackage() {
        Call<JsonObject> request = ApiClient.createApi(User.getUser()).deletePackage(packageCode);
        // Same pattern as ArchiveCallback: a progress dialog is attached, failure only shows a
        // message, and success hands over to applyState.
        ResponseCallback callback = new ResponseCallback(DialogUtils.progressWithMessage(DetailPackageActivity.this, "Excluindo o seu pacote...")) {
            @Override
            public void onFailure(String response, int errorCode, String message, Throwable t) {
                Snackbar.make(getSnackbarView(), "Não foi possível excluir o seu pacote...", Snackbar.LENGTH_LONG)
                    .show();
            }

            @Override
            public void onHasBody(JsonObject object, int statusCode, String message) {
                // Reports the package as not found while leaving archived unchanged. Because
                // archived equals isArchived here, applyState puts DELETED rather than ARCHIVED
                // into the result before finishing.
                applyState(packageName, archived, delivered, true, true);
            }
        };
        request.enqueue(callback);
    }

    /**
     * Places a marker for a tracking's location on the map. The tracking's map field is geocoded,
     * its location becomes the marker title, and its situation becomes the snippet. Nothing
     * happens if the address is empty or the fragment has not been looked up yet.
     */
    private void showTrackingOnMap(Tracking tracking) {
        String name = tracking.getLocation();
        String description = tracking.getSituation();
        String address = tracking.getMap();

        //Se houver endereco e mapa, comeca a posicionar e mostrar o local onde o pacote foi rastreado
        if (!TextUtils.isEmpty(address) && mapFragment != null) {
            //Mapa carregado...
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    //Tenta localizar o endereco no mapa atraves do geocoder
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //Tenta localizar o endereco no mapa atraves do geocoder
                            Geocoder coder = new Geocoder(getApplicationContext(), DateFormatter.LOCALE);
                            CameraUpdate cameraUpdate;
                            MarkerOptions markerOptions;

                            try {
                                //Tenta pegar o endereco...
                                Address location = coder.getFromLocationName(address, 1).get(0);
                                // get(0) throws IndexOutOfBoundsException when the geocoder
                                // returns an empty list, and the catch tells that case apart from
                                // other failures. A hit centres the camera at zoom 10.
                                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                                cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 10.0f);
                                markerOptions = new MarkerOptions()
                                    .title(name)
                                    .snippet(description)
                                    .position(point);
                            }
                            catch (Exception e)
                            {
                                //Mostra o mapa padrao do brasil
                                cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultLocation, 2.0f);
                                // Any failure falls back to defaultLocation at zoom 2. Only an
                                // empty result list still places the marker there, with the same
                                // title and snippet. Any other exception leaves the marker out,
                                // and the user always gets the error snackbar.
                                markerOptions = null;

                                if (e instanceof IndexOutOfBoundsException)
                                    markerOptions = new MarkerOptions()
                                        .title(name)
                                        .snippet(description)
                                        .position(defaultLocation);

                                //Mostra mensagem de erro ao localizar o mapa
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Snackbar.make(getSnackbarView(), "Não foi possível localizar o seu pacote no mapa...", Snackbar.LENGTH_LONG)
                                            .show();
                                    }
                                });
                            }//catch
                            // Copied into final locals because the Runnable below can only capture
                            // effectively final variables, and the originals are assigned in both
                            // the try and the catch branches.
                            final MarkerOptions finalMarkerOptions = markerOptions;
                            final CameraUpdate finalCameraUpdate = cameraUpdate;

                            //Atualiza os widgets no contexto do android
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (finalMarkerOptions != null)
                                        {
                                            // The info window is opened only when addMarker
                                            // returned a marker, so the name and situation appear
                                            // at once without a tap.
                                            Marker marker = googleMap.addMarker(finalMarkerOptions);
                                            if (marker != null)
                                                marker.showInfoWindow();
                                        }
                                        // The zoom or fallback move is issued first, then scrollBy
                                        // shifts the camera by -90 pixels on the vertical axis. If
                                        // any of this throws, the layouts are left as they were
                                        // and a message is shown.
                                        googleMap.animateCamera(finalCameraUpdate);

                                        //Animacao da camera...
                                        googleMap.animateCamera(CameraUpdateFactory.scrollBy(0, -90));
                                        // The error layout is swapped for the map only after the
                                        // camera calls went through.
                                        mapErrorLayout.setVisibility(View.GONE);
                                        mapLayout.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        Snackbar.make(getSnackbarView(), "Não foi possível mostrar o seu pacote no mapa...", Snackbar.LENGTH_LONG)
                                            .show();
                                    }
                                }//run
                            });
                        }//run
                    }).start();
                }//onMapReady
            });
        }//if
    }

    /**
     * Sets the screen's package state and refreshes the menu and toolbar. requestArchiveUpdate is
     * true only from the archive and delete callbacks; with it, a change of archived, or
     * isNotFound, also returns RESULT_OK to the caller and finishes. Refresh and render calls pass
     * false, so they never set a result here.
     */
    private void applyState(String name, boolean isArchived, boolean isDelivered, boolean isNotFound, boolean requestArchiveUpdate) {
        if (requestArchiveUpdate && (archived != isArchived || isNotFound)) {
            //Se mudou de um estado para outro e foi no contexto do pacote... Cria a intencao com o resultado
            Intent intent = new Intent();
            // Reads delivered before it is overwritten below. For example, unarchiving a delivered
            // package gives ENTREGUES, and deleting an undelivered, unarchived one gives
            // PENDENTES.
            intent.putExtra("RETURN_TAB", (isArchived ? Package.Filter.ARQUIVADOS : (delivered ? Package.Filter.ENTREGUES : Package.Filter.PENDENTES)).getIndex());
            if (archived != isArchived)
                intent.putExtra("ARCHIVED", isArchived);
            else
                intent.putExtra("DELETED", true);
            // Falls back to the raw code when no package has been loaded yet.
            intent.putExtra("PACKAGE_TITLE", currentPackage != null ? currentPackage.getNameOrCode(): packageCode);
            // finish() does not return early, so the rest of applyState still updates the flags,
            // the menu and the title on the finishing screen.
            setResult(Activity.RESULT_OK, intent);

            //Finaliza a tela
            finish();
        }

        //Aplica o estado do pacote
        archived = isArchived;
        delivered = isDelivered;
        notFound = isNotFound;
        // Not found shows a snackbar, and when it is dismissed finishActivity runs, which decides
        // the result on its own. A 404 refresh and a successful delete both reach this branch.
        if (isNotFound) {
            Snackbar.make(getSnackbarView(), "Pacote não encontrado, saindo...", Snackbar.LENGTH_LONG)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        finishActivity();
                    }
                })
                .show();
        }

        //Atualiza os items do menu
        supportInvalidateOptionsMenu();

        //Usa o nome armazenado anteriormente para nao ficar dando saltos visuais...
        packageName = name;

        //Atualiza o titulo com nome/tags e o codigo
        if ((currentPackage != null && !currentPackage.hasOnlyCode())) {
            // A loaded package that has more than its code gets its name or tags as the title and
            // the code as the subtitle. Before loading, or when there is only a code, the code is
            // the title and the subtitle is hidden.
            setToolbarTitle(currentPackage.getNameOrTagsOrCode());
            setToolbarSubtitle(packageCode);
            setSubtitleVisible(true);
        } else {
            setToolbarTitle(packageCode);
            setSubtitleVisible(false);
        }
    }//applyState

    @Override
    public int getScreenNameResId() { return R.string.screen_detail_package; }

    /**
     * Swipe-to-refresh listener that owns the load path. onRefresh always asks the API. The shared
     * callback saves and renders a success, and loadPackage(false) reads the stored copy as a
     * fallback.
     */
    private class RefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * Created in onCreate, so getApplicationContext is already available.
         */
        private PackageSharedPreferences preferences = new PackageSharedPreferences(getApplicationContext());
        private ResponseCallback callback = new ResponseCallback() {
            // A 404 marks the package as not found without a result intent, which leads to the
            // exit snackbar. Any other error falls back to the last stored copy through
            // loadPackage(false).
            @Override
            public void onFailure(String response, int errorCode, String message, Throwable t) {
                //Se retornou 404... o pacote nao foi encontrado
                if (errorCode == 404)
                    applyState(packageName, archived, delivered, true, false);
                else
                    loadPackage(false);
            }

            @Override
            public void onFinished() {
                // Stops the spinner when the API call ends, whatever its outcome.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onHasBody(JsonObject object, int statusCode, String message) {
                // The expected shape is object.pacote.<packageCode>, holding the package fields
                // and a "tracking" array. A missing level makes get return null, and the chained
                // call then throws.
                JsonObject packageObj = object.get("pacote").getAsJsonObject().get(packageCode).getAsJsonObject();
                Gson gson = ApiClient.gson;
                currentPackage = gson.fromJson(packageObj, Package.class);

                //Adiciona lista de rastreamentos...
                List<Tracking> trackings = gson.fromJson(packageObj.get("tracking"), Tracking.TYPE_LIST_TRACKING);
                // The tracking list is parsed on its own with Tracking.TYPE_LIST_TRACKING and
                // attached, then the package is stored locally before it is rendered.
                currentPackage.setTrackings(trackings);

                //Salva atualizacao na base local
                preferences.savePackage(currentPackage);

                //Atualiza a tela
                renderPackage();
            }
        };

        @Override
        public void onRefresh() {
            // Each swipe, each retry button press and the first load after the user arrives go to
            // the API, never straight to the local store.
            loadPackage(true);
        }

        public void cancelRequest() {
            // Skips a missing or already cancelled call, so onPause can call it at any time.
            if (requestCall != null && !requestCall.isCanceled()) {
                requestCall.cancel();
            }
        }

        private void loadPackage(boolean forceUpdate) {
            // loaded drops to false until renderPackage runs again, so a menu rebuild in between
            // leaves the options out.
            loaded = false;
            refreshLayout.setRefreshing(true);

            if (forceUpdate) {
                //Requisita o pacote na API
                requestCall = ApiClient.createApi(User.getUser()).getPackage(packageCode);
                requestCall.enqueue(callback);
            } else {
                //Recupera pacote da base local...
                preferences.loadPackage(packageCode, new PackageSharedPreferences.LoadListener() {
                    @Override
                    public void onLoaded(final Package loadedPackage) {
                        //Invoca callback no thread da tela...
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener result is handled on the UI thread because both
                                // branches touch views and screen state.
                                if (loadedPackage != null) {
                                    currentPackage = loadedPackage;
                                    renderPackage();
                                } else {
                                    loaded = false;
                                    // Shows child 1 and offers a retry. The retry forces an API
                                    // load again after the delay.
                                    viewFlipper.setDisplayedChild(1);
                                    Snackbar.make(getSnackbarView(), "Não foi possível rastrear o seu pacote.", Snackbar.LENGTH_LONG)
                                        .setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                                        .setAction("Tentar Novamente", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The retry starts refresher.onRefresh() after a 1000 ms
                                                // delay rather than immediately.
                                                v.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refresher.onRefresh();
                                                    }
                                                }, 1000);
                                            }//onClick
                                        })
                                        .show();
                                }//else
                            }//run
                        });
                    }//onLoaded
                });
            }//else
        }//loadPackage

        private void renderPackage() {
            //Atualiza o estado na ActionBar
            loaded = true;
            // loaded is set before applyState so that the menu invalidation inside it inflates the
            // options. Both flags passed as false keep applyState from setting a result or
            // finishing.
            applyState(currentPackage.getName(), currentPackage.getIsArchived(), currentPackage.getIsDelivered(), false, false);

            //Preenche a lista de rastreamentos...
            if (currentPackage.getTrackings().size() > 0) {
                // Rows are replaced only when at least one tracking exists. An empty list leaves
                // the previous rows and the summary untouched.
                if (viewFlipper.getDisplayedChild() != 0)
                    viewFlipper.setDisplayedChild(0);

                //Atualiza os items do adapter de forma manual, sem o animator
                recyclerView.setItemAnimator(null);
                // The animator is detached while the rows are cleared and refilled, and count
                // restarts at zero. This lets onAnimationFinished count only the new rows. With 4
                // trackings, the 4th finished animation requests the map.
                count = 0;
                adapter.clear();
                adapter.setLoading(false);
                adapter.addAll(currentPackage.getTrackings());
                adapter.notifyItemRangeInserted(0, currentPackage.getTrackings().size());
                recyclerView.setItemAnimator(animator);

                summaryView.setVisibility(View.VISIBLE);
            }

            //Atualiza o icone da categoria...
            String catKey = currentPackage.getCategory();
            // The icon is loaded only when the category key is non-empty and present in
            // Category.getCategories().
            if (!TextUtils.isEmpty(catKey)) {
                Category category = Category.getCategories().get(catKey);
                if (category != null) {
                    com.squareup.picasso.Picasso.get()
                        .load(category.getIcon())
                        .into(DetailPackageActivity.this.categoryIcon);
                }//if (category)
            }//if (!TextUtils.isEmpty...

            //Se ainda nao tiver um rastreamento com endereco, mostra o segundo item do ViewFlipper
            if ((currentPackage.getLastTracking() == null || currentPackage.getLastTracking().getMap() == null)
                && viewFlipper.getDisplayedChild() != 1)
                viewFlipper.setDisplayedChild(1);

            //Indica que houve atualizacoes...
            hasUpdates = true;
        }//renderPackage
    }//RefreshHandler

    /**
     * Encerra a atividade de forma correta, seja por callback de notificacao, user intent ou
     * erro de not found no detalhar de pacotes
     */
    public void finishActivity() {
        // When opened from a notification, the package list is started and no result is set.
        // Otherwise a PACKAGE_POSITION (default -1) goes back with HAS_UPDATES_CHANGED and
        // WAS_UPDATED; without it, WAS_UPDATED goes back alone when the package was changed.
        if (getIntent().getBooleanExtra("FROM_NOTIFICATION", false)) {
             //Se veio da notificacao, volta para tela de listar pacotes no estado padrao
            Intent intent = new Intent(getApplicationContext(), ListPackageActivity.class)
                .putExtra("SHOULD_SHOW_OPEN_APP_AD", false);
            startActivity(intent);
        } else {
            //Se nao veio da notificacao, checa se houve atualizacoes ou se
            //o pacote foi alterado
            int position = getIntent().getIntExtra("PACKAGE_POSITION", -1);
            // For example, a position of 7 returns 7 together with both flags. A position of -1
            // with no edit sets no result, so the caller receives RESULT_CANCELED.
            if (position != -1)
            {
                Intent data = new Intent()
                        .putExtra("HAS_UPDATES_CHANGED", hasUpdates)
                        .putExtra("PACKAGE_POSITION", position)
                        .putExtra("WAS_UPDATED", wasUpdated);
                setResult(Activity.RESULT_OK, data);
            }
            else if (wasUpdated)
            {
                Intent data = new Intent()
                        .putExtra("WAS_UPDATED", true);
                setResult(Activity.RESULT_OK, data);
            }
        }//else (intent)

        //Finaliza a atividade normalmente
        finish();
    }//finishActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_package);

        // The code, name and both flags come from the launching intent; missing booleans default
        // to false.
        packageCode = getIntent().getStringExtra("PACKAGE_CODE");
        packageName = getIntent().getStringExtra("PACKAGE_NAME");
        archived = getIntent().getBooleanExtra("PACKAGE_IS_ARCHIVED", false);
        delivered = getIntent().getBooleanExtra("PACKAGE_IS_DELIVERED", false);
        // notFound and wasUpdated always start false, whatever the intent holds.
        notFound = false;
        wasUpdated = false;

        animator = new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder holder) {
                super.onAnimationFinished(holder);

                // count grows with each finished animation while a last tracking exists and is
                // reset when there is none or the rows are replaced. The map is requested only on
                // the call where count equals adapter.getItemCount() exactly, not on later ones.
                if (currentPackage.getLastTracking() != null) {
                    count++;
                    if (count == adapter.getItemCount()) {
                        // currentPackage is read here without a null check. In the code shown,
                        // rows are added only in renderPackage, after currentPackage has been set.
                        final Tracking tracking = currentPackage.getLastTracking();

                        //Obtem o fragmento do mapa na primeira vez
                        if (mapFragment == null) {
                            // The fragment is looked up on the first trigger only; both branches
                            // then geocode the same last tracking.
                            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
                            showTrackingOnMap(tracking);
                        } else {
                            showTrackingOnMap(tracking);
                        }//else (mapFragment)
                    }
                } else {
                    count = 0;
                }//else
            }//onAnimationFinished
        };

        recyclerView = findViewById(R.id.tracking_recyclerview);
        recyclerView.setItemAnimator(animator);

        // The adapter starts empty. renderPackage fills it each time a package arrives.
        adapter = new TrackingAdapter();
        recyclerView.setAdapter(adapter);

        mapLayout = findViewById(R.id.map_layout);
        categoryIcon = findViewById(R.id.category_icon);
        mapErrorLayout = findViewById(R.id.map_error_layout);
        summaryView = findViewById(R.id.summary_layout);

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        // The refresher must exist before onUserLoaded, which calls refresher.onRefresh().
        refresher = new RefreshHandler();
        refreshLayout.setOnRefreshListener(refresher);

        //Animacoes do ViewFlipper (Flipa entre a lista vinculada ao adaptatador ou
        //se o pacote nao foi encontrado)
        viewFlipper = findViewById(R.id.flipper);
        // The flipper fades between the list and the fallback child, with the outgoing view eased
        // by FastOutSlowInInterpolator.
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        fadeOut.setInterpolator(new FastOutSlowInInterpolator());
        viewFlipper.setOutAnimation(fadeOut);
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        viewFlipper.setInAnimation(fadeIn);

        //Botao que tenta rastrear o pacote novamente
        Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips to the next child and then forces a new API load.
                viewFlipper.showNext();
                refresher.onRefresh();
            }//onClick
        });

        //Verifica se o mapa pode ser exibido
        if (MapUtils.isMapAvailable(this))
            findViewById(R.id.map_container).setVisibility(View.VISIBLE);
        else
        {
            // When maps are unavailable, the container is hidden and the error text is filled in,
            // so showTrackingOnMap's layout swap has nothing visible to change.
            TextView errorMessageField = mapErrorLayout.findViewById(R.id.map_error_message);
            errorMessageField.setText("Não foi possível\n" + "carregar o mapa");
            findViewById(R.id.map_container).setVisibility(View.GONE);
        }

    }//onCreate

    /**
     * The session object is cast to User, so the session must carry a User.
     */
    @Override
    public void onSessionLoaded(Object user) {
        //Chama o metodo funcional da classe pai...
        onUserLoaded((User) user);
    }

    @Override
    public void onUserLoaded(User user) {
        super.onUserLoaded(user);
        // The first state comes from the intent extras, so the title shows before any network
        // data. Then a forced refresh starts, and a long press on the title copies the code.
        setHomeAsUpEnabled(true);

        //Aplica o estado inicial
        applyState(packageName, archived, delivered, notFound, false);

        //Solicita a atualizacao dos rastreamentos
        refresher.onRefresh();

        getToolbarTitleView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyCode();

                return true;
            }//onLongClick
        });
    }//onUserLoaded

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 3 is the one used by the edit menu action. Setting wasUpdated makes
        // finishActivity report the change.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            //Pacote foi alterado, notifica
            wasUpdated = true;
            if (intent.hasExtra("PACKAGE_TITLE"))
                MessageUtils.showMessage(String.format("Pacote \"%s\" alterado com sucesso!", intent.getStringExtra("PACKAGE_TITLE")), getSnackbarView(), getApplicationContext(), Toast.LENGTH_LONG);
        }//if

        super.onActivityResult(requestCode, resultCode, intent);
    }//onActivityResult

    /**
     * Chamado quando usuário clicar no botao "Voltar"
     */
    @Override
    public void onBackPressed() {
        // Back always goes through finishActivity, so the caller gets the same result as on the
        // other exits.
        finishActivity();
    }//onBackPressed

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /**
         * Não mostra o menu se:
         * - Os dados nao foram carregados.
         * - Houver erro com o pacote.
         */
        if (!notFound && loaded)
            getMenuInflater().inflate(R.menu.detail_package_options, menu);

        return super.onCreateOptionsMenu(menu);
    }//onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_archive) {
            // Archiving is offered only for delivered packages; otherwise a dialog explains this
            // and nothing is sent.
            if (!delivered) {
                DialogUtils.builder(this)
                    .setMessage("Só é permitido arquivar pacotes entregues.")
                    .setPositiveButton("Fechar", DialogUtils.dismissListener)
                    .show();
            } else {
                // The dialog texts follow the current flag. Confirming calls toggleArchive, which
                // uses the same flag to pick the endpoint.
                String title = !archived ? "Arquivar o pacote?"
                    : "Desarquivar o pacote?";
                String message = !archived ? "Ele continuará disponível na listagem de \"Arquivados\"."
                    : "Ele voltará para a listagem de \"Entregues\".";
                DialogUtils.builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            toggleArchive();
                        }//onClick
                    })
                    .setNegativeButton("Cancelar", DialogUtils.dismissListener)
                    .show();
            }//else (delivered)

            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            String title = "Excluir o pacote?";
            String message = "Você pode adicionar novamente o mesmo código à sua conta quando desejar.";
            DialogUtils.builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePackage();
                    }
                })
                .setNegativeButton("Cancelar", DialogUtils.dismissListener)
                .show();

            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            // The edit screen gets the current package and answers with request code 3, which
            // onActivityResult handles.
            Intent intent = new Intent(getApplicationContext(), CreateUpdatePackageActivity.class)
                .putExtra("EXTRA_PACKAGE", currentPackage);
            startActivityForResult(intent, 3);

            return true;
        } else if (item.getItemId() == R.id.action_share) {
            //Coloca as opcoes do compartilhar no dialog de confirmacao...
            CharSequence[] items = new CharSequence[3];
            // The item order defines which: 0 is the code with a summary, 1 is the code only, and
            // 2 copies it to the clipboard.
            items[0] = "Código e resumo de movimentações";
            items[1] = "Apenas o código";
            items[2] = "Código para área de transferência";

            DialogUtils.builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The share is logged before branching, so a clipboard copy is logged too.
                        analytics.logShare(currentPackage.getCode(), "text");
                        if (which == 2)  { //Area de transferencia...
                            copyCode();
                            return;
                        }

                        //Compartilhamento de codigo e resumo ou somente do codigo...
                        Intent intent = new Intent();

                        //Define o texto a ser compartilhado
                        String chooserTitle;
                        if (which == 0) {
                            // Without any tracking, the summary option falls back to the code-only
                            // message.
                            Tracking tracking = currentPackage.getLastTracking();
                            if (tracking == null) {
                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_code_message, packageCode));
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_resume_message
                                    , packageCode
                                    , DateFormatter.formatDate(tracking.getTimestamp())
                                    , tracking.getSituation(), tracking.getLocation()
                                    , currentPackage.getBusinessDays()));
                            }
                            chooserTitle = "Compartilhar código e resumo para...";
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, packageCode);
                            chooserTitle = "Compartilhar código para...";
                        }

                        //Compartilha atraves do appChooser...
                        intent.setAction(Intent.ACTION_SEND);
                        // Sent as a plain-text ACTION_SEND through the system chooser with the
                        // chosen title.
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent, chooserTitle));
                    }
                })
                .setTitle("O que você deseja compartilhar?")
                .setNegativeButton("Cancelar", DialogUtils.dismissListener)
                .show();
            return true;
        }//share

        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected

    @Override
    public void onPause() {
        // Only the forced API request is cancelled; a local load already in progress still
        // delivers its result.
        super.onPause();

        //Cancela requisicoes em andamento
        refresher.cancelRequest();
    }//onPause

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same guard as in onCreateOptionsMenu: the archive item exists only when the menu was
        // inflated, and findItem would otherwise return null.
        if (!notFound && loaded) //atualiza o titulo do item de arquivar
            menu.findItem(R.id.action_archive)
                    .setTitle(!archived ? "Arquivar"
                            : "Desarquivar");

        return super.onPrepareOptionsMenu(menu);
    }//onPreparedOptionsMenu

    /**
     * Acao chamada quando o usuario clica e segura sobre o titulo na activity
     */
    public void copyCode() {
        //Copia codigo para a area de transferencia
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies only when the clipboard service is available and a code exists; the snackbar then
        // names the copied code.
        if (clipboard != null && packageCode != null) {
            ClipData clip = ClipData.newPlainText("Código de pacote do Melvovo", packageCode);
            clipboard.setPrimaryClip(clip);

            //Mostra mensagem de confirmacao
            Snackbar.make(getSnackbarView(), "Código \"" + packageCode + "\" foi copiado.", Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .show();
        }//if
    }//copyCode
}//DetailPackageActivity
