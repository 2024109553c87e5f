/*
 * Holds one frame block's header values in final fields; the data array is stored by reference, so
 * its contents can still change after construction.
 */
package app.dravevo;

public class FrameHeader {
    public final int frameNo;
    public final int blockNo;
    public final int remaining;
    public final int length;
    public final int[] data;
    public final boolean complete;

    public FrameHeader(int frameNo, int blockNo, int remaining, int length, int[] data, boolean complete) {
        this.frameNo = frameNo;
        this.blockNo = blockNo;
        this.remaining = remaining;
        this.length = length;
        this.data = data;
        this.complete = complete;
    }
}
