/*
 * Drives the video-courses tab of TaijiMainActivity against StandInServer. It checks which screen
 * each course row opens when signed out and when signed in, and that the list reloads on login,
 * when the network comes back, and on logout. openCourseTab builds the main screen, switches to
 * the tab and waits for two courses. button() reports which of the two labels a row carries.
 * opened() taps a row and checks that the started intent carries that row's course. The server is
 * started once per class and reset before each test, so a course chosen in one test does not leak
 * into the next.
 */
package com.jalnorio.taiji.ui.fragment;

import static com.jalnorio.taiji.ui.course.CourseTestSupport.findText;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.signIn;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.tap;
import static com.zaldevo.imooc.ui.SignedIn.settle;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.course.ShowMoocActivity;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.zaldevo.base.net.NetworkConstants;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.mymooc.ChoiceCourseActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

/** The video-courses tab: the course list, where each row leads, and its reloads. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoCourseFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; each test then only resets it.
        StandInServer.start();
    }

    @Before
    public void seed() {
        // Reset before every test so that a login or a chosen course from an earlier test cannot
        // change the rows seen here.
        StandInServer.reset();
    }

    /**
     * Set by openCourseTab, and opened() reads started intents from it, so openCourseTab must run
     * first in every test.
     */
    private TaijiMainActivity main;

    private ListView openCourseTab() throws Exception {
        main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        // The tab switch posts work to the main looper, so the looper is idled before the list is
        // looked up inside fl_main.
        main.findViewById(R.id.tv_video_teach).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.fl_main).findViewById(R.id.refresh_list);
        // Rows arrive from the server asynchronously, and every check below relies on exactly two
        // courses: row 0 and row 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Drops anything started while the screen set up, so the first getNextStartedActivity in
        // opened() is the intent from the tap itself.
        shadowOf(main).clearNextStartedActivities();
        return list;
    }

    private static String button(ListView list, int row) {
        // getView with a null convertView inflates a fresh row from the current adapter data, so
        // no recycled view is read. Any row without 开始学习 is counted as 加入学习.
        return findText(list.getAdapter().getView(row, null, list), "开始学习") != null ? "开始学习" : "加入学习";
    }

    private String opened(ListView list, int row) {
        tap(list, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Both target screens receive the tapped Course as the serializable extra course, and
        // matching ids proves that the right row was passed on.
        assertEquals(((Course) list.getAdapter().getItem(row)).getId(), ((Course) next.getSerializableExtra("course")).getId());
        return next.getComponent().getClassName();
    }

    @Test
    public void aTrialCourseOpensWithoutLoginAndAnotherNeedsEnrolment() throws Exception {
        ListView list = openCourseTab();
        assertEquals("二十四式太极拳", ((Course) list.getAdapter().getItem(0)).getName());
        // Signed out, row 0 needs enrolment and goes to ChoiceCourseActivity. Row 1 is the trial
        // course and opens ShowMoocActivity directly.
        assertEquals("加入学习", button(list, 0));
        assertEquals("开始学习", button(list, 1));
        assertEquals(ChoiceCourseActivity.class.getName(), opened(list, 0));
        assertEquals(ShowMoocActivity.class.getName(), opened(list, 1));
    }

    private static String learned(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.learnedcount_tv)).getText().toString();
    }

    @Test
    public void theListReloadsOnLoginTheNetworkComingBackAndLogout() throws Exception {
        ListView list = openCourseTab();
        signIn("taiji");
        // signIn alone does not refresh the tab; the ACTION_LOGIN broadcast triggers the reload,
        // after which row 0 turns to 开始学习.
        main.sendBroadcast(new Intent(AppConstants.ACTION_LOGIN));
        waitFor(() -> list.getAdapter().getCount() == 2 && "开始学习".equals(button(list, 0)));
        assertEquals(ShowMoocActivity.class.getName(), opened(list, 0));
        // logged in, the trial course is not chosen yet: it goes through enrolment
        assertEquals(ChoiceCourseActivity.class.getName(), opened(list, 1));

        // chosen elsewhere meanwhile; the list shows it once the network comes back
        final AtomicBoolean chosen = new AtomicBoolean();
        // Choosing the course straight through CourseLogicImpl changes the server without
        // notifying the list. Row 1 therefore still reads 0 learned until a reload, as the next
        // check shows.
        new CourseLogicImpl().chooseCourse("102", (response, data) -> chosen.set(true), main);
        waitFor(chosen::get);
        assertEquals("0", learned(list, 1));
        final List<String> shown = new ArrayList<String>();
        // Records row 1's learned count on every change while the list has two rows, so an
        // intermediate redraw from cached data is caught and not only the final state.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (list.getAdapter().getCount() == 2) {
                    shown.add(learned(list, 1));
                }
            }
        });
        // A previous_network of NONE marks this change as the network coming back, which is what
        // makes the tab reload from the server.
        main.sendBroadcast(new Intent(AppConstants.ACTION_NETWORK_CHANGE).putExtra("previous_network",
                NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_NONE.getValue()));
        waitFor(() -> list.getAdapter().getCount() == 2 && "1".equals(learned(list, 1)));
        // Lets any late redraws land before checking that no change ever showed the stale count of
        // 0.
        settle();
        assertFalse("the cached list stood in while online", shown.contains("0"));

        // The stored values are cleared before the logout broadcast; the list must then fall back
        // to the signed-out label on row 0.
        EventLogger.clear(main);
        main.sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
        waitFor(() -> list.getAdapter().getCount() == 2 && "加入学习".equals(button(list, 0)));
    }
}
