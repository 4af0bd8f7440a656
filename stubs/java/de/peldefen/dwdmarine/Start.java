package de.peldefen.dwdmarine;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn test -Dtest=Start): the host's part, no more. Serves stubs/ftp with the FTP
 * stand-in, points the app at it, launches dwdmarine, presses Update and prints the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        FtpStandIn ftp = new FtpStandIn(dwdmarine.username, dwdmarine.password, new File("stubs/ftp"));
        try {
            dwdmarine.server = "localhost";
            dwdmarine app = Robolectric.buildActivity(dwdmarine.class).setup().get();
            app.f.setDefaultPort(ftp.port);
            shadowOf(app).clickMenuItem(R.id.action_update);

            ListView lv = app.findViewById(R.id.lv);
            System.out.println("dwdmarine lists " + lv.getCount() + " reports from " + app.DIR + ":");
            for (int i = 0; i < lv.getCount(); i++)
                System.out.println("  " + lv.getItemAtPosition(i) + "  [" + app.fll[i] + "]");
        } finally {
            ftp.stop();
        }
    }
}
