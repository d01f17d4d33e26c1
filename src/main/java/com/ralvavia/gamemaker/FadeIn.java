/*
 * Each call builds a new one-second fade from fully transparent to fully opaque.
 */
package com.ralvavia.gamemaker;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeIn {

    public static Animation anim() {
        Animation animacao = new AlphaAnimation(0, 1);
        animacao.setDuration(1000);
        return animacao;
    }
}
