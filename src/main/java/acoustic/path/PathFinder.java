/*
 * Finds up to five lowest-attenuation routes through a pipe network between the pipe nodes of two
 * logger deployments. PathResult runs the whole job in its constructor, in a fixed order. It
 * locates both nodes, loads the segments in a box around their midpoint, and builds a PathFinder.
 * runSearches simplifies the network and starts one extendPaths task per node on a thread pool,
 * and each task records the paths that reach a target node into a shared cache guarded by locks.
 * Once the pool has terminated, findPaths reads the list for the pair and orients each path from
 * start to end.
 */
package acoustic.path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Deployment;
import app.deployment.logger.LoggerDeployment2;
import app.schedule.ScheduleProvider;
import app.schedule.source.SourceWithCells;
import app.schedule.source.ValueSource;
import app.schedule.source.ViewSource;
import app.geo.calc.GeoUtils;
import geo.model.GeoBounds;
import melbetix.pipe.PipeGeometry;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PathFinder<PS extends PipeSegment2<?>> {

	/**
	 * Orders paths by attenuation in dB, not by length. insertPath binary-searches with it, so
	 * every cached list must stay sorted by this key.
	 */
	private static final Comparator<NetworkPath> lengthComparator = new Comparator<NetworkPath>() {
		
		@Override
		public int compare(NetworkPath path1, NetworkPath path2){
			return Double.compare(path1.getAttenuationDb(), path2.getAttenuationDb());
		}
	};
	
	private static final Logger logger = LoggerFactory.getLogger(PathFinder.class);

	/**
	 * Maps start node id to end node id to a path list. getPathList stores the same list object
	 * under both (start, end) and (end, start), so a path found from either side lands in one
	 * list.
	 */
	private final Map<Integer, Map<Integer, List<NetworkPath>>> cache = new HashMap<Integer, Map<Integer, List<NetworkPath>>>();

	/**
	 * Keys are the pipe node ids that hold a selected logger, and values are the logger deployment
	 * ids at that node. Only the keys are read here.
	 */
	private final Map<Integer, Set<Integer>> neighbours;

	/**
	 * Node ids where a search starts and which count as targets when recording a path.
	 */
	private final Set<Integer> nodeIds;

	private final AttenuationConfig config;

	/**
	 * Keeps each pair's list sorted by ascending attenuation and capped at five. Every kept entry
	 * is checked for the same route.
	 */
	private void insertPath(NetworkPath path) {
		List<NetworkPath> pathList = getPathList(path.getStartNodeId(), path.getEndNodeId());
		synchronized (pathList) {
			// A negative result encodes the insertion point as -(point)-1; for example -3 means
			// insert at index 2.
			int idx = Collections.binarySearch(pathList, path, lengthComparator);
			if (idx < 0) idx = -idx-1;
			for (NetworkPath existing : pathList) {
				if (existing.isSameRoute(path)) return;
			}
			// An insertion point of 5 or more means the path is no cheaper than any of the five
			// kept ones, so it is dropped. After an insert, the list is trimmed back to five.
			if (idx < 5) pathList.add(idx, path);
			while (pathList.size() > 5) pathList.remove(5);
		}
	}

	/**
	 * Groups the given loggers by the pipe node they sit on. A logger with no pipe node is
	 * skipped, and two loggers on one node share a single set of ids.
	 */
	protected static Map<Integer, Set<Integer>> buildAdjacency(ScheduleProvider<?, ?, ?> resultProvider, List<? extends LoggerDeployment2<?, ?>> selectedLoggers) {
		ViewSource<?> pipeNodeProvider = resultProvider.getViews();
		Map<Integer, Set<Integer>> adjacency = new HashMap<>();
		for (LoggerDeployment2<?, ?> logger : selectedLoggers) {
			PipeNode2 pipeNode = pipeNodeProvider.findPipeNodeOfDeployment(logger);
			if (pipeNode==null) continue;
			Integer nodeId = pipeNode.getId();
			Set<Integer> nodeConnections = adjacency.get(nodeId);
			if (nodeConnections==null) {
				nodeConnections = new HashSet<>();
				adjacency.put(nodeId, nodeConnections);
			}
			nodeConnections.add(logger.getId());
		}
		return adjacency;
	}

	/**
	 * Resolves both logger ids and the project id, then runs the search synchronously through
	 * forDeployments.
	 */
	@NonNull
	public static <PS extends PipeSegment2<?>, DT> PathResult<PS> forNodes(
			AttenuationConfig config, ScheduleProvider<?, DT, ?> resultProvider, int splId, int startLogger,
			int endLogger
	) {
		ValueSource<DT> selector = resultProvider.getValues();
		SourceWithCells<?, ?, DT, ?> loggerProvider = resultProvider.getCells();
		LoggerDeployment2<DT, ?> actualStartLogger = loggerProvider.getDeploymentView(startLogger, true);
		LoggerDeployment2<DT, ?> actualEndLogger = loggerProvider.getDeploymentView(endLogger, true);
		// A logger id with no deployment view is reported as a NullPointerException naming that
		// id.
		if (actualStartLogger == null) throw new NullPointerException("No logger deployment found for id=" + startLogger);
		if (actualEndLogger == null) throw new NullPointerException("No logger deployment found for id=" + endLogger);
		return forDeployments(config, resultProvider, selector.findProject(splId), actualStartLogger, actualEndLogger);
	}

	@NonNull
	public static <PS extends PipeSegment2<?>, DT> PathResult<PS> forDeployments(
			AttenuationConfig config,
			ScheduleProvider<?, DT, ?> resultProvider, Deployment<?> splDeployment,
			@NonNull LoggerDeployment2<DT, ?> startLoggerDeployment,
			@NonNull LoggerDeployment2<DT, ?> endLoggerDeployment
	) {
		// The PathResult constructor performs the full search before returning.
		return new PathResult<>(config, resultProvider, splDeployment, startLoggerDeployment, endLoggerDeployment);
	}
	
	/**
	 * Creates the list on the first request for a pair and registers it under both orderings. The
	 * whole step holds the cache lock, so concurrent tasks cannot create two lists for one pair.
	 */
	private List<NetworkPath> getPathList(Integer start, Integer end) {
		synchronized (cache) {
			Map<Integer, List<NetworkPath>> targetsForStart = cache.get(start);
			if (targetsForStart == null) {
				targetsForStart = new HashMap<Integer, List<NetworkPath>>();
				cache.put(start, targetsForStart);
			}
			List<NetworkPath> pathList = targetsForStart.get(end);
			if (pathList == null) {
				pathList = new ArrayList<NetworkPath>();
				targetsForStart.put(end, pathList);
				Map<Integer, List<NetworkPath>> targetsForEnd = cache.get(end);
				if (targetsForEnd == null) {
					targetsForEnd = new HashMap<Integer, List<NetworkPath>>();
					cache.put(end, targetsForEnd);
				}
				targetsForEnd.put(start, pathList);
			}
			return pathList;
		}
	}

	/**
	 * Returns an empty list when either node is null or no path was recorded for the pair.
	 * Otherwise each cached path is reoriented to run from start to end.
	 */
	@NonNull
	private List<List<PS>> findPaths(PipeNode2 start, PipeNode2 end) {
		if (start==null||end==null) return Collections.emptyList();
		Integer startId = start.getId(), endId = end.getId();
		synchronized (cache) {
			Map<Integer, List<NetworkPath>> pathsForStart = cache.get(startId);
			if (pathsForStart == null)
				return Collections.emptyList();
			List<NetworkPath> pathsForEnd = pathsForStart.get(endId);
			if (pathsForEnd == null)
				return Collections.emptyList();
			List<List<PS>> returnedPaths = new ArrayList<List<PS>>(pathsForEnd.size());
			for (NetworkPath path : pathsForEnd) {
				// The raw cast treats the reoriented list as holding PS elements, without a
				// runtime check.
				List<PS> orientedPath = (List) path.orientTowards(startId, endId);
				returnedPaths.add(orientedPath);
			}
			return returnedPaths;
		}
	}
	
	/**
	 * Wraps extendPaths in trace logging. The finally block logs completion even when the search
	 * throws.
	 */
	private void searchFrom(int startNodeId, Map<Integer, List<PipeGeometry>> segmentsForNode) {
		logger.trace("started command for node id [{}]", startNodeId);
		try {
			extendPaths(startNodeId, segmentsForNode);
		} finally {
			logger.trace("completed command for node id [{}]", startNodeId);
		}
	}

    /**
     * Grows paths outward from one node in attenuation bands of 0.5 dB. Each round extends every
     * working path by each segment at its end node. New paths at or below the threshold go to
     * nextRound, and the others go to the waitlist. Extension is bounded by maxLength only, so
     * paths above maxAttenuation still grow, but they are never recorded.
     */
    private void extendPaths(
    		int startNodeId,
    		@NonNull final Map<Integer,List<PipeGeometry>> segmentsForNode
    ) {
        // The single starting path has no segments; the fixed-size list from Arrays.asList is only
        // read.
        List<NetworkPath> extensible = Arrays.asList(new NetworkPath(startNodeId));
        List<NetworkPath> nextRound = new ArrayList<NetworkPath>();
        List<NetworkPath> waitlist = new ArrayList<NetworkPath>();
        double nextThreshold = 0.5;
		do {
			for (final NetworkPath path : extensible) {
				final int endId = path.getEndNodeId();
				List<PipeGeometry> candidateSegments = segmentsForNode.get(endId);
				if (candidateSegments == null) {
					logger.warn("No segments available for nodeID=" + endId);
					continue;
				}
				for (PipeGeometry nextSegment : candidateSegments) {
					// Identity check: the search does not go straight back along the segment it
					// just arrived on.
					if (path.getLastSegment() == nextSegment) continue;
					if (path.getLength() + nextSegment.getPipeLength() <= config.getMaxLength()) {
						Integer nextNodeId = nextSegment.getOtherNodeId(endId);
						// Skipping nodes already on the path keeps each route free of cycles.
						if (path.containsNode(nextNodeId))
							continue;
						NetworkPath nextPath = new NetworkPath(path, nextSegment, config, segmentsForNode);
						if (nextPath.getAttenuationDb() > nextThreshold) waitlist.add(nextPath);
						else  nextRound.add(nextPath);
						// A path is recorded only when it ends at a logger node that is also a
						// search node, and its attenuation is within maxAttenuation.
						if (neighbours.containsKey(nextNodeId) && nextPath.getAttenuationDb() <= config.getMaxAttenuation()
								&& nodeIds.contains(nextNodeId)) {
							insertPath(nextPath);
						}
						
					}
				}
			}
            // Paths above the current threshold are only extended once no cheaper paths remain
            if (nextRound.isEmpty()) {
            	nextThreshold += 0.5;
            	if (nextThreshold > config.getMaxAttenuation()) return;
            	extensible = waitlist;
            	waitlist = new ArrayList<NetworkPath>();
            } else {
            	extensible = nextRound;
            	nextRound = new ArrayList<NetworkPath>();
            }
        } while (extensible.size() <= 1000);
        logger.warn(
        		"Maximum number of paths [{}] exceeded for start node ID [{}]",
        		1000, startNodeId
        );
    }
    
	/**
	 * Keeps the logger nodes as terminals so simplification cannot merge them away, then runs one
	 * search per node in nodeIds on a pool sized to the processor count. shutdown lets queued
	 * tasks finish, and the loop waits in 10-second steps until all have ended.
	 */
	private void runSearches(Map<Integer, List<PipeSegment2<?>>> segmentsForNode) {
        Map<Integer, List<PipeGeometry>> simplified = PipeNetworkUtils.simplifyNetwork(segmentsForNode, neighbours.keySet(), config);

        final int threadCount = Runtime.getRuntime().availableProcessors();
        ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
        logger.debug("started ExecutorService for with [{}] threads", threadCount);
        
        for (Integer startNodeId : nodeIds) {
        	final int currentNodeId = startNodeId;
        	executorService.execute(new Runnable() {
        		@Override
				public void run() {
        			searchFrom(currentNodeId, simplified);
        		}
			});
        }

        executorService.shutdown();
        logger.debug("ExecutorService shutdown requested");
        try {
			while (!executorService.awaitTermination(10L, TimeUnit.SECONDS)) {
				logger.debug("ExecutorService still awaiting termination");
			}
			logger.debug("ExecutorService terminated");
		} catch (InterruptedException e) {
			logger.info("awaitTermination was interrupted");
		}
	}


	/**
	 * Result of one search: the oriented paths, plus the node-indexed segments that were loaded.
	 * segmentMap stays null when either logger has no pipe node.
	 */
	public static class PathResult<PS extends PipeSegment2<?>> {

		@NonNull private List<List<PS>> paths;
		@Nullable private Map<Integer, List<PipeSegment2<?>>> segmentMap;

		@NonNull
		public List<List<PS>> getPaths() {
			return paths;
		}

		/**
		 * Performs the full search: node lookup, segment loading, adjacency, the parallel
		 * searches, then the lookup of the pair.
		 */
		private <DT> PathResult(
				AttenuationConfig config,
				ScheduleProvider<?, DT, ?> resultProvider, Deployment<?> splDeployment,
				@NonNull LoggerDeployment2<DT, ?> actualStartLogger,
				@NonNull LoggerDeployment2<DT, ?> actualEndLogger
		) {
			ViewSource<DT> pipeNodeProvider = resultProvider.getViews();
			PipeNode2 startNode = pipeNodeProvider.findPipeNodeOfDeployment(actualStartLogger);
			PipeNode2 endNode = pipeNodeProvider.findPipeNodeOfDeployment(actualEndLogger);

			// Without both pipe nodes there is nothing to search, and the result is an empty path
			// list.
			if (startNode==null||endNode==null) {
				this.paths = Collections.emptyList();
				return;
			}
			// The box is centred on the midpoint of the two nodes and sized by half of maxLength,
			// for example 500 with DEFAULT.
			GeoBounds searchBounds = GeoUtils.boundingBox(
					GeoUtils.midpoint(startNode.getCoord(), endNode.getCoord()), config.getMaxLength()/2.0);
			segmentMap = PipeNetworkUtils.segmentsNearNode(resultProvider, splDeployment.getId(), searchBounds);
			// Only the two chosen loggers become terminals and targets.
			Map<Integer, Set<Integer>> adjacency = buildAdjacency(resultProvider, Arrays.asList(actualStartLogger, actualEndLogger));
			PathFinder<PS> pathFinder = new PathFinder<PS>(
					config, adjacency,
					new HashSet<Integer>(Arrays.asList(startNode.getId(), endNode.getId())));
			pathFinder.runSearches(segmentMap);
			this.paths = pathFinder.findPaths(startNode, endNode);
		}
	}

	/**
	 * Instances are created only by PathResult.
	 */
	private PathFinder(AttenuationConfig config, Map<Integer, Set<Integer>> neighbours, Set<Integer> nodeIds) {
		super();
		this.neighbours = neighbours;
		this.nodeIds = nodeIds;
		this.config = config;
	}

}
