/*
 * Tests the update menu action against a local FTP server that serves a temporary folder laid out
 * like the weather service's maritime tree. Before each test the served folder gets an older and a
 * newer map of one kind, another map and two reports. The local report folder already holds an
 * older map and one of the same reports. The activity is then started with its FTP client aimed at
 * the server's port, and the server is stopped after each test.
 */
package de.peldefen.dwdmarine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private FtpStandIn ftp;
    private dwdmarine app;
    private File dir;

    static void put(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        // ISO-8859-1 maps each char to one byte, so umlaut text such as "ältere" comes back
        // unchanged through read.
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.ISO_8859_1);
    }

    @Before
    public void serve() throws Exception {
        File maritime = new File(served.getRoot(), "gds/gds/specials/maritime");
        put(new File(maritime, "maps"), "Bodenanalyse_NA_202612160000.png", "alte Karte");
        put(new File(maritime, "maps"), "Bodenanalyse_NA_202612161200.png", "neue Karte");
        put(new File(maritime, "maps"), "Wassertemperatur_NA_202612161200.png", "Karte");
        put(new File(maritime, "german"), "FQEN50_202612161800", "Seewetter");
        put(new File(maritime, "german"), "FXDL40_202612161800", "vom Server");
        // Uses the app's own static credentials, so the app's login matches this user.
        ftp = new FtpStandIn(dwdmarine.username, dwdmarine.password, served.getRoot());
        dwdmarine.server = "localhost";
        dir = dwdmarineTest.defaultDir();
        put(dir, "Bodenanalyse_NA_202612151200.png", "ältere");
        put(dir, "FXDL40_202612161800", "lokal, alt");
        app = Robolectric.buildActivity(dwdmarine.class).setup().get();
        // The port is only known once the server has started, so it is passed to the app's client
        // after the activity exists.
        app.f.setDefaultPort(ftp.port);
    }

    @After
    public void stop() {
        ftp.stop();
    }

    @Test
    public void updateFetchesTheNewestOfEachGroup() throws Exception {
        shadowOf(app).clickMenuItem(R.id.action_update);

        String[] files = dir.list();
        Arrays.sort(files);
        // Expected: only the later-stamped Bodenanalyse map (ending 1200, not 0000), the older
        // local map gone, both reports, the other map, and the .nomedia marker.
        assertArrayEquals(new String[]{".nomedia", "Bodenanalyse_NA_202612161200.png", "FQEN50_202612161800",
                "FXDL40_202612161800", "Wassertemperatur_NA_202612161200.png"}, files);
        assertEquals("neue Karte", read(dir, "Bodenanalyse_NA_202612161200.png"));
        // same size as on the server: not fetched again
        assertEquals("lokal, alt", read(dir, "FXDL40_202612161800"));
        ListView lv = app.findViewById(R.id.lv);
        // Four rows for five entries: .nomedia is not listed.
        assertEquals(4, lv.getCount());
        assertEquals("Seewetterbericht Nord- und Ostsee", lv.getItemAtPosition(1));
        assertEquals("Wassertemperaturenkarte Nordatlantik/Mitteleuropa", lv.getItemAtPosition(3));
    }

    @Test
    public void withoutNetworkNothingIsFetched() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Both Wi-Fi and mobile are marked disconnected, so the app finds no network to use.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));

        shadowOf(app).clickMenuItem(R.id.action_update);

        assertEquals("Keine Internetverbindung!", ShadowToast.getTextOfLatestToast());
        // Still just the two local files and .nomedia: nothing was downloaded or deleted.
        assertEquals(3, dir.list().length);
    }
}
