package app.schedule.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Named;

import java.util.List;

public interface ItemSource {
    /**
     * getNamed is annotated non-null, findNamed nullable; only the latter needs a check.
     */
    @NonNull
    Named getNamed(int index, @NonNull String name);

    @Nullable
    Named findNamed(int index, @NonNull String name);

    @NonNull
    List<? extends Named> getAllNamed(int index);

    @Nullable
    Named findNamedAt(int index);

    @Nullable
    Named findNamedPosition(int index, int position);

    void remove(@NonNull Named entry);
}
