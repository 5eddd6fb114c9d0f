/*
 * Runs a live-wallpaper engine that paints a background picture chosen in settings and a list of
 * animated sprites over it, drawing a frame roughly every 20 ms while the wallpaper is visible.
 * Shared preferences decide the picture, whether a settings icon appears, and how many sprites
 * each of three groups gets and at what speed. Any change to those preferences rebuilds the
 * background and the sprite list. Each frame, redraw locks the surface, drawScene paints the
 * background and then the sprites, updateSprites advances the sprites, and a Runnable is posted
 * back to the owning activity's handler. The engine reads and writes that activity's preferences,
 * background bitmap, screen and surface sizes, random source, density and running flag, which
 * together keep the loop going or stop it.
 */
package com.sylalia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * An engine belongs to one WallpaperActivity and uses its fields directly. It also registers
 * itself as a preference listener, so an edit to the store calls onSharedPreferenceChanged on this
 * object.
 */
class GlitterEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Supplies resources, preferences, the handler, the sizes and the running flag; every callback
     * below goes through it.
     */
    private final WallpaperActivity activity;
    SurfaceHolder surfaceHolder;
    Canvas canvas;
    /**
     * One paint serves all sprites, and its alpha is overwritten just before each sprite is drawn,
     * so the value left here after a frame is the last sprite's.
     */
    private final Paint spritePaint = new Paint();
    /**
     * Paints the background bitmap while it is stretched over the canvas; filtering smooths that
     * scaling.
     */
    private final Paint backgroundPaint = new Paint();
    /**
     * Pixel coordinates of the last finger lift; only onTouchEvent sets them, on ACTION_UP.
     */
    public float touchX;
    public float touchY;
    /**
     * Drawable base name read from optionOne; landscape lookups put "l" in front of it.
     */
    public String pictureName;
    /**
     * Background resource id, resolved by name through getIdentifier, which returns 0 when no
     * drawable has that name.
     */
    public int pictureResId;
    int spriteLimit = 120;
    /**
     * Raw list of Sprite objects, cast on every access. List order is draw order, so later entries
     * are painted over earlier ones. The constructor and onSharedPreferenceChanged replace it with
     * a new list rather than clearing it.
     */
    ArrayList sprites = new ArrayList();
    /**
     * One frame step, posted to the activity's handler. redraw removes any pending copy before it
     * posts the next one, so no more than one step is queued at a time.
     */
    private final Runnable drawLoop = new Runnable() {
        public void run() {
            GlitterEngine.this.redraw();
        }
    };
    /**
     * Controls both whether the settings icon sprite is built and whether a tap in the corner
     * opens settings; read from optionEight, with true as the default.
     */
    public boolean settingsEnabled;
    /**
     * Preference strings for the three sprite groups. The Number fields expect "low", "normal" or
     * "high", which give three, six or nine sprites. The Speed fields expect "slow", "normal" or
     * "fast". Any other string adds no sprites, or leaves the frame factor as it was.
     */
    public String smallNumber;
    public String smallSpeed;
    public String mediumNumber;
    public String mediumSpeed;
    public String bigNumber;
    public String bigSpeed;
    /**
     * Factors derived from the speed strings: slow gives 6, normal 4 and fast 2. createSprites
     * multiplies each factor into the second argument of every setFade call of its group, so a
     * slower setting gives a larger value.
     */
    public int smallSpeedFrames;
    public int mediumSpeedFrames;
    public int bigSpeedFrames;
    Matrix matrix = new Matrix();

    /**
     * Opens the preference store and loads every setting. It then decodes the background for the
     * display's current orientation, builds the sprite list, and draws one frame. The store is
     * opened and saved on the activity before anything reads activity.prefs.
     */
    GlitterEngine(WallpaperActivity wp) {
        // Qualified superclass call. Engine is an inner class of WallpaperService, so its
        // constructor needs the enclosing service instance, which is the activity here.
        wp.super();
        this.activity = wp;
        this.spritePaint.setTextSize(72.0F);
        this.spritePaint.setAntiAlias(true);
        this.spritePaint.setFilterBitmap(true);
        this.spritePaint.setDither(false);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setFilterBitmap(true);
        this.backgroundPaint.setDither(true);
        // Every method below reaches this same private store through activity.prefs.
        wp.prefs = wp.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE);
        // Registered before the direct call below, so later edits to the same store also rebuild
        // the background and the sprites.
        wp.prefs.registerOnSharedPreferenceChangeListener(this);
        // Runs the full load once with a null key. The method ignores the key, so this fills every
        // field and also builds a first sprite list, which the lines below then replace.
        this.onSharedPreferenceChanged(wp.prefs, null);
        this.pictureName = wp.prefs.getString("optionOne", wp.getString(R.string.firstPicture));
        // The screen size comes from display metrics, not from the surface, and is used here only
        // to choose portrait or landscape for the first background.
        wp.screenHeight = wp.getResources().getDisplayMetrics().heightPixels;
        wp.screenWidth = wp.getResources().getDisplayMetrics().widthPixels;
        this.settingsEnabled = wp.prefs.getBoolean("optionEight", true);
        this.smallNumber = wp.prefs.getString("optionTwo", wp.getString(R.string.firstSmallNumber));
        this.smallSpeed = wp.prefs.getString("optionThree", wp.getString(R.string.firstSmallSpeed));
        this.mediumNumber = wp.prefs.getString("optionFour", wp.getString(R.string.firstMediumNumber));
        this.mediumSpeed = wp.prefs.getString("optionFive", wp.getString(R.string.firstMediumSpeed));
        this.bigNumber = wp.prefs.getString("optionSix", wp.getString(R.string.firstBigNumber));
        this.bigSpeed = wp.prefs.getString("optionSeven", wp.getString(R.string.firstBigSpeed));
        // Portrait uses the plain picture, landscape the "l"-prefixed one
        if(wp.screenHeight > wp.screenWidth) {
            this.pictureResId = wp.getResources().getIdentifier(this.pictureName, "drawable", wp.getPackageName());
        } else if(wp.screenHeight < wp.screenWidth) {
            this.pictureResId = wp.getResources().getIdentifier("l" + this.pictureName, "drawable", wp.getPackageName());
        }

        // On a square display neither branch above runs, so pictureResId keeps the value it
        // already had, which was set by the same rule in onSharedPreferenceChanged.
        wp.background = BitmapFactory.decodeResource(wp.getResources(), this.pictureResId);
        if(this.sprites != null) {
            this.sprites = null;
        }

        // Throws away the list that the earlier onSharedPreferenceChanged call filled.
        // createSprites below then builds the only set in use; if the old list were kept, every
        // sprite would be added twice.
        this.sprites = new ArrayList();
        // Maps a speed string to frames: slow to 6, normal to 4, fast to 2. Any other string
        // leaves the value set earlier, which stays 0 if no call ever matched.
        if(this.smallSpeed.equals("slow")) {
            this.smallSpeedFrames = 6;
        } else if(this.smallSpeed.equals("normal")) {
            this.smallSpeedFrames = 4;
        } else if(this.smallSpeed.equals("fast")) {
            this.smallSpeedFrames = 2;
        }

        if(this.mediumSpeed.equals("slow")) {
            this.mediumSpeedFrames = 6;
        } else if(this.mediumSpeed.equals("normal")) {
            this.mediumSpeedFrames = 4;
        } else if(this.mediumSpeed.equals("fast")) {
            this.mediumSpeedFrames = 2;
        }

        if(this.bigSpeed.equals("slow")) {
            this.bigSpeedFrames = 6;
        } else if(this.bigSpeed.equals("normal")) {
            this.bigSpeedFrames = 4;
        } else if(this.bigSpeed.equals("fast")) {
            this.bigSpeedFrames = 2;
        }

        // Builds the list that drawScene and updateSprites use from now on.
        this.createSprites();
        // Draws one frame at once. If the surface cannot be locked yet, nothing is drawn. A
        // following frame is posted only when the activity's running flag is set.
        this.redraw();
    }

    /**
     * Appends sprites to the current list without clearing it, so every caller first installs an
     * empty list. It adds the settings icon first when enabled, then one group per size setting.
     * Each group has three, six or nine sprites sharing one drawable and that group's speed
     * factor, for at most 1 + 9 + 9 + 9 = 28 entries. Every group sprite is timed, so
     * updateSprites only runs its timer; the icon is not timed. Each sprite decodes its own
     * bitmap, so the count also sets how many bitmaps are held.
     */
    void createSprites() {
        if(this.settingsEnabled) {
            // Added first, so every later sprite is painted over it.
            Sprite settingsIcon = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.settings));
            settingsIcon.setTimed(false);
            settingsIcon.setMotion(false, 0, 0, 5.0F, 55.0F, true);
            settingsIcon.setFade(false, 5000, 180, 1);
            settingsIcon.setScale(false, 5000, 1.0F, 0);
            settingsIcon.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(settingsIcon);
        }

        // The size strings are compared exactly and case-sensitively; a value other than low,
        // normal or high adds nothing for this group.
        if(this.smallNumber.equals("low")) {
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite1.setTimed(true);
            // Turns dp into pixels by multiplying by the activity's density and adding 0.5 before
            // truncating, which rounds. With density 2.0, 200 gives 400 and 250 gives 500. With
            // density 1.5, 250 gives (int)375.5 = 375 and 200 gives 300.
            sprite1.setMotion(false, 0, 0, (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            // The fade values scale with the speed frames of the sprite's size, here
            // smallSpeedFrames. With "normal" (4) this gives 4 * 50 = 200, and with "slow" (6) it
            // gives 300. The speed frames must be set before this method runs.
            sprite1.setFade(true, this.smallSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.smallSpeedFrames * 50, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            // This sprite's factor of 100 is twice that of its two siblings, so at normal speed
            // its value is 400 against their 200.
            sprite3.setFade(true, this.smallSpeedFrames * 100, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
        } else if(this.smallNumber.equals("normal")) {
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.smallSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(150.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.smallSpeedFrames * 75, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.smallSpeedFrames * 50, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite4.setTimed(true);
            sprite4.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite4.setFade(true, this.smallSpeedFrames * 75, 255, 0);
            sprite4.setScale(false, 5000, 1.0F, 0);
            sprite4.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite5.setTimed(true);
            sprite5.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite5.setFade(true, this.smallSpeedFrames * 100, 255, 0);
            sprite5.setScale(false, 5000, 1.0F, 0);
            sprite5.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite6.setTimed(true);
            sprite6.setMotion(false, 0, 0, (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            // Factor 35 is the smallest used in any tier. With slow speed it gives 6 * 35 = 210,
            // below the 6 * 50 = 300 of sprite1.
            sprite6.setFade(true, this.smallSpeedFrames * 35, 255, 0);
            sprite6.setScale(false, 5000, 1.0F, 0);
            sprite6.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
            this.sprites.add(sprite4);
            this.sprites.add(sprite5);
            this.sprites.add(sprite6);
        } else if(this.smallNumber.equals("high")) {
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, 0, (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.smallSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, 0, (int)(300.0F * this.activity.density + 0.5F), (int)(150.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.smallSpeedFrames * 75, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.smallSpeedFrames * 50, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite4.setTimed(true);
            sprite4.setMotion(false, 0, 0, (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite4.setFade(true, this.smallSpeedFrames * 75, 255, 0);
            sprite4.setScale(false, 5000, 1.0F, 0);
            sprite4.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite5.setTimed(true);
            sprite5.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite5.setFade(true, this.smallSpeedFrames * 100, 255, 0);
            sprite5.setScale(false, 5000, 1.0F, 0);
            sprite5.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite6.setTimed(true);
            sprite6.setMotion(false, 0, 0, (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite6.setFade(true, this.smallSpeedFrames * 35, 255, 0);
            sprite6.setScale(false, 5000, 1.0F, 0);
            sprite6.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite7 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite7.setTimed(true);
            sprite7.setMotion(false, 0, 0, (int)(100.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            // Factor 60 gives 240 at normal speed and 120 at fast speed.
            sprite7.setFade(true, this.smallSpeedFrames * 60, 255, 0);
            sprite7.setScale(false, 5000, 1.0F, 0);
            sprite7.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite8 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite8.setTimed(true);
            sprite8.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(150.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite8.setFade(true, this.smallSpeedFrames * 50, 255, 0);
            sprite8.setScale(false, 5000, 1.0F, 0);
            sprite8.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite9 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e3));
            sprite9.setTimed(true);
            sprite9.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(180.0F * this.activity.density + 0.5F), (int)(300.0F * this.activity.density + 0.5F), true);
            // Factor 65 gives 390 at slow speed and 130 at fast speed.
            sprite9.setFade(true, this.smallSpeedFrames * 65, 255, 0);
            sprite9.setScale(false, 5000, 1.0F, 0);
            sprite9.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
            this.sprites.add(sprite4);
            this.sprites.add(sprite5);
            this.sprites.add(sprite6);
            this.sprites.add(sprite7);
            this.sprites.add(sprite8);
            this.sprites.add(sprite9);
        }

        // The second group follows the same three tiers and the same fade factors position by
        // position. It uses a different drawable and scales by mediumSpeedFrames, so changing this
        // group's speed leaves the other groups' values alone.
        if(this.mediumNumber.equals("low")) {
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, 0, (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.mediumSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.mediumSpeedFrames * 50, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.mediumSpeedFrames * 100, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
        } else if(this.mediumNumber.equals("normal")) {
            // Unlike the first group's normal tier, all six sprites here take the 2.8 dp motion
            // value.
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.mediumSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(150.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.mediumSpeedFrames * 75, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.mediumSpeedFrames * 50, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite4.setTimed(true);
            sprite4.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite4.setFade(true, this.mediumSpeedFrames * 75, 255, 0);
            sprite4.setScale(false, 5000, 1.0F, 0);
            sprite4.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite5.setTimed(true);
            sprite5.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite5.setFade(true, this.mediumSpeedFrames * 100, 255, 0);
            sprite5.setScale(false, 5000, 1.0F, 0);
            sprite5.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite6.setTimed(true);
            sprite6.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite6.setFade(true, this.mediumSpeedFrames * 35, 255, 0);
            sprite6.setScale(false, 5000, 1.0F, 0);
            sprite6.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
            this.sprites.add(sprite4);
            this.sprites.add(sprite5);
            this.sprites.add(sprite6);
        } else if(this.mediumNumber.equals("high")) {
            // All nine sprites of this high tier take the 2.8 dp motion value, where the first
            // group's high tier gives it only to the last two.
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.mediumSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(150.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.mediumSpeedFrames * 75, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.mediumSpeedFrames * 50, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite4.setTimed(true);
            sprite4.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite4.setFade(true, this.mediumSpeedFrames * 75, 255, 0);
            sprite4.setScale(false, 5000, 1.0F, 0);
            sprite4.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite5.setTimed(true);
            sprite5.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite5.setFade(true, this.mediumSpeedFrames * 100, 255, 0);
            sprite5.setScale(false, 5000, 1.0F, 0);
            sprite5.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite6.setTimed(true);
            sprite6.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite6.setFade(true, this.mediumSpeedFrames * 35, 255, 0);
            sprite6.setScale(false, 5000, 1.0F, 0);
            sprite6.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite7 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite7.setTimed(true);
            sprite7.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(100.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite7.setFade(true, this.mediumSpeedFrames * 60, 255, 0);
            sprite7.setScale(false, 5000, 1.0F, 0);
            sprite7.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite8 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite8.setTimed(true);
            sprite8.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(150.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite8.setFade(true, this.mediumSpeedFrames * 50, 255, 0);
            sprite8.setScale(false, 5000, 1.0F, 0);
            sprite8.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite9 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e2));
            sprite9.setTimed(true);
            sprite9.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(180.0F * this.activity.density + 0.5F), (int)(300.0F * this.activity.density + 0.5F), true);
            sprite9.setFade(true, this.mediumSpeedFrames * 65, 255, 0);
            sprite9.setScale(false, 5000, 1.0F, 0);
            sprite9.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
            this.sprites.add(sprite4);
            this.sprites.add(sprite5);
            this.sprites.add(sprite6);
            this.sprites.add(sprite7);
            this.sprites.add(sprite8);
            this.sprites.add(sprite9);
        }

        // The third group again adds three, six or nine sprites with its own drawable, scaled by
        // bigSpeedFrames. It shares the fade factors and, as in the second group, uses 2.8 dp in
        // every sprite of the normal and high tiers.
        if(this.bigNumber.equals("low")) {
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, 0, (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.bigSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.bigSpeedFrames * 50, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, 0, (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.bigSpeedFrames * 100, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
        } else if(this.bigNumber.equals("normal")) {
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.bigSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(150.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.bigSpeedFrames * 75, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.bigSpeedFrames * 50, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite4.setTimed(true);
            sprite4.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite4.setFade(true, this.bigSpeedFrames * 75, 255, 0);
            sprite4.setScale(false, 5000, 1.0F, 0);
            sprite4.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite5.setTimed(true);
            sprite5.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite5.setFade(true, this.bigSpeedFrames * 100, 255, 0);
            sprite5.setScale(false, 5000, 1.0F, 0);
            sprite5.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite6.setTimed(true);
            sprite6.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite6.setFade(true, this.bigSpeedFrames * 35, 255, 0);
            sprite6.setScale(false, 5000, 1.0F, 0);
            sprite6.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
            this.sprites.add(sprite4);
            this.sprites.add(sprite5);
            this.sprites.add(sprite6);
        } else if(this.bigNumber.equals("high")) {
            Sprite sprite1 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite1.setTimed(true);
            sprite1.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(200.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite1.setFade(true, this.bigSpeedFrames * 50, 255, 0);
            sprite1.setScale(false, 5000, 1.0F, 0);
            sprite1.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite2 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite2.setTimed(true);
            sprite2.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(150.0F * this.activity.density + 0.5F), true);
            sprite2.setFade(true, this.bigSpeedFrames * 75, 255, 0);
            sprite2.setScale(false, 5000, 1.0F, 0);
            sprite2.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite3 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite3.setTimed(true);
            sprite3.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite3.setFade(true, this.bigSpeedFrames * 50, 255, 0);
            sprite3.setScale(false, 5000, 1.0F, 0);
            sprite3.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite4 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite4.setTimed(true);
            sprite4.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite4.setFade(true, this.bigSpeedFrames * 75, 255, 0);
            sprite4.setScale(false, 5000, 1.0F, 0);
            sprite4.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite5 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite5.setTimed(true);
            sprite5.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(50.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite5.setFade(true, this.bigSpeedFrames * 100, 255, 0);
            sprite5.setScale(false, 5000, 1.0F, 0);
            sprite5.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite6 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite6.setTimed(true);
            sprite6.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(300.0F * this.activity.density + 0.5F), (int)(450.0F * this.activity.density + 0.5F), true);
            sprite6.setFade(true, this.bigSpeedFrames * 35, 255, 0);
            sprite6.setScale(false, 5000, 1.0F, 0);
            sprite6.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite7 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite7.setTimed(true);
            sprite7.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(100.0F * this.activity.density + 0.5F), (int)(350.0F * this.activity.density + 0.5F), true);
            sprite7.setFade(true, this.bigSpeedFrames * 60, 255, 0);
            sprite7.setScale(false, 5000, 1.0F, 0);
            sprite7.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite8 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite8.setTimed(true);
            sprite8.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(150.0F * this.activity.density + 0.5F), (int)(250.0F * this.activity.density + 0.5F), true);
            sprite8.setFade(true, this.bigSpeedFrames * 50, 255, 0);
            sprite8.setScale(false, 5000, 1.0F, 0);
            sprite8.setRotation(false, 2000.0F, 0.0F, false);
            Sprite sprite9 = new Sprite(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.e1));
            sprite9.setTimed(true);
            sprite9.setMotion(false, 0, (int)(2.8D * (double)this.activity.density + 0.5D), (int)(180.0F * this.activity.density + 0.5F), (int)(300.0F * this.activity.density + 0.5F), true);
            sprite9.setFade(true, this.bigSpeedFrames * 65, 255, 0);
            sprite9.setScale(false, 5000, 1.0F, 0);
            sprite9.setRotation(false, 2000.0F, 0.0F, false);
            this.sprites.add(sprite1);
            this.sprites.add(sprite2);
            this.sprites.add(sprite3);
            this.sprites.add(sprite4);
            this.sprites.add(sprite5);
            this.sprites.add(sprite6);
            this.sprites.add(sprite7);
            this.sprites.add(sprite8);
            this.sprites.add(sprite9);
        }

    }

    /**
     * Paints one frame: a solid fill, the background stretched over the whole canvas, then each
     * sprite in list order with its current scale, rotation, position and alpha. It only reads
     * sprite state; updateSprites changes that state after the frame has been posted.
     */
    void drawScene(Canvas c) {
        // The save and restore pair leaves the canvas state as it found it. The sprite matrices go
        // to drawBitmap and never change the canvas matrix.
        c.save();
        // The fill shows only where the background bitmap has transparent pixels, because the
        // bitmap then covers the full canvas.
        c.drawColor(Color.parseColor("#F772A7"));
        // The source is the whole bitmap and the destination is the whole canvas, so the picture
        // is stretched to fit without keeping its aspect ratio. activity.background has to be a
        // decoded, non-null bitmap by the time this runs.
        c.drawBitmap(this.activity.background, new Rect(0, 0, this.activity.background.getWidth(), this.activity.background.getHeight()),
                new Rect(0, 0, c.getWidth(), c.getHeight()), this.backgroundPaint);
        for(int index = 0; index < this.sprites.size(); ++index) {
            // A new matrix for each sprite, so one sprite's transform never carries into the next.
            Matrix spriteMatrix = new Matrix();
            // Order matters here: scale and rotation happen about the bitmap's centre, and only
            // then does the translate move it, so x and y place the unscaled bitmap's top-left
            // corner. The centre uses integer division, so a bitmap 31 pixels wide pivots at 15.
            spriteMatrix.postScale(((Sprite)this.sprites.get(index)).scale, ((Sprite)this.sprites.get(index)).scale,
                    ((Sprite)this.sprites.get(index)).bitmap.getWidth() / 2, ((Sprite)this.sprites.get(index)).bitmap.getHeight() / 2);
            spriteMatrix.postRotate(((Sprite)this.sprites.get(index)).rotation, ((Sprite)this.sprites.get(index)).bitmap.getWidth() / 2, ((Sprite)this.sprites.get(index)).bitmap.getHeight() / 2);
            spriteMatrix.postTranslate(((Sprite)this.sprites.get(index)).x, ((Sprite)this.sprites.get(index)).y);
            // Paint alpha runs from 0 to 255. It is set per sprite just before that sprite is
            // drawn.
            this.spritePaint.setAlpha(((Sprite)this.sprites.get(index)).alpha);
            c.drawBitmap(((Sprite)this.sprites.get(index)).bitmap, spriteMatrix, this.spritePaint);
        }

        c.restore();
    }

    /**
     * Draws one frame and schedules the next. It takes the holder afresh each time, and draws only
     * if the canvas can be locked. It posts whatever it locked. Then, if running is set, it
     * advances the sprites and posts drawLoop 20 ms later. drawLoop calls redraw again, so the
     * loop goes on until running is cleared or the pending step is removed.
     */
    void redraw() {
        this.surfaceHolder = this.getSurfaceHolder();
        this.canvas = null;

        try {
            // lockCanvas can return null, for example before the surface exists; drawing and
            // unlocking are then skipped.
            this.canvas = this.surfaceHolder.lockCanvas();
            if(this.canvas != null) {
                this.drawScene(this.canvas);
                this.drawOverlay(this.canvas);
            }
        } finally {
            // Unlocking in finally posts the frame even when drawing throws, so the surface is not
            // left locked. An IllegalArgumentException from the holder is printed and swallowed.
            try {
                if(this.canvas != null) {
                    this.surfaceHolder.unlockCanvasAndPost(this.canvas);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

        // Removing first keeps no more than one step queued. redraw is also called from the
        // visibility, offset and constructor paths while a step may already be waiting.
        this.activity.handler.removeCallbacks(this.drawLoop);
        if(this.activity.running) {
            // Sprites advance after the frame is posted, so each frame shows the state from the
            // previous step.
            this.updateSprites(this.canvas);
            // A 20 ms delay caps the loop at 50 frames a second; the time spent drawing adds to
            // each interval.
            this.activity.handler.postDelayed(this.drawLoop, 20L);
        }

    }

    /**
     * Advances every sprite by one step. An untimed sprite may move along its angle, rotate, pulse
     * in scale and fade, each governed by its own flag. A timed sprite only counts its timer down.
     * Random positions come from nextInt over the surface size minus the scaled bitmap size. The
     * surface must therefore be larger than the scaled bitmap on each axis, or nextInt throws for
     * a bound of 0 or less.
     */
    public void updateSprites(Canvas c) {
        for(int i = 0; i < this.sprites.size(); ++i) {
            // A timed sprite skips motion, rotation, scale and fade; it loses 20 from timer per
            // step, the same as redraw's delay. When timer is 0 or less, the sprite jumps to a
            // random spot and timer reloads from timerReset. Example: with timerReset 200 the
            // timer goes 180, 160 and so on down to 0, so the sprite jumps every 10 steps.
            if(!((Sprite)this.sprites.get(i)).timed) {
                // A moving sprite steps speed pixels along angle each frame, converted to radians
                // with pi / 180. Example: angle 90 and speed 3 give dx about 0 and dy 3, which is
                // straight down, because canvas y grows downward.
                if(((Sprite)this.sprites.get(i)).moving) {
                    // Angle is in degrees
                    float dx = (float)Math.cos((double)((Sprite)this.sprites.get(i)).angle * 0.017453292519943295D) * ((Sprite)this.sprites.get(i)).speed;
                    float dy = (float)Math.sin((double)((Sprite)this.sprites.get(i)).angle * 0.017453292519943295D) * ((Sprite)this.sprites.get(i)).speed;
                    ((Sprite)this.sprites.get(i)).x += dx;
                    ((Sprite)this.sprites.get(i)).y += dy;
                    // A sprite counts as outside only once it is a whole bitmap width or height
                    // past an edge, so it has fully left the view. surfaceWidth and surfaceHeight
                    // are the values stored by onSurfaceChanged.
                    if(((Sprite)this.sprites.get(i)).x >= (float)(this.activity.surfaceWidth + ((Sprite)this.sprites.get(i)).bitmap.getWidth())
                        || ((Sprite)this.sprites.get(i)).y >= (float)(this.activity.surfaceHeight + ((Sprite)this.sprites.get(i)).bitmap.getHeight())
                        || ((Sprite)this.sprites.get(i)).x < (float)(0 - ((Sprite)this.sprites.get(i)).bitmap.getWidth())
                        || ((Sprite)this.sprites.get(i)).y < (float)(0 - ((Sprite)this.sprites.get(i)).bitmap.getHeight())) {
                        // Only a sprite that was inside on the previous step is relocated. A
                        // sprite that is already outside keeps travelling from where it is, and
                        // the resets below run on every step it stays outside.
                        if(((Sprite)this.sprites.get(i)).inBounds) {
                            // With randomPosition the sprite jumps to a random point on the
                            // surface; otherwise it returns to startX and startY. Either way,
                            // rotation, scale, alpha and inBounds are then set back to their start
                            // values, so inBounds ends as startInBounds whatever these branches
                            // assigned.
                            if(((Sprite)this.sprites.get(i)).randomPosition) {
                                ((Sprite)this.sprites.get(i)).x = this.activity.random.nextInt((int)(this.activity.surfaceWidth - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getWidth()));
                                ((Sprite)this.sprites.get(i)).y = this.activity.random.nextInt((int)(this.activity.surfaceHeight - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getHeight()));
                                ((Sprite)this.sprites.get(i)).inBounds = true;
                            } else {
                                ((Sprite)this.sprites.get(i)).x = ((Sprite)this.sprites.get(i)).startX;
                                ((Sprite)this.sprites.get(i)).y = ((Sprite)this.sprites.get(i)).startY;
                                // The same extended bounds as the exit test, inverted: a start
                                // point up to one bitmap size off screen still counts as inside.
                                if(((Sprite)this.sprites.get(i)).x < (float)(this.activity.surfaceWidth + ((Sprite)this.sprites.get(i)).bitmap.getWidth())
                                    && ((Sprite)this.sprites.get(i)).y < (float)(this.activity.surfaceHeight + ((Sprite)this.sprites.get(i)).bitmap.getHeight())
                                    && ((Sprite)this.sprites.get(i)).x >= (float)(0 - ((Sprite)this.sprites.get(i)).bitmap.getWidth())
                                    && ((Sprite)this.sprites.get(i)).y >= (float)(0 - ((Sprite)this.sprites.get(i)).bitmap.getHeight())) {
                                    ((Sprite)this.sprites.get(i)).inBounds = true;
                                } else {
                                    ((Sprite)this.sprites.get(i)).inBounds = false;
                                }
                            }
                        }

                        ((Sprite)this.sprites.get(i)).rotation = ((Sprite)this.sprites.get(i)).startRotation;
                        ((Sprite)this.sprites.get(i)).scale = ((Sprite)this.sprites.get(i)).startScale;
                        ((Sprite)this.sprites.get(i)).alpha = ((Sprite)this.sprites.get(i)).startAlpha;
                        ((Sprite)this.sprites.get(i)).inBounds = ((Sprite)this.sprites.get(i)).startInBounds;
                    } else {
                        ((Sprite)this.sprites.get(i)).inBounds = true;
                    }
                }

                // Rotation adds or subtracts rotationSpeed each step with no wrapping, so the
                // value keeps growing. drawScene hands it to postRotate, which takes degrees.
                if(((Sprite)this.sprites.get(i)).rotating) {
                    if(((Sprite)this.sprites.get(i)).clockwise) {
                        ((Sprite)this.sprites.get(i)).rotation += ((Sprite)this.sprites.get(i)).rotationSpeed;
                    } else {
                        ((Sprite)this.sprites.get(i)).rotation -= ((Sprite)this.sprites.get(i)).rotationSpeed;
                    }
                }

                // Scale bounces between 0 and 1 by scaleSpeed per step. Example with scaleSpeed
                // 0.25 and scaleMode 0: 1, 0.75, 0.5, 0.25, 0, 0.25, 0.5, and so on. Mode 1 jumps
                // from 0 back to 1 and shrinks again in the same step, so the sprite only shrinks.
                // Mode 2 jumps from 1 to 0 and grows, so it only grows.
                if(((Sprite)this.sprites.get(i)).scaling) {
                    // Reaching 0 or less is also when a randomPosition sprite moves, while it is
                    // smallest. The random bound there uses that scale, which is at most 0, so the
                    // range covers at least the full surface.
                    if(((Sprite)this.sprites.get(i)).scale <= 0.0F) {
                        if(((Sprite)this.sprites.get(i)).randomPosition) {
                            ((Sprite)this.sprites.get(i)).x = this.activity.random.nextInt((int)(this.activity.surfaceWidth - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getWidth()));
                            ((Sprite)this.sprites.get(i)).y = this.activity.random.nextInt((int)(this.activity.surfaceHeight - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getHeight()));
                        }

                        ((Sprite)this.sprites.get(i)).growing = true;
                        if(((Sprite)this.sprites.get(i)).scaleMode == 1) {
                            ((Sprite)this.sprites.get(i)).growing = false;
                            ((Sprite)this.sprites.get(i)).scale = 1.0F;
                        }
                    } else if(((Sprite)this.sprites.get(i)).scale >= 1.0F) {
                        ((Sprite)this.sprites.get(i)).growing = false;
                        if(((Sprite)this.sprites.get(i)).scaleMode == 2) {
                            ((Sprite)this.sprites.get(i)).growing = true;
                            ((Sprite)this.sprites.get(i)).scale = 0.0F;
                        }
                    }

                    if(((Sprite)this.sprites.get(i)).growing) {
                        ((Sprite)this.sprites.get(i)).scale += ((Sprite)this.sprites.get(i)).scaleSpeed;
                    } else {
                        ((Sprite)this.sprites.get(i)).scale -= ((Sprite)this.sprites.get(i)).scaleSpeed;
                    }
                }

                // Alpha runs a similar cycle by alphaStep, but turns one step before each end.
                // Example with startAlpha 255, alphaStep 51, fadeMode 0, starting at 255: 204,
                // 153, 102, 51, 102, 153, 204, 153. After the first pass it swings between 51 and
                // 204.
                if(((Sprite)this.sprites.get(i)).fading) {
                    // The low turn comes at or below one step, which is also when a randomPosition
                    // sprite moves, while it is faintest. Mode 1 then resets to startAlpha and
                    // subtracts at once, so the next value is startAlpha minus one step.
                    if(((Sprite)this.sprites.get(i)).alpha <= ((Sprite)this.sprites.get(i)).alphaStep) {
                        if(((Sprite)this.sprites.get(i)).randomPosition) {
                            ((Sprite)this.sprites.get(i)).x = this.activity.random.nextInt((int)(this.activity.surfaceWidth - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getWidth()));
                            ((Sprite)this.sprites.get(i)).y = this.activity.random.nextInt((int)(this.activity.surfaceHeight - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getHeight()));
                        }

                        ((Sprite)this.sprites.get(i)).fadingIn = true;
                        if(((Sprite)this.sprites.get(i)).fadeMode == 1) {
                            ((Sprite)this.sprites.get(i)).fadingIn = false;
                            ((Sprite)this.sprites.get(i)).alpha = ((Sprite)this.sprites.get(i)).startAlpha;
                        }
                    } else if(((Sprite)this.sprites.get(i)).alpha >= ((Sprite)this.sprites.get(i)).startAlpha - ((Sprite)this.sprites.get(i)).alphaStep) {
                        ((Sprite)this.sprites.get(i)).fadingIn = false;
                        // Mode 2 resets to 0 at the high turn and adds at once, so the next value
                        // equals alphaStep and the sprite only fades in.
                        if(((Sprite)this.sprites.get(i)).fadeMode == 2) {
                            ((Sprite)this.sprites.get(i)).fadingIn = true;
                            ((Sprite)this.sprites.get(i)).alpha = 0;
                        }
                    }

                    if(((Sprite)this.sprites.get(i)).fadingIn) {
                        ((Sprite)this.sprites.get(i)).alpha += ((Sprite)this.sprites.get(i)).alphaStep;
                    } else {
                        ((Sprite)this.sprites.get(i)).alpha -= ((Sprite)this.sprites.get(i)).alphaStep;
                    }
                }
            } else {
                // Timed sprites jump to a random position each time their timer runs out
                if(((Sprite)this.sprites.get(i)).timer <= 0) {
                    ((Sprite)this.sprites.get(i)).x = this.activity.random.nextInt((int)(this.activity.surfaceWidth - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getWidth()));
                    ((Sprite)this.sprites.get(i)).y = this.activity.random.nextInt((int)(this.activity.surfaceHeight - ((Sprite)this.sprites.get(i)).scale * ((Sprite)this.sprites.get(i)).bitmap.getHeight()));
                    ((Sprite)this.sprites.get(i)).timer = ((Sprite)this.sprites.get(i)).timerReset;
                }

                ((Sprite)this.sprites.get(i)).timer -= 20;
            }
        }

    }

    /**
     * Draws nothing. redraw calls it after drawScene on the same locked canvas, so anything drawn
     * here would appear above the sprites.
     */
    void drawOverlay(Canvas c) {
    }

    /**
     * Touch events are off by default for an engine; turning them on here lets onTouchEvent
     * receive taps.
     */
    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        this.setTouchEventsEnabled(true);
    }

    /**
     * Stops the frame loop, detaches from the preference store and recycles every sprite bitmap.
     * Recycling frees the pixel memory at once, and each reference is then set to null; the null
     * check skips entries already cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the queued step first keeps that step from drawing with the bitmaps recycled
        // below.
        this.activity.handler.removeCallbacks(this.drawLoop);
        // A destroyed engine must not rebuild its sprites on a later settings change.
        this.activity.prefs.unregisterOnSharedPreferenceChangeListener(this);

        for(int index = 0; index < this.sprites.size(); ++index) {
            if(((Sprite)this.sprites.get(index)).bitmap != null) {
                ((Sprite)this.sprites.get(index)).bitmap.recycle();
                ((Sprite)this.sprites.get(index)).bitmap = null;
            }
        }

    }

    /**
     * Any change of offsets, such as a home-screen scroll, restarts the loop if it has stopped.
     * Setting running before redraw is what makes redraw post the next step. When the loop is
     * already running, this does nothing.
     */
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if(!this.activity.running) {
            this.activity.running = true;
            this.redraw();
        }

    }

    /**
     * Reloads every setting and rebuilds the background and the sprites whatever the key,
     * including the null key the constructor passes. It does not draw anything itself; the running
     * loop or the next redraw shows the result.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The picture name and the icon flag come from the prefs argument and the rest from
        // activity.prefs. The constructor passes activity.prefs and the listener is registered on
        // it, so both refer to the same store.
        this.pictureName = prefs.getString("optionOne", this.activity.getString(R.string.firstPicture));
        this.settingsEnabled = prefs.getBoolean("optionEight", true);
        this.activity.screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.activity.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        this.smallNumber = this.activity.prefs.getString("optionTwo", this.activity.getString(R.string.firstSmallNumber));
        this.smallSpeed = this.activity.prefs.getString("optionThree", this.activity.getString(R.string.firstSmallSpeed));
        this.mediumNumber = this.activity.prefs.getString("optionFour", this.activity.getString(R.string.firstMediumNumber));
        this.mediumSpeed = this.activity.prefs.getString("optionFive", this.activity.getString(R.string.firstMediumSpeed));
        this.bigNumber = this.activity.prefs.getString("optionSix", this.activity.getString(R.string.firstBigNumber));
        this.bigSpeed = this.activity.prefs.getString("optionSeven", this.activity.getString(R.string.firstBigSpeed));
        if(this.sprites != null) {
            this.sprites = null;
        }

        // A fresh list is needed because createSprites only appends; reusing the old list would
        // double every sprite.
        this.sprites = new ArrayList();
        // Orientation here comes from display metrics, while onSurfaceChanged uses the surface
        // size. On a square display the previous id is kept.
        if(this.activity.screenHeight > this.activity.screenWidth) {
            this.pictureResId = this.activity.getResources().getIdentifier(this.pictureName, "drawable", this.activity.getPackageName());
        } else if(this.activity.screenHeight < this.activity.screenWidth) {
            this.pictureResId = this.activity.getResources().getIdentifier("l" + this.pictureName, "drawable", this.activity.getPackageName());
        }

        this.activity.background = BitmapFactory.decodeResource(this.activity.getResources(), this.pictureResId);
        // Same string-to-frames mapping as the constructor; an unmatched string keeps the old
        // factor.
        if(this.smallSpeed.equals("slow")) {
            this.smallSpeedFrames = 6;
        } else if(this.smallSpeed.equals("normal")) {
            this.smallSpeedFrames = 4;
        } else if(this.smallSpeed.equals("fast")) {
            this.smallSpeedFrames = 2;
        }

        if(this.mediumSpeed.equals("slow")) {
            this.mediumSpeedFrames = 6;
        } else if(this.mediumSpeed.equals("normal")) {
            this.mediumSpeedFrames = 4;
        } else if(this.mediumSpeed.equals("fast")) {
            this.mediumSpeedFrames = 2;
        }

        if(this.bigSpeed.equals("slow")) {
            this.bigSpeedFrames = 6;
        } else if(this.bigSpeed.equals("normal")) {
            this.bigSpeedFrames = 4;
        } else if(this.bigSpeed.equals("fast")) {
            this.bigSpeedFrames = 2;
        }

        // createSprites runs last so the speed frames are already updated for the fade values.
        this.createSprites();
    }

    /**
     * Reloads the background for the new surface's orientation and, when the orientation flips,
     * rescales sprite start positions; then it records the new size. The checks read surfaceWidth
     * and surfaceHeight before they are overwritten at the end, so they compare against the
     * previous surface. Moving those assignments up would hide every flip.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        super.onSurfaceChanged(surfaceHolder, format, width, height);
        // Reads the picture name straight from preferences, so the name is current even if no
        // change event has updated the field.
        this.pictureName = this.activity.prefs.getString("optionOne", this.activity.getString(R.string.firstPicture));
        int identifier;
        // The test is strict, so a square surface takes the portrait branch.
        if(width > height) {
            identifier = this.activity.getResources().getIdentifier("l" + this.pictureName, "drawable", this.activity.getPackageName());
            this.activity.background = BitmapFactory.decodeResource(this.activity.getResources(), identifier);
            // The first call only marks the surface ready. After that, a landscape call after a
            // portrait surface doubles startX and a portrait call after a landscape one halves it,
            // moving the sprites there at once. A call in the same orientation leaves it. Example:
            // a startX of 100 becomes 200 on turning to landscape and 100 again on turning back.
            if(this.activity.surfaceReady && this.activity.surfaceWidth <= this.activity.surfaceHeight) {
                // Only startX changes; startY and the current y stay as they are, and x is snapped
                // to the new start.
                for(int index = 0; index < this.sprites.size(); ++index) {
                    ((Sprite)this.sprites.get(index)).startX *= 2.0F;
                    ((Sprite)this.sprites.get(index)).x = ((Sprite)this.sprites.get(index)).startX;
                }
            } else {
                this.activity.surfaceReady = true;
            }
        } else {
            identifier = this.activity.getResources().getIdentifier(this.pictureName, "drawable", this.activity.getPackageName());
            this.activity.background = BitmapFactory.decodeResource(this.activity.getResources(), identifier);
            // Mirrors the landscape case. Halving undoes an earlier doubling, provided each flip
            // is seen once.
            if(this.activity.surfaceReady && this.activity.surfaceWidth > this.activity.surfaceHeight) {
                for(int index = 0; index < this.sprites.size(); ++index) {
                    ((Sprite)this.sprites.get(index)).startX /= 2.0F;
                    ((Sprite)this.sprites.get(index)).x = ((Sprite)this.sprites.get(index)).startX;
                }
            } else {
                this.activity.surfaceReady = true;
            }
        }

        // Stored last, for the reason given above. updateSprites reads these values for its bounds
        // and its random ranges.
        this.activity.surfaceHeight = height;
        this.activity.surfaceWidth = width;
        this.getSurfaceHolder();
        this.canvas = null;
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        super.onSurfaceCreated(surfaceHolder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        super.onSurfaceDestroyed(surfaceHolder);
        // Clearing running stops redraw from posting again, and removing the callback drops the
        // step already queued. Both are needed, because a frame in progress would otherwise post
        // another.
        this.activity.running = false;
        this.activity.handler.removeCallbacks(this.drawLoop);
    }

    @Override
    public void onTouchEvent(MotionEvent me) {
        switch(me.getAction()) {
            // Only the lift of a finger is handled.
            case MotionEvent.ACTION_DOWN:
            default:
                break;
            case MotionEvent.ACTION_UP:
                // Reread from preferences on every lift, so the check follows the stored setting
                // even between change events.
                this.settingsEnabled = this.activity.prefs.getBoolean("optionEight", true);
                // Raw touch pixels are compared with 155 on both axes with no density scaling, so
                // the hit square is 155 by 155 pixels on every screen.
                this.touchX = me.getX();
                this.touchY = me.getY();
                // A tap on the settings icon in the top-left corner opens the settings screen
                if(this.touchX > 155.0D || this.touchY > 155.0D || !this.settingsEnabled) {
                    return;
                }

                WallpaperActivity.settingsOpened = true;
                Intent intent = new Intent(this.activity, WallpaperSettings.class);
                // A service context has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
                break;
        }

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // running mirrors visibility. A visible engine draws at once and restarts the loop. A
        // hidden engine drops the queued step, and with running false no frame posts another.
        this.activity.running = visible;
        if(visible) {
            this.redraw();
        } else {
            this.activity.handler.removeCallbacks(this.drawLoop);
        }

    }
}
