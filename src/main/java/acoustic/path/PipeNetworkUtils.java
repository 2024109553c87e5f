/*
 * Builds and reduces the node-indexed segment maps that the path search runs on, and computes the
 * loss where two segments meet at a junction. segmentsNearNode loads the segments inside a box and
 * lists each one under every node it touches. simplifyNetwork then repeatedly drops empty and
 * dead-end nodes and merges pass-through nodes into PipeSegmentCombo objects, leaving junctions
 * and terminal nodes. PipeSegmentCombo calls junctionAttenuation while summing the loss along a
 * merged chain.
 */
package acoustic.path;

import androidx.annotation.NonNull;

import app.schedule.ScheduleProvider;
import geo.model.GeoBounds;
import melbetix.pipe.PipeGeometry;
import melbetix.pipe.PipeSegment2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static utility methods
 *
 */
public class PipeNetworkUtils {

	private static final Logger logger = Logger.getLogger(PipeNetworkUtils.class.getName());

	/**
	 * Takes each geometry's end segment at the shared node and compares cross-sections there. With
	 * T as the mean squared diameter of the two path segments and C as the sum for all other
	 * segments at the node, r = T / (T + C) and the loss is -10·log10(r). For example, with three
	 * 100 mm pipes, T = 10000 and C = 10000, so r = 0.5 and the loss is about 3.01 dB.
	 */
	public static double junctionAttenuation(
	        PipeGeometry s1, PipeGeometry s2, Map<Integer, ? extends List<? extends PipeGeometry>> nodeSegmentMap, AttenuationConfig config
	) {
		Integer commonNodeId = commonNodeId(s1, s2);

		PipeSegment2<?>
			ps1=s1.getSegmentAtNodeId(commonNodeId),
			ps2=s2.getSegmentAtNodeId(commonNodeId);

		// The map must contain the shared node; a missing entry makes size() throw a
		// NullPointerException.
		List<? extends PipeGeometry> connectedPps = nodeSegmentMap.get(commonNodeId);
		final int connectedCount = connectedPps.size();

		// If only the two pipes are connected, return no losses
		if (connectedCount < 3) return 0.0;

		double
			crossAreaSum = 0.0,
			s1Area = -1, s2Area = -1;

		for (PipeGeometry gm : connectedPps) {
			final PipeSegment2<?> ps = gm.getSegmentAtNodeId(commonNodeId);
			double pipeDiam = ps.getDiameterMm();
			// A zero diameter is replaced by the default pipe's diameter.
			if (0.0 == pipeDiam) {
				pipeDiam = config.getDefaultPipe().getDiameterMm();
				logger.fine(
				        "Encountered diameter 0 for pipe segment [" + ps + "] - assuming default of ["
				                + pipeDiam + "]."
				);
			}
			// The squared diameter stands in for cross-section area; the constant factor cancels
			// in the ratio r.
			double area = Math.pow(pipeDiam, 2.0);
			// Identity comparison picks out the two path segments, and every other segment at the
			// node counts as a side branch.
			if (ps==ps1)
				s1Area = area;
			else if (ps==ps2)
				s2Area = area;
			else
				crossAreaSum += area;
		}

		double T = (s1Area + s2Area) / 2.0,
				r = T / (T + crossAreaSum);

		double junctionAttenuation = -10.0 * Math.log10(r);
		if (logger.isLoggable(Level.FINER)) logger.finer(
				"Calculated junction attenuation of [" + junctionAttenuation
						+ "] dB for pipe segments [" + ps1 + "], [" + ps2 + "]"
		);
		return junctionAttenuation;
	}

	/**
	 * Tests the four end pairings in a fixed order and returns the first match. For two segments
	 * joining the same pair of nodes, node1 of s1 wins. Segments with no shared node cause an
	 * IllegalArgumentException.
	 */
	private static Integer commonNodeId(PipeGeometry s1, PipeGeometry s2) {
		Integer s1n1id = s1.getNode1().getId(), s2n1id = s2.getNode1().getId();
		if (s1n1id.equals(s2n1id)) return s1n1id;
		Integer s2n2id = s2.getNode2().getId();
		if (s1n1id.equals(s2n2id)) return s1n1id;
		Integer s1n2id = s1.getNode2().getId();
		if (s1n2id.equals(s2n1id)) return s1n2id;
		if (s1n2id.equals(s2n2id)) return s1n2id;
		throw new IllegalArgumentException("Segments have no common node: " + s1 + ", " + s2);
	}


	/**
	 * Queries the segments of project splId that lie within the bounds, then indexes them by node
	 * id.
	 */
	public static Map<Integer, List<PipeSegment2<?>>> segmentsNearNode(
		ScheduleProvider<?, ?, ?> resultProvider, int splId, @NonNull GeoBounds searchBounds
	) {
		// Index segments by node ID
		return indexByNodeId(resultProvider.getViews().findSegmentsInRect(splId, searchBounds));
	}

	/**
	 * Lists each segment under every id from getNodeIds, in the order of the input collection, so
	 * each map value holds the segments touching that node.
	 */
	public static <PS extends PipeSegment2<?>> Map<Integer, List<PS>> indexByNodeId(
			Collection<? extends PS> segments
	) {
		Map<Integer, List<PS>> nodeSegmentMap = new HashMap<>();
		for (PS segment : segments) {
			for (Integer nodeId : segment.getNodeIds()) {
				List<PS> connectedSegments = nodeSegmentMap.get(nodeId);
				if (connectedSegments==null) {
					connectedSegments = new ArrayList<>();
					nodeSegmentMap.put(nodeId, connectedSegments);
				}
				connectedSegments.add(segment);
			}
		}
		return nodeSegmentMap;
	}

	/**
	 * Derives a map which will only contain junction nodes
	 * (i.e. nodes with connections to more than 2 pipes)
	 * and the given terminal nodes.
	 */
	@NonNull
	public static Map<Integer, List<PipeGeometry>> simplifyNetwork(
			Map<Integer, List<PipeSegment2<?>>> sourceNetwork, Set<Integer> terminalNodes, AttenuationConfig config
	) {
		logger.finer("Original nodes: " + sourceNetwork.size());
		Map<Integer, List<PipeGeometry>> network = new HashMap<>();
		// Every list is copied, so removing or replacing entries during simplification leaves the
		// source map untouched.
		for (Map.Entry<Integer, List<PipeSegment2<?>>> nodeEnt : sourceNetwork.entrySet()) {
	       // Use an ArrayList<PipeGeometry> to allow intermediate items to assume the role
	       // of a PipeSegmentCombo without actually adding one,
	       // getting rid of it, and replacing it
			network.put(nodeEnt.getKey(), new ArrayList<PipeGeometry>(nodeEnt.getValue()));
		}
		long
			abandonedCount = 0,
			deadEndCount = 0,
			mergeCount = 0;
		boolean isChanged;
		// Repeats until a full pass changes nothing, because one removal can turn a neighbour into
		// a new dead end or pass-through node. For example, in the chain A–B–C–D with terminals A
		// and D, the first merge yields A–C, then C holds A–C and C–D and is merged into A–D.
		do {
			isChanged = false;
			// The pass iterates over a snapshot of the keys, because entries are removed inside
			// the loop.
			for (Iterator<Integer> nodeIt = new ArrayList<>(network.keySet()).iterator(); nodeIt.hasNext();) {
				Integer nodeId = nodeIt.next();
				if (nodeId == null) throw new NullPointerException("nodeId");
				// Terminal nodes are never removed or merged, whatever their segment count.
				if (terminalNodes.contains(nodeId)) continue;
				List<PipeGeometry> connectedSegments = network.get(nodeId);
				switch (connectedSegments.size()) {
					case 0: {
						// abandoned node, offer no benefit
						network.remove(nodeId);
						isChanged = true;
						abandonedCount++;
						break;
					}
					case 1: {
						// Dead end
						network.remove(nodeId);
						Iterator<PipeGeometry> settIt = connectedSegments.iterator();
						PipeGeometry deadEndSegment = settIt.next();
						// Removing the dead-end segment from the far node's list can make that
						// node a dead end or pass-through on a later pass.
						network.get(deadEndSegment.getOtherNodeId(nodeId)).remove(deadEndSegment);
						isChanged = true;
						deadEndCount++;
						break;
					}
					case 2: {
						Iterator<PipeGeometry> settIt = connectedSegments.iterator();
						PipeGeometry pc1 = settIt.next(), pc2 = settIt.next();
						Integer nearId1 = pc1.getOtherNodeId(nodeId), nearId2 = pc2.getOtherNodeId(nodeId);
						List<PipeGeometry> near1 = network.get(nearId1), near2 = network.get(nearId2);
						network.remove(nodeId);
						// Both segments return to the same neighbour, so the node and its two
						// segments form a loop that is dropped. The loop also counts toward
						// mergeCount.
						if (nearId1.equals(nearId2)) {
							// Closed loop - remove entirely
							near1.remove(pc1);
							near1.remove(pc2);
						} else {
							// Merge segments
							PipeSegmentCombo combo = new PipeSegmentCombo(pc1, pc2, config, sourceNetwork);
							// The combo takes the replaced segment's position in each neighbour's
							// list, so neither list changes size.
							near1.set(near1.indexOf(pc1), combo);
							near2.set(near2.indexOf(pc2), combo);
						}
						isChanged = true;
						mergeCount++;
						break;
					}
					default:
						// Nodes with three or more segments are junctions and stay as they are.
						continue;
				}
			}
		} while (isChanged);
		logger.finer("Abandoned nodes removed: " + abandonedCount);
		logger.finer("Dead end nodes removed: " + deadEndCount);
		logger.finer("Segments merged: " + mergeCount);
		logger.finer("Nodes remaining: " + network.size());
		return new HashMap<>(network);
	}

}
