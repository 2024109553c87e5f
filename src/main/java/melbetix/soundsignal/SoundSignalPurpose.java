/*
 * Purpose of a sound signal, with an integer code returned by getCode and a key string stored
 * alongside.
 */
package melbetix.soundsignal;

public enum SoundSignalPurpose
{
    CORRELATION(0, "ssPurposeCorrelation"),

    MICROPHONE(1, "ssPurposeMicrophone");

    private int code;
    private String key;

    SoundSignalPurpose(int code, String key)
    {
        this.code = code;
        this.key = key;
    }

    public int getCode()
    {
        return code;
    }
}
