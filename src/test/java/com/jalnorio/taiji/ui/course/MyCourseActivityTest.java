/*
 * Tests the screen that lists the user's chosen courses, against StandInServer, which is reset
 * before each test and given its plain seed back after each one. One test reorders the seeded
 * catalogue, signs in as taiji, and checks that the list still shows the single chosen course. A
 * tap on that course must open ShowMoocActivity, and the title bar's right text must broadcast
 * MyCourseActivity.actionName and finish the screen. The other test signs in as teacher, who has
 * chosen nothing, and expects the empty-state text with the list hidden.
 */
package com.jalnorio.taiji.ui.course;

import static com.jalnorio.taiji.ui.course.CourseTestSupport.app;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.signIn;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.tap;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.zaldevo.imooc.ui.SignedIn;
import com.zaldevo.imooc.logic.model.Course;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** My courses: the chosen courses, opening one, going to choose more, and none chosen. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void seed() {
        // The reset runs before every test, so each one starts from the server's initial data
        // whatever the previous test changed.
        StandInServer.reset();
    }

    /** The seed with ten unchosen courses put first, so the course taiji chose stands on the catalogue's page 2. */
    private static void tenCoursesFirst() throws Exception {
        SignedIn.seed(data -> {
            JsonArray courses = new JsonArray();
            for (int i = 0; i < 10; i++) {
                // Each copy is cloned from the seed's second course (index 1), so the seed must
                // hold at least two courses. deepCopy leaves that course untouched when the id is
                // overwritten. The new ids run from "900" to "909".
                JsonObject other = data.getAsJsonArray("courses").get(1).getAsJsonObject().deepCopy();
                other.addProperty("id", "90" + i);
                courses.add(other);
            }
            // The original courses are appended after the ten copies, and this is what moves them
            // back in the catalogue.
            courses.addAll(data.getAsJsonArray("courses"));
            data.add("courses", courses);
        });
    }

    @After
    public void plainSeed() {
        // The plain seed is restored after every test, including tests that never called
        // tenCoursesFirst.
        SignedIn.plainSeed();
    }

    @Test
    public void theChosenCoursesOpenAndChoosingMoreGoesToTheCourseTab() throws Exception {
        tenCoursesFirst();
        signIn("taiji");
        MyCourseActivity screen = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.refresh_list);
        // The list must hold exactly one row. The ten added courses are unchosen, so they must not
        // appear here.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("二十四式太极拳", ((Course) list.getAdapter().getItem(0)).getName());
        tap(list, 0);
        assertEquals(ShowMoocActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.right_text).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The shadow keeps every broadcast the application has sent, so the last entry is the one
        // this click just sent.
        assertEquals(MyCourseActivity.actionName, sent.get(sent.size() - 1).getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nothingChosenShowsTheEmptyList() throws Exception {
        signIn("teacher");
        MyCourseActivity screen = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        TextView empty = (TextView) screen.findViewById(R.id.refresh_state_text);
        // isShown is true only when the view and all its ancestors are visible, so the wait ends
        // once the empty state is actually on screen.
        waitFor(() -> empty.isShown());
        assertEquals("还没有选课，点右上角去选课", empty.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.refresh_list).getVisibility());
    }
}
