/*
 * Checks that the first row of the main activity's news list gets its cover image replaced by the
 * 1-pixel-wide bitmap StandInServer serves. The activity is built and the main looper idled so the
 * list is filled. The first row is then built straight from the adapter, and its image view is
 * polled with waitFor until the new bitmap is in place.
 */
package com.zaldevo.base.asyncimage;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;

import standin.StandInServer;

/** A cover of the home tab's health list is fetched from the server into its MCImageView, replacing the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class MCImageViewTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void healthCoverIsLoadedFromTheServer() throws Exception {
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        // Idling runs the posted work so the adapter has rows before getView(0) is called on it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView news = (ListView) main.findViewById(R.id.lv_news);
        final MCImageView cover = (MCImageView) news.getAdapter().getView(0, null, news).findViewById(R.id.iv_news_title);
        // The stand-in serves a 1x1 picture; the placeholder is larger.
        assertEquals(64, ((BitmapDrawable) main.getResources().getDrawable(R.drawable.img_news2)).getBitmap().getWidth());
        // The width check proves a download only because the placeholder's width, asserted as 64
        // just above, is not 1; waitFor fails the test after 15 s if the bitmap never arrives.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 1);
    }
}
