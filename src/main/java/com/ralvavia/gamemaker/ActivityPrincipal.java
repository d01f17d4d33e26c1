/*
 * Stores this activity, the game's name and its billing key in the shared ApplicationContext, then
 * makes the coins panel the whole screen.
 */
package com.ralvavia.gamemaker;

import android.app.Activity;
import android.os.Bundle;

import com.ralvavia.memoryfruits.R;

// The start: sets the game going and shows the "more coins" panel
public class ActivityPrincipal extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before showScreen, which calls setContentView on the activity kept here.
        ApplicationContext.getInstance().setActivityPrincipal(this);
        ApplicationContext.getInstance().setFlagNomeJogo(getString(R.string.app_name));
        ApplicationContext.getInstance().setBase64EncodedPublicKey(getString(R.string.base64_encoded_public_key));
        LayoutUtils.showScreen(PnlMaisMoedas.getInstance(this));
    }
}
