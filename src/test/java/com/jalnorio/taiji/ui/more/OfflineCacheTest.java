/*
 * Tests the offline cache screens against courses actually cached before each test. cacheTwoVideos
 * clears UserSession.tasks and both DownloadContract tables, has CourseLogicImpl.cacheVideos queue
 * two video sections of course 101, and waits until both tasks report completion. DownloadActivity
 * lists cached courses from those tables and opens DownloadSectionsActivity for a result. That
 * screen lists the sections and opens OfflinePlayerActivity on a downloaded file. Deleting in edit
 * mode must remove the list row, the file, the table row and the task together.
 */
package com.jalnorio.taiji.ui.more;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalnorio.taiji.R;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.ui.download.OfflinePlayerActivity;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The offline cache of the more tab: cached courses, a course's sections, playing one offline, deleting. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * A section counts as cached only when UserSession.tasks holds its id and its section reports
     * completed; an unknown id gives false instead of failing.
     */
    private static boolean cached(String id) {
        DownloadTask task = UserSession.tasks.get(id);
        return task != null && task.getSection().isCompleted();
    }

    /**
     * Builds a ChapterItem from JSON with type video, so only the id, title and dividedLink given
     * here vary between items.
     */
    private static ChapterItem video(String id, String title, String link) {
        ChapterItem item = new ChapterItem();
        item.setSection(new CourseItem().fromJson(
                "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"type\":\"video\",\"dividedLink\":\"" + link + "\"}"));
        return item;
    }

    /** Both videos of course 101 cached, as the course page's picker queues them. */
    @Before
    public void cacheTwoVideos() throws Exception {
        // Server reset and clearing come first, so tasks or rows left by an earlier test can't
        // make the waits or counts below pass or fail early.
        StandInServer.reset();
        UserSession.tasks.clear();
        ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();
        db.delete(DownloadContract.SectionTable.CONTENT_URI, null, null);
        db.delete(DownloadContract.CourseTable.CONTENT_URI, null, null);
        Course course = new Course();
        course.setId("101");
        course.setName("二十四式太极拳");
        course.setImageUrl("http://elearning.example/learnspace/incoming/course/101.jpg");
        List<ChapterItem> videos = new ArrayList<ChapterItem>();
        videos.add(video("10111", "站桩", "/incoming/course/101/zhanzhuang.mp4"));
        videos.add(video("10121", "起势", "/incoming/course/101/qishi.mp4"));
        // Completion is awaited right after, since the two tasks finish after this call returns.
        new CourseLogicImpl().cacheVideos(course, videos, null, RuntimeEnvironment.getApplication());
        waitFor(() -> cached("10111") && cached("10121"));
    }

    private static View row(ListView list, int position) {
        // getView with a null convertView builds a fresh row from the adapter, so rows can be read
        // without the ListView having laid them out.
        return list.getAdapter().getView(position, null, list);
    }

    private static DownloadSectionsActivity sections() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadSectionsActivity.class);
        intent.putExtra("courseId", "101");
        intent.putExtra("courseName", "二十四式太极拳");
        return Robolectric.buildActivity(DownloadSectionsActivity.class, intent).setup().get();
    }

    @Test
    public void aCachedCourseOpensItsSectionsAndPlaysOneOffline() throws Exception {
        DownloadActivity cache = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // Only the prefix of the storage text is checked, as the amounts after it vary.
        assertTrue(((TextView) cache.findViewById(R.id.sdcard_space)).getText().toString().startsWith("已用"));
        ListView courses = (ListView) cache.findViewById(R.id.refresh_list);
        assertEquals(1, courses.getAdapter().getCount());
        View course = row(courses, 0);
        assertEquals("二十四式太极拳", ((TextView) course.findViewById(R.id.name)).getText().toString());
        // The count shows 2, matching the two sections cached for the course.
        assertEquals("2", ((TextView) course.findViewById(R.id.learnedcount_tv)).getText().toString());
        courses.performItemClick(course, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(cache).getNextStartedActivityForResult();
        // 10 is the request code for opening a course's sections; 11 below is the one the section
        // screen uses to start the player.
        assertEquals(10, open.requestCode);
        assertEquals("101", open.intent.getStringExtra("courseId"));

        DownloadSectionsActivity sections = Robolectric.buildActivity(DownloadSectionsActivity.class, open.intent)
                .setup().get();
        ListView list = (ListView) sections.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("站桩", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // A completed section hides its download control.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.download_controll).getVisibility());
        list.performItemClick(first, 0, 0);
        ShadowActivity.IntentForResult play = shadowOf(sections).getNextStartedActivityForResult();
        assertEquals(11, play.requestCode);
        // The player gets the file name as the section id plus .mp4, and the path its VideoView
        // plays must equal the task's localPath.
        assertEquals("10111.mp4", play.intent.getExtras().getString("filename"));

        Activity player = Robolectric.buildActivity(OfflinePlayerActivity.class, play.intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        String path = shadowOf(findVideo(player.getWindow().getDecorView())).getVideoPath();
        assertEquals(UserSession.tasks.get("10111").getSection().localPath, path);
        // The asserted length is the exact byte count the cached file must have after its
        // download.
        assertEquals(24 + 8 + 256 * 1024, new File(path).length());
    }

    @Test
    public void aRefreshWithNothingCachedStopsSpinning() {
        ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();
        db.delete(DownloadContract.SectionTable.CONTENT_URI, null, null);
        db.delete(DownloadContract.CourseTable.CONTENT_URI, null, null);
        DownloadActivity cache = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ((MCPullToRefreshView) cache.findViewById(R.id.mListView)).startRefresh();
        // With both tables emptied, a pull-to-refresh must end at once and leave the header
        // progress gone.
        assertEquals(View.GONE, cache.findViewById(R.id.refresh_header_progress).getVisibility());
    }

    /**
     * Depth-first search of the view tree; returns the first VideoView met, or null when there is
     * none.
     */
    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editModeDeletesTheTickedSectionWithItsFile() throws Exception {
        DownloadSectionsActivity sections = sections();
        final File file = new File(UserSession.tasks.get("10111").getSection().localPath);
        TextView edit = (TextView) sections.findViewById(R.id.right_text);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, sections.findViewById(R.id.bottom_layout).getVisibility());

        ListView list = (ListView) sections.findViewById(R.id.mListView);
        // In edit mode an item click ticks the row instead of playing it; delete then asks for
        // confirmation through the network_dialog_confirm dialog.
        list.performItemClick(row(list, 0), 0, 0);
        sections.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.network_dialog_confirm).performClick();

        // The list shrinks and the edit label returns at once, while the file and the table row
        // are removed later, hence the wait; the 10111 task must also be gone from
        // UserSession.tasks.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("起势", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("编辑", edit.getText().toString());
        waitFor(() -> !file.exists() && sectionRows() == 1);
        assertEquals(1, sectionRows());
        assertFalse(UserSession.tasks.containsKey("10111"));
    }

    private static int sectionRows() {
        // Counts every row of the section table and closes the cursor before returning.
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                DownloadContract.SectionTable.CONTENT_URI, null, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void theUploadCacheScreenShowsItsTitle() {
        Activity screen = Robolectric.buildActivity(VideoDownloadActivvity.class).setup().get();
        // Only the title text of the upload cache screen is checked.
        assertEquals("上传视频的缓存", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
    }
}
