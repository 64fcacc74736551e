/*
 * Starts the stub server and points the app at it through a system property. It then runs the
 * Launch test under JUnit in this same JVM, so the app sees those properties. Launch builds the
 * launcher activity, then each activity that activity starts in turn, idling the main looper
 * between them. It prints the last screen's visible texts and any dialog still showing. The
 * process exits with 0 only if that run succeeded.
 */
package com.gartevik.sharecat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartevik.sharecat.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the stub server on this machine, then the app under Robolectric the
 * way Android starts it (MyApplication, then the manifest's launcher activity). It follows the
 * screens the app opens while its main looper runs and prints the one it reaches.
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        // As on a phone: Retrofit then hands its callbacks to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        // The port comes from the first argument, or 8790 when none is given; an argument that is
        // not a number fails here, before anything starts.
        StubServer server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8790);
        System.setProperty("sharecat.server", "127.0.0.1:" + server.port());
        // Runs after both properties are set, so the app under Robolectric is given the stub's
        // address.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // Each failure's trace is printed before the stub stops; the exit status is 0 only when
        // the launch passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = null;
            // Follows the chain of screens: each round waits up to 30 idles of 100 ms of looper
            // time, three seconds in all, for a new activity, and a round that finds none ends the
            // loop with activity as the screen reached.
            while (next != null) {
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                next = null;
                for (int i = 0; i < 30 && next == null; i++) {
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
            System.out.println("Screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Walks the tree depth first, skipping whole subtrees that are not VISIBLE, and prints
         * each non-empty TextView's text, button labels included since buttons are TextViews.
         */
        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
