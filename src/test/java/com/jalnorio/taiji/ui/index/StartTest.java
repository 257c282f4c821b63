/*
 * Walks the app's way in. SplashActivity hands over to PolicyActivity, GuideActivity or
 * TaijiMainActivity depending on the consent, first-launch and saved-version values kept by
 * EventLogger, and the main screen then switches among its five tabs. next() reads every started
 * intent from the application shadow. start() builds the next activity from that intent, so each
 * screen gets exactly what the previous one sent. idle() runs the main looper for a fixed span,
 * which makes the splash delay and posted tab switches predictable. assertTab checks both the
 * visible fragment and the title text, using three parallel arrays indexed by tab.
 */
package com.jalnorio.taiji.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceInfo;
import com.jalnorio.taiji.ui.activity.GuideActivity;
import com.jalnorio.taiji.ui.activity.NewsWebActivity;
import com.jalnorio.taiji.ui.activity.NewsWebviewActivity;
import com.jalnorio.taiji.ui.activity.TaijiMainBoardActivity;
import com.jalnorio.taiji.ui.course.MyCourseActivity;
import com.jalnorio.taiji.ui.more.DetailedDraphicsAcitiviy;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.jalnorio.taiji.util.ServerConfig;
import com.zaldevo.imooc.logic.cache.CacheHelper;
import com.zaldevo.imooc.logic.config.KeyConstants;
import com.zaldevo.imooc.logic.util.EventLogger;

import standin.StandInServer;

/** The way in: splash, policy consent, guide, and the main screen with its tabs and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A view that the tab's fragment holds: home, video courses, practice, music, more. */
    private static final int[] TAB_VIEWS = {R.id.vp_advertising, R.id.mListView, R.id.start_pri, R.id.error_layout, R.id.usermessage_layout};
    /**
     * Indexed like TAB_VIEWS: the button that opens each tab, in the same order from home to more.
     */
    private static final int[] TAB_BUTTONS = {R.id.tv_study_server, R.id.tv_video_teach, R.id.pritice_music, R.id.main_music, R.id.tv_more};
    /**
     * Title string expected in sliding_title_mid for each tab, in the same order; the fifth tab is
     * titled with my_user_center.
     */
    private static final int[] TAB_TITLES = {R.string.study_server, R.string.video_teach, R.string.pritice_music, R.string.main_music, R.string.my_user_center};

    /**
     * The application Robolectric creates for every test; started activities and broadcasts are
     * read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for all tests; this class never resets it.
        StandInServer.start();
    }

    @Test
    public void firstRunAsksConsentThenGuidesIntoTheMainScreen() {
        // Checks that the manifest's application class is the one running, since its start-up work
        // is part of what these tests cover.
        assertTrue(app instanceof TJMainApplication);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first run the splash finishes at once, with no delay, and starts PolicyActivity.
        assertTrue(splash.isFinishing());
        // start() asserts that PolicyActivity is the next started screen and builds it from that
        // same intent.
        Activity policy = start(PolicyActivity.class);

        policy.findViewById(R.id.tv_agree).performClick();
        // Agreeing clears the pending-policy flag and, on a first run, leads on to the guide.
        assertFalse(EventLogger.isPolicyPending(app));
        Activity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        // The pages are stepped one at a time to the third, whose image is the way out; idle(0)
        // lets the page change settle before the click.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        idle(0);
        guide.findViewById(R.id.lead_viewpage_item_lastImg).performClick();

        Intent main = next();
        assertEquals(TaijiMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets an update extra of 333, both from the guide here and from the
        // splash later.
        assertEquals(333, main.getIntExtra("update", 0));
        assertTrue(guide.isFinishing());
        // Leaving the guide records that the first launch is over and saves the current version
        // name, 1.0.
        assertFalse(EventLogger.isFirstLaunch(app));
        assertEquals("1.0", EventLogger.getSavedVersion(app));
    }

    @Test
    public void anUpgradedUserWhoAgreesIsGuided() {
        // Not a first launch, but the saved 0.9 differs from the current 1.0, so agreeing still
        // leads to the guide.
        EventLogger.setFirstStart(false, app);
        EventLogger.saveVersionName("0.9", app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        start(PolicyActivity.class).findViewById(R.id.tv_agree).performClick();
        assertEquals(GuideActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void laterRunGoesFromSplashToTheMainScreenAfterThreeSeconds() {
        // Consent is given, it is not a first launch, and 1.0 is saved, so the splash goes
        // straight to the main screen once its delay ends.
        agreedAndGuided();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2900 ms nothing has started yet; 100 ms more reaches 3000 ms and the main screen
        // starts.
        idle(2900);
        assertNull(next());
        idle(100);
        Intent main = next();
        assertEquals(TaijiMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(333, main.getIntExtra("update", 0));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeingAsksAgainAndBackDoesNotLeave() {
        Activity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // Disagreeing shows a dialog instead of leaving; tapping its bottom_layout dismisses it.
        policy.findViewById(R.id.tv_disAgree).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bottom_layout).performClick();
        assertFalse(dialog.isShowing());

        // onKeyDown returns true for back, so the key is consumed: the activity stays, nothing is
        // started and consent is still pending.
        assertTrue(policy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(policy.isFinishing());
        assertNull(next());
        assertTrue(EventLogger.isPolicyPending(app));
    }

    @Test
    public void eachTabShowsByTapByShowTabAndByBroadcast() {
        // the practice tab binds the music service
        MusicPlayService music = Robolectric.buildService(MusicPlayService.class).create().get();
        // Robolectric does not bind services by itself, so binding MusicPlayService is answered
        // with the binder of the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                music.onBind(new Intent(app, MusicPlayService.class)));
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        idle(0);
        assertTab(main, 0);
        // Starts at 1 because tab 0 is already showing after setup.
        for (int tab = 1; tab < 5; tab++) {
            main.findViewById(TAB_BUTTONS[tab]).performClick();
            idle(0);
            assertTab(main, tab);
        }
        // showTab reaches every tab again, including tab 0 when coming from tab 4.
        for (int tab = 0; tab < 5; tab++) {
            main.showTab(tab);
            idle(0);
            assertTab(main, tab);
        }
        // The MyCourseActivity.actionName broadcast switches to the video-courses tab, index 1.
        app.sendBroadcast(new Intent(MyCourseActivity.actionName));
        idle(0);
        assertTab(main, 1);

        main.showTab(0);
        idle(0);
        ViewPager banner = (ViewPager) main.findViewById(R.id.vp_advertising);
        // Tapping the first banner image also leads to the video-courses tab.
        banner.getChildAt(0).findViewById(R.id.image).performClick();
        idle(0);
        assertTab(main, 1);
    }

    @Test
    public void recreatedMainScreenShowsOneTabAndATabSwitchAfterItsStateIsSavedHolds() {
        ActivityController<TaijiMainActivity> controller = Robolectric.buildActivity(TaijiMainActivity.class).setup();
        controller.get().findViewById(R.id.tv_video_teach).performClick();
        idle(0);
        // After recreate the screen starts again on home even though the video tab was open, and
        // only that one tab may be shown.
        controller.recreate();
        idle(0);
        assertTab(controller.get(), 0);

        // The switch broadcast arrives after the state is saved and the activity is stopped; once
        // it resumes it must still show tab 1.
        controller.pause().saveInstanceState(new Bundle()).stop();
        app.sendBroadcast(new Intent(MyCourseActivity.actionName));
        idle(0);
        controller.start().resume();
        idle(0);
        assertTab(controller.get(), 1);
    }

    @Test
    public void homeTabOpensHealthPagesTheFormsNewsAndTheMainBoard() {
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        idle(0);
        ListView news = (ListView) main.findViewById(R.id.lv_news);
        // The home tab's news list holds three entries; row 1 opens NewsWebviewActivity with a
        // ResourceInfo whose tag is healthDetail1Url.
        assertEquals(3, news.getAdapter().getCount());
        // A null view is passed, so only the position selects the entry.
        news.performItemClick(null, 1, 1);
        Intent page = next();
        assertEquals(NewsWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ServerConfig.getInstance().healthDetail1Url, ((ResourceInfo) page.getSerializableExtra("news")).getTag());

        main.findViewById(R.id.tv_taiji_draphics).performClick();
        assertEquals(DetailedDraphicsAcitiviy.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.tv_taiji_news).performClick();
        assertEquals(NewsWebActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.taijimainboard_radioB).performClick();
        assertEquals(TaijiMainBoardActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backTwiceExitsClosingEveryScreenAndKeepingTheCache() {
        // Screens built before the main one, including two PolicyActivity instances, must all be
        // finishing once the main screen exits.
        Activity[] others = {
                Robolectric.buildActivity(PolicyActivity.class).setup().get(),
                Robolectric.buildActivity(GuideActivity.class).setup().get(),
                Robolectric.buildActivity(PolicyActivity.class).setup().get()};
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        // An in-memory cache entry that exiting must write to the CACHE_PREFS_NAME preferences;
        // key 7 is stored under the string "7".
        CacheHelper.cacheArray.put(7, "cached");

        // The first back is consumed and only shows the exit_system toast. A second back, sent
        // straight away here, exits.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.exit_system), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(main.isFinishing());
        for (Activity other : others) {
            assertTrue(other.isFinishing());
        }
        assertEquals("cached", app.getSharedPreferences(KeyConstants.CACHE_PREFS_NAME, 0).getString("7", null));
    }

    private void assertTab(TaijiMainActivity main, int tab) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.fl_main);
        // For each tab, the tab counts as shown if any child of fl_main holds its marker view and
        // is shown; only the expected tab may be.
        for (int i = 0; i < TAB_VIEWS.length; i++) {
            boolean shown = false;
            for (int child = 0; child < content.getChildCount(); child++) {
                View page = content.getChildAt(child);
                // isShown also requires every ancestor to be visible, so a hidden fragment's view
                // counts as not shown even while still attached.
                shown |= page.findViewById(TAB_VIEWS[i]) != null && page.isShown();
            }
            assertEquals("tab " + i, i == tab, shown);
        }
        assertEquals(app.getString(TAB_TITLES[tab]), ((TextView) main.findViewById(R.id.sliding_title_mid)).getText().toString());
    }

    private void agreedAndGuided() {
        // Sets the three values the splash reads so that it takes the later-run path.
        EventLogger.setPolicyPending(false, app);
        EventLogger.setFirstStart(false, app);
        EventLogger.saveVersionName("1.0", app);
    }

    private <T extends Activity> T start(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so the extras it carries reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent next() {
        // Takes the next started intent off the application's queue, and returns null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything that falls due; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
