/*
 * Decides a leak result for the two sensors chosen in the project settings and reports it to a
 * CalculationListener. If a correlation already exists for their deployments, that correlation is
 * used. Otherwise a CorrelationTask runs, with this object registered as a ProjectListener on the
 * ProjectState singleton. The task's callbacks run in order: onProgress selects the newly created
 * correlation, then onTaskFinished or onStatus unregisters and reports success or failure. The
 * correlation selected in ProjectState is the shared state from which quality is read.
 * restartCorrelation reruns the task for a stored correlation's two deployments and can carry that
 * correlation's comment over to the new one.
 */
package app.correlation.logic;

import android.content.Context;

import app.core.ProjectListener;
import app.core.ProjectState;
import app.correlation.CorrelationTask;
import app.correlation.ProgressReporter;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.Correlation2;
import app.deployment.logger.correlation.CorrelationRecord;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.model.Identifiable;
import app.garlaza.CalculationResult;
import geo.model.GeoPoint;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.util.Date;
import java.util.List;

public class CorrelationCalculator implements ProjectListener {
	/**
	 * Meta info found by restartCorrelation, whose comment is copied onto the correlation created
	 * next; saveMetaInfo and onStatus reset it to null.
	 */
	private CorrelationRecord pendingMetaInfo;
    private Context context;
	private org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(CorrelationCalculator.class);
	private CalculationListener listener;
	
	public interface CalculationListener {
		void onQualityReported(CalculationResult status, int quality);
		void onCalculationFailed(CalculationResult status, String msg);
	}
	
	public CorrelationCalculator(final Context context, final CalculationListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	private void registerCallbacks() {
		ProjectState.getInstance().addListener(this);
	}
	
	/**
	 * Maps quality to a result: 70 and above gives LEAK_FOUND, 30 to 69 gives
	 * INSUFFICIENT_QUALITY, and below 30 gives NO_LEAK_FOUND. For example, 45 gives
	 * INSUFFICIENT_QUALITY, and the 0 returned when nothing is selected gives NO_LEAK_FOUND.
	 */
	private CalculationResult toResultStatus(final int correlationQuality) {
		return correlationQuality >= 70 ? 
				CalculationResult.LEAK_FOUND : correlationQuality < 70
				&& correlationQuality >= 30 ? 
						CalculationResult.INSUFFICIENT_QUALITY : CalculationResult.NO_LEAK_FOUND;
	}
	
	private void reportQuality() {
		final int quality = getSelectedQuality();
		CalculationResult status = toResultStatus(quality);
		listener.onQualityReported(status, quality);
	}
	
	/**
	 * Rounds to the nearest integer before the thresholds apply, so a quality of 69.5 becomes 70
	 * and counts as LEAK_FOUND.
	 */
	private int getSelectedQuality() {
        final Correlation2 corr = ProjectState.getInstance().getSelectedCorrelation();
		return corr != null ? (int)Math.round(corr.getQuality()) : 0;
	}

	/**
	 * Needs a non-null pendingMetaInfo, which onProgress checks first; clearing it afterwards
	 * keeps the comment from being copied onto a second correlation.
	 */
	private void saveMetaInfo(int correlationId) {
		SignalPairCorrelation<Date> corr = ProjectState.getInstance().getMeasurementStore().getCorrelationById(correlationId);
		new CorrelationRepository().createMetaInfo(corr, pendingMetaInfo.getComment());
		pendingMetaInfo = null;
	}
	
	private void unregisterCallbacks() {
		ProjectState.getInstance().removeListener(this);
	}
	
	/**
	 * reportQuality and onStatus call the listener, so release belongs after any running
	 * calculation has reported.
	 */
	public void release() {
		this.context = null;
		this.listener = null;
	}
	
	public SignalPairCorrelation getSelectedCorrelation() {
		SignalPairCorrelation<Date> correlation = ProjectState.getInstance().getSelectedCorrelation();
		if (correlation != null) {
			log.info("selected correlation id "+ correlation.getId());
			return correlation;
		}
		log.warn("No correlation selected ");
		return null;
	}
	
	public GeoPoint getSelectedCoord(){
		final Correlation2 corr = ProjectState.getInstance().getSelectedCorrelation();
        if (corr != null) {
			log.info("selectedCorrCoord: " + corr.getCoord().getLat() + "," + corr.getCoord().getLon());
			return corr.getCoord();
		}else{
			log.warn("selectedCorrCoord: selectedCorrelationId object is null ");
		}
		return null;
	}
	
	/**
	 * Does nothing when the id is null or names no stored correlation; otherwise it recalculates
	 * from the correlation's two logger deployment ids.
	 */
	public void restartCorrelation(Integer selectedCorrelationId){
		log.info("startCorrelation Re-Calculation");
		if(selectedCorrelationId != null){
			SignalPairCorrelation<Date> correlation = ProjectState.getInstance().getMeasurementStore().getCorrelationById(selectedCorrelationId);
			if(correlation != null){                
				// Only in the EASYSCAN app is the old comment looked up, so that onProgress can
				// attach it to the recalculated correlation.
				if(CommonAndroidUtil.isApp(context,CommonAndroidUtil.App.EASYSCAN)){
					CorrelationRecord meta = new CorrelationRepository().findMetaInfoByCorrelationId(correlation.getId());
					if (meta != null) {
						log.info("Found correlation meta info for correlation id : " + meta.getCorrelationId());
						pendingMetaInfo = meta;
					}
				}

				// Registration comes before execute so that none of the task's callbacks arrive
				// while this object is not listening.
				this.registerCallbacks();
				CorrelationTask task = new CorrelationTask(ProjectState.getInstance().getProjectId(), context);
				// Measurements are skipped in every app except ZONESCAN_SMART.
				task.setSkipMeasurements(!CommonAndroidUtil.isApp(context,CommonAndroidUtil.App.ZONESCAN_SMART));
				task.execute(new Integer[]{correlation.getLoggerDeploymentId1(), correlation.getLoggerDeploymentId2() });
			}
		}					
	}
	
	/**
	 * The settings "redSensor" and "blueSensor" hold sensor serial numbers, which are resolved to
	 * the current deployments of this project. An existing correlation is reported at once with no
	 * listener registered; otherwise the task computes a new one.
	 */
	public void startCalculation() {
		log.info("startCorrelation Calculation");
		ProjectState projectState = ProjectState.getInstance();

		final Integer redId = (Integer)projectState.getSetting("redSensor");
		final Integer blueId = (Integer)projectState.getSetting("blueSensor");

		Identifiable redDeployment = (LoggerDeployment2)projectState.getCorrelationStore().findCurrentDeploymentForProjectAndSerialNo(projectState.getProjectId(), redId);
		Identifiable blueDeployment = (LoggerDeployment2)projectState.getCorrelationStore().findCurrentDeploymentForProjectAndSerialNo(projectState.getProjectId(), blueId);
		
		List<? extends SignalPairCorrelation<Date>> correlations = projectState.
				getMeasurementStore().findCorrelationsForDeployments(redDeployment.getId(), blueDeployment.getId());
		if (!correlations.isEmpty()) {
			log.info("Calculation is not performed."
					+ "Correlation exists between deployments ids "
					+ redDeployment.getId() + " and " + blueDeployment.getId());
			// When several correlations exist, the first in the returned list is the one reported.
			ProjectState.getInstance().selectCorrelation(correlations.get(0));
			
			this.reportQuality();
		} else {
			this.registerCallbacks();
			// Clearing the selection means the quality reported later comes from the correlation
			// that onProgress selects, not from one selected earlier.
			ProjectState.getInstance().selectCorrelation(null);
			CorrelationTask task = new CorrelationTask(projectState.getProjectId(), context);
			task.setSkipMeasurements(!CommonAndroidUtil.isApp(context,CommonAndroidUtil.App.ZONESCAN_SMART));
			task.setReporter(new ProgressReporter.NullProgressReporter());
			task.execute(new Integer[]{redDeployment.getId(), blueDeployment.getId() });
		}
	}
	
	/* ProjectListener callbacks */

	@Override
	public void onScore(final int id, final int score, Double qualityFactor) {
	}

	/**
	 * Success path: the correlation selected in onProgress supplies the reported quality; if none
	 * was selected, quality 0 is reported as NO_LEAK_FOUND.
	 */
	@Override
	public void onTaskFinished(int updatedAt) {
		final Identifiable corr = ProjectState.getInstance().getSelectedCorrelation();
		if (corr != null)
			log.info("Calc success - new correlation id:" + corr.getId());

		this.unregisterCallbacks();
		this.reportQuality();
	}

	/**
	 * Treated as the failure path: the pending comment is dropped, listening stops and the
	 * listener receives CALCULATION_FAILED with the task's message.
	 */
	@Override
	public void onStatus(int updatedAt, final String msg) {
		log.info("Calc failed " + msg);
		pendingMetaInfo = null;
		this.unregisterCallbacks();
		CalculationResult status = CalculationResult.CALCULATION_FAILED;
		this.listener.onCalculationFailed(status, msg);
	}

	/**
	 * The second argument carries the id of the correlation just created. It is loaded, made the
	 * selected correlation and, when a restart left meta info pending, given that comment.
	 */
	@Override
	public void onProgress(int arg0, int correlationId) {
		log.info("New correlation created with id:" + correlationId);
		SignalPairCorrelation<Date> createdCorrelation = ProjectState.getInstance().getMeasurementStore().getCorrelationById(correlationId);
		ProjectState.getInstance().selectCorrelation(createdCorrelation);

		if(pendingMetaInfo != null) {
			this.saveMetaInfo(correlationId);
		}
	}
}
