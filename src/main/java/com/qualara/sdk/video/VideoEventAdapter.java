/*
 * Gives empty bodies for every VideoEventListener callback, so a subclass overrides only the
 * events it cares about. Being abstract, it must be subclassed to be used.
 */
package com.qualara.sdk.video;

abstract public class VideoEventAdapter implements VideoEventListener
{
    @Override
    public void playbackStarted(RhythmVideoView view, boolean f, int skipped, int viewable)
    {
    }

    @Override
    public void playbackStopped(RhythmVideoView view, boolean f, int skipped, int viewable)
    {
    }

    @Override
    public void onPrepared(RhythmVideoView view, int skipped, int viewable)
    {
    }

    @Override
    public void onCompletion(RhythmVideoView view, int arg1, int arg2, int arg4)
    {
    }

    /**
     * Errors are ignored unless a subclass overrides this.
     */
    @Override
    public void onError(RhythmVideoView view, int why, int arg1, int arg2,  int arg4) {}
}
