/*
 * Opens `ExpertAttestatActivity` signed in as taiji against the server's seed data, then waits for
 * the audit block to appear and checks the passed review record it shows. One test also checks the
 * certification text, the badge image, and the expert flag the screen stores. The other adds a
 * rejected record after the passed one and expects the passed result to stay shown. `plainSeed`
 * runs after each test so a changed seed does not carry into the next one.
 */
package com.jalnorio.taiji.ui.activity;

import static com.jalnorio.taiji.ui.video.VideoTestSupport.*;
import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.zaldevo.imooc.ui.SignedIn;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExpertAttestatActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @After
    public void plainSeed() {
        SignedIn.plainSeed();
    }

    /**
     * The cast assumes the id names a `TextView`; another view type throws `ClassCastException`.
     */
    private static String text(ExpertAttestatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void certifiedUserSeesTheReviewedVideoAndIsRememberedAsExpert() throws Exception {
        StandInServer.reset();
        ExpertAttestatActivity activity = passedRecordShown();
        assertEquals("太极拳视频认证", text(activity, R.id.authent_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
        // The screen records certification as `expert` = 1 in the `tongg` preferences; 0 is the
        // default when nothing was stored.
        assertEquals(1, activity.getSharedPreferences("tongg", Context.MODE_PRIVATE).getInt("expert", 0));
    }

    @Test
    public void aRejectedRecordAfterThePassedOneLeavesThePassedResultShown() throws Exception {
        SignedIn.seed(seed -> {
            // `deepCopy` keeps the four property changes off the passed record. The copy is
            // appended, so the rejected record comes after the passed one.
            JsonObject rejected = seed.getAsJsonArray("checks").get(0).getAsJsonObject().deepCopy();
            rejected.addProperty("id", "302");
            rejected.addProperty("videoId", "202");
            rejected.addProperty("code", "2");
            rejected.addProperty("remark", "动作不到位。");
            seed.getAsJsonArray("checks").add(rejected);
        });
        // The same assertions as for a single passed record must hold, so the later rejected entry
        // must not replace the shown result.
        passedRecordShown();
    }

    /** Opens the screen signed in as taiji and checks that it shows the passed record of the seed. */
    private static ExpertAttestatActivity passedRecordShown() throws Exception {
        signIn("taiji");
        final ExpertAttestatActivity activity = Robolectric.buildActivity(ExpertAttestatActivity.class).setup().get();
        // Review records arrive asynchronously, so the test polls until the audit layout becomes
        // visible before reading its texts.
        waitFor(() -> activity.findViewById(R.id.audit_layout).getVisibility() == View.VISIBLE);
        assertEquals("已审核", text(activity, R.id.attestat_result));
        assertEquals("太极拳", text(activity, R.id.video_name));
        assertEquals("动作规范，通过认证。", text(activity, R.id.teacher_appraise));
        return activity;
    }
}
