/*
 * Drives the my-videos screen over StandInServer. The upload tab lists server videos and local
 * upload tasks, with counts in their headers. The edit button toggles a choosing mode: tapped rows
 * are marked, and the second edit tap deletes them. A tapped pending row sends STOP_UPLOAD or
 * START_UPLOAD to UploadVideoService, and the local tab lists and deletes recordings. Each test
 * starts from a reset server, a signed-in teacher and no upload tasks.
 */
package com.jalnorio.taiji.ui.video;

import static com.jalnorio.taiji.ui.video.VideoTestSupport.*;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.common.download.db.FileDownloadDao;
import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;
import com.jalnorio.taiji.ui.service.UploadVideoService;
import com.zaldevo.imooc.ui.SignedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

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

    @After
    public void plainSeed() {
        // Resets the seed after every test so the extra videos added by the scrolling test do not
        // reach the next one.
        SignedIn.plainSeed();
    }

    /**
     * Writes an upload task straight into the teacher's task database without starting the
     * service, so the list shows it in the given state. The cover path and the file id are both
     * "/" plus the file name.
     */
    private static FileInfo pendingUpload(String title, int state) throws Exception {
        File video = videoFile(title + ".mp4", 600 * 1024);
        FileInfo task = new FileInfo();
        task.setFileTitle(title);
        task.setFileDesc("");
        task.setFileClassify("1");
        task.setFilePath(video.getAbsolutePath());
        task.setCoverPath("/" + video.getName());
        task.setFileId(task.getCoverPath());
        task.setFileSize(video.length());
        task.setState(state);
        new FileDownloadDao(app(), "teacher").insert(task);
        return task;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadTabListsFinishedAndPendingUploadsAndDeletesTheChosenOnes() throws Exception {
        // Two uploads are saved on the server and one task is in state 2, so the headers read 2
        // finished and 1 uploading.
        saveUpload("推手");
        saveUpload("云手");
        pendingUpload("单鞭", 2);
        final MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        waitFor(() -> "上传完成(2)".equals(text(activity.getWindow().getDecorView(), R.id.tv_uploaded_text)));
        assertEquals("正在上传(1)", text(activity.getWindow().getDecorView(), R.id.tv_uploading_text));

        // The first edit tap enters choosing mode, the two item taps mark row 0 of each list, and
        // the second edit tap deletes both.
        activity.findViewById(R.id.edit).performClick();
        ((ListView) activity.findViewById(R.id.lv_uploaded)).performItemClick(null, 0, 0);
        ((ListView) activity.findViewById(R.id.lv_uploading)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.edit).performClick();

        waitFor(() -> "上传完成(1)".equals(text(activity.getWindow().getDecorView(), R.id.tv_uploaded_text)));
        // The server keeps 云手 as its first video, so the chosen finished row was 推手 and only it
        // was removed.
        assertEquals("云手", serverVideos().getJSONArray("data").getJSONObject(0).getString("title"));
        // The chosen pending row was the only task, so the task database is empty and its section
        // is hidden.
        assertEquals(0, new FileDownloadDao(app(), "teacher").count());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_uploading).getVisibility());
    }

    @Test
    public void rowsScrolledInWhileChoosingShowTheirOwnStateAndThumbnail() throws Exception {
        // Adds ten copies of the seed's first video with ids 210 to 219 and an empty picUrl. The
        // list then has 12 rows, and the copies have no thumbnail to load.
        SignedIn.seed(seed -> {
            JsonArray videos = seed.getAsJsonArray("videos");
            for (int i = 0; i < 10; i++) {
                JsonObject video = videos.get(0).getAsJsonObject().deepCopy();
                video.addProperty("id", "21" + i);
                video.addProperty("title", "练习" + i);
                video.addProperty("picUrl", "");
                videos.add(video);
            }
        });
        signIn("taiji"); // the seed's two videos first: certified and pending, with thumbnails
        emptyUploads("taiji");
        final MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_uploaded);
        // Waits until row 1 has loaded its bitmap and status, so a later row reusing that view
        // would carry them over unless the adapter resets them.
        waitFor(() -> list.getCount() == 12 && list.getChildCount() > 2 && thumbnail(list.getChildAt(1)) instanceof BitmapDrawable);
        assertEquals("待审核", text(list.getChildAt(1), R.id.tv_video_status));

        activity.findViewById(R.id.edit).performClick();
        // Scrolling by one list height in choosing mode pushes rows 0 and 1 out. The loop checks
        // that every row now shown is a copy, with no status text and the taiji_logo drawable
        // rather than a reused bitmap.
        list.scrollListBy(list.getHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getFirstVisiblePosition() + i > 1);
            assertEquals("", text(list.getChildAt(i), R.id.tv_video_status));
            assertEquals(R.drawable.taiji_logo, shadowOf(thumbnail(list.getChildAt(i))).getCreatedFromResId());
        }
    }

    private static Drawable thumbnail(View row) {
        return ((ImageView) row.findViewById(R.id.iv_video_thumb)).getDrawable();
    }

    @Test
    public void interruptedUploadIsStoppedThenContinuedFromTheList() throws Exception {
        AtomicInteger saved = uploadsSaved();
        // The first upload runs to the end and leaves a live service, whose controller later
        // receives the list's commands.
        ServiceController<UploadVideoService> service = addUpload(videoFile("起势.mp4", 1024), "起势", cloudToken(), "teacher");
        waitFor(() -> saved.get() == 1);
        // A task in state 3, for which a tap sends STOP_UPLOAD.
        pendingUpload("野马分鬃", 3);
        final MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final ListView pending = (ListView) activity.findViewById(R.id.lv_uploading);
        // Only the state-3 task is pending, since the first upload finished and left the list.
        waitFor(() -> pending.getCount() == 1);

        pending.performItemClick(null, 0, 0);
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals("STOP_UPLOAD", stop.getAction());
        // Robolectric only records started services, so the test hands each intent to the running
        // service itself, with a new start id each time.
        service.get().onStartCommand(stop, 0, 2);
        // The row view is built fresh from the adapter so the description reflects the stop.
        waitFor(() -> "已暂停，点击继续上传".equals(text(pending.getAdapter().getView(0, null, pending), R.id.tv_video_desc)));

        pending.performItemClick(null, 0, 0);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals("START_UPLOAD", start.getAction());
        service.get().onStartCommand(start, 0, 3);
        waitFor(() -> "上传完成(2)".equals(text(activity.getWindow().getDecorView(), R.id.tv_uploaded_text)));
        // The continued task is saved as the server's second video, after the first upload.
        assertEquals("野马分鬃", serverVideos().getJSONArray("data").getJSONObject(1).getString("title"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_uploading).getVisibility());
    }

    @Test
    public void anUploadTheServerDidNotSaveIsNotReportedAsSaved() throws Exception {
        AtomicInteger saved = uploadsSaved();
        // The token is fetched before the network is removed, since that call needs the server.
        String token = cloudToken();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // the connection drops once the cloud has the file
        addUpload(videoFile("收势.mp4", 1024), "收势", token, "teacher");
        // Waits for the task to leave the database, then runs pending main looper work so any save
        // broadcast has been delivered before the count is read.
        waitFor(() -> new FileDownloadDao(app(), "teacher").count() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, saved.get());

        // The network is brought back only so serverVideos can reach the server; its empty list
        // shows that no save happened.
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(0, serverVideos().getJSONArray("data").length());
    }

    @Test
    public void localTabDeletesTheChosenRecordingAndKeepsListingTheRest() throws Exception {
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            CourseInfo recording = new CourseInfo();
            // Create times of 0 and 1000 ms. The assertions below expect position 0 to hold
            // local0, the earlier of the two.
            recording.setCreateTime(new Date(i * 1000L));
            recording.setVideoPath(paths[i] = videoFile("local" + i + ".mp4", 1024).getAbsolutePath());
            new RecordDao(app()).insert(recording);
        }
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        activity.findViewById(R.id.rl_local_video).performClick();
        // Runs the tab switch before the grid is looked up and awaited.
        shadowOf(Looper.getMainLooper()).idle();
        final GridView grid = (GridView) activity.findViewById(R.id.gv_local_video);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        activity.findViewById(R.id.edit).performClick();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        activity.findViewById(R.id.edit).performClick();
        // Deleting local recordings asks for confirmation in a dialog. Confirming removes both the
        // file and its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.network_dialog_confirm).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertFalse(new File(paths[0]).exists());
        assertEquals(1, new RecordDao(app()).queryAll().size());

        // With choosing mode toggled off, a tap opens the upload page for that recording, whose
        // path is read back through getCoverUrl.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(paths[1], ((CourseInfo) upload.getSerializableExtra("recordVideo")).getCoverUrl());
    }
}
