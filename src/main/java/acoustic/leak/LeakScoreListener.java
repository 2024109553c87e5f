package acoustic.leak;

import com.acoustic.app.core.model.deployment.logger.measurement.Measurement2;

/**
 * The task thread calls this. Each run reports either an error or a score.
 */
public interface LeakScoreListener {

    void onError(String message);

    void onLeakScore(Measurement2<?, ?> measurement);
    
}
