/*
 * Shows the about layout and does nothing else.
 */
package de.peldefen.dwdmarine;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen: what the app shows and where its data come from.
 */
public class donate extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donate);
    }
}
