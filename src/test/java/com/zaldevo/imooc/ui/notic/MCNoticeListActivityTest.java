/*
 * Exercises MCNoticeListActivity for course 101. The list fills from the server, and its rows show
 * the title, the view count, a description and a top marker; the notices are also stored in the
 * local notice table. Opening a notice goes through startActivityForResult. The test builds
 * MCNoticeDetailActivity from that intent, backs out of it, and hands its result back to the list
 * by hand, since Robolectric does not pass results between activities on its own. A later pull
 * from the top must bring a fresh object whose view count the server raised too.
 */
package com.zaldevo.imooc.ui.notic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mooc.plugin.res.R;

import com.zaldevo.imooc.logic.db.DatabaseHelper;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.ui.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A course's notices: listed and kept in the local cache, one read, its view counted here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class MCNoticeListActivityTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @After
    public void plainSeed() {
        SignedIn.plainSeed();
    }

    @Test
    public void noticesAreListedCachedAndReadWithTheirViewsCounted() throws Exception {
        SignedIn.as("taiji");
        final MCNoticeListActivity list = Robolectric.buildActivity(MCNoticeListActivity.class,
                new Intent().putExtra("courseId", "101")).setup().get();
        // The adapter fills after the server answers, so the test waits for both notices before
        // reading rows.
        SignedIn.waitFor(() -> list.adapter.getCount() == 2);
        ListView rows = (ListView) list.findViewById(R.id.refresh_list);
        View row = list.adapter.getView(0, null, rows);
        assertEquals("开课通知", text(row, R.id.tv_title));
        assertEquals("浏览: 5 次", text(row, R.id.tv_look_count));
        assertEquals("二十四式太极拳今日开课。", text(row, R.id.tv_desc).trim());
        // Only the first notice carries the top marker; the second's marker is GONE, so it takes
        // no space.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_top).getVisibility());
        assertEquals(View.GONE, list.adapter.getView(1, null, rows).findViewById(R.id.iv_top).getVisibility());
        // The cache is read straight from the notice table by courseId, and two rows mean both
        // notices were stored. The cursor is closed so that it stays open past neither this test
        // nor later ones.
        Cursor cached = DatabaseHelper.getDatabase(list).rawQuery("select title from notice where courseId = ?",
                new String[] {"101"});
        assertEquals(2, cached.getCount());
        cached.close();

        rows.performItemClick(null, 0, 0);
        // The detail is opened for a result, so its intent is taken from the for-result queue and
        // kept for receiveResult below.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        MCNoticeDetailActivity detail = Robolectric.buildActivity(MCNoticeDetailActivity.class, opened.intent)
                .setup().get();
        assertEquals("开课通知", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("王老师", text(detail.getWindow().getDecorView(), R.id.tv_name));
        // The detail's pending work is let run before leaving, since the view counts checked below
        // depend on it.
        SignedIn.settle();
        // Back is sent through onKeyDown, which must set result code 200. The list then receives
        // that code and raises its own count from 5 to 6.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(200, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(opened.intent, 200, shadowOf(detail).getResultIntent());
        assertEquals("浏览: 6 次", text(list.adapter.getView(0, null, rows), R.id.tv_look_count));

        // reloaded from the server, which counted the view too
        final Object shown = list.adapter.getItem(0);
        list.listView.startRefresh();
        SignedIn.waitFor(() -> list.adapter.getItem(0) != shown
                && ((MCNotice) list.adapter.getItem(0)).getViewCount() == 6);
    }

    /** Eleven notices, so the last stands on page 2; the pull for it fails offline and the next one brings it. */
    @Test
    public void aPageThatFailedOfflineComesWithTheNextPull() throws Exception {
        // The same paging case as for notes: ten notices fill page 1, and the eleventh is on page
        // 2.
        SignedIn.seedCopies("notices", 9, "79");
        SignedIn.as("taiji");
        final MCNoticeListActivity list = Robolectric.buildActivity(MCNoticeListActivity.class,
                new Intent().putExtra("courseId", "101")).setup().get();
        SignedIn.waitFor(() -> list.adapter.getCount() == 10);
        SignedIn.offline(list, () -> {
            // The footer pull runs while offline and must end in the visible failure state. The
            // pull after it, back online, must bring the eleventh notice.
            list.onFooterRefresh(list.listView);
            SignedIn.waitFor(() -> list.findViewById(R.id.refresh_state).getVisibility() == View.VISIBLE);
        });
        list.onFooterRefresh(list.listView);
        SignedIn.waitFor(() -> list.adapter.getCount() == 11);
    }
}
