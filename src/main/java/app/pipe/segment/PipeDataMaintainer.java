/*
 * Prunes and backfills pipe route rows in the project database. deleteOrphans gathers the segment
 * and node ids of every given correlation's route through collectSegmentIds, then deletes the
 * project's manually drawn segments outside that set, together with their end nodes unless a kept
 * segment still uses them. updateSegmentUuids runs only when some stored segment lacks a UUID. It
 * then walks every stored correlation's route, fills in the missing UUID, line style and diameter
 * from a freshly built segment, and points both logger deployments at the route's end nodes.
 */
package app.pipe.segment;

import app.core.ProjectState;
import app.deployment.logger.LoggerDeployment2;
import eu.alvavan.common.android.model.db.Correlation;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.schedule.source.ViewSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.CorrelationMetaInfo;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//fix database if necessary
public class PipeDataMaintainer {
	private Logger log = LoggerFactory.getLogger(PipeDataMaintainer.class);

	/**
	 * Adds the id of every segment on the correlation's route, plus the ids of its non-null end
	 * nodes, into the two caller-owned sets; a null route list adds nothing. Each segment is
	 * refreshed from the database before its nodes are read.
	 */
	private void collectSegmentIds(SignalPairCorrelation correlation, Set<Integer> keepSegIDs,
			Set<Integer> keepNodeIDs) {
		ViewSource<Date> pipes = ProjectState.getInstance().getDateRange();
		DatabaseHelper db = ProjectState.getDatabase().getDb();
		List<? extends PipeSegment2<Date>> projectRoutes = pipes.findSegmentsForDeployments(correlation.getLoggerDeploymentId1(),
				correlation.getLoggerDeploymentId2());
		if (projectRoutes != null) {
			for (PipeSegment2<Date> pipe : projectRoutes) {
				// The cast assumes the view source hands back database PipeSegment entities.
				PipeSegment segment = (PipeSegment) pipe;
				db.getPipeSegmentDao().refresh(segment);
				keepSegIDs.add(segment.getId());
				if (segment.getNode1() != null)
					keepNodeIDs.add(segment.getNode1().getId());
				if (segment.getNode2() != null)
					keepNodeIDs.add(segment.getNode2().getId());
			}
		}
	}

	/**
	 * Scans every row of the pipe segment table, not only the current project's, and returns true
	 * at the first one without a UUID; an empty table gives false.
	 */
	private boolean hasSegmentWithoutUuid() {
		for (PipeSegment segment : ProjectState.getDatabase().getDb().getPipeSegmentDao().queryForAll()) {
			if (!segment.isUuidSet())
				return true;
		}
		return false;
	}

	/**
	 * An id unknown to the correlation store is skipped; otherwise the deployment takes the node
	 * and its coordinate and is written back.
	 */
	private void updateLoggerNode(int loggerId, PipeNode2 node) {
		LoggerDeployment2 logger = (LoggerDeployment2) ProjectState.getInstance().getCorrelationStore().getDeploymentById(loggerId);
		if (logger != null) {
			logger.setCoord(node.getCoord());
			logger.setPipeNode(node);
			ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update((LoggerDeployment) logger);
		}
	}

	/**
	 * Deletes manually drawn pipe segments and their pipe nodes in the database that are not part
	 * of the pipe route of any of the given correlations.
	 *
	 * @param correlations correlations whose pipe routes are kept
	 */
	public void deleteOrphans(List<? extends SignalPairCorrelation> correlations) {
		ProjectState state = ProjectState.getInstance();

		//deletes all other segments, not part of some loggerpair
		DatabaseHelper db = ProjectState.getDatabase().getDb();

		Set<Integer> keepSegIDs = new HashSet<Integer>();
		HashSet<Integer> keepNodeIDs = new HashSet<Integer>();

		for (SignalPairCorrelation correlation : correlations) {
			collectSegmentIds(correlation, keepSegIDs, keepNodeIDs);
		}

		List<PipeSegment> segments = ProjectState.getDatabase().getDb().getPipeSegmentDao().findManuallyDrawnPipeSegmentsForProject(state.getProjectId());
		Set<Integer> deleteSegIDs = new HashSet<Integer>();
		Set<Integer> deleteNodeIDs = new HashSet<Integer>();
		// A segment that is on no kept route queues itself and both end nodes for deletion;
		// duplicates collapse in the sets.
		for (PipeSegment segment : segments) {
			db.getPipeSegmentDao().refresh(segment);
			if (!keepSegIDs.contains(segment.getId())) {
				deleteSegIDs.add(segment.getId());
				if (segment.getNode1() != null)
					deleteNodeIDs.add(segment.getNode1().getId());
				if (segment.getNode2() != null)
					deleteNodeIDs.add(segment.getNode2().getId());
			}
		}
		int cntSegments = db.getPipeSegmentDao().deleteIds(deleteSegIDs);
		log.info(cntSegments + " orphan pipe segments deleted.");

		// An orphan segment can share an end node with a kept segment: with orphan A-B and kept
		// B-C, node B is queued by A-B but must survive, so kept ids are subtracted first.
		deleteNodeIDs.removeAll(keepNodeIDs);
		int cntNodes = db.getPipeNodeDao().deleteIds(deleteNodeIDs);
		log.info(cntNodes + " orphan pipe nodes deleted.");
	}


	/**
	 * Updates pipe segments without UUID with a UUID, line style and diameter,
	 * if any pipe segment in the database has no UUID.
	 */
	public void updateSegmentUuids() {
		boolean doIt = hasSegmentWithoutUuid();
		int ctr = 0;

		if (doIt) {
			DatabaseHelper db = ProjectState.getDatabase().getDb();
			ViewSource<Date> pipes = ProjectState.getInstance().getDateRange();
			for (CorrelationMetaInfo metaInf : db.getCorrelationMetaInfoDao().queryForAll()) {
				Correlation corr = metaInf.getCorrelation();
				db.getCorrelationDao().refresh(corr);
				List<? extends PipeSegment2<Date>> projectRoutes = pipes.findSegmentsForDeployments(corr.getLoggerDeploymentId1(),
						corr.getLoggerDeploymentId2());
				if (projectRoutes != null) {
					// An index loop is used so the first and last route segments can be recognised
					// below.
					for (int i = 0; i < projectRoutes.size(); i++) {
						PipeSegment segment = (PipeSegment) projectRoutes.get(i);
						if (!segment.isUuidSet()) {
							// The built segment serves only as a source of default opacity, width
							// and UUID for the stored segment, which keeps its own project and
							// nodes.
							PipeSegment2<Date> tmp = pipes.buildPipeSegment(segment.getProject(), null,
									segment.getNode1(), segment.getNode2(), null);
							segment.setLineOpacity(tmp.getLineOpacity());
							segment.setLineWidth(tmp.getLineWidth());
							segment.setUuid(tmp.getUuid());
							segment.setDiameterMm(segment.getDiameter().getDiameterMm());
							db.getPipeSegmentDao().update(segment);
							++ctr;
						}

						//set the logger deployments at both route ends to the route's end nodes
						if (i == 0) {
							updateLoggerNode(corr.getLoggerDeploymentId1(), segment.getNode1());
						}
						if (i == projectRoutes.size() - 1) {
							updateLoggerNode(corr.getLoggerDeploymentId2(), segment.getNode2());
						}
					}
				}
			}
		}
		log.info(ctr + " pipe segments updated with UUID and basic info.");
	}


}
