/*
 * Opens NewForgetPwdActivity, presses its call button and checks that it starts a dial intent for
 * the number the screen shows, then that the back view finishes the screen.
 */
package com.jalnorio.taiji.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnorio.taiji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Password help: the dialer opens with the number the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class NewForgetPwdActivityTest {

    @Test
    public void callOpensTheDialerWithTheShownNumber() {
        NewForgetPwdActivity a = Robolectric.buildActivity(NewForgetPwdActivity.class).setup().get();
        a.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed for
        // this intent.
        assertEquals("tel:400-000-0000", dial.getDataString());

        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
