/*
 * Walks a recording from the upload page to the server. A saved recording row, an earlier cloud
 * login and mobile data make the page ask for confirmation. After that it must send exactly one
 * ADD_UPLOAD to UploadVideoService, mark the row, and open the my-videos screen. The test then
 * runs that same intent through a service it builds itself and checks the server's last video by
 * title, type and downloaded bytes.
 */
package com.jalnorio.taiji.ui.video;

import static com.jalnorio.taiji.ui.video.VideoTestSupport.*;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;
import com.jalnorio.taiji.ui.service.UploadVideoService;
import com.zaldevo.imooc.ui.SignedIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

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
    public void recordingIsUploadedInBlocksAfterTheMobileDataWarningAndSaved() throws Exception {
        // 1200 KiB is two full 512 KiB blocks and a 176 KiB tail, so the upload spans several
        // blocks.
        File video = videoFile("practice.mp4", 1200 * 1024);
        CourseInfo record = new CourseInfo();
        record.setCreateTime(new Date());
        record.setVideoPath(video.getAbsolutePath());
        new RecordDao(app()).insert(record);
        cloudToken(); // an earlier upload's cloud login: its reply is cached, and must not start this upload again
        // With mobile data as the connected network, the upload button raises the warning dialog
        // before anything is sent.
        network(ConnectivityManager.TYPE_MOBILE);
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent(app(), UploadVideoActivity.class).putExtra("recordVideo", record)).setup().get();

        final Spinner categories = (Spinner) activity.findViewById(R.id.sp_classify);
        // The three categories arrive from the server, so the page is waited on before one is
        // chosen. Position 1 is the one the server later lists as type "2".
        waitFor(() -> categories.getCount() == 3);
        categories.setSelection(1);
        // Lets the spinner's selection callback run before the title is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.tv_video_title)).setText("云手练习");
        activity.findViewById(R.id.btn_upload).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.network_dialog_confirm).performClick();

        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent add = shadowOf(app()).getNextStartedService();
        assertEquals("ADD_UPLOAD", add.getAction());
        // After settling, no second service start may follow; a reply to the earlier cloud login
        // would cause one.
        SignedIn.settle();
        assertNull(shadowOf(app()).getNextStartedService());
        // The recording row's status reads 1 once the upload has been handed over.
        assertEquals(1, new RecordDao(app()).queryAll().get(0).getStatus());
        // The jump to the my-videos screen is delayed on the main looper, so 200 ms are run before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MyVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AtomicInteger saved = uploadsSaved();
        // The page's intent is only recorded, so the test starts the service with it to run the
        // upload.
        Robolectric.buildService(UploadVideoService.class, add).create().startCommand(0, 1);
        waitFor(() -> saved.get() == 1);
        JSONArray videos = serverVideos().getJSONArray("data");
        // The new upload is taken as the last entry of the server's list.
        JSONObject uploaded = videos.getJSONObject(videos.length() - 1);
        assertEquals("云手练习", uploaded.getString("title"));
        assertEquals("2", uploaded.getString("type"));
        // The uploaded video's url must serve exactly the recorded file's bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), http(uploaded.getString("url"), null));
    }
}
