/*
 * Follows the path from the home screen to the question board. Checking the board radio button on
 * TaijiMainActivity must start TaijiMainBoardActivity, and that same intent is then used to build
 * the board. On the board, each of the three radio buttons sets the view pager's current item. The
 * pager's adapter holds the latest-questions, teacher-answer and own-questions fragments in that
 * order. The back button finishes the screen.
 */
package com.jalnorio.taiji.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.adapter.FragmentPageAdapter;
import com.jalnorio.taiji.ui.fragment.LatestQuestionFragment;
import com.jalnorio.taiji.ui.fragment.MyQuestionFragment;
import com.jalnorio.taiji.ui.fragment.TeacherAnswerFragment;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.view.TaijiMainBoardViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The question board, opened from the home tab's tai chi circle: three pages picked by the radio buttons. */
@RunWith(RobolectricTestRunner.class)
public class TaijiMainBoardActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test in the class. Nothing here stops or resets it.
        StandInServer.start();
    }

    @Test
    public void theHomeTabOpensTheBoardWhosePagesFollowTheButtons() {
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        // Idling runs the fragment transaction the home screen posted during setup, so the
        // container holds its page before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildCount()); // one interaction page
        ((RadioButton) main.findViewById(R.id.taijimainboard_radioB)).setChecked(true);
        // getNextStartedActivity takes the intent the shadow recorded for the home screen. It is
        // reused as is below, so the board receives any extras the home screen put on it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TaijiMainBoardActivity.class.getName(), open.getComponent().getClassName());

        // The board is built from the captured intent rather than a bare one, so it starts exactly
        // as the home screen asked.
        TaijiMainBoardActivity board = Robolectric.buildActivity(TaijiMainBoardActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("太极主板", ((TextView) board.findViewById(R.id.title_label)).getText().toString());
        TaijiMainBoardViewPager pager = (TaijiMainBoardViewPager) board.findViewById(R.id.mainboard_viewPager);
        // Page 0 is shown before any button has been checked.
        assertEquals(0, pager.getCurrentItem());
        ((RadioButton) board.findViewById(R.id.interaction_radioB)).setChecked(true);
        // Checking a button moves the pager at once, with no looper idle needed between the click
        // and the check.
        assertEquals(1, pager.getCurrentItem());
        ((RadioButton) board.findViewById(R.id.mainboard_radioB)).setChecked(true);
        assertEquals(2, pager.getCurrentItem());
        // getItem is called by index here, and the order 0, 1, 2 must match the order of the
        // buttons that select the pages.
        FragmentPageAdapter pages = (FragmentPageAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof LatestQuestionFragment);
        assertTrue(pages.getItem(1) instanceof TeacherAnswerFragment);
        assertTrue(pages.getItem(2) instanceof MyQuestionFragment);
        // After the switch to page 2, that page's fragment must already have a view.
        assertTrue(pages.getItem(2).getView() != null);
        board.findViewById(R.id.back).performClick();
        assertTrue(board.isFinishing());
    }
}
