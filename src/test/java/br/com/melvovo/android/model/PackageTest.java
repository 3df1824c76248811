/*
 * Parses packages and trackings with the app's own Gson instance, and checks how a package is
 * named and which tracking counts as its latest.
 */
package br.com.melvovo.android.model;

import app.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The package's rules and parsing that the list and the detail screen rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {

    @Test
    public void aPackageWithoutNameOrTagsIsShownByItsCode() {
        // Only the code field is present, so with no name and no tags the shown name falls back to
        // the code.
        Package parsed = ApiClient.gson.fromJson("{\"codigo\": \"AB123456789BR\"}", Package.class);
        assertTrue(parsed.hasOnlyCode());
        assertEquals("AB123456789BR", parsed.getNameOrTagsOrCode());
    }

    @Test
    public void theLastTrackingSetIsTheLastOne() {
        Package pkg = Package.newInstance();
        List<Tracking> trackings = new ArrayList<>();
        trackings.add(Tracking.newInstance());
        pkg.setTrackings(trackings);
        Tracking newest = Tracking.newInstance();
        // A tracking set after the list was given must win over the list's own entry, so the very
        // same object comes back.
        pkg.setLastTracking(newest);
        assertSame(newest, pkg.getLastTracking());
    }

    @Test
    public void aTrackingKeyHoldingNullReadsAsAbsent() {
        // An explicit JSON null for map must read as null while the other field in the same entry
        // still parses.
        List<Tracking> trackings = ApiClient.gson.fromJson("[{\"situacao\": \"Objeto postado\", \"map\": null}]", Tracking.TYPE_LIST_TRACKING);
        assertEquals("Objeto postado", trackings.get(0).getSituation());
        assertNull(trackings.get(0).getMap());
    }
}
