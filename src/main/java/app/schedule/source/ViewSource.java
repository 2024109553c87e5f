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

/**
 * Builds and queries pipe nodes and segments; created objects are annotated non-null, lookups
 * mostly nullable.
 */
public interface ViewSource<DT> {
    @NonNull
    PipeNode2 createNode(@NonNull GeoPoint geoPoint, @Nullable Integer dn);

    /**
     * Both end nodes and dn may be null.
     */
    @NonNull
    PipeSegment2<DT> createSegment(
            @Nullable PipeNode2 node,
            @Nullable PipeNode2 node2,
            @Nullable Integer dn);

    /**
     * Overload tying the segment to a non-null deployment; props, nodes and dn may be null.
     */
    @NonNull
    PipeSegment2<DT> createSegment(
            @NonNull Deployment<?> deploy,
            @Nullable String props,
            @Nullable PipeNode2 node,
            @Nullable PipeNode2 node2,
            @Nullable Integer dn);

    @Nullable
    PipeItem getPipeItem(int pos, int idx);

    @Nullable
    PipeNode2 findNode(@NonNull LoggerDeployment2<?, ?> deployment);

    /**
     * Nullable unlike the other segment lists, so callers must check it.
     */
    @Nullable
    List<? extends PipeSegment2<DT>> findSegments(int pos, int length);

    @NonNull
    List<? extends PipeNode2> getNodes(int angle);

    @NonNull
    PipeItem createItem(int pos, int idx, @NonNull int[] data);

    void remove(int idx);

    @NonNull
    List<? extends LoggerDeployment2<DT, ?>> getDeployments(@NonNull PipeNode2 node);

    @NonNull
    List<? extends PipeSegment2<DT>> getAllSegments(int pos);

    void setSegments(int idx, int depth, @NonNull List<? extends PipeSegment2<DT>> segments);

    @NonNull
    Map<Integer, Collection<Integer>> getConnections(int pos);

    @NonNull
    List<? extends NullPipe> getNullPipes(int pos);

    @NonNull
    List<? extends PipeSegment2<DT>> getSegments(int depth);

    @NonNull
    List<? extends PipeSegment2<DT>> getSegmentsIn(int pos, @NonNull GeoBounds bounds);

}
