package com.zaldevo.imooc.ui.view;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.app.plugin.res.R;

import com.jalnorio.taiji.ui.course.CourseTestSupport;
import com.jalnorio.taiji.ui.course.ShowMoocActivity;
import com.jalnorio.taiji.ui.more.DownloadSectionsActivity;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.base.storage.StorageHelper;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.ChapterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Choosing what to cache from a course's chapter list: the videos and coursewares ticked are downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadViewTest {
    private Activity host;
    private ChapterDownloadView picker;
    private PopupWindow popup;
    /**
     * The outline's rows in list order. tick uses an index into this list as the position to click
     * in the picker's own list, so both lists must hold the rows in the same order.
     */
    private final List<ChapterItem> items = new ArrayList<ChapterItem>();

    @BeforeClass
    public static void server() throws Exception {
        // The server is started once for the whole class; openPicker only resets its data before
        // each test.
        StandInServer.start();
    }

    /**
     * True only when a task is registered under the id and its section reports completed. A
     * missing or unfinished task gives false, so waitFor keeps polling.
     */
    static boolean cached(String id) {
        DownloadTask task = UserSession.tasks.get(id);
        return task != null && task.getSection().isCompleted();
    }

    /** The course page's cache chooser, opened from its title bar over the outline its chapter tab built. */
    @Before
    public void openPicker() throws Exception {
        // The server data, the in-memory task map and both download tables are emptied, so a
        // section cached by an earlier test does not count as cached here.
        StandInServer.reset();
        UserSession.tasks.clear();
        ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();
        db.delete(DownloadContract.SectionTable.CONTENT_URI, null, null);
        db.delete(DownloadContract.CourseTable.CONTENT_URI, null, null);
        CourseTestSupport.signIn("taiji");
        ShowMoocActivity page = Robolectric.buildActivity(ShowMoocActivity.class, CourseTestSupport.courseIntent(
                ShowMoocActivity.class, CourseTestSupport.course("101", "二十四式太极拳"))).setup().get();
        host = page;
        ListView outline = (ListView) page.findViewById(R.id.pinnedListview);
        // The outline fills in after setup returns. Course 101 must show exactly seven rows, and
        // the loop below copies that many.
        waitFor(() -> outline.getAdapter().getCount() == 7);
        for (int i = 0; i < 7; i++) {
            items.add((ChapterItem) outline.getAdapter().getItem(i));
        }
        page.findViewById(R.id.right_text).performClick();
        // The chooser is taken to be the content of the newest popup, so any popup opened after
        // the title-bar click would make this cast fail.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker = (ChapterDownloadView) popup.getContentView();
    }

    private void tick(String sectionId) {
        ListView list = (ListView) picker.findViewById(R.id.pinnedListview);
        for (int i = 0; i < items.size(); i++) {
            // Rows without a section, such as chapter rows, are skipped. Every row whose section
            // id matches is clicked, and an unknown id clicks nothing.
            if (items.get(i).getSection() != null && items.get(i).getSection().getId().equals(sectionId)) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    private void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is marked connected and available only for TYPE_WIFI, while mobile is always
        // connected. TYPE_MOBILE therefore means mobile data with Wi-Fi down.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, type == ConnectivityManager.TYPE_WIFI));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
    }

    @Test
    public void onWifiAllVideosAndATickedCoursewareAreCached() throws Exception {
        useNetwork(ConnectivityManager.TYPE_WIFI);
        TextView checkAll = (TextView) picker.findViewById(R.id.checkedAll_tv);
        checkAll.performClick();
        // The label switching to the cancel text shows that the first click selected all rows.
        assertEquals("取消全选", checkAll.getText().toString());
        tick("10122");
        picker.findViewById(R.id.download_tv).performClick();
        // Pressing download closes the popup at once, before any task has finished.
        assertFalse(popup.isShowing());

        // A ticked courseware's task is keyed by its section id with SFP appended, so 10122
        // becomes 10122SFP.
        waitFor(() -> cached("10111") && cached("10121") && cached("10122SFP")
                && "已添加到缓存队列".equals(ShadowToast.getTextOfLatestToast()));
        // Check-all still made no task for 10112.
        assertNull(UserSession.tasks.get("10112"));
        assertEquals("已添加到缓存队列", ShadowToast.getTextOfLatestToast());
        File video = new File(UserSession.tasks.get("10111").getSection().localPath);
        // The saved video must hold 24 + 8 + 262144 = 262176 bytes.
        assertEquals(24 + 8 + 256 * 1024, video.length());
        assertTrue(new File(UserSession.tasks.get("10122SFP").getSection().localPath).length() > 0);
    }

    @Test
    public void theOfflineListShowsTheCachedSectionsInTheCourseOrder() throws Exception {
        useNetwork(ConnectivityManager.TYPE_WIFI);
        // The sections are ticked in reverse of the expected list order, so the assertions below
        // show that the order comes from the course and not from ticking.
        tick("10121");
        tick("10111");
        picker.findViewById(R.id.download_tv).performClick();
        waitFor(() -> cached("10111") && cached("10121"));
        Intent intent = new Intent(host, DownloadSectionsActivity.class).putExtra("courseId", "101")
                .putExtra("courseName", "二十四式太极拳");
        // A fresh offline-list activity for the same course id and name shows what the downloads
        // stored.
        ListView list = (ListView) Robolectric.buildActivity(DownloadSectionsActivity.class, intent).setup().get()
                .findViewById(R.id.mListView);
        assertEquals("站桩", name(list, 0));
        assertEquals("起势", name(list, 1));
    }

    private static String name(ListView list, int position) {
        // Builds the row at that position straight from the adapter and reads its name text, so
        // the row need not be laid out in the list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void onMobileDataCachingNeedsTheSettingAndAConfirm() throws Exception {
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        tick("10111");
        picker.findViewById(R.id.download_tv).performClick();
        // Without the mobile-download setting the click only shows a warning and makes no task.
        assertEquals("现在是非WiFi环境不允许下载！！如有需要请在设置中设置", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.tasks.isEmpty());

        // Once the setting is on, the same click opens a confirmation dialog, and the download
        // starts only after confirming.
        StorageHelper.getPrefs(host, AppConstants.PREFS_SETTINGS).putBoolean(AppConstants.KEY_MOBILE_DOWNLOAD, true);
        picker.findViewById(R.id.download_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.network_dialog_confirm).performClick();
        waitFor(() -> cached("10111"));
        assertNull(UserSession.tasks.get("10121"));
    }

    @Test
    public void onMobileDataATickedCoursewareAloneIsCachedAfterTheConfirm() throws Exception {
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        StorageHelper.getPrefs(host, AppConstants.PREFS_SETTINGS).putBoolean(AppConstants.KEY_MOBILE_DOWNLOAD, true);
        // Only a courseware is ticked, so this checks that the confirm path also starts a download
        // that holds no video.
        tick("10122");
        picker.findViewById(R.id.download_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.network_dialog_confirm).performClick();
        waitFor(() -> cached("10122SFP"));
        assertNull(UserSession.tasks.get("10111"));
    }
}
