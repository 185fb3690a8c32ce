/*
 * Sets up ACRA crash reporting when the application attaches its base context, and offers static
 * helpers that add events or caught exceptions to reports. Reports are formatted as JSON, sent by
 * HTTP PUT with basic authentication through AcraReportSender, and announced with a toast.
 */
package app.resources;

import android.app.Application;
import android.content.Context;

import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.config.ToastConfigurationBuilder;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

/**
 * Base application class handling ACRA setup.
 */
public abstract class AppBase extends Application {
    /**
     * Each event is stored under a key built from the current millisecond time, so two events
     * logged within the same millisecond share a key and the later one replaces the earlier.
     */
    public static void logEvent(String event) {
        ACRA.getErrorReporter().putCustomData("Event at " + System.currentTimeMillis(), event);
    }

    /**
     * Sends a report for the throwable without crashing the app; the IS_SILENT field records that
     * it was handled.
     */
    public static void logException(Throwable e) {
        ACRA.getErrorReporter().handleSilentException(e);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this)
                .setReportSenderFactoryClasses(AcraReportSender.class)
                .setReportContent(ReportField.REPORT_ID, ReportField.APP_VERSION_CODE,
                        ReportField.APP_VERSION_NAME,
                        ReportField.PACKAGE_NAME, ReportField.PHONE_MODEL,
                        ReportField.BRAND, ReportField.PRODUCT, ReportField.ANDROID_VERSION,
                        ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE,
                        ReportField.CUSTOM_DATA, ReportField.IS_SILENT,
                        ReportField.STACK_TRACE, ReportField.USER_APP_START_DATE,
                        ReportField.USER_CRASH_DATE, ReportField.INSTALLATION_ID,
                        ReportField.SHARED_PREFERENCES);
        builder.setReportFormat(StringFormat.JSON);
        HttpSenderConfigurationBuilder httpSender = builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class);
        httpSender.setUri("https://crash-reports.example/crash_report/acra-app")
                .setHttpMethod(HttpSender.Method.PUT)
                .setBasicAuthLogin("YOUR_LOGIN")
                .setBasicAuthPassword("YOUR_PASSWORD")
                .setEnabled(true);
        ToastConfigurationBuilder toast = builder.getPluginConfigurationBuilder(ToastConfigurationBuilder.class);
        toast.setLength(5).setEnabled(true);
        // ACRA.init runs here rather than in onCreate so that crashes later in startup, including
        // in onCreate itself, are already caught.
        ACRA.init(this, builder);
    }
}
