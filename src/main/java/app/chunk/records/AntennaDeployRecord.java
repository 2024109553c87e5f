/*
 * Tags the DeployRecord layout with the "AP" type name and adds no fields or behaviour.
 */
package app.chunk.records;

import c.a.a.h.b.annotations.TypeName;

@TypeName("AP")
public class AntennaDeployRecord<DT, TI> extends DeployRecord<DT, TI> {
}
