package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.device.Device;

public interface EntrySource<D extends Device<DT>, DT> {
    /**
     * getOrCreateLogger is non-null while findLoggerBySerialNo may return null.
     */
    @NonNull
    D getOrCreateLogger(int position);

    @Nullable
    D findLoggerBySerialNo(int pos);

    void updateLogger(@NonNull D entry);
}
