/*
 * Routes clicks on a view to one of two static VideoPlayerView handlers, chosen by the action
 * number fixed at construction.
 */
package unnamed;

import android.view.View;

import com.smaato.sdk.video.vast.vastplayer.VideoPlayerView;

public final class VideoPlayerClickListener implements View.OnClickListener {
    public final int action;

    public VideoPlayerClickListener(VideoPlayerView videoPlayerView, int i) {
        this.action = i;
        this.playerView = videoPlayerView;
    }

    public final VideoPlayerView playerView;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        VideoPlayerView videoPlayerView = this.playerView;
        // Action 0 calls t; every other value calls d, passing the stored player view and the
        // clicked view.
        switch (i) {
            case 0:
                VideoPlayerView.t(videoPlayerView, view);
                return;
            default:
                VideoPlayerView.d(videoPlayerView, view);
                return;
        }
    }
}
