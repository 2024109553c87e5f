/*
 * Implements every LoggerListener callback with an empty body, so a subclass overrides only the
 * events it handles and inherits no-op handling for all the rest.
 */
package app.dravevo;

public class StatusAdapter implements LoggerListener {
    /**
     * Each event-carrying handler ignores its argument and neither stores nor forwards it, so
     * overriding one leaves the others unaffected.
     */
    @Override
    public void onVersion(VersionEvent e) {

    }

    @Override
    public void onChannel(SoundSignalEvent e) {

    }

    @Override
    public void onError(GalnezoEvent e) {

    }

    @Override
    public void onMeasurement(ParameterSetEvent e) {
    }

    @Override
    public void onAlarm(CommunicationWarningEvent e) {
    }

    @Override
    public void onConfig(StatusEvent2 e) {
    }

    @Override
    public void onSequence(TransferEvent e) {
    }

    @Override
    public void onConfigEvent(ConfigEvent e) {
    }

    @Override
    public void onRecord(FrameEvent e) {
    }

    @Override
    public void onSatellite(SearchResultEvent e) {
    }

    @Override
    public void onSettings(RecordEvent e) {
    }

    @Override
    public void onLink(LinkEvent e) {
    }

    @Override
    public void onValues(ValueListEvent e) {
    }

    @Override
    public void onStatus(StatusEvent e) {
    }

    @Override
    public void onTable(StateChangeEvent e) {
    }

    @Override
    public void onSchedule(LevelEvent e) {
    }

    @Override
    public void onLinkInfo(UpdateProgressEvent e) {
    }

    @Override
    public void onSequenceEvent(SequenceEvent e) {
    }

    @Override
    public void onAlpha(AlphaStateEvent e) {
    }

    /**
     * The start, stop, reset, connect and disconnect callbacks take no event and are empty as
     * well; a subclass that needs lifecycle handling must override them itself.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }
}
