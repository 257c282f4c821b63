/*
 * Opens the home tab's web pages and the 24-form list under Robolectric without the server. The
 * checks read each `WebView`'s last loaded URL through its shadow. A news item passed as the
 * `news` extra supplies both the title and the page URL. The list's item click is followed by
 * building the started form activity from the recorded intent.
 */
package com.jalnorio.taiji.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceInfo;
import com.jalnorio.taiji.ui.more.ContentResolveActivity;
import com.jalnorio.taiji.ui.more.DetailedDraphicsAcitiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's pages: a news item, the news page, the 24-form list and one form's page. */
@RunWith(RobolectricTestRunner.class)
public class NewsWebviewActivityTest {

    @Test
    public void aNewsItemShowsItsTitleAndLoadsItsPage() {
        ResourceInfo news = new ResourceInfo();
        news.setTitle("太极拳申遗成功");
        // The tag carries the page address, and the screen loads exactly that value into its
        // `WebView`.
        news.setTag("http://elearning.example/learnspace/news/1.html");
        NewsWebviewActivity page = Robolectric.buildActivity(NewsWebviewActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        assertEquals("太极拳申遗成功", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals(news.getTag(), shadowOf((WebView) page.findViewById(R.id.wb_pictxt)).getLastLoadedUrl());

        // This page is opened with no extras and loads a fixed address.
        NewsWebActivity newsPage = Robolectric.buildActivity(NewsWebActivity.class).setup().get();
        assertEquals("http://bj.jjj.qq.com/news/?pgv_ref=aio2015&ptlang=2052",
                shadowOf((WebView) newsPage.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void withoutANewsItemThePageClosesInsteadOfCrashing() {
        // Without the `news` extra, setup must finish the activity rather than throw.
        assertTrue(Robolectric.buildActivity(NewsWebviewActivity.class).setup().get().isFinishing());
    }

    @Test
    public void theTwentyFourFormListOpensTheFormPage() {
        DetailedDraphicsAcitiviy list = Robolectric.buildActivity(DetailedDraphicsAcitiviy.class).setup().get();
        ListView forms = (ListView) list.findViewById(R.id.listView1);
        // The adapter has 12 entries, and clicking position 1 must start the form page.
        assertEquals(12, forms.getAdapter().getCount());
        assertEquals("24式太极拳", ((TextView) list.findViewById(R.id.title_label)).getText().toString());
        shadowOf(forms).performItemClick(1);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ContentResolveActivity.class.getName(), started.getComponent().getClassName());

        // Building the form activity from the recorded intent passes along whatever extras the
        // list attached.
        ContentResolveActivity form = Robolectric.buildActivity(ContentResolveActivity.class, started).setup().get();
        assertEquals("https://www.baidu.com/", shadowOf((WebView) form.findViewById(R.id.webV)).getLastLoadedUrl());
    }
}
