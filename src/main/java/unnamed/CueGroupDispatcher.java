/*
 * Text output that keeps no state and hands each received cue group straight to a static method of
 * the renderer capabilities list factory.
 */
package unnamed;

import io.bidmachine.media3.common.text.CueGroup;
import io.bidmachine.media3.exoplayer.DefaultRendererCapabilitiesList;
import io.bidmachine.media3.exoplayer.text.TextOutput;

public final class CueGroupDispatcher implements TextOutput {
    @Override
    public final void onCues(CueGroup cueGroup) {
        DefaultRendererCapabilitiesList.Factory.b(cueGroup);
    }
}
