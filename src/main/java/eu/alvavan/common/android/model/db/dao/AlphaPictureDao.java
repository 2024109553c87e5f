/*
 * Adds to ORMLite's Integer-keyed Dao a lookup of one AlphaPicture by alpha deployment id.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.AlphaPicture;

public interface AlphaPictureDao extends Dao<AlphaPicture, Integer> {

    AlphaPicture findAlphaPictureForDeployment(int alphaDeploymentId);

}
