/*
 * Static helpers converting between float, double and int arrays and packed byte arrays. Float
 * byte forms use 4 bytes per value through LittleEndianInput and LittleEndianOutput; int byte
 * forms use 2 bytes per value, low byte first. Every method except readFloats returns null for a
 * null array, and IOException from the stream wrappers is rethrown as RuntimeException.
 */
package app.convert;

import androidx.annotation.NonNull;

import app.io.LittleEndianInput;
import app.io.LittleEndianOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Conversions between numeric arrays and their byte representations.
 */
public class ArrayConverter {

    /**
     * Converts byte array to float array
     */
    public static float[] toFloats(byte[] bytes) {
        return bytes == null ? null : readFloats(bytes);
    }

    /**
     * Reads a byte array of 4-byte floats into a float array
     */
    @NonNull
    public static float[] readFloats(@NonNull byte[] fb) {
        ByteArrayInputStream bais = new ByteArrayInputStream(fb);
        LittleEndianInput lei = new LittleEndianInput(bais);
        // Whole floats only: 10 bytes give 2 values and the last 2 bytes are ignored; fewer than 4
        // bytes give an empty array.
        float[] arr = new float[fb.length / 4];
        try {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = lei.readFloat();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // The stream is closed in finally even when a read fails.
                lei.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return arr;
    }

    /**
     * Converts double array to bytes, storing each value as a 4-byte float.
     */
    public static byte[] doublesToBytes(double[] doubles) {
        if ( doubles == null) {
            return null;
        }
        // The buffer starts at the final size, 4 bytes per value.
        ByteArrayOutputStream bais = new ByteArrayOutputStream(doubles.length * 4);
        LittleEndianOutput lei = new LittleEndianOutput(bais);
        try {
            for (int i = 0; i < doubles.length; i++) {
                // Narrowing to float loses precision, and doubles beyond float range become
                // infinity.
                lei.writeFloat((float)doubles[i]);
            }
        } finally {
            try {
                lei.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return bais.toByteArray();
    }

    /**
     * Converts double array to float array.
     */
    public static float[] doublesToFloats(double[] array) {
        if (array == null) {
            return null;
        }
        float[] floats = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            floats[i] = (float) array[i];
        }
        return floats;
    }

    /**
     * Converts float array to bytes, 4 bytes per value.
     */
    public static byte[] floatsToBytes(float[] floats) {
        if ( floats == null) {
            return null;
        }
        ByteArrayOutputStream bais = new ByteArrayOutputStream(floats.length * 4);
        LittleEndianOutput lei = new LittleEndianOutput(bais);
        try {
            for (int i = 0; i < floats.length; i++) {
                lei.writeFloat(floats[i]);
            }
        } finally {
            try {
                lei.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return bais.toByteArray();
    }


    /**
     * Converts float array to double array.
     */
    public static double[] floatsToDoubles(float[] array) {
        if (array == null) {
            return null;
        }
        double[] doubles = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            doubles[i] = (double) array[i];
        }
        return doubles;
    }

    /**
     * Converts int array to float array.
     */
    public static float[] intsToFloats(int[] array) {
        if (array == null) {
            return null;
        }
        float[] floats = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            // Ints above 2^24 in magnitude may round, e.g. 16777217 becomes 16777216.0f.
            floats[i] = (float) array[i];
        }
        return floats;
    }

    /**
     * Converts bytes to int array, reading each value from two bytes, low byte first.
     */
    public static int[] bytesToInts(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Two bytes per value; an odd trailing byte is ignored.
        int[] ints = new int[bytes.length / 2];
        for (int i = 0; i < ints.length; i++) {
            // Bytes are masked to unsigned, so values lie in 0 to 65535; e.g. {0x34, 0x12} gives
            // 0x1234 = 4660, and {0xff, 0xff} gives 65535, not -1.
            int v = (bytes[i * 2 + 1] & 0xff) << 8 | (bytes[ i*2 ] & 0xff);
            ints[i] = v;
        }
        return ints;
    }

    /**
     * Converts int array to double array.
     */
    public static double[] intsToDoubles(int[] array) {
        if (array == null) {
            return null;
        }
        double[] doubles = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            doubles[i] = (double) array[i];
        }
        return doubles;
    }

    /**
     * Converts int array to bytes array using short int representation.
     */
    public static byte[] intsToShortBytes(int[] array) {
        if (array == null) {
            return null;
        }
        byte[] bytes = new byte[array.length * 2];
        for (int i = 0; i < array.length; i++) {
            int value = array[i];
            // Clamps to the 16-bit signed range first, e.g. 40000 is stored as 32767 and -40000 as
            // -32768.
            if ( value > 32767 ) {
                value = 32767;
            }
            else if (value < -32768 ) {
                value = -32768;
            }
            // Low byte first; e.g. -1 becomes 0xff, 0xff and 300 becomes 0x2c, 0x01.
            bytes[i * 2] = (byte)(value & 0xff);
            bytes[i * 2 + 1] = (byte)((value & 0xffff) >> 8);
        }
        return bytes;
    }
}
