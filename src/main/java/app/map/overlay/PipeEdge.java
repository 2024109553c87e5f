/*
 * Copies a pipe segment's end nodes, id and whether it has a pipe layer into an edge that the
 * overlay chains into polylines.
 */
package app.map.overlay;

import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.PipeSegment;

/**
 * a PipeSegment as used for drawing on map
 */
class PipeEdge {
    /**
     * Set true once the edge is placed in a polyline, so later chaining skips it.
     */
    boolean processed = false;
    boolean hasPipeLayer = false;
    final PipeNode node1, node2;
    final int id;

    PipeEdge(PipeSegment seg) {
        node1 = seg.getNode1();
        node2 = seg.getNode2();
        id = seg.getId();
        hasPipeLayer = seg.getPipeLayer() != null;
    }
}
