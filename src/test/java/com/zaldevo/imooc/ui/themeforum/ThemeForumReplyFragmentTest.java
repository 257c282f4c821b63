/*
 * Opens ThemeForumInfoActivity for theme 61 of course 101 as taiji and takes the
 * ThemeForumReplyFragment in fl_container, whose refresh list holds two replies. Rows are built
 * through the list's adapter, and their buttons are clicked directly. A like or a comment changes
 * the ForumReply objects at once; a header refresh then reloads from the server to show that the
 * change was kept there. The second test hands the first row's view back as the convertView for
 * the second reply, to check how the list recycles rows.
 */
package com.zaldevo.imooc.ui.themeforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.app.plugin.res.R;

import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.ui.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A forum theme's replies: likers and comments shown, a like given and taken back, a comment drafted and sent. */
@RunWith(RobolectricTestRunner.class)
public class ThemeForumReplyFragmentTest {
    /**
     * Both fields are set by open() before anything else uses them.
     */
    private ThemeForumReplyFragment replies;
    private ListView rows;

    /**
     * Reads the model behind a row, so checks see the reply itself rather than the row's text.
     */
    private ForumReply reply(int i) {
        return (ForumReply) rows.getAdapter().getItem(i);
    }

    /**
     * Each call builds a fresh row without a convertView, so its views show the reply as it is at
     * that moment.
     */
    private View row(int i) {
        return rows.getAdapter().getView(i, null, rows);
    }

    private void reload() throws Exception {
        replies.onHeaderRefresh(null);
        // The reload request is let run before the wait, because the count is 2 both before and
        // after the reload.
        SignedIn.settle();
        SignedIn.waitFor(() -> rows.getAdapter().getCount() == 2);
    }

    /** Theme 61 of course 101 opened as taiji, who liked its first reply and not its second. */
    private void open() throws Exception {
        SignedIn.as("taiji");
        ThemeForumInfoActivity info = Robolectric.buildActivity(ThemeForumInfoActivity.class,
                new Intent().putExtra("courseId", "101").putExtra("themeId", "61")).setup().get();
        replies = (ThemeForumReplyFragment) info.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        rows = (ListView) replies.getView().findViewById(R.id.refresh_list);
        SignedIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }

    @Test
    public void repliesAreLikedAndCommentedWithDraftsKept() throws Exception {
        open();
        View first = row(0);
        assertEquals("王老师", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.forum_cream).getVisibility());
        // The likers line of the first reply holds the signed-in user's name, since taiji already
        // liked it.
        assertEquals("太极学员", ((TextView) first.findViewById(R.id.forum_usernames)).getText().toString());
        // The comment checked here is the child at index 1 of the discussion group.
        View comment = ((ViewGroup) first.findViewById(R.id.froum_discuss)).getChildAt(1);
        assertEquals("谢谢老师", ((TextView) comment.findViewById(R.id.forum_reply_context)).getText().toString());

        // take back the like on the first reply, like the second
        first.findViewById(R.id.talk_menu).performClick();
        // The first reply is already liked, so the menu offers cancel, and the like tap takes the
        // like back.
        assertEquals("取消", ((TextView) first.findViewById(R.id.froum_zan)).getText().toString());
        first.findViewById(R.id.forum_like).performClick();
        View second = row(1);
        second.findViewById(R.id.talk_menu).performClick();
        second.findViewById(R.id.forum_like).performClick();
        // Liking the second reply adds the user's name to the model at once, before the server has
        // answered.
        assertEquals("太极学员", reply(1).getLikeUserNames());
        SignedIn.settle();
        // Once the like requests have run, the list still holds the same two replies.
        assertEquals(2, rows.getAdapter().getCount());
        reload();
        // After the reload, the server's state matches the local one: the first reply is unliked
        // and the second is liked.
        assertFalse(reply(0).isLiked());
        assertTrue(reply(1).isLiked());
        assertEquals("太极学员", reply(1).getLikeUserNames());

        // a comment typed, put away as a draft, taken up again and sent
        second = row(1);
        View replyBox = replies.getView().findViewById(R.id.forum_reply);
        EditText box = (EditText) replyBox.findViewById(R.id.forum_reply_context);
        second.findViewById(R.id.talk_menu).performClick();
        second.findViewById(R.id.forum_comments).performClick();
        assertEquals(View.VISIBLE, replyBox.getVisibility());
        assertEquals(" 回复：太极学员", box.getHint().toString());
        box.setText("坚持就是胜利");
        // A second tap on comments while the box is open hides it and keeps the typed text. A
        // third tap shows the box again with that draft.
        second.findViewById(R.id.forum_comments).performClick();
        assertEquals(View.GONE, replyBox.getVisibility());
        second.findViewById(R.id.forum_comments).performClick();
        assertEquals("坚持就是胜利", box.getText().toString());
        // Sending adds the comment to the reply's model at once. The reload after settling shows
        // the server kept it too.
        replyBox.findViewById(R.id.forum_reply_pinglun).performClick();
        assertEquals(1, reply(1).getComments().size());
        SignedIn.settle();
        reload();
        assertEquals("坚持就是胜利", reply(1).getComments().get(0).getContent());
    }

    /** The first reply's row, its menu opened, shown again for the second reply as the list recycles it. */
    @Test
    public void aRecycledRowShowsItsNewReplysPageAndLikeLabel() throws Exception {
        open();
        View first = row(0);
        // The WebView inside the first row is kept so the test can see it destroyed when the row
        // is reused.
        WebView page = (WebView) ((ViewGroup) first.findViewById(R.id.repyly)).getChildAt(0);
        first.findViewById(R.id.talk_menu).performClick();
        // Passing the first row as the convertView for position 1 is how a ListView recycles rows.
        // The old reply's page must be destroyed, and the row must now act on the second reply.
        View recycled = rows.getAdapter().getView(1, first, rows);
        assertTrue(shadowOf(page).wasDestroyCalled());

        recycled.findViewById(R.id.talk_menu).performClick();
        // The second reply is not liked, so the recycled row's menu offers like, not the cancel
        // label left over from the first reply.
        assertEquals("赞", ((TextView) recycled.findViewById(R.id.froum_zan)).getText().toString());
        recycled.findViewById(R.id.forum_like).performClick();
        assertTrue(reply(1).isLiked());
        assertEquals("太极学员", reply(1).getLikeUserNames());
    }
}
