/*
 * Exercises MCTestDoActivity, the timed self-test. Each test builds an MCTestModel from JSON with
 * three question types, one question each at 10 points, puts it in the intent, and waits until the
 * ViewPager has three pages. Answers are given by tapping option rows found by their text.
 * Submitting starts MCTestResultActivity for a result; the test builds that screen itself and
 * hands its answer back with receiveResult. The main looper is idled by hand to move the countdown
 * and to let pages be built. The server is started once per class and reset, with a new sign-in,
 * before each test.
 */
package com.zaldevo.imooc.ui.selftesting;

import static com.jalnorio.taiji.ui.course.CourseTestSupport.app;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.findText;
import static com.jalnorio.taiji.ui.course.CourseTestSupport.signIn;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

/** The self-test: the countdown, answering, submitting, the result screen, reviewing and retrying. */
@RunWith(RobolectricTestRunner.class)
public class MCTestDoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void seed() throws Exception {
        StandInServer.reset();
        signIn("taiji");
    }

    /**
     * Set by open and replaced for every test.
     */
    private MCTestDoActivity test;
    private ViewPager pages;

    /**
     * remainingTime is in milliseconds: 600000 shows as 00:10:00, and 3000 runs out within four
     * idle seconds.
     */
    private void open(long remainingTime) throws Exception {
        open(remainingTime, new Intent(app(), MCTestDoActivity.class));
        // The wait for three pages means every question page exists before a test turns to it.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
    }

    private void open(long remainingTime, Intent intent) throws Exception {
        MCTestModel model = new MCTestModel().fromJson("{\"id\":\"801\",\"title\":\"基本功自测\",\"remainingTime\":"
                + remainingTime + ",\"statisticMap\":{\"DANXUAN\":{\"count\":1,\"score\":10},"
                + "\"PANDUAN\":{\"count\":1,\"score\":10},\"DUOXUAN\":{\"count\":1,\"score\":10}}}");
        // The model goes in as the MCTestModel extra. The review test adds isComplete and the
        // answered question list to the same intent.
        test = Robolectric.buildActivity(MCTestDoActivity.class, intent.putExtra("MCTestModel", model)).setup().get();
        pages = (ViewPager) test.findViewById(R.id.test_vp);
    }

    private String text(int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    /** Turns to the page and taps the option with this text. */
    private void choose(int page, String option) {
        pages.setCurrentItem(page, false);
        // Idling lets the page just turned to be built, so its options can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText(pages, option).getParent().getParent()).performClick();
    }

    /** The letter (A, B, ...) in front of an option on the current pages; white when chosen. */
    private TextView letter(String option) {
        return (TextView) ((ViewGroup) findText(pages, option).getParent()).getChildAt(0);
    }

    /** Answers A, A (wrong) and AB, submits, and opens the result screen the test starts. */
    private MCTestResultActivity answerAndSubmit() throws Exception {
        // This closes the guide overlay that covers the test on opening; the first test checks
        // that it is gone afterwards.
        test.findViewById(R.id.iv_test_know).performClick();
        choose(0, "与肩同宽");
        choose(1, "对");
        choose(2, "虚领顶劲");
        // Two taps on the multiple-choice page select both options, which gives the AB answer.
        choose(2, "含胸拔背");
        test.findViewById(R.id.bt_save).performClick();
        return resultScreen();
    }

    private MCTestResultActivity resultScreen() throws Exception {
        // Peeking leaves the started intent in the queue, so that answer() can later take it with
        // getNextStartedActivityForResult.
        waitFor(() -> shadowOf(test).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(test).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MCTestResultActivity.class, started).setup().get();
    }

    /** Taps a button of the result screen and hands its answer back to the test. */
    private void answer(MCTestResultActivity result, int button) {
        result.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(result);
        // The result screen's code and intent are passed back to the test by hand, since
        // Robolectric does not return them by itself.
        shadowOf(test).receiveResult(shadowOf(test).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void answersAreScoredAndCanBeReviewed() throws Exception {
        open(600000);
        assertEquals(View.VISIBLE, test.findViewById(R.id.rl_guide).getVisibility());
        assertEquals(" 1/3", text(R.id.tv_progress));
        assertNotNull(findText(pages, "单选题 ( 共1题,每题10分 ) "));
        MCTestResultActivity result = answerAndSubmit();
        assertEquals(View.GONE, test.findViewById(R.id.rl_guide).getVisibility());
        // Questions one and three are right and the second is wrong, so 2 × 10 = 20 out of 30.
        assertEquals("20分", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("总分30分，共3题，答对2题", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());

        answer(result, R.id.bt_view_answer);
        pages.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1, the true/false question, was answered A against the standard answer B. It shows
        // the wrong-answer line with B, the analysis, and elsewhere the right-answer line.
        assertNotNull(findText(pages, "很遗憾,答错了!标准答案 : B"));
        assertNotNull(findText(pages, "呼吸应自然。"));
        assertNotNull(findText(pages, "恭喜你,答对了!"));

        test.findViewById(R.id.left_img).performClick();
        // Leaving by the left image sets result code 202 and passes the score as a string extra.
        assertEquals(202, shadowOf(test).getResultCode());
        assertEquals("20", shadowOf(test).getResultIntent().getStringExtra("scoreFromResult"));
    }

    @Test
    public void aRetryClearsTheAnswersAndRestartsTheClock() throws Exception {
        open(600000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("倒计时: 00:09:54", text(R.id.tv_time));
        MCTestResultActivity result = answerAndSubmit();
        answer(result, R.id.bt_retry);
        // A retry sets the clock back to the full 600000 ms and returns to page 0.
        assertEquals("倒计时: 00:10:00", text(R.id.tv_time));
        assertEquals(0, pages.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is cleared by the retry, so the letter is back in the theme colour. A new tap
        // turns it white again.
        assertEquals(test.getResources().getColor(R.color.theme_color), letter("与肩同宽").getCurrentTextColor());
        choose(0, "与肩同宽");
        assertEquals(0xffffffff, letter("与肩同宽").getCurrentTextColor());
    }

    @Test
    public void aTimedOutTestIsSubmittedAsItStands() throws Exception {
        // After 3000 ms the countdown runs out within the four idle seconds. The test is then
        // submitted by itself with only the first answer, which gives 10 points and one right
        // answer.
        open(3000);
        choose(0, "与肩同宽");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("倒计时: 00:00:00", text(R.id.tv_time));
        MCTestResultActivity result = resultScreen();
        // The scores reach the result screen in its MCAdditionalData extra.
        MCTestAdditionalData scored = (MCTestAdditionalData) result.getIntent().getSerializableExtra("MCAdditionalData");
        assertEquals(10, scored.getScore());
        assertEquals(1, scored.getRightCount());
    }

    /** A finished test opened to review its answers, its pages built at once: letters and a right answer in the theme colour. */
    @Test
    public void aReviewDrawsInTheThemeColour() throws Exception {
        ArrayList<MCTestQuesModel> answered = new ArrayList<MCTestQuesModel>();
        // One question already answered, with A as both the user's answer and the standard answer,
        // and status 1.
        answered.add(new MCTestQuesModel().fromJson("{\"id\":\"8101\",\"type\":\"danxuan\",\"title\":\"起势时两脚间距约为？\","
                + "\"status\":1,\"standardAnswer\":\"A\",\"userAnswer\":\"A\",\"analysis\":\"两脚平行开立，与肩同宽。\","
                + "\"options\":[{\"value\":\"A\",\"text\":\"与肩同宽\"},{\"value\":\"B\",\"text\":\"两倍肩宽\"}]}"));
        // The two-argument open is used because a review here has one page, not the three the
        // other overload waits for.
        open(0, new Intent(app(), MCTestDoActivity.class).putExtra("isComplete", true)
                .putParcelableArrayListExtra("MCTestQuesModelList", answered));
        shadowOf(Looper.getMainLooper()).idle();
        int theme = test.getResources().getColor(R.color.theme_color);
        // In review, even the option the user did not choose has its letter drawn in the theme
        // colour.
        assertEquals(theme, letter("两倍肩宽").getCurrentTextColor());
        assertEquals(theme, findText(pages, "恭喜你,答对了!").getCurrentTextColor());
    }
}
