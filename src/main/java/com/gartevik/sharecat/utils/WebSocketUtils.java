/*
 * Keeps a single WebSocket client to the chat server. openSocket connects, and sendSocketMsg
 * writes SocketBean JSON only while the client is open. Incoming CHAT messages go to EventBus as
 * code 1001, and LOGOUT messages log the user out. When Config.SocketRetry is set, an error or a
 * close while isClose is false clears the client and starts a Timer that calls linkSocket every
 * five seconds until onOpen cancels it. closeSocket stops that timer and drops the client.
 */
package com.gartevik.sharecat.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.gartevik.sharecat.bean.BrushMsgBean;
import com.gartevik.sharecat.bean.SocketBean;
import com.gartevik.sharecat.db.SharedPreferencesUtils;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketUtils {
    private static final String socketUrl = "wss://im.example/chat";

    private JWebSocketClient client;

    /**
     * Set to true in onOpen and to false in onClose. sendSocketMsg checks client.isOpen() itself
     * instead of this flag.
     */
    public boolean isOpen = false;
    private Context mContext;

    private static WebSocketUtils webSocketUtils;

    private WebSocketUtils() {
    }

    public static synchronized WebSocketUtils getInstance() {
        if (webSocketUtils == null) {
            webSocketUtils = new WebSocketUtils();
        }
        return webSocketUtils;
    }


    public void openSocket(Context context) {
        mContext = context;
        linkSocket();

    }

    /**
     * 发送Socket消息
     *
     * @param srcMsg      消息数据源Bean
     * @param Type        消息类型
     * @param recipientId 接收方
     */
    public void sendSocketMsg(BrushMsgBean srcMsg, String Type, String recipientId) {
        String phoneNumber = SharedPreferencesUtils.getPhoneNumber();
        String userId = SharedPreferencesUtils.getUserId();
        // While there is no open client the message is dropped; nothing is queued for after
        // reconnecting.
        if (client != null && client.isOpen()) {

            SocketBean socketBean = new SocketBean();
            socketBean.setId(Utils.createRNum());

            socketBean.setMessageBody(srcMsg);
            socketBean.setType(Type);
            socketBean.setSenderId(phoneNumber);
            socketBean.setRecipientId(recipientId);
            socketBean.setSenderUserId(userId);

            Gson gson = new Gson();
            String sendMsgJson = gson.toJson(socketBean);

            client.send(sendMsgJson);

            Log.d("test", "sendMsgJson=" + sendMsgJson);

        }
    }


    /**
     * Synchronized because the retry Timer thread and callers on other threads both call it. A new
     * client is built only when none exists or the previous one is closed, so ticks during a
     * pending connect do nothing.
     */
    private synchronized void linkSocket() {
        if (client == null || client.isClosed()) {
            client = null;
            // 配置WS连接URI
            URI uri = URI.create(Config.server(socketUrl));
            client = new JWebSocketClient(uri) {
                @Override
                public void onMessage(String message) {
                    Log.d("test", "onMessage:" + message);

                    SocketBean bean = new Gson().fromJson(message, SocketBean.class);

                    // Only CHAT and LOGOUT are handled. A CHAT body is serialized back to JSON
                    // before posting, so subscribers receive just the body and not the envelope.
                    if ("CHAT".equals(bean.getType())) {

                        Gson gson = new Gson();
                        String bodyJson = gson.toJson(bean.getMessageBody());
                        EventMessage eventMessage = new EventMessage(1001, bodyJson);
                        Log.d("test", "CHATonMessage:" + bodyJson);

                        EventBus.getDefault().post(eventMessage);
                    } else if ("LOGOUT".equals(bean.getType())) {
                        // Uses the Context stored by openSocket.
                        Utils.logout(WebSocketUtils.this.mContext);
                    }

                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    if (WebSocketUtils.this.client == this) WebSocketUtils.this.client = null;
                    // Clearing the client (unless a newer one has replaced it) lets the next timer
                    // tick build a new one. The timer check keeps a second retry loop from starting.
                    if (WebSocketUtils.this.timer == null&&Config.SocketRetry) {
                        startTimer();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    super.onClose(code, reason, remote);
                    WebSocketUtils.this.isOpen = false;
                    // Reconnects only when isClose is false and Config.SocketRetry is set.
                    // Otherwise the closed client stays in place, and linkSocket replaces it on
                    // the next open.
                    if (!WebSocketUtils.this.isClose) {
                        if (Config.SocketRetry) {
                            if (WebSocketUtils.this.client == this) WebSocketUtils.this.client = null;
                            if (WebSocketUtils.this.timer == null) {
                                startTimer();
                            }
                        }
                    }

                }

                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    super.onOpen(handshakedata);
                    WebSocketUtils.this.isOpen = true;
                    // Cancels the retry loop and announces the session to the server with a
                    // CONNECT message that has an empty recipient.
                    closeTimer();
                    WebSocketUtils.this.isClose = false;
                    WebSocketUtils.getInstance().setClose(false);
                    WebSocketUtils.getInstance().sendSocketMsg(null,"CONNECT", "");
                    Log.d("test", "WebSocketOpen:");
                }
            };
            link();
        }

    }


    private int cont = 0;
    Timer timer;
    TimerTask timerTask;

    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                linkSocket();
            }
        };
        // The first retry runs one second after the drop and then every five seconds, on the
        // Timer's own thread.
        timer.schedule(timerTask, 1000, 5 * 1000);
    }

    private void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    private void link() {
        // Exceptions from connect are only printed. Connection failures arrive later through
        // onError or onClose.
        if (!client.isOpen()) {
            try {
                client.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stopping the timer first keeps a pending tick from building a new client once this one is
     * dropped. The finally block clears the field even if close throws.
     */
    public synchronized void closeSocket() {
        // A reconnect timer left by an earlier drop is stopped too.
        closeTimer();
        try {
            if (client != null) {
                client.close();
                client = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    /**
     * Checked by onClose to decide whether to reconnect. onOpen resets it to false.
     */
    public boolean isClose = false;

    public boolean getClose() {
        return isClose;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }


    /**
     * 断开重连
     *
     */
    public void openWebSocket(Context mContext) {
        // Has the same effect as openSocket, going through the singleton.
        WebSocketUtils.getInstance().openSocket(mContext);
    }

}
