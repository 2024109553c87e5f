/*
 * ORMLite DAO contract for DeviceSet entities with Integer ids, adding a lookup and a deletion
 * that both take a set name.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.DeviceSet;

public interface DeviceSetDao extends Dao<DeviceSet, Integer> {
    DeviceSet findDeviceSetForName(String deviceSetName);

    void deleteDeviceSetForName(String deviceSetName);
}
