/*
 * Lazily built static holder for the current activity, the billing key and the game name.
 * ActivityPrincipal.onCreate fills it, and LayoutUtils reads the activity from it to reach the
 * screen and to set content.
 */
package com.ralvavia.gamemaker;

import android.app.Activity;

public class ApplicationContext {

    private static ApplicationContext instance;
    /**
     * Each ActivityPrincipal.onCreate replaces it, so it always points at the latest activity
     * created.
     */
    private Activity activityPrincipal;
    private String base64EncodedPublicKey;
    /**
     * Set from the app_name string resource at start.
     */
    private String flagNomeJogo;

    public static ApplicationContext getInstance() {
        if (instance == null) {
            instance = new ApplicationContext();
        }
        return instance;
    }

    public Activity getActivityPrincipal() {
        return activityPrincipal;
    }

    public void setActivityPrincipal(Activity activityPrincipal) {
        this.activityPrincipal = activityPrincipal;
    }

    // Null for a game that sells no coins
    public String getBase64EncodedPublicKey() {
        return base64EncodedPublicKey;
    }

    public void setBase64EncodedPublicKey(String base64EncodedPublicKey) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
    }

    public String getFlagNomeJogo() {
        return flagNomeJogo;
    }

    public void setFlagNomeJogo(String flagNomeJogo) {
        this.flagNomeJogo = flagNomeJogo;
    }
}
