/*
 * Opens the upload page for a recording, taps its picture, and builds the preview screen from the
 * intent that tap started. It then checks that the preview asks for landscape and that its
 * VideoView was given the recording's path and told to start. The file comes from videoFile so the
 * upload page has a frame for the picture.
 */
package com.jalnorio.taiji.ui.video;

import static com.jalnorio.taiji.ui.video.VideoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.VideoView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.CourseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {

    @Test
    public void pictureOnTheUploadPagePlaysTheRecordingFullScreenInLandscape() throws Exception {
        String path = videoFile("wide.mp4", 1024).getAbsolutePath();
        CourseInfo recording = new CourseInfo();
        recording.setVideoPath(path);
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent(app(), UploadVideoActivity.class).putExtra("recordVideo", recording)).setup().get();
        upload.findViewById(R.id.iv_video_preview).performClick();

        // Robolectric does not launch a started activity, so the preview is built from the intent
        // the upload page sent.
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class,
                shadowOf(upload).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
        VideoView video = (VideoView) preview.findViewById(R.id.vv_preview_video);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
