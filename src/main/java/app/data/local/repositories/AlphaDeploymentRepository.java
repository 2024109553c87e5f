/*
 * Finds the alpha deployments of an area at a given moment by forwarding to the alpha deployment
 * DAO of the shared project database.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.core.ProjectState;
import app.deployment.device.radio.CommDeployment;
import app.schedule.source.SourceWithTimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.AlphaDeployment;

import java.util.Date;
import java.util.List;

public class AlphaDeploymentRepository implements SourceWithTimeZone<CommDeployment<Date>, Date, Date> {

	private final Logger logger = LoggerFactory.getLogger(AlphaDeploymentRepository.class);

	@NonNull
	@Override
	public List<AlphaDeployment> findAlphaDeployments(int areaId, Date theDateTime) {
		// The DAO's list is returned unchanged, so the NonNull promise depends on that query
		// returning a list.
		return ProjectState.getDatabase().getDb().getAlphaDeploymentDao().
				findAlphaDeploymentsForAreaAndDate(areaId, theDateTime);
	}
}
