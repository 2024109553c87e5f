/*
 * Loads one stored correlation by id and answers display questions about it: the distance from
 * either node, its rounded quality percentage, and the pipe status between its two deployments.
 * Each public getter first refreshes the correlation through the correlation DAO, so values
 * written to the database after construction are seen.
 */
package app.correlation.logic;

import app.core.ProjectState;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.garlaza.CalculationResult;
import app.ui.pipe.NodeKind;

import eu.alvavan.common.android.model.db.Correlation;

import java.util.Date;
import java.util.List;

public class CorrelationDetails {
    private SignalPairCorrelation correlation;
    private org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(CorrelationDetails.class);

    /**
     * A missing id leaves the field null and is only logged; the getters dereference it, so they
     * need an id that was found.
     */
    public CorrelationDetails(int correlationId) {
    	SignalPairCorrelation<Date> sc = ProjectState.getInstance().getMeasurementStore().getCorrelationById(correlationId);
        this.correlation = sc;
        if (this.correlation == null) {
            log.info("correlation==null");
        }

    }
    
    /**
     * LEFT_NODE gives distA, RIGHT_NODE gives distB, and any other kind gives null.
     */
    private Double distanceFor(NodeKind nodeKind) {
    	switch (nodeKind) {
    	case LEFT_NODE: return this.correlation.getDistA();
    	case RIGHT_NODE: return this.correlation.getDistB();
    	default: return null;
    	}
    }

    public Double getDistance(NodeKind nodeKind) {
    	ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation)correlation);
    	return distanceFor(nodeKind);
    }

    public int getQualityPercent() {
    	ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation)correlation);
        return (int)Math.round(correlation.getQuality());
    }

    /**
     * Counts the pipe segments linking the correlation's two deployments: a null or empty list
     * gives NO_PIPE, one segment gives SINGLE_PIPE, and two or more give MIXED_PIPE.
     */
    public CalculationResult getPipeStatus() {
        CalculationResult resultSatus;
        ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation)correlation);
        final List connectedList=ProjectState.getInstance().getDateRange().findSegmentsForDeployments(correlation.getLoggerDeploymentId1(), correlation.getLoggerDeploymentId2());
        if (connectedList != null && connectedList.size() > 0) {

            if (connectedList.size() > 1) {
                resultSatus = CalculationResult.MIXED_PIPE;
                log.info("Resultstatus:   MIXED_PIPE ");
            } else {
                resultSatus = CalculationResult.SINGLE_PIPE;
                log.info("Resultstatus:   SINGLE_PIPE");
            }
        } else {
            resultSatus = CalculationResult.NO_PIPE;
            log.info("No loggerconnection found!");
        }
        return resultSatus;
    }
    
   
}
