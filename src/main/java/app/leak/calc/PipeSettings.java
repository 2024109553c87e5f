/*
 * Reads pipe defaults from the default shared preferences through PrefUtils, each stored as a
 * string, and falls back to fixed values when a key is unset or empty. Diameter and material are
 * kept as enum ordinals; correlation distance, sound velocity and maximum path attenuation are
 * kept as decimal text. buildPipeProfile combines these into a pipe segment created from the
 * ProjectState singleton's date range, and computes the sound velocity from material and diameter
 * unless one is stored. saveSelection writes the two ordinals back in the same scheme the getters
 * read, so reordering either enum changes what stored values mean.
 */
package app.leak.calc;

import android.content.Context;

import app.core.ProjectState;
import app.network.pipe.AbstractPipe;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;

import java.util.Date;

public class PipeSettings {
	public static PipeDiameter getPipeDiameter(Context context) {
		String prefDiameter = PrefUtils.readString(context, "pipe_diameter");
		if (prefDiameter != null && !prefDiameter.isEmpty()) {
			// Text that is not an integer throws NumberFormatException here. An integer matching
			// no ordinal falls through to DIAM_100.
			int ordinal = Integer.parseInt(prefDiameter);
			for (PipeDiameter diameter : PipeDiameter.values()) {
				if (ordinal == diameter.ordinal()) {
					return diameter;
				}
			}
		}
		return PipeDiameter.DIAM_100;
	}

	public static Double getCorrelationDistance(Context context) {
		String prefDistance = PrefUtils.readString(context, "correlation_distance");
		if (prefDistance != null && !prefDistance.isEmpty()) {
			// Unset or empty gives 600.0. Any other text must parse as a double, or Double.valueOf
			// throws NumberFormatException.
			return Double.valueOf(prefDistance);
		}
		return 600.0;
	}

	public static PipeMaterial getPipeMaterial(Context context) {
		String material = PrefUtils.readString(context, "pipe_material");
		if (material != null && !material.isEmpty()) {
			// Same lookup as the diameter: non-numeric text throws, and an ordinal matching no
			// constant yields DUCTILE_IRON.
			int ordinal = Integer.parseInt(material);
			for (PipeMaterial material2 : PipeMaterial.values()) {
				if (ordinal == material2.ordinal()) {
					return material2;
				}
			}
		}
		return PipeMaterial.DUCTILE_IRON;
	}

	/**
	 * Stores the chosen diameter (mm) and material as the defaults, in the ordinal scheme read
	 * above; a diameter that is no standard size is stored as DIAM_CUSTOM.
	 */
	public static void saveSelection(Context context, double diameterMm, PipeMaterial material) {
		PrefUtils.putString(context, "pipe_diameter", String.valueOf(PipeDiameter.fromDiameterMm(diameterMm).ordinal()));
		PrefUtils.putString(context, "pipe_material", String.valueOf(material.ordinal()));
	}

	public static PipeSegment2<Date> buildPipeProfile(Context context) {
		ProjectState state = ProjectState.getInstance();
		// The three nulls are passed to newPipeSegment as they are; length, diameter, material and
		// velocity are set on the result afterwards.
		PipeSegment2<Date> pipeProperty = state.getDateRange().newPipeSegment(null, null, null);
		Double correlationDistance = PipeSettings.getCorrelationDistance(context);
		// The correlation distance preference, 600.0 by default, becomes the segment length.
		pipeProperty.setPipeLength(correlationDistance);
		PipeDiameter pipeDiameter = PipeSettings.getPipeDiameter(context);
		pipeProperty.setDiameter(pipeDiameter);
		PipeMaterial material = PipeSettings.getPipeMaterial(context);
		pipeProperty.setMaterial(material);
		Double settingsSound = PipeSettings.getSoundVelocity(context);
		// Only a missing or empty sound_velocity preference triggers calcSoundVelocity. A stored
		// value, even 0, is used unchanged.
		Double soundVelocity = settingsSound == null ?
				AbstractPipe.calcSoundVelocity(material, Double.valueOf(pipeDiameter.getDiameterMm())) : settingsSound;
		pipeProperty.setSoundVelocity(soundVelocity);
		return pipeProperty;
	}

	public static Double getSoundVelocity(Context context) {
		String velocity = PrefUtils.readString(context, "sound_velocity");
		// Returning null here instead of a default is what tells buildPipeProfile to compute the
		// velocity.
		if (velocity == null || velocity.isEmpty()) {
			return null;
		}
		return Double.valueOf(velocity);
	}

	public static Double getMaxPathAttenuation(Context context) {
		String attenuation = PrefUtils.readString(context, "max_path_attenuation");
		if (attenuation == null || attenuation.isEmpty()) {
			// Unset or empty gives 110.0. Any other text must parse as a double, or Double.valueOf
			// throws.
			return 110.0;
		}
		return Double.valueOf(attenuation);
	}
}
