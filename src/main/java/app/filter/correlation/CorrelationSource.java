package app.filter.correlation;

import app.measurement.signal.SoundSignal2;

/**
 * Access to an external correlation tool
 */
public interface CorrelationSource<DT> extends AutoCloseable {

	/**
	 * Correlates two signals; callers own closing the source, as it is AutoCloseable.
	 */
	CorrelationResult correlate(SoundSignal2<DT> one, SoundSignal2<DT> other);

}
