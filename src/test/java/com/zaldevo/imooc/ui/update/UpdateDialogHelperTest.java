/*
 * Covers the app's update flow against a server that reports a newer version. Setting the
 * package's versionCode to 0 makes the app outdated; the settings screen's update row then shows a
 * MessageDialog. Confirming it downloads the package into the APK folder with a progress dialog
 * and a notification, then starts the installer. Other tests cover a tap on the notification part
 * way through the download, unmounted storage, a required upgrade offered when the main screen
 * starts, and an app that is already current. The server is started once for the class, and a test
 * that changes the seed restores it in finally.
 */
package com.zaldevo.imooc.ui.update;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.zaldevo.imooc.ui.SignedIn;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.more.SettingMoreInfActivity;
import com.jalnorio.taiji.util.StoragePaths;
import com.zaldevo.imooc.logic.util.VersionUtils;
import com.zaldevo.imooc.ui.view.MessageDialog;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Update check from the settings screen and at the main screen's start against the version the server reports. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogHelperTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** The settings screen of an outdated app, its update offer confirmed, with storage in the given state. */
    private static SettingMoreInfActivity confirmUpdate(String storageState) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A versionCode of 0 is the lowest possible, so the version the server reports counts as
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // The storage state is set before the update is confirmed, so the download sees it from
        // the start.
        ShadowEnvironment.setExternalStorageState(storageState);
        SettingMoreInfActivity settings = Robolectric.buildActivity(SettingMoreInfActivity.class).setup().get();
        settings.findViewById(R.id.update).performClick();
        // The offer comes after the server answers, so the test waits for it before tapping
        // bt_commit.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_commit).performClick();
        return settings;
    }

    @Test
    public void aNewerVersionIsDownloadedIntoTheApkFolderWithProgressThenInstalled() throws Exception {
        final SettingMoreInfActivity settings = confirmUpdate(Environment.MEDIA_MOUNTED);
        final View updateRow = settings.findViewById(R.id.update);
        final File apk = new File(StoragePaths.APK_DIR, "taiji.apk");
        // The download is taken as done when the file holds the full 64 × 1024 = 65536 bytes, the
        // update row is enabled again, and an activity has been started.
        waitFor(() -> apk.length() == 64 * 1024 && updateRow.isEnabled()
                && shadowOf(settings).peekNextStartedActivity() != null);
        assertFalse(VersionUtils.isUpdating());
        // A text that ends in % and is not 0% shows that progress was reported while the download
        // ran.
        String progress = VersionUtils.upgradeManager.getNotifier().getDialog().progressText.getText().toString();
        assertTrue(progress.endsWith("%"));
        assertNotEquals("0%", progress);

        // The installer intent is ACTION_VIEW on the downloaded file, with the package-archive
        // type.
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("新版本下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnTheNotificationPartWayLeavesTheDownloadGoingToTheInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final SettingMoreInfActivity settings = confirmUpdate(Environment.MEDIA_MOUNTED);

        final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // the tap reaches the notification's receiver at once, as on a device, while the installer is still coming
        Intent tap = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        // Every receiver registered for that intent gets it directly, with the settings screen as
        // the context.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(tap)) {
            receiver.onReceive(settings, tap);
        }
        // The tap removes the notification, yet the download goes on: the installer still starts,
        // and the file is complete.
        assertEquals(0, notifications.size());
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(64 * 1024, new File(StoragePaths.APK_DIR, "taiji.apk").length());
    }

    @Test
    public void withNoStorageMountedTheFailureIsToldAndTheUpdateCanBeTriedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final View updateRow = confirmUpdate(Environment.MEDIA_UNMOUNTED).findViewById(R.id.update);
        // Right after confirming, the latest dialog is the progress dialog. It must close once
        // storage is found missing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The failure toast and the re-enabled row mean the update can be tried again; no
        // notification was posted.
        waitFor(() -> "存储卡不可用".equals(ShadowToast.getTextOfLatestToast()) && updateRow.isEnabled());
        assertFalse(progress.isShowing());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void aRequiredUpgradeOfferedAtStartIsDescribedAndBackDoesNotDismissIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // The seed's version is marked as forced for this test only. plainSeed in finally puts it
        // back even if the dialog never appears.
        SignedIn.seed(seed -> seed.getAsJsonObject("version").addProperty("force", true));
        try {
            Robolectric.buildActivity(TaijiMainActivity.class, new Intent().putExtra("update", 333)).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        } finally {
            SignedIn.plainSeed();
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.0，修复了已知问题", ((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
        // Back on a forced offer leaves it showing.
        offer.onBackPressed();
        assertTrue(offer.isShowing());
    }

    @Test
    public void aCurrentVersionIsSaidToBeTheLatest() throws Exception {
        // Without a lowered versionCode, the app's own version is compared with the server's and
        // found to be current.
        SettingMoreInfActivity settings = Robolectric.buildActivity(SettingMoreInfActivity.class).setup().get();
        settings.findViewById(R.id.update).performClick();
        waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
        // The wait ends on the toast, and no update offer is the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }
}
