/*
 * Drives NewRegisterActivity under Robolectric against StandInServer. setUp builds a fresh
 * activity before every test, and that activity opens with a terms dialog. The register helper
 * fills the four fields and taps the submit view. Tests then read toasts, whether the activity is
 * finishing, LoginHelper's login flag and the values saved through EventLogger. The server starts
 * once per class and is reset before every test, so each test starts from the state reset leaves.
 * The phone-state permission is granted before the activity is built.
 */
package com.jalnorio.taiji.ui.login;

import static com.jalnorio.taiji.ui.login.NewLoginActivityTest.assertOpened;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.view.PolicyLinkSpan;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Registering: the terms first, the local checks, a taken name, then the automatic login. */
@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {
    /**
     * The activity under test, rebuilt by setUp before every test; setup() leaves it resumed with
     * its terms dialog already showing.
     */
    private NewRegisterActivity a;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        StandInServer.reset();
        // Granted before buildActivity, because the activity is created inside that call and any
        // permission check it makes there would otherwise see the permission missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        a = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
    }

    /** Fills the form and taps register, after the 800 ms the double-tap guard wants. */
    private void register(String account, String nickname, String password, String confirm) throws Exception {
        ((EditText) a.findViewById(R.id.email_edit)).setText(account);
        ((EditText) a.findViewById(R.id.nickname_edit)).setText(nickname);
        ((EditText) a.findViewById(R.id.password_edit)).setText(password);
        ((EditText) a.findViewById(R.id.password_confirm)).setText(confirm);
        // 850 rather than 800 leaves a margin over the guard, so the click isn't dropped as a
        // repeat; every call pays this wait, so three calls cost about 2.5 s.
        Thread.sleep(850);
        a.findViewById(R.id.over).performClick();
    }

    @Test
    public void termsAreAgreedThenTheNewUserIsRegisteredAndLoggedIn() throws Exception {
        // The terms dialog is the latest dialog only because nothing else has been shown since
        // setUp built the activity.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        TextView text = (TextView) terms.findViewById(R.id.dialog_tv);
        // The terms text must hold exactly two PolicyLinkSpan links. Clicking the first opens an
        // AlertDialog whose title is checked, and that dialog is dismissed before the terms
        // dialog's ok view is tapped.
        PolicyLinkSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), PolicyLinkSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("《学太极用户注册协议》", shadowOf(policy).getTitle().toString());
        policy.dismiss();
        terms.findViewById(R.id.ok).performClick();
        assertFalse(terms.isShowing());

        register("learner1", "新学员", "abc_123", "abc_123");
        // waitFor holds the test until the activity finishes, which comes only after registration
        // and the automatic login; only then are the login flag, the saved id and nickname and the
        // started TaijiMainActivity checked.
        waitFor(a::isFinishing);
        assertTrue(LoginHelper.isLoggedIn(a));
        assertEquals("learner1", EventLogger.getValue(AppConstants.KEY_LOGIN_ID, a));
        assertEquals("新学员", EventLogger.getValue(AppConstants.KEY_NICKNAME, a));
        assertOpened(a, TaijiMainActivity.class);
    }

    @Test
    public void declinedTermsCloseTheScreen() {
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void localChecksComeBeforeTheServer() throws Exception {
        // Each case is refused before any request is sent. A two-character name trips the length
        // toast. 1abcd is long enough to pass that check but is refused with username_error.
        // abc_123 against abc_124 trips the mismatch toast.
        register("ab", "新学员", "abc_123", "abc_123");
        assertEquals("用户名不能少于4位！", ShadowToast.getTextOfLatestToast());
        register("1abcd", "新学员", "abc_123", "abc_123");
        assertEquals(a.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
        register("learner1", "新学员", "abc_123", "abc_124");
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        // The register view stays enabled after local refusals, so the form can be sent again
        // without reopening the screen.
        assertTrue(a.findViewById(R.id.over).isEnabled());
    }

    @Test
    public void aTakenNameIsRefusedAndTheFormCanBeSentAgain() throws Exception {
        // The server refuses taiji as already taken. The toast arrives with the response, hence
        // waitFor; afterwards the button is enabled again and no login happened.
        register("taiji", "太极", "abc_123", "abc_123");
        waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.over).isEnabled());
        assertFalse(LoginHelper.isLoggedIn(a));
    }
}
