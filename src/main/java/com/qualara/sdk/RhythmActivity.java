/*
 * Builds a landing page from the app id in AdParameters and the intent's zoneId extra. It fills
 * the page from the intent before making it the content view, and passes every key press to it.
 */
package com.qualara.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Shows the landing page that its intent describes.
 */
public class RhythmActivity extends Activity {

    protected UrlSender.Transition entryTransition;
    protected UrlSender.Transition exitTransition;
    protected RhythmVideoLandingPage landingPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landingPage = new RhythmVideoLandingPage(this, AdParameters.getAppId(), getIntent().getStringExtra("zoneId"));
        landingPage.loadFromIntent(getIntent());
        setContentView(landingPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return landingPage.onKeyDown(keyCode, event);
    }
}
