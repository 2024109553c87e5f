/*
 * Narrows EntrySource to CommDevice entries and adds no methods.
 */
package app.schedule.source;

import app.deployment.device.radio.CommDevice;

public interface SourceWithTimes<DT> extends EntrySource<CommDevice<DT>, DT> {
}
