/*
 * Checks SettingMoreInfActivity under Robolectric. nextStarted taps a row and returns the class it
 * started, and confirmLatestDialog taps the confirm view of the dialog shown last. The tests cover
 * the row targets and the about version text, choosing external storage as the download path, and
 * the mobile-network switch that changes only after confirmation. They also cover cache clearing
 * with and without files, and logout. Whatever the screen reads at creation (mounted storage, the
 * cache file, the login flag) is arranged before buildActivity.
 */
package com.jalnorio.taiji.ui.more;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.login.LoginHelper;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.view.MCSwitchButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: cache size and clearing, storage place, the mobile-network switch, about, QR code, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreInfActivityTest {

    private static String nextStarted(SettingMoreInfActivity settings, int rowId) {
        settings.findViewById(rowId).performClick();
        // Rows passed here must start an activity, since the result is read without a null check.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.network_dialog_confirm).performClick();
    }

    @Test
    public void rowsOpenAboutQrCodeAndStorageAndTheSwitchAsksBeforeAllowingMobileNetwork() {
        // Storage is marked mounted before the screen is built, so the storage row is visible as
        // asserted below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingMoreInfActivity settings = Robolectric.buildActivity(SettingMoreInfActivity.class).setup().get();
        assertEquals(AboutMoocActivity.class.getName(), nextStarted(settings, R.id.connection_layout));
        assertEquals(TwoDimensionalDownActivity.class.getName(), nextStarted(settings, R.id.add_scan));
        AboutMoocActivity about = Robolectric.buildActivity(AboutMoocActivity.class).setup().get();
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.sdcard).getVisibility());
        settings.findViewById(R.id.sdcard).performClick();
        // Confirming with exit_confirm stores the external storage directory as the download path
        // read back through EventLogger.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_confirm).performClick();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                EventLogger.getDownloadPath(settings));

        MCSwitchButton mobile = (MCSwitchButton) settings.findViewById(R.id.wifi_switch);
        assertFalse(mobile.isChecked());
        // The first tap only opens the confirmation dialog and leaves the switch off; confirming
        // turns it on and writes KEY_WIFI_ONLY as true.
        mobile.performClick();
        assertFalse(mobile.isChecked());
        confirmLatestDialog();
        assertTrue(mobile.isChecked());
        assertTrue(settings.getSharedPreferences(AppConstants.PREF_SETTING, 0).getBoolean(AppConstants.KEY_WIFI_ONLY, false));
        // The second tap turns the switch off with no dialog; reading with a default of true
        // proves false was written rather than the key missing.
        mobile.performClick();
        assertFalse(settings.getSharedPreferences(AppConstants.PREF_SETTING, 0).getBoolean(AppConstants.KEY_WIFI_ONLY, true));
    }

    @Test
    public void clearingTheCacheEmptiesItsFoldersAndShowsTheNewSize() throws Exception {
        // A 2048-byte file in AppConstants.CACHE_DIR makes the size read 2K when the screen opens;
        // the parent folders are created first in case they don't exist yet.
        File cached = new File(AppConstants.CACHE_DIR, "page.html");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        final SettingMoreInfActivity settings = Robolectric.buildActivity(SettingMoreInfActivity.class).setup().get();
        final TextView size = (TextView) settings.findViewById(R.id.clear_size);
        assertEquals("2K", size.getText().toString());

        settings.findViewById(R.id.clear).performClick();
        confirmLatestDialog();
        // Clearing starts after the confirmation and finishes later, so the size is awaited at 0B
        // before the file and the success dialog are checked.
        waitFor(() -> "0B".equals(size.getText().toString()));
        assertFalse(cached.exists());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("清除成功", ((TextView) done.findViewById(R.id.loading_text)).getText().toString());
    }

    @Test
    public void clearingAnEmptyCacheStillReportsSuccess() throws Exception {
        // With nothing cached the size reads 0B, and clearing still ends with the success text in
        // the loading dialog.
        final SettingMoreInfActivity settings = Robolectric.buildActivity(SettingMoreInfActivity.class).setup().get();
        assertEquals("0B", ((TextView) settings.findViewById(R.id.clear_size)).getText().toString());
        settings.findViewById(R.id.clear).performClick();
        confirmLatestDialog();
        waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_text)).getText()
                .toString().equals("清除成功"));
        assertEquals("0B", ((TextView) settings.findViewById(R.id.clear_size)).getText().toString());
    }

    @Test
    public void logoutClearsTheUserAndClosesSettings() {
        // The login flag and nickname are saved before the screen is built, which makes the logout
        // row visible.
        EventLogger.saveValue(AppConstants.LOGIN_STATUS_KEY, "1", RuntimeEnvironment.getApplication());
        EventLogger.saveValue(AppConstants.KEY_NICKNAME, "太极学员", RuntimeEnvironment.getApplication());
        SettingMoreInfActivity settings = Robolectric.buildActivity(SettingMoreInfActivity.class).setup().get();
        View logout = settings.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // Idling runs what the logout click posted; afterwards the login flag is off, the nickname
        // is an empty string, a toast confirms and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginHelper.isLoggedIn(settings));
        assertEquals("", EventLogger.getValue(AppConstants.KEY_NICKNAME, settings));
        assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
    }
}
