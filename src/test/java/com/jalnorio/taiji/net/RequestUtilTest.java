/*
 * Exercises the shared request path against the local server, which is started once for the class
 * and reset before each test. Requests are issued through `MusicApi` or `RequestUtil.send`, and a
 * single callback appends each reply and its JSON body to two parallel lists in arrival order.
 * Tests poll those lists, or the recorded broadcasts, while idling the main looper. The cases
 * covered are a repeated request online and then offline, Wi-Fi absent, a stale token, an unknown
 * path, and the `uid` parameter built from the saved user.
 */
package com.jalnorio.taiji.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalnorio.taiji.net.manager.MusicApi;
import com.jalnorio.taiji.util.ServerConfig;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.SignedIn;

import standin.StandInServer;

/** The request path the app's APIs share: RequestUtil → NetworkHelper → HttpRequestHelper → cache → callback. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    /**
     * `replies.get(i)` and `bodies.get(i)` belong to the same callback, so the indices of the two
     * lists stay paired.
     */
    private final List<ApiResponse> replies = new ArrayList<ApiResponse>();
    private final List<JSONObject> bodies = new ArrayList<JSONObject>();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(ApiResponse response, JSONObject object) {
            replies.add(response);
            bodies.add(object);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void resetServer() {
        StandInServer.reset();
    }

    /**
     * Each round sleeps 50 ms so network threads can progress, then idles the main looper so their
     * callbacks are delivered, for at most 100 rounds (about 5 s). On timeout the method returns
     * quietly and leaves the failure to the assertions.
     */
    private void awaitReplies(int count) throws InterruptedException {
        for (int i = 0; i < 100 && replies.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRepeatedRequestIsAnsweredOnceOnlineAndFromTheCacheOffline() throws Exception {
        new MusicApi().queryMusic(callback);
        awaitReplies(1);
        assertEquals(ResultCodes.MC_RESULT_CODE_SUCCESS, replies.get(0).getResultCode());
        // The track count is kept so the offline answer can be compared with the online one.
        int tracks = bodies.get(0).getJSONArray("data").length();
        assertTrue(tracks > 0);

        new MusicApi().queryMusic(callback);
        awaitReplies(2);
        // After settling, exactly 2 replies must exist. A second request answered twice, for
        // example from the network and the cache, would make this 3.
        SignedIn.settle();
        assertEquals(2, replies.size());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the third request must still succeed, with the same number of
        // tracks as the first online answer.
        shadowOf(cm).setActiveNetworkInfo(null);
        new MusicApi().queryMusic(callback);
        awaitReplies(3);
        SignedIn.settle();
        assertEquals(3, replies.size());
        assertEquals(ResultCodes.MC_RESULT_CODE_SUCCESS, replies.get(2).getResultCode());
        assertEquals(tracks, bodies.get(2).getJSONArray("data").length());
    }

    @Test
    public void aDeviceWithoutWifiIsAnsweredOverMobileData() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is removed and the active network is left in place. The request
        // must still come back as a success.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        new MusicApi().queryMusic(callback);
        awaitReplies(1);
        assertEquals(ResultCodes.MC_RESULT_CODE_SUCCESS, replies.get(0).getResultCode());
    }

    @Test
    public void staleTokenBroadcastsTokenInvalidInsteadOfAnswering() throws Exception {
        // Storing this login type makes the request come back as a stale token. The test expects
        // the `TOKEN_INVALID` broadcast and no call to the callback.
        EventLogger.saveValue("learloginType", "stale-token", RuntimeEnvironment.getApplication());
        RequestUtil.send(ServerConfig.getInstance().videoInfoUrl, null, callback);
        // This poll uses the same 100 × 50 ms limit as `awaitReplies`, but it waits on the
        // broadcast instead of on replies.
        for (int i = 0; i < 100 && !tokenInvalidSent(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tokenInvalidSent());
        assertTrue(replies.isEmpty());
    }

    private boolean tokenInvalidSent() {
        // Every broadcast the shadow application recorded is scanned, so a matching action sent at
        // any point counts.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.jalnorio.taiji.TOKEN_INVALID".equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void unknownPathIsReportedAsFailure() throws Exception {
        // A path the server does not know must reach the callback as a failure code, not be
        // dropped.
        RequestUtil.send(ServerConfig.getInstance().baseUrl + "mobile/nothing_here.action", null, callback);
        awaitReplies(1);
        assertEquals(ResultCodes.MC_RESULT_CODE_FAILURE, replies.get(0).getResultCode());
    }

    @Test
    public void savedUserIdIsSentAsUidUntilTheUserIsCleared() throws Exception {
        EventLogger.saveUser(new UserInfo().fromJson(new JSONObject("{\"id\":\"7\",\"loginId\":\"taiji\"}")),
                RuntimeEnvironment.getApplication());
        // With a null map, `appendUid` still returns a map, carrying the saved user's id. After
        // `clear` the value falls back to "0".
        assertEquals("7", RequestUtil.appendUid(null, RuntimeEnvironment.getApplication()).get("uid"));
        EventLogger.clear(RuntimeEnvironment.getApplication());
        assertEquals("0", RequestUtil.appendUid(null, RuntimeEnvironment.getApplication()).get("uid"));
    }
}
