/*
 * Asks every ReportInteraction plugin the configuration enables to handle one report file, and
 * reports whether all of them agreed. The constructor loads the plugin list once.
 * performInteractions submits each plugin to a thread pool and then blocks, in list order, until
 * every future is settled. It folds the Boolean results into one answer. The Context and
 * configuration passed in are handed unchanged to every plugin.
 */
package D5;

import org.acra.config.CoreConfiguration;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.acra.ACRA;
import org.acra.interaction.ReportInteraction;

/**
 * Runs the configured ReportInteraction plugins for a report file.
 */
public class ReportInteractionExecutor {
    private final Context context;
    private final CoreConfiguration config;
    private final List reportInteractions;

    public ReportInteractionExecutor(Context context, CoreConfiguration config) {
        this.context = context;
        this.config = config;
        // The plugin list is fixed here, so hasInteractions and performInteractions always see the
        // same set.
        this.reportInteractions = config.pluginLoader().loadEnabled(config, ReportInteraction.class);
    }

    public boolean hasInteractions() {
        return this.reportInteractions.size() > 0;
    }

    public boolean performInteractions(File missingReport) {
        boolean result = true;
        // Each interaction runs on its own thread so all start at once.
        ExecutorService executor = Executors.newCachedThreadPool();
        List<Future<Boolean>> futures = new ArrayList<>();
        // The raw list is cast here because loadEnabled is stored without a type argument.
        for (ReportInteraction interaction : (List<ReportInteraction>) this.reportInteractions) {
            futures.add(executor.submit(() -> {
                if (ACRA.DEV_LOGGING) {
                    ACRA.log.d(ACRA.LOG_TAG, "Calling ReportInteraction of class " + interaction.getClass().getName());
                }
                // The lambda captures missingReport, so every plugin is given the same file.
                return interaction.performInteraction(this.context, this.config, missingReport);
            }));
        }
        // Waits for every interaction; an interrupted wait is retried until the future is done.
        for (Future<Boolean> future : futures) {
            do {
                try {
                    // Result is true only if every completed interaction returned true.
                    result &= future.get();
                } catch (InterruptedException e) {
                    continue;
                } catch (ExecutionException e2) {
                    // An interaction that threw is skipped and leaves the result unchanged.
                    break;
                }
            } while (!future.isDone());
        }
        // With no plugins nothing is submitted, and the result stays true.
        return result;
    }
}
