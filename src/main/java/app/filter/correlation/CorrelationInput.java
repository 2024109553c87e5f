/*
 * Carries one sensor's side of a correlation pair: the deployment's id, device serial number and
 * coordinate, plus the sound signal whose timing is used. It also holds an optional pipe index,
 * sensor model and radio type that compatibility checks read. Latitude and longitude come from the
 * stored coordinate.
 */
package app.filter.correlation;

import androidx.annotation.Nullable;

import app.deployment.logger.LoggerDeployment2;
import app.device.type.AlphaModel;
import app.device.type.ScannerModel;
import app.measurement.signal.SoundSignal2;
import geo.model.GeoLocation;
import geo.model.GeoPoint;

public class CorrelationInput<DT> implements GeoLocation
{
	private int deviceId;
	private int serialNo;
	private GeoPoint	coord;
	@Nullable
	private Integer pipeIndex;
	@Nullable
	private AlphaModel sensorInfo;
	@Nullable
	private ScannerModel radioType;

	@Nullable
	private ResultHolder<DT> signal;
	private SoundSignal2<DT> syncData;
	
	public CorrelationInput(LoggerDeployment2<?,?> pipePoint, SoundSignal2<DT> syncData)
	{
		this.syncData = syncData;
		// A null deployment leaves the id and serial number at zero and no coordinate stored.
		if (pipePoint != null)
		{
			this.deviceId = pipePoint.getId();
			this.coord = pipePoint.getCoord();
			this.serialNo = pipePoint.getDevice().getSerialNo();
		}
	}
	
	@Nullable public Integer getPipeIndex() { return pipeIndex; }
	@Nullable public AlphaModel getSensorInfo() { return sensorInfo; }
	public int getDeviceId() { return deviceId; }
	public int getSerialNo2() { return serialNo; }
	public @Nullable ScannerModel getRadioType() { return radioType; }
	@Nullable public ResultHolder<DT> getSignal() {	return signal; }
	public SoundSignal2<DT> getSyncData() { return syncData; }
	
	@Override public double getLat() { return coord.getLat(); }
	@Override public double getLon() { return coord.getLon(); }
	/**
	 * Id of the timing signal, not of the device.
	 */
	public int getSyncId() { return syncData.getId(); }
	
}
