/*
 * Drives the app from its launcher screen to the main tabs under Robolectric and prints what each
 * screen shows. Host.startBackend runs a BackendServer in this JVM and points the app at it. Each
 * screen reached is followed by Host.follow, which waits for the app's next start request and
 * builds that activity. This repeats until a MainActivity appears. The server is stopped in
 * finally, even when a screen starts nothing and the run fails.
 */
package com.obsavia.myf2;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.splash.SplashActivity;
import com.obsavia.myf2.splash.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: `mvn -q test -Dtest=AppStart`. Robolectric is the host. The backend stand-in
 * runs in this JVM and the base URL setting points at it; WelcomeActivity is launched as the
 * launcher would, and each activity the app starts is opened until the main tabs show. The guide's
 * start button is tapped as a user would on a first start. Prints each screen's texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = Host.startBackend();
        System.out.println("backend stand-in at " + server.baseUrl());
        try {
            // setup runs create, start and resume, as the launcher would.
            Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            while (!(activity instanceof MainActivity)) {
                System.out.println("== " + activity.getClass().getSimpleName());
                System.out.print(Host.texts(activity));
                // A SplashActivity that is still running shows the guide. It is jumped to the last
                // page without animation, given 100 ms to settle, and its start button is tapped.
                if (activity instanceof SplashActivity && !activity.isFinishing()) {
                    ViewPager guide = (ViewPager) activity.findViewById(R.id.viewPager);
                    guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                    Host.settle(100);
                    System.out.println("-- swiping to the guide's last page and tapping its start button");
                    activity.findViewById(R.id.btn_apply).performClick();
                }
                // Waits up to 10 s for the next start request; getting none fails the run and
                // names the screen that stalled.
                Activity next = Host.follow(10000);
                if (next == null) {
                    throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
                }
                activity = next;
            }
            // Gives the main screen 2 s for its network answers to arrive before its texts and
            // screenshot are taken.
            Host.settle(2000);
            System.out.println("== " + activity.getClass().getSimpleName());
            System.out.print(Host.texts(activity));
            // The relative path resolves against the working directory, so target must already
            // exist there.
            Host.screenshot(activity, "target/screen.png");
            System.out.println("screen written to target/screen.png");
        } finally {
            server.stop();
        }
    }
}
