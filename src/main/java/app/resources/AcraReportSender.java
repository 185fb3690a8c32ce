package app.resources;

import android.content.Context;

import androidx.annotation.NonNull;

import org.acra.config.CoreConfiguration;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/** Sends ACRA's reports with the HTTP settings of the configuration (AppBase). */
public class AcraReportSender implements ReportSenderFactory {
    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull CoreConfiguration config) {
        // The null method and format make HttpSender take both from the configuration.
        return new HttpSender(config, null, null);
    }
}
