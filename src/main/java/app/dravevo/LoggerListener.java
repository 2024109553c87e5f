/*
 * Listener contract for logger communication: each callback receives one kind of event, while the
 * no-argument callbacks onStart, onStop, onReset, onConnect and onDisconnect mark lifecycle
 * points. An implementer must supply every method, since none has a default body.
 */
package app.dravevo;

import java.util.EventListener;

public interface LoggerListener extends EventListener {

	public abstract void onMeasurement(ParameterSetEvent e);

	public abstract void onAlarm(CommunicationWarningEvent e);

	public abstract void onStart();

	public abstract void onConfig(StatusEvent2 evt);

	public abstract void onStop();

	public abstract void onSequence(TransferEvent e);

	public abstract void onConfigEvent(ConfigEvent evt);

	public abstract void onRecord(FrameEvent evt);

	public abstract void onReset();

	public abstract void onSatellite(SearchResultEvent evt);

	public abstract void onSettings(RecordEvent evt);

	public abstract void onLink(LinkEvent evt);

	public abstract void onConnect();

	public abstract void onValues(ValueListEvent evt);

	public abstract void onDisconnect();

	public abstract void onStatus(StatusEvent evt);

	public abstract void onError(GalnezoEvent e);

	public abstract void onTable(StateChangeEvent evt);

	public abstract void onSchedule(LevelEvent evt);

	public abstract void onVersion(VersionEvent evt);

	public abstract void onLinkInfo(UpdateProgressEvent evt);

	public abstract void onSequenceEvent(SequenceEvent evt);

	public abstract void onChannel(SoundSignalEvent mSignalEvent);

	/**
	 * The AlphaState inside may hold alpha number 0 when the device did not acknowledge.
	 */
	public abstract void onAlpha(AlphaStateEvent evt);

}
