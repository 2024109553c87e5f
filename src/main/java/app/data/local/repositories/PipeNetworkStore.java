/*
 * Reads and writes a project's pipe network (nodes, segments and layers) and the logger
 * connections that chain segments between two logger deployments, mostly through the DAOs reached
 * from ProjectState's database. The build methods create nodes and segments without saving them,
 * while the save methods insert them at once. replaceConnectionSegments is the main write path. It
 * deletes any existing connection for a pair of deployments along with its segments. It then
 * resolves the nodes again, inserts new segments in path order, ties the end nodes to the
 * deployments and records a new connection whose length is the sum of its segments.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ProjectState;
import app.deployment.Deployment;
import app.deployment.device.DeviceDeployment;
import app.deployment.logger.LoggerDeployment2;
import app.network.pipe.NullPipe;
import app.network.pipe.PipeItem;
import app.schedule.source.ViewSource;

import eu.alvavan.common.android.model.db.LoggerConnection;
import eu.alvavan.common.android.model.db.LoggerConnectionEntry;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.PipeLayer;
import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.common.android.model.db.Project;

import geo.model.GeoBounds;
import geo.model.GeoPoint;

import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PipeNetworkStore implements ViewSource<Date> {

  private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(PipeNetworkStore.class);

  /**
   * Looks the deployment up in the correlation store. Only a LoggerDeployment is changed: it takes
   * the node's coordinates and the node itself, then is written back. Any other deployment type,
   * or a missing one, is left untouched.
   */
  private void attachNodeToDeployment(int deploymentId, PipeNode2 pNode2) {
    DeviceDeployment dep = ProjectState.getInstance().getCorrelationStore()
            .getDeploymentById(deploymentId);
    if (dep instanceof LoggerDeployment) {
      dep.setCoord(pNode2.getCoord());
      LoggerDeployment loggerDep = (LoggerDeployment) dep;
      loggerDep.setPipeNode(pNode2);
      ProjectState.getDatabase().getDb().getLoggerDeploymentDao().update(loggerDep);
    }
  }

  /**
   * Copies properties from old to new segment and updates the new segment.
   */
  private void copySegmentProperties(PipeSegment2<Date> newSeg, PipeSegment2<Date> oldSeg) {
    // Modified time, modifier and pipe length are set explicitly after the generic copy.
    // savePipeSegment does not compute a length from coordinates, so the new segment's length is
    // taken from the old segment rather than recalculated.
    oldSeg.copyPropertiesTo(newSeg);
    newSeg.setModified(oldSeg.getModified());
    newSeg.setModifiedBy(oldSeg.getModifiedBy());
    newSeg.setPipeLength(oldSeg.getPipeLength());
    // The new segment already has a row from savePipeSegment, so an update, not a create, stores
    // the copied values.
    ProjectState.getDatabase().getDb().getPipeSegmentDao().update((PipeSegment) newSeg);
  }

  private void rebuildConnectionSegments(int loggerDeploymentId1, int loggerDeploymentId2,
                                         List<? extends PipeSegment2> segments) {
    // A null or empty list rebuilds nothing and creates no connection, so after a replace the pair
    // is left unconnected.
    if ((segments == null) || segments.isEmpty()) {
      return;
    }

    final int[] segIds = new int[segments.size()];
    // All nodes are resolved before any segment is written, and the list holds one more node than
    // there are segments.
    List<PipeNode2> nNodes = resolveNodes(segments);

    // Each new segment spans nodes i and i+1. Example: old segments A-B and B-C give nodes [A, B,
    // C], so the first new segment is A-B and the second is B-C.
    for (int i = 0; i < segments.size(); i++) {
      PipeSegment oSeg = (PipeSegment) segments.get(i);
      PipeNode2 nNode1 = nNodes.get(i);
      PipeNode2 nNode2 = nNodes.get(i + 1);
      // A new row is inserted that keeps the old segment's project, uuid and layer, so the segment
      // keeps its uuid but gets a new id.
      PipeSegment nSeg = savePipeSegment(oSeg.getProject().getId(), oSeg.getUuid(),
              nNode1, nNode2, layerIdOf(oSeg.getPipeLayer()));
      copySegmentProperties(nSeg, oSeg);
      // Ids are collected in path order, and that order is passed on when the connection is
      // created.
      segIds[i] = nSeg.getId();

      // The first segment's start node is tied to the first deployment and the last segment's end
      // node to the second. With a single segment, both happen in the same pass.
      if (i == 0) attachNodeToDeployment(loggerDeploymentId1, nSeg.getNode1());
      if (i == (segments.size() - 1)) attachNodeToDeployment(loggerDeploymentId2, nSeg.getNode2());
    }
    // The connection is recorded through the project's date-range source only after every new
    // segment id is known.
    ProjectState.getInstance().getDateRange()
            .createLoggerConnection(loggerDeploymentId1, loggerDeploymentId2, segIds);
  }

  /**
   * Checks if a node is already saved under the same id. If not, a new node with the same
   * coordinates and pipe layer is created and saved in the node's project. If it is already
   * saved, it will be updated.
   */
  private PipeNode2 resolveNode(PipeNode node) {
    // The returned node may be a different object from the argument, so callers must use the
    // result.
    if (this.findPipeNode(node.getId()) == null) {
      node = createPipeNodeInProject(node.getProject().getId(), node.getCoord(),
              layerIdOf(node.getPipeLayer()));
    } else updatePipeNode(node);
    return node;
  }

  /**
   * Resolves the start node of the first segment and the end node of every segment, in order.
   */
  private List<PipeNode2> resolveNodes(List<? extends PipeSegment2> segments) {
    // After the first segment, start nodes are never read. Segments must therefore come ordered
    // end to end; a gap between one segment's end and the next one's start is joined anyway.
    List<PipeNode2> nNodes = new ArrayList<>();
    PipeSegment2 oSeg = segments.get(0);
    nNodes.add(resolveNode((PipeNode) oSeg.getNode1()));
    for (int i = 0; i < segments.size(); i++) {
      oSeg = segments.get(i);
      nNodes.add(resolveNode((PipeNode) oSeg.getNode2()));
    }
    return nNodes;
  }

  /**
   * Turns a layer into its id for the factory methods. A missing layer gives null, which those
   * methods treat as no layer.
   */
  private Integer layerIdOf(NullPipe nPipe) {
    return nPipe != null ? ((PipeLayer) nPipe).getId() : null;
  }

  public PipeNode2 findPipeNode(int pipeNodeId) {
    return ProjectState.getDatabase().getDb().getPipeNodeDao().queryForId(pipeNodeId);
  }

  @NonNull
  public PipeNode newPipeNodeForProjectId(int projectId, @NonNull GeoPoint coord,
                                 Integer pipeLayerId) {
    // Loads the project by id and builds the node without saving it.
    Project proj = ProjectState.getDatabase().getDb().getProjectDao()
            .queryForId(projectId);
    return buildPipeNode(proj, coord, pipeLayerId);
  }

  @NonNull
  @Override
  public PipeNode createPipeNode(@NonNull GeoPoint coord, Integer pipeLayerId) {
    // Uses the current project of ProjectState. The node is not saved here, so the caller must
    // persist it.
    return newPipeNodeForProjectId(ProjectState.getInstance().getProjectId(), coord, pipeLayerId);
  }

  /**
   * Creates a new PipeNode without persisting
   */
  @NonNull
  public PipeNode buildPipeNode(Deployment project, @NonNull GeoPoint coord,
                                @Nullable Integer pipeLayerId) {
    PipeNode pn = new PipeNode();
    pn.setCoord(coord);
    pn.setProject((Project) project);
    // Without a layer id the node has no layer; with one, the layer is loaded by id.
    if (pipeLayerId != null)
      pn.setPipeLayer(ProjectState.getDatabase().getDb().getPipeLayerDao().queryForId(pipeLayerId));
    return pn;
  }

  @NonNull
  public PipeSegment newPipeSegmentForProjectId(int projectId, String uuid, PipeNode2 node1,
                                     PipeNode2 node2, Integer pipeLayerId) {
    Project proj = ProjectState.getDatabase().getDb().getProjectDao()
            .queryForId(projectId);
    return buildPipeSegment(proj, uuid, node1, node2, pipeLayerId);
  }

  @NonNull
  @Override
  public PipeSegment newPipeSegment(PipeNode2 node1, PipeNode2 node2,
                                     Integer pipeLayerId) {
    // Passing a null uuid lets buildPipeSegment assign a random one. The segment is not saved.
    return newPipeSegmentForProjectId(ProjectState.getInstance().getProjectId(),
            null, node1, node2, pipeLayerId);
  }

  /**
   * Creates a new PipeSegment without persisting
   *
   * @param node1 May be null
   */
  @NonNull
  @Override
  public PipeSegment buildPipeSegment(@NonNull Deployment project,
                             @Nullable String uuid,
                             @Nullable PipeNode2 node1, @Nullable PipeNode2 node2,
                             @Nullable Integer pipeLayerId) {

    PipeSegment ps = new PipeSegment();
    ps.setProject((Project) project);
    ps.setNode1((PipeNode) node1);
    ps.setNode2((PipeNode) node2);
    // A random uuid is assigned only when none is given and the fresh segment has none set, so an
    // explicit uuid is kept.
    if (uuid == null && !ps.isUuidSet()) uuid = UUID.randomUUID().toString();
    ps.setUuid(uuid);
    // Length is computed from coordinates only when both end nodes are known; otherwise it stays
    // as the new object holds it.
    if ((node1 != null) && (node2 != null)) ps.updatePipeLengthFromCoords();
    if (pipeLayerId != null)
      ps.setPipeLayer(ProjectState.getDatabase().getDb().getPipeLayerDao().queryForId(pipeLayerId));
    return ps;
  }

  public void updatePipeNode(@NonNull PipeNode2 pNode2) {
    ProjectState.getDatabase().getDb().getPipeNodeDao().update((PipeNode) pNode2);
  }

  @NonNull
  @Override
  public List<PipeLayer> findPipeLayers(int projectId) {
    return ProjectState.getDatabase().getDb().getPipeLayerDao().findPipeLayersForProject(projectId);
  }

  @NonNull
  @Override
  public List<PipeSegment> findPipeSegments(int projectId) {
    return ProjectState.getDatabase().getDb().getPipeSegmentDao().findPipeSegmentsForProject(projectId,
            null, null);
  }

  @Override
  public PipeItem findLoggerConnection(int loggerDeployment1Id, int loggerDeployment2Id) {
    List<LoggerConnection> connections = ProjectState.getDatabase().getDb()
                                             .getLoggerConnectionDao()
                                             .findLoggerConnectionsForDeployments(
                                                     loggerDeployment1Id, loggerDeployment2Id);
    // Returns the first matching connection without checking for duplicates, unlike
    // findSegmentsForDeployments. Returns null when there is none.
    if ((connections == null) || connections.isEmpty()) return null;
    return connections.get(0);
  }

  @Override
  public PipeNode2 findPipeNodeOfDeployment(@NonNull LoggerDeployment2 dep) {
    PipeNode2 node = dep.getPipeNode();
    // Refreshing reloads the node's fields from the database so the caller sees current values. A
    // deployment without a node gives null.
    if (node != null) ProjectState.getDatabase().getDb().getPipeNodeDao().refresh((PipeNode) node);
    return node;
  }

  @Override
  public List<PipeSegment> findSegmentsForDeployments(int loggerDeployment1Id,
                                                      int loggerDeployment2Id) {
    List<LoggerConnection> connections = ProjectState.getDatabase().getDb()
                                             .getLoggerConnectionDao()
                                             .findLoggerConnectionsForDeployments(
                                                     loggerDeployment1Id, loggerDeployment2Id);
    // Returns null, not an empty list, when the pair has no connection. More than one connection
    // for the pair throws.
    if ((connections == null) || connections.isEmpty()) return null;
    if (connections.size() > 1) {
      throw new IllegalStateException(
              "Cannot have multiple connections between same pair of logger numbers");
    }
    return findSegmentsForConnection(connections.get(0).getId());
  }

  @Override
  public void deleteLoggerConnection(int connId) {
    ProjectState.getDatabase().getDb().getLoggerConnectionDao().deleteById(connId);
  }

  @NonNull
  @Override
  public List<? extends PipeNode2> findPipeNodes(int projectId) {
    return ProjectState.getDatabase().getDb().getPipeNodeDao().findPipeNodesForProject(projectId);
  }

  @NonNull
  @Override
  public PipeItem createLoggerConnection(int loggerDeployment1Id, int loggerDeployment2Id,
                                         @NonNull int[] pipeSegmentIds) {
    LoggerDeployment dep1 = ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                                    .queryForId(loggerDeployment1Id);
    LoggerDeployment dep2 = ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                                    .queryForId(loggerDeployment2Id);
    // The connection is inserted before its entries so that each entry can reference it.
    LoggerConnection lc = new LoggerConnection();
    lc.setLoggerDeployment1(dep1);
    lc.setLoggerDeployment2(dep2);
    // The loop adds each segment's length to this starting value, or starts from the first
    // segment's length when it is null. Example: null, then segments of 12.5 and 7.5, gives 20.0.
    Double pipeLength = lc.getPipeLength();
    ProjectState.getDatabase().getDb().getLoggerConnectionDao().create(lc);

    // store pipe segments with reference to logger connection
    for (int i = 0; i < pipeSegmentIds.length; i++) {
      PipeSegment seg = ProjectState.getDatabase().getDb().getPipeSegmentDao().queryForId(pipeSegmentIds[i]);
      if (pipeLength != null) {
        pipeLength += seg.getPipeLength();
      } else {
        pipeLength = seg.getPipeLength();
      }

      // The index i stores each segment's position in the path, following the order of
      // pipeSegmentIds.
      LoggerConnectionEntry entry = new LoggerConnectionEntry(i, lc, seg);
      ProjectState.getDatabase().getDb().getLoggerConnectionEntryDao().create(entry);
    }

    // The summed length is written with a second update because the row already exists. With no
    // segment ids, it stays at its starting value.
    lc.setPipeLength(pipeLength);
    ProjectState.getDatabase().getDb().getLoggerConnectionDao().update(lc);
    return lc;
  }

  @NonNull
  @Override
  public List<LoggerDeployment> findDeploymentsForNode(@NonNull PipeNode2 node) {
    return findDeploymentsForPipeNode(node.getId());
  }

  @NonNull
  @Override
  public List<PipeSegment> findSegmentsForConnection(int loggerConnectionId) {
    return ProjectState.getDatabase().getDb().getPipeSegmentDao()
                   .findPipeSegmentsForLoggerConnection(loggerConnectionId);
  }

  @Override
  public void replaceConnectionSegments(int loggerDeployment1Id, int loggerDeployment2Id,
                                        @NonNull List<? extends PipeSegment2<Date>> segments) {
    List<LoggerConnection> connections = ProjectState.getDatabase().getDb()
                                             .getLoggerConnectionDao()
                                             .findLoggerConnectionsForDeployments(
                                                     loggerDeployment1Id, loggerDeployment2Id);
    // An existing connection and its segments are deleted before the rebuild. If two or more
    // connections exist, the method throws before anything is deleted.
    if ((connections != null) && !connections.isEmpty()) {
      if (connections.size() > 1) {
        throw new IllegalStateException(
                "Cannot have multiple connections between same pair of logger numbers");
      }
      deleteConnection(connections.get(0).getId());
    }
    rebuildConnectionSegments(loggerDeployment1Id, loggerDeployment2Id, segments);
  }

  @NonNull
  @Override
  public Map<Integer, Collection<Integer>> findDeploymentsPerPipeNode(int projectId) {
    return ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
                   .findLoggerDeploymentsPerPipeNode(projectId);
  }

  @NonNull
  @Override
  public List<PipeSegment> findSegmentsInRect(int projectId, @NonNull GeoBounds bounds) {
    return ProjectState.getDatabase().getDb().getPipeSegmentDao().findPipeSegmentsForProjectAndRect(
            projectId, bounds);
  }

  @NonNull
  public PipeNode createPipeNodeInProject(int projectId, @NonNull GeoPoint coord,
                                 Integer pipeLayerId) {
    Project proj = ProjectState.getDatabase().getDb().getProjectDao()
            .queryForId(projectId);
    // Unlike newPipeNodeForProjectId, this inserts the node, so it has an id when returned.
    return savePipeNode(proj, coord, pipeLayerId);
  }

  /**
   * Creates and persists a new PipeNode
   */
  @NonNull
  public PipeNode savePipeNode(@NonNull Deployment project, @NonNull GeoPoint coord,
                               @Nullable Integer pipeLayerId) {
    PipeNode pn = new PipeNode();
    pn.setCoord(coord);
    pn.setProject((Project) project);
    if (pipeLayerId != null)
      pn.setPipeLayer(ProjectState.getDatabase().getDb().getPipeLayerDao().queryForId(pipeLayerId));
    ProjectState.getDatabase().getDb().getPipeNodeDao().create(pn);
    return pn;
  }

  /**
   * Persists a new PipeSegment
   */
  @NonNull
  public PipeSegment savePipeSegment(int projectId, String uuid, @NonNull PipeNode2 node1,
                            @NonNull PipeNode2 node2, Integer pipeLayerId) {

    Project proj = ProjectState.getDatabase().getDb().getProjectDao().queryForId(projectId);
    PipeSegment pn = new PipeSegment();
    // The segment is fresh, so a null uuid gets a random one. No length is computed here, unlike
    // buildPipeSegment.
    if (uuid == null && !pn.isUuidSet()) uuid = UUID.randomUUID().toString();
    pn.setUuid(uuid);
    pn.setProject(proj);
    pn.setNode1((PipeNode) node1);
    pn.setNode2((PipeNode) node2);
    if (pipeLayerId != null)
      pn.setPipeLayer(ProjectState.getDatabase().getDb().getPipeLayerDao().queryForId(pipeLayerId));
    ProjectState.getDatabase().getDb().getPipeSegmentDao().create(pn);
    return pn;
  }

  public void deleteConnection(int connectionId) {
    // Only segment rows and the connection are deleted by this method; the nodes are not touched.
    LoggerConnection conn = ProjectState.getDatabase().getDb().getLoggerConnectionDao()
                                    .queryForId(connectionId);

    // delete all pipes connecting A to B
    List<PipeSegment> segments = findSegmentsForConnection(conn.getId());
    for (PipeSegment2 segment : segments) {
      PipeSegment pSeg = (PipeSegment) segment;
      deletePipeSegment(pSeg.getId());
    }

    // delete connection
    ProjectState.getInstance().getDateRange().deleteLoggerConnection(conn.getId());
  }

  public void deletePipeSegment(int segmentId) {
    ProjectState.getDatabase().getDb().getPipeSegmentDao().deleteById(segmentId);
  }

  @NonNull
  public List<LoggerDeployment> findDeploymentsForPipeNode(int pipeNodeId) {
    List<LoggerDeployment> ldeps = ProjectState.getDatabase().getDb().getLoggerDeploymentDao()
            .findLoggerDeploymentsForPipeNode(pipeNodeId);
    // A null result from the DAO becomes an empty list, so callers can iterate without a null
    // check.
    return ldeps != null ? ldeps : Collections.emptyList();
  }

}
