package com.ralvavia.gamemaker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ralvavia.memoryfruits.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PnlTelaInicial extends RelativeLayout {

    // Package name of the main promoted app
    public String urlAppsPromovidoPrincipal;
    // Package names of the other promoted apps
    public List<String> urlsAppsPromovidosAtual;
    // False: the promoted apps are the bundled ones
    public boolean promovendoGoogleTagManager = false;

    private static PnlTelaInicial instance;
    public static PnlTelaInicial getInstance(final Context context) {
        if (instance == null) {
            instance = new PnlTelaInicial(context);
        }
        return instance;
    }

    private PnlTelaInicial(Context context) {
        super(context);
        List<String> apps = Arrays.asList(getResources().getStringArray(R.array.apps_promovidos));
        urlAppsPromovidoPrincipal = apps.get(0);
        urlsAppsPromovidosAtual = new ArrayList<String>(apps.subList(1, apps.size()));
    }
}
