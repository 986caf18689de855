package com.bradatro.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Show and hide animations for panels: bars sliding in from or out to the bottom or the top edge,
 * and the side buttons fading in and out.
 */
public class AnimationUtil {
    private static final long DURATION = 300;

    public static Animation slideInFromBottom() {
        return translate(1f, 0f);
    }

    public static Animation slideOutToBottom() {
        return translate(0f, 1f);
    }

    public static Animation showFromTop() {
        return translate(-1f, 0f);
    }

    public static Animation hideToTop() {
        return translate(0f, -1f);
    }

    public static Animation sideIn() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation sideOut() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    private static Animation translate(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
