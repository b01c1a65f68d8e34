/*
 * Runnable that calls one static method of VideoPlayerView on the stored view, chosen by variant.
 * Variant 0 calls e, 1 calls g, 2 calls m, and any other value calls j.
 */
package unnamed;

import com.smaato.sdk.video.vast.vastplayer.VideoPlayerView;

public final class VideoPlayerViewTask2 implements Runnable {
    public final int variant;
    public final VideoPlayerView view;

    /**
     * The variant is fixed here, so each instance always runs the same method.
     */
    public VideoPlayerViewTask2(VideoPlayerView view, int variant) {
        this.variant = variant;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default: {
                VideoPlayerView.j(this.view);
                return;
            }
            case 0: {
                VideoPlayerView.e(this.view);
                return;
            }
            case 1: {
                VideoPlayerView.g(this.view);
                return;
            }
            case 2: 
        }
        VideoPlayerView.m(this.view);
    }
}
