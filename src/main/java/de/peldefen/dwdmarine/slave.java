/*
 * Shows one downloaded file full screen, taking the path and the "bild" flag from the launching
 * intent. Images are loaded from the path into a TouchImageView. Otherwise the start of the file
 * is decoded as ISO-8859-1 and shown by maketext in a scrolling TextView, which also shows the
 * exception message if reading fails.
 */
package de.peldefen.dwdmarine;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.FileInputStream;

public class slave extends Activity {

    private String fname;
    private boolean bild;

    View v = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slave);
        fname = getIntent().getStringExtra("file");
        // When the extra is missing, the file is treated as an image.
        bild = getIntent().getBooleanExtra("bild", true);
        if(bild) {
            Drawable drawable = Drawable.createFromPath(fname);
            TouchImageView imageview = new TouchImageView(this);
            imageview.setImageDrawable(drawable);
            v = imageview;
            setContentView(v);
        } else {
            try {
                // A single read of at most 30000 bytes, so anything after that, or after a short
                // read, is not shown. For an empty file, read returns -1, substring throws, and
                // the catch shows the exception message instead.
                FileInputStream fr = new FileInputStream(fname);
                byte t[] = new byte[30000];
                int len = fr.read(t);
                fr.close();
                // ISO-8859-1 maps each byte to exactly one character, so the first len characters
                // are exactly the bytes that were read.
                String st = new String(t,"ISO-8859-1").substring(0, len);
                maketext(st, false);
            } catch(Exception e) {
                e.printStackTrace();
                maketext(e.getLocalizedMessage(), false);
            }
        }
    }
    /**
     * Puts the text in a vertical ScrollView. With hscroll true, a HorizontalScrollView sits
     * between them and the font is monospace, so wide lines keep their columns; both callers in
     * this class pass false.
     */
    void maketext(String text, boolean hscroll)
    {
        ScrollView scrollview = new ScrollView(this);
        TextView textview = new TextView(this);
        HorizontalScrollView hscrollview = new HorizontalScrollView(this);
        if( hscroll )
        {
            scrollview.addView( hscrollview );
            hscrollview.addView( textview );
            textview.setTypeface( Typeface.MONOSPACE );
        }
        else
            scrollview.addView( textview );
        textview.setTextSize( TypedValue.COMPLEX_UNIT_PT, 10 );
        textview.setText( text );

        v = scrollview;
        setContentView(v);
    }
}
