/*
 * Settings screen whose preference list is built from the einstellungen resource and stored in the
 * default shared preferences.
 */
package de.peldefen.dwdmarine;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class einstellungen extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.einstellungen);
    }
}
