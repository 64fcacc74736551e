/*
 * Shared base for the Robolectric tests. Its static block starts one stub server per test JVM and
 * sets the system properties the app reads, before any test class touches the app. Tests sign
 * users in with login or switch between them with as, and drive the main looper with waitFor. They
 * pop started intents with started or build them with startNext, and register every activity they
 * build with track. After each test, destroyActivities tears those activities down and empties the
 * list, so the next test starts with no live screens.
 */
package com.gartevik.sharecat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.LoginRequest;
import com.gartevik.sharecat.http.request.SmsCodeRequest;
import com.gartevik.sharecat.http.response.LoginResponse;
import com.gartevik.sharecat.stubserver.StubServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stub server for the test JVM, with the app pointed at it, and the
 * waits that let the app's network callbacks reach the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every subclass; tests read SMS codes, conversations and payment records back from
     * it.
     */
    protected static StubServer server;
    /**
     * Seeded from the clock, then only incremented, so each call to newPhone in this JVM gets a
     * value no earlier call got.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    static {
        // As on a phone: Retrofit then hands its callbacks to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Started with port 0; the address handed to the app is read back from port(), not
            // taken from this argument.
            server = StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("sharecat.server", "127.0.0.1:" + server.port());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round advances looper time by 10 ms and runs what became due, then checks; the
            // real sleep below gives network threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        // Pads the counter to eight digits behind 139: a counter of 123457 gives 13900123457.
        return "139" + String.format("%08d", numbers.incrementAndGet());
    }

    /** Logs a user in through the server's SMS login and stores the session as the app does. */
    protected static LoginResponse login(String phone) throws IOException {
        SmsCodeRequest sms = new SmsCodeRequest();
        sms.phoneNumber = phone;
        HttpRequester.getInstance().get().getSms(sms).execute();
        LoginRequest request = new LoginRequest();
        request.phoneNumber = phone;
        // The code is read back from the stub server, which recorded it for this phone when getSms
        // ran just above.
        request.code = server.lastSmsCode(phone);
        LoginResponse result = HttpRequester.getInstance().get().login(request).execute().body();
        // The new user becomes the stored user; a later login or as call replaces them.
        as(result);
        return result;
    }

    /** Stores this user's session, as the app keeps it after login. */
    protected static void as(LoginResponse u) {
        SharedPreferencesUtils.setUserId(u.getUser().getUserId());
        SharedPreferencesUtils.setUserToken(u.getUser().getToken());
        SharedPreferencesUtils.setPhoneNumber(u.getUser().getPhoneNumber());
        SharedPreferencesUtils.setSessionkey(u.getUser().getSessionKey());
    }

    /**
     * Allows the activity's last permission prompt as a user does on this host: the system grants
     * what the manifest requests on this SDK, except shared storage, which Android grants no app
     * that targets SDK 33 or higher. The activity gets the results.
     */
    protected static void allow(Activity activity) throws PackageManager.NameNotFoundException {
        // Only the most recent permission request is answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        Application app = RuntimeEnvironment.getApplication();
        List<String> requested = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Shared storage can be granted only when the app targets an SDK below 33 (TIRAMISU).
        boolean storage = app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU;
        // Entries left at 0 mean PERMISSION_GRANTED: asked for CAMERA and READ_EXTERNAL_STORAGE,
        // both in the manifest, while targeting 33, the results are [0, PERMISSION_DENIED] and
        // only CAMERA is granted on the shadow application.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = asked.requestedPermissions[i];
            if (requested.contains(permission) && (storage || !permission.endsWith("_EXTERNAL_STORAGE"))) {
                shadowOf(app).grantPermissions(permission);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // Delivered straight to the activity with the request's own code, the way the system
        // answers after a prompt.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** The next activity the app started, taken off the queue, not built. */
    protected static Intent started() {
        // Peeks first so the wait does not consume the intent, then removes it; intents come off
        // in the order the app started them.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts, then creates and resumes it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext() {
        Intent intent = started();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Tracked, so destroyActivities closes it after the test.
            return track(Robolectric.buildActivity(cls, intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        // Started from a plain explicit intent that carries no extras.
        return track(Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls))).setup().get();
    }

    /**
     * Every controller built during the current test; cleared after each test.
     */
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    protected static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        activities.add(controller);
        return controller;
    }

    /**
     * Destroys the screens a test built, so none of them goes on receiving the app's events, and
     * marks no share running, so the application's end does not report one.
     */
    @After
    public void destroyActivities() {
        // Runs even when a test failed midway, since @After methods always run.
        SharedPreferencesUtils.setIsStart(false);
        for (ActivityController<?> controller : activities) {
            try {
                // Skips screens a test has already destroyed itself, as MeTabTest does with its
                // own controller.
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // A screen that fails to close does not fail the next test.
            }
        }
        activities.clear();
    }
}
