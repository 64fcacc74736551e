// Part of the stub server (stand-in for the app's backend on this machine); see StubServer.
package com.gartevik.sharecat.stubserver;

import org.java_websocket.WebSocket;

/**
 * Stub server (stand-in for the app's backend on this machine): one WebSocket path of the stub
 * server's socket port. The chat socket and the IM, room and push relays each register one.
 */
public interface SocketRoute {
    void onOpen(WebSocket socket, String path);

    void onMessage(WebSocket socket, String message);

    void onClose(WebSocket socket);
}
