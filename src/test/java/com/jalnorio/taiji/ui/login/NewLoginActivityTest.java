/*
 * Covers NewLoginActivity's password and qq_login sign-in, and LoginHelper, which other screens
 * use to check for and perform a login, against StandInServer. login() builds the screen, fills
 * both fields and presses login. Success shows as the activity finishing, the user being saved
 * through EventLogger and TaijiMainActivity being started. A failure leaves the screen open with
 * the button enabled. assertOpened and broadcast are package-level helpers that read started
 * activities and sent broadcasts from the shadows.
 */
package com.jalnorio.taiji.ui.login;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Login with a password or a third-party account, and LoginHelper, the login gate of the other screens. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // Reset before each test so that nothing done by one test carries into the next.
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        // targetSdk 22: the phone-state permission is granted at install
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static void assertOpened(Activity from, Class<?> screen) {
        // Consumes the next started intent of from, so each call checks the start that follows the
        // previous one.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    static boolean broadcast(String action) {
        // Searches every broadcast the application has sent, so this tells whether one was ever
        // sent, not whether it was the latest.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private NewLoginActivity login(String user, String password) {
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username_edit)).setText(user);
        ((EditText) a.findViewById(R.id.password_edit)).setText(password);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensTheMainScreen() throws Exception {
        // The more tab is opened before logging in, so its header can be seen to change from
        // login_register to the nickname.
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        main.findViewById(R.id.tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = (TextView) main.findViewById(R.id.nickname_tv);
        assertEquals(main.getString(R.string.login_register), header.getText().toString());

        final NewLoginActivity a = login("taiji", "123456");
        // Login goes through the server asynchronously, and the activity finishing marks the end
        // of it.
        waitFor(a::isFinishing);
        assertTrue(LoginHelper.isLoggedIn(a));
        // The nickname is the one the server returns for the taiji account.
        assertEquals("太极学员", EventLogger.getValue(AppConstants.KEY_NICKNAME, a));
        assertOpened(a, TaijiMainActivity.class);
        // the more tab hears the login broadcast
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("太极学员", header.getText().toString());
    }

    @Test
    public void emptyFieldsAreRefused() {
        // An empty password is refused with the email_null_error toast, and the button stays
        // usable for another try.
        NewLoginActivity a = login("taiji", "");
        assertEquals(a.getString(R.string.email_null_error), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void wrongPasswordIsAnsweredByTheServerMessage() throws Exception {
        final NewLoginActivity a = login("taiji", "654321");
        // The toast shows the server's own message for a wrong password.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.login).isEnabled());
        assertFalse(LoginHelper.isLoggedIn(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void qqLoginNeedsTheAppThenSignsInThroughTheServer() throws Exception {
        final NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        a.findViewById(R.id.qq_login).performClick();
        // Without the package installed, the button only asks for it to be installed and signs
        // nobody in.
        assertEquals("请去安装QQ，稍后再来登录！", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        // Registering a package under this name is enough for the check to pass, and sign-in then
        // goes through the server.
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(a.getPackageManager()).installPackage(qq);
        a.findViewById(R.id.qq_login).performClick();
        waitFor(a::isFinishing);
        assertTrue(LoginHelper.isLoggedIn(a));
        assertEquals("qq_user", EventLogger.getValue(AppConstants.KEY_NICKNAME, a));
        // Third-party sign-in sends ACTION_LOGIN, the broadcast other screens react to.
        assertTrue(broadcast(AppConstants.ACTION_LOGIN));
        assertOpened(a, TaijiMainActivity.class);
    }

    @Test
    public void loginHelperIsTheGateOfTheOtherScreens() throws Exception {
        // A plain Activity shows that LoginHelper works from any screen, not only from the login
        // screen.
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LoginHelper.isLoggedIn(a));
        // On success LoginHelper.login finishes the calling activity, sends ACTION_LOGIN_SUCCESS
        // and opens the main screen.
        LoginHelper.login(a, "taiji", "123456");
        waitFor(a::isFinishing);
        assertTrue(LoginHelper.isLoggedIn(a));
        assertTrue(broadcast(AppConstants.ACTION_LOGIN_SUCCESS));
        assertOpened(a, TaijiMainActivity.class);
    }
}
