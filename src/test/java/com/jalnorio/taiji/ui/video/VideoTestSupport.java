/*
 * Helpers the video tests share. They sign in and clear recordings and upload tasks, set which
 * network is connected, write video files with a thumbnail frame, and talk to StandInServer
 * through VideoApi or plain HTTP. Calls that answer through a callback store the reply in an
 * AtomicReference and block in waitFor until it arrives, so they return the server's reply
 * directly. uploadsSaved counts "cloud_success" broadcasts on the application, and tests pair it
 * with addUpload or saveUpload to wait for an upload to be saved.
 */
package com.jalnorio.taiji.ui.video;

import static com.zaldevo.imooc.ui.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnorio.common.cloud.TaskManager;
import com.jalnorio.common.download.db.FileDownloadDao;
import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.taiji.db.DatabaseHelper;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.net.manager.VideoApi;
import com.jalnorio.taiji.ui.course.CourseTestSupport;
import com.jalnorio.taiji.ui.service.UploadVideoService;
import com.zaldevo.imooc.logic.model.ApiResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** What the video tests share: signing in against the stand-in, the network type, video files. */
public final class VideoTestSupport {
    private VideoTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as the course tests do, after emptying the recordings. */
    public static void signIn(String loginId) throws Exception {
        // Recordings are cleared first so the new session starts with an empty recordings table.
        emptyRecordings();
        CourseTestSupport.signIn(loginId);
    }

    /** Empties the account's upload tasks (the database named after the account). */
    public static void emptyUploads(String account) {
        // Clears both the account's task rows and TaskManager's process-wide task map, so no
        // earlier test's tasks remain listed or held.
        new FileDownloadDao(app(), account).deleteAll();
        TaskManager.getTaskMap().clear();
    }

    /** The recordings table is held open for the whole process, so earlier tests' rows are removed. */
    public static void emptyRecordings() {
        DatabaseHelper.getInstance(app()).clearRecords(app());
    }

    /** Makes Wi-Fi or mobile data (ConnectivityManager.TYPE_WIFI / TYPE_MOBILE) the connected network. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set on each call, the chosen one connected and the other disconnected, so
        // switching from mobile to Wi-Fi leaves no stale connected entry.
        for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type));
        }
        // getActiveNetworkInfo then answers with the chosen type's entry.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(type));
    }

    /** A recorded video of the given size with one frame for its thumbnail, as the device's retriever would give. */
    public static File videoFile(String name, int size) throws IOException {
        File file = new File(app().getExternalFilesDir(null), name);
        byte[] data = new byte[size];
        // Seeding Random with the name's hash gives the same bytes for the same name on every run.
        new Random(name.hashCode()).nextBytes(data);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        // A 320×240 frame at time 1 is registered for the path, so code that asks the retriever
        // for a thumbnail gets a bitmap for this file.
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** A cloud-disk token for the signed-in user, as the upload page asks for one. */
    public static String cloudToken() throws Exception {
        final AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        // The reply's "token" field is returned once the callback has stored the reply.
        new VideoApi().login(new ResultCallback() {
            @Override
            public void onResult(ApiResponse response, JSONObject json) {
                reply.set(json);
            }
        });
        waitFor(() -> reply.get() != null);
        return reply.get().getString("token");
    }

    /** A plain HTTP exchange with the stand-in: POSTs the body when there is one, answers the reply bytes. */
    public static byte[] http(String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST; with no body the request stays a
        // GET.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.getOutputStream().write(body);
        }
        // Non-200 answers are read from the error stream so a caller still gets their body.
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Hands the upload service a recording to upload, as the upload page does. */
    public static ServiceController<UploadVideoService> addUpload(File video, String title, String cloudToken, String account) {
        FileInfo record = new FileInfo();
        record.setFileTitle(title);
        record.setFileDesc("");
        record.setFileName(title);
        record.setFileClassify("1");
        record.setCoverPath("");
        record.setFilePath(video.getAbsolutePath());
        // The account travels in the note field; tests pass the same account whose task database
        // they later check.
        record.setNote(account);
        Intent add = new Intent("ADD_UPLOAD").putExtra("recordEntity", record).putExtra("cloudToken", cloudToken);
        // create() then startCommand with start id 1 runs the ADD_UPLOAD command at once. The
        // controller is returned so later commands can reach the same service.
        return Robolectric.buildService(UploadVideoService.class, add).create().startCommand(0, 1);
    }

    /** A finished upload of the signed-in user, saved the way the upload service saves one once the cloud has it. */
    public static void saveUpload(String title) throws Exception {
        // The counter is registered before the save so its broadcast cannot be missed.
        AtomicInteger saved = uploadsSaved();
        File video = videoFile(title + ".mp4", 1024);
        FileInfo info = new FileInfo();
        info.setFileTitle(title);
        info.setFileDesc("");
        info.setFileClassify("1");
        info.setCoverPath("/" + video.getName());
        info.setFilePath(video.getAbsolutePath());
        info.setFileSize(video.length());
        // Saves straight through VideoApi, with no cloud blocks, then waits for the one broadcast
        // that save sends.
        new VideoApi().uploadVideo(info, app());
        waitFor(() -> saved.get() == 1);
    }

    /** Counts the "cloud_success" broadcasts: one per upload saved on the server. */
    public static AtomicInteger uploadsSaved() {
        // Each call registers a new receiver that is never unregistered. A counter therefore
        // counts every save broadcast from its creation on, including those of later uploads in
        // the same test.
        final AtomicInteger saved = new AtomicInteger();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved.incrementAndGet();
            }
        }, new IntentFilter("cloud_success"));
        return saved;
    }

    /** The signed-in user's uploaded videos, as the server lists them. */
    public static JSONObject serverVideos() throws Exception {
        final AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        // Same callback-and-wait pattern as cloudToken, but the whole reply is returned with its
        // "data" array.
        new VideoApi().getVideoInfo(new ResultCallback() {
            @Override
            public void onResult(ApiResponse response, JSONObject json) {
                reply.set(json);
            }
        });
        waitFor(() -> reply.get() != null);
        return reply.get();
    }
}
