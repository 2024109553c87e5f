package app.map.overlay;

import android.content.Context;

import app.ColorResources;
import app.core.ProjectState;
import app.map.overlay2.LayerGroup;
import app.map.overlay2.PathLayer;
import app.mapsupport.MapGraphics;
import app.mapsupport.OverlayType;

import geo.model.GeoPoint;
import geo.model.GeoLocation;
import geo.model.GeoBounds;

import c.a.a.g.timing.IndexedStopWatch;
import c.a.a.g.timing.StopWatch;

import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.PipeSegment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;

/**
 * Keeps the pipe segment layer of the map in sync with the visible area.
 */
class PipeLayerUpdater {

    /**
     * Logger named after PipeLayerUpdater; it is shared by the loader and update threads below.
     */
    protected org.slf4j.Logger log = LoggerFactory.getLogger(PipeLayerUpdater.class);
    private final MapView mapView;
    private final Context context;
    /**
     * Last bounding rect seen by requestUpdate, used only to skip repeated requests for the same
     * view.
     */
    private GeoBounds lastRect = null;
    /**
     * Rect whose pipes are in the layer, including the 200.0 margin. It is null until the first
     * load finishes and after clearPipeLayer, which forces a full reload.
     */
    private GeoBounds loadedRect;
    /**
     * Pending view rects. Only the newest one is processed, and older ones are dropped.
     */
    private final LinkedList<GeoBounds> rectQueue = new LinkedList<GeoBounds>();
    /**
     * Held for the whole of PipesUpdateThread.run, so at most one update changes the layer at a
     * time.
     */
    private final Object queueLock = new Object();
    private int pipeCount = 0;


    /**
     * Creates a new instance of the class.
     *
     * @param context The calling context.
     * @param mapView The MapView.
     */
    PipeLayerUpdater(final Context context, final MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }


    /**
     * Returns the LayerGroup to which pipe segments are currently drawn.
     *
     * @return The current LayerGroup with pipe segments or null if there currently is none.
     */
    private LayerGroup getPipeLayer() {
        // The pipe group lives at index 1, directly above the base map at index 0.
        if (this.mapView.getLayerManager().getLayers().size() < 2) {
            return null;
        }
        final Layer layer = this.mapView.getLayerManager().getLayers().get(1);
        if (layer instanceof LayerGroup) {
            final LayerGroup pipeLayer = ((LayerGroup) layer);
            if (pipeLayer.getType() == OverlayType.PIPE_SEGMENT) {
                return pipeLayer;
            }
        }
        return null;
    }


    /**
     * Removes the current LayerGroup with pipe segments.
     */
    private void clearPipeLayer() {
        // Index 1 is removed only if it really is the pipe group, so another layer in that slot
        // stays put.
        if (this.getPipeLayer() != null) {
            this.mapView.getLayerManager().getLayers().remove(1);
        }
        // Resetting loadedRect makes the next update load the whole area again instead of only the
        // difference.
        this.loadedRect = null;
        this.pipeCount = 0;
    }


    /**
     * Updates the map layer with the currently visible PipeSegments.
     */
    void requestUpdate() {
        // The map may not have a bounding box yet, for example before the first layout; there is
        // nothing to load then.
        final BoundingBox bb = this.mapView.getBoundingBox();
        if (bb == null) {
            return;
        }
        final GeoBounds mapRec = MapGraphics.toGeoBounds(bb);
        if (mapRec.isEmpty()) {
            return;
        }

        // trigger update only if MapBoundingRect is new
        boolean doRequestUpdate;
        synchronized (this.rectQueue) {
            // Comparing against the previous rect avoids starting a thread when the view has not
            // moved.
            doRequestUpdate = this.lastRect == null || !this.lastRect.equals(mapRec);
            if (doRequestUpdate) {
                this.rectQueue.add(MapGraphics.toGeoBounds(bb));
            }
        }

        if (doRequestUpdate) {
            log.debug("new mapRec " + mapRec);
            // A thread is started per new rect, but they run one after another under queueLock. A
            // thread that finds the queue already emptied by an earlier one returns at once.
            new PipesUpdateThread().start();
        }

        this.lastRect = mapRec;
    }


    /**
     * Thread that loads PipeSegments from the database and puts them on a Queue to be added to the pipe layer.
     */
    private class PipesLoaderThread extends Thread {

        final GeoBounds rect;
        final BlockingQueue<List<PipeEdge>> queue;


        /**
         * Creates a new instance of the class.
         *
         * @param rect  The rectangle in which PipeSegments should be loaded
         * @param queue BlockingQueue into which the result of this Thread should be placed
         */
        PipesLoaderThread(GeoBounds rect, BlockingQueue<List<PipeEdge>> queue) {
            this.rect = rect;
            this.queue = queue;
        }


        /**
         * Runs in background.
         */
        @Override
        public void run() {
            try {
                final StopWatch sw = new StopWatch();
                sw.start();

                // Runs on this background thread; several loaders may query at once, one per rect.
                final List<PipeSegment> pipesSegments =
                        ProjectState.getDatabase().getDb().getPipeSegmentDao()
                                .findPipeSegmentsForProjectAndRect(ProjectState.getInstance()
                                        .getProjectId(), this.rect);

                final List<PipeEdge> pipes = new ArrayList<PipeEdge>(pipesSegments.size());
                for (int i = 0; i < pipesSegments.size(); i++) {
                    PipeSegment pipeSegment = pipesSegments.get(i);
                    PipeEdge pipe = new PipeEdge(pipeSegment);
                    pipesSegments.set(i, null); // allow pipe segment to be garbage collected
                    pipes.add(pipe);
                }

                sw.lap();

                // Exactly one list is put per successful run; awaitLoaded counts these results.
                this.queue.put(pipes);
            } catch (Exception e) {
                log.error("PipesLoaderThread exception ", e);
                // awaitLoaded expects one result per started loader, so an empty one is queued.
                this.queue.offer(new ArrayList<PipeEdge>());
            }
        }
    }


    /**
     * Thread which processes the latest update request and loads the PipeSegments of the new area into the pipe
     * layer.
     */
    private class PipesUpdateThread extends Thread {

        /**
         * Extends the poly lines already in the given layer with matching segments of the map and marks those
         * segments as processed, which is needed for later operations.
         *
         * @param layer   The current layer that contains all known pipes
         * @param nodeMap The current Map object with all known pipes by GeoPoint
         * @return The number of segments the poly lines have been extended with
         */
        private int countSegments(LayerGroup layer, Map<GeoLocation, List<PipeEdge>> nodeMap) {
            // Walks both ends of every existing polyline. Edges that continue a drawn line are
            // appended to it and marked processed.
            int nPipes = 0;
            for (Layer polyLine : layer.getLayers()) {
                PathLayer polyLine2 = (PathLayer) polyLine;
                int p0 = this.extendStart(polyLine2, nodeMap);
                int p1 = this.extendEnd(polyLine2, nodeMap);
                nPipes += p0 + p1;
            }
            return nPipes;
        }


        /**
         * Adds a segment into the spatial map with nodes as spatial keys.
         *
         * @param nodeMap  The known map of all PipePolyLines
         * @param node     The pipe node that should be used as a key
         * @param pipeEdge A PipeEdge that should be placed in the Map
         */
        private void addSegmentToMap(Map<GeoLocation, List<PipeEdge>> nodeMap, GeoLocation node, PipeEdge pipeEdge) {

            // Each node collects every edge that touches it. A node shared by three edges ends up
            // with a list of three.
            List<PipeEdge> segments = nodeMap.get(node);
            if (segments != null) {
                segments.add(pipeEdge);
            } else {
                segments = new ArrayList<PipeEdge>(1);
                segments.add(pipeEdge);
                nodeMap.put(node, segments);
            }
        }


        /**
         * Places all pipe segments in a spatial map. Creates PathLayer objects for the polylines that need to be
         * shown on the map. Places all PathLayer objects in a LayerGroup. Puts the LayerGroup in the map.
         *
         * @param pipes     List of pipes that are in the region of the rectangle
         * @param stopWatch Stop watch that records the times of the single stages
         */
        private void updateLayer(List<PipeEdge> pipes, IndexedStopWatch stopWatch) {
            stopWatch.start();

            // Initial capacity is taken from the number of edges, so the map rarely needs to grow.
            Map<GeoLocation, List<PipeEdge>> nodeMap = new HashMap<GeoLocation, List<PipeEdge>>((int) (pipes.size() * 1.3));

            // Both endpoints are keyed, so a walk can reach an edge from either end. The lookups
            // use PathLayer.GeoPoint as key, so they only match if its equals and hashCode agree
            // with those of the node objects.
            for (final PipeEdge tp : pipes) {
                this.addSegmentToMap(nodeMap, tp.node1, tp);
                this.addSegmentToMap(nodeMap, tp.node2, tp);
            }

            stopWatch.recordLap(0);

            LayerGroup pipeLayer = getPipeLayer();
            if (pipeLayer == null) {
                pipeLayer = new LayerGroup(OverlayType.PIPE_SEGMENT);
                List<PathLayer> newLayerList = this.createLayers(pipes, nodeMap);
                stopWatch.recordLap(2);
                pipeLayer.addLayers(newLayerList);
                Layers list = mapView.getLayerManager().getLayers();
                // The new group is only inserted when a base layer exists at index 0, so that
                // getPipeLayer finds it at index 1.
                if (list != null && list.size() >= 1) {
                    mapView.getLayerManager().getLayers()
                            .add(1, pipeLayer);
                }
            } else {

                // The return value is not needed here; the call is made for the marking, so that
                // createLayers only builds lines for edges no drawn polyline absorbed.
                this.countSegments(pipeLayer, nodeMap);

                stopWatch.recordLap(1);

                List<PathLayer> newLayerList = this.createLayers(pipes, nodeMap);

                stopWatch.recordLap(2);

                // With no new polylines, the existing ones may still have been extended in place
                // and need repainting.
                if (!newLayerList.isEmpty()) {
                    pipeLayer.addLayers(newLayerList);
                } else {
                    mapView.getLayerManager().redrawLayers();
                }
            }

            logSegmentStats();

        }


        /**
         * Extends a given PathLayer object at the end
         *
         * @param polyLine The polyLine object that should be extended
         * @param nodeMap  The known spatial map of all pipes
         * @return The number of segments the PathLayer object has been extended with
         */
        private int extendEnd(PathLayer polyLine, Map<GeoLocation, List<PipeEdge>> nodeMap) {

            // Walks forward from the last point, adding one edge per step. The loop ends because
            // every step marks an edge processed, so no edge is used twice.
            int nEnds = 0;

            if (polyLine.getPoints() == null || polyLine.getPoints().isEmpty()) {
                return 0;
            }

            PathLayer.GeoPoint lastPoint = polyLine.getPoints().get(polyLine.getPoints().size() - 1);
            List<PipeEdge> segs;
            do {
                segs = nodeMap.get(lastPoint);

                PipeEdge s = null;

                // At a branch node only the first unprocessed edge is followed; the other branches
                // become separate polylines later in createLayers.
                if (segs != null) {
                    for (final PipeEdge t : segs) {
                        if (!t.processed) {
                            s = t;
                            break;
                        }
                    }
                }

                if (s == null) {
                    // no next Segment
                    lastPoint = null;
                } else {
                    // find other Point of segment:
                    final boolean visible = lastPoint.equals(s.node1);
                    final GeoLocation otherNode = visible
                            ? s.node2
                            : s.node1;
                    // has been added in known PipeSegment-Set, create new GeoPoint to go on
                    // searching
                    final PathLayer.GeoPoint next = new PathLayer.GeoPoint(otherNode.getLat(),
                            otherNode.getLon(), false, -1);

                    polyLine.getPoints().add(next);

                    nEnds++;

                    // The segment id is stored on the point where the edge starts. The new end
                    // point keeps -1 until the line is extended further.
                    lastPoint.index = s.id; // set the segment id for later assignment of other polyLines
                    lastPoint.visible = visible;
                    s.processed = true;
                    lastPoint = next;
                }
            } while (lastPoint != null);
            return nEnds;
        }


        /**
         * Extends a given PathLayer object at the start
         *
         * @param polyLine The polyLine object that should be extended
         * @param nodeMap  The known spatial map of all pipes
         * @return The number of segments the PathLayer object has been extended with
         */
        private int extendStart(PathLayer polyLine, Map<GeoLocation, List<PipeEdge>> nodeMap) {
            int nStarts = 0;
            PathLayer.GeoPoint firstPoint = null;
            List<PipeEdge> segs = null;

            if (polyLine.getPoints() == null || polyLine.getPoints().isEmpty()) {
                return 0;
            }

            firstPoint = polyLine.getPoints().get(0);
            // Stops when the first point has no edges in this batch, or when all of its edges are
            // already processed.
            while ((segs = nodeMap.get(firstPoint)) != null) {
                PipeEdge s = null;

                for (final PipeEdge t : segs) {
                    if (!t.processed) {
                        s = t;
                        break;
                    }
                }

                if (s == null) {
                    // no next Segment
                    return nStarts;
                } else {
                    // find other Point of segment:
                    final boolean visible = firstPoint.equals(s.node2);
                    final GeoLocation startNode = visible
                            ? s.node1
                            : s.node2;
                    // has been added in known PipeSegment-Set, create new GeoPoint to go on
                    // searching
                    final PathLayer.GeoPoint next = new PathLayer.GeoPoint(startNode.getLat(),
                            startNode.getLon(), visible, s.id); // set segment id for later
                    // assignment of other
                    // poly lines
                    nStarts++;

                    // Prepending keeps the points in path order. The new first point carries the
                    // id of the segment that follows it.
                    polyLine.getPoints().add(0, next);
                    s.processed = true;
                    firstPoint = next;
                }
            }
            return nStarts;
        }


        /**
         * Generates a PathLayer object for each pipe.
         *
         * @param pipeList List of PipeEdges for which a new PathLayer object should be created
         * @param nodeMap  Spatial map of all pipes, does not has to contain all nodes in the given list, because
         *                 already drawn PipePolyLines are also used
         * @return List of PathLayer objects for each given PipeEdge that have not yet been processed
         * by the method
         */
        private List<PathLayer> createLayers(
                List<PipeEdge> pipeList, Map<GeoLocation, List<PipeEdge>> nodeMap) {

            // Builds one polyline per chain of connected unprocessed edges, not one per edge.
            List<PathLayer> layerList = new ArrayList<PathLayer>();

            // stroke widths scaled by the screen density
            final int widthPipe =
                    context.getResources().getDisplayMetrics().densityDpi * 3 / 160;
            final int widthPipeLayer =
                    context.getResources().getDisplayMetrics().densityDpi * 5 / 160;

            // At 480 dpi the widths are 480*3/160 = 9 and 480*5/160 = 15. Integer division rounds
            // down, so 120 dpi gives 2 and 3.
            final Paint paPipe =
                    MapGraphics.createPaint(context.getResources().getColor(ColorResources.pipe), widthPipe,
                            Style.STROKE);
            final Paint paPipeLayer =
                    MapGraphics.createPaint(context.getResources().getColor(ColorResources.pipe),
                            widthPipeLayer, Style.STROKE);

            for (final PipeEdge segment : pipeList) {

                // This edge is already part of an existing polyline or of one built earlier in
                // this loop.
                if (segment.processed) {
                    continue;
                }

                // Edges with a pipe layer get the 3/160 width; all others get the 5/160 width.
                final PathLayer polyLine = new PathLayer(segment.hasPipeLayer
                        ? paPipe
                        : paPipeLayer, AndroidGraphicFactory.INSTANCE);

                final PathLayer.GeoPoint p0 =
                        new PathLayer.GeoPoint(segment.node1.getLatitude(),
                                segment.node1.getLongitude(), true, segment.id);
                final PathLayer.GeoPoint p1 =
                        new PathLayer.GeoPoint(segment.node2.getLatitude(),
                                segment.node2.getLongitude(), false, -1);


                polyLine.getPoints().add(p0);
                polyLine.getPoints().add(p1);

                // Marked before extending, so the walks from either endpoint cannot pick up this
                // edge again.
                segment.processed = true;
                this.extendStart(polyLine, nodeMap);
                this.extendEnd(polyLine, nodeMap);

                layerList.add(polyLine);
            }
            return layerList;
        }


        /**
         * Splits a rectangle into four rectangles
         *
         * @param rectangle The rectangle
         * @return An array with four GeoBounds objects that represent the rectangles the given rectangle is split into
         */
        private GeoBounds[] splitRect(GeoBounds rectangle) {
            // The four quadrants meet at the centre and together cover the rect, so the visible
            // area loads in four parallel threads.
            final GeoBounds[] rects = new GeoBounds[4];

            final GeoPoint center = rectangle.getCenter();

            rects[0] = new GeoBounds(rectangle.getSouthWest(), center);
            rects[1] = new GeoBounds(rectangle.getSouth(), center.getLon(), center.getLat(), rectangle.getEast());
            rects[2] = new GeoBounds(center, rectangle.getNorthEast());
            rects[3] = new GeoBounds(center.getLat(), rectangle.getWest(), rectangle.getNorth(), center.getLon());
            return rects;
        }


        /**
         * Checks if a given point lies outside of a given rectangle
         *
         * @param point The point
         * @param rect  The rectangle
         * @return true if the point lies outside of the rectangle, false otherwise
         */
        private boolean isOutside(final GeoLocation point, final GeoBounds rect) {
            // Half-open test: points on the south or west edge count as inside, while points on
            // the north or east edge count as outside.
            return (point.getLat() < rect.getSouth() || point.getLat() >= rect.getNorth()
                    || point.getLon() < rect.getWest() || point.getLon() >= rect.getEast());
        }


        /**
         * Log stats of segments on the map for debugging
         */
        private void logSegmentStats() {
            final LayerGroup pipeLayer = getPipeLayer();
            if (pipeLayer == null) {
                return;
            }
            final List<Layer> layers = pipeLayer.getLayers();
            if (layers != null && layers.size() > 0) {
                int nSegments = 0;
                for (final Layer polyLine : layers) {
                    final PathLayer polyLine2 = (PathLayer) polyLine;
                    // A polyline with n points has n - 1 segments.
                    nSegments += polyLine2.getPoints().size() - 1;
                }
                DecimalFormat df = new DecimalFormat("0.0");
                log.debug("segments in poly lines: " + nSegments + ";  per poly line: "
                        + df.format((double) nSegments / (double) layers.size()));
            }
        }


        /**
         * Cuts off the parts of the PipePolyLines that lie outside the given rectangle at their ends and removes the
         * PipePolyLines that have no segment left
         *
         * @param pipeLayer    Layer from which the PipePolyLines should be removed
         * @param searchedRect rectangle
         * @return Number of deleted segments
         */
        private int removeOutside(final LayerGroup pipeLayer, final GeoBounds searchedRect) {
            // Trims outside points only at both ends of each polyline. Points in the middle stay,
            // even if they lie outside the rect.
            int nRemoved = 0;

            final List<Layer> apls = pipeLayer.getLayers();
            final Set<PathLayer> removeSet = new HashSet<PathLayer>(100);
            for (final Layer g : apls) {
                final PathLayer pl = (PathLayer) g;
                final List<PathLayer.GeoPoint> points = pl.getPoints();
                // By default the whole polyline is kept; the two scans below only narrow the
                // range.
                int firstIndex = 0; // assume all is good
                int lastIndex = points.size() - 1;
                boolean afterInnerRunIndex = false;
                // Scans from the front and stops at the first checked point that lies inside the
                // rect.
                for (int i = 0; i < points.size(); i++) {
                    final PathLayer.GeoPoint pt = points.get(i);
                    final boolean visible = pt.visible;
                    if (afterInnerRunIndex || visible) {
                        if (isOutside(pt, searchedRect)) {
                            firstIndex = visible
                                    ? i + 1
                                    : i;
                            afterInnerRunIndex = visible;
                        } else {
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                // retreat in case of last Points is outside
                afterInnerRunIndex = false;
                // Scans from the back, never past firstIndex, so the kept range cannot cross
                // itself.
                for (int i = points.size() - 1; i >= firstIndex; i--) {
                    final PathLayer.GeoPoint pt = points.get(i);
                    final boolean invisible = i > 0 && !points.get(i - 1).visible;
                    if (invisible || afterInnerRunIndex) {
                        if (isOutside(pt, searchedRect)) {
                            lastIndex = invisible
                                    ? i - 1
                                    : i;
                            afterInnerRunIndex = invisible;
                        } else {
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                // At least two points must remain to keep a line. Otherwise the whole polyline
                // goes, and all of its size - 1 segments are counted as removed.
                if ((lastIndex - firstIndex) > 0) {
                    // Removed points equal removed segments. For example, 10 points kept from
                    // index 2 to 7 remove 10 - 6 = 4.
                    final int delta = points.size() - (lastIndex - firstIndex + 1);
                    nRemoved += delta;
                    // Iterating a CopyOnWriteArrayList never throws
                    // ConcurrentModificationException, even while the extend walks later add
                    // points to it.
                    final List<PathLayer.GeoPoint> newPoints =
                            new CopyOnWriteArrayList<PathLayer.GeoPoint>();
                    for (int i = firstIndex; i <= lastIndex; i++) {
                        newPoints.add(points.get(i));
                    }
                    pl.setPoints(newPoints);
                } else {
                    nRemoved += points.size() - 1;
                    removeSet.add(pl);
                }
            }

            // Removal waits until after the loop so the layer list is not changed while it is
            // being iterated.
            if (!removeSet.isEmpty()) {
                pipeLayer.getLayers().removeAll(removeSet);
            }

            return nRemoved;
        }


        /**
         * Splits the given rectangle into two equal rectangles
         *
         * @param r The rectangle
         * @return Collection of two rectangles
         */
        private Collection<? extends GeoBounds> splitInTwo(GeoBounds r) {
            final List<GeoBounds> rects = new ArrayList<GeoBounds>(2);

            // Splits at the middle latitude; south 10 and north 20 give 15.
            final double yCenter = (r.getSouth() + r.getNorth()) * 0.5;

            rects.add(new GeoBounds(r.getSouthWest(), new GeoPoint(yCenter, r
                    .getEast())));
            rects.add(new GeoBounds(new GeoPoint(yCenter, r.getWest()), r.getNorthEast()));

            return rects;
        }


        /**
         * Splits each rectangle in two if the array holds exactly two rectangles.
         *
         * @param rects The rectangles
         * @return The rectangles splitted into four rectangles if there were exactly two given, the given list
         * otherwise
         */
        private GeoBounds[] expandRects(GeoBounds[] rects) {
            // Null entries from subtract are ignored when counting pieces.
            final List<GeoBounds> rectList = new ArrayList<GeoBounds>(4);
            for (final GeoBounds r : rects) {
                if (r != null) {
                    rectList.add(r);
                }
            }

            // Only a result of exactly two pieces is split further. Any other result is returned
            // unchanged, nulls included; startLoaders skips the nulls.
            if (rectList.size() != 2) {
                return rects;
            }

            // Halving each piece gives four rects, so four loaders run in parallel instead of two.
            final List<GeoBounds> retList = new ArrayList<GeoBounds>(4);
            retList.addAll(this.splitInTwo(rectList.get(0)));
            retList.addAll(this.splitInTwo(rectList.get(1)));

            final GeoBounds[] retArray = new GeoBounds[4];
            return retList.toArray(retArray);
        }


        /**
         * Waits for all threads to terminate by taking the resulting segments from the queue and updating the layer.
         *
         * @param queue    The queue that all PipesLoaderThread objects write to.
         * @param expected How many results of loader threads are expected in the queue.
         * @return How many segments were actually loaded.
         * @throws InterruptedException
         */
        int awaitLoaded(BlockingQueue<List<PipeEdge>> queue, int expected)
                throws InterruptedException {
            List<PipeEdge> loadedSegments;
            int count = 0;
            IndexedStopWatch stopWatch = new IndexedStopWatch(3);
            // Blocks until exactly `expected` results arrive. Each result is added to the layer on
            // this thread, in the order it arrives.
            while (expected > 0) {
                loadedSegments = queue.take();
                expected--;
                count += loadedSegments.size();
                this.updateLayer(loadedSegments, stopWatch);
            }
            return count;

        }


        /**
         * Starts the threads which asynchronously fetch all to be shown pipe segments for list of rectangles.
         *
         * @param rects rectangles, each of which tells the PipesLoaderThread object what to load.
         * @param queue BlockingQueue which will be handed over the PipesLoaderThread objects to put results in.
         * @return The number of started threads.
         */
        int startLoaders(GeoBounds[] rects, BlockingQueue<List<PipeEdge>> queue) {
            int awaited = 0;
            for (final GeoBounds rect : rects) {
                // Pieces below 10.0 in width or height, such as thin slivers left by subtract, are
                // not loaded.
                if (rect == null || (rect.getWidthAtCenter() < 10.0) || (rect.getHeight() < 10.0)) {
                    continue;
                }
                log.debug("loadRect  width " + rect.getWidthAtCenter() + " height " + rect
                        .getHeight());
                // Each started loader must be matched by one take in awaitLoaded, which is why the
                // count is returned.
                new PipesLoaderThread(rect, queue).start();
                awaited++;
            }
            return awaited;
        }


        @Override
        public void run() {
            try {
                // queueLock is taken before rectQueue, and requestUpdate takes only rectQueue, so
                // the two locks are never taken in opposite order.
                synchronized (PipeLayerUpdater.this.queueLock) {
                    // poll last (latest) request
                    GeoBounds newRect;
                    synchronized (PipeLayerUpdater.this.rectQueue) {
                        // Only the newest request counts. The clear drops the stale ones so that
                        // waiting threads return at once.
                        newRect = PipeLayerUpdater.this.rectQueue.pollLast();
                        PipeLayerUpdater.this.rectQueue.clear();
                    }
                    if (newRect == null || newRect.isEmpty()) {
                        return;
                    }

                    // A margin of 200.0 around the view means small pans are served from pipes
                    // that are already loaded.
                    final GeoBounds expandedRect = newRect.expand(200.0);

                    // For views larger than 9000000 (3000 x 3000, for example), pipes are only
                    // shown if the project has between 1 and 15000 segments. Otherwise the layer
                    // is cleared.
                    if (expandedRect.area() > 9000000) {
                        long count =
                                ProjectState.getDatabase().getDb().getPipeSegmentDao()
                                        .countPipeSegmentsForProject(ProjectState.getInstance()
                                                        .getProjectId()
                                        );
                        if (count > 15000 || count == 0) {
                            clearPipeLayer();
                            return;
                        }
                    }

                    GeoBounds[] rects = null;
                    GeoBounds[] rects2 = null;
                    if (loadedRect != null) {
                        // The expanded view equals what is already loaded, so there is nothing to
                        // do.
                        if (expandedRect.equals(loadedRect)) {
                            return;
                        }
                        // Only the newly uncovered strips are loaded, not the whole expanded rect.
                        rects = expandedRect.subtract(loadedRect);
                        rects = expandRects(rects);
                    } else {
                        // load the visible area first, then the margin around it
                        rects = this.splitRect(newRect);
                        // The quadrants of the visible rect load first, so the visible part
                        // appears before the margin around it.
                        rects2 = expandedRect.subtract(newRect);
                    }

                    final BlockingQueue<List<PipeEdge>> queue =
                            new LinkedBlockingQueue<List<PipeEdge>>();
                    int awaitedFirst = this.startLoaders(rects, queue);
                    int removed = 0;
                    LayerGroup pipeLayer = getPipeLayer();
                    if (pipeLayer != null) { // only when pipes where shown in the first place
                        StopWatch sw = new StopWatch();
                        sw.start();
                        // Trimming runs on this thread while the loaders query in the background.
                        removed = this.removeOutside(pipeLayer, expandedRect);
                        sw.lap();
                    }
                    int loaded = this.awaitLoaded(queue, awaitedFirst);

                    if (rects2 != null) {
                        // The first batch has been fully taken by now, so the queue is reused for
                        // the margin loads.
                        queue.clear();
                        awaitedFirst = this.startLoaders(rects2, queue);
                        loaded += this.awaitLoaded(queue, awaitedFirst);
                    }

                    // loadedRect is only updated after every batch has been added to the layer.
                    loadedRect = expandedRect;
                    // The running total is adjusted by segments added and segments trimmed.
                    // clearPipeLayer resets it to 0.
                    pipeCount += loaded - removed;
                }
            } catch (Exception e) {
                log.error("PipesUpdateThread exception ", e);
            }
        }
    }

}
