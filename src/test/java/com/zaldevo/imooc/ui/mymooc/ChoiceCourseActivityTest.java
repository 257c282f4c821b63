/*
 * Tests ChoiceCourseActivity, the course detail and enrolment screen, against data that
 * StandInServer resets before each test. open builds the screen for a course and waits for the
 * choose button to become visible, which marks the details as loaded. One test signs in, checks
 * the shown facts and teacher list, chooses course 102 and then enters it. The other does not sign
 * in and expects a tap on course 101 to open the login screen.
 */
package com.zaldevo.imooc.ui.mymooc;

import static com.jalnorio.taiji.ui.course.CourseTestSupport.course;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.courseIntent;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.signIn;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.course.ShowMoocActivity;
import com.jalnorio.taiji.ui.login.NewLoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Course detail and enrolment: the course's facts and teachers, choosing it, entering it, and login first. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceCourseActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void seed() {
        // Resetting before each test keeps an enrolment made in one test from carrying into the
        // next.
        StandInServer.reset();
    }

    private static ChoiceCourseActivity open(String id, String name) throws Exception {
        ChoiceCourseActivity screen = Robolectric.buildActivity(ChoiceCourseActivity.class,
                courseIntent(ChoiceCourseActivity.class, course(id, name))).setup().get();
        // The button stays hidden until the details load, so its visibility is the signal to stop
        // waiting.
        waitFor(() -> screen.findViewById(R.id.choice_course).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aChosenCourseCanBeEntered() throws Exception {
        signIn("taiji");
        ChoiceCourseActivity screen = open("102", "太极养生功");
        assertEquals("太极养生功", text(screen, R.id.name));
        assertEquals("主讲教师：王老师", text(screen, R.id.main_teacher));
        assertEquals("开课时间：2016-04-01", text(screen, R.id.start_time));
        LinearLayout teachers = (LinearLayout) screen.findViewById(R.id.teacher_layout);
        // teacher_layout holds one child row per teacher, a single one for course 102.
        assertEquals(1, teachers.getChildCount());
        assertEquals("王老师", ((TextView) teachers.getChildAt(0).findViewById(R.id.teacher_name)).getText().toString());

        screen.findViewById(R.id.choice_course).performClick();
        // The first click enrols, and the label changes only once the reply has been handled.
        waitFor(() -> "进入课程".equals(text(screen, R.id.choice_course_text)));

        // The second click starts ShowMoocActivity and finishes this screen with RESULT_OK and the
        // course id in the result intent.
        screen.findViewById(R.id.choice_course).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ShowMoocActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("102", shadow.getResultIntent().getStringExtra("courseId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCourseThatNeedsEnrolmentAsksToLogInFirst() throws Exception {
        // This test does not sign in first, so the enrol tap must lead to NewLoginActivity and the
        // screen finishes.
        ChoiceCourseActivity screen = open("101", "二十四式太极拳");
        assertEquals("加入学习", text(screen, R.id.choice_course_text));
        screen.findViewById(R.id.choice_course).performClick();
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
