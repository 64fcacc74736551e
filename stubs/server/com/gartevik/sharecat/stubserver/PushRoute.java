// Part of the stub server standing in for the app's backend, OSS and chat socket on this machine:
// the push service of NotificationService (ws://host:P+1/push?deviceId=<id>). Each push is one
// NotificationResponse as JSON in a text frame, sent to the sockets of a device id; a push for a
// device that is not connected waits until it connects, as a push service holds offline messages.
package com.gartevik.sharecat.stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PushRoute implements SocketRoute {
    private final Map<WebSocket, String> devices = new HashMap<>();
    private final Map<String, List<String>> waiting = new HashMap<>();

    @Override
    public void onOpen(WebSocket socket, String path) {
        int q = path.indexOf('?');
        String deviceId = StubServer.query(q < 0 ? null : path.substring(q + 1)).get("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            socket.close(CloseFrame.POLICY_VALIDATION, "deviceId missing");
            return;
        }
        List<String> held;
        synchronized (this) {
            devices.put(socket, deviceId);
            held = waiting.remove(deviceId);
        }
        if (held != null) {
            for (String push : held) {
                socket.send(push);
            }
        }
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        // Pushes go one way; a device has nothing to say on this socket.
        System.out.println("stub: push socket frame ignored: " + message);
    }

    @Override
    public synchronized void onClose(WebSocket socket) {
        devices.remove(socket);
    }

    void send(String deviceId, String json) {
        List<WebSocket> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<WebSocket, String> e : devices.entrySet()) {
                if (deviceId.equals(e.getValue()) && e.getKey().isOpen()) {
                    targets.add(e.getKey());
                }
            }
            if (targets.isEmpty()) {
                waiting.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(json);
            }
        }
        for (WebSocket target : targets) {
            target.send(json);
        }
        System.out.println("stub: push to device " + deviceId + (targets.isEmpty() ? " held (not connected)" : "") + ": " + json);
    }
}
