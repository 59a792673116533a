/*
 * Runs once the media player has finished preparing and updates the shared VideoPlayer fields in
 * place. It marks the player prepared, shows controls, enables seeking, forwards the event to any
 * outer listener, records the video size and applies a pending seek. Playback starts only if the
 * target state is playing, and then only when the size is unknown or the surface already matches
 * it.
 */
package com.elmelia.client.android;

import android.media.MediaPlayer;

/**
 * The listener implementation for the {@link MediaPlayer.OnPreparedListener} interface.
 * 
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    /** The video view. */
    private VideoPlayer videoView;

    /**
     * Instantiates a new video prepared listener
     * 
     * @param videoView
     *            the video view
     */
    VideoPreparedListener(VideoPlayer videoView) {
        this.videoView = videoView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media. MediaPlayer)
     */
    @Override
    public final void onPrepared(final MediaPlayer mp) {
        videoView.state = VideoPlayer.STATE_PREPARED;

        videoView.toggleControls(true);

        videoView.setSeekable(true);
        if (videoView.onPreparedListener != null) {
            videoView.onPreparedListener.onPrepared(videoView.mediaPlayer);
        }
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();

        int seekPosition = videoView.seekWhenPrepared;
        // Zero means no seek was requested before preparation finished.
        if (seekPosition != 0) {
            videoView.seekTo(seekPosition);
        }
        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            videoView.getHolder().setFixedSize(videoView.videoWidth,
                                                      videoView.videoHeight);
            // For example, a 640x360 video on a 640x360 surface starts here, while on a 1280x720
            // surface it does not start in this method.
            if (videoView.surfaceWidth == videoView.videoWidth
                    && videoView.surfaceHeight == videoView.videoHeight) {

                if (videoView.targetState == VideoPlayer.STATE_PLAYING) {
                    videoView.start();
                }
            }
        } else if (videoView.targetState == VideoPlayer.STATE_PLAYING) {
            videoView.start();
        }
    }
}
