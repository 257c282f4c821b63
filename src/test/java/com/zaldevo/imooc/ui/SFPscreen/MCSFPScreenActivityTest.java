/*
 * Drives MCSFPScreenActivity, the slide-and-video player, against courseware under WARE served by
 * StandInServer. The first test checks the thumbnail strip and video path, seeking by tapping a
 * slide, and slide tracking by video position. The second records time spent in the courseware and
 * checks that the course outline then shows it finished. The last caches the courseware, stops the
 * server, and plays it from local files in both MCSFPScreenActivity and FlashSFPScreenActivity.
 * The outline helpers build ShowMoocActivity and wait until its list holds seven rows.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import static com.jalnorio.taiji.ui.course.CourseTestSupport.app;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.course;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.courseIntent;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.signIn;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.tap;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.course.ShowMoocActivity;
import com.jalnorio.taiji.ui.more.DownloadSectionsActivity;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.base.model.PptItem;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.CourseItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

/** The slides-plus-video player: slides read from the courseware's manifest, following the video and a tap. */
@RunWith(RobolectricTestRunner.class)
public class MCSFPScreenActivityTest {
    /**
     * Base of the courseware; every expected video and slide path below is this prefix plus a
     * relative path.
     */
    private static final String WARE = "http://lms.elearn.example/demo/CourseWare/";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static VideoView video(BaseSfpActivity player) {
        // The VideoView sits inside the fm_video_screen container, so it is looked up in two
        // steps.
        return (VideoView) player.findViewById(R.id.fm_video_screen).findViewById(R.id.video_view);
    }

    @Test
    public void theSlidesFollowTheVideoAndATapSeeks() throws Exception {
        Intent intent = new Intent(app(), MCSFPScreenActivity.class).putExtra("courseId", "101")
                .putExtra("isLocal", false).putExtra("sectionId", "10122").putExtra("url", WARE);
        MCSFPScreenActivity player = Robolectric.buildActivity(MCSFPScreenActivity.class, intent).setup().get();
        AdapterView<?> thumbnails = (AdapterView<?>) player.findViewById(R.id.hlv_thumbnail);
        // The manifest loads asynchronously; a count of three means every slide has been read.
        waitFor(() -> thumbnails.getAdapter() != null && thumbnails.getAdapter().getCount() == 3);
        assertEquals(WARE + "c1/JalnorioFlash/qishi.mp4", shadowOf(video(player)).getVideoPath());
        assertEquals(WARE + "c1/JalnorioFlash/slide2.png", ((PptItem) thumbnails.getAdapter().getItem(1)).getImagePath());

        // Position and id 2 select the third slide, and the player seeks the video to that slide's
        // start, 40000 ms.
        thumbnails.performItemClick(null, 2, 2);
        assertEquals(40000, video(player).getCurrentPosition());
        assertEquals("c13", player.currentItem.getLabel());

        // played on to 0:00:25, the second slide is the current one
        video(player).seekTo(25000);
        // Advancing one second of looper time lets the player's delayed work run, so it can match
        // the new 25000 ms position to a slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("c12", player.currentItem.getLabel());
    }

    /** The course page of course 101 with its outline loaded (two chapter headers, five sections). */
    private static ListView outline() throws Exception {
        ShowMoocActivity page = Robolectric.buildActivity(ShowMoocActivity.class,
                courseIntent(ShowMoocActivity.class, course("101", "二十四式太极拳"))).setup().get();
        ListView outline = (ListView) page.findViewById(R.id.pinnedListview);
        // Seven rows are two chapter headers plus five sections, which makes row 6 the last
        // section, the courseware.
        waitFor(() -> outline.getAdapter().getCount() == 7);
        return outline;
    }

    private static CourseItem.SectionStatus coursewareStatus(ListView outline) {
        // Row 6 exists only after outline() has waited for all seven rows.
        return ((ChapterItem) outline.getAdapter().getItem(6)).getSection().getStatus();
    }

    @Test
    public void timeSpentInACoursewareIsRecordedAndTheOutlineShowsItStudied() throws Exception {
        // The store is reset so the courseware starts unplayed whatever earlier tests did.
        StandInServer.reset();
        signIn("taiji");
        ListView outline = outline();
        assertEquals(CourseItem.SectionStatus.MC_SECTION_UNPLAY, coursewareStatus(outline));
        tap(outline, 6);
        // Robolectric records the intent that the tap starts but does not launch it, so the player
        // is built from that intent here.
        Intent open = shadowOf((Activity) outline.getContext()).getNextStartedActivity();
        ActivityController<MCSFPScreenActivity> ware = Robolectric.buildActivity(MCSFPScreenActivity.class, open).setup();
        // Thirty seconds of looper time count as time spent in the courseware; pausing the
        // controller then ends the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ware.pause();
        // A newly built outline loads again from the server, so its status reflects the time just
        // recorded.
        ListView again = outline();
        waitFor(() -> coursewareStatus(again) == CourseItem.SectionStatus.MC_SECTION_FINISH);
    }

    /** Course 101's courseware cached as the course page's picker queues it, played from the offline list with the stand-in stopped. */
    @Test
    public void aCachedCoursewarePlaysFromTheCacheWithTheServerStopped() throws Exception {
        // Emptying the task map and section table makes the key 10122SFP and row 0 of the offline
        // list belong to this test alone.
        UserSession.tasks.clear();
        app().getContentResolver().delete(DownloadContract.SectionTable.CONTENT_URI, null, null);
        ChapterItem ware = new ChapterItem();
        ware.setSection(new CourseItem().fromJson("{\"id\":\"10122\",\"title\":\"动作分解课件\",\"type\":\"courseware\",\"dividedLink\":\"" + WARE + "\"}"));
        // Queues the cache the way the course page's picker does; the task key is the section id
        // followed by SFP.
        new CourseLogicImpl().cacheCoursewares(course("101", "二十四式太极拳"), Collections.singletonList(ware), null, app());
        waitFor(() -> UserSession.tasks.get("10122SFP") != null && UserSession.tasks.get("10122SFP").getSection().isCompleted());
        // With the server stopped, the player can show slides and video only from cached files;
        // finally starts the server again for later tests.
        StandInServer.stop();
        try {
            Intent list = new Intent(app(), DownloadSectionsActivity.class).putExtra("courseId", "101");
            DownloadSectionsActivity offline = Robolectric.buildActivity(DownloadSectionsActivity.class, list).setup().get();
            tap((ListView) offline.findViewById(R.id.mListView), 0);
            Intent open = shadowOf(offline).getNextStartedActivity();
            MCSFPScreenActivity player = Robolectric.buildActivity(MCSFPScreenActivity.class, open).setup().get();
            AdapterView<?> thumbnails = (AdapterView<?>) player.findViewById(R.id.hlv_thumbnail);
            waitFor(() -> thumbnails.getAdapter() != null && thumbnails.getAdapter().getCount() == 3);
            PptItem slide = (PptItem) thumbnails.getAdapter().getItem(1);
            // Slides must be local files with content, not server paths.
            assertTrue(slide.isLocalImage() && new File(slide.getImagePath()).length() > 0);
            assertTrue(new File(shadowOf(video(player)).getVideoPath()).length() > 0);

            // the Flash screen, without thumbnails, plays the same cache
            FlashSFPScreenActivity flash = Robolectric.buildActivity(FlashSFPScreenActivity.class, open).setup().get();
            ListView slides = (ListView) flash.findViewById(R.id.lv_ppt);
            waitFor(() -> slides.getAdapter().getCount() == 3);
            assertEquals(null, flash.findViewById(R.id.hlv_thumbnail));
            assertEquals(shadowOf(video(player)).getVideoPath(), shadowOf(video(flash)).getVideoPath());
        } finally {
            StandInServer.start();
        }
    }
}
