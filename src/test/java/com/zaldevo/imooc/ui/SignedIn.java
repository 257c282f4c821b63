/*
 * Shared helpers for Robolectric tests: sign a user in through LoginHelper, poll the main looper
 * until a condition holds, replace the StandInServer seed data, cut the network, and let replies
 * already in flight land. The seed helpers edit a copy of stubs/standin/seed.json, write it to a
 * temp file and point the standin.seed system property at it before a reset. That property
 * outlives the call, so the edited seed serves every later reset until plainSeed clears it.
 */
package com.zaldevo.imooc.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalnorio.taiji.ui.login.LoginHelper;
import com.zaldevo.imooc.logic.db.DatabaseHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

import standin.StandInServer;

/** Test support: a fresh stand-in store with a user signed in through the login screen's helper, and a bounded wait. */
public final class SignedIn {

    private SignedIn() {
    }

    public static void as(String loginId) throws Exception {
        StandInServer.start();
        StandInServer.reset();
        final Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHelper.login(start, loginId, "123456");
        // Login is taken as done when LoginHelper finishes the bare activity it was given.
        waitFor(start::isFinishing);
    }

    /** Idles the main looper until done holds, at most 15 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // done is checked before each idle, so a condition already true returns at once; otherwise
        // the loop sleeps 10 ms per round and the assert fails once 15 s have passed.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Puts the stand-in's store back to the seed as edit changes it; plainSeed() restores the seed itself. */
    public static void seed(Consumer<JsonObject> edit) throws Exception {
        // The relative path resolves against the directory the tests run in.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")), "UTF-8"))
                .getAsJsonObject();
        edit.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        // Stays set after this method, so later resets keep using the edited seed.
        System.setProperty("standin.seed", file.getPath());
        StandInServer.reset();
    }

    /** The seed with n more copies of the second item of key, their ids idPrefix + 0, 1, ... */
    public static void seedCopies(String key, int n, String idPrefix) throws Exception {
        seed(data -> {
            for (int i = 0; i < n; i++) {
                // Each copy is taken from index 1, so all n copies equal the original second item
                // except for id; key must name an array of at least two objects. For example, n =
                // 2 with prefix x appends items with ids x0 and x1.
                JsonObject more = data.getAsJsonArray(key).get(1).getAsJsonObject().deepCopy();
                more.addProperty("id", idPrefix + i);
                data.getAsJsonArray(key).add(more);
            }
        });
    }

    public static void plainSeed() {
        System.clearProperty("standin.seed");
        StandInServer.reset();
    }

    /** What a test does while offline. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs step with the device offline and nothing in the request cache, then puts the network back. */
    public static void offline(Context context, Step step) throws Exception {
        // Emptying cachelist keeps responses stored earlier from answering requests while offline.
        DatabaseHelper.getDatabase(context).delete("cachelist", null, null);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network and the wifi entry are saved first, so finally can restore them
        // even when step throws.
        NetworkInfo online = cm.getActiveNetworkInfo();
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            step.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        }
    }

    /** Lets replies already on their way arrive. */
    public static void settle() throws Exception {
        // Six rounds of a 50 ms sleep and an idle, about 300 ms in all, with no condition checked.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
