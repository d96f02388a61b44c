/*
 * Robolectric tests of the logging library. The first sets the log4j file path, starts the helper
 * and checks that a message reaches both the file and logcat. The second runs a crash handler on a
 * made-up exception and checks the crash file, the file callback and the hand-off to the earlier
 * default handler. Files go under a JUnit temporary folder, so each test starts with no old logs.
 */
package cn.dr.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.dr.lib.app.DRCrashHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// A plain Application: the app's own start-up thread would reach the crash handler under test.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void log4jWritesToItsFileAndToLogCat() throws Exception {
        // The Log subdirectory does not exist yet, so the file can be read only if logging creates
        // it.
        File logFile = new File(tmp.getRoot(), "Log/app_log4j.log");
        // Set before init so that the ready message, which the assertion looks for, lands in this
        // file.
        DRLogHelper.getInstance().setLogFilePath(logFile.getPath());
        DRLogHelper.getInstance().init();
        Logger.getLogger(LoggingTest.class).info("link up");
        String written = read(logFile);
        assertTrue(written, written.contains("Msg: Log4j is Ready For DRApplication!") && written.contains("Msg: link up"));
        boolean inLogCat = false;
        // ShadowLog keeps logcat entries by tag, and the tag expected here is the logger's name,
        // the class's full name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LoggingTest.class.getName()))
            inLogCat |= item.msg.contains("link up");
        assertTrue(inLogCat);
    }

    @Test
    public void crashHandlerWritesTheCrashFile() throws Exception {
        final File crashFile = new File(tmp.getRoot(), "Crash/AppDR_Crash.txt");
        final StringBuilder handed = new StringBuilder();
        // The process-wide default handler is replaced for this test and restored in finally, so
        // other tests keep theirs.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records what reaches the default handler, which shows whether the crash handler passes
        // the exception on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.append("default:").append(e.getMessage()));
        try {
            // initParams sets the tip and the crash file path; onCrashFiles records the name of
            // the crash file it is given.
            DRCrashHandler handler = new DRCrashHandler() {
                public void initParams() {
                    setCrashTip("exit after 3 seconds");
                    setCrashFilePath(crashFile.getPath());
                }

                public void onCrashFiles(File logFile, File crash) {
                    handed.append(crash.getName()).append(';');
                }
            };
            handler.init(RuntimeEnvironment.getApplication());
            // Called directly on the test thread rather than by throwing, so the test keeps
            // running afterwards.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(read(crashFile).contains("java.lang.IllegalStateException: boom"));
        // Order matters: the crash file is reported first, then the exception goes to the default
        // handler that was in place when init ran.
        assertEquals("AppDR_Crash.txt;default:boom", handed.toString());
    }
}
