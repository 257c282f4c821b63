/*
 * Checks UploadVideoService's block upload against StandInServer's cloud. Each test may post
 * blocks straight to the cloud's blockuploads endpoint, hands the service one recording through
 * addUpload, and then waits on the "cloud_success" count, the task's stored state or the cloud's
 * own block map. The server is reset and the teacher account is signed in with no upload tasks
 * before every test, so counts start at zero.
 */
package com.jalnorio.taiji.ui.service;

import static com.jalnorio.taiji.ui.video.VideoTestSupport.*;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnorio.common.download.db.FileDownloadDao;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** The chunked cloud upload behind the upload page: 512 KiB blocks, those the cloud lacks sent, then put together. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoServiceTest {
    /**
     * The block size the cloud splits on. The file sizes below are built from it so each test
     * knows exactly which blocks exist.
     */
    private static final int BLOCK = 512 * 1024;
    private static final String CLOUD = "https://cloud.example/api/";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void signedIn() throws Exception {
        StandInServer.reset();
        signIn("teacher");
        emptyUploads("teacher");
    }

    @Test
    public void uploadResumedAfterSomeBlocksReachedTheCloudSendsTheRestAndIsSaved() throws Exception {
        // 3 × 524,288 − 1000 = 1,571,864 bytes, which is two full blocks and a 523,288-byte tail.
        // Blocks 0 and 2 are posted ahead, so only the middle block is left to send.
        File video = videoFile("resumed.mp4", 3 * BLOCK - 1000);
        byte[] data = Files.readAllBytes(video.toPath());
        http(CLOUD + "blockuploads", Arrays.copyOfRange(data, 0, BLOCK));
        http(CLOUD + "blockuploads", Arrays.copyOfRange(data, 2 * BLOCK, data.length));

        AtomicInteger saved = uploadsSaved();
        addUpload(video, video.getName(), cloudToken(), "teacher");
        waitFor(() -> saved.get() == 1);
        // The file read back from the cloud must equal the local bytes, which holds only if the
        // sent block lands between the two posted ones.
        assertArrayEquals(data, http(CLOUD + "download?path=%2Fresumed.mp4", null));
        assertEquals("resumed.mp4", serverVideos().getJSONArray("data").getJSONObject(0).getString("title"));
    }

    @Test
    public void uploadWhoseBlocksAreAllInTheCloudIsStillPutTogether() throws Exception {
        // Exactly two full blocks, both posted beforehand. Nothing is left to send, and the
        // assembly step alone must still produce the file and the save broadcast.
        File video = videoFile("known.mp4", 2 * BLOCK);
        byte[] data = Files.readAllBytes(video.toPath());
        http(CLOUD + "blockuploads", Arrays.copyOfRange(data, 0, BLOCK));
        http(CLOUD + "blockuploads", Arrays.copyOfRange(data, BLOCK, data.length));

        AtomicInteger saved = uploadsSaved();
        addUpload(video, video.getName(), cloudToken(), "teacher");
        waitFor(() -> saved.get() == 1);
        assertArrayEquals(data, http(CLOUD + "download?path=%2Fknown.mp4", null));
    }

    @Test
    public void fileTheCloudHoldsEndsOnExistsWithNoBlockSent() throws Exception {
        File video = videoFile("twice.mp4", 2 * BLOCK);
        // One counter spans both uploads, so the second upload is awaited as a count of 2.
        AtomicInteger saved = uploadsSaved();
        addUpload(video, video.getName(), cloudToken(), "teacher");
        waitFor(() -> saved.get() == 1);
        // the cloud keeps the whole file; its blocks are dropped, so a block sent again shows there
        Map<String, byte[]> blocks = cloudBlocks();
        blocks.clear();
        addUpload(video, video.getName(), cloudToken(), "teacher");
        waitFor(() -> saved.get() == 2);
        // The map stays empty, so the second upload ended without posting any block, yet it still
        // broadcast a save.
        assertTrue(blocks.isEmpty());
    }

    /** The stand-in cloud's blocks: the app shows nothing of which requests an upload made. */
    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> cloudBlocks() throws Exception {
        // Reads the private store field of the object start() returns, then that store's blocks
        // field. The map reference itself is handed back, so clearing it clears the server's own
        // blocks.
        Field store = StandInServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(StandInServer.start());
        Field blocks = s.getClass().getDeclaredField("blocks");
        blocks.setAccessible(true);
        return (Map<String, byte[]>) blocks.get(s);
    }

    @Test
    public void uploadRefusedByTheCloudStaysPausedAndIsNotSaved() throws Exception {
        // With an expired token the cloud refuses the upload. The test waits for the single task
        // to reach state 2, then checks that no video was listed and that the cloud answers "not
        // found" for the path.
        addUpload(videoFile("refused.mp4", BLOCK), "refused.mp4", "expired-token", "teacher");
        final FileDownloadDao tasks = new FileDownloadDao(app(), "teacher");
        waitFor(() -> tasks.queryAll().size() == 1 && tasks.queryAll().get(0).getState() == 2);
        JSONArray videos = serverVideos().getJSONArray("data");
        assertEquals(0, videos.length());
        assertEquals("not found", new String(http(CLOUD + "download?path=%2Frefused.mp4", null), "UTF-8"));
    }

    @Test
    public void uploadWhoseAssemblyTheCloudRefusesStaysPausedAndIsNotSaved() throws Exception {
        // an empty recording: no block to send, and the cloud refuses to put together an empty file
        addUpload(videoFile("empty.mp4", 0), "empty.mp4", cloudToken(), "teacher");
        final FileDownloadDao tasks = new FileDownloadDao(app(), "teacher");
        // Same state-2 wait as above. The server list must stay empty, so no save followed the
        // refused assembly.
        waitFor(() -> tasks.queryAll().size() == 1 && tasks.queryAll().get(0).getState() == 2);
        assertEquals(0, serverVideos().getJSONArray("data").length());
    }
}
