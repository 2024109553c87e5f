/*
 * Holds the limits for a path search, a maximum summed pipe length and a maximum attenuation in
 * dB, plus a fallback pipe diameter and sound velocity, and works out one segment's attenuation
 * from them.
 */
package acoustic.path;

import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;
import melbetix.pipe.PipeSegmentUtils;

public final class AttenuationConfig {

	public static final AttenuationConfig DEFAULT;

	static {
		// Default: 100mm DI
		final PipeDiameter defaultPipe = PipeDiameter.DIAM_100;
		final double soundVelocity = PipeMaterial.DUCTILE_IRON.getSoundVelocity(defaultPipe);
		// DEFAULT allows paths up to 1000 in length and 110 dB of attenuation, and falls back to
		// the ductile-iron sound velocity for DIAM_100.
		DEFAULT = new AttenuationConfig(1000.0, 110.0, soundVelocity, PipeDiameter.DIAM_100);
	}

	private final double maxLength, maxAttenuation, defaultSoundVelocity;
	private final PipeDiameter defaultPipe;

	public AttenuationConfig(
			double maxLength, double maxAttenuation,
			double defaultSoundVelocity, PipeDiameter defaultPipe
	) {
		super();
		this.maxLength = maxLength;
		this.maxAttenuation = maxAttenuation;
		this.defaultSoundVelocity = defaultSoundVelocity;
		this.defaultPipe = defaultPipe;
	}

	/**
	 * Prefers the segment's recorded attenuation, and derives it from sound velocity and pipe
	 * length through PipeSegmentUtils only when that value is NaN.
	 */
	double segmentAttenuation(PipeSegment2<?> segment) {
		double recordedAttenuation = segment.getAttenuationDb();
		if (Double.isNaN(recordedAttenuation)) {
			double soundVelocity = segment.getSoundVelocity();
			// A NaN or zero velocity is replaced by the configured default before the calculation.
			if (Double.isNaN(soundVelocity) || 0.0==soundVelocity) soundVelocity = getDefaultSoundVelocity();
			double pipeLength = segment.getPipeLength();
			recordedAttenuation = PipeSegmentUtils.attenuationFor(soundVelocity, pipeLength);
		}
		return recordedAttenuation;
	}

	public final double getMaxAttenuation() {
		return maxAttenuation;
	}

	public double getMaxLength() {
		return maxLength;
	}

	public PipeDiameter getDefaultPipe() {
		return defaultPipe;
	}

	public double getDefaultSoundVelocity() {
		return defaultSoundVelocity;
	}
}
