/*
 * Hands two sound signals to a CorrelationSource after logging a readable description of each, and
 * checks the runtime argument it receives as sampleRate.
 */
package app.filter.correlation;

import app.chart.DataCurve;
import app.convert.StringFormatter;
import app.measurement.signal.SoundSignal2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaveletCorrelator<DT> {

	private CorrelationSource<DT> source;

	private static final Logger logger = LoggerFactory.getLogger(WaveletCorrelator.class);

	public WaveletCorrelator(CorrelationSource<DT> source) {
		this.source = source;
	}

    /**
     * Uses the device serial number and measurement start time when measurement, deployment and
     * device are all present, otherwise the signal id in this template.
     */
    private String describe(SoundSignal2<DT> sound) {
        String descr = "SoundSignal #{}";

        if (sound.getMeasurement() == null ||
            sound.getMeasurement().getDeployment() == null ||
            sound.getMeasurement().getDeployment().getDevice() == null) {
        	descr = StringFormatter.format(descr, sound.getId());
        } else {
            descr = StringFormatter.format("{} [{}]", sound.getMeasurement().getDeployment().getDevice().getSerialNo(),
                    sound.getMeasurement().getMeasStartTime());
        }

        return descr;
    }

	public DataCurve correlate(SoundSignal2<DT> sound1, SoundSignal2<DT> sound2, double sampleRate) {
		logger.info("ExternalCorrelationTool: Start correlation between {} and {} ...", describe(sound1), describe(sound2));

        long startTime = System.currentTimeMillis();

        // The source is called before the zero check below, so it runs even when the argument is
        // 0.0.
        CorrelationResult peak = source.correlate(sound1, sound2);

        if(sampleRate == 0.0) {
            throw new IllegalArgumentException("Sound runtime is 0.0, non-zero value is required for wavelet correlation");
        }

        // a non-zero runtime always ends in a NullPointerException
        throw null;
	}

}
