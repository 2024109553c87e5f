/*
 * Receives progress from a correlation task: a maximum, the current value, a message, and show and
 * dismiss calls.
 */
package app.correlation;

public interface ProgressReporter {

    void setMax(int i);

    void setProgress(int done);

    void show();

    void dismiss();

    void setMessage(String message);

    /**
     * Stores max and progress but shows nothing, so a task can run without any visible progress.
     */
    class NullProgressReporter implements ProgressReporter {

        protected org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ProgressReporter.NullProgressReporter.class);

        private int max = Integer.MAX_VALUE, progress;

        @Override
        public void setMax(int i) {
            this.max = i;
        }

        @Override
        public void setProgress(int done) {
            this.progress = done;
        }

        @Override
        public void show() {
        }

        @Override
        public void dismiss() {
        }

        @Override
        public void setMessage(String message) {

        }
    }
}
