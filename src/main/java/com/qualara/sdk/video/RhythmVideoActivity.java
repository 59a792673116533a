/*
 * Runs the base RhythmActivity with system transitions on both entry and exit.
 */
package com.qualara.sdk.video;

import android.os.Bundle;

import com.qualara.sdk.RhythmActivity;
import com.qualara.sdk.UrlSender;

public class RhythmVideoActivity extends RhythmActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate runs, so both are already set during the base setup.
        entryTransition = UrlSender.Transition.system;
        exitTransition = UrlSender.Transition.system;
        super.onCreate(savedInstanceState);
    }
}
