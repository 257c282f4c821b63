/*
 * Checks EventLogger and LearningRecordServiceImpl together. Two events are appended to mooc.txt
 * in the app's files directory, and the upload of local logs deletes that file once the upload is
 * done. The upload finishes asynchronously, so the test polls for the file's absence while idling
 * the main looper.
 */
package com.zaldevo.imooc.logic.callback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zaldevo.imooc.logic.util.EventLogger;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The local log: events are appended to mooc.txt, sent to the log sink, and the file is then deleted. */
@RunWith(RobolectricTestRunner.class)
public class LearningRecordServiceImplTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void loggedEventsAreUploadedThenTheLogIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File log = new File(app.getFilesDir(), "mooc.txt");
        // Deleting first means the file holds only this test's two records.
        log.delete();
        EventLogger.logEvent("start", app);
        EventLogger.logEvent("close", app);
        String records = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Each record begins with @@, the event name and a comma; the pattern also requires start
        // to come before close.
        assertTrue(records, records.matches("@@start,[^@]*@@close,.*"));

        new LearningRecordServiceImpl().uploadLocalLogs(app);
        // Waits at most about 5 s, 100 rounds of 50 ms, before the final assert.
        for (int i = 0; i < 100 && log.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("log not sent", !log.exists());
    }
}
