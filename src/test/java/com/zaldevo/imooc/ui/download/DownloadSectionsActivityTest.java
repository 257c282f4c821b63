/*
 * Tests how DownloadSectionsActivity downloads, pauses and resumes one video section. Before each
 * test the server and the task map are reset, both tables emptied, one unstarted section 10111
 * inserted and its local file deleted, so row 0 of the list is that section. Taps on row 0 toggle
 * the task kept in UserSession.tasks. buttonLevel reads the level of the row's control drawable
 * and savedSize the size stored in the provider. File lengths compared across the pause, plus a
 * byte pattern, show that the resume continues where it stopped.
 */
package com.zaldevo.imooc.ui.download;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.app.plugin.res.R;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.CourseSection;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.util.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A course's cached sections: a download started, paused part way and resumed where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSectionsActivityTest {
    /**
     * 32 leading bytes plus 262144 more, 262176 in all; from index 32 on, each byte equals its
     * index cast to byte, as the end of the test checks.
     */
    private static final int VIDEO_SIZE = 24 + 8 + 256 * 1024;
    private DownloadSectionsActivity screen;
    private ListView list;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** A video section queued in the download table and not started yet. */
    @Before
    public void queuedSection() {
        StandInServer.reset();
        UserSession.tasks.clear();
        ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();
        db.delete(DownloadContract.SectionTable.CONTENT_URI, null, null);
        db.delete(DownloadContract.CourseTable.CONTENT_URI, null, null);
        ContentValues values = new ContentValues();
        values.put(DownloadContract.SectionTable.ID, "10111");
        values.put(DownloadContract.SectionTable.SECTION_ID, "10111");
        values.put(DownloadContract.SectionTable.SECTION_NAME, "站桩");
        values.put(DownloadContract.SectionTable.COURSE_ID, "101");
        values.put(DownloadContract.SectionTable.FILENAME, "zhanzhuang.mp4");
        // Both sizes start at 0, the state of a download not yet begun.
        values.put(DownloadContract.SectionTable.FILE_SIZE, 0);
        values.put(DownloadContract.SectionTable.DOWNLOAD_SIZE, 0);
        values.put(DownloadContract.SectionTable.DOWNLOAD_URL,
                "http://elearning.example/learnspace/incoming/course/101/zhanzhuang.mp4");
        values.put(DownloadContract.SectionTable.TYPE, ContentType.MC_VIDEO_TYPE.name());
        db.insert(DownloadContract.SectionTable.CONTENT_URI, values);
        // Removing any earlier file makes the download start from byte 0.
        new File(DownloadUtils.resolveFilePath("10111.mp4")).delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSectionsActivity.class);
        intent.putExtra("courseId", "101");
        intent.putExtra("courseName", "二十四式太极拳");
        screen = Robolectric.buildActivity(DownloadSectionsActivity.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.mListView);
    }

    /** Taps the row as it is drawn now. */
    private void tap() {
        // getView builds a fresh row from the current state, so each tap acts on the task's latest
        // status.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** The downloaded size the download table holds, saved when the task stops. */
    private static long savedSize() {
        // Reads the first row, the only one the setup leaves in the table.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadContract.SectionTable.CONTENT_URI,
                new String[] { DownloadContract.SectionTable.DOWNLOAD_SIZE }, null, null, null);
        row.moveToFirst();
        long size = row.getLong(0);
        row.close();
        return size;
    }

    private int buttonLevel() {
        // Idles 300 ms first so pending status updates reach the adapter before the row is built
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return list.getAdapter().getView(0, null, list).findViewById(R.id.download_controll).getBackground().getLevel();
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        // Level 1 before any tap; the steps below expect 0 after the pause and 2 after the resume.
        assertEquals(1, buttonLevel());
        tap();
        final DownloadTask task = UserSession.tasks.get("10111");
        final CourseSection section = task.getSection();
        waitFor(() -> section.getDownloaded() > 0);
        // The second tap pauses once some bytes have arrived.
        tap();
        assertTrue(UserSession.getInstance().isPaused(task));
        // The size is saved when the task stops, so waiting for it means the pause has finished
        // writing.
        waitFor(() -> savedSize() > 0);
        long stopped = new File(section.localPath).length();
        assertTrue(stopped > 0 && stopped < VIDEO_SIZE);
        assertEquals(0, buttonLevel());
        // The length is unchanged after buttonLevel idled 300 ms, so nothing was written while
        // paused.
        assertEquals(stopped, new File(section.localPath).length());

        tap();
        assertEquals(2, buttonLevel());
        waitFor(() -> section.isCompleted());
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(0, null, list);
        // Once complete, the row's size label must show the full size as DownloadUtils.formatSize
        // formats it.
        assertEquals(DownloadUtils.formatSize(VIDEO_SIZE), ((TextView) row.findViewById(R.id.media_size)).getText());
        byte[] bytes = read(new File(section.localPath));
        assertEquals(VIDEO_SIZE, bytes.length);
        assertEquals('f', bytes[4]);
        // Every byte from 32 on must equal its index modulo 256, for example 44 at index 300, so a
        // gap or a repeated stretch at the resume point fails.
        for (int i = 32; i < bytes.length; i++) {
            assertEquals((byte) i, bytes[i]);
        }
    }

    private static byte[] read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        int done = 0;
        // Loops because one read may return fewer bytes than were asked for.
        while (done < bytes.length) {
            done += in.read(bytes, done, bytes.length - done);
        }
        in.close();
        return bytes;
    }
}
