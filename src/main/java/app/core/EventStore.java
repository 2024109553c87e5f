/*
 * Declares a sink for events: one call attaches a deployment, a measurement and a correlation
 * together, and another adds a dated note made of a message and a comment.
 */
package app.core;

import app.deployment.device.DeviceDeployment;
import app.deployment.device.Measurement2;
import app.deployment.logger.correlation.SignalPairCorrelation;

import java.util.Date;

public interface EventStore {

    void attach(DeviceDeployment deployment, Measurement2 measurement, SignalPairCorrelation correlation);

    void addNote(String message, String comment, Date dt);

}
