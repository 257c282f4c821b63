/*
 * The JVM entry point runs the nested `Start` class through JUnit. This lets
 * `RobolectricTestRunner` build the Android environment and the application from the manifest,
 * which a plain main method could not do. `Start` then walks the app's opening screens. After each
 * activity is set up and its texts are printed, the walk acts on policy and guide screens and
 * picks up the next started intent. If nothing was started, it waits three seconds and looks
 * again. It builds that activity and repeats until it reaches the main screen, failing if any
 * screen starts nothing.
 */
package com.jalnorio.taiji;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorio.taiji.ui.index.PolicyActivity;
import com.jalnorio.taiji.ui.index.SplashActivity;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.activity.GuideActivity;

import standin.StandInServer;

/**
 * The start (not a test): runs the server stand-in, lets Robolectric create TJMainApplication from the
 * manifest, launches SplashActivity and follows each started screen to the main screen, answering the
 * policy with agree and paging through the guide, printing each screen's class and visible texts.
 */
public class Launcher {

    public static void main(String[] args) {
        // Each property is set only when it was not given on the command line. The hosts-file
        // property makes JDK name lookups resolve from that file.
        System.setProperty("robolectric.usePreinstrumentedJars", System.getProperty("robolectric.usePreinstrumentedJars", "false"));
        System.setProperty("jdk.net.hosts.file", System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        // Running through `JUnitCore` instead of calling `start()` directly is what gives the code
        // an Android runtime.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The server is stopped after the run whether the walk passed or failed. The exit status
        // is 0 only when every test succeeded.
        StandInServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() throws Exception {
            StandInServer.start();
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            // `show` idles the main looper for 500 ms before printing, so text filled in by posted
            // work appears.
            Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            // The loop ends only at `TaijiMainActivity`. Any other screen has to start another
            // activity, or the walk throws below.
            while (!(screen instanceof TaijiMainActivity)) {
                if (screen instanceof PolicyActivity) {
                    System.out.println("  -> 同意");
                    screen.findViewById(R.id.tv_agree).performClick();
                } else if (screen instanceof GuideActivity) {
                    ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_guide);
                    // Page 0 is already showing, so paging starts at 1. `idle(0)` runs pending
                    // main-thread work without advancing the clock.
                    for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                        pager.setCurrentItem(page);
                        idle(0);
                        System.out.println("  -> page " + (page + 1));
                    }
                    System.out.println("  -> " + ((TextView) screen.findViewById(R.id.lead_viewpage_item_lastImg)).getText());
                    screen.findViewById(R.id.lead_viewpage_item_lastImg).performClick();
                }
                // `getNextStartedActivity` consumes the recorded intent, so each intent is
                // followed only once.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    System.out.println("  (3 s)");
                    // A screen that moves on after a delay has started nothing yet. Advancing the
                    // clock 3 s lets its timed work run before the second look.
                    idle(3000);
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next == null) {
                    throw new IllegalStateException(screen.getClass().getSimpleName() + " started nothing");
                }
                // The next activity is built from the intent's class name and receives the intent
                // itself, so its extras reach the new screen.
                screen = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            }
        }

        private static Activity show(Activity activity) {
            idle(500);
            System.out.println("== " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            return activity;
        }

        /**
         * The walk is depth-first in child order. Returning on a view that is not shown skips its
         * whole subtree, since `isShown` is false under any hidden ancestor.
         */
        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        /**
         * `idleFor` advances the main looper's clock by the given time and runs every task that
         * falls due.
         */
        private static void idle(long millis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
    }
}
