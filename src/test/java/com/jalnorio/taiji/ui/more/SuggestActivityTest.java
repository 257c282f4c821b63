/*
 * Drives the feedback screen end to end through its own views. send() opens SuggestActivity, types
 * the content and contact, and taps send. Each test then reads the latest toast and checks whether
 * the screen is finishing. StandInServer is started once for the class so that a form which passes
 * the phone-side checks has a server to post to.
 */
package com.jalnorio.taiji.ui.more;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.jalnorio.taiji.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The feedback form: checked on the phone, then sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Returns the form so a test can wait on or check isFinishing. The toast it raised is read
     * separately through ShadowToast.
     */
    private static SuggestActivity send(String content, String contact) {
        SuggestActivity form = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.content)).setText(content);
        ((EditText) form.findViewById(R.id.contact_content)).setText(contact);
        form.findViewById(R.id.send).performClick();
        return form;
    }

    @Test
    public void feedbackWithAContactIsSentAndTheFormCloses() throws Exception {
        final SuggestActivity form = send("希望增加四十二式的教学视频", "13800000000");
        // A form that passes both checks is posted, and the screen only finishes after the server
        // answers, so the test waits before reading the toast.
        waitFor(form::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackAndABadContactAreRefusedBeforeSending() {
        send("", "13800000000");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // This is a second form after the empty one. The content is filled, but "tai ji" is
        // neither an email, a phone number nor a QQ number, so the contact check raises its toast
        // and the screen stays open.
        SuggestActivity form = send("很好用", "tai ji");
        assertEquals("请输入正确的邮箱、手机号或QQ号", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
