/*
 * Tags the DeployRecord layout with the "RP" type name and adds no fields or behaviour.
 */
package app.chunk.records;

import c.a.a.h.b.annotations.TypeName;

@TypeName("RP")
public class RepeaterDeployRecord<DT, TI> extends DeployRecord<DT, TI> {
}
