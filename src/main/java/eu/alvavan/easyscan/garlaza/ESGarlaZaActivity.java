/*
 * Specializes the inherited pipe-route screen in two ways: where the user goes on exit, and which
 * sensor marker each end node shows. There are two exit paths: the "leave_garlaza" secondary
 * button, and a quality report that arrives while the inherited leaving flag is set. Both open
 * ResultActivity with the correlation id, the optional name and firstOpen=true, then finish this
 * screen. Each end node's marker comes from the color of the logger tied to the matching
 * deployment of the model's correlation. A red logger gives the red sensor, and any other color
 * gives the blue one.
 */
package eu.alvavan.easyscan.garlaza;

import android.content.Intent;

import app.core.ProjectState;
import app.device.type.Color2;
import app.mapsupport.MapFileUtil;
import app.mapsupport.OverlayType;
import app.garlaza.CalculationResult;
import app.garlaza.GarlaZaActivity;
import app.ui.pipe.NodeKind;

import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.result.ResultActivity;

public class ESGarlaZaActivity extends GarlaZaActivity {

    /**
     * Prefers the id of the correlation selected in pipeHelper over the inherited correlationId
     * and writes it back, so the extra matches the current selection. finish() takes this screen
     * off the back stack, so going back from the results does not return here.
     */
    private void openResultActivity() {
        Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
        if (pipeHelper.getSelectedCorrelation() != null)
            correlationId = pipeHelper.getSelectedCorrelation().getId();
        intent.putExtra("correlationId", correlationId);
        if (correlationName != null)
            intent.putExtra("correlationName", correlationName);
        intent.putExtra("firstOpen", true);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    @Override
    public void onSecondaryClick(String dialogTag) {
        // The superclass handles every click first; only the leave tag adds navigation here.
        super.onSecondaryClick(dialogTag);
        switch (dialogTag) {
            case "leave_garlaza":
                openResultActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onQualityReported(CalculationResult pipeStatus, int reportedQualityPercentage) {
        // When leaving is unset, the report only confirms the save with a toast and the screen
        // stays open.
        if (leaving) {
            openResultActivity();
        } else {
            showToast(getResources().getString(R.string.Pipe_Data_Saved));
        }
    }

    /**
     * Two lookups: the correlation store maps the deployment id to a logger serial, then the range
     * store maps the serial to a logger. Returns null if either step finds nothing.
     */
    private OverlayType findSensorForDeployment(int deploymentId) {
        Logger logger = null;
        Integer loggerID = ProjectState.getInstance().getCorrelationStore().getLoggerSerialNoForDeployment(deploymentId);
        if (loggerID != null) {
            logger = (Logger) ProjectState.getInstance().getRangeStore().findLoggerBySerialNo(loggerID);
            if (logger != null) {
                return (logger.getDeviceColor() == Color2.RED) ? OverlayType.RED_SENSOR : OverlayType.BLUE_SENSOR;
            }
        }
        return null;
    }

    @Override
    protected OverlayType getNodeType(NodeKind nodeKindId) {
        // The left node uses the correlation's first deployment and the right node its second; any
        // other kind has no sensor.
        switch (nodeKindId) {
            case LEFT_NODE:
                return findSensorForDeployment(pipeModel.getCorrelation().getLoggerDeploymentId1());
            case RIGHT_NODE:
                return findSensorForDeployment(pipeModel.getCorrelation().getLoggerDeploymentId2());
            default:
                return null;
        }
    }

    @Override
    protected int getNodeIconId(NodeKind nodeKindId) {
        switch (nodeKindId) {
            case LEFT_NODE:
                // Same sensor lookup as getNodeType, turned into a color value by MapFileUtil; any
                // other kind returns 0.
                return MapFileUtil.getTypeColor(findSensorForDeployment(pipeModel.getCorrelation().getLoggerDeploymentId1()));
            case RIGHT_NODE:
                return MapFileUtil.getTypeColor(findSensorForDeployment(pipeModel.getCorrelation().getLoggerDeploymentId2()));
            default:
                return 0;
        }
    }
}
