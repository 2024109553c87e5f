/*
 * Declares the pipe network store: nodes at geo points, segments between nodes, logger
 * connections, pipe layers and geographic queries, plus links between nodes and logger
 * deployments. Most results are annotated non-null; findLoggerConnection, findPipeNodeOfDeployment
 * and findSegmentsForDeployments are the nullable ones.
 */
package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Deployment;
import app.deployment.logger.LoggerDeployment2;
import app.network.pipe.NullPipe;
import app.network.pipe.PipeItem;
import geo.model.GeoBounds;
import geo.model.GeoPoint;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ViewSource<DT> {
    @NonNull
    PipeNode2 createPipeNode(@NonNull GeoPoint geoPoint, @Nullable Integer dn);

    @NonNull
    PipeSegment2<DT> newPipeSegment(
            @Nullable PipeNode2 node,
            @Nullable PipeNode2 node2,
            @Nullable Integer dn);

    /**
     * Differs from newPipeSegment by also taking a non-null Deployment and a nullable props
     * string.
     */
    @NonNull
    PipeSegment2<DT> buildPipeSegment(
            @NonNull Deployment<?> deploy,
            @Nullable String props,
            @Nullable PipeNode2 node,
            @Nullable PipeNode2 node2,
            @Nullable Integer dn);

    @Nullable
    PipeItem findLoggerConnection(int pos, int idx);

    @Nullable
    PipeNode2 findPipeNodeOfDeployment(@NonNull LoggerDeployment2<?, ?> deployment);

    /**
     * The only list finder here annotated nullable, so check its result for null before iterating.
     */
    @Nullable
    List<? extends PipeSegment2<DT>> findSegmentsForDeployments(int pos, int length);

    @NonNull
    List<? extends PipeNode2> findPipeNodes(int angle);

    /**
     * The int array must be non-null; this create returns non-null, while findLoggerConnection may
     * return null.
     */
    @NonNull
    PipeItem createLoggerConnection(int pos, int idx, @NonNull int[] data);

    void deleteLoggerConnection(int idx);

    @NonNull
    List<? extends LoggerDeployment2<DT, ?>> findDeploymentsForNode(@NonNull PipeNode2 node);

    @NonNull
    List<? extends PipeSegment2<DT>> findPipeSegments(int pos);

    /**
     * Takes the replacement segments as a non-null list, together with two ints.
     */
    void replaceConnectionSegments(int idx, int depth, @NonNull List<? extends PipeSegment2<DT>> segments);

    /**
     * Maps Integer keys to collections of Integer; the map is annotated non-null.
     */
    @NonNull
    Map<Integer, Collection<Integer>> findDeploymentsPerPipeNode(int pos);

    @NonNull
    List<? extends NullPipe> findPipeLayers(int pos);

    @NonNull
    List<? extends PipeSegment2<DT>> findSegmentsForConnection(int depth);

    @NonNull
    List<? extends PipeSegment2<DT>> findSegmentsInRect(int pos, @NonNull GeoBounds bounds);

}
