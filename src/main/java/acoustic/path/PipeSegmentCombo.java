/*
 * Stands in for a chain of pipe segments joined end to end through pass-through nodes, exposing it
 * as one PipeGeometry with two outer nodes. The constructor finds the node the two inputs share
 * and flattens any nested combos into one deque ordered from node1 to node2. It then sums each
 * segment's attenuation from AttenuationConfig, the pipe lengths, and the junction loss between
 * each consecutive pair. Equality and hashing use these totals together with the ordered segments.
 */
package acoustic.path;

import melbetix.pipe.PipeGeometry;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PipeSegmentCombo implements PipeGeometry {

	private final Integer nodeId1, nodeId2;
	private final PipeNode2
		node1,
		node2;

	/**
	 * Ordered from the node1 end to the node2 end; getSegmentAtNodeId relies on this order.
	 */
	private final Deque<PipeSegment2<?>> segments = new ArrayDeque<PipeSegment2<?>>();

	/**
	 * Both totals are accumulated once, in the constructor.
	 */
	private double pipeLength = 0.0, attenuationDb = 0.0;

	/**
	 * Appends every element the iterator yields, in that order. appendInOrder passes a forward
	 * iterator, and appendReversed passes a descending one.
	 */
	private void addSegments(Iterator<PipeSegment2<?>> descendingIterator) {
		while (descendingIterator.hasNext()) {
			PipeSegment2<?> segment = descendingIterator.next();
			segments.add(segment);
		}
	}

	/**
	 * A combo contributes its flattened segments, and a plain segment is added as it is.
	 */
	private void appendInOrder(PipeGeometry segment) {
		if (segment instanceof PipeSegmentCombo) 
			addSegments(((PipeSegmentCombo)segment).segments.iterator());
		else if (segment instanceof PipeSegment2<?>) segments.add((PipeSegment2<?>) segment);
		else
			throw new IllegalStateException("Unsupported implementation of IAttenuationSegment: " + segment);
	}

	/**
	 * Only a combo's segment order can be flipped; a plain segment is added as it is, since
	 * junctionAttenuation finds the shared node itself.
	 */
	private void appendReversed(PipeGeometry segment) {
		if (segment instanceof PipeSegmentCombo)
			addSegments(((PipeSegmentCombo)segment).segments.descendingIterator());
		else if (segment instanceof PipeSegment2<?>) segments.add((PipeSegment2<?>) segment);
		else
			throw new IllegalStateException("Unsupported implementation of IAttenuationSegment: " + segment);
	}

	/**
	 * The shared node becomes interior, and the two far ends become node1 and node2. For example,
	 * A–B joined with B–C takes the third branch and gives A to C with both kept in order. A–B
	 * joined with C–B takes the fourth branch, reverses the second segment, and gives node2 = C.
	 */
	public PipeSegmentCombo(
			PipeGeometry segment1,
			PipeGeometry segment2,
			AttenuationConfig config, Map<Integer, ? extends List<? extends PipeGeometry>> nodeSegmentMap
	) {
		super();
		final PipeNode2 s1n1 = segment1.getNode1(), s1n2 = segment1.getNode2(),
				s2n1 = segment2.getNode1(), s2n2 = segment2.getNode2();
		final Integer
			s1n1id = s1n1.getId(), s1n2id = s1n2.getId(),
			s2n1id = s2n1.getId(), s2n2id = s2n2.getId();
		if (s1n1id.equals(s2n1id)) {
			// Segments share node 1
			this.node1 = s1n2;
			this.node2 = s2n2;
			appendReversed(segment1);
			appendInOrder(segment2);
		} else if (s1n1id.equals(s2n2id)) {
			// Segment 1 node 1 shared with segment 2 node 2
			this.node1 = s1n2;
			this.node2 = s2n1;
			appendReversed(segment1);
			appendReversed(segment2);
		} else if (s1n2id.equals(s2n1id)) {
			// Segment 1 node 2 shared with segment 2 node 1
			this.node1 = s1n1;
			this.node2 = s2n2;
			appendInOrder(segment1);
			appendInOrder(segment2);
		} else if (s1n2id.equals(s2n2id)) {
			// Segments share node 2
			this.node1 = s1n1;
			this.node2 = s2n1;
			appendInOrder(segment1);
			appendReversed(segment2);
		} else
			// Both segments' nodes are distinct, so no combination is possible
			throw new IllegalArgumentException(
					"Segments are not adjacent: " + segment1 + ", " + segment2
			);
		this.nodeId1 = node1.getId();
		this.nodeId2 = node2.getId();
		PipeSegment2<?> previous = null;
		// Each segment adds its own attenuation, plus the junction loss with the one before it.
		// For segments a, b and c, the total is att(a) + J(a,b) + att(b) + J(b,c) + att(c).
		for (PipeSegment2<?> thisSegment : segments) {
			// Compute whole length
			pipeLength += thisSegment.getPipeLength();
			// Compute adjacent loss
			if (previous!=null)
				attenuationDb += PipeNetworkUtils.junctionAttenuation(previous, thisSegment, nodeSegmentMap, config);
			// Compute attenuation
			double recordedAttenuation = config.segmentAttenuation(thisSegment);
			attenuationDb += recordedAttenuation;
			previous = thisSegment;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires the exact class. Comparing bit patterns makes NaN equal to NaN but keeps 0.0
		// and -0.0 apart. The segments are compared element by element, in order.
		if (PipeSegmentCombo.class != obj.getClass())
			return false;
		PipeSegmentCombo other = (PipeSegmentCombo) obj;
		if (Double.doubleToLongBits(attenuationDb) != Double.doubleToLongBits(other.attenuationDb)) return false;
		if (Double.doubleToLongBits(pipeLength) != Double.doubleToLongBits(other.pipeLength)) return false;
		if (segments == null) {
			if (other.segments != null) return false;
		} else if (!Arrays.equals(segments.toArray(), other.segments.toArray())) return false;
		return true;
	}

	/**
	 * Returns the internal deque itself, not a copy.
	 */
	public Deque<PipeSegment2<?>> getSegments() {
		return segments;
	}

	@Override
	public double getAttenuationDb() {
		return attenuationDb;
	}

	@Override
	public PipeNode2 getNode1() {
		return node1;
	}

	@Override
	public PipeNode2 getNode2() {
		return node2;
	}

	/**
	 * Maps one outer node to the other; any other node id causes an IllegalArgumentException.
	 */
	@Override
	public Integer getOtherNodeId(Integer nodeId) {
		if (nodeId.equals(nodeId1))
			return nodeId2;
		else if (nodeId.equals(nodeId2))
			return nodeId1;
		else
			throw new IllegalArgumentException("Node does not belong to this segment");
	}

	@Override
	public double getPipeLength() {
		return pipeLength;
	}

	/**
	 * The first segment touches node1 and the last touches node2, which is what
	 * junctionAttenuation needs at either end.
	 */
	@Override
	public PipeSegment2<?> getSegmentAtNodeId(Integer nodeId) {
		if (nodeId.equals(nodeId1))
			return segments.getFirst();
		else if (nodeId.equals(nodeId2))
			return segments.getLast();
		else
			throw new IllegalArgumentException(
			        "Expected either Node ID of [" + nodeId1 + ", " + nodeId2 + "], but got "
					        + nodeId
			);
	}

	/**
	 * Uses the same three fields as equals, so equal combos hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(attenuationDb);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(pipeLength);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((segments == null) ? 0 : Arrays.hashCode(segments.toArray()));
		return result;
	}

	@Override
	public String toString() {
		return "PipeSegmentCombo [segments=" + segments
		        + ", length=" + pipeLength
		        + ", attenuationDb=" + attenuationDb
				+ "]";
	}
}
