package app.crash;

import java.io.File;

/** A pending crash report file and the flags set on it by the startup processors. */
public class CrashReport {

    private final File mReport;
    private final boolean mSilent;
    private boolean mApproved;
    private boolean mSent;

    /**
     * New reports start neither approved nor sent; processors set these flags.
     */
    public CrashReport(final File pReport, boolean pSilent) {
        mReport = pReport;
        mSilent = pSilent;
        mApproved = false;
        mSent = false;
    }

    public void markApproved() {
        mApproved = true;
    }

    public void markSent() {
        mSent = true;
    }

    public File getFile() {
        return mReport;
    }

    /**
     * Approval and sent state are read only inside this package.
     */
    boolean isApproved() {
        return mApproved;
    }

    public boolean isSilent() {
        return mSilent;
    }

    boolean isSent() {
        return mSent;
    }
}
