/*
 * Marker interface adding no members to protobuf's MessageOrBuilder.
 */
package unnamed;

import com.explorestack.protobuf.MessageOrBuilder;

public interface MessageOrBuilderView extends MessageOrBuilder {
}
