package stems;

import java.nio.FloatBuffer;

/** The steps of one separation run. */
public final class SeparationTask {
    private SeparationTask() {
    }

    /** Takes the decoded stereo input as it comes; finish ends a full run, release ends any run. */
    public interface Processor {
        /**
         * Stereo input at 22050 Hz, as SeparationJob decodes it.
         */
        void process(FloatBuffer samples);

        void flush();

        void finish();

        void release();
    }
}
