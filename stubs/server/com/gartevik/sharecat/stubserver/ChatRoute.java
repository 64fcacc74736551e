// Part of the stub server standing in for the app's backend, OSS and chat socket on this machine:
// the chat socket (ws://host:P+1/chat) of WebSocketUtils. Frames are SocketBean JSON: CONNECT
// registers the socket under its senderId (phone number) and senderUserId, CHAT is relayed as sent
// to the sockets of recipientId, DISCONNECT drops the registration; LOGOUT is sent to a user.
package com.gartevik.sharecat.stubserver;

import com.gartevik.sharecat.bean.SocketBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ChatRoute implements SocketRoute {
    /** Socket -> {phone number, user id} it registered with CONNECT. */
    private final Map<WebSocket, String[]> registered = new HashMap<>();

    @Override
    public void onOpen(WebSocket socket, String path) {
        // Nothing is known of the sender until its CONNECT frame.
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            System.out.println("stub: chat frame not understood: " + message);
            return;
        }
        String type = StubServer.text(frame, "type");
        List<WebSocket> targets = new ArrayList<>();
        synchronized (this) {
            if ("CONNECT".equals(type) || "CHAT".equals(type)) {
                registered.put(socket, new String[]{StubServer.text(frame, "senderId"), StubServer.text(frame, "senderUserId")});
            } else if ("DISCONNECT".equals(type)) {
                registered.remove(socket);
            }
            if ("CHAT".equals(type)) {
                targets = socketsOf(StubServer.text(frame, "recipientId"));
                targets.remove(socket);
            }
        }
        for (WebSocket target : targets) {
            target.send(message);
        }
        if ("CHAT".equals(type) && targets.isEmpty()) {
            System.out.println("stub: chat recipient " + StubServer.text(frame, "recipientId") + " not connected");
        }
    }

    @Override
    public synchronized void onClose(WebSocket socket) {
        registered.remove(socket);
    }

    /** Sends a LOGOUT frame to every socket registered for the phone number or user id; returns how many. */
    int sendLogout(String userIdOrPhone) {
        SocketBean bean = new SocketBean();
        bean.setId(UUID.randomUUID().toString());
        bean.setType("LOGOUT");
        bean.setRecipientId(userIdOrPhone);
        String frame = new Gson().toJson(bean);
        List<WebSocket> targets;
        synchronized (this) {
            targets = socketsOf(userIdOrPhone);
        }
        for (WebSocket target : targets) {
            target.send(frame);
        }
        System.out.println("stub: LOGOUT to " + userIdOrPhone + " (" + targets.size() + " sockets)");
        return targets.size();
    }

    private List<WebSocket> socketsOf(String id) {
        List<WebSocket> list = new ArrayList<>();
        for (Map.Entry<WebSocket, String[]> e : registered.entrySet()) {
            String[] ids = e.getValue();
            if (id != null && (id.equals(ids[0]) || id.equals(ids[1])) && e.getKey().isOpen()) {
                list.add(e.getKey());
            }
        }
        return list;
    }
}
