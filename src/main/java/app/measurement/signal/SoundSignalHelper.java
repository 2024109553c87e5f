/*
 * Decodes sound signal bytes into int samples. decodeSamples sizes the output through
 * countSamples, which defers to SoundSignalType.countValues. It then dispatches on the type to one
 * of five decoders that fill that array in place: little-endian 16-bit and 24-bit PCM, a
 * one-bit-per-value scheme, and 4-bit and 6-bit ADPCM through AdpcmDecoder implementations. The
 * block-level methods take the data and type from a SignalBlock and follow the same path.
 */
package app.measurement.signal;

import androidx.annotation.NonNull;

import app.audio.codec.AdpcmDecoder;
import app.audio.codec.Adpcm16Decoder;
import app.audio.codec.Adpcm24Decoder;
import melbetix.soundsignal.SoundSignalType;

public final class SoundSignalHelper {

    @NonNull
    public static int[] decodeSamples(SoundSignalType codecType, byte... bytes) {
        // Types without a case here throw IllegalStateException after the array is allocated.
        int[] signalValues = new int[countSamples(codecType, bytes)];
        switch (codecType) {
            case ADPCM_4BIT:
                decodeAdpcm4Bit(bytes, signalValues);
                break;
            case ADPCM_6BIT:
                decodeAdpcm6Bit(bytes, signalValues);
                break;
            case HIGH_COMPR:
                decodeHighCompression(bytes, signalValues);
                break;
            case PCM_16BIT:
                decodePcm16(bytes, signalValues);
                break;
            case PCM_24BIT:
                decodePcm24(bytes, signalValues);
                break;
            default:
                throw new IllegalStateException("Unsupported sound signal type: " + codecType.name());
        }
        return signalValues;
    }

    public static int countSamples(SoundSignalType codecType, byte[] bytes) {
        // Each decoder relies on this count to bound its writes.
        return codecType.countValues(bytes.length);
    }

    public static void decodePcm24(byte[] bytes, int[] signalValues) {
        for (int i = 0; i < signalValues.length; ++i) {
            // Three bytes per sample, low byte first. The lower two bytes are masked unsigned and
            // the top byte keeps its sign. Example: 01 02 FF gives 513 - 65536 = -65023.
            signalValues[i] = 256 * (bytes[i * 3 + 1] & 255) + 65536 * bytes[i * 3 + 2] + (bytes[i * 3] & 255);
        }
    }

    public static void decodePcm16(byte[] bytes, int[] signalValues) {
        for (int i = 0; i < signalValues.length; ++i) {
            // Two bytes per sample, low byte first, signed: 34 12 gives 18*256+52 = 4660, and 00
            // 80 gives -32768.
            signalValues[i] = 256 * bytes[i * 2 + 1] + (bytes[i * 2] & 255);
        }
    }

    // Each bit becomes one value: set bits give +10, cleared bits give -10.
    public static void decodeHighCompression(byte[] bytes, int[] signalValues) {
        int counter = 0;
        // Bits are read most significant first, and signalValues needs eight entries per byte.
        // Example: 0xA0 gives +10, -10, +10, then five values of -10.
        for (int i = 0; i < bytes.length; ++i) {
            signalValues[counter++] = 20 * (bytes[i] >>> 7 & 1) - 10;
            signalValues[counter++] = 20 * (bytes[i] >>> 6 & 1) - 10;
            signalValues[counter++] = 20 * (bytes[i] >>> 5 & 1) - 10;
            signalValues[counter++] = 20 * (bytes[i] >>> 4 & 1) - 10;
            signalValues[counter++] = 20 * (bytes[i] >>> 3 & 1) - 10;
            signalValues[counter++] = 20 * (bytes[i] >>> 2 & 1) - 10;
            signalValues[counter++] = 20 * (bytes[i] >>> 1 & 1) - 10;
            signalValues[counter++] = 20 * (bytes[i] & 1) - 10;
        }
    }

    // Four 6-bit codes are packed into every three bytes.
    public static void decodeAdpcm6Bit(byte[] bytes, int[] signalValues) {
        // A new Adpcm24Decoder is created for each call and fed the codes in sample order.
        AdpcmDecoder decoder = new Adpcm24Decoder();
        int byteIndex = 0;
        for (int headIndex = 0; headIndex < signalValues.length; ++headIndex) {
            // Once the bytes run out, the remaining entries stay 0.
            if (byteIndex < bytes.length) {
                int sample5bit = 0;
                // The position in each group of four picks the bits. Case 0 takes the top six bits
                // of the first byte by arithmetic shift, case 1 joins its low two with the second
                // byte's high four, case 2 joins the second byte's low four with the third byte's
                // high two, and case 3 takes the third byte's low six. Example: 12 34 56 gives 4,
                // 35, 17, 22.
                switch (headIndex % 4) {
                    case 0:
                        sample5bit = bytes[byteIndex] >> 2;
                        break;
                    case 1:
                        sample5bit = (byte)(bytes[byteIndex] << 4 & 48 | (bytes[++byteIndex] >> 4 & 15));
                        break;
                    case 2:
                        sample5bit = (byte)(bytes[byteIndex] << 2 & 60 | (bytes[++byteIndex] >> 6 & 3));
                        break;
                    case 3:
                        // '?' is char 63, a six-bit mask, and the post-increment moves on to the
                        // next three-byte group.
                        sample5bit = bytes[byteIndex++] & '?';
                        break;
                }
                signalValues[headIndex] = decoder.decode((byte)sample5bit);
            }
        }
    }

    // Each byte holds two 4-bit codes, low nibble first.
    public static void decodeAdpcm4Bit(byte[] bytes, int[] signalValues) {
        // A new Adpcm16Decoder is created for each call, and signalValues needs two entries per
        // byte. Example: 0xA3 decodes 3, then 10.
        AdpcmDecoder decoder = new Adpcm16Decoder();
        for (int i = 0; i < bytes.length; i++) {
            signalValues[i * 2] = decoder.decode(bytes[i] & 15);
            // The mask drops the sign bits that >> copies in for bytes of 0x80 and above.
            signalValues[i * 2 + 1] = decoder.decode(bytes[i] >> 4 & 15);
        }
    }

    @NonNull
    public static int[] decodeSignalValues(SignalBlock signalBlock) {
        // Uses the block's own bytes and type, so the result has countSignalValues(signalBlock)
        // entries.
        final byte[] bytes = signalBlock.getData();
        SoundSignalType codecType = signalBlock.getSoundSignalType();
        return decodeSamples(codecType, bytes);
    }

    public static long[][] getShifts(SignalBlock<?> signalBlock) {
        throw new UnsupportedOperationException();
    }

    public static int countSignalValues(SignalBlock<?> signalBlock) {
        // Gives the sample count that decodeSignalValues would produce, without decoding anything.
        return countSamples(signalBlock.getSoundSignalType(), signalBlock.getData());
    }
}
