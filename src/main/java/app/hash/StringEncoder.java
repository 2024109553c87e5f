/*
 * Collects UTF-8 text through update() into one running MD5 digest, and encode() turns the
 * finished digest into hex.
 */
package app.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the text given to update, as 32 lower-case hex digits.
 */
public class StringEncoder {

    private final MessageDigest digest;

    public StringEncoder() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm of the Java platform, so this unchecked exception only
            // marks a broken runtime.
            throw new IllegalStateException(e);
        }
    }

    public void update(String text) {
        digest.update(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * digest() resets the digest, so the next encode() covers only the text passed to update()
     * after this call.
     */
    public String encode() {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking gives 0..255, so each byte becomes exactly two digits; -1 gives "ff" and 10
            // gives "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
