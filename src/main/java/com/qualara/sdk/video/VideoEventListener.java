/*
 * Callbacks that a RhythmVideoView's listener gets when playback starts, stops, is prepared,
 * completes or fails, each passing the view and integer details.
 */
package com.qualara.sdk.video;

/**
 * Playback events of a RhythmVideoView.
 */
public interface VideoEventListener
{
    void playbackStarted(RhythmVideoView view, boolean f, int skipped, int viewable);

    void playbackStopped(RhythmVideoView view, boolean f, int skipped, int viewable);

    void onPrepared(RhythmVideoView view, int skipped, int viewable);

    void onCompletion(RhythmVideoView view, int arg1, int arg2, int arg4);

    void onError(RhythmVideoView view, int why, int arg1, int arg2, int arg4);
}
