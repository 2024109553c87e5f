/*
 * Delivers one received frame to onRecord listeners: its frame number, how many frames remain, and
 * the sound samples, which may be null.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class FrameEvent extends EventObject {

    private int[] soundData;
    private int frameNo;
    private int remainingFrames;

    public FrameEvent(Object source, int frameNo, int remainingFrames, int[] soundData) {
        super(source);
        this.soundData = soundData;
        this.frameNo = frameNo;
        this.remainingFrames = remainingFrames;
    }

    public int getFrameNo() {
        return frameNo;
    }

    public int getRemainingFrames() {
        return remainingFrames;
    }

    public int[] getSoundData() {
        return soundData;
    }

    @Override
    public String toString() {
        String text = "frameNo= " + frameNo + " remainingFrames=" + remainingFrames;
        // The size is appended only when a sample array is present, giving for example "frameNo= 2
        // remainingFrames=5 soundData size=128".
        if (soundData != null) {
            text += " soundData size=" + soundData.length;
        }
        return text;
    }
}
