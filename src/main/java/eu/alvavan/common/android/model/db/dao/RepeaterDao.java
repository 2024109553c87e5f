package eu.alvavan.common.android.model.db.dao;

import app.device.type.LegacyScanner;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.Repeater;

import java.util.List;

/**
 * Data access object for {@link Repeater}s.
 */
public interface RepeaterDao extends Dao<Repeater, Integer> {

	/**
	 * Find a repeater by its serial number.
	 * 
	 * @param serialNo
	 *            The serial number of the repeater to find.
	 * 
	 * @return The repeater with the given serial number.
	 */
	Repeater findRepeaterForSerialNo(int serialNo);

	/**
	 * Find all repeaters for the given repeater type.
	 * 
	 * @param repeaterType
	 *            The repeater type.
	 * 
	 * @return A {@link List} of {@link Repeater}s.
	 */
	List<Repeater> findRepeatersForRepeaterType(LegacyScanner repeaterType);

	/**
	 * Find the serial numbers of the repeaters of the given repeater
	 * deployments.
	 * 
	 * @param deploymentIds
	 *            The list of RepeaterDeployment IDs.
	 * @return List of serial numbers of repeaters.
	 */
	List<Integer> findRepeaterSerialNosForDeploymentIds(List<Integer> deploymentIds);

}
