/*
 * Opens MoremusicActivity after MusicFragmentTest.prepareDevice. It checks the title bar label,
 * waits until the track list shows three rows from the server, reads the third row's name, and
 * expects the back view to finish the screen.
 */
package com.jalnorio.taiji.ui.more;

import static com.jalnorio.taiji.ui.fragment.MusicFragmentTest.prepareDevice;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;

/** More music: the server's tracks to download, under its own title bar. */
@RunWith(RobolectricTestRunner.class)
public class MoremusicActivityTest {

    @Test
    public void showsTheServerTracksAndBackCloses() throws Exception {
        prepareDevice();
        MoremusicActivity more = Robolectric.buildActivity(MoremusicActivity.class).setup().get();
        assertEquals("更多音乐", ((TextView) more.findViewById(R.id.title_label)).getText().toString());
        ListView list = (ListView) more.findViewById(R.id.refresh_list);
        // The rows come from a server response, so the count is awaited; index 2 below is the last
        // of the three.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("松静自然", ((TextView) list.getChildAt(2).findViewById(R.id.music_name)).getText().toString());

        more.findViewById(R.id.back).performClick();
        assertTrue(more.isFinishing());
    }
}
