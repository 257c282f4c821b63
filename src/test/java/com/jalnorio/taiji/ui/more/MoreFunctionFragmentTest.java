/*
 * Exercises the more tab of TaijiMainActivity. openMoreTab builds the main activity, taps the tab,
 * runs queued main-looper work and drops earlier starts. open taps one row and returns the class
 * name of the activity it started, or null. Logged out, shared screens must open directly, and the
 * user's own rows must lead to NewLoginActivity. The logged-in tests set the login flag and
 * nickname, through EventLogger or SignedIn.as, before the tab is built. messages builds
 * MessageActivity from the started intent, because Robolectric only records starts.
 */
package com.jalnorio.taiji.ui.more;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.ExpertAttestatActivity;
import com.jalnorio.taiji.ui.course.MyCourseActivity;
import com.jalnorio.taiji.ui.fragment.PractiseFragment;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.login.NewLoginActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.jalnorio.taiji.ui.video.MyVideoActivity;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.SignedIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The "more" tab: the profile header and each menu row, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MoreFunctionFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static TaijiMainActivity openMoreTab() {
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        main.findViewById(R.id.tv_more).performClick();
        // Idling the main looper runs the work the tab click posted, so the tab's views are in
        // place before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
        // Starts recorded while building the main screen are discarded, so the first open call
        // reads only the start caused by its own row click.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static String open(TaijiMainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Yields null when the click started nothing, so a row that opens no screen fails the
        // equality check instead of throwing here.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void loggedOutTheRowsOpenTheirScreensAndTheOwnOnesAskForLogin() throws Exception {
        TaijiMainActivity main = openMoreTab();
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals(SettingMoreInfActivity.class.getName(), open(main, R.id.setting_layout));
        assertEquals(DownloadActivity.class.getName(), open(main, R.id.offline_layout));
        assertEquals(MessageActivity.class.getName(), open(main, R.id.message_layout));
        assertEquals(NewLoginActivity.class.getName(), open(main, R.id.my_video));
        assertEquals(NewLoginActivity.class.getName(), open(main, R.id.my_course));
        assertEquals(NewLoginActivity.class.getName(), open(main, R.id.usermessage_layout));
        assertEquals(SuggestActivity.class.getName(), open(main, R.id.feedback_layout));

        // The version check answers asynchronously, so the toast is awaited before its text is
        // asserted.
        main.findViewById(R.id.update).performClick();
        waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());

        Application app = RuntimeEnvironment.getApplication();
        // Registers the binder of a freshly created MusicPlayService for bindService. After the
        // music row is clicked and the looper idled, the main frame must hold a PractiseFragment
        // rather than a started screen.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayService.class),
                Robolectric.buildService(MusicPlayService.class).create().get().onBind(null));
        main.findViewById(R.id.my_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof PractiseFragment);

        // Logged out, the message screen loads no messages and shows its empty-state text once
        // loading ends, hence the wait on isShown.
        TextView none = (TextView) messages(main).findViewById(R.id.refresh_state_text);
        waitFor(none::isShown);
        assertEquals("暂无消息", none.getText().toString());
    }

    @Test
    public void myMessagesListTheSignedInUsersMessages() throws Exception {
        // Signed in as taiji, whose messages come back as one notice titled as asserted; the count
        // is awaited because the list fills after the response.
        SignedIn.as("taiji");
        ListView list = (ListView) messages(openMoreTab()).findViewById(R.id.refresh_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("欢迎", ((MCNotice) list.getAdapter().getItem(0)).getTitle());
    }

    private static MessageActivity messages(TaijiMainActivity main) {
        main.findViewById(R.id.message_layout).performClick();
        return Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loggedInTheHeaderShowsTheNicknameAndTheOwnRowsOpen() {
        // Saving LOGIN_STATUS_KEY as 1 and a nickname marks the user logged in without a server
        // call; both are saved before openMoreTab builds the screen.
        EventLogger.saveValue(AppConstants.LOGIN_STATUS_KEY, "1", RuntimeEnvironment.getApplication());
        EventLogger.saveValue(AppConstants.KEY_NICKNAME, "太极学员", RuntimeEnvironment.getApplication());
        TaijiMainActivity main = openMoreTab();
        assertEquals("太极学员", ((TextView) main.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals(ExpertAttestatActivity.class.getName(), open(main, R.id.audit_layout));
        assertEquals(MyCourseActivity.class.getName(), open(main, R.id.my_course));
        assertEquals(MyVideoActivity.class.getName(), open(main, R.id.my_video));
        assertEquals(MCPersonInformationActivity.class.getName(), open(main, R.id.usermessage_layout));
    }
}
