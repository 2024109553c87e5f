/*
 * Callback for one task's outcome: an error message, or the measurement carrying its stored leak
 * score.
 */
package acoustic.leak;

import app.measurement.signal.Measurement2;

public interface LeakScoreListener {

    void onError(String message);

    void onLeakScore(Measurement2<?, ?> measurement);
    
}
