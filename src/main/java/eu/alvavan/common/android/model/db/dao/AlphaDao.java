/*
 * Declares queries on Alpha records keyed by Integer ids: one lookup by serial number, and lists
 * by model or deployment ids.
 */
package eu.alvavan.common.android.model.db.dao;

import app.device.type.AlphaModel;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.Alpha;

import java.util.List;

public interface AlphaDao extends Dao<Alpha, Integer>
{
    Alpha findAlphaForSerialNo(int serialNumber);
    List<Alpha> findAlphasForAlphaType(AlphaModel alphaType);
    List<Integer> findAlphaSerialNosForDeploymentIds(List<Integer> deploymentIds);
}
