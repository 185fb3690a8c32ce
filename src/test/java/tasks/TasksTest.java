package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AutoBackupWorker's contract: a failed backup comes out of await as an ExecutionException whose cause is the I/O error. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private final Executor direct = Runnable::run;

    @Test
    public void awaitGivesTheValueOrTheOriginalCause() throws Exception {
        StringBuilder seen = new StringBuilder();
        assertEquals("ok", Tasks.await(Tasks.submit(direct, () -> "ok").thenAccept(seen::append)));
        assertEquals("ok", seen.toString());

        Task<String> failed = Tasks.submit(direct, (java.util.concurrent.Callable<String>) () -> {
            throw new IOException("disk full");
        }).thenAccept(seen::append);
        try {
            Tasks.await(failed);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        assertEquals("ok", seen.toString());
    }
}
