/*
 * Drives `JalnorioVideoView` inside `PlayVideoActivity` under Robolectric shadows. The server is
 * started once for the class and reset at the start of the test. The activity is opened with the
 * first server video, and the test waits until the embedded `VideoView` receives that video's
 * path. It then plays out the device's prepared callback, a pause click, a drag on the seek bar,
 * the device seek, and a resume click. After each step it checks the view's playing and seeking
 * flags, its position, and the time label.
 */
package com.jalnorio.media;

import static com.jalnorio.taiji.ui.video.VideoTestSupport.*;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceEntry;
import com.jalnorio.taiji.ui.activity.PlayVideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JalnorioVideoViewTest {
    /**
     * This path must equal both the path the activity hands to the `VideoView` and the data source
     * registered with `ShadowMediaPlayer`. If it does not, the wait below never ends and `prepare`
     * has no media info to use.
     */
    private static final String URL = "http://elearning.example/learnspace/incoming/video/201.mp4";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theUploadPlaysPausesAndSeeksInPlayVideoActivitysPlayer() throws Exception {
        StandInServer.reset();
        network(ConnectivityManager.TYPE_WIFI);
        signIn("taiji");
        ResourceEntry video = new ResourceEntry().parse(serverVideos().getJSONArray("data").getJSONObject(0));
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app(), PlayVideoActivity.class).putExtra("uploadCompleteModel", video)).setup().get();
        JalnorioVideoView player = (JalnorioVideoView) activity.findViewById(R.id.video_fragment);
        final ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The path arrives asynchronously after sign-in and setup, so `waitFor` polls until it
        // matches.
        waitFor(() -> URL.equals(screen.getVideoPath()));
        // Before preparation the view already reports itself as playing, while the activity's
        // ready flag stays false until the prepared callback has run.
        assertTrue(player.isPlaying());
        assertFalse(activity.isVideoReady());

        // the device prepares a media player for the path and reports it to the view
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A real `MediaPlayer` is prepared on the registered path so that the listener receives a
        // player whose duration is 60000 ms. The shadow view's duration is set by hand to the same
        // value.
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(URL);
        media.prepare();
        screen.setDuration(media.getDuration());
        screen.getOnPreparedListener().onPrepared(media);
        // Work posted to the main thread by the prepared listener only runs when the main looper
        // is idled. Without this, the ready flag and the time label would not be updated yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isVideoReady());
        TextView time = (TextView) player.findViewById(R.id.time_view);
        // The label is position over duration in minutes and seconds: 0 ms gives 00:00 and 60000
        // ms gives 01:00.
        assertEquals("00:00/01:00", time.getText().toString());

        player.findViewById(R.id.play_button).performClick();
        assertFalse(player.isPlaying());

        SeekBar bar = (SeekBar) player.findViewById(R.id.seek_bar);
        // The seek bar's maximum is the duration in milliseconds, so a progress value of 30000
        // means 30 s.
        assertEquals(60000, bar.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The order start tracking, set progress, stop tracking matches a user's drag. The seek is
        // only issued when tracking stops.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        drag.onStopTrackingTouch(bar);
        // Right after the drag, and before the device reports completion, the view is seeking and
        // already returns the requested 30000 ms. The label shows 00:30.
        assertTrue(player.isSeeking());
        assertEquals(30000, player.getCurrentPosition());
        assertEquals("00:30/01:00", time.getText().toString());
        media.seekTo(30000); // the device's seek, which ends with the view's seek-complete listener
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the seek-complete callback has run on the main looper is the seeking flag
        // cleared.
        assertFalse(player.isSeeking());

        // The same play button toggles back to playing after the earlier pause.
        player.findViewById(R.id.play_button).performClick();
        assertTrue(player.isPlaying());
    }
}
