/*
 * Runs small sh commands that write to both standard output and standard error. It drains one
 * stream with a reader thread and records what reaches log4j under the package logger, checking
 * the level and text of each line.
 */
package cn.com.quaralio.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The output of an external command (e.g. ImageMagick's convert started by FileManager) is drained into the system
 * log: standard output line by line at DEBUG, standard error at ERROR.
 */
public class ProcessStreamReaderTest {

    /**
     * Events from loggers below this name reach its appenders as well, through log4j's logger
     * hierarchy.
     */
    private final Logger logger = Logger.getLogger("cn.com.quaralio");
    private final List<String> logged = new ArrayList<>();
    private final Recorder appender = new Recorder(logged);
    private Level level;

    @Before
    public void listen() {
        // The level is saved here and restored in stopListening, so other tests see the logger as
        // it was.
        level = logger.getLevel();
        // DEBUG is needed, or the standard-output lines would be dropped before reaching the
        // appender.
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
    }

    @After
    public void stopListening() {
        logger.removeAppender(appender);
        logger.setLevel(level);
    }

    @Test
    public void standardOutputLinesAreLoggedAsDebug() throws Exception {
        // The error line on standard error checks that the output reader ignores that stream.
        Process process = new ProcessBuilder("sh", "-c", "echo one; echo two; echo bad >&2").start();
        Thread reader = new ProcessOutputReader(process);
        reader.start();
        // Waits at most ten seconds. The join also makes the reader thread's additions to logged
        // visible to this thread.
        reader.join(10000);
        // Level.toString gives the upper-case name, so each entry reads like "DEBUG one".
        assertEquals("[DEBUG one, DEBUG two]", logged.toString());
    }

    @Test
    public void standardErrorLinesAreLoggedAsErrors() throws Exception {
        // Here the standard-output line is the one that must not be logged.
        Process process = new ProcessBuilder("sh", "-c", "echo fine; echo broken >&2").start();
        Thread reader = new ProcessErrorReader(process);
        reader.start();
        reader.join(10000);
        assertEquals("[ERROR broken]", logged.toString());
    }

    /** Keeps level and text of each logged line. */
    static class Recorder extends AppenderSkeleton {
        private final List<String> lines;

        Recorder(List<String> lines) {
            this.lines = lines;
        }

        @Override
        protected void append(LoggingEvent event) {
            // Uses the rendered message directly, which is why no layout is required.
            lines.add(event.getLevel() + " " + event.getRenderedMessage());
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    }
}
