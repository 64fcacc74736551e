/*
 * A WebSocket client speaking the RFC 6455 protocol whose callbacks only write connection events,
 * errors and received text to the log under the tag "test"; nothing is parsed or passed on.
 */
package com.gartevik.sharecat.utils;

import android.content.Context;
import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocketClient extends WebSocketClient {

    Context context;

    public JWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d("test", "SocketonOpen");

    }

    @Override
    public void onMessage(String message) {
        Log.d("test", "Socketmessage:" + message);

    }


    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("test", "SocketonClose");

    }

    @Override
    public void onError(Exception ex) {
        Log.d("test", "SocketonError");

    }


}
