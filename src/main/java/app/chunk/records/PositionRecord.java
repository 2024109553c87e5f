package app.chunk.records;

import c.a.a.h.b.annotations.TypeName;

/**
 * Declares nothing of its own. All content and writing comes from DeployRecord under the tag "LP".
 */
@TypeName("LP")
public class PositionRecord<DT, TI> extends DeployRecord<DT, TI> {}
