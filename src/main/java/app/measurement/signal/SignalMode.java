/*
 * Four signal modes, each mapped to a one-letter code by getLetterCode.
 */
package app.measurement.signal;

public enum SignalMode
{
    NO, IF, CF, AG;

    public char getLetterCode() {
        switch (this) {
            case NO:
                return 'n';
            case IF:
                return 'i';
            case CF:
                return 'c';
            case AG:
                // AG is the one mode whose letter is uppercase.
                return 'A';
            default:
                // Reached only if a constant is added without a case here; it throws with that
                // constant's name.
                throw new IllegalStateException(this.name());
        }
    }
}
