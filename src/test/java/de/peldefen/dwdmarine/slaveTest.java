/*
 * Opens list rows in the slave activity and checks that a .png appears as a zoomable
 * TouchImageView and other files as text in a ScrollView. A missing file also appears as text, as
 * an error. Before each test the folder gets a PNG copied from the stubs/ftp tree and a text
 * report, and then the main activity is started.
 */
package de.peldefen.dwdmarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class slaveTest {

    private dwdmarine app;
    private File dir;

    @Before
    public void list() throws Exception {
        dir = dwdmarineTest.defaultDir();
        dir.mkdirs();
        // Files.copy without options throws if the target exists, so this relies on each test
        // starting with an empty folder.
        Files.copy(new File("stubs/ftp/gds/gds/specials/maritime/maps/Bodenanalyse_NA_202612161200.png").toPath(),
                new File(dir, "Bodenanalyse_NA_202612161200.png").toPath());
        UpdateTest.put(dir, "FQEN50_202612161800", "Deutsche Bucht: Südwest 5, Böen 7.");
        app = Robolectric.buildActivity(dwdmarine.class).setup().get();
    }

    /** Clicks a row of the list and starts slave with the intent that the click started. */
    private View open(int row) {
        ListView lv = app.findViewById(R.id.lv);
        shadowOf(lv).performItemClick(row);
        slave s = Robolectric.buildActivity(slave.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The content frame's first child is the view slave set as its content, so its type shows
        // how the file was opened.
        return ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(View v) {
        return ((TextView) ((ScrollView) v).getChildAt(0)).getText().toString();
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer i gets id i, so index and id match.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float[] matrix(TouchImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    @Test
    public void opensPngAsImageAndOtherFilesAsText() {
        View image = open(0);
        assertTrue(image instanceof TouchImageView);
        assertEquals(16, ((TouchImageView) image).getDrawable().getIntrinsicWidth());

        assertEquals("Deutsche Bucht: Südwest 5, Böen 7.", text(open(1)));
    }

    @Test
    public void pinchZoomsAndOneFingerMoves() {
        TouchImageView v = (TouchImageView) open(0);
        // A pointer action carries the pointer's index in its upper bits, so this marks the second
        // finger as the one going down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        v.onTouchEvent(touch(second, 200, 200, 400, 400));
        for (int step = 1; step <= 4; step++)
            v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - 40 * step, 200 - 40 * step, 400 + 40 * step, 400 + 40 * step));
        v.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 40, 560, 560));
        // After finger 1 lifts, the remaining finger at (40,40) is where later one-finger moves
        // are measured from.
        v.onTouchEvent(touch(MotionEvent.ACTION_UP, 40, 40));
        float[] zoomed = matrix(v);
        assertTrue(zoomed[Matrix.MSCALE_X] > 1.5f);

        v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 130));
        float[] moved = matrix(v);
        // The drag must add exactly 50 and 30 to the translation, whatever the zoom.
        assertEquals(zoomed[Matrix.MTRANS_X] + 50, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 30, moved[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void anUnreadableFileShowsTheError() {
        File gone = new File(dir, "FQEN50_202612161800");
        assertTrue(gone.delete());

        // With the file deleted, the text shown is an error message that contains the file's path.
        assertTrue(text(open(1)).contains(gone.getPath()));
    }
}
