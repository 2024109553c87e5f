/*
 * Marker interface that ties pipe items to Identifiable without adding any members.
 */
package app.network.pipe;

import app.device.model.Identifiable;

public interface PipeItem extends Identifiable {
}
