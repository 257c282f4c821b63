/*
 * Each test resets the server and sets the network to Wi-Fi before opening `PlayVideoActivity`.
 * The activity is opened with the indexed server video parsed into a `ResourceEntry` and passed as
 * the `uploadCompleteModel` extra. The tests sign in as taiji or teacher and then check different
 * things: the play count, review state, texts, recommendations, share text and cache toast;
 * submitting for review and cancelling it; the Volley threads the screen starts ending on destroy;
 * and a refused cache request for an upload saved locally.
 */
package com.jalnorio.taiji.ui.activity;

import static com.jalnorio.taiji.ui.video.VideoTestSupport.*;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceEntry;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void wifi() {
        StandInServer.reset();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * This returns the controller rather than the activity so a test can drive the later lifecycle
     * steps.
     */
    private static ActivityController<PlayVideoActivity> screen(int index) throws Exception {
        ResourceEntry video = new ResourceEntry().parse(serverVideos().getJSONArray("data").getJSONObject(index));
        return Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent(app(), PlayVideoActivity.class).putExtra("uploadCompleteModel", video)).setup();
    }

    private static PlayVideoActivity play(int index) throws Exception {
        return screen(index).get();
    }

    @Test
    public void playsTheUploadCountsThePlayShowsItsReviewAndSharesAndCachesIt() throws Exception {
        signIn("taiji");
        PlayVideoActivity activity = play(0);
        final TextView count = (TextView) activity.findViewById(R.id.play_count);
        final TextView submit = (TextView) activity.findViewById(R.id.submit_text);
        // Both values load asynchronously, so both are awaited together before anything else is
        // read.
        waitFor(() -> "4".equals(count.getText().toString()) && "审核通过".equals(submit.getText().toString()));
        // Once the review has passed, the submit button is disabled.
        assertFalse(submit.isEnabled());
        assertEquals("二十四式晨练", ((TextView) activity.findViewById(R.id.play_name)).getText().toString());
        assertEquals("公园晨练录像", ((TextView) activity.findViewById(R.id.text_profile)).getText().toString());
        assertEquals("http://elearning.example/learnspace/incoming/video/201.mp4",
                shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoPath());
        assertEquals(4, ((GridView) activity.findViewById(R.id.recommend_content)).getAdapter().getCount());

        activity.findViewById(R.id.shared_layout).performClick();
        // Sharing starts a chooser, and the text being shared sits on the inner intent under
        // `EXTRA_INTENT`.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我的太极拳学习历程在此得到了见证，赶快跟朋友一起来参与吧！   权威教学，健康生活\n"
                + "https://elearning.example/learnspace/mobile/peVideoShare_index.action?id=201", share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.download_layout).performClick();
        waitFor(() -> "已添加到缓存队列".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadIsSubmittedForReviewAndTheSubmissionCancelled() throws Exception {
        signIn("teacher");
        // The test signs in as teacher and saves a local upload record before opening the screen.
        // That setup leaves the submit button enabled and labelled for submission.
        saveUpload("推手");
        final PlayVideoActivity activity = play(0);
        final TextView submit = (TextView) activity.findViewById(R.id.submit_text);
        waitFor(submit::isEnabled);
        assertEquals("提交审核", submit.getText().toString());

        // One click submits. After the reload the same button becomes the cancel action, and a
        // second click withdraws the submission and restores the submit label.
        activity.findViewById(R.id.submit_layout).performClick();
        waitFor(() -> "已提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // the reloaded review records name the one a cancel withdraws
        waitFor(() -> activity.currentRecordId != null && "取消审核".equals(submit.getText().toString()));
        activity.findViewById(R.id.submit_layout).performClick();
        waitFor(() -> "已取消审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交审核", submit.getText().toString());
    }

    /** Volley's dispatcher threads now running. */
    private static Set<Thread> requestThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley.")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void closingTheScreenEndsTheRequestThreadsItStarted() throws Exception {
        signIn("taiji");
        final Set<Thread> before = requestThreads();
        ActivityController<PlayVideoActivity> screen = screen(0);
        // Opening the screen must add at least one live Volley thread that was not present before.
        assertFalse(before.containsAll(requestThreads()));
        screen.pause().stop().destroy();
        // After destroy, every remaining Volley thread must be one that existed before the screen
        // was built.
        waitFor(() -> before.containsAll(requestThreads()));
    }

    @Test
    public void anUploadWhoseFileIsOnThisDeviceIsNotCachedAgain() throws Exception {
        signIn("teacher");
        saveUpload("推手");
        PlayVideoActivity activity = play(0);
        // With the upload saved locally, the cache click shows the `local_video_exists` message
        // instead of the queued toast checked in the first test.
        activity.findViewById(R.id.download_layout).performClick();
        assertEquals(activity.getString(R.string.local_video_exists), ShadowToast.getTextOfLatestToast());
    }
}
