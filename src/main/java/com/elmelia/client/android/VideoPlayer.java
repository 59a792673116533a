/*
 * Plays one video URL through a MediaPlayer drawn on this SurfaceView. play() drops any earlier
 * player and prepares a new one asynchronously. The field state records where the player really
 * is, while targetState records what the caller last asked for, so a start or pause made before
 * preparation is remembered rather than lost. Completion sets both to completed and is passed on
 * to onCompletionListener.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that plays one video through its own MediaPlayer. States: 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 completed.
 */
final class VideoPlayer extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The order matters: isPrepared tests state >= STATE_PREPARED, so prepared, playing, paused
     * and completed all count as prepared.
     */
    static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_PLAYING = 3,
            STATE_PAUSED = 4, STATE_COMPLETED = 5;

    MediaPlayer mediaPlayer;
    MediaPlayer.OnPreparedListener onPreparedListener;
    MediaPlayer.OnCompletionListener onCompletionListener;
    int state = STATE_IDLE;
    int targetState = STATE_IDLE;
    int videoWidth, videoHeight;
    int surfaceWidth, surfaceHeight;
    /**
     * Position in milliseconds from a seekTo that came before preparation; 0 means no seek is
     * pending.
     */
    int seekWhenPrepared;
    boolean controlsShown;
    boolean seekable;

    VideoPlayer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    void play(String url) {
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    state = STATE_COMPLETED;
                    targetState = STATE_COMPLETED;
                    if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
                }
            });
            mediaPlayer.setDataSource(url);
            // State moves to preparing only after setDataSource has succeeded; a target of playing
            // means the video should start once it is ready.
            state = STATE_PREPARING;
            targetState = STATE_PLAYING;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AdUtils.Logger.info(this, "Cannot play " + url + ": " + e);
            // After a failure, state is idle, so isPrepared stays false; targetState is still idle
            // from release().
            state = STATE_IDLE;
        }
    }

    private boolean isPrepared() {
        return mediaPlayer != null && state >= STATE_PREPARED;
    }

    void start() {
        if (isPrepared()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    void pause() {
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Example: seekTo(5000) while preparing stores 5000 in seekWhenPrepared; once prepared, the
     * same call seeks at once and clears the pending value to 0.
     */
    void seekTo(int position) {
        if (isPrepared()) {
            mediaPlayer.seekTo(position);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = position;
        }
    }

    boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    void toggleControls(boolean show) {
        controlsShown = show;
    }

    void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Playback resumes only when the caller wants it and the surface is exactly the video's
        // size. For example, a 640x360 video restarts on a 640x360 surface but not on a 640x361
        // one. videoWidth and videoHeight are not set in this class.
        if (targetState == STATE_PLAYING && videoWidth == width && videoHeight == height) start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
