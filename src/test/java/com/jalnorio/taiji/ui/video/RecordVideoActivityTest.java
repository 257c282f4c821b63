package com.jalnorio.taiji.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    /** The device: one back camera that records 480p. */
    @Before
    public void camera() {
        VideoTestSupport.emptyRecordings();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                600, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
    }

    @Test
    public void recordingShowsTheTimeStopsAtTheLimitAndOpensTheUploadPage() {
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        activity.findViewById(R.id.btn_shutter_record).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65700));
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.recordInfo)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(540));
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
        String path = ((CourseInfo) upload.getSerializableExtra("recordVideo")).getCoverUrl();
        assertTrue(path, path.endsWith(".mp4"));
        assertTrue(activity.isFinishing());
        List<CourseInfo> rows = new RecordDao(activity).queryAll();
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).getCoverUrl());
    }
}
