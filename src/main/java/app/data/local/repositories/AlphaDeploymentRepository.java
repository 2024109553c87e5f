package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.core.ProjectState;
import app.deployment.device.radio.CommDeployment;
import app.schedule.source.SourceWithTimeZone;

import d.b.c_2;
import d.b.d_2;

import eu.alvavan.common.android.model.db.AlphaDeployment;

import java.util.Date;
import java.util.List;

public class AlphaDeploymentRepository implements SourceWithTimeZone<CommDeployment<Date>, Date, Date> {

	private final c_2 logger = d_2.i(AlphaDeploymentRepository.class);

	/**
	 * Each call goes straight to the DAO of the current project database. Nothing is cached here,
	 * so repeated calls query again.
	 */
	@NonNull
	@Override
	public List<AlphaDeployment> findAlphaDeployments(int areaId, Date theDateTime) {
		return ProjectState.getDatabase().getDb().getAlphaDeploymentDao().
				findAlphaDeploymentsForAreaAndDate(areaId, theDateTime);
	}
}
