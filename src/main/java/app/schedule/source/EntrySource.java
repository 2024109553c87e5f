package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.device.Device;

public interface EntrySource<D extends Device<DT>, DT> {
    /**
     * getEntry is non-null while findEntry may return null.
     */
    @NonNull
    D getEntry(int position);

    @Nullable
    D findEntry(int pos);

    void updateEntry(@NonNull D entry);
}
