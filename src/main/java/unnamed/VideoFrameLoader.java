/*
 * Background thread that takes one frame from the middle of a video, given as a Uri or a path, for
 * an ImageView held by weak reference. The constructor starts the thread when a path was given or
 * the Uri names an existing file; otherwise it calls showFrame(null) at once. run stores the frame
 * in the field and posts a FrameUpdateTask to the UI thread unless cancelled is set. showFrame
 * fades a frame in and installs a click handler on the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class VideoFrameLoader extends Thread {
    public Bitmap frame;
    public boolean cancelled;
    /**
     * Weak references keep this thread from holding the Context or the view in memory while it
     * works.
     */
    public final WeakReference contextRef; // WeakReference<Context>
    public final WeakReference viewRef;    // WeakReference<ImageView>
    public final com.explorestack.iab.vast.activity.e listener;
    public final Uri uri;
    public final String sourcePath;

    public VideoFrameLoader(com.explorestack.iab.vast.activity.e listener, Context context, Uri uri,
                            String sourcePath, WeakReference imageViewRef) {
        super();
        this.listener = listener;
        this.viewRef = imageViewRef;
        this.contextRef = new WeakReference(context);
        this.uri = uri;
        this.sourcePath = sourcePath;
        // When a path is given, the Uri isn't checked. With no path, the Uri must have a non-empty
        // path naming an existing local file.
        if (sourcePath == null) {
            if (uri == null || TextUtils.isEmpty(uri.getPath())
                    || !new File(uri.getPath()).exists()) {
                this.showFrame(null);
                return;
            }
        }

        this.start();
    }

    /**
     * If the view is gone, nothing happens. Otherwise the view gets a click handler either way:
     * variant 0 when there is no frame, or variant 1 after the frame is set and faded in from
     * transparent over 100 ms.
     */
    public final void showFrame(Bitmap frame) {
        Object target = this.viewRef.get();
        if (target != null) {
            ImageView imageView = (ImageView) target;
            ClickHandler clickListener;
            if (frame == null) {
                clickListener = new ClickHandler(this, 0);
            } else {
                imageView.setImageBitmap(frame);
                imageView.setAlpha(0.0F);
                imageView.animate().alpha(1.0F).setDuration(100L)
                        .setListener(new FadeInListener(this, 0)).start();
                clickListener = new ClickHandler(this, 1);
            }
            imageView.setOnClickListener(clickListener);
        }
    }

    public final void run() {
        Context ctx = (Context)this.contextRef.get();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Without a Context no source is set and no frame is fetched, but the retriever is still
        // released and the update still posted.
        if (ctx != null) {
            try {
                // The Uri wins when both a Uri and a path are present.
                if (this.uri != null) {
                    retriever.setDataSource(ctx, this.uri);
                } else if (this.sourcePath != null) {
                    retriever.setDataSource(this.sourcePath, new HashMap());
                }

                String duration = retriever.extractMetadata(9);
                // The duration text is halved with integer division and then multiplied by 1000.
                // For example, "10001" gives 5000 and then 5000000, which is passed as the frame
                // time.
                this.frame = retriever.getFrameAtTime(
                        (long)(1000 * (Long.parseLong(duration) / 2L)), 2);
            } catch (Exception e) {
                DebugLog.error("MediaFrameRetriever", e.getMessage());
            }
        }

        try {
            retriever.release();
        } catch (IOException e) {
            DebugLog.error("MediaFrameRetriever", e.getMessage());
        }

        // cancelled is checked only after retrieval, so setting it stops the UI post but not the
        // extraction.
        if (this.cancelled) {
            return;
        }

        UiThreadExecutor.post(new FrameUpdateTask(this, 5));
    }
}
