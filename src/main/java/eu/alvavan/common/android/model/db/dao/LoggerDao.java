package eu.alvavan.common.android.model.db.dao;

import app.device.type.ScannerModel;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.Logger;

import java.util.List;

/**
 * Dao interface definition for {@link Logger}
 */
public interface LoggerDao extends Dao<Logger, Integer> {

    /**
     * Finds the serial numbers of the loggers used in the given logger deployments
     * 
     * @param ids The IDs of the logger deployments
     * @return A list of logger serial numbers
     */
    List<Integer> findLoggerSerialNosForDeploymentIds(List<Integer> ids);
    
    /**
     * Finds the logger for the given serial number
     * 
     * @param serialNo The serial number
     * @return A Logger instance
     */
    Logger findLoggerForSerialNo(int serialNo);

    /**
     * Find all loggers with a specific hardware revision
     * @param hardwareType specifies the logger hardware type, see {@link ScannerModel}
     * @return list of loggers matching the provided hardware type
     */
    List<Logger> findLoggersForLoggerType(ScannerModel hardwareType);

    /**
     * Find all loggers linked to the given device set
     * @param deviceSetId specifies the device set ID
     * @return list of loggers linked to the given device set
     */
    List<Logger> findLoggersForDeviceSet(String deviceSetId);

    /**
     * Finds all loggers with a hardware type that differs from the provided hw type
     * @param hardwareType specifies the logger hardware type that should not be included, see {@link ScannerModel}
     * @return list of loggers with different hardware types
     */
    List<Logger> findLoggersWithUnMatchingLoggerType(ScannerModel hardwareType);
}
