package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.chart.DataCurve;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Streams samples to the audio out.
 * Use queueSamples() to pass samples; they are resampled and
 * written to an AudioTrack.
 */
public class AudioStreamer implements SampleSource, AudioTrack.OnPlaybackPositionUpdateListener {

    public interface AudioStreamerCallback {
        public void onRepeat(int repeatCount);
        public void onPlaybackStarted();
    }

    protected final Logger logger = LoggerFactory.getLogger(AudioStreamer.class);

    private Resampler resampler;
    private float ratio;
    private AudioTrack audioTrack;
    private int audioTrackBufferSize;
    private int cycleSamples;
    private int totalSamples;
    private byte[] pcmBuffer;
    private int pcmWritePosition;
    private int sampleRate;
    private double cycleLength;
    private int playPosition;
    private int writeCount;
    private int repeatCount;
    private boolean playbackStarted;
    private int writeChunkSize;
    private double repeatFactor;
    private int[] sampleBuffer;
    private int readPosition;
    private int writePosition;
    private float boost;
    private int notifyPeriod;
    private int cycleEnd;
    private AudioStreamerCallback callback;

    /**
     * Default constructor
     */
    public AudioStreamer() {
        // Defaults: cycleLength 2048, 8000 Hz, repeatFactor 5. This gives 12288 input and 40000
        // output samples and a ratio of about 3.906.
        initialize(2048, 8000, 5.0d);
    }

    /**
     * Constructor
     */
    public AudioStreamer(double cycleLength, double repeatFactor) {
        initialize(cycleLength, 8000, repeatFactor);
    }

    /**
     * on cycle repeat
     */
    private void onCycleRepeat() {
        repeatCount++;
        logger.debug("on cycle repeat count : "+repeatCount);
        if (getCallback() != null) {
            getCallback().onRepeat(repeatCount);
        }
    }

    /**
     * Initialize the AudioStreamer
     */
    private void initialize(double cycleLength, int sampleRate, double repeatFactor) {
        this.cycleLength = cycleLength;
        this.sampleRate = sampleRate;
        this.repeatFactor = repeatFactor;
        // cycleSamples is the input capacity and totalSamples the output capacity. For example,
        // (8000, 2) gives 24000 and 16000, a 32000-byte pcmBuffer and ratio 1.
        this.cycleSamples = (int) Math.round(cycleLength * (1 + repeatFactor));
        this.totalSamples = (int) Math.round(sampleRate * repeatFactor);
        this.sampleBuffer = new int[cycleSamples];
        this.pcmBuffer = new byte[totalSamples*2];
        this.readPosition = 0;
        this.writePosition = 0;
        this.pcmWritePosition = 0;
        this.playPosition = 0;
        cycleEnd = Integer.MAX_VALUE;

        ratio = (float) (sampleRate/cycleLength);
        resampler = new Resampler(true, ratio, ratio);

        // audio init
        audioTrackBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize is in bytes and may be a negative error code. The floor of sampleRate/2
        // bytes is 4000 bytes, 2000 samples, at 8000 Hz.
        if(audioTrackBufferSize<sampleRate/2)
            audioTrackBufferSize=sampleRate/2;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioTrackBufferSize,
                AudioTrack.MODE_STREAM);

        // writeChunkSize is in bytes and notifyPeriod in samples. Each write therefore covers
        // exactly notifyPeriod 16-bit samples, e.g. 1000 bytes = 500 samples, matching the
        // notification period in frames.
        writeChunkSize = audioTrackBufferSize/4;
        notifyPeriod = writeChunkSize/2;
        audioTrack.setPositionNotificationPeriod(writeChunkSize/2);
        audioTrack.setPlaybackPositionUpdateListener(this);
        this.writeCount = 0;
        this.playbackStarted = false;
        this.repeatCount = 0;

        logger.info("Streaming Sound initialized." +
                " audioTrackBufferSize: " + audioTrackBufferSize +
                " totalOutputSamplesCount: " + this.totalSamples );
    }

    /**
     * Write PCM to audioTrack
     */
    private synchronized void writeToTrack() {
        // On the first pass a chunk is written only once notifyPeriod new samples exist. When
        // repeating, it replays the stored pcmBuffer. Nothing is written once released.
        if(audioTrack != null && (repeatCount > 0  ||  pcmWritePosition-playPosition >= notifyPeriod)) {
            audioTrack.write(pcmBuffer, playPosition*2, writeChunkSize);
            logger.debug("write audio buffer pos: " + playPosition + " repeatCycle: " + repeatCount);
            playPosition += notifyPeriod;
            // cycleEnd stays Integer.MAX_VALUE until endCycle(), so wrapping happens only after
            // that call.
            if(playPosition >= cycleEnd) {
                logger.info("cycle complete");
                onCycleRepeat();
                playPosition = 0;
            }
            writeCount++;
            // play() starts only on the third write, so the track already holds data.
            if(!playbackStarted && writeCount > 2) {
                logger.info("playback started");
                if(getCallback() != null) getCallback().onPlaybackStarted();
                playbackStarted = true;
                audioTrack.play();
            }
        }
    }

    /**
     * Writes a sample to the PCM output buffer.
     *
     * @param sample
     * @param buffer
     * @param writePosition
     */
    private void writeSample(int sample, byte[] buffer, int writePosition) {
        if (sample > 32767) {
            sample = 32767;
        } else if (sample < -32768) {
            sample = -32768;
        }
        // byte-order is little-endian
        buffer[writePosition] = (byte) (sample & 0xff);
        // Little-endian 16-bit output, e.g. -2 becomes 0xFE, 0xFF.
        buffer[writePosition + 1] = (byte) ((sample & 0xff00) >> 8);
    }

    /**
     * This function is called by the resampler to fill the input
     * buffer.
     *
     * Make sure you supply "count" number of samples in input[].
     */
    @Override
    public void fillInput(float[] input, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            // Scales to -1..1. The resampler must not ask for more than getLength() samples.
            input[i] = ((float) sampleBuffer[readPosition] / 32768.0f);
            readPosition += 1;
        }
    }

    /**
     * This function is called by the resampler to finally write the
     * output samples to the AudioTrack buffer.
     *
     * The resampler gives us floats ranging -1.0..1.0
     * so we convert to 2-byte-16-bit-signed, which is little endian.
     *
     * @param output
     * @param offset
     * @param count
     */
    @Override
    public void readOutput(float[] output, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            if(pcmWritePosition < totalSamples) {
                // Clamped after scaling, e.g. 0.5 with boost 16 gives 262144, which becomes 32767.
                // Output beyond totalSamples is dropped.
                writeSample((int) Math.round(output[i] * 32768.0 * boost), pcmBuffer, pcmWritePosition*2);
                pcmWritePosition++;
            } else {
                break;
            }
        }

        // Each call sends at most one chunk, so up to two chunks drain per readOutput call.
        if(repeatCount == 0) {
            writeToTrack();
        }

        if(repeatCount == 0) {
            writeToTrack();
        }
    }

    /**
     *
     * @return number of remaining samples for resampling
     */
    @Override
    public int getRemaining() {
        // return number of remaining samples for resampling
        return totalSamples - pcmWritePosition;
    }

    /**
     * Return the number of remaining input samples
     */
    @Override
    public int getLength() {
        return writePosition - readPosition;
    }


    public void writeBlock(DataCurve block) {
        if (block == null || block.getLength() == 0) {
            return;
        }
        int[] newSamples = block.toIntArray();
        queueSamples(newSamples, 0, block.getLength());
    }

    public void queueSamples(int[] newSamples, int offset, int count) {
        // Input is ignored while repeating. After release() (repeatCount -1) samples are still
        // resampled, but nothing reaches the track.
        if(repeatCount > 0)
            return;

        // Input beyond cycleSamples is cut off.
        if(writePosition + count > cycleSamples) {
            count = cycleSamples - writePosition;
        }

        if(count <= 0)
            return;
        System.arraycopy(newSamples, offset, sampleBuffer, writePosition, count);
        writePosition += count;
        logger.debug("write audio buffer inputSamplesWritePosition : " + writePosition);

        // Keeps calling the resampler while it returns false and input remains.
        while (!resampler.resample(ratio, this, false)) {
            if (getLength() == 0) {
                break;
            }
        }
    }

    /**
     * @return the callback
     */
    public AudioStreamerCallback getCallback() {
        return callback;
    }

    /**
     * @return the repeatCount
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Counts as a repeat, which stops queueSamples. Later writes loop over the PCM up to the
     * current position.
     */
    public void endCycle() {
        onCycleRepeat();
        this.cycleEnd = playPosition;
        playPosition = 0;
    }

    /**
     * @param boost the boost to set
     */
    public void setBoost(float boost) {
        this.boost = boost;
    }

    /**
     * Sets the callback object.
     * Default: null.
     * @param callback the callback to set
     */
    public void setCallback(AudioStreamerCallback callback) {
        this.callback = callback;
    }

    /**
     * Releases the audio object.
     * It will be neither useable any longer nor reusable.
     */
    public synchronized void release() {
        // -1 makes every repeatCount > 0 and == 0 check fail, so no further track writes happen.
        repeatCount = -1;
        if(audioTrack != null) {
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void onMarkerReached(AudioTrack track) {

    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // In repeat mode, track notifications drive the writes instead of incoming samples.
        if(repeatCount > 0) {
            writeToTrack();
        }
    }
}
