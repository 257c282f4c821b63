/*
 * Opens MCQuestionMainActivity for course 101 and takes the QuestionListFragment it places in
 * fl_container. Signed in as taiji, the list holds one question. Its row shows the text, the date,
 * the answer count and one picture; the picture opens PicFullScreenShowActivity with a list of
 * picture paths, and a row click opens MCQuestionDetailActivity by question id. Signed in as
 * teacher, there are no questions, and the list shows its empty-state text.
 */
package com.zaldevo.imooc.ui.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mobile.plugin.resource.R;

import com.zaldevo.imooc.ui.SignedIn;
import com.zaldevo.imooc.ui.showimage.PicFullScreenShowActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A course's Q&A: the user's questions, a question's picture full screen, a question opened; none asked yet. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListFragmentTest {
    private MCQuestionMainActivity main;

    /**
     * Sign-in comes before the activity is built, because which questions are listed depends on
     * the signed-in user, as the two tests show.
     */
    private QuestionListFragment open(String loginId) throws Exception {
        SignedIn.as(loginId);
        main = Robolectric.buildActivity(MCQuestionMainActivity.class, new Intent().putExtra("courseId", "101"))
                .setup().get();
        // setup() has already committed the fragment, so it can be found by its container id.
        return (QuestionListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myQuestionsShowTheirPicturesAndOpen() throws Exception {
        final QuestionListFragment list = open("taiji");
        SignedIn.waitFor(() -> list.adapter.getCount() == 1);
        ListView rows = (ListView) list.listView.findViewById(R.id.refresh_list);
        View row = list.adapter.getView(0, null, rows);
        assertEquals("起势时膝盖要弯多少？", text(row, R.id.tv_desc));
        // The list shows the date as year.month.day.
        assertEquals("2016.05.03", text(row, R.id.tv_time));
        assertEquals("1答复", text(row, R.id.tv_answer_count));
        // With a single picture, the second picture slot is INVISIBLE rather than GONE, so it
        // still takes its space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pic_two).getVisibility());

        row.findViewById(R.id.pic_one).performClick();
        Intent pictures = shadowOf(main).getNextStartedActivity();
        // The extra is a serializable list holding one absolute picture URL. The full-screen view
        // then counts it as picture 1 of 1.
        assertEquals(Arrays.asList("http://elearning.example/learnspace/incoming/question/501.jpg"),
                pictures.getSerializableExtra("imgPath"));
        PicFullScreenShowActivity full = Robolectric.buildActivity(PicFullScreenShowActivity.class, pictures).setup().get();
        assertEquals("1/1", text(full.getWindow().getDecorView(), R.id.tv_index));

        rows.performItemClick(null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("501", opened.getStringExtra("questionId"));
        final MCQuestionDetailActivity detail = Robolectric.buildActivity(MCQuestionDetailActivity.class, opened)
                .setup().get();
        // The detail fills its text only after its own load, so the test waits for a non-empty
        // description before asserting.
        SignedIn.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_desc).length() > 0);
        assertEquals("起势时膝盖要弯多少？", text(detail.getWindow().getDecorView(), R.id.tv_desc));
        assertEquals("太极学员", text(detail.getWindow().getDecorView(), R.id.tv_nick));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pic_content).getVisibility());
    }

    @Test
    public void noQuestionsShowTheEmptyList() throws Exception {
        final QuestionListFragment list = open("teacher");
        SignedIn.waitFor(() -> list.listView.findViewById(R.id.refresh_state).getVisibility() == View.VISIBLE);
        // With no questions, the refresh state row shows the empty-list text instead of the
        // failure text.
        assertEquals("问题列表为空", text(list.listView, R.id.refresh_state_text));
    }
}
