/*
 * Shows a list of German Weather Service marine files already saved on the device and downloads
 * newer ones over FTP. onCreate reads the storage folder from preferences through readprefs, fills
 * the prefix-to-description map bez, creates the folder and calls mkdaten. mkdaten lists the local
 * files into fll, maps them to display labels in fll_show and binds both to the ListView through
 * CustomList. The update menu item runs ftp(), which walks three server folders and keeps only the
 * last file of each name group locally, then calls mkdaten again so the list shows the result.
 * Tapping a row opens slave with the file path and whether the file is a PNG image.
 */
package de.peldefen.dwdmarine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;

public class dwdmarine extends AppCompatActivity {

    /**
     * Login credentials and host used by ftp(); they are static, so every instance of the activity
     * shares them.
     */
    public static String username = "YOUR_USERNAME", password = "YOUR_PASSWORD";
    public static String server = "ftp-outgoing2.dwd.de";
    /**
     * One FTP client reused for every update; ftp() connects it at the start and disconnects it in
     * its finally block.
     */
    public FTPClient f = new FTPClient();
    boolean[] getit = {true, true, true, true, true, true, true, true, true, true, true, true, true};
    /**
     * fll holds the sorted raw file names and fll_show the display labels at the same indexes;
     * clicks and row icons read fll by position, so the two arrays must stay aligned.
     */
    String[] fll, fll_show;
    private ListView lv = null;
    private int count = 0;
    /**
     * Default storage folder; readprefs replaces it with the "dir" preference when that is set,
     * and saves this default when it is not.
     */
    String DIR = Environment.getExternalStorageDirectory().getPath() + "/dwdwetter/marine";
    /**
     * Built from the default path when the object is constructed; onCreate rebuilds it after
     * readprefs so that it points at the configured folder.
     */
    File fDIR = new File(DIR);        // Verzeichnis

    /**
     * Maps a file-name prefix to a readable description; mkdaten compares the start of each file
     * name with these keys, ignoring case.
     */
    public HashMap<String, String> bez = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll stops the thread policy from blocking the network and file work that ftp()
        // does on the main thread when it is chosen from the menu; violations are only logged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .penaltyLog()
                .permitAll()
                .build());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .penaltyLog()
                .build());

        setContentView(R.layout.dwdmarine);
        lv=findViewById(R.id.lv);
        // Must run before fDIR is rebuilt, so that fDIR and every later step use the folder taken
        // from preferences.
        readprefs();
        fDIR = new File(DIR);

        bez.put("FQEN70", "Weather report North Sea and Baltic Sea (in English), Weather situation, forecast " +
                "valid for 12 hours and outlook valid for another 12 hours");
        bez.put("FQEN71", "Weather report German North Sea and Baltic Sea coast (in English), Weather situation " +
                "and forecast valid for 12 hours");
        bez.put("FQMM80", "Weather report Mediterranean Sea (in English), Weather situation and forecast valid " +
                "for 24 hours");
        bez.put("WODL45", "Strong wind, gale and storm warnings for German Bight, Western and Southern " +
                "Baltic Sea, German North Sea and Baltic Sea coast (in German / English)");
        bez.put("WWXX60", "Navigational warnings for North Sea, Baltic Sea and German coast (in German " +
                "/ English)");
        bez.put("FQEN50", "Seewetterbericht Nord- und Ostsee");
        bez.put("FQEN51", "Seewetterbericht Deutsche Nord- und Ostseeküste");
        bez.put("FXDL40", "Mittelfristseewetterbericht für Nord- und Ostsee");
        bez.put("FQMM60", "Seewetterbericht Mittelmeer in Textform");
        // WODL45 and WWXX60 are put a second time here, and a HashMap keeps only the last value
        // for a key, so these German descriptions replace the English ones above.
        bez.put("WODL45", "Sturmwarnungen für Deutsche Bucht, Westliche und Südliche Ostsee sowie Nord- und Ostseeküste (in Deutsch / Englisch)");
        bez.put("WWXX60", "Nautische Warnnachrichten (in Deutsch / Englisch)");
        bez.put("Bodenanalyse_Stationen_NA", "Bodenanalyse mit Stationseintragungen, Nordatlantik, Europa");
        bez.put("VHS_Bodendruck_H30", "30- stdg. Vorhersage Boden");
        bez.put("Bodenanalyse_NA", "Bodenanalyse Nordatlantik + Verlagerungspfeile, sign. Wetter, Eis");
        bez.put("Wirbelstuerme_NA", "Information über tropische Wirbelstürme, Nordatlantik, während der Saison");
        bez.put("VHS_Bodendruck_500hPa_H12_24", "H + 12, H + 24 (GME) 500 hPa H + T, Bodendruck");
        bez.put("RF_850_700hPa_H12_24", "H + 12, H + 24 (GME) 850 hPa H + T, relative Feuchte 700 hPa");
        bez.put("VHS_Bodendruck_500hPa_H36_48", "H + 36, H + 48 (GME) 500 hPa H + T, Bodendruck");
        bez.put("RF_850_700hPa_H36_48", "H + 36, H + 48 (GME) 850 hPa H + T, relative Feuchte 700 hPa");
        bez.put("VHS_Bodendruck_500hPa_H60_72", "H + 60, H + 72 (GME) 500 hPa H + T, Bodendruck");
        bez.put("RF_850_700hPa_H60_72", "H + 60, H + 72 (GME) 850 hPa H + T, relative Feuchte 700 hPa");
        bez.put("VHS_Bodendruck_H48", "48- stdg. Vorhersage Boden");
        bez.put("VHS_Bodendruck_H84", "84- stdg. Vorhersage Boden");
        bez.put("VHS_Bodendruck_H108", "108- stdg. Vorhersage Boden");
        bez.put("VHS_Bodendruck_Wind_Seegang_H24", "H + 24 (GSM), Windsee und Dünung, Windrichtung (10m)");
        bez.put("VHS_Bodendruck_Wind_Seegang_H48", "H + 48 (GSM), Windsee und Dünung, Windrichtung (10m)");
        bez.put("VHS_Bodendruck_Wind_Seegang_H72", "H + 72 (GSM), Windsee und Dünung, Windrichtung (10m)");
        bez.put("VHS_Bodendruck_Wind_Seegang_H96", "H + 96 (GSM), Windsee und Dünung, Windrichtung (10m)");
        bez.put("Wassertemperatur _Nordsee", "Wassertemperaturen Nordsee (BSH)");
        bez.put("Eiskarte_W_Ostsee", "Eiskarte westliche Ostsee ( nur, wenn die Eislage es erfordert ) ");
        bez.put("VHS_Seegang_NA_H48", "48- stdg. Seegangsvorhersage Nordatlantik");
        bez.put("VHS_Bodendruck_H24", "24- stdg. Vorhersage Boden");
        bez.put("Wassertemperatur_NA", "Wassertemperaturenkarte Nordatlantik/Mitteleuropa");
        bez.put("VHS_Bodendruck_Wind_Seegang_NA_H24", "Wind- und Seegangskarte Nordatlantik mit Fronten, H+24");
        bez.put("VHS_Bodendruck_Wind_Seegang_NA_H48", "Wind- und Seegangskarte Nordatlantik mit Fronten, H+48");

        // The user is told only when the folder is missing and mkdirs also fails; setup continues
        // either way.
        if (!fDIR.exists() && !fDIR.mkdirs())
            messagebox("Kann Ordner:" + DIR + " nicht erstellen.");
        try {
            // The empty .nomedia file keeps the Android media scanner from indexing the downloaded
            // maps; if the file already exists, createNewFile just returns false. mkdaten leaves
            // this name out of the list.
            new File(DIR + "/.nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        };
        // Fills the list from whatever is already on disk, so earlier downloads are shown without
        // a new update.
        mkdaten();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only unknown items are passed to the superclass; handled items report true.
        boolean action = true;

        switch (item.getItemId())
        {
            case R.id.action_update:
                // ftp() blocks until every download has finished, so the following mkdaten call
                // already sees the new files.
                ftp();
                mkdaten();
                break;
            case R.id.action_settings:
                einstellungen(null);
                break;
            case R.id.menu_about:
                donate(null);
                break;
            default:
                action = super.onOptionsItemSelected(item);
        }

        return action;
    }

    public void einstellungen(View v) {
        Intent is=new Intent(this, einstellungen.class);
        startActivity(is);
    }
    public void donate(View v) {
        Intent ia=new Intent(this, donate.class);
        startActivity(ia);
    }
    /**
     * Modal message with a single "Weiter" button; because it is not cancelable, the back key
     * cannot close it and only the button dismisses it.
     */
    public void messagebox(String msg) {
        AlertDialog.Builder al =new AlertDialog.Builder(this);
        al.setMessage(msg);
        al.setCancelable(false);
        al.setPositiveButton("Weiter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        al.show();
    }
    /**
     * Rebuilds the list from the storage folder. When the folder is missing or unreadable, list
     * returns null; when it holds only .nomedia, the result is empty. In both cases the existing
     * adapter is left unchanged.
     */
    public void mkdaten() {

        File fl = new File(DIR);
        fll = fl.list(new FilenameFilter() {
            public boolean accept(File dir, String pathname) {
                return(!pathname.contains(".nomedia"));
            }
        });
        if (fll != null && fll.length > 0) {
            // Sorting puts files that share a prefix next to each other; fll_show is cloned after
            // sorting so each label starts at the same index as its file.
            Arrays.sort(fll);
            // In the loop below, a name whose first key.length() characters equal a key (ignoring
            // case) gets that key's description. For example, a name starting "fqen70_" matches
            // key FQEN70. If several keys match one name, the key visited last in the HashMap's
            // iteration order wins; names with no match keep their file name.
            fll_show = fll.clone();

            // Replace file names with their description where a known prefix matches
            for(String key : bez.keySet())
                for(int i = 0 ; i < fll_show.length ; i++)
                    if(fll[i].substring(0,Math.min(fll[i].length(),key.length())).equalsIgnoreCase(key))
                        fll_show[i] = bez.get(key);

            lv.setItemsCanFocus(false);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The adapter takes the labels for the row text, while CustomList reads fll directly
            // to choose the icon.
            CustomList adapter = new CustomList(dwdmarine.this, fll_show);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(mMessageClickedHandler);
            lv.setOnItemLongClickListener(mclklong);
        }
    }
    /**
     * Passes the full path and a flag that is true only for names ending in ".png"; slave shows
     * those files as an image and everything else as text.
     */
    private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            Intent i=new Intent(dwdmarine.this, slave.class);
            i.putExtra("file", DIR+"/"+fll[pos]);
            i.putExtra("bild", fll[pos].endsWith(".png"));
            startActivity(i);
        }
    };
    /**
     * Returning true consumes the long-click, so it does nothing and does not also fire the normal
     * click handler.
     */
    private AdapterView.OnItemLongClickListener mclklong =new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View v,final int pos, long id) {

            return true;
        }
    };

    /**
     * Returns a power-of-two downscale factor for decoding a bitmap; options must already carry
     * the image's outWidth and outHeight. The factor keeps doubling while half the height and half
     * the width, each divided by the factor, both stay larger than the requested size. Example: a
     * 2000x1000 image with 500x250 requested gives halves of 1000x500; factor 1 passes (1000>500
     * and 500>250), factor 2 fails (500 is not >500), so the result is 2. An image already within
     * the requested size gives 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    /**
     * Adapter that shows fn[position] as the row text and picks the icon from fll at the same
     * position: a picture icon for ".png" names and a text icon for all others.
     */
    public class CustomList extends ArrayAdapter<String> {
        private final Activity context;
        private final String[] fn;
        public CustomList(Activity context,String[] fn) {
            super(context, R.layout.item, fn);
            this.context = context;
            this.fn = fn;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A fresh row is inflated on every call; the view passed in for reuse is ignored.
            View rowView= inflater.inflate(R.layout.item, null, true);
            TextView tv = rowView.findViewById(R.id.tv);
            ImageView iv = rowView.findViewById(R.id.iv);
            tv.setText(fn[position]);
            if(fll[position].endsWith(".png")) {
                iv.setImageResource(R.drawable.bild);
            } else {
                iv.setImageResource(R.drawable.text);
            };
            return rowView;
        }
    }
    /**
     * Counts how often the activity has been destroyed: the value loaded by readprefs is
     * incremented and written synchronously with commit.
     */
    @Override
    public void onDestroy() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("count", ++count);
        editor.commit();

        super.onDestroy();
    }
    /**
     * Loads the folder and the counter from the default SharedPreferences. On first run "dir" is
     * empty, so the current default DIR is saved; after that, DIR takes the stored value. Every
     * stored preference is then printed to stderr.
     */
    public void readprefs() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tDIR = sharedPref.getString("dir", "");
        if(tDIR.length() == 0) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("dir", DIR);
            editor.commit();
        } else {
            DIR = sharedPref.getString("dir", "");
        }
        count = sharedPref.getInt("count" ,0);

        Map<String, ?> map = sharedPref.getAll();
        for(String key:map.keySet()) {
            System.err.println(key+":"+map.get(key));
        }

    }
    /**
     * Deletes each file in DIR whose path contains prefix anywhere, including the folder part, not
     * only at the start of the file name. ftp() calls it with a group's name part before the last
     * '_' to remove older local copies before the next one is written.
     */
    public void deleteallobs(final String prefix) {
        File fl = new File(DIR);
        File[] fll = fl.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return(pathname.getPath().contains(prefix));
            }
        });
        if(fll != null && fll.length > 0) {
            Arrays.sort(fll);
            for(int i = 0 ; i < fll.length ; i++) {
                if(fll[i].getPath().contains(prefix)) fll[i].delete();
            }
        }
    }
    /**
     * True only when name, joined to DIR and made canonical so that ".", ".." and symbolic links
     * are resolved, ends up directly inside DIR. For example, "map.png" gives true, while "../x"
     * or "sub/x" gives false. ftp() checks every server name this way before writing a local file
     * under it.
     */
    private boolean insideDir(String name) throws IOException {
        File base = new File(DIR + "/").getCanonicalFile();
        File parent = new File(DIR + "/" + name).getCanonicalFile().getParentFile();
        return parent != null && parent.equals(base);
    }
    /**
     * Checks for a network, logs in, then handles three maritime folders in the same way. It lists
     * the files, walks them in listing order, and groups them by the name part before the last
     * '_'. It downloads the last file of each group when no local copy exists or the local size
     * differs from the server's. Before each download, deleteallobs removes the local files
     * containing that group name. anz and gsize count the downloaded files and bytes for the final
     * log line.
     */
    public void ftp() {

        int anz = 0, gsize = 0;

        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // Either Wi-Fi or mobile is enough. If the lookup throws, for example because a
            // network info is null, the catch shows a toast and the update continues anyway.
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifiConn = networkInfo.isConnected();

            networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isMobileConn = networkInfo.isConnected();

            if((!isWifiConn)&&(!isMobileConn)) {
                Toast.makeText(this, "Keine Internetverbindung!", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(this, "Keine Zugriff auf Verbindungsabfrage möglich(Berechtigung entzogen ?)", Toast.LENGTH_LONG).show();
        }

        System.err.println("DWDmarine: udpate gestartet ...");

        try {
            try {
                // Only FTPConnectionClosedException is caught here; any other IOException from
                // connecting or logging in goes to the outer catch and skips all three folders.
                f.connect(server);
                f.login(username, password);
                f.enterLocalPassiveMode();
                f.setFileType(FTP.BINARY_FILE_TYPE);
            } catch (FTPConnectionClosedException e) {
                e.printStackTrace();
            }
            String stag;

            int i, p;

            // Files are grouped by the name part before the last '_'; only the last file of each group is fetched
            f.changeWorkingDirectory("/gds");
            // The working directory is first set to /gds, then the relative path is tried from
            // there; if that change fails, this folder is skipped with a log line.
            if(!f.changeWorkingDirectory("gds/specials/maritime/maps")) {
                System.err.println("failed change cwd(maritime/maps)");
            } else {
                System.err.println("DWDmarine: marine/maps ...");
                FTPFile fname[] = f.listFiles();
                // With one file or none, nothing is fetched here. Example: a listing A_1, A_2, B_1
                // starts with stag "A". At B_1 the name no longer starts with "A", so A_2, the
                // last file of group A, is checked and fetched, and stag becomes "B". After the
                // loop, B_1 is handled as the final entry. The grouping relies on names with the
                // same prefix being next to each other in the listing.
                if(fname.length > 1) {
                    p = fname[0].getName().lastIndexOf("_");

                    stag = fname[0].getName().substring(0, p);

                    for(i = 1 ; i < fname.length ; i++) {
                        if(!fname[i].getName().startsWith(stag)) {
                            File fi = new File(DIR+"/"+fname[i-1].getName());
                            // Downloads only when the name resolves inside DIR and the local copy
                            // is missing or its byte length differs from the server size.
                            if(insideDir(fname[i-1].getName()) && (!fi.exists()||(fi.length()!=fname[i-1].getSize()))) {
                                deleteallobs(stag);
                                try (FileOutputStream fo = new FileOutputStream(DIR+"/"+fname[i-1].getName())) {
                                    // A false result from retrieveFile is only logged; the file is
                                    // still counted in anz and gsize.
                                    if(!f.retrieveFile(fname[i-1].getName(), fo)) {
                                        System.err.println("failed get "+fname[i-1].getName());
                                    };
                                    anz++;
                                    gsize += fname[i-1].getSize();
                                    System.err.println("got file: "+fname[i-1].getName());
                                }
                            }
                            p = fname[i].getName().lastIndexOf("_");
                            stag = fname[i].getName().substring(0, p);
                        }
                    }
                    // The last group is never followed by a name with another prefix, so its last
                    // entry is checked here after the loop, with stag still holding that group's
                    // prefix.
                    i = fname.length-1;
                    File fi = new File(DIR+"/"+fname[i].getName());
                    if(insideDir(fname[i].getName()) && (!fi.exists()||(fi.length()!=fname[i].getSize()))) {
                        deleteallobs(stag);
                        try (FileOutputStream fo = new FileOutputStream(DIR+"/"+fname[i].getName())) {
                            if(!f.retrieveFile(fname[i].getName(), fo)) {
                                System.err.println("failed get "+fname[i].getName());
                            };
                            anz++;
                            gsize += fname[i].getSize();
                            System.err.println("got file: "+fname[i].getName());
                        }
                    }
                }
            };

            f.changeWorkingDirectory("/gds");
            // Same procedure as for the maps folder, applied to the German text reports.
            if(!f.changeWorkingDirectory("gds/specials/maritime/german")) {
                System.err.println("failed change cwd(maritime/german)");
            } else {
                System.err.println("DWDMarine: marine/german ...");
                FTPFile fname[] = f.listFiles();
                if(fname.length > 1) {
                    p = fname[0].getName().lastIndexOf("_");

                    stag = fname[0].getName().substring(0, p);

                    for(i = 1 ; i < fname.length ; i++) {
                        if(!fname[i].getName().startsWith(stag)) {
                            File fi = new File(DIR+"/"+fname[i-1].getName());
                            if(insideDir(fname[i-1].getName()) && (!fi.exists()||(fi.length()!=fname[i-1].getSize()))) {
                                deleteallobs(stag);
                                try (FileOutputStream fo = new FileOutputStream(DIR+"/"+fname[i-1].getName())) {
                                    if(!f.retrieveFile(fname[i-1].getName(), fo)) {
                                        System.err.println("failed get "+fname[i-1].getName());
                                    };
                                    anz++;
                                    gsize += fname[i-1].getSize();
                                    System.err.println("got file: "+fname[i-1].getName());
                                }
                            }
                            p = fname[i].getName().lastIndexOf("_");
                            stag = fname[i].getName().substring(0, p);
                        }
                    }
                    i = fname.length-1;
                    File fi = new File(DIR+"/"+fname[i].getName());
                    if(insideDir(fname[i].getName()) && (!fi.exists()||(fi.length()!=fname[i].getSize()))) {
                        deleteallobs(stag);
                        try (FileOutputStream fo = new FileOutputStream(DIR+"/"+fname[i].getName())) {
                            if(!f.retrieveFile(fname[i].getName(), fo)) {
                                System.err.println("failed get "+fname[i].getName());
                            };
                            anz++;
                            gsize += fname[i].getSize();
                            System.err.println("got file: "+fname[i].getName());
                        }
                    }
                }
            };

            f.changeWorkingDirectory("/gds");
            // Same procedure again, applied to the English text reports.
            if(!f.changeWorkingDirectory("gds/specials/maritime/english")) {
                System.err.println("failed change cwd(maritime/english)");
            } else {
                System.err.println("DWDMarine: marine/english ...");
                FTPFile fname[] = f.listFiles();
                if(fname.length > 1) {
                    p = fname[0].getName().lastIndexOf("_");

                    stag = fname[0].getName().substring(0, p);

                    for(i = 1 ; i < fname.length ; i++) {
                        if(!fname[i].getName().startsWith(stag)) {
                            File fi = new File(DIR+"/"+fname[i-1].getName());
                            if(insideDir(fname[i-1].getName()) && (!fi.exists()||(fi.length()!=fname[i-1].getSize()))) {
                                deleteallobs(stag);
                                try (FileOutputStream fo = new FileOutputStream(DIR+"/"+fname[i-1].getName())) {
                                    if(!f.retrieveFile(fname[i-1].getName(), fo)) {
                                        System.err.println("failed get "+fname[i-1].getName());
                                    };
                                    anz++;
                                    gsize += fname[i-1].getSize();
                                    System.err.println("got file: "+fname[i-1].getName());
                                }
                            }
                            p = fname[i].getName().lastIndexOf("_");
                            stag = fname[i].getName().substring(0, p);
                        }
                    }
                    i = fname.length-1;
                    File fi = new File(DIR+"/"+fname[i].getName());
                    if(insideDir(fname[i].getName()) && (!fi.exists()||(fi.length()!=fname[i].getSize()))) {
                        deleteallobs(stag);
                        try (FileOutputStream fo = new FileOutputStream(DIR+"/"+fname[i].getName())) {
                            if(!f.retrieveFile(fname[i].getName(), fo)) {
                                System.err.println("failed get "+fname[i].getName());
                            };
                            anz++;
                            gsize += fname[i].getSize();
                            System.err.println("got file: "+fname[i].getName());
                        }
                    }
                }
            };
        } catch (IOException e) {
            // Any IOException, including one from insideDir or a local write, ends the remaining
            // folders; the finally block still disconnects.
            e.printStackTrace();
        } finally {
            try {
                f.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // gsize is in bytes and divided as an integer, so the log shows whole kilobytes; for
        // example, 2,500,000 bytes appear as 2441 kb.
        System.err.println("DWDmarine: udpate ENDE: "+(gsize/1024)+" kb in: "+anz+" Dateien.");
    }
}
