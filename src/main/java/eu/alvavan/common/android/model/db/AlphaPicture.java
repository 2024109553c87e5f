/*
 * Holds one image as raw bytes plus its MIME type for an AlphaDeployment. The foreign key is
 * unique and cascades on delete, so a deployment has at most one picture and loses it when the
 * deployment is removed.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.deployment.device.DeviceDeployment;
import app.deployment.device.Picture;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class AlphaPicture implements Picture {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references alphaDeployment(id) on delete cascade", foreign = true, unique = true)
	private AlphaDeployment alphaDeployment;
	@DatabaseField(canBeNull = false)
	private String mimeType;
	@DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
	private byte[] imageData;

	public AlphaPicture() {
	}

	/**
	 * Sets only the image bytes; mimeType and the deployment reject null in the database, so both
	 * still need setting before the row is stored.
	 */
	public AlphaPicture(byte[] imageData) {
		setImageData(imageData);
	}

	public DeviceDeployment<?, ?> getDeployment() {
		return alphaDeployment;
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public byte[] getImageData() {
		return imageData;
	}

	public String getMimeType() {
		return mimeType;
	}
	
	/**
	 * Any deployment that is not an AlphaDeployment fails the cast with ClassCastException.
	 */
	public void setDeployment(@NonNull DeviceDeployment<?, ?> deployment) {
		this.alphaDeployment = (AlphaDeployment) deployment;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
