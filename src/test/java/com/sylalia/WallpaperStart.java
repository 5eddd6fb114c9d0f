/*
 * Renders one frame of the running wallpaper to a PNG for viewing. It binds the service, makes the
 * engine and gives it a 1080 by 1920 surface in the order the system uses. It then lets the frame
 * loop run for a second, draws through drawScene into an offscreen bitmap and prints the
 * background size and sprite count.
 */
package com.sylalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start. Robolectric plays the Android system: this binds the wallpaper service, shows its
 * engine on a 1080x1920 surface for about a second, then draws one frame through the engine and
 * writes it to target/wallpaper.png. Surefire's default includes skip this class; run it with
 * mvn -B test -Dtest=WallpaperStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

    @Test
    public void start() throws Exception {
        WallpaperActivity service = Robolectric.setupService(WallpaperActivity.class);
        GlitterEngine engine = (GlitterEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        // Visibility starts the loop. One idle second at 20 ms a frame runs about 50 frames, so
        // the sprites are caught mid-animation rather than at their start places.
        engine.onVisibilityChanged(true);
        // Under Robolectric lockCanvas returns null, so the frames only step the sprites.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The frame is drawn into its own bitmap of the surface size, because the engine gets no
        // canvas of its own here.
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        engine.drawScene(new Canvas(frame));
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws FileNotFoundException and the test fails. PNG is lossless, so
        // the quality of 100 has no effect.
        File png = new File("target/wallpaper.png");
        try(FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Background " + service.background.getWidth() + "x" + service.background.getHeight() + ", "
                + engine.sprites.size() + " sprites, frame written to " + png.getAbsolutePath());
    }
}
