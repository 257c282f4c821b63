/*
 * Checks the app-wide crash handler end to end. An uncaught exception is handed straight to the
 * CrashHandler singleton, and a security manager turns the System.exit that follows into a
 * SecurityException the test can catch. Afterwards the test checks that the process was killed and
 * that exactly one crash text file in the app's files directory holds the report.
 */
package com.zaldevo.imooc.ui.mymooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** An uncaught exception leaves a crash file with the report, then the process is ended. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsWrittenToACrashFileBeforeTheProcessEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every other permission is allowed, so that only exit is refused; the handler's file
        // writing and the later reset of the manager are not blocked.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("练习记录丢失"));
        } catch (SecurityException exit) {
            // The status must be 0, because the message is built from it in checkExit.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The manager is removed in finally so that later tests in the same JVM can exit
            // normally.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Only files named crash…txt count, and exactly one is expected for the single exception.
        File[] crashes = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash") && name.endsWith(".txt"));
        assertEquals(1, crashes.length);
        String report = new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8");
        // The report begins with a line holding the package name, followed by the stack trace with
        // the exception's class and message.
        assertTrue(report.startsWith("com.jalnorio.taiji\n"));
        assertTrue(report.contains("java.lang.IllegalStateException: 练习记录丢失"));
    }
}
