/*
 * Drives the wallpaper through Robolectric and checks what it shows and how it reacts. startEngine
 * makes the system's start-up calls, and frames runs the main looper for a span of time so the
 * engine's posted frames execute. positions and countOfWidth read the sprite list so that states
 * can be compared. Preferences go through prefs to the engine's file, either before startEngine to
 * set the start state or afterwards to check that a committed change rebuilds the engine at once.
 * Sprites are told apart by bitmap width: 16, 32 and 48 for the glitter and 140 for the icon.
 */
package com.sylalia;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test plays the system's part as Robolectric does: it binds the service, asks for the
 * engine and hands it a surface, with the preferences written to the engine's file first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitterEngineTest {

    /**
     * These are the expected top-left background pixels for each picture choice, in portrait and
     * landscape, compared as exact ARGB ints.
     */
    static final int NIGHT = 0xFF1A2A6C;
    static final int LANDSCAPE_NIGHT = 0xFF1A6C6C;
    static final int FOREST = 0xFF1E5B1E;
    static final int LANDSCAPE_FOREST = 0xFF6B5B1E;

    WallpaperActivity service;

    /**
     * Each key and value pair is put as strings and committed synchronously, so an engine already
     * running sees the change before the next assertion. An odd count throws
     * ArrayIndexOutOfBoundsException, and with no arguments the call just returns the file.
     */
    SharedPreferences prefs(String... keysAndValues) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for(int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
        return prefs;
    }

    /**
     * The calls follow the system's order: create, then surface created, then its size. Visibility
     * is not set here, so tests that need frames turn it on themselves.
     */
    GlitterEngine startEngine(int width, int height) {
        this.service = Robolectric.setupService(WallpaperActivity.class);
        GlitterEngine engine = (GlitterEngine) this.service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        return engine;
    }

    int countOfWidth(GlitterEngine engine, int width) {
        int count = 0;
        for(Object sprite : engine.sprites) {
            count += ((Sprite) sprite).bitmap.getWidth() == width ? 1 : 0;
        }
        return count;
    }

    /**
     * This flattens each sprite's x and y, in list order, into one array, so that Arrays.equals
     * compares every position at once.
     */
    float[] positions(GlitterEngine engine) {
        float[] positions = new float[engine.sprites.size() * 2];
        for(int i = 0; i < engine.sprites.size(); i++) {
            positions[2 * i] = ((Sprite) engine.sprites.get(i)).x;
            positions[2 * i + 1] = ((Sprite) engine.sprites.get(i)).y;
        }
        return positions;
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every message due in it.
     * At 20 ms a frame, 100 ms is about five frames.
     */
    static void frames(int milliseconds) {
        ShadowLooper.idleMainLooper(milliseconds, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theSystemFindsTheServiceAndItsEngineStartsWithTheDefaults() throws Exception {
        // The query reads the manifest. Exactly one service must answer the wallpaper interface,
        // it must require the bind permission, and its wallpaper meta-data must name the settings
        // screen.
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage("com.sylalia");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
        assertEquals(WallpaperSettings.class.getName(), new WallpaperInfo(RuntimeEnvironment.getApplication(), found.get(0)).getSettingsActivity());

        GlitterEngine engine = startEngine(1080, 1920);
        assertEquals(NIGHT, this.service.background.getPixel(0, 0));
        // The icon, then six of each glitter size.
        assertEquals(19, engine.sprites.size());
        Sprite icon = (Sprite) engine.sprites.get(0);
        assertEquals(5.0F, icon.x, 0.0F);
        assertEquals(55.0F, icon.y, 0.0F);
        assertEquals(180, icon.alpha);
        assertEquals(6, countOfWidth(engine, 16));
        assertEquals(6, countOfWidth(engine, 32));
        assertEquals(6, countOfWidth(engine, 48));
    }

    @Test
    public void theGlitterMovesOnlyWhileTheLoopRuns() {
        GlitterEngine engine = startEngine(1080, 1920);
        float[] before = positions(engine);
        engine.onVisibilityChanged(true);
        // After about five frames every sprite must still lie wholly inside the 1080 by 1920
        // surface.
        frames(100);
        float[] after = positions(engine);
        assertFalse(Arrays.equals(before, after));
        for(Object each : engine.sprites) {
            Sprite sprite = (Sprite) each;
            assertTrue(sprite.x >= 0 && sprite.x + sprite.bitmap.getWidth() <= 1080);
            assertTrue(sprite.y >= 0 && sprite.y + sprite.bitmap.getHeight() <= 1920);
        }

        engine.onVisibilityChanged(false);
        before = positions(engine);
        frames(300);
        assertTrue(Arrays.equals(before, positions(engine)));

        // The sprites are hidden here, yet the test expects a change of page offsets to move them.
        engine.onOffsetsChanged(0.5F, 0.0F, 0.25F, 0.0F, 0, 0);
        frames(300);
        assertFalse(Arrays.equals(before, positions(engine)));

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        before = positions(engine);
        frames(300);
        assertTrue(Arrays.equals(before, positions(engine)));

        // Once destroyed no frame may run, as the sprites' bitmaps are gone.
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        frames(300);
        assertNull(((Sprite) engine.sprites.get(0)).bitmap);
    }

    @Test
    public void aFrameShowsTheStretchedPictureWithTheIconOverIt() {
        GlitterEngine engine = startEngine(1080, 1920);
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        engine.drawScene(new Canvas(frame));
        assertEquals(NIGHT, frame.getPixel(0, 0));
        assertEquals(NIGHT, frame.getPixel(1079, 1919));
        // The icon is orange at alpha 180 over the picture.
        int icon = frame.getPixel(8, 58);
        // This is a source-over blend. Red is (255*180 + 26*75)/255 = 47850/255, about 187. Blue
        // has only the picture's share, 108*75/255, about 31, so the icon's own blue is 0. The
        // tolerance of 2 absorbs rounding.
        assertEquals((0xFF * 180 + 0x1A * 75) / 255, Color.red(icon), 2);
        assertEquals((0x6C * 75) / 255, Color.blue(icon), 2);
    }

    @Test
    public void eachAmountAddsItsCountOfGlitterAndTheIconOnlyWhileItIsOn() {
        prefs("optionTwo", "low", "optionFour", "high", "optionSix", "many").edit().putBoolean("optionEight", false).commit();
        GlitterEngine engine = startEngine(1080, 1920);
        // low gives 3 and high gives 9, while many gives no 48 wide glitter. With the icon off the
        // list holds 3 + 9 + 0 = 12.
        assertEquals(3, countOfWidth(engine, 16));
        assertEquals(9, countOfWidth(engine, 32));
        assertEquals(0, countOfWidth(engine, 48));
        assertEquals(12, engine.sprites.size());

        // Committing again rebuilds the running engine: normal gives 6 small glitter and the icon
        // returns, for 6 + 9 + 0 + 1 = 16.
        prefs("optionTwo", "normal").edit().putBoolean("optionEight", true).commit();
        assertEquals(6, countOfWidth(engine, 16));
        assertEquals(1, countOfWidth(engine, 140));
        assertEquals(16, engine.sprites.size());
    }

    @Test
    public void fastSmallGlitterJumpsThreeTimesAsOftenAsSlowBigGlitterAndTheIconStays() {
        // Low gives timers of 50, 50 and 100 times the speed frames: 100, 100 and 200 ms for fast
        // small glitter, 300, 300 and 600 ms for slow big glitter.
        prefs("optionTwo", "low", "optionThree", "fast", "optionFour", "none", "optionSix", "low", "optionSeven", "slow");
        GlitterEngine engine = startEngine(1080, 1920);
        engine.onVisibilityChanged(true);
        int small = 0;
        int big = 0;
        float[] before = positions(engine);
        // Sixty frames of 20 ms cover 1200 ms. The 100, 100 and 200 ms timers therefore jump 12,
        // 12 and 6 times, and the 300, 300 and 600 ms ones jump 4, 4 and 2. Each jump is counted
        // once, in the frame where its position changes, and the bounds check confirms that a
        // random place keeps the whole bitmap inside.
        for(int frame = 0; frame < 60; frame++) {
            frames(20);
            float[] after = positions(engine);
            for(int i = 0; i < engine.sprites.size(); i++) {
                Sprite sprite = (Sprite) engine.sprites.get(i);
                if(after[2 * i] != before[2 * i] || after[2 * i + 1] != before[2 * i + 1]) {
                    small += sprite.bitmap.getWidth() == 16 ? 1 : 0;
                    big += sprite.bitmap.getWidth() == 48 ? 1 : 0;
                    assertTrue(sprite.x >= 0 && sprite.x + sprite.bitmap.getWidth() <= 1080);
                    assertTrue(sprite.y >= 0 && sprite.y + sprite.bitmap.getHeight() <= 1920);
                }
            }
            before = after;
        }
        assertEquals(12 + 12 + 6, small);
        assertEquals(4 + 4 + 2, big);
        assertEquals(5.0F, ((Sprite) engine.sprites.get(0)).x, 0.0F);
        assertEquals(55.0F, ((Sprite) engine.sprites.get(0)).y, 0.0F);
    }

    @Test
    public void theSurfaceSizePicksThePictureAndFromTheSecondCallMovesTheStartX() {
        GlitterEngine engine = startEngine(1080, 1920);
        Sprite icon = (Sprite) engine.sprites.get(0);
        assertEquals(5.0F, icon.startX, 0.0F);

        // Turning the surface to landscape picks the landscape picture. As this is the second size
        // change, it also moves the icon's start and live x from 5 to 10.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1920, 1080);
        assertEquals(LANDSCAPE_NIGHT, this.service.background.getPixel(0, 0));
        assertEquals(1920, this.service.surfaceWidth);
        assertEquals(1080, this.service.surfaceHeight);
        assertEquals(10.0F, icon.startX, 0.0F);
        assertEquals(10.0F, icon.x, 0.0F);

        // Back in portrait, the portrait picture and startX 5 return.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        assertEquals(NIGHT, this.service.background.getPixel(0, 0));
        assertEquals(5.0F, icon.startX, 0.0F);
    }

    @Test
    @Config(qualifiers = "land")
    public void aRebuildPicksThePictureByTheDisplay() {
        // Both the display qualifier and the surface are landscape here. The later commit rebuilds
        // the engine, and the new background must be the landscape forest one.
        startEngine(1920, 1080);
        prefs("optionOne", "forest");
        assertEquals(LANDSCAPE_FOREST, this.service.background.getPixel(0, 0));
    }

    static MotionEvent lift(float x, float y) {
        // This makes an ACTION_UP at x, y with both times 0.
        return MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, x, y, 0);
    }

    @Test
    public void liftingAFingerOnTheIconOpensTheSettingsScreen() {
        GlitterEngine engine = startEngine(1080, 1920);
        // settingsOpened is static, so it is cleared before checking that it stays false.
        WallpaperActivity.settingsOpened = false;
        engine.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10.0F, 10.0F, 0));
        // A down at 10, 10 opens nothing, and neither does a lift at 156 on either axis, while
        // 155, 155 does. The touch area therefore ends between 155 and 156 on both axes.
        engine.onTouchEvent(lift(156.0F, 10.0F));
        engine.onTouchEvent(lift(10.0F, 156.0F));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(WallpaperActivity.settingsOpened);

        engine.onTouchEvent(lift(155.0F, 155.0F));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperSettings.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is required because the activity is started from a service context rather than
        // an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(WallpaperActivity.settingsOpened);

        // With the icon off, even a lift at 10, 10 starts nothing.
        prefs().edit().putBoolean("optionEight", false).commit();
        engine.onTouchEvent(lift(10.0F, 10.0F));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aChoiceOnTheSettingsScreenRebuildsTheRunningEngine() {
        GlitterEngine engine = startEngine(1080, 1920);
        engine.onTouchEvent(lift(10.0F, 10.0F));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The settings screen is built from the intent the icon sent, so it is the same screen a
        // user reaches.
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class, started).setup().get();
        ListPreference picture = (ListPreference) settings.findPreference("optionOne");
        // Before any choice the screen shows the defaults: night, normal for options two to seven,
        // and the icon on.
        assertEquals("night", picture.getValue());
        for(String key : new String[] {"optionTwo", "optionThree", "optionFour", "optionFive", "optionSix", "optionSeven"}) {
            assertEquals("normal", ((ListPreference) settings.findPreference(key)).getValue());
        }
        assertTrue(((CheckBoxPreference) settings.findPreference("optionEight")).isChecked());

        // setValue saves to the engine's file, and the engine rebuilds before the next line. The
        // result is the forest background, then 9 glitter of width 32 and 1 + 6 + 9 + 6 = 22
        // sprites.
        picture.setValue("forest");
        assertEquals(FOREST, this.service.background.getPixel(0, 0));
        ((ListPreference) settings.findPreference("optionFour")).setValue("high");
        assertEquals(9, countOfWidth(engine, 32));
        assertEquals(22, engine.sprites.size());
    }
}
