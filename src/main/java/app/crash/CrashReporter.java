/*
 * Wraps each file from the finder's d() list as a non-silent CrashReport and each from its b()
 * list as a silent one, then runs every StartupProcessor extension from the config over that one
 * shared list. Processors may mark reports approved or sent, and those flags decide, only for
 * reports whose name yields a moment before the call, whether each report is deleted, sent through
 * ReportInteractionRunner, or counted toward a single scheduler call. All this work runs on a new
 * thread started from the main looper.
 */
package app.crash;

import android.content.Context;
import android.os.Handler;

import app.report.ReportConfig;
import app.report.ReportInteractionRunner;
import app.report.ReportScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.acra.ACRA;
import org.acra.file.b_2;
import org.acra.file.e_2;
import org.acra.startup.StartupProcessor;

/**
 * Applies the startup processors to pending report files, then deletes, sends or schedules
 * the reports that are older than the moment of the call.
 */
public class CrashReporter {

    private final Context mContext;
    private final ReportConfig mConfig;
    private final e_2 mReportFinder;
    private final b_2 mDateParser;
    private final ReportScheduler mScheduler;

    public CrashReporter(final Context pContext,
                         final ReportConfig pConfig,
                         final ReportScheduler pScheduler) {
        mContext = pContext;
        mConfig = pConfig;
        mReportFinder = new e_2(pContext);
        mScheduler = pScheduler;
        mDateParser = new b_2();
    }

    public void sendReports(boolean pOkToSend) {
        // Captured on the caller's thread before anything is posted, so only reports dated before
        // the call are acted on, not ones written while the work waits in the queue.
        final Calendar now = Calendar.getInstance();

        // The main-looper task only starts the worker thread; the scan, processor calls and
        // deletes all run on that thread, and sendReports returns at once.
        new Handler(mContext.getMainLooper()).post(() -> {
            Thread thread = new Thread(() -> {
                List<CrashReport> reportFiles = new ArrayList<>();
                for (File report : mReportFinder.d()) {
                    reportFiles.add(new CrashReport(report, false));
                }

                for (File report : mReportFinder.b()) {
                    reportFiles.add(new CrashReport(report, true));
                }

                // Every processor sees the same mutable list in turn, so flags set by one are
                // visible to the next and to the loop below.
                for (StartupProcessor applicator : mConfig.getPlugins()
                        .getExtensions(mConfig, StartupProcessor.class)) {
                    applicator.processReports(mContext, mConfig, reportFiles);
                }

                boolean hasOldSilentReport = false;
                for (CrashReport reportFile : reportFiles) {
                    if (mDateParser.a(reportFile.getFile().getName()).before(now)) {
                        // Branch order matters: a sent report is deleted even if it is also silent
                        // or approved; a failed delete is only logged and the file stays for a
                        // later call.
                        if (reportFile.isSent()) {
                            if (!reportFile.getFile().delete()) {
                                ACRA.log.a(ACRA.LOG_TAG, "Could not delete report " + reportFile.getFile());
                            }
                        } else if (reportFile.isSilent()) {
                            hasOldSilentReport = true;
                        } else if (reportFile.isApproved() && pOkToSend) {
                            new ReportInteractionRunner(mContext, mConfig)
                                    .runInteractions(reportFile.getFile());
                        }
                    }
                }

                // However many old silent reports exist, the scheduler is called at most once.
                if (hasOldSilentReport && pOkToSend) {
                    mScheduler.schedule(null, false);
                }
            });
            thread.start();
        });
    }
}
