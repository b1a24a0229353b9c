/*
 * Gives every AnimatorListenerAdapter callback, including pause and resume, an empty body, so
 * subclasses override just the events they need.
 */
package com.lanlaria.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class NoopAnimatorListener extends AnimatorListenerAdapter {
    @Override public void onAnimationEnd(Animator animation) {}
    @Override public void onAnimationStart(Animator animation) {}
    @Override public void onAnimationCancel(Animator animation) {}
    @Override public void onAnimationRepeat(Animator animation) {}
    @Override public void onAnimationPause(Animator animation) {}
    @Override public void onAnimationResume(Animator animation) {}
}
