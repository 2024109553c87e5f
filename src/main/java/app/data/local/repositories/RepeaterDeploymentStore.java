/*
 * Looks up the repeater deployments of an area at a given time through the repeater deployment DAO
 * of ProjectState's database.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.core.ProjectState;
import app.measurement.logger.ReadOperateRecord;
import app.schedule.source.SourceWithLinks;

import eu.alvavan.common.android.model.db.RepeaterDeployment;

import java.util.Date;
import java.util.List;

/**
 * DAO class for repeater deployments.
 *
 */
public class RepeaterDeploymentStore implements
    SourceWithLinks<ReadOperateRecord<Date, Date>, Date, Date, Date> {

  private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(RepeaterDeploymentStore.class);

  @NonNull
  @Override
  public List<RepeaterDeployment> findRepeaterDeployments(int areaId, Date time) {
    // The DAO query does the filtering by area and date; this method only passes the arguments on.
    return ProjectState.getDatabase().getDb().getRepeaterDeploymentDao()
               .findRepeaterDeploymentsForAreaAndDate(areaId, time);
  }

}
