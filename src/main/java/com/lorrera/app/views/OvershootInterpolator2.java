package com.lorrera.app.views;

import android.view.animation.Interpolator;

public class OvershootInterpolator2 implements Interpolator {
    private final float tension;
    private final float tension_squared;

    public OvershootInterpolator2(float tension) {
        this.tension = tension;
        this.tension_squared = tension * tension;
    }

    /**
     * Both branches give 2 * tension / (tension + 1) at t == tension, and the second gives 1 at t
     * = 1. A tension of 1 makes the divisor zero.
     */
    @Override public float getInterpolation(float t) {
        return (t < tension) ?
               2f * t / (tension + 1) :
               (t * t - 2f * t + tension_squared) / (tension_squared - 1);
    }
}
