/*
 * Plays out screen-sharing sessions between the app, driven through Robolectric activities and
 * services, and a Peer on the same stub server. Each test logs the app's user in with
 * userOnMainScreen, then either opens SharedActivity as the inviter (inviting) or receives a
 * pushed invitation and joins it (invitation, join). What crosses the IM, room and chat relays on
 * the Peer's side is checked against what the app shows: texts, toasts, dialogs, overlay strokes
 * and virtual displays. The test subscribes to the app's EventBus to see one-to-one IM messages,
 * which tells userOnMainScreen that IM is logged in. Before and after each test, process-wide
 * singletons are reset and all peers closed.
 */
package com.gartevik.sharecat.share;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.http.HttpRequester;
import com.gartevik.sharecat.http.request.WXPayRequest;
import com.gartevik.sharecat.otherview.DrawableImageView;
import com.gartevik.sharecat.share.service.ControlService;
import com.gartevik.sharecat.share.service.FxService;
import com.gartevik.sharecat.share.utils.CaptureScreenService;
import com.gartevik.sharecat.share.view.SharedActivity;
import com.gartevik.sharecat.share.view.StartSharedActivity;
import com.gartevik.sharecat.user.view.StartPageActivity;
import com.gartevik.sharecat.utils.Config;
import com.gartevik.sharecat.utils.EventMessage;
import com.gartevik.sharecat.utils.TencentIMUtils;
import com.gartevik.sharecat.utils.Utils;
import com.gartevik.sharecat.utils.WebSocketUtils;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen sharing between two users: the app under test is one of them, a {@link Peer} the other.
 */
public class ShareSessionTest extends AppTest {
    /**
     * Every Peer made by peer(), all closed after the test.
     */
    private final List<Peer> peers = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wall-clock time of the last join tap; it starts at 0, so the first join never waits.
     */
    private long lastJoin;
    /**
     * Copy-on-write because EventBus delivery may add entries while waitFor polls from the test
     * thread.
     */
    private final List<String> imMessages = new CopyOnWriteArrayList<>();

    /** One-to-one IM messages the app received (event 114). */
    @Subscribe
    public void onAppEvent(EventMessage message) {
        if (message.getType() == 114) {
            imMessages.add(message.getMessage());
        }
    }

    @Before
    public void freshProcess() {
        // EventBus.getDefault is process-wide, so close must unregister this instance, or an
        // earlier test object would keep receiving events.
        EventBus.getDefault().register(this);
        // Process singletons as a new run of the app has them: each test's user opens (and
        // CONNECTs) its own chat socket, and no IM message of an earlier user waits for a resend.
        WebSocketUtils.getInstance().setClose(true);
        WebSocketUtils.getInstance().closeSocket();
        TencentIMUtils.getInstance().clearMsgList();
        // Config.clickTime is a static field, so it is reset to 0 along with the singletons above.
        Config.clickTime = 0;
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        // Activities are destroyed first, and one idle pass then runs the work their destruction
        // posted, before the peers' sockets close.
        destroyActivities();
        idle(0);
        // Cleared again at teardown as well as before the next test.
        TencentIMUtils.getInstance().clearMsgList();
        peers.forEach(Peer::close);
    }

    private Peer peer() throws Exception {
        // A fresh phone for each peer, so groups named after it and its orders never collide with
        // those of other tests.
        Peer p = new Peer(server, newPhone());
        peers.add(p);
        return p;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views can be found and tapped at once.
        return track(Robolectric.buildActivity(cls, intent)).setup();
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by that many seconds, running whatever falls
        // due; idle(0) runs only what is queued now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The app's user, logged in (with paid time if asked), on the main screen, logged into IM. */
    private ActivityController<MainActivity> userOnMainScreen(String phone, Peer probe, boolean paid) throws Exception {
        login(phone);
        // The order is made with the app's own HTTP client and token and marked paid before
        // MainActivity opens, so the eligibility it loads is already true.
        if (paid) {
            WXPayRequest order = new WXPayRequest();
            order.productId = "share_60";
            server.markPaid(HttpRequester.getInstance().get().wxPayCreateOrder(order).execute().body().outTradeNo);
        }
        ActivityController<MainActivity> main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Waits until both the eligibility flag matches paid and the main data has loaded, so the
        // main screen is fully set up.
        waitFor(() -> SharedPreferencesUtils.getEligibleForSession() == paid && !SharedPreferencesUtils.getMainData().isEmpty());
        // Logged into IM (and done with what follows the login) once a message to the user arrives.
        waitFor(() -> probe.im("c2c", "to", phone, "text", "{\"msgType\":\"probe\"}").get("code").getAsInt() == 0);
        waitFor(() -> !imMessages.isEmpty());
        return main;
    }

    /** The inviter's SharedActivity as the home tab opens it, once its IM group is made. */
    private ActivityController<SharedActivity> inviting(String phone, Peer b, String room) {
        // from "start" with a roomId takes the inviter's path, and the page creates an IM group
        // named after the user's phone.
        ActivityController<SharedActivity> c = open(SharedActivity.class,
                new Intent(app, SharedActivity.class).putExtra("from", "start").putExtra("roomId", room));
        // Group name "0" marks the group as open; in the inviter test it becomes "1" once the
        // invitee is in.
        waitFor(() -> "0".equals(b.groupName(phone)));
        return c;
    }

    /** The peer A invites the app's user: the intent of the notification the push shows. */
    private Intent invitation(Peer a, String room, String groupName) throws Exception {
        // Waits for NotificationService's device-token log line before the push below is sent.
        waitFor(() -> ShadowLog.getLogsForTag("NotificationService").stream().anyMatch(l -> l.msg.equals("device_token: 200")));
        // Dismissing first clears any group left from an earlier case in the same test; with
        // groupName null no group is made at all, the withdrawn-invitation case.
        a.im("dismiss", "groupID", a.phone);
        if (groupName != null) {
            a.im("create", "groupID", a.phone, "groupName", groupName, "groupType", "Public", "groupAddOpt", "2");
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Older notifications are cancelled so that get(0) below is this invitation.
        nm.cancelAll();
        // startTimestamp is in seconds, from the wall clock.
        a.post("/initiate_conversation", "{\"recipientPhoneNumber\":\"" + SharedPreferencesUtils.getPhoneNumber() + "\",\"roomId\":\""
                + room + "\",\"startTimestamp\":" + System.currentTimeMillis() / 1000 + ",\"shareToWechat\":0}");
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // The notification's PendingIntent holds the intent SharedActivity is opened with.
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    /** Taps 接受; the app takes one tap a second (Utils.isFastClick, on the wall clock). */
    private void join(Activity activity) {
        // isFastClick uses System.currentTimeMillis, which Robolectric's looper clock does not
        // move, so the wait runs on real time.
        waitFor(() -> System.currentTimeMillis() - lastJoin > 1000);
        activity.findViewById(R.id.join_share_btn).performClick();
        lastJoin = System.currentTimeMillis();
    }

    /** Answers the screen capture permission request; granted, with a projection token. */
    private static void answerCapture(Activity activity, boolean grant) {
        // The permission request is an activity started for result; the wait lets the app get
        // there after a join or a request.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = null;
        if (grant) {
            // The system's token, a binder of IMediaProjection; here a stand-in that allows all.
            Binder binder = new Binder();
            // The proxy answers asBinder with the binder itself, any boolean method with true, int
            // methods with 0 and all others with null.
            binder.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> "asBinder".equals(method.getName()) ? binder
                            : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null),
                    "android.media.projection.IMediaProjection");
            Bundle extras = new Bundle();
            // The extra under which the framework reads the projection token from the result
            // intent.
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
            data = new Intent().putExtras(extras);
        }
        // A refusal answers RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(ask.intent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** The drawing surface of the overlay window (FloatViewUtils or FxService), or null. */
    private DrawableImageView overlay() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Scans every window added through WindowManager; the one that holds image_captured is the
        // overlay, whichever component added it.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.image_captured) != null) {
                return v.findViewById(R.id.image_captured);
            }
        }
        return null;
    }

    /** The colours of the strokes a view draws. */
    private static List<Integer> strokes(View view) {
        // A 1 by 1 bitmap is enough: only the recorded path draws matter here, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<Integer> colours = new ArrayList<>();
        // One entry per path drawn, in draw order, holding its paint colour; an empty list means
        // nothing is drawn.
        for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
            colours.add(shadowOf(canvas).getDrawnPathPaint(i).getColor());
        }
        return colours;
    }

    /** The network comes back (Wi-Fi connected), as the system broadcasts it. */
    private void networkReturns() {
        // A connected Wi-Fi network, sent as the CONNECTIVITY_ACTION broadcast the app listens
        // for.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // obtain takes the event from a pool, so it is recycled after dispatch.
        event.recycle();
    }

    /** Taps the draggable float button, which reads its own touches. */
    private static void tapFloatButton(Activity activity) {
        // The button reads raw touches rather than clicks, so performClick would not reach it;
        // down and up at the same point count as a tap, not a drag.
        touch(activity.findViewById(R.id.shared_set_brn), MotionEvent.ACTION_DOWN, 5, 5);
        touch(activity.findViewById(R.id.shared_set_brn), MotionEvent.ACTION_UP, 5, 5);
        // Runs what the tap posted, such as showing the panel.
        idle(0);
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void inviterWatchesPeerScreenAndDrawsOnIt() throws Exception {
        String a = newPhone();
        Peer b = peer();
        userOnMainScreen(a, b, true);
        // Room ids carry nanoTime so that no two tests share a room on the stub server.
        String room = "w" + System.nanoTime();
        ActivityController<SharedActivity> shared = inviting(a, b, room);
        SharedActivity activity = shared.get();
        assertEquals("等待对方接受...", text(activity, R.id.waiting_link_text));

        // B answers: into A's IM group and room, with its voice and its screen.
        b.im("join", "groupID", a);
        // The app sends its deviceType once B is in the group; only then does B answer with its
        // own.
        waitFor(() -> b.im.imMessage("deviceType") != null);
        b.imSend("group", a, "deviceType", "isIOS", "0", "userName", "Bee");
        b.roomSend("login", "roomID", room, "userID", b.phone, "userName", b.phone);
        // Two streams are published: suffix 21 with zero size and suffix 99 at 720 by 1280.
        b.roomSend("publish", "streamID", room + "21", "width", 0, "height", 0);
        b.roomSend("publish", "streamID", room + "99", "width", 720, "height", 1280);
        // The nickname comes from the userName in B's deviceType message.
        waitFor(() -> "Bee".equals(text(activity, R.id.nickname_text)));
        assertEquals("1", b.groupName(a)); // taken: nobody else may join
        // B's screen turns to landscape, once its first size has reached A (which marks the
        // start): the video is laid out turned.
        waitFor(() -> SharedPreferencesUtils.getTime() > 0);
        // The size frame swaps width and height for the same stream 99.
        b.roomSend("size", "streamID", room + "99", "width", 1280, "height", 720);
        waitFor(() -> activity.findViewById(R.id.share_view).getRotation() == 90);

        // A draws in colour 1 at the middle of the picture: B gets the stroke in video pixels.
        activity.findViewById(R.id.choose_color_01).performClick();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The centre of the screen area above the navigation bar.
        float x = dm.widthPixels / 2f, y = (dm.heightPixels - Utils.getNavigationBarHeight(activity)) / 2f;
        View drawing = activity.findViewById(R.id.drawableImageView);
        touch(drawing, MotionEvent.ACTION_DOWN, x, y);
        // It moves to where the picture's pixel (320, 180) shows: the video, turned, is fitted to
        // the screen (height less the navigation bar) and centred.
        float h = 2 * y, scale = Math.min(h / 1280, dm.widthPixels / 720f);
        // Turned a quarter, picture x runs down the fitted box from its top, and picture y runs
        // left from its right edge. With a width of 720 and h of 1280, scale is 1, so mx = 720 - 0
        // - 180 = 540 and my = 0 + 320 = 320; the screen centre maps to the picture's centre,
        // (640, 360).
        float mx = dm.widthPixels - (dm.widthPixels - 720 * scale) / 2 - 180 * scale, my = (h - 1280 * scale) / 2 + 320 * scale;
        touch(drawing, MotionEvent.ACTION_MOVE, mx, my);
        // While the finger is down, the one stroke is on screen.
        assertEquals(1, strokes(drawing).size());
        touch(drawing, MotionEvent.ACTION_UP, mx, my);
        // Another colour picked right after: the stroke keeps its own, as B draws it.
        activity.findViewById(R.id.choose_color_02).performClick();
        // The finished stroke is drawn in colour 01 even though 02 was just picked.
        assertEquals((Integer) ContextCompat.getColor(app, R.color.colorBrush01), strokes(drawing).get(0));
        // Waits for END on B's chat socket, then reads BEGIN and MOVE from the kept frames.
        waitFor(() -> b.chat.find("messageBody.action", Config.END) != null);
        JsonObject begin = b.chat.find("messageBody.action", Config.BEGIN).getAsJsonObject("messageBody");
        assertEquals(640, begin.get("p_x").getAsFloat(), 0.5);
        assertEquals(360, begin.get("p_y").getAsFloat(), 0.5);
        assertEquals("1", begin.get("color_type").getAsString());
        // isHorizontal is "1" because B's picture is landscape.
        assertEquals("1", begin.get("isHorizontal").getAsString());
        JsonObject move = b.chat.find("messageBody.action", Config.MOVE).getAsJsonObject("messageBody");
        assertEquals(320, move.get("p_x").getAsFloat(), 0.5);
        assertEquals(180, move.get("p_y").getAsFloat(), 0.5);
        // Two seconds of looper time later the stroke has gone from A's view.
        idle(2);
        assertTrue(strokes(drawing).isEmpty());

        // The float button's panel: clarity asked of the sharer; the microphone muted.
        tapFloatButton(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.shareset_more_layout));
        // The switch button is hidden for the inviter; the invitee test uses it.
        assertEquals(View.GONE, visibility(activity, R.id.switch_btn));
        activity.findViewById(R.id.resolution_btn).performClick();
        activity.findViewById(R.id.gq_btn).performClick();
        waitFor(() -> b.im.imMessage("clarityMsg") != null);
        // gq_btn sends clarityType "1"; cq_btn sends "0" in a later test.
        assertEquals("1", b.im.imMessage("clarityMsg").get("clarityType").getAsString());
        activity.findViewById(R.id.mute_btn).performClick();
        assertEquals("已闭麦", text(activity, R.id.mute_text));
        // B asks A to share instead; A grants the capture: its screen goes to B, announced by startPush.
        b.imSend("group", a, "requestShare");
        answerCapture(activity, true);
        // Robolectric records started services without running them, so the capture service is
        // built from the started intent and its start command run by hand.
        Robolectric.buildService(CaptureScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // startPush on IM and a 720-wide frame on the room relay together show that A's screen now
        // goes out.
        waitFor(() -> b.im.imMessage("startPush") != null && b.room.frames.toString().contains("\"width\":720"));

        // B leaves: A ends, dismisses the group and reports the session, which shows in the records.
        b.roomSend("logout");
        // A finishes itself when B logs out of the room; the controller then takes it through
        // destroy, which leads to the dismissal and the report checked below.
        waitFor(activity::isFinishing);
        shared.pause().stop().destroy();
        waitFor(() -> b.im.find("op", "dismissed") != null);
        waitFor(() -> SharedPreferencesUtils.getMainData().contains(b.phone));
        // The server records the conversation as the two phones, inviter first.
        assertEquals(a + " " + b.phone, server.conversation(room));
    }

    @Test
    public void inviteeAcceptsPushedInvitationSharesItsScreenAndGetsStrokes() throws Exception {
        Peer a = peer().paid();
        String b = newPhone();
        userOnMainScreen(b, a, false);
        String room = "room" + System.nanoTime();
        // Group name "0" means A's group exists and is free, so the join succeeds.
        Intent invite = invitation(a, room, "0");
        assertEquals("notification", invite.getStringExtra("from"));
        assertEquals(a.phone, invite.getStringExtra("senderPhoneNumber"));
        // The push also stores the share code as the string "true".
        assertEquals("true", SharedPreferencesUtils.getShareCode());

        ActivityController<SharedActivity> shared = open(SharedActivity.class, invite);
        SharedActivity activity = shared.get();
        assertEquals("对方正在邀请你通话", text(activity, R.id.waiting_link_text));
        // A is in the room before B joins, so B's join finds it there.
        a.roomSend("login", "roomID", room, "userID", a.phone, "userName", a.phone);
        join(activity);
        // memberEnter on A's IM socket shows that B joined A's group.
        waitFor(() -> a.im.find("op", "memberEnter") != null);
        a.imSend("group", a.phone, "deviceType", "isIOS", "0", "userName", "Ann");
        // Joined: the capture permission is asked; granted, the capture service makes the projection.
        answerCapture(activity, true);
        Intent capture = shadowOf(app).getNextStartedService();
        assertEquals(CaptureScreenService.class.getName(), capture.getComponent().getClassName());
        Robolectric.buildService(CaptureScreenService.class, capture).create().startCommand(0, 1);

        // B's voice and screen reach A's room, startPush A's group; the screen is mirrored.
        waitFor(() -> a.room.frames.toString().contains("\"streamID\":\"" + room + "21\""));
        waitFor(() -> a.room.frames.toString().contains("\"width\":720"));
        waitFor(() -> a.im.imMessage("startPush") != null);
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // The projection adds a second display; it is gone again once the session ends.
        waitFor(() -> displays.getDisplays().length == 2);
        assertEquals("ScreenCapture", displays.getDisplays()[1].getName());

        // A's stroke comes over the chat socket and is drawn over B's screen, then fades.
        a.stroke(b, Config.BEGIN, 360, 640, "2");
        a.stroke(b, Config.MOVE, 400, 700, "2");
        waitFor(() -> overlay() != null && !strokes(overlay()).isEmpty());
        assertEquals((Integer) ContextCompat.getColor(app, R.color.colorBrush02), strokes(overlay()).get(0));
        // The next stroke begins in the turn this one ends: the clear after the end leaves it.
        a.stroke(b, Config.END, 400, 700, "2");
        a.stroke(b, Config.BEGIN, 100, 100, "4");
        waitFor(() -> strokes(overlay()).equals(List.of(ContextCompat.getColor(app, R.color.colorBrush04))));
        a.stroke(b, Config.END, 100, 100, "4");
        waitFor(() -> strokes(overlay()).isEmpty());

        // A asks for 超清: B encodes its screen 1080 wide.
        a.imSend("group", a.phone, "clarityMsg", "clarityType", "0");
        // clarityType "0" makes B send a size frame 1080 wide on the room relay.
        waitFor(() -> a.room.frames.stream().anyMatch(f -> "size".equals(Peer.text(f, "type")) && f.get("width").getAsInt() == 1080));
        // B asks to see A's screen instead (the first time is explained).
        tapFloatButton(activity);
        activity.findViewById(R.id.switch_btn).performClick();
        // btn_right on the explaining dialog goes ahead with the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> a.im.imMessage("requestShare") != null);
        // switchRequestShare from A is the refusal that B reports in a toast.
        a.imSend("group", a.phone, "switchRequestShare");
        waitFor(() -> "对方拒绝了你的屏幕共享邀请".equals(ShadowToast.getTextOfLatestToast()));

        // A ends, dismissing its group: B leaves the room, and the session shows in its records.
        a.im("dismiss", "groupID", a.phone);
        waitFor(activity::isFinishing);
        shared.pause().stop().destroy();
        // update DELETE on A's room socket shows B left the room; the capture display and the
        // overlay are gone with it.
        waitFor(() -> a.room.find("update", "DELETE") != null);
        assertEquals(1, displays.getDisplays().length);
        assertNull(overlay());
        waitFor(() -> SharedPreferencesUtils.getMainData().contains(a.phone));
    }

    @Test
    public void inviterLeavesOnNoAnswerRefusalOrServerEnd() throws Exception {
        String a = newPhone();
        Peer b = peer();
        userOnMainScreen(a, b, true);

        // Five minutes without an answer (the page's timer fires): the invitation is given up.
        ActivityController<SharedActivity> waiting = inviting(a, b, "r1" + System.nanoTime());
        // timerTask is private to SharedActivity; running it directly fires the no-answer timeout
        // now instead of after five minutes.
        Field timer = SharedActivity.class.getDeclaredField("timerTask");
        timer.setAccessible(true);
        ((TimerTask) timer.get(waiting.get())).run();
        waitFor(waiting.get()::isFinishing);
        assertEquals("共享请求无应答", ShadowToast.getTextOfLatestToast());
        waiting.pause().stop().destroy();

        // B refuses: a one-to-one rejectMsg for this room.
        String room = "r2" + System.nanoTime();
        ActivityController<SharedActivity> refused = inviting(a, b, room);
        // rejectMsg is matched by its streamID against the page's room.
        b.imSend("c2c", a, "rejectMsg", "streamID", room);
        waitFor(refused.get()::isFinishing);
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());
        refused.pause().stop().destroy();

        // The server warns, tells, then ends this conversation (not another) with the payment popup.
        String room3 = "r3" + System.nanoTime();
        SharedActivity ended = inviting(a, b, room3).get();
        // END_CONVERSATION is matched against the stored room id, so the test waits until this
        // page has stored its own.
        waitFor(() -> room3.equals(SharedPreferencesUtils.getRoomId()));
        b.imSend("c2c", a, "TIME_WARNING", "text", "还剩1分钟");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("还剩1分钟", ((TextView) warning.findViewById(R.id.tv_body_msg)).getText().toString());
        b.imSend("c2c", a, "TOAST", "text", "对方网络不佳");
        waitFor(() -> "对方网络不佳".equals(ShadowToast.getTextOfLatestToast()));
        // A different conversationId must be ignored: after an idle pass the page is still open.
        b.imSend("c2c", a, "END_CONVERSATION", "conversationId", "other-room", "showPaymentPopup", "1");
        idle(0);
        assertFalse(ended.isFinishing());
        b.imSend("c2c", a, "END_CONVERSATION", "conversationId", room3, "showPaymentPopup", "1");
        waitFor(ended::isFinishing);
        // The payment popup is a new dialog, not the warning, and it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inviteeLeavesOnMissingOrBusyGroupAndTellsARefusal() throws Exception {
        Peer a = peer().paid();
        userOnMainScreen(newPhone(), a, false);
        // Each case pairs the group name to create (null for none) with the toast expected after
        // joining: no group means withdrawn, name "1" means busy.
        String[][] cases = {{null, "对方已取消通话，请联系对方重新开启"}, {"1", "对方正在通话，请等待对方通话完成"}};
        for (String[] c : cases) {
            // A fresh room per case; invitation dismisses the previous case's group first.
            SharedActivity activity = open(SharedActivity.class, invitation(a, "g" + System.nanoTime(), c[0])).get();
            join(activity);
            waitFor(activity::isFinishing);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }

        // A WeChat link whose query ends at the avatar: the invitation still shows.
        SharedActivity linked = open(SharedActivity.class, new Intent(app, SharedActivity.class).putExtra("from", "wx")
                .putExtra("roomId", "room=l" + System.nanoTime() + "&user_id=" + a.phone + "&timestamp=" + System.currentTimeMillis() / 1000 + "&avatar=")).get();
        // The roomId extra here is a whole query string whose last value, avatar, is empty; the
        // page still reads it as an invitation.
        assertEquals("对方正在邀请你通话", text(linked, R.id.waiting_link_text));

        // Joined, but the capture permission refused: A is told, and B leaves.
        String room = "c" + System.nanoTime();
        SharedActivity refusing = open(SharedActivity.class, invitation(a, room, "0")).get();
        join(refusing);
        answerCapture(refusing, false);
        // Refusing finishes the page at once, with no wait needed.
        assertTrue(refusing.isFinishing());
        waitFor(() -> a.im.imMessage("rejectMsg") != null);
        // The rejectMsg carries this room as streamID, like the inviter's refusal case.
        assertEquals(room, a.im.imMessage("rejectMsg").get("streamID").getAsString());
    }

    @Test
    public void inviterWithIosPeerAsksForItsScreenWithLockoutAndLeavesOnBackTwice() throws Exception {
        String a = newPhone();
        Peer b = peer();
        userOnMainScreen(a, b, true);
        String room = "i" + System.nanoTime();
        ActivityController<SharedActivity> shared = inviting(a, b, room);
        SharedActivity activity = shared.get();
        b.im("join", "groupID", a);
        // isIOS "1" makes the page use the call layout rather than the screen view.
        b.imSend("group", a, "deviceType", "isIOS", "1", "userName", "iPhone");
        b.roomSend("login", "roomID", room, "userID", b.phone, "userName", b.phone);
        b.roomSend("publish", "streamID", room + "21", "width", 0, "height", 0);
        // An iOS peer only talks: the call layout, with a button to ask for its screen.
        waitFor(() -> "通话中".equals(text(activity, R.id.title_layout)));
        assertEquals(View.VISIBLE, visibility(activity, R.id.voice_through_latyout));

        activity.findViewById(R.id.requst_ios_btn).performClick();
        waitFor(() -> b.im.imMessage("audio_requestShare") != null);
        // One second later the button shows a countdown, and a tap during it sends nothing.
        idle(1);
        assertTrue(text(activity, R.id.requst_ios_btn).endsWith("秒后可再次发起"));
        // B's frames are cleared so that the imMessage check below proves the second tap sent
        // nothing new.
        b.im.frames.clear();
        activity.findViewById(R.id.requst_ios_btn).performClick();
        // Five more seconds end the lockout and bring the button's normal text back.
        idle(5);
        assertEquals("请 求 对 方 共 享 屏 幕", text(activity, R.id.requst_ios_btn));
        assertNull(b.im.imMessage("audio_requestShare"));

        // B asks for A's screen; A refuses the capture permission, and B is told.
        b.imSend("group", a, "requestShare");
        // A refused capture answers B with switchRequestShare, and the page stays open.
        answerCapture(activity, false);
        waitFor(() -> b.im.imMessage("switchRequestShare") != null);
        assertFalse(activity.isFinishing());

        // Back warns once; a second back within two seconds ends the session.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly with the same event both times.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出共享", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second back comes immediately, well inside the two seconds.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        shared.pause().stop().destroy();
        // Leaving both dismisses the IM group and deletes B's room entry.
        waitFor(() -> b.im.find("op", "dismissed") != null && b.room.find("update", "DELETE") != null);
        waitFor(() -> SharedPreferencesUtils.getMainData().contains(b.phone));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void floatingOverlayServiceDrawsChatStrokesOverTheWholeScreenWhileStarted() throws Exception {
        Peer a = peer();
        String b = newPhone();
        userOnMainScreen(b, a, false);
        // No share has stored the screen size yet.
        assertEquals(0, (int) SharedPreferencesUtils.getScreenWidth());
        ActivityController<StartSharedActivity> start = open(StartSharedActivity.class, new Intent(app, StartSharedActivity.class));
        start.get().findViewById(R.id.start_float).performClick();
        // FxService is built from the intent start_float started, since Robolectric does not run
        // it by itself.
        ServiceController<FxService> fx = Robolectric.buildService(FxService.class, shadowOf(app).getNextStartedService()).create();
        // The app's chat socket opens as the network returns; A draws once it is registered there.
        networkReturns();
        // Each poll sends another BEGIN until the overlay appears; BEGINs sent before the app's
        // socket is registered may reach nothing.
        waitFor(() -> {
            a.stroke(b, Config.BEGIN, 360, 640, "5");
            return overlay() != null;
        });
        a.stroke(b, Config.MOVE, 400, 700, "5");
        waitFor(() -> !strokes(overlay()).isEmpty());
        assertEquals((Integer) ContextCompat.getColor(app, R.color.colorBrush05), strokes(overlay()).get(0));
        // The window covers the screen below the status bar; its canvas is the screen in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay().getRootView().getLayoutParams();
        assertEquals(dm.widthPixels, window.width);
        assertEquals(dm.heightPixels - Utils.getStatusBarHeight(app), window.height);
        // The overlay's bitmap, the stroke canvas, is as wide as the screen in pixels.
        assertEquals(dm.widthPixels, ((BitmapDrawable) overlay().getDrawable()).getBitmap().getWidth());
        a.stroke(b, Config.END, 400, 700, "5");
        waitFor(() -> strokes(overlay()).isEmpty());

        start.get().findViewById(R.id.stop_float).performClick();
        // Robolectric records the stop without destroying the service, hence fx.destroy, after
        // which the overlay window is gone.
        assertEquals(FxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        fx.destroy();
        assertNull(overlay());
    }

    @Test
    public void queuedImMessageIsResentAndNetworkReturnReconnectsSocketThatLogsOut() throws Exception {
        String a = newPhone();
        Peer b = peer();
        userOnMainScreen(a, b, true);
        SharedActivity activity = inviting(a, b, "q" + System.nanoTime()).get();
        b.im("join", "groupID", a);
        waitFor(() -> b.im.imMessage("deviceType") != null);

        // IM dropped with the network: the clarity message fails, the IM login again fails too, and
        // the message stays queued.
        V2TIMManager.getInstance().logout(null);
        idle(0);
        String address = System.getProperty("sharecat.server");
        // A blank server address makes the IM re-login find no server; the address is restored
        // once the failure is logged.
        System.setProperty("sharecat.server", "");
        activity.findViewById(R.id.cq_btn).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("V2TIMManager").stream().anyMatch(l -> l.msg.contains("no IM server")));
        System.setProperty("sharecat.server", address);
        idle(1);
        // A second later B still has no clarity message, so the message stayed queued.
        assertNull(b.im.imMessage("clarityMsg"));

        // The chat socket dropped too; the network comes back: the message is sent, the socket
        // reconnects and the server reaches it.
        WebSocketUtils.getInstance().closeSocket();
        networkReturns();
        waitFor(() -> b.im.imMessage("clarityMsg") != null);
        assertEquals("0", b.im.imMessage("clarityMsg").get("clarityType").getAsString());
        // sendLogout is polled until it returns more than 0, which also waits for the reconnected
        // socket.
        waitFor(() -> server.sendLogout(a) > 0);
        // Its LOGOUT message logs the user out, back to the start.
        waitFor(() -> SharedPreferencesUtils.getUserToken().isEmpty());
        List<String> started = new ArrayList<>();
        // Drains every started activity, since the logout may start more than one.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(StartPageActivity.class.getName()));
    }

    @Test
    public void retriesEndWhenTheImGroupIsGoneAndOnLogout() throws Exception {
        String a = newPhone();
        Peer b = peer();
        userOnMainScreen(a, b, true);
        SharedActivity activity = inviting(a, b, "d" + System.nanoTime()).get();

        // A's group is dismissed on the IM side, unknown to the page: the clarity message is
        // refused once, with no re-login and resend after it.
        V2TIMManager.getInstance().dismissGroup(a, null);
        waitFor(() -> b.groupName(a) == null);
        // Baseline count, so that the check below counts only this tap's refusals.
        long refused = refusals();
        activity.findViewById(R.id.cq_btn).performClick();
        // 1.5 s of wall-clock time, enough for a re-login and resend to add a second refusal.
        runFor(1500);
        // Exactly one more refusal: the request is not repeated.
        assertEquals(refused + 1, refusals());

        // The chat socket drops and its reconnect timer runs; the user logs out before it fires:
        // the socket stays closed.
        Field timer = WebSocketUtils.class.getDeclaredField("timer");
        Field client = WebSocketUtils.class.getDeclaredField("client");
        timer.setAccessible(true);
        client.setAccessible(true);
        WebSocketUtils.getInstance().closeSocket();
        // A non-null timer means the reconnect has been scheduled.
        waitFor(() -> get(timer) != null);
        // The logout happens while the reconnect timer is still pending.
        Utils.logout(activity);
        runFor(1500);
        // No client after the timer's time has passed, so the reconnect did not run.
        assertNull(get(client));
    }

    /** Runs the main looper for this long on the wall clock, as the app's timers and sockets take it. */
    private static void runFor(long millis) {
        // until is fixed before the wait, so the wait lasts millis from the call.
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** The IM requests refused because the group does not exist. */
    private static long refusals() {
        // Counts over all logs kept so far, so callers compare a count taken before with one taken
        // after.
        return ShadowLog.getLogsForTag("V2TIMManager").stream().filter(l -> l.msg.startsWith("error 10010")).count();
    }

    private static Object get(Field field) {
        try {
            // Both fields read this way belong to the WebSocketUtils singleton; the caller makes
            // them accessible first.
            return field.get(WebSocketUtils.getInstance());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void imKickedOfflineLogsOut() throws Exception {
        String a = newPhone();
        Peer b = peer();
        userOnMainScreen(a, b, false);
        // The same user logs into IM on another phone.
        b.im("login", "userID", a, "userSig", "sig");
        waitFor(() -> SharedPreferencesUtils.getUserToken().isEmpty());
    }

    @Test
    public void accessibilityServiceIsDeclared() {
        List<android.content.pm.ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        // Only the first matching service is checked.
        assertEquals(ControlService.class.getName(), services.get(0).serviceInfo.name);
    }
}
