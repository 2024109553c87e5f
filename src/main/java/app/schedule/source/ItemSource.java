/*
 * Declares creation, lookup and update of areas, each a Named, within a project given by an int
 * index.
 */
package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Named;

import java.util.List;

public interface ItemSource {
    /**
     * createArea is annotated non-null, findAreaByProjectAndName nullable; only the latter needs a check.
     */
    @NonNull
    Named createArea(int index, @NonNull String name);

    @Nullable
    Named findAreaByProjectAndName(int index, @NonNull String name);

    @NonNull
    List<? extends Named> findAreasForProject(int index);

    @Nullable
    Named getAreaById(int index);

    @Nullable
    Named findAreaByProjectAndId(int index, int position);

    /**
     * Takes a non-null Named and returns no result.
     */
    void updateArea(@NonNull Named entry);
}
