/*
 * Shows the preference screen from R.xml.settings.
 */
package com.sylalia;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. It stores the choices in the preferences file that GlitterEngine listens
 * to, so each change rebuilds the running wallpaper at once.
 */
public class WallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addPreferencesFromResource, because the added preferences read and
        // save their values in the file named at that point.
        this.getPreferenceManager().setSharedPreferencesName(WallpaperActivity.prefsName);
        this.addPreferencesFromResource(R.xml.settings);
    }
}
