/*
 * Holds the start values and running state of one animated picture. The setters turn times in ms
 * into per-frame steps at 20 ms a frame, and they copy each start value into a matching start
 * field so the live field can later be reset. Each setter touches only its own group of fields.
 * The one exception is setFade, which also sets timerReset, the jump interval of a timed sprite.
 */
package com.sylalia;

import android.graphics.Bitmap;

/**
 * One picture that GlitterEngine draws and animates. The engine steps these fields itself, and
 * the setters only give them their start values. Times are in ms, and a frame takes 20 ms.
 */
class Sprite {

    Bitmap bitmap;
    /**
     * A timed sprite does not animate. It only jumps to a random place every timerReset ms.
     */
    boolean timed;
    int timer;
    int timerReset;
    boolean moving;
    float angle;
    float speed;
    float x;
    float y;
    /**
     * These copies of the values given to setMotion stay apart from the live x and y, so the
     * sprite can be put back where it began.
     */
    float startX;
    float startY;
    boolean randomPosition;
    boolean inBounds;
    boolean startInBounds;
    boolean rotating;
    boolean clockwise;
    float rotation;
    float startRotation;
    float rotationSpeed;
    boolean scaling;
    float scale;
    float startScale;
    float scaleSpeed;
    int scaleMode;
    boolean growing;
    boolean fading;
    boolean fadingIn;
    int alpha;
    int startAlpha;
    int alphaStep;
    int fadeMode;

    Sprite(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void setTimed(boolean timed) {
        this.timed = timed;
    }

    /**
     * The angle is in degrees and the speed in pixels a frame. The sprite starts at x, y. With
     * randomPosition it comes back at a random place, else at its start.
     */
    void setMotion(boolean moving, float angle, float speed, float x, float y, boolean randomPosition) {
        this.moving = moving;
        this.angle = angle;
        this.speed = speed;
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.randomPosition = randomPosition;
    }

    /**
     * The time is one fade between startAlpha and 0, and for a timed sprite the time between two
     * jumps.
     */
    void setFade(boolean fading, int time, int alpha, int fadeMode) {
        this.fading = fading;
        this.timerReset = time;
        this.alpha = alpha;
        this.startAlpha = alpha;
        // This is whole alpha units per 20 ms frame, truncated. For example, alpha 180 over 1000
        // ms gives 180*20/1000 = 3.6, so 3, and the fade then takes 60 frames rather than 50. With
        // a positive alpha, a time of 0 divides by zero in float and the cast gives
        // Integer.MAX_VALUE.
        this.alphaStep = (int)(alpha * 20.0F / time);
        this.fadeMode = fadeMode;
    }

    /**
     * The time is one sweep between scale 0 and 1.
     */
    void setScale(boolean scaling, int time, float scale, int scaleMode) {
        this.scaling = scaling;
        this.scale = scale;
        this.startScale = scale;
        // This is the fraction of a 0 to 1 sweep per frame, and it does not depend on the start
        // scale. For example, 1000 ms gives 0.02, so a sweep takes 50 frames.
        this.scaleSpeed = 20.0F / time;
        this.scaleMode = scaleMode;
    }

    /**
     * The time is one full turn.
     */
    void setRotation(boolean rotating, float time, float rotation, boolean clockwise) {
        this.rotating = rotating;
        // This is degrees per frame: a 2000 ms turn gives 360*20/2000 = 3.6 degrees, or 100 frames
        // a turn.
        this.rotationSpeed = 360.0F * 20.0F / time;
        this.rotation = rotation;
        this.startRotation = rotation;
        this.clockwise = clockwise;
    }
}
