/*
 * Runs the recording screen on a Robolectric camera. camera() gives the device one back camera
 * with a 480p profile and a +05:30 default zone, and each test taps the shutter button and
 * advances the main looper clock. The tests cover three things: the elapsed-time label together
 * with the automatic stop that saves a recording row and opens the upload page; touch handling on
 * the preview after a stop; and the orientation listeners tied to the preview surface.
 */
package com.jalnorio.taiji.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.common.camera.view.CameraView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    /**
     * The zone in place before each test, put back in zone() because TimeZone.setDefault changes
     * it for the whole process.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The device: one back camera that records 480p, in a zone half an hour off the hour. */
    @Before
    public void camera() {
        // With a +05:30 offset, formatting elapsed time as a local clock time would show the
        // offset: 65,700 ms read that way gives 31:05 instead of 01:05.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Earlier tests' recording rows are removed so the one-row check below holds.
        VideoTestSupport.emptyRecordings();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the only camera, facing back, and the 480p profile below is
        // registered for the same id.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                600, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
    }

    @After
    public void zone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void recordingShowsTheTimeStopsAtTheLimitAndOpensTheUploadPage() {
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        activity.findViewById(R.id.btn_shutter_record).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65700));
        // 65,700 ms is 65 whole seconds, shown as 01:05 with the fraction dropped.
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.recordInfo)).getText().toString());

        // 540 more seconds bring the total to 605.7 s. By then the test expects the recording to
        // have stopped on its own and handed over to the upload page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(540));
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
        // The new file's path travels in the recordVideo extra and is read back through
        // getCoverUrl; it must match the single saved row.
        String path = ((CourseInfo) upload.getSerializableExtra("recordVideo")).getCoverUrl();
        assertTrue(path, path.endsWith(".mp4"));
        assertTrue(activity.isFinishing());
        List<CourseInfo> rows = new RecordDao(activity).queryAll();
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).getCoverUrl());
    }

    @Test
    public void aTapOnThePreviewAfterTheRecordingStopsIsTaken() {
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        activity.findViewById(R.id.btn_shutter_record).performClick();
        // Three seconds of recording pass before the second tap stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.btn_shutter_record).performClick();

        View preview = activity.findViewById(R.id.container);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Once recording has stopped, the ACTION_UP that follows a down on the preview must be
        // consumed.
        assertTrue(preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0)));
    }

    @Test
    public void thePreviewHoldsOneOrientationListenerWhileItIsShownAndNoneAfter() {
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // An accelerometer is added so the preview has a sensor to register its orientation
        // listener on.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CameraView camera = (CameraView) activity.findViewById(R.id.cameraView);
        // The first callback the camera view registered on its surface holder. The test calls it
        // directly to play out the surface's life cycle.
        SurfaceHolder.Callback surface = shadowOf(camera).getFakeSurfaceHolder().getCallbacks().iterator().next();

        // the surface as the window makes it, then gone and made again as the screen leaves and comes back
        surface.surfaceCreated(camera.getHolder());
        surface.surfaceDestroyed(camera.getHolder());
        surface.surfaceCreated(camera.getHolder());
        // After created, destroyed and created again, exactly one listener is held, so the first
        // surface's listener was dropped and none was added twice.
        assertEquals(1, sensors.getListeners().size());
        surface.surfaceDestroyed(camera.getHolder());
        // Once the surface is destroyed for good, no listener remains registered.
        assertEquals(0, sensors.getListeners().size());
    }
}
