/*
 * Tests the music tab of TaijiMainActivity against StandInServer: the track list, its empty and
 * failed states, downloading a track into StoragePaths.MUSIC_DIR, and playing it. Each test starts
 * from prepareDevice, which resets the server, the cache table, the music folder, the media player
 * and MusicPlayService's static fields, and then builds the main screen. tearDown restarts the
 * server, which a test may have stopped, and restores the plain seed. tab and shown find the
 * visible tab content in fl_main. prepareDevice, tab and idle are public and static so other
 * screen tests can reuse them.
 */
package com.jalnorio.taiji.ui.fragment;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnorio.taiji.R;
import com.zaldevo.imooc.ui.SignedIn;
import com.jalnorio.taiji.db.MusicDownloadDao;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.jalnorio.taiji.util.StoragePaths;

import standin.StandInServer;

/** The music tab: the track list from the server, its empty and failed states, downloading a track and playing it. */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    /**
     * The main screen, built fresh in setUp for every test.
     */
    private TaijiMainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * The service that prepareDevice created and bound. The tests deliver recorded start intents
     * to it by hand.
     */
    private MusicPlayService service;

    @Before
    public void setUp() throws Exception {
        service = prepareDevice();
        main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The server is started again because a test may have stopped it, and the plain seed is
        // restored for the next test.
        StandInServer.start();
        SignedIn.plainSeed();
    }

    @Test
    public void musicTabListsTheServerTracks() throws Exception {
        // Three rows, one for each seeded track.
        ListView list = openMusicTab(3);
        assertEquals("太极韵", text(list.getChildAt(0), R.id.music_name));
        // Positions are shown counting from one, so the first row shows "1".
        assertEquals("1", text(list.getChildAt(0), R.id.music_pos));
        assertEquals("下载", text(list.getChildAt(0), R.id.download_text1));
        assertEquals(View.GONE, main.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void noTracksOnTheServerShowsAnEmptyList() throws Exception {
        // Removing "music" from the seed leaves the server with no tracks. The list must then be
        // empty, with no error view.
        SignedIn.seed(seed -> seed.remove("music"));

        ListView list = openMusicTab(0);
        waitFor(() -> main.findViewById(R.id.error_layout).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void failedLoadShowsTheErrorViewAndATapRetries() throws Exception {
        // The server is stopped before the tab opens, so the first load fails, showing the error
        // layout and a toast.
        StandInServer.stop();
        View tab = tab(R.id.main_music);
        View error = tab.findViewById(R.id.error_layout);
        waitFor(() -> "加载失败，点击重试".equals(text(error, R.id.tv_error_layout)));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // With the server running again, a tap on the error view retries the load, which hides the
        // error and fills three rows.
        StandInServer.start();
        error.performClick();
        waitFor(() -> error.getVisibility() == View.GONE);
        assertEquals(3, ((ListView) tab.findViewById(R.id.refresh_list)).getChildCount());
    }

    @Test
    public void downloadedTrackIsSavedMarkedAndPlayedOnTap() throws Exception {
        ListView list = openMusicTab(3);
        list.getChildAt(1).findViewById(R.id.play).performClick();
        // The file is named after the track title plus ".mp3", inside the music folder.
        File mp3 = new File(StoragePaths.MUSIC_DIR + "云手曲.mp3");
        // Both the text and the play view must have changed, so the row is in its finished state
        // rather than partway through the download.
        waitFor(() -> "已下载".equals(text(list.getChildAt(1), R.id.download_text1))
                && list.getChildAt(1).findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertTrue(mp3.length() > 0);
        // The finished download is recorded in MusicDownloadDao under the file's path.
        assertTrue(new MusicDownloadDao(main).existsPath(mp3.getPath()));

        // a tap on the downloaded track starts the player with it and shows it playing on the practice tab
        list.getChildAt(1).findViewById(R.id.play).performClick();
        // Robolectric only records startService. Handing the recorded intent to onStartCommand,
        // with start id 1, is what runs the service.
        service.onStartCommand(shadowOf(main).getNextStartedService(), 0, 1);
        idle();
        assertEquals(mp3.getPath(), MusicPlayService.currentPath);
        assertTrue(MusicPlayService.playing);
        ListView playlist = (ListView) shown(main).findViewById(R.id.music_list); // the practice tab's
        waitFor(() -> playlist.getChildCount() == 2);
        // The row at position 1 shows the pause drawable, which is how the practice tab marks the
        // track that is playing.
        assertEquals(R.drawable.music_play_pause,
                shadowOf(playlist.getChildAt(1).findViewById(R.id.player_bnt).getBackground()).getCreatedFromResId());
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        ListView list = openMusicTab(3);
        // A directory at the download's temporary ".mp3.tmp" path makes writing that file fail.
        File blocker = new File(StoragePaths.MUSIC_DIR + "太极韵.mp3.tmp");
        blocker.mkdirs(); // the download cannot write its file
        list.getChildAt(0).findViewById(R.id.play).performClick();
        waitFor(() -> "重试".equals(text(list.getChildAt(0), R.id.download_text1)));
        // A failed row offers retry and shows fail_hint. After the directory is removed, a second
        // tap lets the same download succeed and sets the hint to INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fail_hint).getVisibility());

        blocker.delete();
        list.getChildAt(0).findViewById(R.id.play).performClick();
        waitFor(() -> "已下载".equals(text(list.getChildAt(0), R.id.download_text1)));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.fail_hint).getVisibility());
    }

    @Test
    public void aDownloadOnlyMarksItsOwnTrackWhenItsRowIsReusedByScrolling() throws Exception {
        // Tracks 4 to 20 are added as copies of the first track, giving 20 tracks, more than one
        // screen of rows.
        SignedIn.seed(seed -> {
            JsonArray music = seed.getAsJsonArray("music");
            for (int i = 4; i <= 20; i++) {
                JsonObject track = music.get(0).getAsJsonObject().deepCopy();
                track.addProperty("id", "" + i);
                track.addProperty("title", "练习曲" + i);
                music.add(track);
            }
        });
        ListView list = (ListView) tab(R.id.main_music).findViewById(R.id.refresh_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 && list.getChildCount() > 0);
        // The row View itself is held, not its position, so the test can see what happens when the
        // ListView reuses it.
        View row = list.getChildAt(0);
        row.findViewById(R.id.play).performClick();
        list.scrollListBy(list.getHeight()); // the first track's row now shows a later track
        // getPositionForView gives the position the held row now shows. A value above zero proves
        // the row was reused for another track.
        int shown = list.getPositionForView(row);
        assertTrue(shown > 0);

        // The first track's download is awaited through its database record, because no row still
        // shows that track.
        waitFor(() -> new MusicDownloadDao(main).existsPath(StoragePaths.MUSIC_DIR + "太极韵.mp3"));
        SignedIn.settle();
        // The reused row must show its new track, titled with number shown + 1 (position 5 shows
        // track 6), with its download state untouched. The finished download must not mark this
        // row.
        assertEquals("练习曲" + (shown + 1), text(row, R.id.music_name));
        assertEquals("下载", text(row, R.id.download_text1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.roundProgressBar1).getVisibility());
    }

    private ListView openMusicTab(int rows) throws Exception {
        ListView list = (ListView) tab(R.id.main_music).findViewById(R.id.refresh_list);
        // The wait is on laid-out children, not on the adapter count, so the rows themselves can
        // be read.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    private View tab(int id) {
        return tab(main, id);
    }

    /** Taps a tab of the main screen and answers the content it shows. */
    public static View tab(TaijiMainActivity main, int id) {
        // The tab is clicked and the looper idled, so the fragment switch has run before the shown
        // content is looked up.
        main.findViewById(id).performClick();
        idle();
        return shown(main);
    }

    /** The content of the tab the main screen shows. */
    private static View shown(TaijiMainActivity main) {
        // Each tab is a child of fl_main. The first VISIBLE child is the tab being shown, and if
        // none is visible the test fails.
        ViewGroup content = (ViewGroup) main.findViewById(R.id.fl_main);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A fresh install on a device with a mounted sd card (the music folder empty), a player that plays any
     * source, and MusicPlayService running for its clients to bind.
     */
    public static MusicPlayService prepareDevice() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Empties the "cachelist" table, so downloads from an earlier test do not count.
        com.zaldevo.imooc.logic.db.DatabaseHelper.getDatabase(app).delete("cachelist", null, null);
        File music = new File(StoragePaths.MUSIC_DIR);
        // External storage is pointed two levels above the music folder, so MUSIC_DIR lies inside
        // it, and the storage is reported as mounted.
        ShadowEnvironment.setExternalStorageDirectory(music.getParentFile().getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deletes the files directly inside the folder. listFiles returns null if the folder does
        // not exist yet, which the loop allows for.
        File[] old = music.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        music.mkdirs();
        // Every source gets media info with a 60000 ms duration and no preparation delay, so any
        // path, "innerMusic" included, can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // These static fields outlive each test within the same JVM, so they are cleared here.
        MusicPlayService.currentPath = "";
        MusicPlayService.playing = false;
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        // Makes bindService for MusicPlayService connect to this instance's binder, so screens
        // that bind the service talk to the returned object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                service.onBind(null));
        return service;
    }

    public static void idle() {
        // Runs everything already queued on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
