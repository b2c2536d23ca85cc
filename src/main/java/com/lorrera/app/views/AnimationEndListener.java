package com.lorrera.app.views;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks all do nothing, so subclasses override only the ones they
 * need (usually onAnimationEnd).
 */
public abstract class AnimationEndListener extends AnimatorListenerAdapter {
}
