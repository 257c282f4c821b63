/*
 * Runs one upload record through `FileDownloadDao` on a named database file under Robolectric. The
 * steps are insert, an update of the transferred size, a full query, and a delete. The test checks
 * that the title, the tags and the derived progress survive the round trip, and that the table is
 * empty afterwards.
 */
package com.jalnorio.common.download.db;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalnorio.common.download.model.FileInfo;

/** The pending-upload table that the "my videos" screen lists: a task is kept, its progress read back, then removed. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadDaoTest {

    @Test
    public void uploadTaskIsStoredUpdatedAndDeleted() {
        FileDownloadDao dao = new FileDownloadDao(RuntimeEnvironment.getApplication(), "upload.db");
        FileInfo info = new FileInfo();
        info.setFileName("push-hands.mp4");
        info.setFileTitle("推手");
        info.setFileTags("推手,套路");
        info.setFileSize(400);
        dao.insert(info);

        // `update` is given the same object that was inserted. It now carries `opSize` 100, and
        // that value is what the query below must reflect.
        info.setOpSize(100);
        dao.update(info);
        List<FileInfo> all = dao.queryAll();
        assertEquals(1, all.size());
        assertEquals("推手", all.get(0).getFileTitle());
        assertEquals("推手,套路", all.get(0).getFileTags());
        // The expected 25 is `opSize` 100 out of `fileSize` 400, expressed as a whole percentage.
        assertEquals(25, all.get(0).getProgress());

        // The row passed to `delete` is the one read back by `queryAll`, not the original object.
        // A count of zero therefore shows the queried record identifies the stored row.
        dao.delete(all.get(0));
        assertEquals(0, dao.count());
    }
}
