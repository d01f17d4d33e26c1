/*
 * Turns design-screen sizes and positions into real pixels using the display metrics of the
 * activity held by ApplicationContext. Nothing here works before ActivityPrincipal.onCreate has
 * stored that activity. showScreen then makes a view the activity's entire content.
 */
package com.ralvavia.gamemaker;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

// Lays the screens out on a 480x800 design screen, scaled to the real one
public class LayoutUtils {

    private static final int LARGURA_PROJETO = 480;
    private static final int ALTURA_PROJETO = 800;

    private static DisplayMetrics getTela() {
        return ApplicationContext.getInstance().getActivityPrincipal().getResources().getDisplayMetrics();
    }

    public static int getLarguraEscalada(int largura) {
        // Multiplying before dividing keeps integer rounding under one pixel: 100 on a 720-wide
        // screen gives 100*720/480 = 150.
        return largura * getTela().widthPixels / LARGURA_PROJETO;
    }

    public static int getAlturaEscalada(int altura) {
        return altura * getTela().heightPixels / ALTURA_PROJETO;
    }

    // A design font size in pixels, given in the scaled pixels that setTextSize takes
    public static float getFonteEscalada(int tamanho) {
        // Dividing by density turns pixels into scaled units: 24 on a 720-wide screen at density 2
        // gives 24*720/480/2 = 18.
        return tamanho * (float) getTela().widthPixels / LARGURA_PROJETO / getTela().density;
    }

    public static RelativeLayout.LayoutParams getRelativeLayout(int largura, int altura, int x, int y) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLarguraEscalada(largura), getAlturaEscalada(altura));
        params.leftMargin = getLarguraEscalada(x);
        params.topMargin = getAlturaEscalada(y);
        return params;
    }

    public static boolean isLandscape() {
        return getTela().widthPixels > getTela().heightPixels;
    }

    public static void showScreen(View tela) {
        // A view can have only one parent, so a reused singleton panel is detached before
        // setContentView adds it again.
        if (tela.getParent() != null) {
            ((ViewGroup) tela.getParent()).removeView(tela);
        }
        ApplicationContext.getInstance().getActivityPrincipal().setContentView(tela);
    }
}
