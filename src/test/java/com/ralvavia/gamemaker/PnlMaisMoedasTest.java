/*
 * Robolectric tests of the coins panel as ActivityPrincipal shows it. They seed and read the
 * shared preferences that hold its balance, its out-of-coins time and its rewards. They drive it
 * by clicks and by calling its purchase listener directly, and use the billing stub's
 * aprovarProximaCompra to let one purchase pay. PnlMaisMoedas is a singleton, so limpar calls
 * setNull after each test, and some tests call it to get a newly built panel. The promoted-app
 * tests poll the main looper because those buttons appear only after work the panel finishes
 * later.
 */
package com.ralvavia.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.ralvavia.memoryfruits.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PnlMaisMoedasTest {

    private ActivityPrincipal activity;
    private PnlMaisMoedas painel;

    /**
     * setup() takes the activity through create, start and resume; the cast then expects the panel
     * its onCreate put on screen.
     */
    private void iniciar() {
        activity = Robolectric.buildActivity(ActivityPrincipal.class).setup().get();
        painel = (PnlMaisMoedas) conteudo();
    }

    @After
    public void limpar() {
        // Null only when a test stopped before iniciar assigned it; otherwise the cleared
        // singleton makes the next test build a panel for its own activity.
        if (painel != null) {
            painel.setNull();
        }
    }

    private View conteudo() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static SharedPreferences prefs() {
        // The same preference file the panel uses. Its keys here: moedas (the balance),
        // acabaramasmoedas (when the coins ran out, in milliseconds) and ganharmoedas plus a
        // package name (that app's reward given).
        return RuntimeEnvironment.getApplication().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
    }

    private static int fundo(View view) {
        // The view must have a background; Robolectric's shadow gives the resource id it was
        // loaded from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private String saldo() {
        return painel.moedas.getText().toString();
    }

    // Idles the main looper until the condition holds; false when it still fails after the given time
    private static boolean esperarAte(Callable<Boolean> condicao, long milis) throws Exception {
        long fim = System.currentTimeMillis() + milis;
        while (System.currentTimeMillis() < fim) {
            // Tasks queued on the main looper run before each check, and the sleep below lets
            // other threads and the wall clock move on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    // The promoted apps' buttons, once the panel has laid them all out
    private List<ImageButton> appsPromovidos() throws Exception {
        final List<ImageButton> botoes = new ArrayList<ImageButton>();
        assertTrue(esperarAte(new Callable<Boolean>() {
            public Boolean call() {
                botoes.clear();
                for (int i = 0; i < painel.getChildCount(); i++) {
                    if (painel.getChildAt(i) instanceof ImageButton) {
                        botoes.add((ImageButton) painel.getChildAt(i));
                    }
                }
                // Ready once there are six buttons and the sixth already has two views after it:
                // its install label and its reward count, read later at +1 and +2.
                return botoes.size() == 6 && painel.indexOfChild(botoes.get(5)) + 2 < painel.getChildCount();
            }
        }, 5000));
        return botoes;
    }

    // The listed apps' icons, told apart by their colour
    private static List<Integer> icones(List<ImageButton> botoes) {
        List<Integer> cores = new ArrayList<Integer>();
        for (ImageButton botao : botoes) {
            // The top-left pixel's colour stands for an icon, so equal lists mean the same icons
            // in the same order.
            cores.add(((BitmapDrawable) botao.getDrawable()).getBitmap().getPixel(0, 0));
        }
        return cores;
    }

    // The bundled icons of the promoted apps from the first to the one before the last given
    private List<Integer> iconesEmpacotados(int primeiro, int fim) throws Exception {
        List<Integer> cores = new ArrayList<Integer>();
        String[] apps = activity.getResources().getStringArray(R.array.apps_promovidos);
        for (int i = primeiro; i < fim; i++) {
            // For example, com.example.promovido1 maps to promover/comexamplepromovido1.png.
            InputStream icone = activity.getAssets().open("promover/" + apps[i].replace(".", "") + ".png");
            cores.add(BitmapFactory.decodeStream(icone).getPixel(0, 0));
        }
        return cores;
    }

    @Test
    public void painelAbreComOSaldoSalvo() {
        // Written before iniciar so the panel finds the balance when it is built.
        prefs().edit().putInt("moedas", 350).commit();
        iniciar();

        assertEquals(R.drawable.maismoedas, fundo(painel.imagemFundo));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, painel.imagemFundo.getLayoutParams().width);
        assertEquals("350", saldo());
        assertEquals(R.drawable.recebagratis, fundo(painel.textoAcabaramMoedas));
        // With no out-of-coins time saved, the panel shows the recebagratis banner and hides the
        // clock.
        assertEquals(View.INVISIBLE, painel.textoRelogio.getVisibility());
    }

    @Test
    public void semMoedasORelogioContaOsDezMinutos() throws Exception {
        iniciar();
        // Coins ran out 30 s ago; the panel already exists, and getInstance with true returns that
        // same panel with the txtmoedas banner and the clock shown.
        prefs().edit().putLong("acabaramasmoedas", System.currentTimeMillis() - 30000).commit();
        assertSame(painel, PnlMaisMoedas.getInstance(activity, true));
        assertEquals(R.drawable.txtmoedas, fundo(painel.textoAcabaramMoedas));
        assertEquals(View.VISIBLE, painel.textoRelogio.getVisibility());

        final TextView relogio = painel.textoRelogio;
        assertTrue(esperarAte(new Callable<Boolean>() {
            public Boolean call() {
                return relogio.getText().length() > 0;
            }
        }, 3000));
        final String antes = relogio.getText().toString();
        // Ten minutes less 30 s is 09:30; allowing for the time taken, the first reading falls
        // between 09:20 and 09:39.
        assertTrue(antes, antes.matches("09:[23]\\d"));
        Callable<Boolean> mudou = new Callable<Boolean>() {
            public Boolean call() {
                return !relogio.getText().toString().equals(antes);
            }
        };
        assertTrue(esperarAte(mudou, 3000));
        // Readings in the same mm:ss form sort like the times they show, so a smaller string means
        // the clock went down.
        assertTrue(relogio.getText().toString().compareTo(antes) < 0);

        // Once the ten minutes are over, the clock counts no further
        prefs().edit().putLong("acabaramasmoedas", System.currentTimeMillis() - 601000).commit();
        // The result is ignored, because the clock may already show its last value; the wait only
        // lets a final update land before the reading is kept.
        esperarAte(mudou, 1200);
        final String parado = relogio.getText().toString();
        assertFalse(esperarAte(new Callable<Boolean>() {
            public Boolean call() {
                return !relogio.getText().toString().equals(parado);
            }
        }, 2500));
    }

    @Test
    public void pacotesCreditamSoQuandoPagos() {
        iniciar();
        Set<String> payloads = new HashSet<String>();

        // Child 2 is the first pack. With no approval the stub answers unpaid, so the starting 200
        // stays.
        painel.getChildAt(2).performClick();
        payloads.add(painel.payload);
        assertEquals("200", saldo());

        // Children 2, 3 and 4 add 500, 1000 and 2000 coins: 200+500 = 700, +1000 = 1700, +2000 =
        // 3700.
        int[] esperado = {700, 1700, 3700};
        for (int i = 0; i < 3; i++) {
            // Approves only the next purchase; the stub clears the flag once it is used.
            IabHelper.aprovarProximaCompra();
            painel.getChildAt(2 + i).performClick();
            payloads.add(painel.payload);
            assertEquals(esperado[i] + "", saldo());
        }
        assertEquals(3700, prefs().getInt("moedas", 0));
        // Four different payloads: each click, paid or not, gets a new one.
        assertEquals(4, payloads.size());
    }

    @Test
    public void compraComOutroPayloadNaoCredita() {
        iniciar();
        painel.getChildAt(2).performClick();
        // A successful result for the 500 pack whose payload differs from the one the click
        // stored, so nothing is credited.
        painel.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "OK"),
                new Purchase(PnlMaisMoedas.PACOTE_500, painel.payload + "x"));
        assertEquals("200", saldo());
    }

    @Test
    public void semChaveNaoHaPacotes() {
        iniciar();
        painel.setNull();
        // Applied after onCreate stored the real key; iniciar in any later test stores it again.
        ApplicationContext.getInstance().setBase64EncodedPublicKey(null);
        painel = PnlMaisMoedas.getInstance(activity);
        assertNull(painel.comprarMoedas);
        // Without a key there is no buy button, and the balance counter is child 1.
        assertSame(painel.moedas, painel.getChildAt(1));
    }

    @Test
    public void appPromovidoInstaladoCreditaUmaVez() throws Exception {
        iniciar();
        // The first six bundled apps, in array order, are listed by the first panel and again by a
        // rebuilt one.
        List<Integer> seis = iconesEmpacotados(0, 6);
        assertEquals(seis, icones(appsPromovidos()));
        painel.setNull();
        painel = PnlMaisMoedas.getInstance(activity);
        List<ImageButton> botoes = appsPromovidos();
        assertEquals(seis, icones(botoes));

        // Each app button is followed by its install label and then its reward count.
        final TextView instalar = (TextView) painel.getChildAt(painel.indexOfChild(botoes.get(0)) + 1);
        final TextView numero = (TextView) painel.getChildAt(painel.indexOfChild(botoes.get(0)) + 2);
        assertEquals("250", numero.getText().toString());
        assertEquals("100", ((TextView) painel.getChildAt(painel.indexOfChild(botoes.get(1)) + 2)).getText().toString());

        instalar.performClick();
        // Clicking install opens the store page for the app's package and logs the click through
        // the analytics stub.
        assertEquals("market://details?id=com.example.promovido1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg.contains("Clicou ganhar moedas com.example.promovido1"));

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.promovido1";
        // Once the package is installed the panel credits it: 200+250 = 450. It also removes the
        // count and marks the label as installed.
        shadowOf(activity.getPackageManager()).installPackage(app);
        assertTrue(esperarAte(new Callable<Boolean>() {
            public Boolean call() {
                return numero.getParent() == null && "450".equals(saldo());
            }
        }, 8000));
        assertEquals(R.drawable.instalado, fundo(instalar));
        assertTrue(prefs().getBoolean("ganharmoedascom.example.promovido1", false));

        // Rewarded once: a second click opens nothing and credits nothing
        botoes.get(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(450, prefs().getInt("moedas", 0));

        // The next panel lists the apps not yet rewarded
        painel.setNull();
        painel = PnlMaisMoedas.getInstance(activity);
        // iconesEmpacotados(1, 7) covers array entries 1 to 6: the rewarded first app drops out
        // and the seventh comes in.
        assertEquals(iconesEmpacotados(1, 7), icones(appsPromovidos()));
    }

    @Test
    public void cliqueNoContadorMostraOPainel() {
        iniciar();
        PnlMaisMoedas.getInstance(activity, true);
        // Another view replaces the panel on screen, so the click below must put the panel back.
        activity.setContentView(new View(activity));

        painel.moedas.performClick();
        assertSame(painel, conteudo());
        assertEquals(R.drawable.recebagratis, fundo(painel.textoAcabaramMoedas));
        // After the click, the banner and clock are back as in a panel with no out-of-coins time.
        assertEquals(View.INVISIBLE, painel.textoRelogio.getVisibility());
    }
}
