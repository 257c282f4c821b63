/*
 * Exercises CourseLogicImpl's network course list and DownloadServiceImpl's query over the
 * download content provider. Both report through one shared ListLoadListener, which appends every
 * result code in arrival order but keeps only the latest data list. Each test therefore reads
 * codes by call index and reads items as the most recent reply. StandInServer is started once for
 * the class, and the provider test does not wait on it.
 */
package com.zaldevo.imooc.logic.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.Course;

import standin.StandInServer;

/** The course service's round trip with model parsing, and the download tables of the content provider. */
@RunWith(RobolectricTestRunner.class)
public class CourseServicesTest {

    /**
     * Grows by one entry per callback, so index 0 is the first reply and index 1 the second.
     */
    private final List<ApiResponse> codes = new ArrayList<ApiResponse>();
    private final List<Object> items = new ArrayList<Object>();
    private final ListLoadListener<Object> listener = new ListLoadListener<Object>() {
        @Override
        public void onLoaded(ApiResponse code, List<Object> data) {
            codes.add(code);
            // Cleared before copying, so items never mixes the rows of two replies.
            items.clear();
            items.addAll(data);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void openCoursesArriveAsCourseModels() throws Exception {
        new CourseLogicImpl().loadCourses(1, "", listener, RuntimeEnvironment.getApplication());
        // Polls up to 100 times at 50 ms, about 5 s, because the reply comes through the main
        // looper, which runs only when idled here; if no reply arrives, codes.get(0) below throws.
        for (int i = 0; i < 100 && codes.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ResultCodes.MC_RESULT_CODE_SUCCESS, codes.get(0).getResultCode());
        Course first = (Course) items.get(0);
        assertEquals("101", first.getId());
        assertEquals("二十四式太极拳", first.getName());
    }

    @Test
    public void cachedCoursesAreListedByTheTypeOfTheirSections() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        ContentValues course = new ContentValues();
        course.put(DownloadContract.CourseTable.COURSE_ID, "101");
        course.put(DownloadContract.CourseTable.COURSE_NAME, "二十四式太极拳");
        // A course row alone does not decide the listing: the section row below ties course 101 to
        // the video TYPE, which the two queries filter on.
        resolver.insert(DownloadContract.CourseTable.CONTENT_URI, course);
        ContentValues section = new ContentValues();
        section.put(DownloadContract.SectionTable.ID, "s1");
        section.put(DownloadContract.SectionTable.COURSE_ID, "101");
        section.put(DownloadContract.SectionTable.SECTION_NAME, "起势");
        section.put(DownloadContract.SectionTable.FILENAME, "s1.mp4");
        section.put(DownloadContract.SectionTable.TYPE, ContentType.MC_VIDEO_TYPE.name());
        resolver.insert(DownloadContract.SectionTable.CONTENT_URI, section);

        DownloadServiceImpl service = new DownloadServiceImpl();
        service.queryCourses(ContentType.MC_VIDEO_TYPE, listener, context);
        // No wait before asserting, so the provider query must deliver its result before
        // queryCourses returns.
        assertEquals(ResultCodes.MC_RESULT_CODE_SUCCESS, codes.get(0).getResultCode());
        assertEquals("二十四式太极拳", ((DownloadItem) items.get(0)).getName());
        service.queryCourses(ContentType.MC_SFP_TYPE, listener, context);
        // Course 101 has no section of the SFP type, so the second call, recorded at index 1,
        // reports the empty code instead of success.
        assertEquals(ResultCodes.MC_RESULT_CODE_EMPTY, codes.get(1).getResultCode());
    }
}
