package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.store.CacheStore;
import app.deployment.Deployment;
import app.device.model.OperatingType;

import java.util.Date;

public interface ValueSource<DT> {
    /**
     * loadProjectSettings is annotated non-null; the date arrays may be null rather than empty.
     */
    @NonNull
    CacheStore loadProjectSettings(int pos);

    @Nullable
    Date[] findAreaDateRange(int pos);

    @Nullable
    Date[] findProjectDateRange(int pos);

    void saveProjectSettings(int pos, @NonNull CacheStore store);

    @Nullable
    Deployment<DT> findProject(int pos);

    /**
     * Carries no nullability annotation, unlike findProject.
     */
    Deployment<DT> findProjectByName(@NonNull String name);
    @NonNull
    Deployment<DT> createProject(@NonNull String name, @NonNull OperatingType type);

    @Nullable
    <X> X getProjectSetting(int pos, @NonNull String field);
}
