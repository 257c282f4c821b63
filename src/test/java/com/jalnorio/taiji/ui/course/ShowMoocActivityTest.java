/*
 * Exercises the course page ShowMoocActivity for course 101, signed in as taiji against a freshly
 * reset StandInServer before every test. open builds the page from courseIntent and waits for the
 * outline to load. row and section find an outline entry by its section title, and studied reads
 * back the seconds the server recorded, so playback can be checked on screen and on the server.
 * entry reaches the page as a user would, from the video courses tab of TaijiMainActivity, taps
 * one of the page's entry views and builds the screen that view starts. open sets both the page
 * and outline fields, and entry sets only page.
 */
package com.jalnorio.taiji.ui.course;

import static com.jalnorio.taiji.ui.course.CourseTestSupport.course;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.courseIntent;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.findText;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.signIn;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.tap;
import static com.zaldevo.imooc.ui.SignedIn.settle;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.SignedIn;
import com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity;
import com.zaldevo.imooc.ui.note.MCNoteMainActivity;
import com.zaldevo.imooc.ui.note.NoteListFragment;
import com.zaldevo.imooc.ui.note.NotePagerAdapter;
import com.zaldevo.imooc.ui.notic.MCNoticeListActivity;
import com.zaldevo.imooc.ui.question.MCQuestionMainActivity;
import com.zaldevo.imooc.ui.question.QuestionListFragment;
import com.zaldevo.imooc.ui.selftesting.MCTestDoActivity;
import com.zaldevo.imooc.ui.themeforum.ThemeForumInfoActivity;
import com.zaldevo.imooc.ui.themeforum.ThemeForumReplyFragment;
import com.zaldevo.imooc.ui.view.ChapterDownloadView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;

import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInServer;

/**
 * The course page: the outline with each section's status, the detail tab, the cache chooser, playing a section, and the
 * course's notes, questions, discussion and notices.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMoocActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void seed() throws Exception {
        StandInServer.reset();
        // The sign-in comes after the reset, so the saved user belongs to the server data the
        // tests then read.
        signIn("taiji");
    }

    /**
     * Set by open or entry and used by the tests. It is null until one of them has run.
     */
    private ShowMoocActivity page;
    /**
     * Only open sets this field, so row, section and the outline checks need open to have run
     * first.
     */
    private ListView outline;

    private void open() throws Exception {
        page = Robolectric.buildActivity(ShowMoocActivity.class,
                courseIntent(ShowMoocActivity.class, course("101", "二十四式太极拳"))).setup().get();
        // The wait below needs both conditions: the full seven rows, and the loading bar gone. A
        // list that is filled while the bar still shows does not count as loaded.
        outline = (ListView) page.findViewById(R.id.pinnedListview);
        // two chapter headers and five sections
        waitFor(() -> outline.getAdapter().getCount() == 7 && page.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
    }

    /**
     * Scans the outline in order and returns the first row whose section title matches. Chapter
     * header rows have a null section and are skipped. An unknown title fails the test, with the
     * title as the failure message.
     */
    private int row(String title) {
        for (int i = 0; i < outline.getAdapter().getCount(); i++) {
            CourseItem section = ((ChapterItem) outline.getAdapter().getItem(i)).getSection();
            if (section != null && title.equals(section.getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    private CourseItem section(String title) {
        // The CourseItem is read from the adapter afresh on every call, so a status that the page
        // changed after an earlier call is seen.
        return ((ChapterItem) outline.getAdapter().getItem(row(title))).getSection();
    }

    /** Seconds the server has recorded for the signed-in user on a section of course 101. */
    private static long studied(String sectionId) throws Exception {
        // The login token is read back through EventLogger for the application, so signIn must
        // have run first. The query always names course 101.
        URL url = new URL("https://elearning.example/learnspace/login/kfkc/studyRecord_queryCourseStatus.action"
                + "?courseId=101&unTyxlLoginToken=" + EventLogger.readValue("learloginType", CourseTestSupport.app()));
        // The "\\A" delimiter makes Scanner return the whole response body as one token. That body
        // is parsed as an object whose "data" array holds one entry per section, each with "id"
        // and "time".
        JSONArray sections = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONArray("data");
        for (int i = 0; i < sections.length(); i++) {
            if (sectionId.equals(sections.getJSONObject(i).getString("id"))) {
                return sections.getJSONObject(i).getLong("time");
            }
        }
        // Returns -1 when the section has no record. -1 never equals 30, so a waitFor on that
        // comparison stays false.
        return -1;
    }

    @Test
    public void theOutlineShowsStatusesTheDetailTabTheCourseAndCachingIsOffered() throws Exception {
        open();
        // Row 0 is a chapter header, so it is read through getGroup rather than getSection.
        assertEquals("第一章 基本功", ((ChapterItem) outline.getAdapter().getItem(0)).getGroup().getTitle());
        // Before anything is played, the section shows MC_SECTION_UNPLAY.
        assertEquals(CourseItem.SectionStatus.MC_SECTION_UNPLAY, section("站桩").getStatus());

        page.findViewById(R.id.tv_detail).performClick();
        // Switching to the detail tab hides the chapter fragment.
        assertEquals(View.GONE, page.findViewById(R.id.fm_chapter).getVisibility());
        // The teacher name view becomes findable only once the teacher layout has been filled.
        // Only after that are the course info and the teacher's name checked.
        waitFor(() -> ((TextView) page.findViewById(R.id.teacher_layout).findViewById(R.id.teacher_name)) != null);
        assertEquals("简化太极拳入门套路", ((TextView) page.findViewById(R.id.course_info)).getText().toString());
        assertNotNull(findText(page.findViewById(R.id.teacher_layout), "王老师"));

        // the title bar's "缓存" opens the chooser of sections to cache
        page.findViewById(R.id.right_text).performClick();
        // Robolectric records the latest popup window on the application, and its content view
        // shows which chooser opened.
        assertTrue(shadowOf(CourseTestSupport.app()).getLatestPopupWindow().getContentView() instanceof ChapterDownloadView);
    }

    @Test
    public void aVideoPlaysHereAndItsStudyTimeIsRecorded() throws Exception {
        open();
        tap(outline, row("站桩"));
        // A tap on a video section plays it in place, marking it as playing instead of starting
        // another screen.
        assertEquals(CourseItem.SectionStatus.MC_SECTION_PLAYING, section("站桩").getStatus());
        VideoView video = (VideoView) page.findViewById(R.id.fm_video_screen).findViewById(R.id.video_view);
        assertEquals("https://elearning.example/learnspace/incoming/course/101/zhanzhuang.mp4",
                shadowOf(video).getVideoPath());

        // Advancing the main looper's clock by 30 seconds gives the section 30 seconds of study
        // time before another section is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Tapping a non-video section ends the first one. The page then starts
        // PicTxtWebviewActivity with the tapped section as the "section" extra.
        tap(outline, row("呼吸要领"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PicTxtWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10112", ((CourseItem) next.getSerializableExtra("section")).getId());
        assertEquals(CourseItem.SectionStatus.MC_SECTION_PLAYED, section("站桩").getStatus());

        // The recorded time reaches the server asynchronously, so the test waits until studied
        // reports exactly 30 for section 10111.
        waitFor(() -> studied("10111") == 30);
        // opened again, the outline shows the section as studied
        open();
        // The reloaded status comes from the server. Its media text shows the 30 seconds formatted
        // as hours, minutes and seconds.
        waitFor(() -> section("站桩").getStatus() == CourseItem.SectionStatus.MC_SECTION_PLAYED
                && "00:00:30".equals(section("站桩").getMedia().getText()));
    }

    @Test
    public void aSectionGivenAsACopyIsMarkedPlayingInTheOutline() throws Exception {
        open();
        // This CourseItem has the same id and title as the outline's section but is a separate
        // object. The assertion reads the outline's own item, so it passes only if the page finds
        // the matching row in the outline.
        page.playSection(new CourseItem().fromJson("{\"id\":\"10111\",\"title\":\"站桩\",\"type\":\"video\","
                + "\"dividedLink\":\"/incoming/course/101/zhanzhuang.mp4\"}"));
        assertEquals(CourseItem.SectionStatus.MC_SECTION_PLAYING, section("站桩").getStatus());
    }

    @Test
    public void theDetailTabFollowsTheCourseToAnotherAndBack() throws Exception {
        open();
        page.findViewById(R.id.tv_detail).performClick();
        TextView info = (TextView) page.findViewById(R.id.course_info);
        // The detail text arrives some time after the tab opens, so the test waits for it instead
        // of reading it at once.
        waitFor(() -> "简化太极拳入门套路".equals(info.getText().toString()));
        CourseDetailFragment detail = (CourseDetailFragment) page.getFragmentManager().findFragmentById(R.id.fm_detail);
        // Calling onCourseChanged with course 102 makes the fragment load that course's text.
        // Calling it afterwards with page.getCourse() must bring back course 101's text.
        detail.onCourseChanged(course("102", "太极养生功"));
        waitFor(() -> "体验课：养生功法".equals(info.getText().toString()));
        detail.onCourseChanged(page.getCourse());
        waitFor(() -> "简化太极拳入门套路".equals(info.getText().toString()));
    }

    @Test
    public void sectionsAtHttpsAddressesArePlayedAndCachedFromThem() throws Exception {
        // The seed is edited so that chapter one's first section and chapter two's second section
        // carry full https addresses in dividedLink.
        SignedIn.seed(seed -> {
            JsonArray chapters = seed.getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("chapters");
            chapters.get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject()
                    .addProperty("dividedLink", "https://elearning.example/learnspace/incoming/course/101/zhanzhuang.mp4");
            chapters.get(1).getAsJsonObject().getAsJsonArray("sections").get(1).getAsJsonObject()
                    .addProperty("dividedLink", "https://lms.elearn.example/demo/CourseWare/");
        });
        // The finally block restores the plain seed even when an assertion fails, so the edited
        // seed cannot carry over into later tests.
        try {
            // The sign-in is repeated after the seed change, before the page is opened.
            signIn("taiji");
            open();
            tap(outline, row("站桩"));
            VideoView video = (VideoView) page.findViewById(R.id.fm_video_screen).findViewById(R.id.video_view);
            assertEquals("https://elearning.example/learnspace/incoming/course/101/zhanzhuang.mp4",
                    shadowOf(video).getVideoPath());

            // The static task map and the section download table are emptied first, so any task
            // found afterwards can only come from the call below.
            UserSession.tasks.clear();
            CourseTestSupport.app().getContentResolver().delete(DownloadContract.SectionTable.CONTENT_URI, null, null);
            // Only the courseware section's row is passed for caching.
            new CourseLogicImpl().cacheCoursewares(course("101", "二十四式太极拳"),
                    Collections.singletonList((ChapterItem) outline.getAdapter().getItem(row("动作分解课件"))), null,
                    CourseTestSupport.app());
            // The task appears under the key "10122SFP" once the cache call has created it.
            waitFor(() -> UserSession.tasks.get("10122SFP") != null);
            // For the courseware folder address, the task's URL has imsmanifest.xml appended to
            // the https address given in the seed.
            assertEquals("https://lms.elearn.example/demo/CourseWare/imsmanifest.xml",
                    UserSession.tasks.get("10122SFP").getSection().getUrl());
        } finally {
            SignedIn.plainSeed();
        }
    }

    @Test
    public void aTestSectionOpensTheTimedSelfTest() throws Exception {
        open();
        tap(outline, row("基本功自测"));
        // The self-test screen starts only after its data arrives. peekNextStartedActivity leaves
        // the intent in place, so the wait can see it before the next line takes it.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MCTestDoActivity.class.getName(), next.getComponent().getClassName());
        // The self-test model travels as a Parcelable. It carries the test's id, its remaining
        // time and a count per question type, here one question of type DUOXUAN.
        MCTestModel test = next.getParcelableExtra("MCTestModel");
        assertEquals("801", test.getId());
        assertEquals(600000, test.getRemainingTime());
        assertEquals(1, test.getTestInfo().statisticMap.get("DUOXUAN").count);
    }

    @Test
    public void theChapterOfTheTopSectionStaysPinnedAndTakesTaps() throws Exception {
        open();
        // A one-element array lets the lambda record the tapped position. -1 means that no tap
        // arrived.
        final int[] tapped = {-1};
        outline.setOnItemClickListener((parent, view, position, id) -> tapped[0] = position);
        // Scrolls so that row 1, the first section, is at the top, leaving row 0, its chapter
        // header, above the visible area.
        outline.setSelectionFromTop(1, 0);
        // The explicit measure, layout and draw give the list a real 480 by 40 size and run its
        // drawing, so the rows and anything drawn over them are in place before the touch.
        outline.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        outline.layout(0, 0, 480, 40);
        outline.draw(new Canvas(Bitmap.createBitmap(480, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(1, outline.getFirstVisiblePosition());
        // The down and up events land at x 10, y 1, in the very top strip of the list.
        outline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
        outline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1, 0));
        // the header drawn over the top row is chapter 1's, so the tap reaches row 0
        assertEquals(0, tapped[0]);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Course 101 opened from the video courses tab, then the course page's entry id tapped: the screen it opens. */
    private <T extends Activity> T entry(int id, Class<T> screen) throws Exception {
        // A fresh main screen is built on every call, so each entry test reaches the course page
        // by the same route.
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        // Opening the video courses tab and idling lets its fragment be added to fl_main and start
        // loading its course list.
        main.findViewById(R.id.tv_video_teach).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView courses = (ListView) main.findViewById(R.id.fl_main).findViewById(R.id.refresh_list);
        waitFor(() -> courses.getAdapter().getCount() == 2);
        // Activities the main screen started during setup are discarded, so the next started
        // activity must be the course page from the tap.
        shadowOf(main).clearNextStartedActivities();
        tap(courses, 0);
        // The page is built from the intent the list tap produced, so it holds the course as the
        // list gave it. This also replaces any page left by an earlier call.
        page = Robolectric.buildActivity(ShowMoocActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        page.findViewById(id).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The target screen is built from the very intent the course page sent, so it receives the
        // course extras.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void theNotesEntryPagesEveryonesNotesAndTheUsersOwn() throws Exception {
        ViewPager pager = (ViewPager) entry(R.id.tv_note, MCNoteMainActivity.class).findViewById(R.id.vp_notes);
        NotePagerAdapter tabs = (NotePagerAdapter) pager.getAdapter();
        NoteListFragment all = (NoteListFragment) tabs.getItem(0), mine = (NoteListFragment) tabs.getItem(1);
        // The notes load asynchronously into each tab's adapter: two notes in the first tab and
        // one of the user's own in the second.
        waitFor(() -> all.adapter.getCount() == 2 && mine.adapter.getCount() == 1);
        assertEquals("我的笔记", tabs.getPageTitle(1));
        assertEquals("站桩心得", text(mine.adapter.getView(0, null, null), R.id.note_name));
    }

    @Test
    public void theQuestionsEntryListsTheUsersQuestions() throws Exception {
        MCQuestionMainActivity main = entry(R.id.tv_question, MCQuestionMainActivity.class);
        // The question list is the fragment held in fl_container by the support fragment manager.
        QuestionListFragment list = (QuestionListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("起势时膝盖要弯多少？", text(list.adapter.getView(0, null, null), R.id.tv_desc));
    }

    @Test
    public void theDiscussionEntryOpensTheCoursesThemeToLikeAndComment() throws Exception {
        ThemeForumInfoActivity info = entry(R.id.tv_forum, ThemeForumInfoActivity.class);
        ThemeForumReplyFragment replies = (ThemeForumReplyFragment) info.getSupportFragmentManager()
                .findFragmentById(R.id.fl_container);
        ListView rows = (ListView) replies.getView().findViewById(R.id.refresh_list);
        // The adapter is null until the replies fragment sets it, so it is checked before its
        // count is read.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("太极学员", text(second, R.id.user_name));
        // Opens the row's menu, likes the reply and opens the comment box, in that order, before
        // the reply text is entered and sent.
        second.findViewById(R.id.talk_menu).performClick();
        second.findViewById(R.id.forum_like).performClick();
        second.findViewById(R.id.forum_comments).performClick();
        View replyBox = replies.getView().findViewById(R.id.forum_reply);
        ((EditText) replyBox.findViewById(R.id.forum_reply_context)).setText("坚持就是胜利");
        replyBox.findViewById(R.id.forum_reply_pinglun).performClick();
        // settle lets the posted like and comment finish before the list is reloaded.
        settle();
        // reloaded from the server
        replies.onHeaderRefresh(null);
        // After the reload, the second reply must come back liked and with one comment. This shows
        // that both actions were stored on the server, not only shown on screen.
        waitFor(() -> rows.getAdapter().getCount() == 2 && ((ForumReply) rows.getAdapter().getItem(1)).isLiked()
                && ((ForumReply) rows.getAdapter().getItem(1)).getComments().size() == 1);
    }

    @Test
    public void theNoticesEntryListsTheCoursesNotices() throws Exception {
        MCNoticeListActivity list = entry(R.id.tv_notice, MCNoticeListActivity.class);
        // The notices load asynchronously, so the test waits for both of them before reading the
        // first row's title.
        waitFor(() -> list.adapter.getCount() == 2);
        assertEquals("开课通知", text(list.adapter.getView(0, null, null), R.id.tv_title));
    }
}
