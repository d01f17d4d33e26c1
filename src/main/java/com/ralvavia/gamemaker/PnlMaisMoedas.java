/*
 * Coin-store panel that shows the player's coin balance, sells three coin packs through in-app
 * billing, shows a countdown clock and offers up to six promoted apps that each grant coins once
 * after being installed. The balance lives in the "gtlmemorygame" shared preferences under
 * "moedas", read with a default of 200, and every grant does a read, add and commit on that key.
 * The constructor starts billing setup asynchronously, builds the views, then starts two
 * background threads: one refreshes the clock every second and one loads icons and adds the
 * promoted rows through the UI thread. Callers go through getInstance, which restyles the banner
 * and refreshes the balance, and setNull makes the next call build a new panel.
 */
package com.ralvavia.gamemaker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralvavia.memoryfruits.R;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Built only through getInstance, so one cached panel is shared by every caller until setNull
 * clears it.
 */
public class PnlMaisMoedas extends RelativeLayout{

    // The helper object
    public IabHelper mHelper;
    static final String TAG = "GameMaker";
    /**
     * These product ids are passed to launchPurchaseFlow and matched against purchase.getSku() in
     * mPurchaseFinishedListener, which adds 500, 1000 or 2000 coins for them.
     */
    static final String PACOTE_500 = "pacote500moedas";
    static final String PACOTE_1000 = "pacote1000moedas";
    static final String PACOTE_2000 = "pacote2000moedas";
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    // Listener that's notified when we finish querying the inventory
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Logs the outcome only; the returned inventory is not read here, so nothing is granted
        // from it.
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (mHelper == null)
                return;
            if (!result.isFailure()) {
                Log.d(TAG, "Query inventory was successful.");
            }
        }
    };
    /**
     * Grants coins only when the helper exists, the result is a success and the purchase carries
     * the payload made when the button was tapped.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            // Compares against the random token stored in payload by the tapped purchase button,
            // so a purchase with any other payload adds no coins.
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Each SKU adds its amount to the stored balance; on a fresh install the default 200
            // plus 500 gives 700. commit() writes synchronously, and atualizarMoedas then posts
            // the new total to the label.
            if (purchase.getSku().equals(PACOTE_500)) {
                final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("moedas", prefs.getInt("moedas", 200) + 500);
                editor.commit();
                atualizarMoedas();
            }
            // Same steps as the 500 pack, adding 1000.
            if (purchase.getSku().equals(PACOTE_1000)) {
                final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("moedas", prefs.getInt("moedas", 200) + 1000);
                editor.commit();
                atualizarMoedas();
            }
            // Same steps as the 500 pack, adding 2000.
            if (purchase.getSku().equals(PACOTE_2000)) {
                final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("moedas", prefs.getInt("moedas", 200) + 2000);
                editor.commit();
                atualizarMoedas();
            }

        }
    };

    // Verifies the developer payload of a purchase.
    boolean verifyDeveloperPayload(Purchase p) {
        // payload is the receiver of equals, so a purchase button in this panel must have set it
        // before any purchase result arrives.
        return payload.equals(p.getDeveloperPayload());
    }
    /**
     * Random 10-character token that each purchase tap replaces, so only the most recent tap's
     * value can match.
     */
    String payload;
    // The promoted apps whose install is being polled
    final Set<String> urlsAguardandoInstalacao = Collections.synchronizedSet(new HashSet<String>());
    ImageView imagemFundo;
    TextView moedas;
    /**
     * Its background is switched between two images by getInstance, depending on textoVisivel.
     */
    TextView textoAcabaramMoedas;
    /**
     * Written by the clock thread as mm:ss and hidden by getInstance when textoVisivel is false.
     */
    TextView textoRelogio;
    /**
     * Created only when a public key is available, so without a key it stays null.
     */
    TextView comprarMoedas;

    /**
     * Single cached panel; the Context passed to getInstance is used only when this is null.
     */
    private static PnlMaisMoedas instance;
    /**
     * Shows the panel in its free-coins mode, with the clock hidden.
     */
    public static PnlMaisMoedas getInstance(final Context context) {
        return getInstance(context, false);
    }

    /**
     * Builds the panel lazily on the first call. On every call it then sets the banner and clock:
     * true shows the out-of-coins banner and the clock, false shows the free-coins banner and
     * hides the clock. It then rereads the balance.
     */
    public static PnlMaisMoedas getInstance(final Context context, boolean textoVisivel) {
        if (instance == null) {
            instance = new PnlMaisMoedas(context);
        }
        if (textoVisivel) {
            instance.textoAcabaramMoedas.setBackgroundResource(R.drawable.txtmoedas);
            instance.textoRelogio.setVisibility(View.VISIBLE);
        }else {
            instance.textoAcabaramMoedas.setBackgroundResource(R.drawable.recebagratis);
            instance.textoRelogio.setVisibility(View.INVISIBLE);
        }
        instance.atualizarMoedas();
        return instance;
    }

    /**
     * Only clears the static reference. The old panel's views, billing helper and threads are left
     * as they are.
     */
    public void setNull() {
        instance = null;
    }

    /**
     * Reads the balance on the calling thread and posts only the text change to the main
     * activity's UI thread. That lets the billing callback and the polling threads call it.
     */
    public void atualizarMoedas() {
        final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
        final int totalMoedas = prefs.getInt("moedas", 200);
        ApplicationContext.getInstance().getActivityPrincipal().runOnUiThread(new Runnable() {
            public void run() {
                PnlMaisMoedas.this.moedas.setText(totalMoedas + "");
            }
        });
    }

    /**
     * Private, so panels come only from getInstance. Billing and the purchase areas exist only
     * when the application supplies a public key, while the clock and promoted rows are built
     * either way.
     */
    private PnlMaisMoedas(Context context) {
        super(context);

        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = ApplicationContext.getInstance().getBase64EncodedPublicKey();
        // With no key, mHelper stays null and none of the three purchase click areas is added.
        if (base64EncodedPublicKey != null) {
            mHelper = new IabHelper(getContext(), base64EncodedPublicKey);

            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(false);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                // Runs once setup completes. On success it queries the inventory right away, and
                // mGotInventoryListener only logs the result.
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }

        // The promoted packages come from the start-screen panel, with the main promoted app
        // inserted at index 0. Unless it was already collected, it becomes row 0, the row worth
        // 250 coins.
        List<String> urlsTodosApps = new ArrayList<String>(PnlTelaInicial.getInstance(getContext()).urlsAppsPromovidosAtual);
        urlsTodosApps.add(0, PnlTelaInicial.getInstance(getContext()).urlAppsPromovidoPrincipal);
        // A separate copy lets packages be removed while urlsTodosApps is iterated, without a
        // ConcurrentModificationException.
        final List<String> urls = new ArrayList<String>(urlsTodosApps);

        // Skip the apps whose install reward was already collected
        for (String url : urlsTodosApps) {
            final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
            // The flag key is "ganharmoedas" plus the package name; the polling thread in
            // clicouGanharMoedas sets it when coins are granted.
            boolean jaGanhouMoedas = prefs.getBoolean("ganharmoedas" + url, false);
            if (jaGanhouMoedas) {
                // remove(Object) drops only the first matching entry, so a package listed twice
                // keeps one copy.
                urls.remove(url);
            }

        }

        imagemFundo = new ImageView(getContext());
        imagemFundo.setLayoutParams(LayoutUtils.getRelativeLayout(480, 800, 0, 0));
        imagemFundo.setBackgroundResource(R.drawable.maismoedas);
        // Added first, so every later child is drawn above it.
        addView(imagemFundo);

        if (base64EncodedPublicKey != null) {
            comprarMoedas = new TextView(getContext());
            // Banner image for the three packs. The three click areas below differ only in their
            // third layout value (0, 160, 320) and in the SKU they launch.
            comprarMoedas.setLayoutParams(LayoutUtils.getRelativeLayout(440, 180, 20, 48));
            comprarMoedas.setBackgroundResource(R.drawable.comprarmoedas);
            addView(comprarMoedas);

            TextView p500Moedas = new TextView(getContext());
            // With no background, the click area lets the banner image show through.
            p500Moedas.setBackgroundDrawable(null);
            p500Moedas.setLayoutParams(LayoutUtils.getRelativeLayout(160, 180, 0, 48));
            addView(p500Moedas);
            p500Moedas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Each tap makes a fresh payload, overwriting any earlier one, and
                    // mPurchaseFinishedListener later checks the purchase against it. RC_REQUEST
                    // is passed as the request code.
                    payload = new RandomString(10).nextString();
                    mHelper.launchPurchaseFlow(ApplicationContext.getInstance().getActivityPrincipal(), PACOTE_500, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                }
            });

            TextView p1000Moedas = new TextView(getContext());
            p1000Moedas.setBackgroundDrawable(null);
            p1000Moedas.setLayoutParams(LayoutUtils.getRelativeLayout(160, 180, 160, 48));
            addView(p1000Moedas);
            p1000Moedas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same flow as the 500 pack, with the 1000-coin SKU.
                    payload = new RandomString(10).nextString();
                    mHelper.launchPurchaseFlow(ApplicationContext.getInstance().getActivityPrincipal(), PACOTE_1000, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                }
            });

            TextView p2000Moedas = new TextView(getContext());
            p2000Moedas.setBackgroundDrawable(null);
            p2000Moedas.setLayoutParams(LayoutUtils.getRelativeLayout(160, 180, 320, 48));
            addView(p2000Moedas);
            p2000Moedas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same flow as the 500 pack, with the 2000-coin SKU.
                    payload = new RandomString(10).nextString();
                    mHelper.launchPurchaseFlow(ApplicationContext.getInstance().getActivityPrincipal(), PACOTE_2000, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                }
            });
        }


        moedas = new TextView(context);
        moedas.setTextSize(LayoutUtils.getFonteEscalada(16));
        moedas.setTextColor(Color.WHITE);
        moedas.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SHOWG.TTF"));
        moedas.setPadding(LayoutUtils.getLarguraEscalada(50), LayoutUtils.getAlturaEscalada(0), LayoutUtils.getLarguraEscalada(0), LayoutUtils.getAlturaEscalada(0));
        moedas.setGravity(Gravity.CENTER);
        moedas.setBackgroundResource(R.drawable.moedas);
        // This text is overwritten with the stored total when getInstance calls atualizarMoedas
        // right after construction.
        moedas.setText("100");
        addView(moedas);
        moedas.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Goes through getInstance(context), which puts the panel in free-coins mode and
                // refreshes the balance before it is shown.
                LayoutUtils.showScreen(PnlMaisMoedas.getInstance(getContext()));
            }
        });
        moedas.setLayoutParams(LayoutUtils.getRelativeLayout(130, 44, 0, 0));

        textoAcabaramMoedas = new TextView(context);
        // getInstance replaces this background right after construction, choosing one of two
        // images.
        textoAcabaramMoedas.setBackgroundResource(R.drawable.txtmoedas);
        textoAcabaramMoedas.setLayoutParams(LayoutUtils.getRelativeLayout(480, 216, 0, 220));
        addView(textoAcabaramMoedas);


        textoRelogio = new TextView(context);
        textoRelogio.setGravity(Gravity.CENTER);
        textoRelogio.setLayoutParams(LayoutUtils.getRelativeLayout(125, 48, 176, 318));
        textoRelogio.setTextSize( LayoutUtils.getFonteEscalada(26));
        textoRelogio.setTextColor(Color.WHITE);
        textoRelogio.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SHOWG.TTF"));
        addView(textoRelogio);

        // Refreshes the countdown clock every second
        new Thread(new Runnable() {

            // Has no exit condition. An interrupt only prints a stack trace and the loop carries
            // on at the next iteration.
            public void run() {

                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
                    // Read as a millisecond wall-clock timestamp, 0 when absent. A value of 0
                    // makes tempoRestante strongly negative, so the label is left as it is.
                    final long time = prefs.getLong("acabaramasmoedas", 0);
                    final long tempoEspera = 600000;
                    long tempoAtual = System.currentTimeMillis();
                    // The wait is 600000 ms. With 125000 ms elapsed since the stored time,
                    // tempoRestante is 600000 - 125000 = 475000 ms.
                    final long tempoRestante = tempoEspera - (tempoAtual - time);

                    ApplicationContext.getInstance().getActivityPrincipal().runOnUiThread(new Runnable() {

                        public void run() {

                            // From 475000 ms, minute is 475000/60000 = 7 and second is (475000 %
                            // 60000)/1000 = 55, giving "07:55". Once the remaining time reaches 0
                            // the label keeps its last text.
                            long second = (tempoRestante % 60000) / 1000;
                            long minute = (tempoRestante / 60000);
                            if (tempoRestante > 0) {
                                PnlMaisMoedas.this.textoRelogio.setText(String.format("%02d:%02d", minute, second));
                            }
                        }
                    });

                }
            }
        }).start();

        // Builds up to six promoted apps that reward coins when installed
        new Thread() {

            // Icons may come from assets or the network, so this work runs off the UI thread and
            // every view change is posted back. At most six rows are built.
            public void run() {

                int quantidade = urls.size();
                if (quantidade > 6) {
                    quantidade = 6;
                }
                for (int i = 0; i < quantidade; i++) {

                    // The head of urls is taken each time because urls.remove(0) at the end of the
                    // iteration shifts the next package into index 0.
                    final String urlApp = urls.get(0);

                    final ImageButton maisJogos = new ImageButton(getContext());

                    final TextView qtdMoedas = new TextView(getContext());
                    final TextView numMoedas = new TextView(getContext());

                    // Without the tag-manager flag, icons come only from bundled assets named
                    // after the package with its dots stripped: com.a.b reads promover/comab.png.
                    if (!PnlTelaInicial.getInstance(getContext()).promovendoGoogleTagManager) {
                        InputStream input = null;
                        Bitmap imgWeb = null;
                        try {
                            // A missing asset throws and is ignored, leaving imgWeb null, so the
                            // button shows no image.
                            input = getContext().getAssets().open("promover/" + urlApp.replace(".", "") + ".png");
                            imgWeb = BitmapFactory.decodeStream(input, null, new BitmapFactory.Options());
                            input.close();
                        } catch (Exception e) {
                        }
                        if (input != null) {
                            imgWeb = Bitmap.createScaledBitmap(imgWeb, LayoutUtils.getLarguraEscalada(80), LayoutUtils.getAlturaEscalada(80), true);
                        }
                        final Bitmap img = imgWeb;
                        ApplicationContext.getInstance().getActivityPrincipal().runOnUiThread(new Runnable() {
                            public void run() {
                                maisJogos.setImageBitmap(img);
                            }
                        });

                    }

                    // With the flag set, the bundled asset is tried first. The remote icon, named
                    // the same way but also with line breaks removed, is downloaded only when the
                    // asset cannot be opened or read.
                    if (PnlTelaInicial.getInstance(getContext()).promovendoGoogleTagManager) {
                        URL urlIcone = null;
                        try {
                            urlIcone = new URL("http://games.example/icones/" + urls.get(0).replace(".", "").replace("\n", "") + ".png");
                            System.out.println("http://games.example/icones/" + urls.get(0).replace(".", "").replace("\n", "") + ".png");
                            Bitmap imgWeb = null;
                            InputStream input = null;
                            // Bundled icon first, downloaded icon as fallback
                            try {
                                input = getContext().getAssets().open("promover/" + urls.get(0).replace(".", "") + ".png");
                                imgWeb = BitmapFactory.decodeStream(input, null, new BitmapFactory.Options());
                                input.close();
                            } catch (Exception e) {
                                try {
                                    input = urlIcone.openConnection().getInputStream();
                                    imgWeb = BitmapFactory.decodeStream(input);
                                    input.close();
                                } catch (Exception e2) {
                                    Logger.getLogger(PnlMaisMoedas.class.getName()).log(Level.SEVERE, null, e2);
                                }
                            }
                            if (input != null) {
                                imgWeb = Bitmap.createScaledBitmap(imgWeb, LayoutUtils.getLarguraEscalada(80), LayoutUtils.getAlturaEscalada(80), true);
                            }
                            final Bitmap img = imgWeb == null ? null : Bitmap.createScaledBitmap(imgWeb, LayoutUtils.getLarguraEscalada(80), LayoutUtils.getAlturaEscalada(80), true);
                            ApplicationContext.getInstance().getActivityPrincipal().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Fades the icon in as it is set.
                                    maisJogos.setAnimation(FadeIn.anim());
                                    maisJogos.setImageBitmap(img);
                                }
                            });

                        } catch (MalformedURLException ex) {
                            Logger.getLogger(PnlTelaInicial.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (Exception ex) {
                            Logger.getLogger(PnlTelaInicial.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }


                    // Copied into a final local so the UI runnable and both click listeners
                    // capture this row's index.
                    final int posicao = i;

                    ApplicationContext.getInstance().getActivityPrincipal().runOnUiThread(new Runnable() {

                        public void run() {
                            // Every branch places the icon the same way: each row sits 90 units
                            // below the previous one, starting at 445, so row 2 is at 2*90+445 =
                            // 625.
                            if (LayoutUtils.isLandscape()) {
                                if (ApplicationContext.getInstance().getFlagNomeJogo().equals("Big Burguer")) {
                                }
                                if (posicao >= 4) {
                                    maisJogos.setLayoutParams(LayoutUtils.getRelativeLayout(80, 80, 10, posicao * 90 + 445));
                                } else {
                                    maisJogos.setLayoutParams(LayoutUtils.getRelativeLayout(80, 80, 10, posicao * 90 + 445));
                                }
                            } else {

                                if (posicao >= 4) {
                                    maisJogos.setLayoutParams(LayoutUtils.getRelativeLayout(80, 80, 10, posicao * 90 + 445));
                                } else {
                                    maisJogos.setLayoutParams(LayoutUtils.getRelativeLayout(80, 80, 10, posicao * 90 + 445));
                                }
                            }
                            addView(maisJogos);

                            qtdMoedas.setBackgroundResource(R.drawable.instalar);
                            // The install button is placed at posicao*90+455 and the amount label
                            // at posicao*90+459, so icon, button and amount stay aligned within
                            // each row.
                            qtdMoedas.setLayoutParams(LayoutUtils.getRelativeLayout(375, 65, 100, posicao * 90 + 455));
                            addView(qtdMoedas);

                            numMoedas.setTextSize(LayoutUtils.getFonteEscalada(16));
                            numMoedas.setTextColor(Color.rgb(239, 176, 32));
                            // Rows show 100 coins, and row 0 shows 250 in larger dark-red text;
                            // these match the amounts passed to clicouGanharMoedas below.
                            numMoedas.setText("100");
                            if (posicao == 0) {
                                numMoedas.setTextSize(LayoutUtils.getFonteEscalada(18));
                                numMoedas.setTextColor(Color.rgb(140, 11, 17));
                                numMoedas.setText("250");
                            }
                            numMoedas.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SHOWG.TTF"));
                            numMoedas.setLayoutParams(LayoutUtils.getRelativeLayout(60, 65, 275, posicao * 90 + 459));
                            numMoedas.setGravity(Gravity.CENTER);
                            addView(numMoedas);
                        }
                    });
                    // The icon and the install button share one handler that picks the reward by
                    // row index. Both listeners are attached from the background thread.
                    maisJogos.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            if (posicao == 0) {
                                clicouGanharMoedas(urlApp, qtdMoedas, 250, numMoedas);
                            } else {
                                clicouGanharMoedas(urlApp, qtdMoedas, 100, numMoedas);
                            }
                        }
                    });
                    qtdMoedas.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            if (posicao == 0) {
                                clicouGanharMoedas(urlApp, qtdMoedas, 250, numMoedas);
                            } else {
                                clicouGanharMoedas(urlApp, qtdMoedas, 100, numMoedas);
                            }
                        }
                    });


                    // Drops the handled package so the next iteration's urls.get(0) returns the
                    // next one.
                    urls.remove(0);
                }
            }
        }.start();
    }


    /**
     * Does nothing once the package's reward flag is set. Otherwise it sends an analytics event
     * and opens the store page. It also starts at most one polling thread per package; a repeated
     * tap while polling reopens the store but starts no second thread.
     */
    public void clicouGanharMoedas(final String url, final TextView botao, final int quantidade, final TextView txtQtd) {
        final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
        boolean jaGanhouMoedas = prefs.getBoolean("ganharmoedas" + url, false);
        if (!jaGanhouMoedas) {
            try {
                // Analytics errors are printed and do not stop the store from opening.
                EasyTracker easyTracker = EasyTracker.getInstance(ApplicationContext.getInstance().getActivityPrincipal());
                easyTracker.send(MapBuilder.createEvent("&ec",/* category */
                        "Clicou ganhar moedas " + url, /* action */
                        "Clicou ganhar moedas " + url, /* label */
                        1L).build()); /* value */
            } catch (Exception e) {
                e.printStackTrace();
            }
            // url holds a package name, so this market URI opens its store listing. With a
            // negative request code, no result is delivered back.
            Intent intentLoja = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
            ApplicationContext.getInstance().getActivityPrincipal().startActivityForResult(intentLoja, -1);
            // Polls, once per app, until it is installed or the game closes, then grants the coins once
            if (!urlsAguardandoInstalacao.add(url)) {
                return;
            }
            new Thread() {

                public void run() {

                    boolean possuiAppInstalado = false;
                    // Checks every 3 seconds until the package is found or the main activity is
                    // finishing.
                    while (possuiAppInstalado == false && !ApplicationContext.getInstance().getActivityPrincipal().isFinishing()) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(PnlMaisMoedas.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        try {
                            // getPackageInfo throws NameNotFoundException while the package is
                            // absent, and the catch keeps the loop going. Reaching the next line
                            // means the package is installed.
                            System.out.println("++++++++++++  " + getContext().getPackageManager().getPackageInfo(url, 0).versionName);
                            possuiAppInstalado = true;
                            final SharedPreferences prefs = getContext().getSharedPreferences("gtlmemorygame", Context.MODE_PRIVATE);
                            // The flag is checked again here, besides the check before the store
                            // opened, and it is set in the same commit as the coin increment.
                            boolean jaGanhouMoedas = prefs.getBoolean("ganharmoedas" + url, false);
                            if (!jaGanhouMoedas) {
                                final SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("ganharmoedas" + url, true);
                                // With a balance of 300 and row 0, this stores 300 + 250 = 550; an
                                // unset balance counts as 200.
                                editor.putInt("moedas", prefs.getInt("moedas", 200) + quantidade);
                                editor.commit();
                                // On the UI thread, switches the button to its installed image and
                                // removes the amount label.
                                ApplicationContext.getInstance().getActivityPrincipal().runOnUiThread(new Runnable() {
                                    public void run() {
                                        botao.setBackgroundResource(R.drawable.instalado);
                                        PnlMaisMoedas.this.removeView(txtQtd);
                                    }
                                });
                                atualizarMoedas();
                                try {
                                    EasyTracker easyTracker = EasyTracker.getInstance(ApplicationContext.getInstance().getActivityPrincipal());
                                    easyTracker.send(MapBuilder.createEvent("&ec",/* category */
                                            "Ganhou moedas " + url, /* action */
                                            "Ganhou moedas " + url, /* label */
                                            1L).build()); /* value */
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e1) {
                            possuiAppInstalado = false;
                        }
                    }
                    // Removed however polling ends, by install or by the activity finishing, so a
                    // later tap can start a new poller.
                    urlsAguardandoInstalacao.remove(url);
                }
            }.start();
        }
    }

}
