/*
 * Follows a session expiring mid-use. With a base screen open, StandInServer forgets the session,
 * and a nickname change from the profile screen makes a signed-in request. The server's
 * token-invalid answer must first raise a toast, and only after a delay log out, finish open
 * screens, broadcast ACTION_LOGOUT and start the login screen. The order of the checks matters,
 * because the logout is expected only once the main looper has been advanced.
 */
package com.jalnorio.taiji.ui.session;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.login.LoginHelper;
import com.jalnorio.taiji.ui.login.NewLoginActivity;
import com.jalnorio.taiji.ui.more.MCPersonInformationActivity;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.ui.SignedIn;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Session expiry: the server's token-invalid answer logs the user out and brings back the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiredReceiverTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void anExpiredTokenLogsOutClosesTheScreensAndOpensLogin() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SignedIn.as("taiji");
        // Opened only so the test can later check that the expiry also finishes screens other than
        // the one that made the request.
        Activity screen = Robolectric.buildActivity(TaijiBaseActivity.class).setup().get();

        // the server forgets the session; the next signed-in request gets errorCode 2
        StandInServer.reset();
        MCPersonInformationActivity profile = Robolectric.buildActivity(MCPersonInformationActivity.class).setup().get();
        profile.findViewById(R.id.nickname_layout).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Delivers the nickname editor's reply as result code 4 with a new name, which makes the
        // profile screen send its signed-in update request.
        shadowOf(profile).receiveResult(edit, 4, new Intent().putExtra("newNickName", "新名字"));
        waitFor(() -> "登录信息已过期，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
        // Right after the toast the user is still logged in, because the logout waits on the main
        // looper.
        assertTrue(LoginHelper.isLoggedIn(app));

        // Advancing the main looper clock by 3 seconds runs the delayed logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(LoginHelper.isLoggedIn(app));
        assertTrue(screen.isFinishing());
        boolean logout = false;
        // Any logout broadcast counts, so the loop ORs over every intent the application sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            logout |= AppConstants.ACTION_LOGOUT.equals(i.getAction());
        }
        assertTrue(logout);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started through the application rather than an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
