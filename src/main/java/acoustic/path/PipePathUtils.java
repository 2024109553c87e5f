/*
 * Locates points and distances along a chain of pipe segments. computePipeEnds resolves two logger
 * deployments to coordinates, reloading a deployment by ID when its coordinate is zero. It then
 * returns either their midpoint or a point dA along the segments, using pointAlongPath, or
 * straight-line interpolation when a segment lacks a node. pathLengthForDelay turns a time delay
 * into a distance using per-segment sound velocities, helped by the sums of travel time and
 * length. getSegmentsWithCallback loads candidate segment lists and keeps the last one with
 * positive travel time.
 */
package acoustic.path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.logger.LoggerDeployment2;
import app.func.Consumer2;
import app.geo.calc.GeoUtils;
import app.schedule.ScheduleProvider;
import app.schedule.SectionSource;
import app.schedule.source.SourceWithCells;
import app.schedule.source.ViewSource;
import geo.model.GeoPoint;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeGeometry;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

public class PipePathUtils {

    private static final Logger logger = Logger.getLogger(PipePathUtils.class.getName());


    /**
     * Picks the node of the first segment closer to x, taking node2 on a tie. An empty list throws
     * from segments.get(0).
     */
    private static GeoPoint nearestNodeCoord(@NonNull GeoPoint x, @NonNull List<? extends PipeSegment2<?>> segments) {

        final PipeGeometry firstSegment = segments.get(0);
        final PipeNode2 a = firstSegment.getNode1();
        final PipeNode2 b = firstSegment.getNode2();

        Objects.requireNonNull(a, "segments.get(0).getNode1() returned null");
        Objects.requireNonNull(b, "segments.get(0).getNode2() returned null");

        final PipeNode2 closest = GeoUtils.distance(x, a) < GeoUtils.distance(x, b) ? a : b;
        return closest.getCoord();

    } // nearestNodeCoord


    /**
     * Starts at the first segment's node nearest v1 and steps from node to node until the
     * cumulative length reaches dA, then interpolates inside that segment. For lengths 100 and 50
     * with dA = 120, the total after the first segment is 100 and would be 150 after the second,
     * so the point lies 20 of 50 along the second segment. If dA exceeds the total, no break
     * happens: v0 ends equal to x1, the last far end, and segDist stays 0.
     */
    @NonNull
    public static GeoPoint pointAlongPath(final double dA, @NonNull List<? extends PipeSegment2<?>> segments,
                                          final GeoPoint v1)
    {
        Objects.requireNonNull(v1, "v1");

        if (dA < 0) {
            logger.fine("dA=" + dA + " - returning v1");
            return v1;
        }

        GeoPoint v0 = PipePathUtils.nearestNodeCoord(v1, segments);
        GeoPoint x1 = null;
        double totalLen = 0.0;
        double segLen = 0.0;
        double segDist = 0.0;   // distance on current segment

        for (PipeSegment2<?> geo : segments) {

            x1 = geo.getOtherCoord(v0);
            segLen = geo.getPipeLength();

            double totalLen1 = totalLen + segLen;
            if (totalLen1 >= dA) {
                segDist = dA - totalLen;
                break;
            }

            totalLen = totalLen1;
            v0 = x1;

        } // for geo : segments

        logger.fine("dA=" + dA + " totalLen=" + totalLen + " segLen=" + segLen + " segDist=" + segDist);
        return GeoUtils.interpolate(v0, x1, segDist, segLen);

    }


    /**
     * Returns the estimated point between the two deployed loggers.
     * If the pipes are not followed, returns the midpoint of both logger coordinates.
     * Logger deployments without a coordinate are reloaded by their ID first.
     *
     * @param p  data provider
     * @param dA offset from start
     * @param dB offset from end
     * @param L0 logger one
     * @param L1 logger two
     */
    @NonNull
    public static GeoPoint computePipeEnds(
            final ScheduleProvider<?, ?, ?> p,
            final double dA,
            final double dB,
            final LoggerDeployment2<?, ?> L0,
            final LoggerDeployment2<?, ?> L1,
            @NonNull final List<? extends PipeSegment2<?>> segments,
            final boolean followPipes
    ){
        Objects.requireNonNull(L0);
        Objects.requireNonNull(L1);

        final SourceWithCells<?, ?, ?, ?> s = p.getCells();

        // A coordinate reporting isZero counts as missing, so the deployment is reloaded by ID,
        // which throws if that ID is gone.
        final LoggerDeployment2<?, ?> L0read = hasCoordinate(L0) ? L0 : resolveDeployment(s, L0);
        final LoggerDeployment2<?, ?> L1read = hasCoordinate(L1) ? L1 : resolveDeployment(s, L1);

        if (!followPipes) {  // not following pipes
            final GeoPoint v0 = L0read.getCoord();
            final GeoPoint v1 = L1read.getCoord();
            return GeoUtils.midpoint(v0, v1);
        }

        // following pipes
        final ViewSource<?> v = p.getViews();

        // A found pipe node's coordinate is preferred over the logger's own.
        final PipeNode2 L0node = v.findPipeNodeOfDeployment(L0read);
        final GeoPoint x0 = (L0node == null) ? L0read.getCoord() : L0node.getCoord();

        // dB is used only in the check below, and L1's node is looked up only once dA is positive.
        if (dA <= 0.0){
            // no offset from logger 0
            return x0;
        }

        final PipeNode2 L1node = v.findPipeNodeOfDeployment(L1read);
        final GeoPoint x1 = (L1node == null) ? L1read.getCoord() : L1node.getCoord();

        if (dB <= 0.0){
            // no offset from logger 1
            return x1;
        }

        // walk along the segments if all of them have nodes, else interpolate on the straight line
        return allSegmentsHaveNodes(segments) ?
                PipePathUtils.pointAlongPath(dA, segments, x0) :    // dA from N0
                GeoUtils.interpolate(x0, x1, dA, totalPipeLength(segments));

    } // computePipeEnds


    /**
     * Computes the distance along the path that corresponds to the delay t,
     * where the sound velocity may vary along the path with different pipe materials.
     *
     * @param t delay
     * @return length
     */
    public static double pathLengthForDelay(double t, List<? extends PipeSegment2<?>> segments) {

        double L = 0.0;
        double v;
        // tAdd starts at minus the whole path's one-way travel time, and each segment adds its
        // round-trip time. tAdd therefore crosses zero where the travel times to both ends
        // balance.
        double tAdd = -sumTravelTime(segments);
        int iSegment = 0;

        do {

            PipeSegment2<?> segment = segments.get(iSegment);

            final double segmentLength = segment.getPipeLength();
            v = segment.getSoundVelocity();

            // how long time does it take to travel to and from the other end?
            tAdd = tAdd + (segmentLength * 2 / v);
            L += segmentLength;

            iSegment++;

        } while (tAdd < t && iSegment < segments.size());

        // The loop runs to the end of the segment where tAdd reaches t, and this backs off half
        // the excess time at that segment's velocity. With two 100 m segments at 1000 m/s, tAdd
        // starts at -0.2. For t = 0.1 it goes 0, then 0.2, giving 200 + (0.1 - 0.2) / 2 * 1000 =
        // 150 m, while t = 0 gives 100 m. An empty list throws.
        return v > 0.0 ? L + ((t - tAdd) / 2 * v) : L;

    } // pathLengthForDelay


    /**
     * Length-weighted mean: 100 m at 1000 m/s and 300 m at 1400 m/s give (100000 + 420000) / 400 =
     * 1300 m/s. A null list gives 0, and an empty list gives 0 / 0, which is NaN.
     */
    public static double averageSoundVelocity(final List<? extends PipeSegment2<?>> segments) {
        double v = 0.0;

        if (segments != null) {

            for (PipeSegment2<?> segment : segments) {
                v = v + (segment.getPipeLength() * segment.getSoundVelocity());
            }
            v = v / totalPipeLength(segments);
        }

        return v;

    } // averageSoundVelocity


    /**
     * One-way time: the sum of length over velocity; null gives 0.
     */
    public static double sumTravelTime(final List<? extends PipeSegment2<?>> segments) {
        double tsum = 0.0;

        if (segments != null) {

            for (PipeSegment2<?> segment : segments) {
                tsum = tsum + (segment.getPipeLength() / segment.getSoundVelocity());
            }

        }

        return tsum;

    } // sumTravelTime


    public static double totalPipeLength(final List<? extends PipeSegment2<?>> geo) {
        double L = 0.0;
        if (geo != null) {
            for (final PipeSegment2<?> seg : geo) {
                L += seg.getPipeLength();
            }
        }
        return L;
    }


    private static boolean allSegmentsHaveNodes(@NonNull final List<? extends PipeSegment2<?>> segments) {
        for (PipeSegment2<?> s : segments) {
            if (!hasBothNodes(s)) {
                return false;
            }
        }
        return true;
    }


    @Nullable
    public static <PS extends PipeSegment2<?>>
    List<PS> getSegmentsFor(@NonNull SectionSource<PS> source, int leftCell, int rightCell)
    {
        return getSegmentsWithCallback(source, leftCell, rightCell, segments -> {});
    }


    /**
     * Returns null when no list has positive travel time, as with lists that are null or empty.
     */
    @Nullable
    public static <PS extends PipeSegment2<?>>
    List<PS> selectNonEmpty(@NonNull List<List<PS>> pairs) {
        List<PS> result = null;
        // the last list with a positive travel time wins
        for (List<PS> segments : pairs) {
            if (PipePathUtils.sumTravelTime(segments) > 0.0) {
                result = segments;
            }
        }
        return result;
    }


    /**
     * Whenever any lists are loaded, the callback gets the first one, even if a later list is
     * returned.
     */
    public static <PS extends PipeSegment2<?>>
    List<PS> getSegmentsWithCallback(SectionSource<PS> source, int leftCell, int rightCell,
                                     Consumer2<List<PS>> callback) {

        List<List<PS>> pairs = source.loadSections(leftCell, rightCell);

        if (!pairs.isEmpty()) {
            callback.accept(pairs.get(0));
            return selectNonEmpty(pairs);
        }

        return null;
    }



    /**
     * Material and diameter are compared by reference with the first segment's. If the first
     * segment's material is null, the next segment becomes the reference.
     */
    public static boolean hasMixedPipes(final List<? extends PipeSegment2<?>> segments) {

        if (segments != null && !segments.isEmpty()) {
            PipeMaterial mat0 = null;
            PipeDiameter dia0 = null;

            for (PipeSegment2<?> geo : segments) {
                if (mat0 == null) {
                    mat0 = geo.getMaterial();
                    dia0 = geo.getDiameter();
                } else if (mat0 != geo.getMaterial() || dia0 != geo.getDiameter()) {
                    return true;
                }
            }
        }

        return false;

    }


    private static boolean hasBothNodes(PipeSegment2<?> s) {
        return s.getNode1() != null && s.getNode2() != null;
    }


    private static boolean hasCoordinate(final LoggerDeployment2<?, ?> L) {
        return !L.getCoord().isZero();
    }


    @NonNull
    private static LoggerDeployment2<?, ?> resolveDeployment(SourceWithCells<?, ?, ?, ?> s, LoggerDeployment2<?, ?> L) {

        final Integer idL = L.getId();
        final LoggerDeployment2<?, ?> L1 = (LoggerDeployment2<?, ?>) s.getDeploymentById(idL);

        if (L1 == null) {
            throw new RuntimeException("Did not find logger deployment with ID ["
                    + idL + "] in the database. It may have been deleted in the meantime.");
        }

        return L1;

    }

}
