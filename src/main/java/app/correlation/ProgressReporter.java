package app.correlation;

public interface ProgressReporter {

    void setMax(int i);

    void setProgress(int done);

    void show();

    void dismiss();

    void setMessage(String message);

    /**
     * The default reporter when none is set. It only records max and progress. max starts at
     * Integer.MAX_VALUE.
     */
    class NullProgressReporter implements ProgressReporter {

        protected d.b.c_2 logger = d.b.d_2.i(ProgressReporter.NullProgressReporter.class);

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
