/*
 * Static helpers for PipeSegment2 that work only through its getters and setters. They cover
 * several tasks: copying display and acoustic properties, converting and formatting the diameter,
 * and locating the opposite node by id, by identity or by coordinate. They also swap out a node,
 * stamp modification data, recompute length from node coordinates and turn velocity and length
 * into attenuation. Helpers that look up a node throw IllegalArgumentException when the node or id
 * belongs to neither end.
 */
package melbetix.pipe;

import androidx.annotation.NonNull;

import app.device.UnitSystem;
import app.geo.calc.GeoUtils;
import geo.model.GeoPoint;

import java.util.Arrays;
import java.util.List;

public final class PipeSegmentUtils {
    /**
     * Copies material, diameter in millimetres, sound velocity and line style; nodes, length and
     * modification data stay unchanged.
     */
    public static void copyProperties(PipeSegment2 segment, PipeSegment2 target) {
        target.setMaterial(segment.getMaterial());
        target.setDiameterMm(segment.getDiameterMm());
        target.setSoundVelocity(segment.getSoundVelocity());
        target.setLineColor(segment.getLineColor());
        target.setLineOpacity(segment.getLineOpacity());
        target.setLineWidth(segment.getLineWidth());
    }

    /**
     * Uses whatever velocity and length the segment currently holds, so call updatePipeLength
     * first if a node has moved.
     */
    public static double getAttenuationDb(PipeSegment2 pipeSegment2) {
        return attenuationFor(pipeSegment2.getSoundVelocity(), pipeSegment2.getPipeLength());
    }

    public static double getDiameterForSystem(PipeSegment2 pipeSegment2, UnitSystem measurementSystem) {
        switch (measurementSystem) {
            // Standard sizes return the table inch value, so DIAM_1800 gives 70 even though 1800 /
            // 25.4 is about 70.87.
            case IMPERIAL:
                PipeDiameter diameter = pipeSegment2.getDiameter();
                // custom diameters are converted from millimetres to inches
                return diameter == PipeDiameter.DIAM_CUSTOM
                        ? pipeSegment2.getDiameterMm() * 0.03937007874015748
                        : diameter.getDiameterInches();
            case METRIC:
                return pipeSegment2.getDiameterMm();
            default:
                throw new IllegalArgumentException("Unsupported measurement system: " + measurementSystem.name());
        }
    }

    @NonNull
    public static String formatDiameter(PipeSegment2 pipeSegment2, UnitSystem measurementSystem) {
        // Calls the segment's own conversion, so a 50 mm metric segment formats as "50.0 "
        // followed by the system's abbreviation.
        return pipeSegment2.getDiameterForMeasurementSystem(measurementSystem) + " " + measurementSystem.getAbbreviation();
    }

    @NonNull
    public static List getNodeIds(PipeSegment2 pipeSegment2) {
        // Returns a fixed-size list in the order node1, node2.
        return Arrays.asList(pipeSegment2.getNode1().getId(), pipeSegment2.getNode2().getId());
    }

    @NonNull
    public static List getNodes(PipeSegment2 pipeSegment2) {
        return Arrays.asList(pipeSegment2.getNode1(), pipeSegment2.getNode2());
    }

    public static GeoPoint getOtherCoord(PipeSegment2 pipeSegment2, GeoPoint coord) {
        GeoPoint p1 = pipeSegment2.getNode1().getCoord();
        GeoPoint p2 = pipeSegment2.getNode2().getCoord();
        // Matches with equals and checks node1's coordinate first, so if both nodes share a point
        // the result is p2.
        if (coord.equals(p1)) {
            return p2;
        } else if (coord.equals(p2)) {
            return p1;
        } else {
            throw new IllegalArgumentException("Expected coord to be of either node of this segment, but is of neither: "
                    + coord);
        }
    }

    public static PipeNode2 getOtherNode(PipeSegment2 pipeSegment2, PipeNode2 node) {
        Integer id = node.getId();
        // A node with no id can only be matched by reference. A node with an id is handed to the
        // segment's own getOtherNode.
        if (id == null) {
            PipeNode2 node1 = pipeSegment2.getNode1();
            PipeNode2 node2 = pipeSegment2.getNode2();
            if (node == node1) {
                return node2;
            } else if (node == node2) {
                return node1;
            }
            throw new IllegalArgumentException("Node does not belong to this segment."
                    + " coord=" + node.getCoord() + " coord1=" + node1.getCoord() + " coord2=" + node2.getCoord());
        }
        return pipeSegment2.getOtherNode(id);
    }

    public static PipeNode2 getOtherNodeFromId(PipeSegment2 pipeSegment2, Integer nodeId) {
        PipeNode2 node1 = pipeSegment2.getNode1();
        PipeNode2 node2 = pipeSegment2.getNode2();
        // Checks node1 first; a null nodeId throws NullPointerException.
        if (nodeId.equals(node1.getId())) {
            return node2;
        } else if (nodeId.equals(node2.getId())) {
            return node1;
        }
        throw new IllegalArgumentException("Node does not belong to this segment");
    }

    public static Integer getOtherNodeIdOf(PipeSegment2 pipeSegment2, Integer nodeId) {
        return pipeSegment2.getOtherNode(nodeId).getId();
    }

    /**
     * Returns the same segment, so a call can be chained after the id is validated.
     */
    public static PipeSegment2 checkNodeId(PipeSegment2 pipeSegment2, Integer nodeId) {
        Integer idNode1 = pipeSegment2.getNode1().getId();
        if (nodeId.equals(idNode1)) {
            return pipeSegment2;
        } else {
            Integer idNode2 = pipeSegment2.getNode2().getId();
            if (nodeId.equals(idNode2)) {
                return pipeSegment2;
            } else {
                throw new IllegalArgumentException("Expected either Node ID of [" + idNode1 + ", " + idNode2 + "], but got " + nodeId);
            }
        }
    }

    public static void replaceNode(PipeSegment2 pipeSegment2, PipeNode2 oldNode, PipeNode2 newNode) {
        Integer id = oldNode.getId();
        // Matches by id, so if both nodes share an id, node1 is replaced. An oldNode with no id
        // throws NullPointerException.
        if (id.equals(pipeSegment2.getNode1().getId())) {
            pipeSegment2.setNode1(newNode);
        } else if (id.equals(pipeSegment2.getNode2().getId())) {
            pipeSegment2.setNode2(newNode);
        } else {
            throw new IllegalArgumentException("oldNode does not belong to this segment");
        }
    }

    public static void markModified(PipeSegment2 pipeSegment2, String userId, Object utcTimestamp) {
        pipeSegment2.setModified(utcTimestamp);
        pipeSegment2.setModifiedBy(userId);
    }

    public static void updatePipeLength(PipeSegment2 pipeSegment2) {
        PipeNode2 node1 = pipeSegment2.getNode1();
        PipeNode2 node2 = pipeSegment2.getNode2();
        // The length is the GeoUtils distance between the two node coordinates, not a value
        // measured along the pipe.
        double distance = GeoUtils.distance(node1.getCoord(), node2.getCoord());
        pipeSegment2.setPipeLength(distance);
    }

    public static double attenuationFor(double soundVelocity, double pipeLength) {
        // Uses a per-unit coefficient that falls linearly with velocity: 0.25 at 400 and zero at
        // 1900, with negative values above that. For example, velocity 1000 and length 100 give
        // (0.25 - 600/900*0.15)*100 = 15.
        return (0.25 - (soundVelocity - 400.0) / 900.0 * 0.15) * pipeLength;
    }
}
