/*
 * Holds the options for correlating one sensor pair, with setters that return this so calls chain.
 * The constructor gives it a default pipe built by the schedule provider's views. The remaining
 * fields start at fixed defaults, with frequency unset and diameter 130.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;

import app.device.model.OperatingType;
import app.schedule.ScheduleProvider;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;

public class CorrelationSettings implements Cloneable
{
	private int index = 0;
	
	private OperatingType  sensor;
	private String label;
	
	@NonNull
	private CorrelationDomain mode = CorrelationDomain.AUTO;
	
	private int segmentCount = 0;
	private PipeSegment2<?> pipe;
	private boolean oneSync = false;

	private Double frequency;
	private Double diameter = 130.;

	public CorrelationSettings(ScheduleProvider<?, ?, ?> scheduleProvider)
	{
		this.pipe = createDefaultPipe(scheduleProvider);
		this.oneSync = false;
	}

	/**
	 * The default pipe is 400 long, DIAM_100 cast iron, with the sound velocity the material gives
	 * for that diameter.
	 */
	public static PipeSegment2<?> createDefaultPipe(ScheduleProvider<?, ?, ?> scheduleProvider)
	{
		PipeSegment2<?> defaultPipe = scheduleProvider.getViews().newPipeSegment(null, null, null);
		defaultPipe.setPipeLength(400.);
		defaultPipe.setDiameter(PipeDiameter.DIAM_100);
		defaultPipe.setMaterial(PipeMaterial.CAST_IRON);
		defaultPipe.setSoundVelocity(PipeMaterial.CAST_IRON.getSoundVelocity(PipeDiameter.DIAM_100));
			
		return defaultPipe;
	}

	public int getSegmentCount() { return segmentCount; }
	@NonNull public CorrelationDomain getMode() { return mode; }
	public PipeSegment2<?> getPipe() { return pipe; }
	public Double getFrequency() { return frequency; }
	public Double getDiameter() { return diameter; }
	
	public int getIndex() { return index; }
	public OperatingType getSensor() { return sensor; }
	public String getLabel() { return label; }

	public boolean isOneSync() { return oneSync; }

	public CorrelationSettings setSegmentCount(int segmentCount) { this.segmentCount = segmentCount; return this; }
	public CorrelationSettings setOneSync(boolean sync) { this.oneSync = sync; return this; }

	public CorrelationSettings setPipe(PipeSegment2<?> pipe) { this.pipe = pipe; return this; }
	public CorrelationSettings setFrequency(Double frequency) { this.frequency = frequency; return this; }
	public CorrelationSettings setDiameter(Double diameter) { this.diameter = diameter; return this; }

	/**
	 * Returns a new settings object with the same values, so one pair's bounds can be set on it
	 * without changing the settings other jobs read.
	 */
	public CorrelationSettings copy()
	{
		try {
			// Object.clone copies fields shallowly, so the copy shares the same pipe segment
			// object. setPipe on the copy replaces it without touching the original, but changing
			// the shared pipe itself affects both.
			return (CorrelationSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot normally happen because the class implements Cloneable; it is wrapped so copy
			// needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
