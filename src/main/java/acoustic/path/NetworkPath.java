/*
 * Represents a route through a pipe network as a chain of immutable steps, where each NetworkPath
 * adds one segment to the path it extends and carries running totals of length and attenuation
 * from the start node. A route is built by starting with the single-node constructor and extending
 * it step by step. getNodeSequence rebuilds the ordered segments by walking the previous links
 * back to the start. toSegments, orientTowards, containsNode and isSameRoute all work from that
 * same chain.
 */
package acoustic.path;

import melbetix.pipe.PipeGeometry;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A path consists of a sequence of IAttenuationSegments.
 * It knows the total attenuation and length up to its origin node.
 */
class NetworkPath {

    private final int startNodeId;

    private final int endNodeId;

    private final double attenuationDb;

    private final double length;

    /**
     * The wrapped segment provides the length and attenuation of this.
     */
    private final PipeGeometry lastSegment;

    /**
     * Link to the extended path, or null for a first step; getNodeSequence and containsNode stop
     * walking at null.
     */
    private final NetworkPath previous;


    NetworkPath(int startNode) {
        startNodeId = endNodeId = startNode;
        attenuationDb = 0.0;
        length = 0.0;
        lastSegment = null;
        previous = null;
    }


    NetworkPath(NetworkPath prev, PipeGeometry segment, AttenuationConfig config,
                       Map<Integer, List<PipeGeometry>> adj)
    {
        startNodeId = prev.startNodeId;
        endNodeId = segment.getOtherNodeId(prev.endNodeId);

        final double segmentLength = segment.getPipeLength();

        // The total is prev's total, plus the junction loss between prev's last segment and this
        // one (skipped when prev has no segment yet), plus this segment's loss. That loss comes
        // from config for a PipeSegment2 and from the segment itself otherwise. For example, a
        // second step of 1.5 dB after a 2.0 dB first step, with a 0.5 dB junction, totals 4.0 dB.
        this.attenuationDb = prev.attenuationDb
                + ((prev.lastSegment == null) ? 0.0 : PipeNetworkUtils.junctionAttenuation(prev.lastSegment, segment, adj, config))
                + ((segment instanceof PipeSegment2) ?
                        config.segmentAttenuation((PipeSegment2<?>) segment) :
                        segment.getAttenuationDb());

        this.length = prev.length + segmentLength;
        this.lastSegment = segment;

        // A prev that starts and ends at the same node, as the single-node start path does, is not
        // linked, so the segment-less start path stays out of the chain.
        if (prev.startNodeId == prev.endNodeId) {
            previous = null;
        } else {
            previous = prev;
        }

    }


    /**
     * Tests each step's end node back to the first step, then the route's start node, which
     * together cover every node the route visits.
     */
    final boolean containsNode(int nodeId) {

        NetworkPath p = this;

        while (true) {
            if (p.endNodeId == nodeId) {
                return true;
            }

            if (p.previous == null) {
                return p.startNodeId == nodeId;
            }

            p = p.previous;
        }

    }


    /**
     * Matches paths joining the same two nodes in either direction through the same segments. The
     * deques are copied into ArrayLists because ArrayDeque does not override equals, so comparing
     * the deques directly would only test identity.
     */
    final boolean isSameRoute(NetworkPath other) {

        if (startNodeId == other.startNodeId && endNodeId == other.endNodeId) {

            return new ArrayList<>(getNodeSequence()).equals(new ArrayList<>(other.getNodeSequence()));

        } else if (startNodeId == other.endNodeId && endNodeId == other.startNodeId) {

            List<PipeGeometry> otherSequenceReversed = new ArrayList<>();

            final Iterator<PipeGeometry> it = other.getNodeSequence().descendingIterator();
            while (it.hasNext()) {
                otherSequenceReversed.add(it.next());
            }

            return new ArrayList<>(getNodeSequence()).equals(otherSequenceReversed);

        } else {
            return false;
        }

    } // isSameRoute


    final double getAttenuationDb() {
        return attenuationDb;
    }


    final int getEndNodeId() {
        return endNodeId;
    }


    final PipeGeometry getLastSegment() {
        return lastSegment;
    }


    final double getLength() {
        return length;
    }


    /**
     * Returns a sequence of PipeSegments that represent the structure of this path.
     * The sub-segments of PipeSegmentCombos are expanded in the direction of the path.
     */
    final List<PipeSegment2<?>> toSegments() {
        // Slides a window of previous, current and next segment over the sequence. The first pass
        // only loads iNext, and an empty sequence yields an empty list.
        final Iterator<PipeGeometry> it = getNodeSequence().iterator();
        final List<PipeSegment2<?>> result = new ArrayList<>();
        PipeGeometry iPrev = null;
        PipeGeometry iCurrent = null;
        PipeGeometry iNext;      // may be null

        while (true) {

            iNext = it.hasNext() ? it.next() : null;

            if (iCurrent != null) {

                if (iCurrent instanceof PipeSegmentCombo) {

                    // Add the sub-segments of a combo so that they are oriented along
                    // the preceding neighbor -OR- if there is no preceding neighbor,
                    // along the succeeding neighbor.
                    Iterator<?> subIt;

                    PipeSegmentCombo psc = (PipeSegmentCombo) iCurrent;

                    // With no preceding segment, direction comes from the next segment: if the
                    // next segment touches node1, the route leaves the combo through node1, so its
                    // sub-segments are read in reverse.
                    if (iPrev == null) {

                        if (iNext == null) {        // the combo is the ONLY segment in this path
                            subIt = psc.getSegments().iterator();
                        } else if (touchesNode(iNext, iCurrent.getNode1())) {
                            subIt = psc.getSegments().descendingIterator();
                        } else if (touchesNode(iNext, iCurrent.getNode2())) {
                            subIt = psc.getSegments().iterator();
                        } else {
                            throw new IllegalArgumentException("Segments are not adjacent: "
                                    + iCurrent + ", " + iNext);
                        }

                    } else if (touchesNode(iPrev, iCurrent.getNode1())) {
                        // Entering through node1 keeps the stored sub-segment order, and entering
                        // through node2 reverses it.
                        subIt = psc.getSegments().iterator();
                    } else if (touchesNode(iPrev, iCurrent.getNode2())) {
                        subIt = psc.getSegments().descendingIterator();
                    } else {
                        throw new IllegalArgumentException("Segments are not adjacent: "
                                + iPrev + ", " + iCurrent);
                    }

                    while (subIt.hasNext()) {
                        result.add((PipeSegment2<?>) subIt.next());
                    }

                } else if (iCurrent instanceof PipeSegment2) {
                    result.add((PipeSegment2<?>) iCurrent);
                } else {
                    throw new IllegalStateException("Unsupported implementation of IAttenuationSegment: "
                            + iCurrent);
                }

            } // if iCurrent != null

            if (iNext == null) {
                break;
            }

            iPrev = iCurrent;
            iCurrent = iNext;

        } // while true

        return result;

    } // toSegments


    /**
     * Reverses the list when its first segment touches node1, so the node1 end comes last. Only
     * the list order changes, not the segments themselves. A path without segments throws from
     * segs.get(0).
     */
    List<PipeSegment2<?>> orientTowards(Integer node0, Integer node1) {

        List<PipeSegment2<?>> segs = toSegments();

        PipeSegment2<?> iFirst = segs.get(0);
        List<Integer> ends = iFirst.getNodeIds();

        if (ends.contains(node1)) {
            Collections.reverse(segs);
        }

        return segs;

    } // orientTowards


    /**
     * Adds each step's segment at the front while walking back, so the result runs from start node
     * to end node. The start path yields an empty deque.
     */
    final Deque<PipeGeometry> getNodeSequence() {

        final Deque<PipeGeometry> result = new ArrayDeque<>();
        NetworkPath currentPath = this;

        while (true) {

            final PipeGeometry iLast = currentPath.lastSegment;

            if (iLast == null) {
                break;
            }

            result.addFirst(iLast);

            currentPath = currentPath.previous;
            if (currentPath == null) {
                break;
            }

        } // while true

        return result;

    } // getNodeSequence


    final int getStartNodeId() {
        return startNodeId;
    }


    /**
     * Ids are compared with equals, because == on Integer objects compares references.
     */
    public boolean touchesNode(PipeGeometry segment, PipeNode2 node) {

        final Integer idNode = node.getId();

        return segment.getNode1().getId().equals(idNode) ||
                segment.getNode2().getId().equals(idNode);

    }


    @Override
    public String toString() {
        return "Path [startNodeId=" + startNodeId
                + ", endNodeId=" + endNodeId
                + ", attenuationDb=" + attenuationDb
                + ", length=" + length
                + "]";
    }

}
