/*
 * Loads pipe segments as a non-null list of sections, shaped by two int arguments.
 */
package app.schedule;

import androidx.annotation.NonNull;

import melbetix.pipe.PipeSegment2;

import java.util.List;

public interface SectionSource<PS extends PipeSegment2<?>> {

    @NonNull
    List<List<PS>> loadSections(int sameLengthTolerance, int levelCriteria);
}
