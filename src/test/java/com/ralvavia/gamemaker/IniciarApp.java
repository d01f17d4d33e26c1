/*
 * Finds the launcher activity's class from the app's own launch intent and builds it through
 * setup. It then lets the main looper run for about a second and a half. Finally it prints one
 * line for each child of the screen: class, margins, size, visibility, background resource name
 * and text.
 */
package com.ralvavia.gamemaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app under Robolectric, its host here, as the launcher does, and prints what its screen shows.
// Not part of the test run: mvn -B test -Dtest=IniciarApp
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Class<? extends Activity> inicio = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(inicio, intent).setup().get();
        // Fifteen rounds of a 100 ms sleep, each followed by running the tasks pending on the main
        // looper, so work that arrives while waiting shows before the screen is read.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The content frame's first child is the view last given to setContentView, here the
        // screen LayoutUtils.showScreen set.
        ViewGroup tela = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(activity.getClass().getSimpleName() + " shows " + tela.getClass().getSimpleName() + ":");
        for (int i = 0; i < tela.getChildCount(); i++) {
            View view = tela.getChildAt(i);
            // The cast holds only for children laid out with RelativeLayout parameters, such as
            // those LayoutUtils.getRelativeLayout builds.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Zero when there is no background; a name is looked up below only for a positive
            // resource id.
            int fundo = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
            System.out.println(String.format("  %-11s at %3d,%3d size %3dx%3d %-9s %-13s %s", view.getClass().getSimpleName(),
                    params.leftMargin, params.topMargin, params.width, params.height,
                    view.getVisibility() == View.VISIBLE ? "visible" : "invisible",
                    fundo > 0 ? activity.getResources().getResourceEntryName(fundo) : "",
                    view instanceof TextView ? ((TextView) view).getText() : ""));
        }
    }
}
