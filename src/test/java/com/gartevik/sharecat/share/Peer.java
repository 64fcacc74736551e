/*
 * Plays the second phone of a session against the stub server. The constructor logs in over HTTP
 * with the SMS code the server recorded, opens three sockets and logs in on the IM and chat ones,
 * so a Peer is ready to use as soon as it is built. Each Link keeps every JSON frame it receives,
 * and the helpers either send frames or search these lists. IM requests carry an increasing seq
 * and block, polling the IM frames, until the relay's reply with that seq arrives; that reply is
 * removed, while other frames stay for find and imMessage.
 */
package com.gartevik.sharecat.share;

import com.gartevik.sharecat.stubserver.StubServer;
import com.gartevik.sharecat.utils.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The other user of a session, as the other phone's app would be: it speaks the stub server's own
 * protocols (the HTTP API with its token, the IM relay, the room relay, the chat socket).
 */
final class Peer {
    /**
     * Also used as this peer's IM userID and its chat senderId.
     */
    final String phone;
    /**
     * Null until the login reply is read, so the two login posts go out without the token header.
     */
    private String token;
    private final StubServer server;
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Last IM seq used; only im(JsonObject) increments it, which lets each reply be matched to its
     * request.
     */
    private long seq;
    /**
     * Each Link is a separate socket with its own frame list; all three are connected in the
     * constructor before anything is sent on them.
     */
    final Link im = new Link("/im"), room = new Link("/room"), chat = new Link("/chat");

    /** A socket to the stub server that keeps every frame it receives. */
    static final class Link extends WebSocketClient {
        /**
         * Copy-on-write because the socket's thread appends frames while the test thread iterates
         * them and im removes replies.
         */
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();

        Link(String path) {
            super(URI.create(Config.server("wss://peer" + path)));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            // Every incoming frame must be a JSON object; any other text throws on the socket's
            // thread, and that frame is not kept.
            frames.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /** The first frame whose key ("a.b" looks into object a) has that value, or null. */
        JsonObject find(String key, String value) {
            // Searches the kept frames oldest first; a frame without the key, or with an object or
            // array there, never matches because text returns null.
            return frames.stream().filter(f -> value.equals(text(f, key))).findFirst().orElse(null);
        }

        /** The IMMsgBean of the first IM message (group or one-to-one) of that msgType, or null. */
        JsonObject imMessage(String msgType) {
            // IM messages carry the bean as a JSON string in text, so it is parsed a second time;
            // frames without text, such as replies, are skipped.
            return frames.stream().filter(f -> f.has("text")).map(f -> JsonParser.parseString(f.get("text").getAsString()).getAsJsonObject())
                    .filter(m -> msgType.equals(text(m, "msgType"))).findFirst().orElse(null);
        }
    }

    Peer(StubServer server, String phone) throws Exception {
        this.server = server;
        this.phone = phone;
        // Asks the server to issue an SMS code, which lastSmsCode then reads back for the login
        // below.
        post("/login/sms", "{\"phoneNumber\":\"" + phone + "\"}");
        token = post("/login", "{\"phoneNumber\":\"" + phone + "\",\"code\":\"" + server.lastSmsCode(phone) + "\"}")
                .getAsJsonObject("user").get("token").getAsString();
        // connectBlocking waits for each handshake, so the sends below go out on open sockets.
        im.connectBlocking();
        room.connectBlocking();
        chat.connectBlocking();
        // IM login as this phone; like every im call it blocks until the relay replies.
        im("login", "userID", phone, "userSig", "sig");
        // CONNECT with this phone as sender, after which chat messages addressed to it can be
        // delivered on this socket.
        chat.send("{\"id\":\"1\",\"type\":\"CONNECT\",\"senderId\":\"" + phone + "\",\"recipientId\":\"\"}");
    }

    /** Buys the shortest plan; the billing record (markPaid) says it is paid. */
    Peer paid() throws IOException {
        // Creates the 60-minute order with this peer's token, then marks its outTradeNo paid; the
        // result of markPaid is not checked. Returns this, so peer().paid() can be chained.
        server.markPaid(post("/wechat_pay/create_order", "{\"productId\":\"share_60\"}").get("outTradeNo").getAsString());
        return this;
    }

    /**
     * Synchronous, on the caller's thread; sends the token header once there is one and returns
     * the reply body parsed as a JSON object.
     */
    JsonObject post(String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(Config.server("https://api" + path))
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("token", token);
        }
        return JsonParser.parseString(http.newCall(request.build()).execute().body().string()).getAsJsonObject();
    }

    /** An IM relay request; returns its reply (the relay answers by itself). */
    JsonObject im(String op, String... keysAndValues) {
        JsonObject frame = new JsonObject();
        frame.addProperty("op", op);
        // Read in pairs, key then value; an odd count runs past the end of the array on the last
        // key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            frame.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return im(frame);
    }

    private JsonObject im(JsonObject frame) {
        // Pre-increment, so the first request of a Peer has seq 1.
        long id = ++seq;
        frame.addProperty("seq", id);
        im.send(frame.toString());
        // Up to 500 polls 20 ms apart, about ten seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            // The loop walks a snapshot of the copy-on-write list, so removing the matched reply
            // inside it is allowed.
            for (JsonObject f : im.frames) {
                // Only a frame with op reply and the same seq ends the wait; pushed messages and
                // other replies are left in the list.
                if ("reply".equals(text(f, "op")) && f.get("seq").getAsLong() == id) {
                    im.frames.remove(f);
                    return f;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so that im needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no IM reply to " + frame);
    }

    /** The name of an IM group, or null when there is none. */
    String groupName(String groupID) {
        JsonObject frame = new JsonObject();
        frame.addProperty("op", "info");
        JsonArray ids = new JsonArray();
        ids.add(groupID);
        frame.add("groupIDs", ids);
        // Reads groupName from the first entry of the reply's data array; text gives null when
        // that entry has no string groupName.
        return text(im(frame).getAsJsonArray("data").get(0).getAsJsonObject(), "groupName");
    }

    /** An IMMsgBean of that msgType with the given fields, to a group ("group") or a user ("c2c"). */
    void imSend(String op, String target, String msgType, String... fields) {
        JsonObject bean = new JsonObject();
        bean.addProperty("msgType", msgType);
        for (int i = 0; i < fields.length; i += 2) {
            bean.addProperty(fields[i], fields[i + 1]);
        }
        // A group message addresses groupID, any other op addresses to; the bean travels as a JSON
        // string in text. For example imSend("c2c", p, "rejectMsg", "streamID", r) sends op c2c,
        // to p, text {"msgType":"rejectMsg","streamID":r}.
        im(op, "group".equals(op) ? "groupID" : "to", target, "text", bean.toString());
    }

    void roomSend(String type, Object... keysAndValues) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Every value goes out as a string, so a width of 720 is sent as "720"; the keys must
            // be Strings or the cast throws.
            frame.addProperty((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        room.send(frame.toString());
    }

    /** A stroke point (BrushMsgBean) in a CHAT message, as the viewer's SharedActivity sends it. */
    void stroke(String to, String action, float x, float y, String color) {
        // The frame is built by hand: coordinates become float strings such as "360.0", the view
        // size is fixed at 720 by 1280, isHorizontal is fixed at 0, and to is the recipient's
        // phone.
        chat.send("{\"id\":\"s\",\"type\":\"CHAT\",\"senderId\":\"" + phone + "\",\"recipientId\":\"" + to
                + "\",\"messageBody\":{\"p_x\":\"" + x + "\",\"p_y\":\"" + y + "\",\"v_width\":\"720\",\"v_hieght\":\"1280\""
                + ",\"color_type\":\"" + color + "\",\"action\":\"" + action + "\",\"isHorizontal\":\"0\",\"cun\":1}}");
    }

    void close() {
        // Closes each socket; frames kept so far stay in the lists.
        im.close();
        room.close();
        chat.close();
    }

    static String text(JsonObject o, String key) {
        // A dotted key descends one segment at a time: "messageBody.action" reads the object
        // messageBody, then its action. A dot at index 0 is not treated as a separator.
        int dot = key.indexOf('.');
        if (dot > 0) {
            String outer = key.substring(0, dot);
            // A missing or non-object outer part gives null instead of throwing.
            return o.has(outer) && o.get(outer).isJsonObject() ? text(o.getAsJsonObject(outer), key.substring(dot + 1)) : null;
        }
        // Only primitives are read: objects, arrays and JSON null give null, and a number comes
        // back in its string form.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }
}
