/*
 * Cuts each channel of a sound signal into 1024-sample windows overlapping by 512 samples, shifts
 * them by a per-channel time offset, and transforms them two at a time against a reference curve
 * into complex spectra kept per channel. process works in order: it prepares the samples, computes
 * offsets and block indices, then extracts and transforms the windows; average then folds every
 * stored spectrum into one mean magnitude curve. The getters return null until process has run.
 * Each intermediate stage goes to the callback, tagged with the channel given to setCallback.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.AxisType;
import app.chart.ArrayDataCurve;
import app.chart.ComplexCurve;
import app.chart.ComplexCurveImpl;
import app.chart.DataCurve;
import app.convert.ArrayConverter;
import c.a.a.h.errors.DetailedException;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignal2;
import app.stats.ArrayStats;
import app.stats.SpectrumUtils;
import melbetix.soundsignal.SoundSignalType;

public class SignalBlockBuilder {
    private ComplexCurveImpl[][] blocks;

    private double[] offsets;
    private int[] blockIndices;

    @NonNull
    private final DataCurve reference;

    /**
     * Only a tag passed as the first argument of every callback; it selects no data.
     */
    private int channel;

    @Nullable
    private final CorrelationTask.SampleTransform decoder;

    @NonNull
    private CorrelationCallback callback = CorrelationCallback.NO_OP;

    public SignalBlockBuilder(@NonNull DataCurve reference, @Nullable CorrelationTask.SampleTransform decoder) {
        this.reference = reference;
        this.decoder = decoder;
    }

    @NonNull
    private DataCurve extractBlock(int startApproxShift,
                                   double[] sound, int blockIndex, int blockOffset, double toneDelta) {
        double[] block = new double[1024];
        // Window blockIndex starts at sample blockIndex*512 + blockOffset*512 - startApproxShift;
        // e.g. a shift of 1300 with blockOffset 2 gives a margin of 276, so window 0 starts at
        // -276 and its first 276 values are zero padding.
        int startMargin = startApproxShift - blockOffset * 512;

        int startIndex = blockIndex * 512 - startMargin;

        for(int i=0;i<1024; i++) {
            if (startIndex<0 || startIndex>= sound.length) {
                block[i] = 0.0f;
            }
            else {
                block[i] = sound[startIndex];
            }
            startIndex++;
        }



        // Offset is (blockOffset + blockIndex) * 512, e.g. 1024 for window 0 in the example above.
        return new ArrayDataCurve(block, (blockOffset + blockIndex) * 512, toneDelta);
    }

    private void pushFilterRows(int channel, int blockIndex, double[][] rows) {
        callback.onFilterRows(this.channel, channel, blockIndex, rows);
    }

    private void pushCoefficients(int channel, int blockIndex, double[][] coefficients) {
        callback.onCoefficients(this.channel, channel, blockIndex, coefficients);
    }

    private static void removeMean(int[] data) {
        // The mean is truncated by the int cast and subtracted in place, so the caller's block
        // array is changed.
        int mean = (int) ArrayStats.meanInts(data, 0, data.length);
        for (int i = 0; i < data.length; i++) {
            data[i] -= mean;
        }
    }

    public DataCurve average()
    {
        // Returns null when process has not run or the first channel has no blocks.
        if (blocks == null || blocks.length == 0 || blocks[0].length == 0) {
            return null;
        }

        // Only the first half of each spectrum is kept, e.g. 512 of 1024 bins; offset and spacing
        // come from the first block.
        int toneCount = blocks[0][0].getLength() / 2;
        DataCurve result = new ArrayDataCurve(new double[toneCount],
                blocks[0][0].getOffset(), blocks[0][0].getDelta());

        int counter = 0;

        for (int delayTime = 0; delayTime < blocks.length; delayTime++) {
            for (int blocksize = 0; blocksize < blocks[delayTime].length; blocksize++) {
                result.add(blocks[delayTime][blocksize].resized(0, toneCount, 0).magnitude());
                counter++;
            }
        }

        // Divides by the block count over all channels, e.g. 3 channels of 5 blocks give 1/15.
        result.scale(1.0 / counter);
        return result;
    }

    public <DT> void process(SoundSignal2<DT> signal2, boolean calculateDelay, double[] overrideOffsets,
                             double[] passedSound, int[][] passedSoundBlocks, AxisType<?, DT, ?> source) throws DetailedException
    {
        double sampleDelta = 1.0 / signal2.getSamplingRate();

        // Explicit blocks, when given, replace the signal's own data and also suppress the offset
        // computation below.
        int[][] soundBlocks = passedSoundBlocks != null ? passedSoundBlocks : signal2.getSignalBlockData();

        blocks = new ComplexCurveImpl[soundBlocks.length][];
        offsets = new double[soundBlocks.length];
        blockIndices = new int[soundBlocks.length];

        SignalBlock<DT>[] signalBlocks = signal2.getSignalBlocksNonNull();
        SoundSignalType soundSignalType = signal2.getSoundSignalType();
        // Scale limits from the bit depth: 16 bits give 32768 and 32767, so -32768 maps to -1 and
        // 32767 to 1.
        double maxValue = 1 << (soundSignalType.getBitDepth() - 1);
        double posValue = maxValue - 1;

        callback.onReference(reference);

        for (int channel = 0; channel < soundBlocks.length; channel++) {

            double[] sound;
            if (passedSound == null) {
                int[] soundBlock = soundBlocks[channel];

                // HIGH_COMPR signals are neither mean-corrected nor scaled
                boolean consumeSoundBlock = soundSignalType != SoundSignalType.HIGH_COMPR;
                if (consumeSoundBlock) {
                    removeMean(soundBlock);
                    callback.onRawBlock(this.channel, channel, soundBlock);
                }

                // The optional decoder runs after mean removal and before scaling.
                if (decoder != null) {
                    soundBlock = decoder.transform(soundBlock, signal2.getSamplingRate());
                    callback.onDecodedBlock(this.channel, channel, soundBlock);
                }
                sound = ArrayConverter.intsToDoubles(soundBlock);

                if (consumeSoundBlock) {
                    double val;
                    for (int i = 0; i < sound.length; i++) {
                        val = sound[i];
                        // all data are signed
                        sound[i] = val < 0 ? val / maxValue : val / posValue;
                    }
                    callback.onScaledBlock(this.channel, channel, sound);
                }
            }
            else {
                // A passed sound array is used for every channel as is, without mean removal,
                // decoding or scaling.
                sound = passedSound;
            }

            if (sound == null || sound.length < 1024) {
                throw new DetailedException("sound signal too short", "sound signal too short");
            }

            // When either passed array is given, offsets stay 0 from the new array and
            // overrideOffsets is ignored.
            if (passedSound == null && passedSoundBlocks == null) {
                // compute the correction of pos offset in seconds
                if (calculateDelay) {
                    offsets[channel] =  CorrelationMath.calcDelayCorrection(signal2, signalBlocks[channel], source);
                }
                else {
                    // Uses the same conversion factor as the measurement delay added below.
                    offsets[channel] = -signal2.getPrepareTimeDiff() * 3.0517578125e-05;
                }
                offsets[channel] += signalBlocks[channel].getMeasDelay() * 3.0517578125e-05; // add in seconds
                if (overrideOffsets != null) offsets[channel] += overrideOffsets[channel];
            }

            // startShift is the offset in samples and approxShift the same in 512-sample steps;
            // floor rounds negative values down, e.g. -0.3 becomes -1.
            int startShift = (int) Math.round(offsets[channel] * signal2.getSamplingRate());
            double approxShift = offsets[channel] * signal2.getSamplingRate() / 512;
            blockIndices[channel] = (int) Math.floor(approxShift);
            // This local count shadows the field, hence the explicit this.blocks.
            int blocks = countBlocks(sound.length);

            // determine blocks to be created
            this.blocks[channel] = new ComplexCurveImpl[blocks];

            boolean even = blocks % 2 == 0;

            for (int blockIndex = 0; blockIndex < blocks;) {
                DataCurve block1 = extractBlock(startShift, sound, blockIndex, blockIndices[channel], sampleDelta);
                callback.onWindow(this.channel, channel, blockIndex, "A", block1);

                DataCurve block2;
                int next = blockIndex + 1;
                // Windows are transformed in pairs; with an odd count the last window is paired
                // with itself and only the first result is stored, e.g. 3 windows give pairs (0,1)
                // and (2,2).
                boolean process2 = even || next < blocks - 1;
                if(process2) {
                    block2 = extractBlock(startShift, sound, next, blockIndices[channel], sampleDelta);
                    callback.onWindow(this.channel, channel, next, "B", block2);
                }
                else {
                    block2 = block1;
                }

                // Effectively final copies for the lambdas, which tag transform rows and
                // coefficients with this channel and window index.
                final int cBlockIndex = blockIndex;
                final int oldChannel = channel;

                ComplexCurve[] result = SpectrumUtils.transformPair(1024, block1, block2, reference,
                        rows -> pushFilterRows(oldChannel, cBlockIndex, rows),
                        coefficients -> pushCoefficients(oldChannel, cBlockIndex, coefficients));
                this.blocks[oldChannel][blockIndex] = (ComplexCurveImpl) result[0];
                if (process2) {
                    this.blocks[oldChannel][blockIndex+1] = (ComplexCurveImpl) result[1];
                }
                blockIndex += 2;
            }
        }
    }

    public double[] getOffsets() {
        return offsets;
    }

    public int[] getBlockIndices() {
        return blockIndices;
    }

    public ComplexCurveImpl[][] getBlocks() {
        return blocks;
    }

    public void setCallback(@NonNull CorrelationCallback callback, int channel) {
        this.callback = callback;
        this.channel = channel;
    }

    /**
     * Counts 1024-sample windows with a 512 hop, e.g. 2048 samples give windows at 0, 512 and
     * 1024, so 3.
     */
    private int countBlocks(int instances) {
        int count = 0;
        while (instances >= 1024) {
            instances -= 512;
            count++;
        }
        return count;
    }

}
