/*
 * Makes a GlitterEngine for each request and passes itself in. The engine then shares this
 * service's sizes, density, Random, main-thread Handler, background bitmap and the running and
 * surfaceReady flags.
 */
package com.sylalia;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.util.Random;

/**
 * The wallpaper service the system binds. It hands out a GlitterEngine and holds the state that
 * the engine reads and writes.
 */
public class WallpaperActivity extends WallpaperService {

    /**
     * This is the single file name that both the engine and the settings screen use, so a saved
     * choice reaches the engine.
     */
    static String prefsName = "glitterSettings";
    /**
     * Set when the settings icon opens the settings screen.
     */
    static boolean settingsOpened;
    SharedPreferences prefs;
    int screenWidth;
    int screenHeight;
    int surfaceWidth;
    int surfaceHeight;
    float density;
    Random random = new Random();
    /**
     * Runs the engine's frame loop on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Bitmap background;
    boolean running;
    boolean surfaceReady;

    @Override
    public Engine onCreateEngine() {
        // createSprites sizes the glitter by density, so it is read before the engine is made.
        this.density = this.getResources().getDisplayMetrics().density;
        return new GlitterEngine(this);
    }
}
