/*
 * Read access to a pipe's two end nodes, its length, its attenuation and the segment at a node.
 */
package melbetix.pipe;

import androidx.annotation.NonNull;

public interface PipeGeometry {
    double getAttenuationDb();
    PipeNode2 getNode1();
    PipeNode2 getNode2();
    Integer getOtherNodeId(@NonNull Integer nodeId);
    double getPipeLength();
    PipeSegment2<?> getSegmentAtNodeId(Integer nodeId);
}
