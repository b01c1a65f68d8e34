/*
 * Runnable that hands its stored flag and VideoPlayerView to one of two static VideoPlayerView
 * methods: o when kind is 0, and c for any other kind. Both take the flag first.
 */
package unnamed;

import com.smaato.sdk.video.vast.vastplayer.VideoPlayerView;

public final class VideoPlayerViewTask implements Runnable {
    public final int kind;
    public final VideoPlayerView view;
    public final boolean flag;

    public VideoPlayerViewTask(VideoPlayerView videoPlayerView, boolean z, int i) {
        this.kind = i;
        this.view = videoPlayerView;
        this.flag = z;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean z = this.flag;
        VideoPlayerView videoPlayerView = this.view;
        switch (i) {
            case 0:
                VideoPlayerView.o(z, videoPlayerView);
                return;
            default:
                VideoPlayerView.c(z, videoPlayerView);
                return;
        }
    }
}
