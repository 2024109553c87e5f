/*
 * Decodes a received header into signal parameters, then gathers 256-byte chunks of sample data
 * into a buffer sized from that header and hands it out again block by block. readHeader must run
 * first: it fixes the compression, samples per block, channel count and total byte count, and it
 * allocates the buffer that readBlock fills and getBlock reads. Sample rate and bits per sample
 * are not stored but derived on demand from the stored codes through codeToRate and
 * getBitsPerSample.
 */
package app.dravevo;

import java.util.Date;

import app.comm.device.CommUtil;
import app.comm.device.RecvCommand;
import melbetix.soundsignal.SoundSignalType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalHeader {
    private Logger log = LoggerFactory.getLogger(SignalHeader.class);

    private int serialNumber;
    private int startTime;
    private int frameCount;
    private int endTime;
    private int stopTime;
    private int rawTimeSlot0;
    private int countSlot0;
    private int rawTimeSlot1;
    private int countSlot1;
    private int rawTimeSlot2;
    private int countSlot2;
    private int rawTimeSlot3;
    private int countSlot3;
    private int rateCode;
    private int blockCount;
    private int sampleLimit;
    private int channels;
    private int compressionCode;
    private int sectionCount;
    /**
     * Set by readHeader from the compression code: 1024, 1536 or 512 for known codes, 128
     * otherwise.
     */
    private int samplesPerBlock;
    private int totalBytes;
    /**
     * Bytes handed out per block by getBlock, equal to samplesPerBlock times channels.
     */
    private int blockBytes;
    private Date createdDate;
    /**
     * Allocated by readHeader with totalBytes bytes; readBlock writes it and getBlock reads it, so
     * both depend on readHeader having run.
     */
    private byte[] data;

    /**
     * Number of bits per sample depending on the compression
     *
     * @return Bits
     */
    private int getBitsPerSample() {
        int bits;
        // Code 0 and any unknown code fall to 1 bit; code 5 gives 6 bits here while bytesFromCode
        // gives 1 byte for it.
        switch (compressionCode) {
            default: bits = 1; break;
            case 1:
            case 2: bits = 4; break;
            case 4: bits = 16; break;
            case 5: bits = 6; break;
            case 3: bits = 24; break;
        }
        return bits;
    }

    /**
     * Number of samples in the signal, derived from the byte count, bits per sample and sample rate
     *
     * @return Sample count
     */
    public int getSampleCount() {

        double sampleRate = codeToRate(rateCode);
        int bitsPerSample = getBitsPerSample();
        // Rate codes of 0 or below yield a rate of 0, so this guard keeps the division below from
        // dividing by zero.
        if (sampleRate == 0) {
            return 0;
        }
        // Example: totalBytes 2048, compression 1 (4 bits) and rate code 66 (2000) give 16384 /
        // 8000 = 2.048, truncated to 2.
        int sampleCount = (int)(
                (this.totalBytes * 8) / (bitsPerSample * sampleRate));

        return sampleCount;
    }

    /**
     * Get the count of a time slot
     *
     * @param timeSlot Time slot from 0 to 3
     * @return Count, 0 for an unknown slot
     */
    public int getCount(int timeSlot) {
        // Slots outside 0 to 3 return 0 instead of throwing; getRawTime behaves the same way.
        switch (timeSlot) {
            default: return 0;
            case 0: return countSlot0;
            case 1: return countSlot1;
            case 2: return countSlot2;
            case 3: return countSlot3;
        }
    }

    public Date getTime(int timeSlot) {
        return CommUtil.toDate(getRawTime(timeSlot));
    }

    public int getRawTime(int timeSlot) {
        switch (timeSlot) {
            default: return 0;
            case 0: return rawTimeSlot0;
            case 1: return rawTimeSlot1;
            case 2: return rawTimeSlot2;
            case 3: return rawTimeSlot3;
        }
    }

    public int getBlockCount() {
        return blockCount;
    }

    public Date getEndTime() {
        return CommUtil.toDate(endTime);
    }

    public Date getStopTime() {
        return CommUtil.toDate(stopTime);
    }

    public int getFrameCount() {
        return frameCount;
    }

    public Date getStartTime() {
        return CommUtil.toDate(startTime);
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public double getSampleRate() {
        return codeToRate(rateCode);
    }

    public int getCompressionCode() {
        return compressionCode;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public byte[] getBlock(int blockNumber) {
        // blockCount times blockBytes equals totalBytes, so any block number passing this check
        // lies wholly inside data.
        if (blockNumber < 0 || blockNumber >= blockCount) {
            return null;
        }
        byte[] chunk = new byte[blockBytes];
        System.arraycopy(data, blockNumber * blockBytes, chunk, 0, blockBytes);
        return chunk;
    }

    public SoundSignalType getCompression() {
        SoundSignalType t;
        switch (compressionCode) {
            // Unknown codes share HIGH_COMPR with codes 0 and 4.
            default:
            case 0:
            case 4:
                t = SoundSignalType.HIGH_COMPR; break;
            case 1:
            case 2:
                t = SoundSignalType.ADPCM_4BIT; break;
            case 3:
                t = SoundSignalType.PCM_24BIT; break;
            case 5:
                t = SoundSignalType.ADPCM_6BIT; break;
        }

        return t;
    }

    /**
     * Update fields from event
     *
     * @param event Received header
     */
    public void readHeader(RecvCommand event) {
        // Offsets are fixed: five 32-bit values from byte 0, then four slots of a 32-bit raw time
        // and a 16-bit count, 6 bytes each, from byte 20 to 43.
        this.serialNumber = event.readInt32(0);
        this.startTime = event.readInt32(4);
        this.frameCount = event.readInt32(8);
        this.endTime = event.readInt32(12);
        this.stopTime = event.readInt32(16);
        this.rawTimeSlot0 = event.readInt32(20);
        this.countSlot0 = event.readUInt16(24);
        this.rawTimeSlot1 = event.readInt32(26);
        this.countSlot1 = event.readUInt16(30);
        this.rawTimeSlot2 = event.readInt32(32);
        this.countSlot2 = event.readUInt16(36);
        this.rawTimeSlot3 = event.readInt32(38);
        this.countSlot3 = event.readUInt16(42);
        this.rateCode = event.readUInt8(44);
        this.blockCount = event.readUInt8(45);
        this.sampleLimit = event.readUInt16(46);
        this.channels = event.readUInt8(48);

        // Only command 81 carries a compression byte at offset 49; every other header is treated
        // as code 0, which leads to 128 samples per block.
        if (event.command == 81) {
            this.compressionCode = event.readUInt8(49);
        } else {

            this.compressionCode = 0;
        }

        // from compression code we derive samples per block
        switch (compressionCode) {
            case 1:
            case 2:
                this.samplesPerBlock = 1024;
                break;
            case 3:
                this.samplesPerBlock = 1536;
                break;
            case 4:
                this.samplesPerBlock = 1024;
                break;

            case 5:
                this.samplesPerBlock = 512;
                break;

            default:
                this.samplesPerBlock = 128;
                break;
        }

        // number of sections in the whole signature
        this.sectionCount = this.blockCount * this.channels;
        // block size in bytes
        this.blockBytes = this.samplesPerBlock * this.channels;
        // number of bytes in the whole signature
        this.totalBytes = this.sectionCount * this.samplesPerBlock;
        // Example: 4 blocks, 2 channels and code 3 give 8 sections, 3072-byte blocks and 12288
        // bytes. A new array replaces any earlier one, so data read before this call is dropped.
        this.data = new byte[totalBytes];
        this.createdDate = new Date();
    }

    /**
     * Read a block from event data and copy it to a signal
     *
     * @param event Received data
     * @param blockNumber Block number
     */
    public void readBlock(RecvCommand event, int blockNumber) {

        // Each call copies exactly 256 bytes to blockNumber times 256, regardless of blockBytes;
        // block 2 fills positions 512 to 767.
        for (int i = 0; i < 256; i++) {
            int position = blockNumber * 256 + i;

            // Positions outside the buffer are logged once per byte and skipped, so surplus data
            // cannot throw.
            if (position < 0 || position >= data.length) {
                log.error("received more data than the initialized signalSignsBytes, block no " + blockNumber);
            } else {
                data[position] = (byte) event.readUInt8(i);
            }
        }
    }

    /**
     * Obtain how many bytes are used for a certain compression
     *
     * @param compressionCode Compression code
     * @return Number of bytes
     */
    public static int bytesFromCode(int compressionCode) {
        // Codes 1, 2 and 4 use 2 bytes, code 3 uses 3, and every other code 1.
        int bytes = 1;

        switch (compressionCode) {
            default: bytes = 1; break;
            case 1:
            case 2:
            case 4: bytes = 2; break;
            case 3: bytes = 3; break;
        }

        return bytes;
    }

    /**
     * Take a rate code from the logger and return a rate
     *
     * @param rateCode Rate code
     * @return Sample rate, 0 for an invalid code
     */
    static public double codeToRate(int rateCode) {
        double sampleRate;

        // Codes 65 to 71 map to fixed rates; any other positive code divides 32768, so code 64
        // gives 512 and code 32 gives 1024.
        switch (rateCode) {
            case 65: sampleRate = 1000; break;
            case 66: sampleRate = 2000; break;
            case 67: sampleRate = 4000; break;
            case 68: sampleRate = 8000; break;
            case 69: sampleRate = 7813; break;
            case 70: sampleRate = 3906; break;
            case 71: sampleRate = 977; break;
            default:
                if (rateCode > 0) {
                    sampleRate = (double) 32768 / rateCode;      // clock rate / divider
                } else {
                    // Zero and negative codes return 0, which getSampleCount checks for.
                    sampleRate = 0;
                }
                break;
        }

        return sampleRate;
    }
}
