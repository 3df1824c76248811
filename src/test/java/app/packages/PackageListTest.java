/*
 * Robolectric tests that start the launcher activity, let its package lists load from the test
 * device's server data, and check tabs, rows, empty and failure views, the credentials redirect,
 * snackbars and activity results. Each test first calls startList, which sets controller and list;
 * the helpers then look up fragments and views inside list. waitUntil is used wherever rows or
 * views appear only after a load completes. Fragments are found by their filter, so the helpers
 * still work after a recreate replaces the views.
 */
package app.packages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiServer;

import app.network.ApiClient;
import app.remoteconfig.RemoteConfig;
import app.tracking.databinding.PackageCardBinding;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.TestDevice;
import br.com.melvovo.android.ui.activity.CreateUpdatePackageActivity;
import br.com.melvovo.android.ui.activity.DetailPackageActivity;
import br.com.melvovo.android.ui.activity.ListPackageActivity;
import br.com.melvovo.android.ui.activity.RegisterActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static br.com.melvovo.android.service.TestDevice.hasText;
import static br.com.melvovo.android.service.TestDevice.idle;
import static br.com.melvovo.android.service.TestDevice.swipeToRefresh;
import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's four package lists, started from the launcher, against the API server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageListTest {
    /**
     * Supplies the server data the tests need, such as packages and their events, and the username
     * used in the credentials test; JUnit makes a new one for each test.
     */
    private final TestDevice device = new TestDevice();
    /**
     * startList sets both fields, and list is read again from controller after a recreate.
     */
    private ActivityController<ListPackageActivity> controller;
    private ListPackageActivity list;

    @Test
    public void launcherShowsTheFourListsAndARowOpensItsDetail() throws Exception {
        // Livro has only a posted event and Tênis a delivered one, so each lands in a different
        // list and each tab shows only its own.
        device.createPackage("AB123456789BR", "Livro", "");
        device.event("AB123456789BR", "Objeto postado", "Porto Alegre - RS", "blue");
        device.createPackage("CD123456789BR", "Tênis", "");
        device.event("CD123456789BR", "Objeto entregue ao destinatário", "Recife - PE", "green");
        startList();

        TabLayout tabs = list.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        // One tab per Package.Filter value, each titled with its filter's name at that filter's
        // index.
        for (Package.Filter filter : Package.Filter.values())
            assertEquals(filter.getName(), tabs.getTabAt(filter.getIndex()).getText().toString());
        RecyclerView pending = recycler(Package.Filter.PENDENTES);
        waitUntil(() -> hasText(pending, "Livro"));
        assertFalse(hasText(pending, "Tênis"));
        // Preferences must be visible in the options menu while the paywall test entry stays
        // hidden.
        Menu menu = shadowOf(list).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_preferences).isVisible());
        assertFalse(menu.findItem(R.id.menu_test_paywall).isVisible());

        // Selecting a tab turns the pager, and that page loads its own list.
        tabs.getTabAt(1).select();
        // Tab 1 holds the ENTREGUES list, as the later lookup of that filter's recycler shows.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView delivered = recycler(Package.Filter.ENTREGUES);
        waitUntil(() -> hasText(delivered, "Tênis"));
        assertFalse(hasText(delivered, "Livro"));

        // The delivered package's row starts with its updates mark visible.
        assertEquals(View.VISIBLE, updatesMark(delivered));
        // Clicking the first row opens its detail for a result, with code, name, the delivered and
        // archived flags, and adapter position 0 as extras.
        delivered.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DetailPackageActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("CD123456789BR", opened.intent.getStringExtra("PACKAGE_CODE"));
        assertEquals("Tênis", opened.intent.getStringExtra("PACKAGE_NAME"));
        assertTrue(opened.intent.getBooleanExtra("PACKAGE_IS_DELIVERED", false));
        assertFalse(opened.intent.getBooleanExtra("PACKAGE_IS_ARCHIVED", true));
        assertEquals(0, opened.intent.getIntExtra("PACKAGE_POSITION", -1));

        // Back from a package that had updates: the row's mark goes.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("HAS_UPDATES_CHANGED", true).putExtra("PACKAGE_POSITION", 0));
        // The result names position 0 with HAS_UPDATES_CHANGED, so that row's mark turns INVISIBLE
        // rather than GONE.
        waitUntil(() -> updatesMark(delivered) == View.INVISIBLE);

        // A package the detail screen moved to another list takes the pager to that tab.
        delivered.getChildAt(0).performClick();
        opened = shadowOf(list).getNextStartedActivityForResult();
        // RETURN_TAB 2 selects the third tab, ARQUIVADOS; its flipper must reach child 1, the
        // message view, because that list is empty.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_TAB", 2));
        waitUntil(() -> tabs.getSelectedTabPosition() == 2 && fragment(Package.Filter.ARQUIVADOS).flipper.getDisplayedChild() == 1);
    }

    @Test
    public void emptyListSaysSoAndReloadOrSwipeBringsNewPackages() throws Exception {
        // With no packages, the pending list ends on flipper child 1, which shows the empty text
        // and the box_empty image.
        startList();
        PackageListFragment pending = fragment(Package.Filter.PENDENTES);
        waitUntil(() -> pending.flipper.getDisplayedChild() == 1);
        assertEquals(list.getString(R.string.nenhum_pacote), message(pending));
        ImageView image = pending.getView().findViewById(R.id.pacotes_msg_imagem);
        assertEquals(R.drawable.box_empty, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Creating a package does not change the screen by itself; the reload button fetches it
        // and flips back to child 0, where the row shows.
        device.createPackage("AB123456789BR", "Livro", "");
        pending.getView().findViewById(R.id.recarregar).performClick();
        RecyclerView recycler = recycler(Package.Filter.PENDENTES);
        waitUntil(() -> pending.flipper.getDisplayedChild() == 0 && hasText(recycler, "Livro"));

        // A rotation keeps the fragment and gives it a new view, where a swipe reloads the list.
        controller.recreate();
        // recreate builds a new activity, so list must be read again before any view is found.
        list = controller.get();
        PackageListFragment rotated = fragment(Package.Filter.PENDENTES);
        RecyclerView rotatedRecycler = recycler(Package.Filter.PENDENTES);
        // The swipe is made only after the first load following rotation has finished, so the
        // Tênis row can come only from the swipe.
        waitUntil(() -> hasText(rotatedRecycler, "Livro") && !rotated.refreshLayout.isRefreshing());
        device.createPackage("CD123456789BR", "Tênis", "");
        swipeToRefresh(rotated.refreshLayout);
        // Both rows must show, since the reloaded list keeps Livro and adds Tênis.
        waitUntil(() -> hasText(rotatedRecycler, "Tênis") && hasText(rotatedRecycler, "Livro") && !rotated.refreshLayout.isRefreshing());
    }

    @Test
    public void failedLoadShowsTheCachedListOrTheNotFoundView() throws Exception {
        device.createPackage("AB123456789BR", "Livro", "");
        startList();
        RecyclerView online = recycler(Package.Filter.PENDENTES);
        waitUntil(() -> hasText(online, "Livro"));
        // Each loaded list is stored in these preferences under its filter's name; waiting for the
        // key gives the offline start below a cache to read.
        SharedPreferences cache = list.getSharedPreferences("PackageSharedPreferences", Context.MODE_PRIVATE);
        waitUntil(() -> cache.contains(Package.Filter.PENDENTES.getName()));

        // The server can't be reached: its list comes from the cache.
        ApiServer closed = ApiServer.start(0);
        closed.stop();
        // Later requests in this test use that address.
        ApiClient.retrofitBuilder.baseUrl(closed.baseUrl());
        // A second start of the activity; list now refers to the offline one.
        startList();
        RecyclerView offline = recycler(Package.Filter.PENDENTES);
        waitUntil(() -> hasText(offline, "Livro"));

        // Nothing cached for the delivered list: the not-found view and its snackbar.
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(1).select();
        PackageListFragment delivered = fragment(Package.Filter.ENTREGUES);
        String notFound = list.getString(R.string.nenhum_pacote_encontrado);
        // The delivered list had nothing cached, so the not-found text shows both in its message
        // view and in a snackbar.
        waitUntil(() -> delivered.flipper.getDisplayedChild() == 1 && notFound.equals(snackbarText()));
        assertEquals(notFound, message(delivered));
    }

    @Test
    public void refusedCredentialsClearTheUserAndRedirect() throws Exception {
        // A stored user with a wrong password: the refused request must clear the user, open
        // registration and finish the list.
        User.setUser(new User(device.username, ApiClient.basicAuthHeader(device.username, "errada")));
        startList();
        waitUntil(list::isFinishing);
        assertFalse(User.hasUser());
        assertEquals(RegisterActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createButtonOpensTheFormAndItsResultRefreshesTheLists() throws Exception {
        startList();
        PackageListFragment pending = fragment(Package.Filter.PENDENTES);
        // The test waits for the empty list first, so the later flip to rows can come only from
        // the form's result.
        waitUntil(() -> pending.flipper.getDisplayedChild() == 1);

        list.findViewById(R.id.fab_create_package).performClick();
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CreateUpdatePackageActivity.class.getName(), create.intent.getComponent().getClassName());
        device.createPackage("AB123456789BR", "Livro", "");
        // PACKAGE_TITLE is quoted in the snackbar text, and the lists reload to show the package
        // created just before.
        shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("PACKAGE_TITLE", "Livro"));
        waitUntil(() -> "Pacote \"Livro\" adicionado com sucesso.".equals(snackbarText()));
        RecyclerView recycler = recycler(Package.Filter.PENDENTES);
        waitUntil(() -> pending.flipper.getDisplayedChild() == 0 && hasText(recycler, "Livro"));

        // The help button shows its message as a snackbar.
        list.findViewById(R.id.help_button).performClick();
        waitUntil(() -> list.getString(R.string.help_list_message).equals(snackbarText()));
    }

    /** A device with Play Services: no snackbar of their absence takes the place of the motd's. */
    @Test
    @Config(shadows = TestDevice.PlayServicesInstalled.class)
    public void motdShowsItsSnackbarAndVerOpensTheMessage() throws Exception {
        HashMap<String, Object> config = new HashMap<>();
        config.put("motd", "Entregas atrasadas nesta semana.");
        // The motd goes into the remote config before the start, so the screen can offer it at
        // once.
        RemoteConfig.update(config);
        startList();

        waitUntil(() -> "Temos ums mensagem importante para nossos usuários! Veja ao lado.".equals(snackbarText()));
        ((ViewGroup) list.findViewById(R.id.coordinator)).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Lets the dialog opened by the snackbar action appear before it is read.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Entregas atrasadas nesta semana.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Checks that the launcher intent resolves to ListPackageActivity, drives the activity through
     * setup to the resumed state, then idles so the first loads can start.
     */
    private void startList() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ListPackageActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(ListPackageActivity.class, launch).setup();
        list = controller.get();
        idle();
    }

    // The fragments and their views

    private PackageListFragment fragment(Package.Filter filter) {
        // Fragments are matched by filter, not by pager position, so the lookup also holds after a
        // recreate.
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PackageListFragment && ((PackageListFragment) fragment).getFilter() == filter)
                return (PackageListFragment) fragment;
        }
        // Fails the test when no fragment for that filter is attached.
        throw new AssertionError("no list for " + filter);
    }

    /** The visibility of the first row's updates mark. */
    private static int updatesMark(RecyclerView recycler) {
        // The first row must be laid out; otherwise the null holder fails the test here.
        PackageCardBinding card = DataBindingUtil.getBinding(recycler.findViewHolderForAdapterPosition(0).itemView);
        // VISIBLE while the package has updates and INVISIBLE once they are cleared, as the first
        // test expects.
        return card.mboundView1.getVisibility();
    }

    private static String message(PackageListFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.pacotes_msg)).getText().toString();
    }

    /** The text of the snackbar on screen, or null. */
    private String snackbarText() {
        // The first SnackbarLayout in the coordinator's child order gives the text.
        ViewGroup coordinator = list.findViewById(R.id.coordinator);
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            if (coordinator.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                TextView text = coordinator.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
                return text.getText().toString();
            }
        }
        return null;
    }

    private RecyclerView recycler(Package.Filter filter) throws InterruptedException {
        // A page's view may not exist yet, so the lookup waits for it before finding the recycler.
        waitUntil(() -> fragment(filter).getView() != null);
        return fragment(filter).getView().findViewById(R.id.pacotes_recycler);
    }
}
