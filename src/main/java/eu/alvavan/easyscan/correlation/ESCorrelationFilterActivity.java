/*
 * Overrides the back button of the inherited correlation screen so it opens ResultActivity for the
 * currently selected correlation instead of just leaving. The correlation id is always passed, and
 * the inherited name is added only when it is set.
 */
package eu.alvavan.easyscan.correlation;

import android.content.Intent;

import app.core.ProjectState;
import app.measurement.CorrelationActivity;
import app.device.model.Identifiable;

import eu.alvavan.easyscan.result.ResultActivity;

public class ESCorrelationFilterActivity extends CorrelationActivity {

    private void openResults() {
        Intent resultIntent = new Intent(getApplicationContext(), ResultActivity.class);
        Identifiable currentCorrelation = ProjectState.getInstance().getSelectedCorrelation();
        // When no correlation is selected nothing happens, so a back press neither navigates nor
        // closes this screen.
        if (currentCorrelation != null) {
            resultIntent.putExtra("correlationId", currentCorrelation.getId());
            String name = correlationName;
            if (name != null) {
                resultIntent.putExtra("correlationName", name);
            }
            startActivity(resultIntent);
            // Finishing removes this screen, so going back from the results does not return here.
            finish();
         }
    }

    @Override
    public void onBackPressed() {
        openResults();
    }

}
