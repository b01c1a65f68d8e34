/*
 * A MetadataOutput that forwards every metadata item to a static factory method. It holds no state
 * of its own.
 */
package unnamed;

import io.bidmachine.media3.common.Metadata;
import io.bidmachine.media3.exoplayer.DefaultRendererCapabilitiesList;
import io.bidmachine.media3.exoplayer.metadata.MetadataOutput;

public final class RendererMetadataOutput implements MetadataOutput {
    @Override
    public final void onMetadata(Metadata metadata) {
        DefaultRendererCapabilitiesList.Factory.a(metadata);
    }
}
