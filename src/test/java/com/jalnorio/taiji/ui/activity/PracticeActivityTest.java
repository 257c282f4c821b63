/*
 * Drives the practice screen end to end under Robolectric. prepareDevice from MusicFragmentTest
 * resets the server, the storage and MusicPlayService's static state, and binds the service, so
 * the playlist fills with its single entry. A tap on that entry must start playback of
 * "innerMusic". Checking a RadioGroup button must write the mode preference, and the load button
 * must start MoremusicActivity and finish the practice screen.
 */
package com.jalnorio.taiji.ui.activity;

import static com.jalnorio.taiji.ui.fragment.MusicFragmentTest.idle;
import static com.jalnorio.taiji.ui.fragment.MusicFragmentTest.prepareDevice;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.more.MoremusicActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;

/** The practice screen: its playlist from MusicPlayService, the loop mode choice, and the way to more music. */
@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    @Test
    public void playlistPlaysModeIsStoredAndLoadMusicOpensMoreMusic() throws Exception {
        // This must run before the activity is built, because the screen binds MusicPlayService
        // and reads its static currentPath and playing fields, which prepareDevice clears.
        prepareDevice();
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class).setup().get();
        ListView list = (ListView) practice.findViewById(R.id.music_list);
        // The playlist fills after setup, so the test waits until exactly one child row is laid
        // out.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, practice.findViewById(R.id.load_hint).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Idling the main looper runs the work the click posted, so the service's static fields
        // are read only after the work has reached them.
        idle();
        assertTrue(MusicPlayService.playing);
        assertEquals("innerMusic", MusicPlayService.currentPath);

        ((RadioGroup) practice.findViewById(R.id.mradioGroup)).check(R.id.single_loop);
        // Checking single_loop stores 2 under "mode". The default of 1 given to getInt means a
        // missing write fails the assertion instead of passing by chance.
        assertEquals(2, practice.getSharedPreferences("mode", Context.MODE_PRIVATE).getInt("mode", 1));

        practice.findViewById(R.id.load_music).performClick();
        assertEquals(MoremusicActivity.class.getName(),
                shadowOf(practice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(practice.isFinishing());
    }
}
