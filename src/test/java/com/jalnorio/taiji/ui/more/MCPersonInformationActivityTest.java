/*
 * Checks MCPersonInformationActivity for a user signed in through SignedIn.as, with StandInServer
 * started once for the class. The nickname test runs the round trip by hand. The profile starts
 * SettingNickNameActivity for a result, the test builds that editor from the captured intent, and
 * then feeds its result code and intent back through receiveResult. After that, the profile's
 * label, the stored nickname and the more tab's header must all change. The avatar test answers
 * the picker intent with a local file, then checks the stored avatar URL and the
 * ACTION_AVATAR_CHANGED broadcast.
 */
package com.jalnorio.taiji.ui.more;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.fragment.MusicFragmentTest;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.SignedIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The profile: a new nickname (SettingNickNameActivity) and a new avatar, both saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class MCPersonInformationActivityTest {
    private MCPersonInformationActivity profile;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Signing in comes before the profile is built, so the profile shows the taiji account's
        // nickname as soon as it is set up, as the first assertions expect.
        SignedIn.as("taiji");
        profile = Robolectric.buildActivity(MCPersonInformationActivity.class).setup().get();
    }

    @Test
    public void aNewNicknameIsCheckedThenSavedOnTheServerAndShownOnTheMoreTab() throws Exception {
        // The main activity is built before the change, so the last waitFor proves its already
        // shown more-tab header is updated without rebuilding it.
        TaijiMainActivity main = Robolectric.buildActivity(TaijiMainActivity.class).setup().get();
        final TextView header = (TextView) MusicFragmentTest.tab(main, R.id.tv_more).findViewById(R.id.nickname_tv);
        assertEquals("太极学员", header.getText().toString());
        final TextView nickname = (TextView) profile.findViewById(R.id.nickname_tv);
        assertEquals("太极学员", nickname.getText().toString());
        profile.findViewById(R.id.nickname_layout).performClick();
        // Tapping the nickname row starts the editor for a result with the current nickname as
        // oldNickName; Robolectric records the start without launching it, so the test builds the
        // editor from this intent.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("太极学员", edit.getStringExtra("oldNickName"));

        SettingNickNameActivity editor = Robolectric.buildActivity(SettingNickNameActivity.class, edit).setup().get();
        EditText box = (EditText) editor.findViewById(R.id.nickname);
        // A value of only spaces counts as empty and is refused with a toast.
        box.setText("  ");
        editor.findViewById(R.id.edit).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("太极新人");
        editor.findViewById(R.id.edit).performClick();
        assertTrue(editor.isFinishing());
        // The editor ends with result code 4, and the same 4 is handed to the profile through
        // receiveResult below, so both sides must change together.
        assertEquals(4, shadowOf(editor).getResultCode());

        shadowOf(profile).receiveResult(edit, 4, shadowOf(editor).getResultIntent());
        // The label changes only after the save completes, so it is awaited before the stored
        // nickname and the success toast are checked; the more-tab header gets its own wait.
        waitFor(() -> "太极新人".equals(nickname.getText().toString()));
        assertEquals("太极新人", EventLogger.getValue(AppConstants.KEY_NICKNAME, profile));
        assertEquals(profile.getString(R.string.person_save_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> "太极新人".equals(header.getText().toString()));
    }

    @Test
    public void aPickedPictureBecomesTheAvatarAndTheMoreTabIsTold() throws Exception {
        // A four-byte file in the cache dir serves as the picked picture; the profile receives it
        // as a file Uri in the RESULT_OK intent.
        File picture = new File(profile.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        profile.findViewById(R.id.headimage_layout).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once the upload finishes, the stored avatar URL must contain /incoming/photo/1_; waitFor
        // holds the test until then.
        waitFor(() -> EventLogger.getValue(AppConstants.KEY_AVATAR_URL, profile).contains("/incoming/photo/1_"));
        String avatar = EventLogger.getValue(AppConstants.KEY_AVATAR_URL, profile);
        Intent told = null;
        // Walks every broadcast sent so far and keeps the last one with ACTION_AVATAR_CHANGED; its
        // path extra must equal the stored avatar URL.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told = AppConstants.ACTION_AVATAR_CHANGED.equals(i.getAction()) ? i : told;
        }
        assertEquals(avatar, told.getStringExtra("path"));
    }
}
