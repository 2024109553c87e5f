package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.deployment.device.DeviceDeployment;
import app.deployment.device.Picture;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Image of a logger deployment. The unique foreign key allows at most one picture per deployment,
 * and deleting the deployment deletes the picture.
 */
public class LoggerPicture implements Picture {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references loggerDeployment(id) on delete cascade", foreign = true, unique = true)
	private LoggerDeployment loggerDeployment;
	@DatabaseField(canBeNull = false)
	private String mimeType;
	@DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
	private byte[] imageData;

	public LoggerPicture() {
	}

	/**
	 * Leaves mimeType null, so it must be set before insert because that column cannot be null.
	 */
	public LoggerPicture(byte[] imageData) {
		setImageData(imageData);
	}

	public DeviceDeployment<?, ?> getDeployment() {
		return loggerDeployment;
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
	 * Throws ClassCastException unless the deployment is a LoggerDeployment.
	 */
	public void setDeployment(@NonNull DeviceDeployment<?, ?> deployment) {
		this.loggerDeployment = (LoggerDeployment) deployment;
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
