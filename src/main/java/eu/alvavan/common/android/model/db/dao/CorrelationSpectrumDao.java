/*
 * ORMLite DAO contract for CorrelationSpectrum entities with Integer ids, adding a single-result
 * lookup by correlation id.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.CorrelationSpectrum;

public interface CorrelationSpectrumDao extends Dao<CorrelationSpectrum, Integer> {
    CorrelationSpectrum findCorrelationSpectrumForCorrelation(int correlationId);
}
