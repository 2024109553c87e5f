/*
 * Holds an editable in-memory copy of the pipe route between the two logger deployments of one
 * correlation: an ordered segment list and a node list built from it, where node i ends segment
 * i-1 and starts segment i. The selected node and its left and right segment indices drive
 * editing. Adding a node splits a neighbouring segment, moving a node swaps in new neighbour
 * segments, and deleting one merges its two neighbours. Segments must be loaded with reload or
 * createInitialSegment before node work, and a listener must be set before selection calls, which
 * notify it. saveRoute hands the list to the view source, which replaces the stored route.
 */
package app.pipe.segment;

import android.content.Context;

import app.core.ProjectState;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.leak.calc.PipeSettings;
import app.mapsupport.GeoUtil;
import app.geo.calc.GeoUtils;
import app.network.pipe.AbstractPipe;
import app.garlaza.CalculationResult;
import app.garlaza.DiameterModels.DiameterOption;
import app.schedule.source.ViewSource;
import app.ui.pipe.NodeKind;
import geo.model.GeoPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.PipeSegment;

import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeGeometry;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.LatLong;

public class PipeRouteEditor {

	/**
	 * Called by selectNode and selectSegment after every selection change.
	 */
	public interface EditorListener {
		public void onSelectionChanged();
		public void onNodeRoleChanged(NodeKind nodeType);
	}
	/**
	 * Kept one longer than segments: n segments give n+1 nodes.
	 */
	private List<PipeNode2> nodes;
	private Integer selectedNodeIndex;
	/**
	 * Left neighbour segment of the selected node (selected index minus one), null at the first
	 * node; rightSegmentIndex equals the selected index and is null at the last node.
	 */
	private Integer leftSegmentIndex;
	private Integer rightSegmentIndex;
	private LoggerDeployment2 startLoggerDeployment;
	private LoggerDeployment2 endLoggerDeployment;
	private List<PipeSegment> segments;
	private SignalPairCorrelation correlation;
	private Integer selectedSegmentIndex;
	private EditorListener listener;
	private Logger log = LoggerFactory.getLogger(PipeRouteEditor.class);
	private Context context;
	private ViewSource<Date> pipeStore;

	/**
	 * Segments and nodes stay null here until reload or createInitialSegment fills them.
	 */
	public PipeRouteEditor(int correlationId, Context context) {
		this.context = context;
		correlation = ProjectState.getInstance().getMeasurementStore().getCorrelationById(correlationId);
		pipeStore = ProjectState.getInstance().getDateRange();
		loadLoggerDeployments();
	}

	/**
	 * With four nodes, index 0 is LEFT, 3 is RIGHT, 1 and 2 are INTERMEDIATE; a one-node list
	 * reports LEFT because index 0 is tested first.
	 */
	private NodeKind nodeRole(Integer nodeIndex) {
		if (nodeIndex == null)
			return NodeKind.NO_NODE;
		if (nodeIndex == 0)
			return NodeKind.LEFT_NODE;
		else if (nodeIndex == nodes.size() - 1)
			return NodeKind.RIGHT_NODE;
		else
			return NodeKind.INTERMEDIATE_NODE;
	}
	/**
	 * Needs a selected segment; a null index fails on unboxing.
	 */
	private Double selectedPipeLength() {
		return segments.get(selectedSegmentIndex).getPipeLength();
	}
	private void loadSegments() {
		segments = new ArrayList<PipeSegment>();
		List<? extends PipeSegment2<Date>> routes = pipeStore.findSegmentsForDeployments(correlation.getLoggerDeploymentId1(),
				correlation.getLoggerDeploymentId2());
		if (routes != null) {
			for (PipeSegment2<Date> pipe : routes) {
				segments.add((PipeSegment)pipe);
			}
		}
	}
	/**
	 * Joins the left segment's start node to the right segment's end node, copying diameter and
	 * material from the left segment, and puts the result where the two stood. For centre node 2,
	 * segments 1 and 2 become one segment at position 1. The left and right indices must be those
	 * set by selectNode for this node.
	 */
	private void mergeSegments(Integer centerNodeIndex) {
		PipeNode2 left = segments.get(leftSegmentIndex).getNode1();
		PipeNode2 right = segments.get(rightSegmentIndex).getNode2();
		PipeSegment2<Date> newPipe = pipeStore.newPipeSegment(left, right, null);
		newPipe.setDiameterMm(segments.get(leftSegmentIndex).getDiameterMm());
		newPipe.setMaterial(segments.get(leftSegmentIndex).getMaterial());
		int listIndex = centerNodeIndex - 1;
		if (listIndex + 1 < segments.size()) {
			segments.get(listIndex);
			segments.remove(listIndex);
			segments.remove(listIndex);
			segments.add(listIndex, (PipeSegment)newPipe);
		}
	}
	/**
	 * Both deployments are refreshed so their coordinates and pipe nodes are loaded before use.
	 */
	private void loadLoggerDeployments() {
		startLoggerDeployment = correlation.getLoggerDeployment1();
		ProjectState.getDatabase().getDb().getLoggerDeploymentDao().refresh((LoggerDeployment) startLoggerDeployment);
		endLoggerDeployment = correlation.getLoggerDeployment2();
		ProjectState.getDatabase().getDb().getLoggerDeploymentDao().refresh((LoggerDeployment) endLoggerDeployment);
	}
	/**
	 * Runs right after createInitialSegment, so the route has one segment. It selects node 0
	 * without notifying the listener and splits that segment at the midpoint of the two logger
	 * coordinates, leaving three nodes with node 0 still selected.
	 */
	private void initializeRoute() {
		selectedNodeIndex = 0;
		leftSegmentIndex = null;
		rightSegmentIndex = selectedNodeIndex;
		GeoPoint middle = midpoint(GeoUtil.toLatLong(startLoggerDeployment.getCoord()),
				GeoUtil.toLatLong(endLoggerDeployment.getCoord()));
		addNode(middle, true);
	}

	private void storePipePreferences(Context context, PipeDiameter diameter, PipeMaterial material) {
		PipeSettings.saveSelection(context, diameter.getDiameterMm(), material);
	}
	/**
	 * Inserting after the selected node splits its right segment and puts the new node at
	 * selected+1; inserting before splits its left segment and uses the selected index. With nodes
	 * [A,B,C] and B selected, inserting after turns B-C into B-N and N-C, and N lands at index 2.
	 * Null means the needed neighbour segment does not exist, as before node 0.
	 */
	private Integer addNode(GeoPoint newNodePos, boolean nodeIsAfterSelectedNode) {//returns index of the new node or null if it was not successfully added
		PipeSegment2 segBeingSplit = null;
		PipeNode2 leftNode = null;
		PipeNode2 rightNode = null;
		int nodeinsertionIndex = 0;

		PipeNode2 newNode = pipeStore.createPipeNode(newNodePos, null);
		boolean nodeWasAdded = false;
		if (nodeIsAfterSelectedNode && rightSegmentIndex != null) {
			nodeinsertionIndex = selectedNodeIndex + 1;
			segBeingSplit = segments.get(rightSegmentIndex);
			leftNode = nodes.get(selectedNodeIndex);
			rightNode = segBeingSplit.getNode2();
			nodeWasAdded = true;
		} else if (!nodeIsAfterSelectedNode && leftSegmentIndex != null) {
			nodeinsertionIndex = selectedNodeIndex;
			segBeingSplit = segments.get(leftSegmentIndex);
			leftNode = segBeingSplit.getNode1();
			rightNode = nodes.get(selectedNodeIndex);
			nodeWasAdded = true;
		} else {
			log.info("addNode not successful!");
		}
		if (nodeWasAdded) {
			splitSegment(segBeingSplit, leftNode, rightNode, newNode);
			nodes.add(nodeinsertionIndex, newNode);
			return nodeinsertionIndex;
		} else {
			return null;
		}
	}
	/**
	 * Builds a new segment from the selected node to the old segment's far end, or from its near
	 * end to the selected node for the left side, keeping diameter and material. The list slot is
	 * found by identity, so selection indices stay valid.
	 */
	private void replaceSegment(Integer segmentIndex, boolean isLeftReplacement) {
		if (segmentIndex == null)
			return;
		PipeSegment2 oldSeg = segments.get(segmentIndex);
		PipeSegment2<Date> newSegment;
		if (isLeftReplacement) {
			newSegment = pipeStore.newPipeSegment(oldSeg.getNode1(),
					nodes.get(selectedNodeIndex), null);
		} else {
			newSegment = pipeStore.newPipeSegment(nodes.get(selectedNodeIndex),
					oldSeg.getNode2(), null);
		}
		newSegment.setDiameterMm(oldSeg.getDiameterMm());
		newSegment.setMaterial(oldSeg.getMaterial());

		for (int i = 0; i < segments.size(); ++i) {
			if (segments.get(i) == oldSeg) {
				segments.remove(i);
				segments.add(i, (PipeSegment)newSegment);
			}
		}
	}
	/**
	 * Needs at least one segment; node 0 comes from the first segment's start.
	 */
	private void buildNodeList() {
		nodes = new ArrayList<PipeNode2>();
		nodes.add(segments.get(0).getNode1());
		for (int i = 0; i < segments.size(); ++i) {
			nodes.add(segments.get(i).getNode2());
		}
	}
	/**
	 * The segment matched by identity is replaced in place by two halves that share midNode and
	 * keep its diameter and material. The halves are new objects, so the continuing loop does not
	 * match them again.
	 */
	private void splitSegment(PipeSegment2 eighter, PipeNode2 leftNode,
			PipeNode2 rightNode, PipeNode2 midNode) {
		PipeSegment2<Date> left = pipeStore.newPipeSegment(leftNode, midNode, null);
		PipeSegment2<Date> right = pipeStore.newPipeSegment(midNode, rightNode, null);
		for (int i = 0; i < segments.size(); ++i) {
			if (segments.get(i) == eighter) {
				left.setDiameterMm(eighter.getDiameterMm());
				right.setDiameterMm(eighter.getDiameterMm());

				left.setMaterial(eighter.getMaterial());
				right.setMaterial(eighter.getMaterial());

				segments.remove(i);
				segments.add(i, (PipeSegment)left);
				segments.add(i + 1, (PipeSegment)right);
			}
		}
	}
	/**
	 * Averages latitude and longitude separately: the ×10000 and ÷20000 steps reduce to (a+b)/2.
	 * For example, (10,20) and (12,24) give (11,22).
	 */
	private GeoPoint midpoint(LatLong left, LatLong right) {
		double x0 = left.latitude * 10000;
		double y0 = left.longitude * 10000;
		double x1 = right.latitude * 10000;
		double y1 = right.longitude * 10000;
		return new GeoPoint((x0 + x1) / 20000, (y0 + y1) / 20000);
	}
	/**
	 * Both last-segment helpers need a non-empty list.
	 */
	private PipeDiameter lastSegmentDiameter() {
		return segments.get(segments.size() - 1).getDiameter();
	}
	private PipeMaterial lastSegmentMaterial() {
		return segments.get(segments.size() - 1).getMaterial();
	}
	private GeoPoint segmentMidpoint(Integer segmentIndex) {
		if (segmentIndex == null)
			return null;

		if (segmentIndex < segments.size()) {
			return midpoint(new LatLong(segments.get(segmentIndex).getNode1().getCoord().getLat(),
							segments.get(segmentIndex).getNode1().getCoord().getLon()),
					new LatLong(segments.get(segmentIndex).getNode2().getCoord().getLat(),
							segments.get(segmentIndex).getNode2().getCoord().getLon()));
		}
		return null;
	}
	/**
	 * Node i's left segment is i-1; node 0 has none.
	 */
	private Integer previousIndex(int runningIndex) {
		if (runningIndex != 0) {
			return runningIndex - 1;
		}
		return null;
	}
	/**
	 * A positive stored length wins; zero or less falls back to the GeoUtils distance between the
	 * end nodes.
	 */
	private Double segmentLength(Integer index) {
		if (index == null)
			return null;
		else {
			PipeGeometry seg = segments.get(index);
			if (seg.getPipeLength() > 0) {
				return seg.getPipeLength();
			} else {
				return GeoUtils.distance(seg.getNode1().getCoord(),
						seg.getNode2().getCoord());
			}
		}
	}
	/**
	 * Node i's right segment is i; the last node, where i equals the segment count, has none.
	 */
	private Integer nextIndex(int runningIndex) {
		if (runningIndex < segments.size())
			return runningIndex;
		return null;
	}
	public ViewSource<Date> getPipeStore() {
		return pipeStore;
	}
	/**
	 * Counts the stored route, not the edited list: zero gives NO_PIPE, one SINGLE_PIPE, more
	 * MIXED_PIPE.
	 */
	public CalculationResult getRouteType() {
		List<? extends PipeSegment2<Date>> routes = pipeStore.findSegmentsForDeployments(correlation.getLoggerDeploymentId1(),
				correlation.getLoggerDeploymentId2());
		//segments available?
		CalculationResult routeCalcResult = CalculationResult.NO_PIPE;
		if (routes != null && routes.size() > 0) {
			if (routes.size() == 1)
				routeCalcResult = CalculationResult.SINGLE_PIPE;
			else
				routeCalcResult = CalculationResult.MIXED_PIPE;
		} else {
			log.info("No loggerconnection and pipesegments found.");
		}
		return routeCalcResult;
	}
	/**
	 * Gives the role of the node one to the right: null for the last node, RIGHT_NODE for the one
	 * before it, otherwise INTERMEDIATE_NODE.
	 */
	public NodeKind nodeRoleAtEnd(Integer selectedNodeIndex) {
		if (selectedNodeIndex == null || selectedNodeIndex == nodes.size() - 1)
			return null;
		if (selectedNodeIndex == nodes.size() - 2)
			return NodeKind.RIGHT_NODE;
		else
			return NodeKind.INTERMEDIATE_NODE;
	}
	public LoggerDeployment2 getEndLoggerDeployment() {
		return endLoggerDeployment;
	}
	public List<PipeSegment> getSegments() {
		return segments;
	}
	public GeoPoint getSelectedNodeCoord() {
		return nodes.get(selectedNodeIndex).getCoord();
	}
	public Integer getSelectedNodeIndex() {
		return selectedNodeIndex;
	}
	public GeoPoint getSelectedSegmentMidpoint() {
		return segmentMidpoint(selectedSegmentIndex);
	}
	public Integer getSelectedSegmentIndex() {
		return selectedSegmentIndex;
	}
	/**
	 * Needs a selected segment, like getSelectedSegment's callers expect.
	 */
	public PipeSegment2 getSelectedSegment() {
		return segments.get(selectedSegmentIndex);
	}
	public PipeSegment2 selectFirstSegment() {
		if (segments == null || segments.isEmpty())
			return null;
		selectSegment(0);
		return segments.get(selectedSegmentIndex);
	}
	/**
	 * With segments, this selects segment 0, which notifies the listener, and returns only that
	 * segment's stored length. Without them, it measures between the two deployments' coordinates
	 * through temporary nodes.
	 */
	public Double getRouteLength() {
		Double result = null;
		if (segments != null && !segments.isEmpty()) {
			selectSegment(0);
			result = selectedPipeLength();
		} else {//there are no segments for pipe, use luftlinie
			PipeNode2 startNode = pipeStore.createPipeNode(startLoggerDeployment.getCoord(), null);
			PipeNode2 endNode = pipeStore.createPipeNode(endLoggerDeployment.getCoord(), null);
			result = GeoUtils.distance(startNode.getCoord(), endNode.getCoord());
		}
		return result;
	}
	/**
	 * Clears every selection index without notifying the listener.
	 */
	public void reload() {
		loadSegments();
		buildNodeList();
		selectedNodeIndex = null;
		selectedSegmentIndex = null;
		leftSegmentIndex = null;
		rightSegmentIndex = null;
	}
	/**
	 * False when segments are not loaded or the index is outside 0..size-1.
	 */
	public boolean isValidSegmentIndex(Integer index) {
		return !(segments == null || index >= segments.size() || index < 0);
	}
	/**
	 * A positive stored length is kept by segmentLength, so only unset lengths are filled from
	 * node distance; sound velocity is recomputed from material and diameter.
	 */
	public void recalculateSegments() {
		for (int i = 0; i < segments.size(); i++) {
			segments.get(i).setPipeLength(segmentLength(i));
			segments.get(i).setSoundVelocity(
					AbstractPipe.calcSoundVelocity(segments.get(i).getMaterial(),
							segments.get(i).getDiameterMm()));
		}
	}
	/**
	 * The node's coordinate changes first, so both replacement segments use the new position; the
	 * right and left slots are swapped in place.
	 */
	public void moveSelectedNode(GeoPoint newPosition) {
		if (selectedNodeIndex != null) {
			nodes.get(selectedNodeIndex).setCoord(newPosition);
			replaceSegment(rightSegmentIndex, false);
			replaceSegment(leftSegmentIndex, true);
		}
	}
	/**
	 * Needs a non-empty route; the last segment's diameter and material become the saved defaults
	 * for new routes.
	 */
	public void saveRoute(Context context) {
		storePipePreferences(context, lastSegmentDiameter(), lastSegmentMaterial());
		pipeStore.replaceConnectionSegments(correlation.getLoggerDeploymentId1(),
				correlation.getLoggerDeploymentId2(), segments);
	}
	/**
	 * At either end the selection stays where it is.
	 */
	public void moveSelection(boolean toTheRight) {
		if (toTheRight && selectedNodeIndex < nodes.size() - 1) {
			selectNode(selectedNodeIndex + 1);
		}
		else if (!toTheRight && selectedNodeIndex > 0) {	
			selectNode(selectedNodeIndex - 1);
		}
	}
	/**
	 * A non-null index outside the list leaves the selection as it was, but the listener is still
	 * told the current role.
	 */
	public void selectNode(Integer index) {//index starts at 0
		if (index != null && index >= 0 && index < nodes.size()) {
			selectedNodeIndex = index;
			leftSegmentIndex = previousIndex(index);
			rightSegmentIndex = nextIndex(selectedNodeIndex);
		}
		if (index == null) {
			selectedNodeIndex = null;
			leftSegmentIndex = null;
			rightSegmentIndex = null;
		}
		listener.onNodeRoleChanged(nodeRole(selectedNodeIndex));
	}
	/**
	 * Any index outside the list clears the segment selection.
	 */
	public void selectSegment(Integer segmentID) { //indexStart at 0
		if (segmentID != null && segmentID >= 0 && segmentID < segments.size())
			selectedSegmentIndex = segmentID;
		else
			selectedSegmentIndex = null;
		listener.onSelectionChanged();
	}
	public PipeRouteEditor setListener(EditorListener listener) {
		this.listener = listener;
		return this;
	}
	/**
	 * DIAM_CUSTOM takes the typed millimetre value, other choices set the preset diameter; sound
	 * velocity uses the choice's diameter and the given material.
	 */
	public void updateSelectedSegment(DiameterOption choice, PipeMaterial pipeMaterial, Double calculatedLength) {
		if (selectedSegmentIndex != null) {
			PipeDiameter material = choice.getMaterial();
			if( material == PipeDiameter.DIAM_CUSTOM ) {
				segments.get(selectedSegmentIndex).setDiameterMm(choice.getDiameter());
			}
			else {
				segments.get(selectedSegmentIndex).setDiameter(material);
			}
			segments.get(selectedSegmentIndex).setMaterial(pipeMaterial);
			segments.get(selectedSegmentIndex).setPipeLength(calculatedLength);
			segments.get(selectedSegmentIndex).setSoundVelocity(
					AbstractPipe.calcSoundVelocity(pipeMaterial, choice.getDiameter()));
		}
	}
	/**
	 * Puts a node halfway between the selected node and its left neighbour, then selects it; at
	 * node 0 nothing happens.
	 */
	public void addNodeBefore() {
		if (selectedNodeIndex != 0) {
			LatLong leftPoint = new LatLong(nodes.get(selectedNodeIndex - 1).getLat(),
					nodes.get(selectedNodeIndex - 1).getLon());
			LatLong rightPoint = new LatLong(nodes.get(selectedNodeIndex).getLat(),
					nodes.get(selectedNodeIndex).getLon());
			GeoPoint middle = midpoint(leftPoint, rightPoint);
			Integer index = addNode(middle, false);
			if (index != null) {
				selectNode(index);
			}
		}
	}
	/**
	 * Same as addNodeBefore but toward the right neighbour; at the last node nothing happens.
	 */
	public void addNodeAfter() {
		if (selectedNodeIndex != nodes.size() - 1) {
			LatLong leftPoint = new LatLong(nodes.get(selectedNodeIndex + 1).getLat(),
					nodes.get(selectedNodeIndex + 1).getLon());
			LatLong rightPoint = new LatLong(nodes.get(selectedNodeIndex).getLat(),
					nodes.get(selectedNodeIndex).getLon());
			GeoPoint middle = midpoint(rightPoint, leftPoint);
			Integer index = addNode(middle, true);
			if (index != null)
				selectNode(index);
		}
	}
	/**
	 * Lengths as [left, right], with null where no segment exists: for node 0, [null, length of
	 * segment 0].
	 */
	public Double[] getNeighbourLengths() {
		if (selectedNodeIndex != null) {
			return new Double[] {
					segmentLength(previousIndex(selectedNodeIndex)),
					segmentLength(nextIndex(selectedNodeIndex))
			};
		} else
			return null;
	}
	public Double getTotalLength() {
		double result = 0;
		for (int i = 0; i < segments.size(); i++) {
			result += segmentLength(i);
		}
		return result;
	}
	/**
	 * Reuses a deployment's existing pipe node, or makes one at its coordinate, so the segment
	 * starts and ends at the loggers. The length is the straight distance between the nodes.
	 */
	public PipeSegment2 createSegment(PipeDiameter diameter, PipeMaterial material) {
		PipeNode2 startNode;
		if (startLoggerDeployment.getPipeNode() != null)
			startNode = startLoggerDeployment.getPipeNode();
		else
			startNode = pipeStore.createPipeNode(startLoggerDeployment.getCoord(), null);

		PipeNode2 endNode;
		if (endLoggerDeployment.getPipeNode() != null)
			endNode = endLoggerDeployment.getPipeNode();
		else
			endNode = pipeStore.createPipeNode(endLoggerDeployment.getCoord(), null);

		ProjectState.getDatabase().getDb().getPipeNodeDao().refresh((PipeNode) startNode);
		ProjectState.getDatabase().getDb().getPipeNodeDao().refresh((PipeNode) endNode);

		PipeSegment2<Date> seg = pipeStore.newPipeSegment(startNode, endNode, null);
		seg.setDiameter(diameter);
		seg.setMaterial(material);
		seg.setPipeLength(GeoUtils.distance(startNode.getCoord(), endNode.getCoord()));
		seg.setSoundVelocity(AbstractPipe.calcSoundVelocity(seg.getMaterial(), seg.getDiameterMm()));
		return seg;
	}
	/**
	 * Drops any loaded route for one segment using the saved diameter and material; with
	 * placeNode, it is split at once into two.
	 */
	public void createInitialSegment(boolean placeNode) {
		PipeSegment2 newSegment = createSegment(PipeSettings.getPipeDiameter(context),
				PipeSettings.getPipeMaterial(context));
		segments = new ArrayList<PipeSegment>();
		segments.add((PipeSegment)newSegment);
		buildNodeList();
		if (placeNode)
			initializeRoute();
	}
	/**
	 * Only intermediate nodes can go. With [A,B,C] and B selected, A-B and B-C merge into A-C, B
	 * is removed and A becomes selected.
	 */
	public void deleteNode() {
		if (selectedNodeIndex != 0 && selectedNodeIndex < nodes.size() - 1) {
			mergeSegments(selectedNodeIndex);
			nodes.remove((int)selectedNodeIndex);
			selectNode(selectedNodeIndex - 1);
		} else{
			log.warn("Sensors cant be deleted!");
		}
	}
	/**
	 * Selection calls after this need a new listener from setListener.
	 */
	public void detachListener() {
		listener = null;
	}
	public SignalPairCorrelation getCorrelation() {
		return correlation;
	}
	public LoggerDeployment2 getStartLoggerDeployment() {
		return startLoggerDeployment;
	}
	public LatLong getCorrelationCoord() {
		return new LatLong(correlation.getCoord().getLat(), correlation.getCoord().getLon());
	}
	/**
	 * Gives the role of the node one to the left: null for node 0, LEFT_NODE for node 1, otherwise
	 * INTERMEDIATE_NODE.
	 */
	public NodeKind nodeRoleAfterStart(Integer selectedNodeIndex) {
		if (selectedNodeIndex == null || selectedNodeIndex == 0)
			return null;
		if (selectedNodeIndex == 1) {
			return NodeKind.LEFT_NODE;
		}
		else
			return NodeKind.INTERMEDIATE_NODE;
	}
	public List<PipeNode2> getNodes() {
		return nodes;
	}
	public GeoPoint getNodeCoord(Integer index) {
		return nodes.get(index).getCoord();
	}
	public Integer getSegmentCount() {
		return segments.size();
	}
}
