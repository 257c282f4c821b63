/*
 * Drives the course notes pager. A ViewPager holding NotePagerAdapter for course 101 gives two
 * NoteListFragment tabs: all notes at position 0 and the signed-in user's own notes at 1. Each
 * test signs in, shows the tabs in a bare FragmentActivity, waits for the adapters to fill from
 * the seeded server data, and then checks rows, paging, opening a note or the offline failure
 * state. The @After hook puts the seed back, so a test that adds notes does not leak into the next
 * one.
 */
package com.zaldevo.imooc.ui.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mooc.plugin.res.R;

import com.zaldevo.imooc.ui.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notes tabs of a course: everyone's notes and the user's own, paged and refreshed, and a note opened. */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {
    /**
     * Holds the fragment manager the tabs are attached through; it is rebuilt before every test.
     */
    private FragmentActivity host;
    /**
     * Set only by showTabs, so tab() can be used only after showTabs has run.
     */
    private NotePagerAdapter tabs;

    @Before
    public void open() throws Exception {
        SignedIn.as("taiji");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void plainSeed() {
        SignedIn.plainSeed();
    }

    private void showTabs() {
        ViewPager pager = new ViewPager(host);
        // The pager must have an id, because the adapter places its fragments in a container found
        // by that id.
        pager.setId(R.id.mListView);
        host.setContentView(pager);
        tabs = new NotePagerAdapter(host.getSupportFragmentManager(), "101");
        pager.setAdapter(tabs);
    }

    private NoteListFragment tab(int i) {
        return (NoteListFragment) tabs.getItem(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void allNotesAndMyNotesArePagedRefreshedAndOpened() throws Exception {
        showTabs();
        final NoteListFragment all = tab(0), mine = tab(1);
        // The seed has two notes for everyone and one of the user's own. Both counts are waited
        // for because each tab fills its adapter on its own.
        SignedIn.waitFor(() -> all.adapter != null && all.adapter.getCount() == 2
                && mine.adapter != null && mine.adapter.getCount() == 1);
        // The row is built without a convertView or parent, only to read the texts bound to it.
        View row = all.adapter.getView(1, null, null);
        assertEquals("王老师", text(row, R.id.note_user_name));
        assertEquals("起势要点", text(row, R.id.note_name));
        // The note's time is shown as year-month-day hours:minutes:seconds.
        assertEquals("2016-05-03 11:00:00", text(row, R.id.note_time));
        assertEquals("站桩心得", text(mine.adapter.getView(0, null, null), R.id.note_name));

        // a pull from the bottom asks for page 2, a pull from the top reloads page 1
        all.onFooterRefresh(all.listView);
        SignedIn.settle();
        // page records the last page asked for; the top pull below sets it back to 1.
        assertEquals(2, all.page);
        all.listView.startRefresh();
        SignedIn.settle();
        assertEquals(1, all.page);
        // After the top pull the count is back at the two notes of page 1, so a reload replaces
        // the rows rather than appending to them.
        assertEquals(2, all.adapter.getCount());

        ListView list = (ListView) all.listView.findViewById(R.id.refresh_list);
        // The click goes through the ListView's item click listener, which starts the note detail.
        // The intent it started is then used to build a real MCNoteDetailActivity.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        MCNoteDetailActivity detail = Robolectric.buildActivity(MCNoteDetailActivity.class, open).setup().get();
        assertEquals("站桩心得", text(detail.getWindow().getDecorView(), R.id.note_name));
        assertEquals("太极学员", text(detail.getWindow().getDecorView(), R.id.note_user_name));
        // The content is trimmed, so only the text itself is compared.
        assertEquals("站桩时膝盖不过脚尖。", text(detail.getWindow().getDecorView(), R.id.note_content).trim());
    }

    @Test
    public void offlineTheListShowsTheLoadFailure() throws Exception {
        // offline with nothing cached: earlier tests in this JVM may have left the notes' reply in the request cache
        SignedIn.offline(host, () -> {
            showTabs();
            final NoteListFragment all = tab(0);
            // listView is null until the fragment has built its view, so it is checked before its
            // state row is read.
            SignedIn.waitFor(() -> all.listView != null
                    && all.listView.findViewById(R.id.refresh_state).getVisibility() == View.VISIBLE);
            assertEquals("加载失败，点击重试", text(all.listView, R.id.refresh_state_text));
            // The failure leaves the adapter empty, because nothing came from the server or the
            // cache.
            assertEquals(0, all.adapter.getCount());
        });
    }

    /** Eleven notes, so the last stands on page 2 of all notes; the pull for it fails offline and the next one brings it. */
    @Test
    public void aPageThatFailedOfflineComesWithTheNextPull() throws Exception {
        // The test counts on eleven notes in all after this call: ten fill page 1, which is what
        // the wait below checks, and the eleventh is on page 2.
        SignedIn.seedCopies("notes", 9, "49");
        SignedIn.as("taiji");
        showTabs();
        final NoteListFragment all = tab(0);
        SignedIn.waitFor(() -> all.adapter != null && all.adapter.getCount() == 10);
        SignedIn.offline(host, () -> {
            all.onFooterRefresh(all.listView);
            SignedIn.waitFor(() -> all.listView.findViewById(R.id.refresh_state).getVisibility() == View.VISIBLE);
        });
        // Back online, a second footer pull must bring the eleventh note. This shows that a page
        // whose load failed is asked for again rather than skipped.
        all.onFooterRefresh(all.listView);
        SignedIn.waitFor(() -> all.adapter.getCount() == 11);
    }
}
