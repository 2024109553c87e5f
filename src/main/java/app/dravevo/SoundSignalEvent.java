/*
 * Wraps a sound sample array so fireSoundSignal can deliver it to onChannel.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class SoundSignalEvent extends EventObject {

    private int[] soundData;

    public SoundSignalEvent(Object source, int[] soundData) {
        super(source);
        this.soundData = soundData;
    }

}
