// Stand-in for the Tencent IM SDK v2 (com.tencent.imsdk.v2, not served here); see V2TIMManager.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartevik.sharecat.utils.Config;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the Tencent IM SDK v2 (not served by any registry here): login, text messages
 * (one-to-one and group) and groups, carried as JSON frames over a WebSocket to the stub server's
 * IM relay (ImRelay) at Config.server("wss://im.stub/im"); the relay keeps logins and groups and
 * delivers messages and group events to the other users' connections. login opens the socket.
 * Without the sharecat.server setting there is no IM server: login fails through its callback and
 * every other call fails as not logged in. Callbacks and listeners run on the main thread, as in
 * the real SDK.
 *
 * Frames to the relay: {"op", "seq", ...}; the relay answers each with {"op":"reply", "seq",
 * "code", "desc", "data"} (code 0 is success, otherwise the SDK's error code) and pushes events
 * without a seq: recvC2C, recvGroup, memberEnter, memberLeave, dismissed, kicked.
 */
public class V2TIMManager {
    private static final String TAG = "V2TIMManager";
    private static final String IM_URL = "wss://im.stub/im";
    /** The SDK's error codes used on this side: not logged in (or no connection), bad user ID. */
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_USER_ID = 7003;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager(instance);

    /** Answer to one request frame, run on the socket thread. */
    interface Reply {
        void done(int code, String desc, JsonElement data);
    }

    private int logLevel = 3;
    private V2TIMSDKListener sdkListener;
    private V2TIMGroupListener groupListener;
    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();
    private final Map<Long, Reply> pending = new ConcurrentHashMap<>();
    /** Frames written while the socket is still connecting. */
    private final List<String> unsent = new ArrayList<>();
    private long seq;
    private WebSocketClient socket;
    private boolean open;
    private volatile String loginUser;

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    /**
     * The context and sdkAppID are only logged, and the result is always true. The SDK really
     * initializes here and can return false.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (config != null) {
            logLevel = config.logLevel;
        }
        sdkListener = listener;
        log(4, "initSDK " + sdkAppID + ", IM server " + Config.server(IM_URL));
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty()) {
            finish(callback, ERR_INVALID_USER_ID, "userID is empty");
            return;
        }
        JsonObject frame = frame("login");
        frame.addProperty("userID", userID);
        frame.addProperty("userSig", userSig);
        send(frame, (code, desc, data) -> {
            if (code == 0) {
                loginUser = userID;
            }
            finish(callback, code, desc);
        });
    }

    public void logout(V2TIMCallback callback) {
        request(frame("logout"), (code, desc, data) -> {
            if (code == 0) {
                loginUser = null;
            }
            finish(callback, code, desc);
        });
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !simpleMsgListeners.contains(listener)) {
            simpleMsgListeners.add(listener);
        }
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        groupListener = listener;
    }

    /** Returns the new message's ID; the relay refuses (20003) a user who never logged in. */
    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        String msgID = UUID.randomUUID().toString();
        JsonObject frame = frame("c2c");
        frame.addProperty("msgID", msgID);
        frame.addProperty("to", userID);
        frame.addProperty("text", text);
        request(frame, (code, desc, data) -> finish(callback, code, desc, new V2TIMMessage(text)));
        return msgID;
    }

    /**
     * Returns the new message's ID. The relay sends every message at once, so the priority
     * (which only orders messages under load on the real service) changes nothing here.
     */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        String msgID = UUID.randomUUID().toString();
        JsonObject frame = frame("group");
        frame.addProperty("msgID", msgID);
        frame.addProperty("groupID", groupID);
        frame.addProperty("text", text);
        request(frame, (code, desc, data) -> finish(callback, code, desc, new V2TIMMessage(text)));
        return msgID;
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        JsonObject frame = frame("join");
        frame.addProperty("groupID", groupID);
        frame.addProperty("message", message);
        request(frame, (code, desc, data) -> finish(callback, code, desc));
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        JsonObject frame = frame("quit");
        frame.addProperty("groupID", groupID);
        request(frame, (code, desc, data) -> finish(callback, code, desc));
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        JsonObject frame = frame("dismiss");
        frame.addProperty("groupID", groupID);
        request(frame, (code, desc, data) -> finish(callback, code, desc));
    }

    static JsonObject frame(String op) {
        JsonObject frame = new JsonObject();
        frame.addProperty("op", op);
        return frame;
    }

    static String str(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Sends a frame that needs a logged-in user. */
    void request(JsonObject frame, Reply reply) {
        if (loginUser == null) {
            reply.done(ERR_SDK_NOT_LOGGED_IN, "not logged in to IM", null);
            return;
        }
        send(frame, reply);
    }

    private synchronized void send(JsonObject frame, Reply reply) {
        String url = Config.server(IM_URL);
        if (url.equals(IM_URL)) {
            reply.done(ERR_SDK_NOT_LOGGED_IN, "no IM server: the sharecat.server setting is not set", null);
            return;
        }
        long id = ++seq;
        frame.addProperty("seq", id);
        pending.put(id, reply);
        String text = frame.toString();
        if (open) {
            try {
                socket.send(text);
            } catch (WebsocketNotConnectedException e) {
                // The socket is closing; its onClose fails the pending reply.
            }
            return;
        }
        unsent.add(text);
        if (socket == null) {
            // The socket opens only when the first frame is sent, normally login. The SDK starts
            // connecting in initSDK, so onConnecting and onConnectSuccess arrive later here than
            // there.
            connect(url);
        }
    }

    private void connect(String url) {
        log(4, "connecting to " + url);
        post(() -> {
            if (sdkListener != null) {
                sdkListener.onConnecting();
            }
        });
        socket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened(this);
            }

            @Override
            public void onMessage(String message) {
                received(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                closed(this, code, reason);
            }

            @Override
            public void onError(Exception e) {
                log(5, "IM socket error: " + e);
            }
        };
        socket.connect();
    }

    private synchronized void opened(WebSocketClient client) {
        if (client != socket) {
            return;
        }
        open = true;
        for (String text : unsent) {
            client.send(text);
        }
        unsent.clear();
        log(4, "connected");
        post(() -> {
            if (sdkListener != null) {
                sdkListener.onConnectSuccess();
            }
        });
    }

    private synchronized void closed(WebSocketClient client, int code, String reason) {
        if (client != socket) {
            return;
        }
        // After a closed connection the login is forgotten and nothing reconnects. The app must
        // call login again, unlike the SDK, which reconnects by itself and keeps the user logged
        // in.
        socket = null;
        open = false;
        unsent.clear();
        loginUser = null;
        List<Reply> failed = new ArrayList<>(pending.values());
        pending.clear();
        for (Reply reply : failed) {
            reply.done(ERR_SDK_NOT_LOGGED_IN, "IM server connection closed: " + reason, null);
        }
        log(5, "connection closed " + code + " " + reason);
        post(() -> {
            if (sdkListener != null) {
                sdkListener.onConnectFailed(code, reason);
            }
        });
    }

    private void received(String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        String op = str(frame, "op");
        String groupID = str(frame, "groupID");
        if ("reply".equals(op)) {
            Reply reply = pending.remove(frame.get("seq").getAsLong());
            if (reply != null) {
                reply.done(frame.get("code").getAsInt(), str(frame, "desc"), frame.get("data"));
            }
        } else if ("recvC2C".equals(op)) {
            V2TIMUserInfo sender = new V2TIMUserInfo(str(frame, "from"));
            post(() -> {
                for (V2TIMSimpleMsgListener l : simpleMsgListeners) {
                    l.onRecvC2CTextMessage(str(frame, "msgID"), sender, str(frame, "text"));
                }
            });
        } else if ("recvGroup".equals(op)) {
            V2TIMGroupMemberInfo sender = new V2TIMGroupMemberInfo(str(frame, "from"));
            post(() -> {
                for (V2TIMSimpleMsgListener l : simpleMsgListeners) {
                    l.onRecvGroupTextMessage(str(frame, "msgID"), groupID, sender, str(frame, "text"));
                }
            });
        } else if ("memberEnter".equals(op)) {
            List<V2TIMGroupMemberInfo> members = new ArrayList<>();
            for (JsonElement e : frame.getAsJsonArray("members")) {
                members.add(new V2TIMGroupMemberInfo(e.getAsString()));
            }
            toGroupListener(l -> l.onMemberEnter(groupID, members));
        } else if ("memberLeave".equals(op)) {
            V2TIMGroupMemberInfo member = new V2TIMGroupMemberInfo(str(frame, "member"));
            toGroupListener(l -> l.onMemberLeave(groupID, member));
        } else if ("dismissed".equals(op)) {
            V2TIMGroupMemberInfo opUser = new V2TIMGroupMemberInfo(str(frame, "opUser"));
            toGroupListener(l -> l.onGroupDismissed(groupID, opUser));
        } else if ("kicked".equals(op)) {
            // The same user logged in on another connection; this one is no longer logged in.
            loginUser = null;
            log(5, "kicked offline");
            post(() -> {
                if (sdkListener != null) {
                    sdkListener.onKickedOffline();
                }
            });
        }
    }

    void finish(V2TIMCallback callback, int code, String desc) {
        if (code != 0) {
            log(5, "error " + code + ": " + desc);
        }
        post(() -> {
            if (callback == null) {
                return;
            }
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, desc);
            }
        });
    }

    <T> void finish(V2TIMValueCallback<T> callback, int code, String desc, T value) {
        if (code != 0) {
            log(5, "error " + code + ": " + desc);
        }
        post(() -> {
            if (callback == null) {
                return;
            }
            if (code == 0) {
                callback.onSuccess(value);
            } else {
                callback.onError(code, desc);
            }
        });
    }

    /** A group event to the group listener, if one is set when it runs. */
    private void toGroupListener(Consumer<V2TIMGroupListener> event) {
        post(() -> {
            V2TIMGroupListener l = groupListener;
            if (l != null) {
                event.accept(l);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Level as in V2TIMSDKConfig: 3 debug, 4 info, 5 warn, 6 error; 0 logs nothing. */
    private void log(int level, String message) {
        if (logLevel == 0 || level < logLevel) {
            return;
        }
        if (level >= 5) {
            Log.w(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
