/*
 * Replays a stored measurement's sound by loading its first signal block, cutting it into
 * 96-sample blocks and queuing them into a new AudioStreamer on each pass. run() makes one pass,
 * or keeps going when loop is set, until stop() is called from another thread. Both sides take
 * playerLock, so no player is created after stop() has released the current one.
 */
package app.audio;

import androidx.annotation.Nullable;

import app.core.ProjectState;
import app.measurement.signal.Measurement2;
import app.measurement.signal.SoundSignal2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;
import java.util.Date;

public class SoundReplayer implements Runnable {
    protected final Logger logger = LoggerFactory.getLogger(SoundReplayer.class);

    private int measurementId;    // measurement id
    private AudioStreamer player;    // plays incoming sounds
    private volatile boolean stopRequested = false;
    private final Object playerLock = new Object();
    /**
     * Fixed gain for signal types that get no computed boost.
     */
    private float boostValue = 16f;

    /** Receives notifications about start and stop of replay execution.*/
    private final ReplayCallback callback;
    private final boolean loop;


    /**
     *
     * @param measurementId id of measurement which sound signal is played
     * @param callback optional callback - may be null
     * @param loop repeat replay until it's being paused/stopped
     */
    public SoundReplayer(int measurementId, @Nullable ReplayCallback callback, boolean loop) {
        this.measurementId = measurementId;
        this.callback = callback;
        this.loop = loop;
    }

    /**
     * Tracks each peak over samples 100 to 4099, moving it halfway toward every new extreme in
     * integer steps: 0 then 1000 gives 500, and a second 1000 gives 750. The larger of the two
     * peaks is scaled to 20000, so a peak of 5000 gives a boost of 4.
     */
    private float computeBoost(int[] v) {
        int ll = v.length;
        if(ll >= 4100) ll = 4100;
        int min = 0, max = 0;
        for(int ii=100;ii < ll;ii++) {
            if(v[ii] > max)   max += (v[ii]-max)/2;
            if(v[ii] < min)   min += (v[ii]-min)/2;
        }
        if(min < 0) min *= -1;
        if(max < 0) max *= -1;
        int y = max >= min ? max : min;
        // scale the larger peak to 20000
        return 20000f / y;
    }

    /**
     * Arrays.copyOfRange pads with zeros past the end, so the last block is full size: 200 samples
     * give 3 blocks, the last holding 8 samples and 88 zeros.
     */
    private int[][] splitIntoBlocks(int[] soundSignal, int samplesPerBlock) {
        final int numOfBlocks = (int) Math.ceil(soundSignal.length / ((double) samplesPerBlock));
        int[][] blocks = new int[numOfBlocks][samplesPerBlock];
        int start = 0;
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = Arrays.copyOfRange(soundSignal, start, start + samplesPerBlock);
            start += samplesPerBlock;
        }
        return blocks;
    }

    /** Stops audio player if currently playing. */
    public void stop() {
        synchronized (playerLock) {
            // The flag is set under the lock, so run() cannot create a player after this release.
            stopRequested = true;
            if(player != null) {
                player.release();
            }
        }
    }

    @Override
    public void run() {
        // get measurement info
        Measurement2<Date, Date> measurement = ProjectState.getInstance().getSoundStore().getMeasurementById(measurementId);
        if (measurement == null) {
            logger.error("id not found {}", measurementId);
            return;
        }
        if (measurement.getSoundSignal() == null) {
            logger.info("measurement id {} has no sound signal", measurementId);
            return;
        }

        // get & prepare sound data
        final SoundSignal2<Date> signal = ProjectState.getInstance().getSoundStore().getSoundSignalById(measurement.getSoundSignal().getId());
        if (signal == null) {
            logger.error("id not found {}", measurementId);
            return;
        }
        // Only the first signal block is replayed.
        final int[] data = signal.getSignalBlocks()[0].getSignalData();

        final int[][] samplesInBlock = splitIntoBlocks(data, 96);

        logger.info("sound replay started for measurement id " + measurementId + " with boost value at " + boostValue);
        int replayCount = 0;
        while( !stopRequested  &&
                (loop || replayCount==0)
        ) {
            // Prepare PCM (16bit)
            int lengthInSeconds = (int) (data.length / signal.getSamplingRate());
            synchronized (playerLock) {
                if (stopRequested) break;
                if (player != null) player.release();
                player = new AudioStreamer(signal.getSamplingRate(), lengthInSeconds);
            }

            // boost sound in case necessary
            switch (signal.getSoundSignalType()) {
                // These two types get a boost computed from the data; every other type uses
                // boostValue.
                case PCM_24BIT:
                case ADPCM_6BIT:
                    player.setBoost(computeBoost(data));
                    break;
                case HIGH_COMPR:
                    player.setBoost(boostValue);
                    break;
                default:
                    player.setBoost(boostValue);
                    break;
            }

            // notify on playback start
            if(callback != null) callback.onStart();

            // play samples
            for (int[] samples : samplesInBlock) {
                // A pass ends once every block is queued; with loop set, the next pass then
                // releases this player.
                player.queueSamples(samples, 0, samples.length);
            }
            replayCount++;
        }
        logger.info("sound replay stopped");
        // The early returns above call neither onStart nor onStop.
        if(callback != null) callback.onStop();
    }

    /**
     * Interface definition for callback to be invoked when start or stop of replay is executed.
     */
    public interface ReplayCallback {
        void onStart();
        void onStop();
    }

}
