/*
 * Runs the main activity under Robolectric on emulated external storage. It checks how the report
 * folder is listed, the error shown when the folder can't be made, a new folder taken from
 * settings, the start count in shared preferences, the about screen and the bitmap sample size.
 * defaultDir and assertRow are also used by the other test classes.
 */
package de.peldefen.dwdmarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class dwdmarineTest {

    static File defaultDir() {
        // The folder the app uses before the dir preference is changed, as the settings test
        // checks.
        return new File(Environment.getExternalStorageDirectory(), "dwdwetter/marine");
    }

    static void assertRow(ListView lv, int pos, String title, int icon) {
        // Builds the row view straight from the adapter, so the check doesn't depend on layout or
        // scrolling.
        View row = lv.getAdapter().getView(pos, null, lv);
        assertEquals(title, ((TextView) row.findViewById(R.id.tv)).getText().toString());
        ImageView iv = row.findViewById(R.id.iv);
        // The shadow records which resource id the drawable was made from.
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void listsTheFolderSortedWithTitlesAndIcons() throws Exception {
        File dir = defaultDir();
        assertTrue(dir.mkdirs());
        for (String name : new String[]{"zz_unbekannt.txt", "FQEN50_202612161800", "Bodenanalyse_NA_202612161200.png"})
            assertTrue(new File(dir, name).createNewFile());

        dwdmarine a = Robolectric.buildActivity(dwdmarine.class).setup().get();

        // The activity creates .nomedia at start, yet the list still has only the three files.
        assertTrue(new File(dir, ".nomedia").exists());
        ListView lv = a.findViewById(R.id.lv);
        // Rows are sorted by file name. A known name gets a German title and a picture or text
        // icon. An unknown name is shown as it is, with the text icon.
        assertEquals(3, lv.getCount());
        assertRow(lv, 0, "Bodenanalyse Nordatlantik + Verlagerungspfeile, sign. Wetter, Eis", R.drawable.bild);
        assertRow(lv, 1, "Seewetterbericht Nord- und Ostsee", R.drawable.text);
        assertRow(lv, 2, "zz_unbekannt.txt", R.drawable.text);
        // Runs the main looper's pending tasks so the toolbar menu is built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_update));
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.menu_about));
    }

    @Test
    public void saysSoWhenTheFolderCannotBeMade() throws Exception {
        File parent = defaultDir().getParentFile();
        parent.getParentFile().mkdirs();
        // A plain file where the parent folder should be makes creating the folder fail, and the
        // app reports this in an alert dialog.
        assertTrue(parent.createNewFile());

        Robolectric.buildActivity(dwdmarine.class).setup();

        assertEquals("Kann Ordner:" + defaultDir().getPath() + " nicht erstellen.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsSetTheFolderOfTheNextStart() throws Exception {
        dwdmarine a = Robolectric.buildActivity(dwdmarine.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(a).getNextStartedActivity();
        einstellungen settings = Robolectric.buildActivity(einstellungen.class, intent).setup().get();
        EditTextPreference dir = (EditTextPreference) settings.findPreference("dir");
        assertEquals(defaultDir().getPath(), dir.getText());

        File neu = new File(Environment.getExternalStorageDirectory(), "neu/ordner");
        dir.setText(neu.getPath());
        // This activity starts after the preference changed and creates the new folder with its
        // .nomedia.
        dwdmarine b = Robolectric.buildActivity(dwdmarine.class).setup().get();

        assertTrue(new File(neu, ".nomedia").exists());
        assertTrue(new File(neu, "FQEN50_202612161800").createNewFile());
        // The file was made after start, so mkdaten is called to rebuild the list before row 0 is
        // read.
        b.mkdaten();
        assertEquals("Seewetterbericht Nord- und Ostsee", ((ListView) b.findViewById(R.id.lv)).getItemAtPosition(0));
    }

    @Test
    public void countsStarts() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("count", 4).commit();

        // A full create-to-destroy cycle raises the stored count from 4 to 5.
        Robolectric.buildActivity(dwdmarine.class).setup().destroy();

        assertEquals(5, prefs.getInt("count", 0));
    }

    @Test
    public void aboutShowsItsText() {
        dwdmarine a = Robolectric.buildActivity(dwdmarine.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_about);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(donate.class.getName(), intent.getComponent().getClassName());

        donate d = Robolectric.buildActivity(donate.class, intent).setup().get();

        assertEquals(d.getString(R.string.donate_text), ((TextView) d.findViewById(R.id.donate_text)).getText().toString());
    }

    @Test
    public void sampleSizeKeepsBothSidesAtLeastTheRequestedSize() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 2000;
        o.outHeight = 1000;
        // Fitting 2000x1000 to 500x250 gives factor 2, a 1000x500 decode. A 400x200 image, already
        // smaller than the request, keeps factor 1.
        assertEquals(2, dwdmarine.calculateInSampleSize(o, 500, 250));
        o.outWidth = 400;
        o.outHeight = 200;
        assertEquals(1, dwdmarine.calculateInSampleSize(o, 500, 250));
    }
}
