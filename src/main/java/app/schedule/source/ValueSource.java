package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.store.CacheStore;
import app.deployment.Deployment;
import app.device.model.OperatingType;

import java.util.Date;

public interface ValueSource<DT> {
    /**
     * getStore is annotated non-null; the date arrays may be null rather than empty.
     */
    @NonNull
    CacheStore getStore(int pos);

    @Nullable
    Date[] getStartDates(int pos);

    @Nullable
    Date[] getEndDates(int pos);

    void setStore(int pos, @NonNull CacheStore store);

    @Nullable
    Deployment<DT> getDeployment(int pos);

    /**
     * Carries no nullability annotation, unlike getDeployment.
     */
    Deployment<DT> getDeploymentByName(@NonNull String name);
    @NonNull
    Deployment<DT> createDeployment(@NonNull String name, @NonNull OperatingType type);

    @Nullable
    <X> X getValue(int pos, @NonNull String field);
}
