package app.dravevo;

/**
 * All callbacks do nothing, so subclasses override only the ones they use.
 */
public class StatusAdapter implements LoggerListener {
    @Override
    public void onVersion(VersionEvent e) {

    }

    @Override
    public void onChannel(SoundSignalEvent e) {

    }

    @Override
    public void onError(GalnezoEvent e) {

    }
}
