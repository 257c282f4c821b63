/*
 * Exercises the practice tab's playlist: the bundled track followed by the mp3 files in
 * StoragePaths.MUSIC_DIR. Taps on a row start, pause and resume playback in MusicPlayService,
 * whose static playing and currentPath fields the tests read. setUp prepares the device and
 * service through MusicFragmentTest.prepareDevice, drops one empty mp3 into the music folder and
 * builds the main screen. openPlaylist then switches to the tab and waits for the rows. Playback
 * time passes only by idling the main looper, so track ends come from the shadow media player on
 * demand.
 */
package com.jalnorio.taiji.ui.fragment;

import static com.jalnorio.taiji.ui.fragment.MusicFragmentTest.idle;
import static com.jalnorio.taiji.ui.fragment.MusicFragmentTest.prepareDevice;
import static com.jalnorio.taiji.ui.fragment.MusicFragmentTest.tab;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.login.NewLoginActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.jalnorio.taiji.util.StoragePaths;

/** The practice tab: the playlist (bundled track and downloaded mp3s) played through MusicPlayService, the play mode, the gates. */
@RunWith(RobolectricTestRunner.class)
public class PractiseFragmentTest {

    private TaijiMainActivity main;
    /**
     * The service returned by prepareDevice; its media player and change listener are inspected
     * directly.
     */
    private MusicPlayService service;
    /**
     * Root view of the practice tab, set by openPlaylist and read by chooseMode and the button
     * tests, so openPlaylist must run first.
     */
    private View practice;

    @Before
    public void setUp() throws Exception {
        service = prepareDevice();
        // An empty file is enough for the track to be listed as the second row, shown by its name
        // without the .mp3 extension.
        new File(StoragePaths.MUSIC_DIR + "云手曲.mp3").createNewFile();
        main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
    }

    @Test
    public void playlistPlaysAndPausesTheBundledAndDownloadedTracks() throws Exception {
        ListView list = openPlaylist();
        assertEquals("高山流水", name(list, 0));
        assertEquals("云手曲", name(list, 1));

        tap(list, 0);
        assertTrue(MusicPlayService.playing);
        // The bundled track is identified by the innerMusic path rather than by a file, and the
        // player reads it from the raw resource URI.
        assertEquals("innerMusic", MusicPlayService.currentPath);
        assertEquals(DataSource.toDataSource(main, Uri.parse("android.resource://com.jalnorio.taiji/" + R.raw.gaoshanliushui)),
                shadowOf(service.getMediaPlayer()).getDataSource());
        // While playing, the row's button is drawn with the pause image; when paused, with the
        // play image.
        assertEquals(R.drawable.music_play_pause, button(list, 0));

        // Tapping the playing row again pauses it instead of restarting it.
        tap(list, 0);
        assertFalse(MusicPlayService.playing);
        assertEquals(R.drawable.music_play_play, button(list, 0));

        // Tapping another row switches tracks and plays from the full path of the downloaded file.
        tap(list, 1);
        assertTrue(MusicPlayService.playing);
        assertEquals(StoragePaths.MUSIC_DIR + "云手曲.mp3", MusicPlayService.currentPath);
    }

    @Test
    public void chosenPlayModeDecidesTheNextTrackAndIsKept() throws Exception {
        ListView list = openPlaylist();
        // In 全部循环 the track that follows the last row wraps around to row 0.
        chooseMode(R.id.tv_functionpop_set_ring, "全部循环");
        tap(list, 1);
        trackEnds();
        assertEquals("innerMusic", MusicPlayService.currentPath); // after the last track comes the first

        // After switching to 单曲循环 while innerMusic plays, the end of the track replays the same
        // track and playback goes on.
        chooseMode(R.id.tv_functionpop_add_to, "单曲循环");
        trackEnds();
        assertEquals("innerMusic", MusicPlayService.currentPath);
        assertTrue(MusicPlayService.playing);

        // A freshly built main screen still shows the mode chosen earlier, so the choice is kept
        // outside the activity instance.
        main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        openPlaylist();
        assertEquals("单曲循环", ((TextView) practice.findViewById(R.id.play_mode_text)).getText().toString());
    }

    @Test
    public void listenersHearTheSongAndThePausedPlayerIsReleasedWithTheService() throws Exception {
        ListView list = openPlaylist();
        List<String> heard = new ArrayList<String>();
        service.setOnMusicChangeListener(song -> { // null tells of a rescanned playlist
            if (song != null) {
                heard.add(song.getFilePath());
            }
        });
        tap(list, 1);
        tap(list, 1); // pause
        tap(list, 1); // resume
        trackEnds();
        // Playing and resuming each report the song, the pause reports nothing, and the track end
        // reports the next song. getFilePath yields the names seen on the rows, not the full path
        // held in currentPath.
        assertEquals(Arrays.asList("云手曲", "云手曲", "高山流水"), heard);

        // Pausing lets the service stop itself. onDestroy must then release the paused player,
        // which leaves it in the END state.
        tap(list, 0); // pause, the service stops itself
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.getMediaPlayer()).getState());
    }

    @Test
    public void recordingAsksForLoginAndDownloadLeadsToTheMusicTab() throws Exception {
        openPlaylist();
        // Recording needs a signed-in user, so with nobody signed in it starts NewLoginActivity.
        practice.findViewById(R.id.start_pri).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The download entry hides the practice tab and shows the music tab, whose refresh_list
        // becomes reachable from main.
        practice.findViewById(R.id.download_text_layout).performClick();
        idle();
        assertEquals(View.GONE, practice.getVisibility());
        assertNotNull(main.findViewById(R.id.refresh_list));
    }

    @Test
    public void aTrackDownloadedOnTheMusicTabIsListedWhenThePracticeTabIsShownAgain() throws Exception {
        openPlaylist();
        // tab() from MusicFragmentTest switches to the music tab, which lists three tracks, the
        // first not yet downloaded.
        ListView tracks = (ListView) tab(main, R.id.main_music).findViewById(R.id.refresh_list);
        waitFor(() -> tracks.getChildCount() == 3);
        // Pressing play on row 0 of the music tab starts its download.
        tracks.getChildAt(0).findViewById(R.id.play).performClick();
        waitFor(() -> tracks.getChildAt(0).findViewById(R.id.play).getVisibility() == View.VISIBLE); // downloaded

        // Showing the practice tab again picks up the new file, adding 太极韵 after the two rows that
        // were already there.
        ListView list = (ListView) tab(main, R.id.pritice_music).findViewById(R.id.music_list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("太极韵", name(list, 2));
    }

    private ListView openPlaylist() throws Exception {
        practice = tab(main, R.id.pritice_music);
        ListView list = (ListView) practice.findViewById(R.id.music_list);
        // Two rows: the bundled track and the file created in setUp.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private void chooseMode(int item, String label) {
        practice.findViewById(R.id.play_mode_text).performClick();
        // The mode menu is a popup window, reached through the application shadow's latest popup
        // rather than through the tab's own views.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        assertEquals(label, ((TextView) practice.findViewById(R.id.play_mode_text)).getText().toString());
    }

    private static void tap(ListView list, int row) {
        // The click goes to the row's child view at that position, and idle() then runs the
        // pending work so the service has reacted before any assert.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    /** Plays on past the end of the current track (each track lasts a minute here). */
    private static void trackEnds() {
        // One second past the track's length, so the completion has surely been delivered when
        // this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    private static String name(ListView list, int row) {
        // Reads the child view at that index, so it works only for rows that are laid out; here
        // row and child indices coincide.
        return ((TextView) list.getChildAt(row).findViewById(R.id.music_name)).getText().toString();
    }

    private static int button(ListView list, int row) {
        // Compares the resource id the background drawable was created from, because drawable
        // objects cannot be compared by value.
        return shadowOf(list.getChildAt(row).findViewById(R.id.player_bnt).getBackground()).getCreatedFromResId();
    }
}
